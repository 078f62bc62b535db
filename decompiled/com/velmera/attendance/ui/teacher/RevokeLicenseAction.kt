/*
 * Builds a suspend lambda that revokes the license for the row's email when invoked.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.core.LicenseList

fun revokeLicenseAction(
    app: PresenciaApp, row: LicenseList.Row,
) = suspend { app.cloud.revokeLicense(row.email) }
