/*
 * Function object that calls back on its route stack each time it is invoked.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class NavBack11(private val stack: SnapshotStateList<Route>) : () -> Unit {
    override fun invoke() {
        back(stack)
    }
}
