package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.core.LicenseList

/** Resets the phones linked to the row's account. */
fun resetPhonesAction(
    app: PresenciaApp, row: LicenseList.Row,
) = suspend { app.cloud.resetPhones(row.email) }
