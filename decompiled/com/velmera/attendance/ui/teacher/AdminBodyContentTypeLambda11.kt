package com.velmera.attendance.ui.teacher

import com.velmera.attendance.sync.TeacherRequest

// Maps a list index to the caller's content type for the item at that index.
class AdminBodyContentTypeLambda11(
  private val contentType: Function1<TeacherRequest, Any?>,
  private val items: List<TeacherRequest>,
) : Function1<Int, Any?> {
  /**
   * Throws IndexOutOfBoundsException unless index is within items, the same shown list.
   */
  override operator fun invoke(index: Int) = contentType(items[index])
}
