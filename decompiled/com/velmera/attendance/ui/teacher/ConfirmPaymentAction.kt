package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class ConfirmPaymentAction(
    private val payment: com.velmera.attendance.sync.PaymentRow,
    private val confirmingPayDelegate: androidx.compose.runtime.z<com.velmera.attendance.sync.PaymentRow?>
) : (() -> Unit) {
        /**
         * Assigning the local var writes payment through confirmingPayDelegate, which is where the
         * value lives.
         */
        override fun invoke() { var confirmingPay by confirmingPayDelegate; confirmingPay = payment }
    }
