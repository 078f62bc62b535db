/*
 * Builds a suspend lambda that reverses a payment row with the given reason.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.PaymentRow

fun reversePaymentAction(
    app: PresenciaApp, row: PaymentRow, reason: String,
) = suspend { app.cloud.reversePayment(row, reason) }
