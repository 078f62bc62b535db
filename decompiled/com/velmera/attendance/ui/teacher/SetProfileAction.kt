/*
 * When invoked, stores the captured license row in profile.value, replacing any row held there.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.z

import com.velmera.core.LicenseList

private class SetProfileAction(
    private val row: LicenseList.Row,
    private val profile: z<LicenseList.Row?>,
) : () -> Unit {
    override fun invoke() {
        profile.value = row
    }
}
