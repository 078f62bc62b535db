/*
 * Shows one class with four tabs: live attendance, the student list, past sessions and export.
 * ClassScreen reads the teacher data flow and sends every change through app.teacher, so the tabs
 * redraw from that flow instead of keeping their own copies. Attendance needs the Bluetooth gate
 * to grant permissions before it opens a session and starts app.radio. Stopping goes through
 * StopFlow, then stops the radio and closes the session. For school-form export formats, each
 * class keeps a template file in app storage, and exportFile reads it back when building the
 * bytes.
 */
package com.velmera.attendance.ui.teacher

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import com.velmera.attendance.ble.BlePermissions
import com.velmera.attendance.ui.BigButton
import com.velmera.attendance.ui.Card
import com.velmera.attendance.ui.ChoiceRow
import com.velmera.attendance.ui.GlassButton
import com.velmera.attendance.ui.GlassDialog
import com.velmera.attendance.ui.GlassField
import com.velmera.attendance.ui.HSpace
import com.velmera.attendance.ui.IconButton
import com.velmera.attendance.ui.Motion
import com.velmera.attendance.ui.Pill
import com.velmera.attendance.ui.SectionLabel
import com.velmera.attendance.ui.TextButton
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.rememberBluetoothGate
import com.velmera.attendance.ui.theme.lateColor
import com.velmera.core.Attendance
import com.velmera.core.ClassRecord
import com.velmera.core.ExportFormat
import com.velmera.core.Mark
import com.velmera.core.Member
import com.velmera.core.Method
import com.velmera.core.OwnSheet
import com.velmera.core.Period
import com.velmera.core.PeriodKind
import com.velmera.core.Periods
import com.velmera.core.RecordInfo
import com.velmera.core.Reports
import com.velmera.core.Roster
import com.velmera.core.RosterEntry
import com.velmera.core.SchoolClass
import com.velmera.core.Session
import com.velmera.core.Sf2
import com.velmera.core.Verified
import com.velmera.core.WordForm
import java.io.File
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A class: its attendance, students, history and export, one tab each. */
@Composable
fun ClassScreen(app: PresenciaApp, classId: String, go: (Route) -> Unit, back: () -> Unit) {
    // Collected as state, so any change to the teacher data redraws the screen.
    val data by app.teacher.data.collectAsState()
    // When the class is not in the data, for instance right after it was deleted, nothing is
    // drawn.
    val cls = data.cls(classId) ?: return
    // The tab index follows the order of the tabs list below: 0 attendance, 1 students, 2 history,
    // 3 export.
    var tab by remember { mutableIntStateOf(0) }
    var more by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(back) { Icon(painterResource(R.drawable.ic_back), "Back") }
            Column(Modifier.weight(1f)) {
                Text(cls.name, style = MaterialTheme.typography.titleLarge, maxLines = 1)
                if (cls.subject.isNotEmpty()) Text(cls.subject, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Box {
                IconButton({ more = true }) { Icon(painterResource(R.drawable.ic_more), "More") }
                DropdownMenu(expanded = more, onDismissRequest = { more = false }) {
                    DropdownMenuItem(text = { Text("Rename") }, onClick = { more = false; renaming = true })
                    DropdownMenuItem(
                        text = { Text("Delete class", color = MaterialTheme.colorScheme.error) },
                        onClick = { more = false; deleting = true },
                    )
                }
            }
        }
        val tabs = listOf("Attendance", "Students", "History", "Export")
        ChoiceRow(tabs.mapIndexed { i, t -> t to (tab == i) }) { tab = it }
        VSpace(12.dp)
        // Motion.screens is told whether the new tab index is higher than the old one, which sets
        // the direction of the slide.
        AnimatedContent(tab, Modifier.weight(1f), transitionSpec = { Motion.screens<Int>(targetState > initialState)(this) }, label = "tab") { page ->
            when (page) {
                0 -> AttendanceTab(app, cls, data.active)
                1 -> StudentsTab(app, cls)
                2 -> {
                    val sessions = data.sessionsOf(cls.id)
                    // The history row builder is made once per recomposition and called for each
                    // session index.
                    val history = HistoryItemContent(sessions, cls, go, ZoneId.systemDefault())
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        if (sessions.isEmpty()) item { Text("No attendance taken yet.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        // Rows are keyed by session id.
                        items(sessions.size, key = { sessions[it].id }) { history(this, it) }
                        item { VSpace(24.dp) }
                    }
                }
                else -> ExportTab(app, cls, data.sessionsOf(cls.id))
            }
        }
    }

    // Name and subject are trimmed before the class is updated.
    if (renaming) ClassDialog("Rename class", cls.name, cls.subject, { renaming = false }) { n, s ->
        app.teacher.updateClass(cls.id) { it.copy(name = n.trim(), subject = s.trim()) }
        renaming = false
    }
    // Confirming stops app.radio only when the open session belongs to this class, so a session
    // running for another class is left alone. The class is deleted afterwards.
    if (deleting) GlassDialog(
        title = "Delete ${cls.name}?",
        onDismiss = { deleting = false },
        confirmLabel = "Delete",
        onConfirm = {
            if (data.active?.classId == cls.id) app.radio.stop()
            app.teacher.deleteClass(cls.id)
            deleting = false
        },
        message = "Its class list and every session are removed from this phone. A cloud backup is not touched.",
        danger = true,
    )
}

@Composable
private fun AttendanceTab(app: PresenciaApp, cls: SchoolClass, active: Session?) {
    // [running] drives the beacon pill and Resume button. A non-null [problem] is shown in red and
    // turns Resume into Try again.
    val running by app.radio.running.collectAsState()
    val problem by app.radio.problem.collectAsState()
    var denied by remember { mutableStateOf(false) }
    var stopping by remember { mutableStateOf(false) }
    var note by remember { mutableStateOf<String?>(null) }
    val zone = ZoneId.systemDefault()
    // The same gate serves Start and Resume. It reads the current data value rather than the
    // composed [active], so Resume restarts the radio without opening a second session.
    val gate = rememberBluetoothGate(
        permissions = BlePermissions.teacher(),
        onDenied = { denied = true },
        onReady = {
            denied = false
            if (app.teacher.data.value.active == null) app.teacher.open(cls.id)
            app.radio.start()
        },
    )

    // There are three cases. With no session, Start is offered. With a session in another class,
    // only a message shows. With a session in this class, the live list below is drawn.
    if (active == null || active.classId != cls.id) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // [note] holds StopFlow's message after attendance was stopped.
            note?.let { Text(it, color = MaterialTheme.colorScheme.primary); VSpace(12.dp) }
            if (active != null) Text(
                "Attendance is open in another class. Stop it there first.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            ) else {
                Text(
                    "Students open Presencia near your phone and check in. Keep this screen open while they do.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                VSpace(16.dp)
                BigButton("Start attendance", gate)
            }
            if (denied) Text("Presencia needs Bluetooth and Nearby devices to take attendance.", color = MaterialTheme.colorScheme.error)
        }
        // Returning here keeps the live list from being drawn.
        return
    }

    val summary = Attendance.summarize(cls, active)
    val entries = Attendance.entries(cls, active)
    // Members with a non-empty pendingKey are the new phones waiting for approval.
    val waiting = cls.members.filter { it.pendingKey.isNotEmpty() }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Pill(if (running) "Beacon on" else "Beacon off", if (running) MaterialTheme.colorScheme.primary else lateColor)
                HSpace(10.dp)
                Text("${summary.inRoom}/${summary.total} in", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                if (!running) TextButton(gate) { Text(if (problem != null) "Try again" else "Resume beacon") }
            }
            problem?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
        if (waiting.isNotEmpty()) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SectionLabel("New phones")
                    HSpace(8.dp)
                    // Approve all calls approve once per member in the list taken at this
                    // recomposition.
                    TextButton({ waiting.forEach { app.teacher.approve(cls.id, it.memberId) } }) { Text("Approve all") }
                }
            }
            items(waiting, key = { "w" + it.memberId }) { m ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(m.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    TextButton({ app.teacher.deny(cls.id, m.memberId) }) { Text("Deny", color = MaterialTheme.colorScheme.error) }
                    TextButton({ app.teacher.approve(cls.id, m.memberId) }) { Text("Approve") }
                }
            }
        }
        item { SectionLabel("Checked in") }
        // Keys carry a section prefix ("w", "e", "a"), so a member who appears in two sections
        // never gives the list a duplicate key.
        items(entries, key = { "e" + it.record.memberId }) { e -> LiveRow(e, zone) }
        if (summary.absent.isNotEmpty()) item { SectionLabel("Not in yet") }
        items(summary.absent, key = { "a" + it.memberId }) { m ->
            Box(Modifier.animateItem(), contentAlignment = Alignment.CenterEnd) { MissingRow(m, MarkHandler(app, active, m)) }
        }
        item {
            VSpace(12.dp)
            BigButton("Stop attendance", { stopping = true })
            VSpace(24.dp)
        }
    }
    // When StopFlow finishes, the radio stops, the session closes, the flow hides, and its message
    // shows as [note].
    if (stopping) StopFlow(app, cls, active, onCancel = { stopping = false }) { message ->
        app.radio.stop()
        app.teacher.close(active.id)
        stopping = false
        note = message
    }
}

