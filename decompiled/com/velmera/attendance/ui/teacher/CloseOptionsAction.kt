/*
 * The menu is closed by clearing options, which otherwise holds the id of the tile whose menu is
 * open.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState

/** Dismisses the options menu. */
private class CloseOptionsAction(
    private val options: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        options.value = null
    }
}
