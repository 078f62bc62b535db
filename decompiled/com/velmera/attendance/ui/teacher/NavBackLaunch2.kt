/*
 * Suspend function object for a coroutine launch that ignores its scope argument and calls back on
 * its route stack.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class NavBackLaunch2(private val stack: SnapshotStateList<Route>) : (suspend (CoroutineScope) -> Unit) {
    override suspend fun invoke(scope: CoroutineScope) {
        back(stack)
    }
}
