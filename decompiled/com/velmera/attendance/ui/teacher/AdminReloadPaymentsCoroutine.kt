/*
 * Fetches the payment rows from app.cloud. With no runCatching around the call, a failed request
 * propagates to the caller.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.PaymentRow

import kotlinx.coroutines.CoroutineScope

internal class AdminReloadPaymentsCoroutine(private val app: PresenciaApp, ) : suspend (CoroutineScope) -> List<PaymentRow> {
    override suspend operator fun invoke(scope: CoroutineScope): List<PaymentRow> = app.cloud.listPayments()
}
