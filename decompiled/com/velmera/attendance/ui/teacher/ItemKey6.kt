/*
 * Turns a list index into the key computed for the item there.
 */
package com.velmera.attendance.ui.teacher

class ItemKey6(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
