package com.velmera.attendance.ui.teacher

import com.velmera.attendance.sync.PaymentRow

// Maps a list index to the caller's key for the item at that index.
class AdminBodyKeyLambda18(
  private val key: Function1<PaymentRow, Any?>,
  private val items: List<PaymentRow>,
) : Function1<Int, Any?> {
  /**
   * Throws IndexOutOfBoundsException unless index is within items, the list being shown.
   */
  override operator fun invoke(index: Int) = key(items[index])
}
