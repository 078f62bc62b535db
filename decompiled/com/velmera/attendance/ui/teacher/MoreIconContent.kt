/*
 * Composes the "more" icon used as the edit button in a student row. Its content description joins
 * "Edit " and the member's name, so screen readers say whose row the button edits. The icon is
 * composed only when the change flags allow it; otherwise the composer skips to the group's end
 * and keeps the earlier icon.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.painterResource

import com.velmera.attendance.R
import com.velmera.core.Member

import kotlin.jvm.functions.Function2
import kotlin.Unit

/**
 * Icon of the edit button in a student row.
 */
internal class MoreIconContent(
  private val m: Member,
):
    Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
      sourceInformation(p1, "C495@28989L35,495@28984L59:ClassScreen.kt#sr2rn0")
      // With p2 of 2, 2 and 3 equals 2, so composing may be skipped. With p2 of 0 the condition
      // holds and the icon is drawn.
      if (p1.shouldExecute(p2 and 0b0011 != 0b0010, p2 and 1)) {
          if (isTraceInProgress()) {
              traceEventStart(
                  -441870216, p2, -1, "com.velmera.attendance.ui.teacher.StudentsTab.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ClassScreen.kt:495)"
              )
          }
          // The icon is composed through the composer handed to this lambda
          val content: @Composable () -> Unit = {
          Icon(painter = painterResource(R.drawable.ic_more),
            contentDescription = "Edit " + m.name)
          }
          // Runs the icon lambda on the composer handed in, with zero change flags.
          val render = content as (Composer, Int) -> Unit
          render(p1, 0)
          if (isTraceInProgress()) {
              traceEventEnd()
          }
      } else {
          p1.skipToGroupEnd()
      }
    }
}
