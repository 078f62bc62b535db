/*
 * Closes the options menu by clearing options, then stores this class in deleting for the delete
 * step.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import com.velmera.core.SchoolClass

private class DeleteClassAction(
    private val c: SchoolClass,
    private val options: MutableState<String?>,
    private val deleting: MutableState<SchoolClass?>
) : () -> Unit {
    override fun invoke() {
        options.value = null
        deleting.value = c
    }
}
