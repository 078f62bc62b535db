package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp

/**
 * Mark the tier welcome for this key as done.
 */
internal fun tierWelcomeDone(app: PresenciaApp, key: String) {
    // Only one key is kept; a new key replaces the previous.
    app.settings.tierWelcomeSeen = key
}
