/*
 * A do-nothing action: each call to invoke simply yields Unit.
 */
package com.velmera.attendance.ui.teacher

private class NoOpThirdAction : () -> Unit {
    override fun invoke() = Unit
}
