/*
 * Handles a tap on a class tile: right after a long-press it only resets held, otherwise it
 * navigates to that class's route.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import com.velmera.core.SchoolClass

private class ClassClickAction(
    private val go: (Route) -> Unit,
    private val c: SchoolClass,
    private val held: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (held.value) held.value = false else go(Route.Class(c.id))
    }
}
