/*
 * Writes the captured teacher request into approving.value on every invoke, replacing whatever
 * request was held before.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.z

import com.velmera.attendance.sync.TeacherRequest

private class SetApprovingRequestAction(
    private val request: TeacherRequest,
    private val approving: z<TeacherRequest?>,
) : () -> Unit {
    override fun invoke() {
        approving.value = request
    }
}
