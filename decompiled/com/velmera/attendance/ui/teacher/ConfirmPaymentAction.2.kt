/*
 * Builds a suspend lambda that confirms a payment row; the bonus state is read when the lambda
 * runs, not when it is built.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.PaymentRow

fun confirmPaymentAction(
    app: PresenciaApp, row: PaymentRow, bonus: MutableState<Boolean>,
) = suspend { app.cloud.confirmPayment(row, bonus.value) }
