package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class SetRejectingPayAction(
    private val payment: com.velmera.attendance.sync.PaymentRow,
    private val rejectingPayDelegate: androidx.compose.runtime.z<com.velmera.attendance.sync.PaymentRow?>
) : (() -> Unit) {
        /**
         * Assigning the local var writes payment through rejectingPayDelegate, which is where the
         * value lives.
         */
        override fun invoke() { var rejectingPay by rejectingPayDelegate; rejectingPay = payment }
    }