/** One live check-in: time, name, how it came, and its mark. */
@Composable
private fun LiveRow(e: Attendance.Entry, zone: ZoneId) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(Reports.time(e.record.atMillis, zone), Modifier.padding(end = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Column(Modifier.weight(1f)) {
            Text(e.member.name, style = MaterialTheme.typography.titleMedium)
            // A hand mark shows "by hand" whatever the owner check said.
            val how = when {
                // The checks run top-down and the first match wins. Any other verified value gets
                // no line.
                e.record.method == Method.MANUAL -> "by hand" to MaterialTheme.colorScheme.onSurfaceVariant
                e.record.verified == null -> "older app" to MaterialTheme.colorScheme.onSurfaceVariant
                // PIN and UNMATCHED share one warning text.
                e.record.verified == Verified.PIN || e.record.verified == Verified.UNMATCHED -> "PIN, not fingerprint" to lateColor
                e.record.verified == Verified.FAILED -> "not confirmed" to lateColor
                else -> null
            }
            how?.let { (text, color) -> Text(text, color = color, style = MaterialTheme.typography.bodySmall) }
        }
        // The New phone pill comes before the mark.
        if (e.newPhone) {
            Pill("New phone", lateColor)
            HSpace(6.dp)
        }
        // Any mark other than LATE shows as Present.
        if (e.record.mark == Mark.LATE) Pill("Late", lateColor) else Pill("Present", MaterialTheme.colorScheme.primary)
    }
}

