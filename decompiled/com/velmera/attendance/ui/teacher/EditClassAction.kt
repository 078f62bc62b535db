/*
 * Closes the options menu by clearing options, then stores this class in editing so it can be
 * edited.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import com.velmera.core.SchoolClass

private class EditClassAction(
    private val c: SchoolClass,
    private val options: MutableState<String?>,
    private val editing: MutableState<SchoolClass?>
) : () -> Unit {
    override fun invoke() {
        options.value = null
        editing.value = c
    }
}
