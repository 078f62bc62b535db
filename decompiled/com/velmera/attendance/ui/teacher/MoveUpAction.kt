/*
 * Same as MoveDownAction except that the step passed to move is -1, and the menu is closed first
 * by clearing options.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.velmera.attendance.PresenciaApp

private class MoveUpAction(
    private val id: String,
    private val options: MutableState<String?>,
    private val order: SnapshotStateList<String>,
    private val app: PresenciaApp
) : () -> Unit {
    override fun invoke() {
        options.value = null
        move(order, app, id, -1)
    }
}