/** A student who hasn't checked in, with Present and Late by hand. */
@Composable
fun MissingRow(m: Member, onMark: (Mark) -> Unit) {
    // Each button reports its own Mark to [onMark].
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(m.name, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        TextButton({ onMark(Mark.PRESENT) }) { Text("Present") }
        TextButton({ onMark(Mark.LATE) }) { Text("Late", color = lateColor) }
    }
}

/** What an import found, before the teacher adds it to the class. */
class FoundRoster(
    val entries: List<RosterEntry>,
    val skipped: List<String>,
    val picture: Boolean,
    val lines: List<String>? = null,
)

@Composable
private fun StudentsTab(app: PresenciaApp, cls: SchoolClass) {
    /**
     * These states are held as MutableState objects rather than delegates, so they can be passed
     * to pickStudentFile and MemberEditAction to change.
     */
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val editing = remember { mutableStateOf<Member?>(null) }
    val reading = remember { mutableStateOf(false) }
    val premiumWhy = remember { mutableStateOf("") }
    /**
     * An empty FoundRoster means there is no import waiting, so no dialog shows.
     */
    val found = remember { mutableStateOf(FoundRoster(emptyList(), emptyList(), false)) }
    val note = remember { mutableStateOf<String?>(null) }
    var adding by remember { mutableStateOf(false) }
    /**
     * A cancelled pick gives a null uri and does nothing. [reading] is set before the coroutine
     * starts, so Import is disabled at once.
     */
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            reading.value = true
            scope.launch { pickStudentFile(app, context, uri, reading, premiumWhy, found, note) }
        }
    }

    LazyColumn(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${cls.members.size} students", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                GlassButton({ adding = true }) {
                    Icon(painterResource(R.drawable.ic_add), null, Modifier.size(18.dp))
                    Text("  Add")
                }
                HSpace(8.dp)
                // Import stays disabled and reads "Reading…" while a file is being read.
                GlassButton({ pick.launch(ROSTER_MIMES) }, enabled = !reading.value) {
                    Text(if (reading.value) "Reading…" else "Import")
                }
            }
            Text(
                "Import a class list: CSV, Excel (.xls, .xlsx), your SF2, or a picture of the list.",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
            )
            note.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            VSpace(8.dp)
        }
        // Students are sorted by name, ignoring case, and keyed by memberId.
        items(cls.members.sortedBy { it.name.lowercase() }, key = { it.memberId }) { m ->
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(m.name, style = MaterialTheme.typography.titleMedium)
                    // The line shows the student ID and "ID card" when each is present. For
                    // example, no ID with a card gives "ID card", and neither gives "No student
                    // ID".
                    Text(
                        listOfNotNull(m.studentId.ifBlank { null }, if (m.cardUid.isNotEmpty()) "ID card" else null)
                            .joinToString(" · ").ifEmpty { "No student ID" },
                        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (m.linked) Pill("Phone linked", MaterialTheme.colorScheme.primary)
                else Pill("Not linked", MaterialTheme.colorScheme.onSurfaceVariant)
                IconButton(MemberEditAction(m, editing)) { Icon(painterResource(R.drawable.ic_more), "Edit " + m.name) }
            }
        }
        item { VSpace(24.dp) }
    }

    /**
     * The fields are remembered inside this block, so they leave the composition with the dialog
     * and start empty each time it opens.
     */
    if (adding) {
        var name by remember { mutableStateOf("") }
        var id by remember { mutableStateOf("") }
        GlassDialog(
            title = "Add a student",
            onDismiss = { adding = false },
            confirmLabel = "Add",
            confirmEnabled = name.isNotBlank(),
            onConfirm = {
                app.teacher.updateClass(cls.id) { it.copy(members = Roster.merge(it.members, listOf(RosterEntry(id.trim(), name.trim(), "")))) }
                adding = false
            },
        ) {
            GlassField(name, { name = it }, "Name, e.g. Cruz, Ana M.", autoFocus = true)
            VSpace(10.dp)
            GlassField(id, { id = it }, "Student ID (optional)", last = true)
        }
    }
    /**
     * The dialog shows while an import holds entries. Confirming or dismissing resets the state to
     * empty, which hides it again.
     */
    if (found.value.entries.isNotEmpty()) {
        val f = found.value
        GlassDialog(
            title = "Add ${f.entries.size} students?",
            onDismiss = { found.value = FoundRoster(emptyList(), emptyList(), false) },
            confirmLabel = "Add them",
            onConfirm = {
                app.teacher.updateClass(cls.id) { it.copy(members = Roster.merge(it.members, f.entries)) }
                found.value = FoundRoster(emptyList(), emptyList(), false)
            },
            message = "Students already on the list are updated, not added twice." +
                if (f.skipped.isNotEmpty()) " ${f.skipped.size} lines couldn't be read." else "",
        )
    }
    /**
     * A non-empty reason string is what opens the Premium dialog.
     */
    if (premiumWhy.value.isNotEmpty()) PremiumWhy(premiumWhy)
    /**
     * The edit dialog stays open while a member is selected. Closing it clears the selection.
     */
    editing.value?.let { m -> EditStudent(app, cls, m) { editing.value = null } }
}

