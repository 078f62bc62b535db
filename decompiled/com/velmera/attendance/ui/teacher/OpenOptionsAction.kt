/*
 * Opens a tile's options menu by storing its id in options, as a long-press without dragging also
 * does.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState

private class OpenOptionsAction(
    private val id: String,
    private val options: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        options.value = id
    }
}
