package com.velmera.attendance.ui.teacher

/**
 * Holds the request and decline reason, and calls the cloud only when invoked.
 */
internal class DeclineRequestAction(
    private val app: com.velmera.attendance.PresenciaApp,
    private val request: com.velmera.attendance.sync.TeacherRequest,
    private val reason: String
) : (suspend () -> String?) {
    /**
     * Passes through declineRequest's result unchanged.
     */
    override suspend fun invoke(): String? = app.cloud.declineRequest(request, reason)
}
