/*
 * Gives the content type of items[index] by calling contentType on it; indexes outside the list
 * throw.
 */
package com.velmera.attendance.ui.teacher

class AdminQuoteItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<out Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
