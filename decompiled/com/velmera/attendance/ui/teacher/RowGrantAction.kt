/*
 * Builds a suspend lambda that grants the row's email a license, using the row's note as memo; an
 * action other than SetEnd throws ClassCastException when the lambda runs.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.core.LicenseList

fun rowGrantAction(
    app: PresenciaApp, row: LicenseList.Row, action: ProfileAction,
) = suspend { app.cloud.grantLicense(row.email, (action as ProfileAction.SetEnd).end, row.note) }
