/*
 * Adapts the live list's per-item content-type function into a lookup by list index.
 */
package com.velmera.attendance.ui.teacher

class LiveItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
