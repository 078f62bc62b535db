/*
 * Maps a list index to whatever contentType returns for items at that index.
 */
package com.velmera.attendance.ui.teacher

import java.util.List

class AdminBodyContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any>, ) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
