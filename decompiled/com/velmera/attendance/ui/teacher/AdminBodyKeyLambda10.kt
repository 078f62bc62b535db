package com.velmera.attendance.ui.teacher

import com.velmera.attendance.sync.TeacherRequest

// Maps a list index to the caller's key for the item at that index.
class AdminBodyKeyLambda10(
  private val key: Function1<TeacherRequest, Any?>,
  private val items: List<TeacherRequest>,
) : Function1<Int, Any?> {
  /**
   * Throws IndexOutOfBoundsException unless index is within items, the list being shown.
   */
  override operator fun invoke(index: Int) = key(items[index])
}
