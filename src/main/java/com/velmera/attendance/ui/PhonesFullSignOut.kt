/*
 * Signs out through app.cloud, without setting busy or message around the call.
 */
package com.velmera.attendance.ui

import com.velmera.attendance.PresenciaApp

suspend fun phonesFullSignOut(app: PresenciaApp) {
    app.cloud.signOut()
}
