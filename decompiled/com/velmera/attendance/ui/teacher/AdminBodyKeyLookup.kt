/*
 * Maps a list index to the key computed for that item.
 */
package com.velmera.attendance.ui.teacher

import java.util.List

class AdminBodyKeyLookup(private val key: (Any?) -> Any, private val items: List<Any>, ) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items.get(index))
}
