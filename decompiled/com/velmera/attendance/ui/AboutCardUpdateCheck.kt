/*
 * Runs one update check through the app's update checker, passing true.
 */
package com.velmera.attendance.ui

import com.velmera.attendance.PresenciaApp

suspend fun checkForUpdates(app: PresenciaApp) {
    app.updates.check(true)
}