/**
 * Both buttons clear the string, which closes the dialog.
 */
@Composable
private fun PremiumWhy(why: MutableState<String>) = GlassDialog(
    title = "Premium",
    onDismiss = { why.value = "" },
    confirmLabel = "OK",
    onConfirm = { why.value = "" },
    message = why.value + " See Premium on the home screen.",
)

@Composable
private fun EditStudent(app: PresenciaApp, cls: SchoolClass, m: Member, close: () -> Unit) {
    // The fields are seeded from the member once and are not reset if the member changes
    // underneath.
    var name by remember { mutableStateOf(m.name) }
    var id by remember { mutableStateOf(m.studentId) }
    var unlinking by remember { mutableStateOf(false) }
    var removing by remember { mutableStateOf(false) }
    // Every edit goes through app.teacher.member, keyed by class and member id.
    fun change(f: (Member) -> Member) = app.teacher.member(cls.id, m.memberId, f)
    GlassDialog(
        title = m.name,
        onDismiss = close,
        confirmLabel = "Save",
        confirmEnabled = name.isNotBlank(),
        onConfirm = { change { it.copy(name = name.trim(), studentId = id.trim()) }; close() },
    ) {
        GlassField(name, { name = it }, "Name")
        VSpace(10.dp)
        GlassField(id, { id = it }, "Student ID", last = true)
        VSpace(10.dp)
        // Unlink options appear only for a linked phone. The first asks first and unlinks with
        // warn = true; the second unlinks at once with warn = false.
        if (m.linked) {
            TextButton({ unlinking = true }) { Text("Unlink phone…") }
            TextButton({ app.teacher.unlink(cls.id, m.memberId, warn = false); close() }) { Text("Just unlink (new phone, no warning)") }
        }
        // Remove card clears cardUid and closes the dialog.
        if (m.cardUid.isNotEmpty()) TextButton({ change { it.copy(cardUid = "") }; close() }) { Text("Remove card") }
        TextButton({ removing = true }) { Text("Remove from class", color = MaterialTheme.colorScheme.error) }
    }
    // These confirmations open over the edit dialog. Confirming closes both.
    if (unlinking) GlassDialog(
        title = "Unlink ${m.name}'s phone?",
        onDismiss = { unlinking = false },
        confirmLabel = "Unlink",
        onConfirm = { app.teacher.unlink(cls.id, m.memberId, warn = true); unlinking = false; close() },
        message = "That phone can't check in for this class anymore, and it is told so. The student joins again from their own phone.",
        danger = true,
    )
    // Removal keeps every member whose memberId differs from this one.
    if (removing) GlassDialog(
        title = "Remove ${m.name}?",
        onDismiss = { removing = false },
        confirmLabel = "Remove",
        onConfirm = {
            app.teacher.updateClass(cls.id) { c -> c.copy(members = c.members.filter { it.memberId != m.memberId }) }
            removing = false
            close()
        },
        message = "Their marks in past sessions stay in History but leave the exports.",
        danger = true,
    )
}

