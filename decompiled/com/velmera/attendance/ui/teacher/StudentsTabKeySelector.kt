/*
 * Picks the member at an index and hands it to the key function. The index must lie within items,
 * or the lookup throws.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.core.Member

import kotlin.jvm.functions.Function1

/**
 * Maps a list index to the key of the student at that index.
 */
class StudentsTabKeySelector(
  private val key: Function1<Member, Any>,
  private val items: List<Member>,
):
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
