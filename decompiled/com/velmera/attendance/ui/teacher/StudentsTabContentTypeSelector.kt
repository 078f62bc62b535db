/*
 * Picks the member at an index and hands it to the content-type function. The index must lie
 * within items, since the list lookup throws otherwise.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.core.Member

import kotlin.jvm.functions.Function1

/**
 * Maps a list index to the content type of the student at that index.
 */
class StudentsTabContentTypeSelector(
  private val contentType: Function1<Member, Any?>,
  private val items: List<Member>,
):
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
