package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class RemovePaymentFromListAction(
    private val paymentsDelegate: androidx.compose.runtime.z<List<com.velmera.attendance.sync.PaymentRow>?>,
    private val payment: com.velmera.attendance.sync.PaymentRow
) : (() -> Unit) {
        /**
         * Rows are matched by id, not by equality, so every row with that id is dropped; a null
         * list stays null.
         */
        override fun invoke() { var payments by paymentsDelegate; payments = payments?.filterNot { it.id == payment.id } }
    }
