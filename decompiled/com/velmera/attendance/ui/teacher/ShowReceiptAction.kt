/*
 * On invoke, sets viewingReceipt.value to the captured payment row, replacing any previously held
 * row.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.z

import com.velmera.attendance.sync.PaymentRow

private class ShowReceiptAction(
    private val row: PaymentRow,
    private val viewingReceipt: z<PaymentRow?>,
) : () -> Unit {
    override fun invoke() {
        viewingReceipt.value = row
    }
}