/** The file a class keeps for an export format that fills the school's own form. */
internal fun templateFile(context: Context, cls: SchoolClass, format: ExportFormat): File =
    File(context.filesDir, "templates/${cls.id}-${format.name.lowercase()}")

/**
 * The labels are used in the format picker and in the pick-your-file dialog.
 */
private fun formatLabel(format: ExportFormat): String = when (format) {
    ExportFormat.PRESENCIA -> "Presencia record"
    ExportFormat.SF2 -> "SF2"
    ExportFormat.OWN_SHEET -> "My spreadsheet"
    ExportFormat.WORD_FORM -> "Word form"
}

/**
 * A format picked on the export tab: the school's own forms are Premium, and need their file kept
 * first; otherwise the class exports in that format from now on.
 */
internal fun exportTabPickFormat(
    app: PresenciaApp,
    cls: SchoolClass,
    premium: Boolean,
    premiumWhy: MutableState<String>,
    warnFor: MutableState<ExportFormat?>,
    format: ExportFormat,
) {
    // Order matters. The Premium check comes first, so a non-Premium teacher picking SF2 gets the
    // Premium message even with a template on file. A Premium teacher with no file gets the
    // pick-file dialog, and PRESENCIA is always saved straight away.
    when {
        format != ExportFormat.PRESENCIA && !premium -> premiumWhy.value = "Exporting to your school's own forms is Premium."
        format != ExportFormat.PRESENCIA && !templateFile(app, cls, format).exists() -> warnFor.value = format
        else -> app.teacher.updateClass(cls.id) { it.copy(details = it.details.copy(export = format)) }
    }
}

