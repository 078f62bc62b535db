/*
 * Function object that passes each route it receives, with its stack, to go.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class RouteGo1(private val stack: SnapshotStateList<Route>) : (Route) -> Unit {
    override fun invoke(route: Route) {
        go(stack, route)
    }
}
