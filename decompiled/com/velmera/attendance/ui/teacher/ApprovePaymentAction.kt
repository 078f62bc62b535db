package com.velmera.attendance.ui.teacher

/**
 * Holds the payment row and bonus flag, and calls the cloud only when invoked.
 */
internal class ApprovePaymentAction(
    private val app: com.velmera.attendance.PresenciaApp,
    private val row: com.velmera.attendance.sync.PaymentRow,
    private val bonus: Boolean
) : (suspend () -> String?) {
    /**
     * Passes through approvePayment's result unchanged.
     */
    override suspend fun invoke(): String? = app.cloud.approvePayment(row, bonus)
}
