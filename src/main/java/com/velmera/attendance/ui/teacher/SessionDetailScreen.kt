/*
 * Shows one recorded session of a class and lets the teacher change each member's mark, export the
 * session to a file, or delete it. It reads the session and its class from the teacher data flow,
 * so every mark change or deletion sent through app.teacher comes back as new data and redraws the
 * screen. Exporting is done in two steps: the system create-document picker returns a target uri,
 * and then a coroutine builds the file off the main thread and writes it there. The outcome of the
 * export is shown as a short note under the buttons.
 */
package com.velmera.attendance.ui.teacher

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.R
import com.velmera.attendance.ui.GlassButton
import com.velmera.attendance.ui.GlassDialog
import com.velmera.attendance.ui.IconButton
import com.velmera.attendance.ui.Pill
import com.velmera.attendance.ui.TextButton
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.theme.lateColor
import com.velmera.core.ExportFormat
import com.velmera.core.Mark
import com.velmera.core.Period
import com.velmera.core.PeriodKind
import com.velmera.core.RecordInfo
import com.velmera.core.Reports
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** One session: who came and how, with each mark changeable by hand. */
@Composable
fun SessionDetailScreen(app: PresenciaApp, sessionId: String, back: () -> Unit) {
    val data by app.teacher.data.collectAsState()
    // If the session is no longer in the data, for example right after it is deleted below, the
    // screen returns early and draws nothing.
    val session = data.sessions.firstOrNull { it.id == sessionId } ?: return
    val cls = data.cls(session.classId) ?: return
    val settings by app.settings.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val zone = ZoneId.systemDefault()
    var deleting by remember { mutableStateOf(false) }
    // Holds the export outcome text; it stays null until an export is finished or has failed.
    var note by remember { mutableStateOf<String?>(null) }
    // The session's calendar day in the phone's zone is used both in the suggested file name and
    // as the start and end of the exported period.
    val day = Instant.ofEpochMilli(session.startedAt).atZone(zone).toLocalDate()
    val docx = cls.details.export == ExportFormat.WORD_FORM
    // A WORD_FORM class suggests a name ending in ".docx", and any other export format suggests
    // ".xlsx"; the day is written in LocalDate's yyyy-MM-dd form.
    val fileLabel = "${fileSafe(cls.name)}-$day.${if (docx) "docx" else "xlsx"}"
    // The picker's MIME type follows the same docx choice; a null uri means the user cancelled the
    // picker, and then nothing is written.
    val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(if (docx) DOCX_MIME else XLSX_MIME)) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // The try covers both building and writing, so any failure ends up as the note text
            // and does not crash the screen.
            note = try {
                val info = RecordInfo(zone, settings.schoolName, settings.teacherName)
                // Only this one session is passed, and its period is ALL limited to its own day.
                val bytes = withContext(Dispatchers.IO) { exportFile(context, cls, listOf(session), info, Period(PeriodKind.ALL, day, day)) }
                // The bytes are fully built before the uri is opened, so a failure while building
                // never reaches the write.
                withContext(Dispatchers.IO) { writeTo(context, uri) { it.write(bytes) } }
                "Saved."
            } catch (e: Exception) {
                "Couldn't export: ${e.message}"
            }
        }
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(back) { Icon(painterResource(R.drawable.ic_back), "Back") }
            Column(Modifier.weight(1f)) {
                Text(cls.name, style = MaterialTheme.typography.titleLarge, maxLines = 1)
                Text(Reports.date(session.startedAt, zone) + "  " + Reports.time(session.startedAt, zone), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            GlassButton({ save.launch(fileLabel) }) {
                Icon(painterResource(R.drawable.ic_export), null, Modifier.size(18.dp))
                Text("  Export")
            }
            TextButton({ deleting = true }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
        }
        note?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        VSpace(8.dp)
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Members are sorted by lowercased name and keyed by memberId, so a row keeps its
            // identity when names reorder.
            items(cls.members.sortedBy { it.name.lowercase() }, key = { it.memberId }) { m ->
                val record = session.records.firstOrNull { it.memberId == m.memberId }
                Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(m.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        when (record?.mark) {
                            Mark.PRESENT -> Pill("Present", MaterialTheme.colorScheme.primary)
                            Mark.LATE -> Pill("Late", lateColor)
                            null -> Pill("Absent", MaterialTheme.colorScheme.error)
                        }
                    }
                    Row {
                        // Only the marks the member doesn't already have are offered: an absent
                        // member gets Present and Late, and a present member gets Late and Absent.
                        if (record?.mark != Mark.PRESENT) TextButton({ app.teacher.mark(session.id, m.memberId, Mark.PRESENT) }) { Text("Make present") }
                        if (record?.mark != Mark.LATE) TextButton({ app.teacher.mark(session.id, m.memberId, Mark.LATE) }) { Text("Make late") }
                        // Sending a null mark is what the Absent button does; it is offered only
                        // when a record exists.
                        if (record != null) TextButton({ app.teacher.mark(session.id, m.memberId, null) }) { Text("Absent") }
                    }
                }
            }
            // Trailing space so the last row can scroll clear of the screen edge.
            item { VSpace(24.dp) }
        }
    }

    if (deleting) GlassDialog(
        title = "Delete this session?",
        onDismiss = { deleting = false },
        confirmLabel = "Delete",
        onConfirm = {
            if (session.endedAt == null) app.radio.stop()
            app.teacher.change { d -> d.copy(sessions = d.sessions.filter { it.id != session.id }) }
            deleting = false
        },
        message = "Its marks are removed from this phone.",
        danger = true,
    )
}
