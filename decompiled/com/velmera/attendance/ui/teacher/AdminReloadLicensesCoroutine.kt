/*
 * Fetches the licence rows from app.cloud. Unlike the quote loader, a failure is not caught and
 * propagates to the caller.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.core.LicenseList

import kotlinx.coroutines.CoroutineScope

internal class AdminReloadLicensesCoroutine(private val app: PresenciaApp, ) : suspend (CoroutineScope) -> List<LicenseList.Row> {
    override suspend operator fun invoke(scope: CoroutineScope): List<LicenseList.Row> = app.cloud.listLicenses()
}