/** The bytes of [cls]'s record for [sessions] in its export format. */
internal fun exportFile(context: Context, cls: SchoolClass, sessions: List<Session>, info: RecordInfo, period: Period): ByteArray =
    when (cls.details.export) {
        // Only the Presencia record uses the period label. The form formats read their kept
        // template and receive the zone alone, and readBytes throws if the file is gone, which the
        // save launcher shows as a note.
        ExportFormat.PRESENCIA -> ClassRecord.build(cls, sessions, info, period.label)
        ExportFormat.SF2 -> Sf2.fill(templateFile(context, cls, ExportFormat.SF2).readBytes(), cls, sessions, info.zone)
        ExportFormat.OWN_SHEET -> OwnSheet.fill(templateFile(context, cls, ExportFormat.OWN_SHEET).readBytes(), cls, sessions, info.zone)
        ExportFormat.WORD_FORM -> WordForm.fill(templateFile(context, cls, ExportFormat.WORD_FORM).readBytes(), cls, sessions, info.zone)
    }

@Composable
private fun ExportTab(app: PresenciaApp, cls: SchoolClass, all: List<Session>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings by app.settings.state.collectAsState()
    val zone = ZoneId.systemDefault()
    val premiumWhy = remember { mutableStateOf("") }
    val warnFor = remember { mutableStateOf<ExportFormat?>(null) }
    var kind by remember { mutableStateOf(PeriodKind.MONTH) }
    // The period list is rebuilt from all sessions on each recomposition.
    val periods = Periods.list(kind, all, zone)
    // Keyed on kind and count, so switching kind or gaining a period reselects the last entry. An
    // empty list gives -1, and so no period.
    var periodIndex by remember(kind, periods.size) { mutableIntStateOf(periods.lastIndex) }
    val period = periods.getOrNull(periodIndex)
    var previewing by remember { mutableStateOf(false) }
    var note by remember { mutableStateOf<String?>(null) }
    val format = cls.details.export
    val info = RecordInfo(zone, settings.schoolName, settings.teacherName)
    // With no period chosen, the export has no sessions.
    val sessions = period?.filter(all, zone).orEmpty()
    // Only Word forms save as docx. Every other format, Presencia included, saves as xlsx.
    val extension = if (format == ExportFormat.WORD_FORM) "docx" else "xlsx"

    // A template picked for a format is kept with the class, and the class exports in it.
    var templateFor by remember { mutableStateOf<ExportFormat?>(null) }
    // Nothing happens when no format is waiting for a template or the pick was cancelled.
    val pickTemplate = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        val f = templateFor ?: return@rememberLauncherForActivityResult
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            note = try {
                // The file is read off the main thread. Any failure below becomes "Couldn't use
                // that file" in [note].
                val bytes = withContext(Dispatchers.IO) { readBytes(context, uri) }
                if (f == ExportFormat.SF2) {
                    val book = openBook(bytes)
                    // The SF2 sheet is the one Sf2.detect names, or else the last sheet. require
                    // throws with "That isn't an SF2 form." when no header row is found, so the
                    // file is not kept. Other formats are kept unchecked.
                    val sheet = Sf2.detect(book.sheetNames) ?: book.sheetNames.last()
                    require(Sf2.parse(book.sheet(sheet).orEmpty()).headerRow >= 0) { "That isn't an SF2 form." }
                }
                // The templates folder is created if needed, and any earlier file for this format
                // is overwritten.
                templateFile(context, cls, f).apply { parentFile?.mkdirs() }.writeBytes(bytes)
                // Keeping a template also switches the class to that format.
                app.teacher.updateClass(cls.id) { it.copy(details = it.details.copy(export = f)) }
                "Kept. Exports use this file from now on."
            } catch (e: Exception) {
                "Couldn't use that file: ${e.message}"
            }
        }
    }
    // The save type is chosen from the extension at composition: docx for Word forms, xlsx
    // otherwise.
    val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(if (extension == "docx") DOCX_MIME else XLSX_MIME)) { uri ->
        if (uri == null || period == null) return@rememberLauncherForActivityResult
        scope.launch {
            note = try {
                // Building and writing both run on the IO dispatcher. Any exception becomes
                // "Couldn't export" in [note].
                val bytes = withContext(Dispatchers.IO) { exportFile(context, cls, sessions, info, period) }
                withContext(Dispatchers.IO) { writeTo(context, uri) { it.write(bytes) } }
                "Saved."
            } catch (e: Exception) {
                "Couldn't export: ${e.message}"
            }
        }
    }
    // The name is the class name through fileSafe, then the period's fileTag, or "all" when there
    // is no period, then the extension.
    val fileLabel = "${fileSafe(cls.name)}-${period?.fileTag ?: "all"}.$extension"

    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item {
            SectionLabel("Format")
            // The picker receives the current Premium state from app.cloud when the tab composes.
            val picker = ExportFormatPicker(app, cls, app.cloud.premium(), premiumWhy, warnFor)
            // A tapped index maps straight onto ExportFormat.entries, in the same order as the
            // labels.
            ChoiceRow(ExportFormat.entries.map { formatLabel(it) to (it == format) }) { picker(ExportFormat.entries[it]) }
            // For any form format, this button reopens the template picker for the current format.
            if (format != ExportFormat.PRESENCIA) TextButton({ templateFor = format; pickTemplate.launch(templateMimes(format)) }) {
                Text(when (format) {
                    ExportFormat.SF2 -> "Use a different SF2 form"
                    ExportFormat.OWN_SHEET -> "Use a different spreadsheet"
                    else -> "Use a different Word form"
                })
            }
            SectionLabel("Period")
            // The index maps onto PeriodKind.entries, so these three labels must stay in that
            // enum's order.
            ChoiceRow(listOf("All" to (kind == PeriodKind.ALL), "Month" to (kind == PeriodKind.MONTH), "Week" to (kind == PeriodKind.WEEK))) {
                kind = PeriodKind.entries[it]
            }
        }
        // An empty period list shows this text, and the export buttons below are then hidden.
        if (periods.isEmpty()) item { Text("No attendance to export yet.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        items(periods.size) { i ->
            Card(onClick = { periodIndex = i }) {
                Row(Modifier.padding(14.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(periods[i].label, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    // Tapping a period card selects it and moves the Chosen pill there.
                    if (i == periodIndex) Pill("Chosen", MaterialTheme.colorScheme.primary)
                }
            }
        }
        item {
            note?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            VSpace(8.dp)
            // Preview and Export appear only while a period is chosen.
            if (period != null) {
                GlassButton({ previewing = true }, Modifier.fillMaxWidth()) { Text("Preview") }
                VSpace(8.dp)
                BigButton("Export $fileLabel", { save.launch(fileLabel) })
            }
            VSpace(24.dp)
        }
    }

    // Exporting from the preview closes it first, then opens the same save picker.
    if (previewing && period != null) ExportPreview(
        cls, sessions, info, format, period.label, fileLabel,
        onDismiss = { previewing = false },
        onExport = { previewing = false; save.launch(fileLabel) },
    )
    if (premiumWhy.value.isNotEmpty()) PremiumWhy(premiumWhy)
    // Confirming clears the warning, marks the format waiting for a template, and opens the
    // picker.
    warnFor.value?.let { f ->
        GlassDialog(
            title = "Pick your ${formatLabel(f)} first",
            onDismiss = { warnFor.value = null },
            confirmLabel = "Pick the file",
            onConfirm = { warnFor.value = null; templateFor = f; pickTemplate.launch(templateMimes(f)) },
            message = "Presencia fills your school's own file, so it needs a copy of it. It is kept with this class.",
        )
    }
}

/**
 * Word forms also accept application/octet-stream. SF2 and own spreadsheets both use SF2_MIMES.
 */
private fun templateMimes(format: ExportFormat): Array<String> =
    if (format == ExportFormat.WORD_FORM) arrayOf(DOCX_MIME, "application/octet-stream") else SF2_MIMES
