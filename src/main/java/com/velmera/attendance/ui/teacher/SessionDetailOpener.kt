/*
 * Navigates to the detail route for the captured session's id when invoked.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.core.Session

internal class SessionDetailOpener(private val go: (Route) -> Unit, private val s: Session) : () -> Unit {
    override fun invoke() = go(Route.SessionDetail(s.id))
}
