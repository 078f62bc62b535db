package com.velmera.attendance.ui.teacher

/**
 * Captures the request, trial flag and quote at construction; nothing reaches app.cloud until
 * invoke runs.
 */
internal class ApproveRequestAction(
    private val app: com.velmera.attendance.PresenciaApp,
    private val request: com.velmera.attendance.sync.TeacherRequest,
    private val trial: Boolean,
    private val quote: com.velmera.core.Quote
) : (suspend () -> String?) {
    /**
     * Passes through whatever approveRequest returns, null included.
     */
    override suspend fun invoke(): String? = app.cloud.approveRequest(request, trial, quote)
}
