/*
 * Picks the check-in at an index and hands it to the content-type function. The index must lie
 * within items, since the list lookup throws otherwise.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.core.Attendance

import kotlin.jvm.functions.Function1

/**
 * Maps a list index to the content type of the check-in at that index.
 */
class LiveSessionContentTypeSelector(
  private val contentType: Function1<Attendance.Entry, Any?>,
  private val items: List<Attendance.Entry>,
):
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
