/*
 * Passes the three-year spot count to the cloud sync and returns its result unchanged.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp

internal suspend fun setThreeYearSpotsAction(app: PresenciaApp, n: Int): String? = app.cloud.setThreeYearSpots(n)
