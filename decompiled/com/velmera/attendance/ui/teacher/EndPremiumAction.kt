/*
 * Builds a suspend lambda that ends premium for the row's email when invoked.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.core.LicenseList

fun endPremiumAction(
    app: PresenciaApp, row: LicenseList.Row,
) = suspend { app.cloud.endPremium(row.email) }
