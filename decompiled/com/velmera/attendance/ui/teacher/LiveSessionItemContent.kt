/*
 * Composes one row of a lazy list of check-ins. The index picks an entry from items, and the row
 * shows its local time, the member's name, a note on how the check-in was made, and status pills.
 * Change flags for the item scope and the index decide whether the body runs or the composer skips
 * to the group's end.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velmera.attendance.ui.HSpace
import com.velmera.attendance.ui.Pill
import com.velmera.attendance.ui.theme.lateColor
import com.velmera.core.Attendance
import com.velmera.core.Mark
import com.velmera.core.Method
import com.velmera.core.Reports
import com.velmera.core.Verified

import java.time.ZoneId

import kotlin.jvm.functions.Function4
import kotlin.Unit

/**
 * Row content for one check-in in the live session list.
 */
class LiveSessionItemContent(
  private val items: List<Attendance.Entry>,
  private val zone: ZoneId?,
):
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
      sourceInformation(p3, "CN(it)178@8834L22:LazyDsl.kt#428nma")
      var tmp0_dirty = p4
      // If the caller left the scope's two flag bits unset, this asks the composer whether p1
      // changed and records 4 if it did or 2 if not.
      if (p4 and 6 == 0) {
          tmp0_dirty = tmp0_dirty or if (p3.changed(p1)) 4 else 2
      }
      // The index gets the same treatment in the next bits: 32 if it changed, 16 if not.
      if (p4 and 0b00110000 == 0) {
          tmp0_dirty = tmp0_dirty or if (p3.changed(p2)) 32 else 16
      }
      // Skipping is offered only when the masked bits equal 146. For example, p4 of 128 with both
      // inputs unchanged gives 128|2|16 = 146, while p4 of 0 gives 18, which asks to run.
      if (p3.shouldExecute(tmp0_dirty and 0b10010011 != 0b10010010, tmp0_dirty and 1)) {
          if (isTraceInProgress()) {
              traceEventStart(
                  802480018, tmp0_dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
              )
          }
          // p2 must be a valid index into items, or the lookup throws.
          val e = items     [p2 ]
          // This group must be closed by endReplaceGroup below, before tracing ends.
          p3.startReplaceGroup(1607804510)
          sourceInformation(p3, "CN(e)*268@14126L1385:ClassScreen.kt#sr2rn0")
        // The row is composed through the composer handed to this item lambda
        val content: @Composable () -> Unit = {
        val row = with(p1) {
          // animateItem needs the item scope, so the call is made inside with(p1).
          Modifier.animateItem().fillMaxWidth().padding(vertical = 8.dp)
        }
        Row(row, Arrangement.Start, Alignment.CenterVertically) {
          // zone must be non-null by the time rows compose, or the !! throws.
          Text(Reports.time(
            e.record.atMillis,
            zone!!),
            Modifier.padding(end = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant)
          // A weight of 1 gives the name column all the leftover width, which pushes the pills to
          // the row's end.
          Column(Modifier.weight(1f)) {
            Text(e.member.name,
              style = MaterialTheme.typography.titleMedium)
            // Order matters: a manual record shows "by hand" whatever its verified value. A
            // verified value other than the three listed adds no second line.
            when {
              e.record.method == Method.MANUAL ->
                Text("by hand",
                  color = MaterialTheme.colorScheme.onSurfaceVariant,
                  style = MaterialTheme.typography.bodySmall)

              e.record.verified == null ->
                Text("older app",
                  color = MaterialTheme.colorScheme.onSurfaceVariant,
                  style = MaterialTheme.typography.bodySmall)

              e.record.verified == Verified.UNMATCHED ->
                Text("PIN, not fingerprint",
                  color = lateColor,
                  style = MaterialTheme.typography.bodySmall)

              e.record.verified == Verified.FAILED ->
                Text("not confirmed",
                  color = lateColor,
                  style = MaterialTheme.typography.bodySmall)
            }
          }
          if (e.newPhone) {
            Pill("New phone", lateColor)
            HSpace(6.dp)
          }
          // Only LATE shows Late; every other mark shows Present.
          if (e.record.mark == Mark.LATE) {
            Pill("Late", lateColor)
          } else {
            Pill("Present", MaterialTheme.colorScheme.primary)
          }
        }
        }
        // Runs the row lambda on this item's composer with zero change flags, so it composes
        // inside the replace group.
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
