/*
 * Composes one row of a lazy list of members still missing from the session, picking the member by
 * index. The row is wrapped in an animated box aligned to the end and holds a MissingRow with an
 * action built from the app, the session and the member. As in the check-in rows, the change flags
 * for scope and index decide whether to compose or to skip to the group's end.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.velmera.attendance.PresenciaApp
import com.velmera.core.Member
import com.velmera.core.Session

import kotlin.jvm.functions.Function4
import kotlin.Unit

/**
 * Row content for one member still missing from the live session.
 */
class LiveSessionMemberItem(
  private val items: List<Member>,
  private val app: PresenciaApp,
  private val session: Session,
):
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
      sourceInformation(p3, "CN(it)178@8834L22:LazyDsl.kt#428nma")
      var tmp0_dirty = p4
      // If the scope's flag bits are unset, this records 4 when p1 changed and 2 when it did not.
      // The index uses 32 or 16.
      if (p4 and 6 == 0) {
          tmp0_dirty = tmp0_dirty or if (p3.changed(p1)) 4 else 2
      }
      if (p4 and 0b00110000 == 0) {
          tmp0_dirty = tmp0_dirty or if (p3.changed(p2)) 32 else 16
      }
      // Skipping is offered only when the masked flags equal 146, which happens when both inputs
      // are unchanged and the caller set 128.
      if (p3.shouldExecute(tmp0_dirty and 0b10010011 != 0b10010010, tmp0_dirty and 1)) {
          if (isTraceInProgress()) {
              traceEventStart(
                  802480018, tmp0_dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
              )
          }
          // p2 must index into items, or this throws.
          val m = items     [p2 ]
          p3.startReplaceGroup(-1574102929)
          sourceInformation(p3, "CN(m)*291@15932L98:ClassScreen.kt#sr2rn0")
        // The row is composed through the composer handed to this item lambda
        val content: @Composable () -> Unit = {
        val row = with(p1) { Modifier.animateItem() }
        Box(row, contentAlignment = Alignment.CenterEnd) {
          // Keyed on app, session and member, so the same action object is reused until one of
          // them changes.
          MissingRow(
            m,
            remember(app, session, m) { LiveSessionMissingAction(app, session, m) })
        }
        }
        // Runs the box lambda on this item's composer with zero change flags, inside the replace
        // group opened above.
        val render = content as (Composer, Int) -> Unit
        render(p3, 0)
          p3.endReplaceGroup()
          if (isTraceInProgress()) {
              traceEventEnd()
          }
      } else {
          p3.skipToGroupEnd()
      }
    }
}
