package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class ViewReceiptAction(
    private val payment: com.velmera.attendance.sync.PaymentRow,
    private val viewingReceiptDelegate: androidx.compose.runtime.z<com.velmera.attendance.sync.PaymentRow?>
) : (() -> Unit) {
        /**
         * The local var keeps no state of its own; assigning it writes payment through
         * viewingReceiptDelegate.
         */
        override fun invoke() { var viewingReceipt by viewingReceiptDelegate; viewingReceipt = payment }
    }
