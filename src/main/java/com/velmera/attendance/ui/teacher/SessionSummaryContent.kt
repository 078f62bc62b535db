/*
 * Draws a session summary row with the start date and time in the given zone, and pills counting
 * present, late and absent. It adds a review note when some entries were delivered later, and a
 * trailing LIVE pill while the session is running. It only reads the captured session and summary,
 * so callers must compute the Summary first, as HistoryItemContent does.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velmera.attendance.ui.Pill
import com.velmera.attendance.ui.theme.lateColor
import com.velmera.core.Attendance
import com.velmera.core.Reports
import com.velmera.core.Session
import java.time.ZoneId

internal class SessionSummaryContent(
    private val session: Session,
    private val zone: ZoneId,
    private val summary: Attendance.Summary,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the text column fill the remaining width, which keeps the LIVE pill at
            // the right edge.
            Column(Modifier.weight(1f)) {
                Text(Reports.date(session.startedAt, zone) + "  " + Reports.time(session.startedAt, zone), style = MaterialTheme.typography.bodySmall)
                Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each pill shows the size of a summary list; for example, a present list of 3
                    // gives "3 present".
                    Pill("${summary.present.size} present", MaterialTheme.colorScheme.primary)
                    Pill("${summary.late.size} late", lateColor)
                    Pill("${summary.absent.size} absent", MaterialTheme.colorScheme.error)
                }
                // The note appears only when deliveredLater has entries, and it uses the same
                // colour as the late pill.
                if (summary.deliveredLater.isNotEmpty()) {
                    Text(
                        "${summary.deliveredLater.size} delivered later - review",
                        color = lateColor, style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
            // A null endedAt means the session is still running.
            if (session.endedAt == null) Pill("LIVE", MaterialTheme.colorScheme.primary)
        }
    }
}
