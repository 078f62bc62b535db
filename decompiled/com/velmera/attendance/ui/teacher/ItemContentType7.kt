/*
 * Turns a list index into the content type computed for the item there.
 */
package com.velmera.attendance.ui.teacher

class ItemContentType7(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
