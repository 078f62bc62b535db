/*
 * Binds one session and one member so that each chosen mark is sent to app.teacher with their ids.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.core.Mark
import com.velmera.core.Member
import com.velmera.core.Session

internal class MarkHandler(
    private val app: PresenciaApp,
    private val session: Session,
    private val member: Member,
) : (Mark) -> Unit {
    override fun invoke(mark: Mark) = app.teacher.mark(session.id, member.memberId, mark)
}
