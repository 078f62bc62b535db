/*
 * A two-step modal dialog for ending an attendance session. Step 0 lists absent students with rows
 * for marking them by hand, plus a tinted block of students who confirmed without a fingerprint or
 * face. Step 1 shows the present, late and absent tallies before stopping. The summary is
 * re-derived from cls and s on each recomposition, while the unconfirmed list is remembered per
 * session and the step and correction count persist across recompositions. Hand marks go through
 * app.teacher.mark; stopping passes a one-line result message to onStop, and cancelling or
 * dismissing calls onCancel.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.ui.BigButton
import com.velmera.attendance.ui.Motion
import com.velmera.attendance.ui.PopIn
import com.velmera.attendance.ui.RollingNumber
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.theme.lateColor
import com.velmera.core.Attendance
import com.velmera.core.Desk
import com.velmera.core.SchoolClass
import com.velmera.core.Session
import com.velmera.core.Verified

@Composable
fun StopFlow(app: PresenciaApp, cls: SchoolClass, s: Session, onCancel: () -> Unit, onStop: (String) -> Unit) {
    // This is not remembered, so each recomposition re-derives the tallies from cls and s. The
    // starting step, by contrast, is chosen only on first composition, because its remember has no
    // keys, so a later change in the summary never switches steps by itself.
    val summary = Attendance.summarize(cls, s)
    // students asked to confirm who didn't use a fingerprint or face, with how they answered
    val unconfirmed = remember(s) { Desk.unconfirmed(cls, s) }
    // step 0 reviews who's missing, step 1 confirms the stop; start on step 1 when nobody needs a look
    var step by remember { mutableIntStateOf(if (summary.absent.isEmpty() && unconfirmed.isEmpty()) 1 else 0) }
    // This goes up once per MissingRow callback, so it counts marks made, not distinct students.
    var marked by remember { mutableIntStateOf(0) } // count of hand-corrections made

    // Tapping outside or pressing back behaves like Cancel. Turning off the platform default width
    // lets the content size itself, with PopIn's 16dp padding as the margin to the screen edge.
    Dialog(onDismissRequest = onCancel, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        PopIn(Modifier.padding(16.dp)) {
        Column(Modifier.clip(RoundedCornerShape(28.dp)).background(MaterialTheme.colorScheme.surface).padding(20.dp)) {
        // The forward flag is true only when the target step is higher, so 0 to 1 animates forward
        // and Back from 1 to 0 animates the other way.
        AnimatedContent(
            targetState = step,
            transitionSpec = { Motion.screens<Int>(forward = targetState > initialState).invoke(this) },
            label = "stop",
        ) { current ->
        if (current == 0) Column {
            Text("Before you stop", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // This is keyed on the absent count, so the line crossfades each time the count
            // changes; a count of 0 gives "Everyone is marked."
            AnimatedContent(targetState = summary.absent.size, transitionSpec = Motion.crossfade(), label = "absentLine") { n ->
                Text(
                    if (n == 0) "Everyone is marked." else "$n haven't checked in. Mark anyone who's here without their phone.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // This appears only after the first hand-correction in this dialog.
            if (marked > 0) Text("$marked marked by hand", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
            VSpace(10.dp)
            // The list is capped at 380dp, and longer rosters scroll inside it. Rows are keyed by
            // member id so animateItem can animate each row out once that member leaves the absent
            // list.
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 380.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // the missing rows get inserted / animated away as they're marked
                items(summary.absent, key = { "a" + it.memberId }) { m ->
                    Box(Modifier.animateItem(), contentAlignment = Alignment.CenterStart) {
                        // The mark is recorded against this session and member, and then the
                        // correction counter is bumped.
                        MissingRow(m) { mark -> app.teacher.mark(s.id, m.memberId, mark); marked += 1 }
                    }
                }
                // the quick look: students who confirmed without a fingerprint or face
                if (unconfirmed.isNotEmpty()) item(key = "unconfirmed") {
                    Column(
                        Modifier.animateItem().padding(top = 10.dp).fillMaxWidth().clip(RoundedCornerShape(16.dp))
                            .background(lateColor.copy(alpha = 0.10f)).padding(12.dp),
                    ) {
                        Text("A quick look", color = lateColor, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Text("Asked to confirm, but didn't use a fingerprint or face. If you can, see that they're here.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                        // Each entry is a member paired with how they answered. A null answer
                        // shows "no answer", PIN shows "PIN", and any other Verified value shows
                        // "skipped".
                        unconfirmed.forEach { (m, how) ->
                            Text("• ${m.name}  ·  ${when (how) { null -> "no answer"; Verified.PIN -> "PIN"; else -> "skipped" }}",
                                style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }
            VSpace(14.dp)
            // Continue moves on even while students are still absent; they are counted as absent
            // on the next step.
            BigButton("Continue", onClick = { step = 1 })
            TextButton(onClick = onCancel, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("Cancel") }
        } else Column(horizontalAlignment = Alignment.CenterHorizontally) {

            Text("Stop attendance?", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            VSpace(12.dp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // The three tallies read from the same summary that builds the onStop message
                // below.
                Count(summary.present.size, "present", MaterialTheme.colorScheme.primary)
                Count(summary.late.size, "late", lateColor)
                Count(summary.absent.size, "absent", MaterialTheme.colorScheme.error)
            }
            VSpace(10.dp)
            Text(
                "Absent students are marked absent. You can still change marks in History.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            VSpace(16.dp)
            // The dialog only reports the result; the stop itself is left to onStop. For example,
            // 20 present, 3 late and 2 absent gives "20 present · 3 late · 2 absent. Saved in
            // History."
            BigButton("Stop attendance", onClick = { onStop("${summary.present.size} present · ${summary.late.size} late · ${summary.absent.size} absent. Saved in History.") }, secondary = true)
            // back to the roster if anyone's still unmarked, otherwise close the dialog
            TextButton(onClick = { if (summary.absent.isEmpty() && unconfirmed.isEmpty()) onCancel() else step = 0 }) { Text("Back") }
        }
        }
        }
        }
    }
}

/** A tally: a rolling number over its label. */
@Composable
private fun Count(n: Int, label: String, color: androidx.compose.ui.graphics.Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Only the number takes the tally's color; the label always uses onSurfaceVariant.
        RollingNumber(n, style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Bold), color = color)
        Text(label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
