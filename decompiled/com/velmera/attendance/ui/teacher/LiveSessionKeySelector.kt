/*
 * Picks the check-in at an index and hands it to the key function. The index must lie within
 * items, or the lookup throws.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.core.Attendance

import kotlin.jvm.functions.Function1

/**
 * Maps a list index to the key of the check-in at that index.
 */
class LiveSessionKeySelector(
  private val key: Function1<Attendance.Entry, Any>,
  private val items: List<Attendance.Entry>,
):
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
