package com.velmera.attendance.ui.teacher

/**
 * Holds the payment row and rejection reason, and calls the cloud only when invoked.
 */
internal class RejectPaymentAction(
    private val app: com.velmera.attendance.PresenciaApp,
    private val row: com.velmera.attendance.sync.PaymentRow,
    private val reason: String
) : (suspend () -> String?) {
    /**
     * Passes through rejectPayment's result unchanged.
     */
    override suspend fun invoke(): String? = app.cloud.rejectPayment(row, reason)
}
