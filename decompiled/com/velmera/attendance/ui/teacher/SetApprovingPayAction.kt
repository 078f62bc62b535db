package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class SetApprovingPayAction(
    private val payment: com.velmera.attendance.sync.PaymentRow,
    private val approvingPayDelegate: androidx.compose.runtime.z<com.velmera.attendance.sync.PaymentRow?>
) : (() -> Unit) {
        /**
         * Assigning the local var writes payment through approvingPayDelegate, which is where the
         * value lives.
         */
        override fun invoke() { var approvingPay by approvingPayDelegate; approvingPay = payment }
    }
