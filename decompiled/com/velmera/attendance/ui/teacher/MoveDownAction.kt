/*
 * Closes the options menu, then hands order, app and this class id to move with a step of +1, the
 * opposite of MoveUpAction.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.velmera.attendance.PresenciaApp

private class MoveDownAction(
    private val id: String,
    private val options: MutableState<String?>,
    private val order: SnapshotStateList<String>,
    private val app: PresenciaApp
) : () -> Unit {
    override fun invoke() {
        options.value = null
        move(order, app, id, +1)
    }
}
