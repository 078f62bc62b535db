package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class ReversePaymentAction(
    private val payment: com.velmera.attendance.sync.PaymentRow,
    private val reversingPayDelegate: androidx.compose.runtime.z<com.velmera.attendance.sync.PaymentRow?>
) : (() -> Unit) {
        /**
         * Assigning the local var writes payment through reversingPayDelegate, which is where the
         * value lives.
         */
        override fun invoke() { var reversingPay by reversingPayDelegate; reversingPay = payment }
    }
