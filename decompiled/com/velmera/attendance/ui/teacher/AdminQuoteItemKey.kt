/*
 * Gives the key of items[index] by calling key on it; indexes outside the list throw.
 */
package com.velmera.attendance.ui.teacher

class AdminQuoteItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<out Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
