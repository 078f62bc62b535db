package com.velmera.attendance.ui.teacher

// Maps a list index to the caller's key for the item at that index.
class AdminBodyKeyLambda2(
  private val key: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  /**
   * Throws IndexOutOfBoundsException unless index is within items, the list being shown.
   */
  override operator fun invoke(index: Int) = key(items[index])
}
