/*
 * Sends the plan, amount, wallet, reference and receipt data to the cloud, with busy set and error
 * cleared while it waits. On success it copies the auto-approval flag and its end date into the
 * form before calling sent.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import com.velmera.attendance.PresenciaApp
import com.velmera.core.Quote

/**
 * Send the payment to the cloud.
 */
internal suspend fun submitPayment(
    app: PresenciaApp,
    quote: Quote,
    form: PayForm,
    ref: String,
    sent: () -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    busy.value = true; error.value = null
    val result = app.cloud.submitPayment(
        quote.plan,
        quote.amount,
        form.wallet,
        ref,
        form.receipt,
        form.referrer.ifBlank { null },
        form.receiptText,
        form.receiptMeta,
    )
    error.value = result.error
    busy.value = false
    if (result.error == null) {
        form.autoApproved = result.autoApproved
        form.approvedUntil = result.until
        sent()
    }
}
