/*
 * Builds a suspend lambda that grants a license with the given end and memo; basicOnly true passes
 * "basic", false passes null.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.CloudSync

fun grantLicenseAction(
    app: PresenciaApp, who: String, end: Long, memo: String,
    basicOnly: Boolean, prof: CloudSync.Profile,
) = suspend { app.cloud.grantLicense(who, end, memo, if (basicOnly) "basic" else null, prof) }
