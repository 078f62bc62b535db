package com.velmera.attendance.ui.teacher

import com.velmera.attendance.sync.PaymentRow

// Maps a list index to the caller's content type for the item at that index.
class AdminBodyContentTypeLambda15(
  private val contentType: Function1<PaymentRow, Any?>,
  private val items: List<PaymentRow>,
) : Function1<Int, Any?> {
  /**
   * Throws IndexOutOfBoundsException unless index is within items, the same shown list.
   */
  override operator fun invoke(index: Int) = contentType(items[index])
}
