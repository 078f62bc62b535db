/*
 * Forwards the auto-approve toggle to the cloud sync and returns its result unchanged.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp

internal suspend fun setAutoApproveAction(app: PresenciaApp, on: Boolean): String? = app.cloud.setAutoApprove(on)
