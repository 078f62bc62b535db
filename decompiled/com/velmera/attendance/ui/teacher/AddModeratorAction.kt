/*
 * Wraps adding a moderator in a suspend lambda; nothing runs until it is invoked.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp

fun addModeratorAction(
    app: PresenciaApp, who: String, memo: String,
) = suspend { app.cloud.addModerator(who, memo) }
