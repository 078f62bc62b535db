/*
 * Compose screens that staff use to browse teachers' licences, open one teacher's profile and add
 * a new teacher. List rows show a plan summary from planLine and a status pill. Tapping a row is
 * meant to open TeacherProfile, a full-screen dialog that turns taps into ProfileAction values
 * passed to onAction. Destructive actions wait in local state until the user confirms them.
 * AddTeacherForm collects an email and profile fields, works out an end date by adding the chosen
 * period onto any existing end, and passes it all to onAdd. None of these composables stores data
 * itself: callers own the side effects and the busy and canEdit flags that gate the buttons.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.velmera.attendance.R
import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.sync.PaymentRow
import com.velmera.attendance.ui.BigButton
import com.velmera.attendance.ui.Card
import com.velmera.attendance.ui.ChoiceRow
import com.velmera.attendance.ui.GlassButton
import com.velmera.attendance.ui.GlassDialog
import com.velmera.attendance.ui.GlassField
import com.velmera.attendance.ui.HSpace
import com.velmera.attendance.ui.Motion
import com.velmera.attendance.ui.Pill
import com.velmera.attendance.ui.SectionLabel
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.theme.lateColor
import com.velmera.core.License
import com.velmera.core.LicenseList
import com.velmera.core.Plan

/** What staff do to a teacher from the profile. */
sealed interface ProfileAction {
    /** Premium until [end]; [label] says how it was picked ("1 month"…, or "date"). */
    data class SetEnd(val end: Long, val label: String) : ProfileAction
    /**
     * Ends a running Premium. The profile offers it only while paidUntil is still after now, and
     * asks for confirmation before sending it.
     */
    data object EndPremium : ProfileAction
    /**
     * Offered only when the teacher has at least one phone registered, and confirmed before it is
     * sent.
     */
    data object ResetPhones : ProfileAction
    /**
     * After the user confirms it, the profile sends it and then also calls onClose.
     */
    data object Remove : ProfileAction
}

/** One-line summary of a teacher's plan. */
internal fun planLine(r: LicenseList.Row, now: Long): String {
    // Zero or negative paidUntil is treated as never having had Premium, so no date is shown.
    if (r.paidUntil <= 0) return "Basic"
    // This is checked before the plan name, so an ended trial also reads as Basic. A paidUntil
    // exactly equal to now already counts as ended.
    if (r.paidUntil <= now) return "Basic · Premium ended ${date(r.paidUntil)}"
    // Trial is matched on the raw plan string. Any other plan takes Plan.of's label and falls back
    // to "Premium" when Plan.of returns null.
    return if (r.plan == "trial") "Trial until ${date(r.paidUntil)}"
    else "${Plan.of(r.plan)?.label ?: "Premium"} until ${date(r.paidUntil)}"
}

/**
 * Badge for the status that LicenseList.status gives for this now. The animation key pairs the
 * status with the plan, so switching between trial and paid while still active animates too, not
 * just a change of status.
 */
@Composable
private fun StatusPill(
    r: LicenseList.Row,
    now: Long,
) {
    val c = MaterialTheme.colorScheme
    // Animate the state change, not a resting label.
    AnimatedContent(
        targetState = LicenseList.status(r, now) to r.plan,
        transitionSpec = Motion.popIn(),
        label = "pill",
    ) { (status, _) ->
        when (status) {
            // While active, only the raw "trial" plan string is labelled Trial; every other plan
            // shows as Premium.
            LicenseList.Status.ACTIVE ->
                Pill(
                    if (r.plan == "trial") "Trial" else "Premium",
                    c.primary,
                )
            // Example of the rounding: 1.5 days left is 129,600,000 ms, and (129,600,000 +
            // 86,399,999) / 86,400,000 = 2. Any leftover under a day rounds up to 1, and
            // coerceAtLeast turns a zero or negative gap into 1.
            LicenseList.Status.ENDING_SOON -> {
                // Days left, rounded up, never below 1.
                val d = ((r.paidUntil - now + 86_399_999L) / 86_400_000L).coerceAtLeast(1L)
                Pill("Ends in $d d", lateColor)
            }
            // The ENDED case reads Basic in a muted colour, which matches planLine's wording for a
            // lapsed plan.
            LicenseList.Status.ENDED -> Pill("Basic", c.onSurfaceVariant)
        }
    }
}

/**
 * Round avatar that shows up to two letters taken from a name, or from the email when the name is
 * blank.
 */
@Composable
private fun Initials(
    name: String,
    size: Dp = 40.dp,
) {
    val c = MaterialTheme.colorScheme
    val letters =
        name
            .split(Regex("[\\s@._-]+"))
            .filter { it.isNotBlank() }
            .take(2)
            .joinToString("") { it.take(1).uppercase() }
    // The circle is primary at 16% alpha behind primary text. When no letters survive, for example
    // with an all-punctuation name, "?" is shown instead.
    Box(
        Modifier.size(size).clip(CircleShape).background(c.primary.copy(alpha = 0.16f)),
        contentAlignment = Alignment.Center,
    ) { Text(letters.ifEmpty { "?" }, color = c.primary, fontWeight = FontWeight.Bold) }
}

/**
 * One tappable row: avatar, title, optional email line, plan summary and status pill. planLine and
 * StatusPill get the same now from the caller.
 */
@Composable
internal fun TeacherListItem(
    r: LicenseList.Row,
    now: Long,
    onOpen: () -> Unit,
) {
    val c = MaterialTheme.colorScheme
    val t = MaterialTheme.typography
    Card(onClick = onOpen) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A blank name falls back to the email for both the avatar and the title line.
            Initials(r.name.ifBlank { r.email })
            HSpace(12.dp)
            Column(Modifier.weight(1f)) {
                Text(
                    r.name.ifBlank { r.email },
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The second email line appears only when the title above is a real name, so the
                // email is never shown twice.
                if (r.name.isNotBlank()) {
                    Text(
                        r.email,
                        color = c.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = t.bodySmall,
                    )
                }
                Text(planLine(r, now), color = c.onSurfaceVariant, maxLines = 1, style = t.labelMedium)
            }
            HSpace(8.dp)
            StatusPill(r, now)
        }
    }
}

/**
 * Group header for one school. The name takes the remaining width and is cut to one line, and the
 * caller's count sits at the right edge.
 */
@Composable
internal fun SchoolHeading(
    school: String,
    count: Int,
) {
    val c = MaterialTheme.colorScheme
    val t = MaterialTheme.typography
    Row(
        Modifier.fillMaxWidth().padding(top = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painterResource(R.drawable.ic_school),
            null,
            Modifier.size(18.dp),
            tint = c.primary,
        )
        HSpace(8.dp)
        Text(
            school,
            Modifier.weight(1f),
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = t.titleMedium,
        )
        Text(count.toString(), color = c.onSurfaceVariant, style = t.labelLarge)
    }
}

/**
 * Sub-header under a school. The 26 dp start padding equals SchoolHeading's 18 dp icon plus its 8
 * dp gap, so the text lines up with the school name.
 */
@Composable
internal fun DepartmentHeading(
    department: String,
) {
    val c = MaterialTheme.colorScheme
    val t = MaterialTheme.typography
    Text(
        department.uppercase(),
        Modifier.padding(start = 26.dp, top = 2.dp),
        color = c.onSurfaceVariant,
        style = t.labelMedium,
    )
}

/**
 * Full-screen profile of one teacher. Each change leaves only through onAction, and every control
 * that changes data is disabled when canEdit is false or busy is true. The calendar and the
 * confirmation dialog are emitted after the main Dialog and are driven by showPicker and pending.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TeacherProfile(
    r: LicenseList.Row,
    now: Long,
    payments: List<PaymentRow>,
    canEdit: Boolean,
    busy: Boolean,
    onClose: () -> Unit,
    onAction: (ProfileAction) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    val t = MaterialTheme.typography
    // Meaning of the values: -1 means nothing chosen, 0..2 index the preset periods in PERIODS,
    // and 3 is the Date… option in the ChoiceRow below.
    var periodIdx by remember { mutableIntStateOf(-1) }
    // A specific end date chosen on the calendar; null until one is picked.
    var newEnd by remember { mutableStateOf<Long?>(null) }
    // True only while the calendar is open. It is set by picking Date… and cleared by every way
    // out of the picker.
    var showPicker by remember { mutableStateOf(false) }
    // A destructive action waiting for confirmation. Only ResetPhones, EndPremium and Remove are
    // ever stored here, never SetEnd.
    var pending by remember { mutableStateOf<ProfileAction?>(null) }

    // What picking a period proposes; a date uses what was chosen on the calendar.
    val newEndProposed =
        when {
            // Presets count from r.paidUntil as stored, not from now.
            periodIdx in 0..2 -> addMonths(r.paidUntil, PERIODS[periodIdx].second)
            // Stays null until the calendar is confirmed, so Save stays disabled while the picker
            // is open or after it was cancelled with no earlier pick.
            periodIdx == 3 -> newEnd
            else -> null
        }

    // Full screen; the confirmations and the calendar stay modal on top.
    Dialog(
        onDismissRequest = onClose,
        properties =
            DialogProperties(
                usePlatformDefaultWidth = false,
            ),
    ) {
        Box(Modifier.fillMaxSize().background(c.background)) {
            Column(Modifier.fillMaxSize()) {
                Row(
                    Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = onClose) { Text("Close") }
                    Text("Teacher", style = t.titleLarge)
                }
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 22.dp),
                ) {
                    // Identity header: initials, name, email.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Initials(r.name.ifBlank { r.email }, size = 56.dp)
                        HSpace(14.dp)
                        Column(Modifier.weight(1f)) {
                            Text(r.name.ifBlank { r.email }, fontWeight = FontWeight.Bold, style = t.headlineSmall)
                            Text(r.email, color = c.onSurfaceVariant, style = t.bodyMedium)
                        }
                    }
                    VSpace(10.dp)
                    // School and department are joined with " · " only when non-blank. When both
                    // are blank the result is empty and no Text is emitted at all.
                    listOfNotNull(r.school.takeIf { it.isNotBlank() }, r.department.takeIf { it.isNotBlank() })
                        .joinToString(" · ")
                        .takeIf { it.isNotEmpty() }
                        ?.let { Text(it, style = t.bodyLarge) }
                    if (r.subjects.isNotBlank()) {
                        Text(
                            "Teaches: ${r.subjects}",
                            color = c.onSurfaceVariant,
                            style = t.bodyMedium,
                        )
                    }
                    if (r.note.isNotBlank()) {
                        Text("Note: ${r.note}", color = c.onSurfaceVariant, style = t.bodyMedium)
                    }

                    // Access status.
                    SectionLabel("Access")
                    Card {
                        Column(Modifier.padding(16.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                AnimatedContent(
                                    targetState = planLine(r, now),
                                    modifier = Modifier.weight(1f),
                                    transitionSpec = Motion.crossfade(),
                                    label = "plan",
                                ) { line -> Text(line, style = MaterialTheme.typography.bodyLarge) }
                                StatusPill(r, now)
                            }
                            // The phone count is shown out of 2. A non-blank payment reference
                            // makes the licence read as paid; otherwise it reads as given by hand.
                            Text(
                                "Phones ${r.phones}/2 · " +
                                    (
                                        if (r.byPayment.isNotBlank()) {
                                            "paid (ref ${r.byPayment})"
                                        } else {
                                            "given by hand"
                                        }
                                    ),
                                color = c.onSurfaceVariant,
                                style = t.bodySmall,
                            )
                            // The line appears only when the editor's email is known. The date
                            // part is dropped when updatedAt is not positive.
                            if (r.updatedByEmail.isNotBlank()) {
                                Text(
                                    "Last changed by ${r.updatedByEmail}" +
                                        (if (r.updatedAt > 0) " on ${date(r.updatedAt)}" else ""),
                                    color = c.onSurfaceVariant,
                                    style = t.bodySmall,
                                )
                            }
                            // approvedAt is nullable, and the Approved line is emitted only when
                            // it is set.
                            r.approvedAt?.let {
                                Text(
                                    "Approved ${date(it)}",
                                    color = c.onSurfaceVariant,
                                    style = t.bodySmall,
                                )
                            }
                        }
                    }

                    // Extend Premium: one tap → preview → confirm. A specific date
                    // opens the calendar.
                    SectionLabel("Change Premium")
                    // This text only explains; the actual blocking comes from the canEdit checks
                    // on each button below.
                    if (!canEdit) {
                        Text(
                            "Only the admin can change a 3-year licence.",
                            color = c.error,
                            style = t.bodySmall,
                        )
                    }
                    // Picking Date… also opens the calendar. Picking a preset keeps any earlier
                    // calendar pick in newEnd, and it is proposed again if Date… is chosen later.
                    ChoiceRow(
                        options =
                            listOf(
                                "+1 month" to (periodIdx == 0),
                                "+1 sem" to (periodIdx == 1),
                                "+1 year" to (periodIdx == 2),
                                "Date…" to (periodIdx == 3),
                            ),
                        onPick = {
                            periodIdx = it
                            if (it == 3) showPicker = true
                        },
                    )
                    VSpace(8.dp)
                    // Keyed on the proposed end, so the preview crossfades whenever the choice
                    // changes. Null shows the prompt in a muted colour.
                    AnimatedContent(
                        targetState = newEndProposed,
                        transitionSpec = Motion.crossfade(),
                        label = "newEnd",
                    ) { e ->
                        Text(
                            e?.let { "New end: ${date(it)}" }
                                ?: "Choose how much to add, or pick a date.",
                            color = if (e != null) c.primary else c.onSurfaceVariant,
                            style = t.bodyMedium,
                        )
                    }
                    VSpace(10.dp)
                    // Needs a proposed end, canEdit and no running call. The button text repeats
                    // the date that will be saved.
                    BigButton(
                        text =
                            newEndProposed?.let { "Save: Premium until ${date(it)}" } ?: "Save",
                        enabled = newEndProposed != null && canEdit && !busy,
                        onClick = {
                            newEndProposed?.let {
                                // The label is the preset's name from PERIODS, or "date" for a
                                // calendar pick. Clearing periodIdx and newEnd afterwards makes
                                // newEndProposed null, which disables Save so the same change
                                // cannot be sent twice.
                                onAction(
                                    ProfileAction.SetEnd(
                                        it,
                                        if (periodIdx in 0..2) PERIODS[periodIdx].first else "date",
                                    ),
                                )
                                periodIdx = -1
                                newEnd = null
                            }
                        },
                    )

                    SectionLabel("More")
                    // Shown only when at least one phone is registered. The tap only stores the
                    // action in pending; the confirmation dialog below is what sends it.
                    if (r.phones > 0) {
                        GlassButton(
                            onClick = { pending = ProfileAction.ResetPhones },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = canEdit && !busy,
                        ) { Text("Reset phones (${r.phones}/2)") }
                    }
                    // Offered only while Premium is still running at this now, the same test
                    // planLine uses for not ended.
                    if (r.paidUntil > now) {
                        VSpace(8.dp)
                        GlassButton(
                            onClick = { pending = ProfileAction.EndPremium },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = canEdit && !busy,
                        ) { Text("End Premium") }
                    }
                    VSpace(8.dp)
                    // Always shown, subject to canEdit and busy, and it too goes through pending
                    // and confirmation.
                    TextButton(
                        onClick = { pending = ProfileAction.Remove },
                        enabled = canEdit && !busy,
                    ) { Text("Remove teacher access", color = c.error) }

                    // The Payments section appears only when the list is non-empty, with one
                    // PaymentLine per entry in the order given.
                    if (payments.isNotEmpty()) {
                        SectionLabel("Payments")
                        for (p in payments) PaymentLine(p)
                    }
                    VSpace(32.dp)
                }
            }
        }
    }

    if (showPicker) {
        // The calendar opens on the later of the current end and now, so a lapsed licence starts
        // on today rather than on its old end.
        val pickerState =
            rememberDatePickerState(
                initialSelectedDateMillis = maxOf(r.paidUntil, now),
            )
        // Both dismiss paths reset periodIdx to -1 only when no date was ever picked, so Date… is
        // not left selected with nothing to save, while an earlier pick survives a cancel.
        // Confirming with nothing selected keeps newEnd as it was. 86,340,000 ms is 23 h 59 min
        // after the day's start millis the picker returns.
        DatePickerDialog(
            onDismissRequest = {
                showPicker = false
                if (newEnd == null) periodIdx = -1
            },
            confirmButton = {
                TextButton(onClick = {
                    // End of the picked day (23:59).
                    pickerState.selectedDateMillis?.let { newEnd = it + 86_340_000L }
                    showPicker = false
                }) { Text("Set date") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showPicker = false
                    if (newEnd == null) periodIdx = -1
                }) { Text("Cancel") }
            },
        ) { DatePicker(state = pickerState) }
    }

    // Confirm before a destructive action.
    pending?.let { act ->
        val who = r.name.ifBlank { r.email }
        // Each of the three texts matches EndPremium and ResetPhones by name and leaves else for
        // Remove. That is enough because pending only ever holds those three actions.
        val summary =
            when (act) {
                ProfileAction.EndPremium -> "End Premium for $who?"
                ProfileAction.ResetPhones -> "Reset $who's phones?"
                else -> "Remove $who?"
            }
        val explain =
            when (act) {
                ProfileAction.EndPremium ->
                    "They stay a teacher on free Basic. Their Premium time is lost."
                ProfileAction.ResetPhones ->
                    "They can set up teacher mode on two phones again."
                else ->
                    "Teacher access stops the next time their app checks (at most 7 days offline); they'd have to ask again. Their classes stay on their phone."
            }
        val label =
            when (act) {
                ProfileAction.ResetPhones -> "Reset"
                ProfileAction.EndPremium -> "End Premium"
                else -> "Remove"
            }
        // Dismissing clears pending without sending anything. Confirming clears pending, sends the
        // action, and for Remove also closes the profile. Every action except ResetPhones is
        // styled as dangerous.
        GlassDialog(
            title = summary,
            onDismiss = { pending = null },
            confirmLabel = label,
            onConfirm = {
                pending = null
                onAction(act)
                if (act == ProfileAction.Remove) onClose()
            },
            message = explain,
            danger = act != ProfileAction.ResetPhones,
        )
    }
}

/**
 * Full-screen form for adding a teacher. Add stays disabled until the normalised email matches the
 * pattern and both name and school are filled in. On add it passes the key, the profile fields,
 * the note, the computed end and whether None was chosen to onAdd.
 */
@Composable
internal fun AddTeacherForm(
    existing: List<LicenseList.Row>,
    busy: Boolean,
    onClose: () -> Unit,
    onAdd: (
        email: String,
        profile: CloudSync.Profile,
        note: String,
        paidUntil: Long,
        basic: Boolean,
    ) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    val t = MaterialTheme.typography
    var email by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var school by remember { mutableStateOf("") }
    var department by remember { mutableStateOf("") }
    var subjects by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Option 0 is None and options 1.. map to PERIODS shifted by one, so the starting value 2
    // preselects PERIODS[1].
    var periodIdx by remember { mutableIntStateOf(2) }
    // Recomputed on every recomposition from the raw email text. Both the pattern check and the
    // lookup of an existing teacher use this key.
    val key = License.key(email)
    val emailOk = Regex("^[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}$").matches(key)
    val valid = emailOk && name.isNotBlank() && school.isNotBlank()
    // Re-adding an existing email adds the months onto their current end date.
    // None grants nothing, so it has no end.
    val newEnd =
        if (periodIdx != 0) {
            // Matched against rows by the normalised key. With no match the period is added to a
            // base of 0L.
            val existingEnd = existing.firstOrNull { it.email == key }?.paidUntil ?: 0L
            addMonths(existingEnd, PERIODS[periodIdx - 1].second)
        } else {
            0L
        }

    Dialog(
        onDismissRequest = onClose,
        properties =
            DialogProperties(
                usePlatformDefaultWidth = false,
            ),
    ) {
        Box(Modifier.fillMaxSize().background(c.background)) {
            Column(Modifier.fillMaxSize()) {
                Row(
                    Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = onClose) { Text("Close") }
                    Text("Add teacher", style = t.titleLarge)
                }
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 22.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        "They can use teacher mode as soon as they sign in with this Gmail.",
                        color = c.onSurfaceVariant,
                    )
                    // Every keystroke in the email field is trimmed, so leading and trailing
                    // spaces never stay in it. The other fields are instead cut to 80, 120, 120,
                    // 300 and 200 characters.
                    RiseIn(0) {
                        GlassField(
                            value = email,
                            onValueChange = { email = it.trim() },
                            label = "Teacher's Gmail",
                            autoFocus = true,
                            leading = R.drawable.ic_person,
                            keyboard = KeyboardType.Email,
                        )
                    }
                    RiseIn(50) {
                        GlassField(
                            value = name,
                            onValueChange = { name = it.take(80) },
                            label = "Full name",
                        )
                    }
                    RiseIn(100) {
                        GlassField(
                            value = school,
                            onValueChange = { school = it.take(120) },
                            label = "School",
                            leading = R.drawable.ic_school,
                        )
                    }
                    RiseIn(150) {
                        GlassField(
                            value = department,
                            onValueChange = { department = it.take(120) },
                            label = "Department or college (optional)",
                        )
                    }
                    RiseIn(200) {
                        GlassField(
                            value = subjects,
                            onValueChange = { subjects = it.take(300) },
                            label = "Subjects (optional)",
                        )
                    }
                    RiseIn(250) {
                        GlassField(
                            value = note,
                            onValueChange = { note = it.take(200) },
                            label = "Note for staff (optional), e.g. pilot",
                            multiline = true,
                        )
                    }

                    // None starts them on free Basic; any period grants Premium
                    // on top of any time they already have.
                    SectionLabel("Premium")
                    // None sits at index 0, so PERIODS entry i is offered as option i + 1. This
                    // offset is why newEnd reads PERIODS[periodIdx - 1].
                    ChoiceRow(
                        options = listOf("None" to (periodIdx == 0)) +
                            PERIODS.mapIndexed { i, p -> p.first to (periodIdx == i + 1) },
                        onPick = { periodIdx = it },
                    )
                    // Keyed on both the choice and the date, so the text also updates when typing
                    // an email that matches an existing teacher changes newEnd.
                    AnimatedContent(
                        targetState = periodIdx to newEnd,
                        transitionSpec = Motion.crossfade(),
                        label = "grant",
                    ) { (p, end) ->
                        Text(
                            if (p == 0) {
                                "Free Basic: attendance, classes and the Presencia record."
                            } else {
                                "Premium until ${date(end)}. If they already have time left, it's added on top."
                            },
                            color = c.onSurfaceVariant,
                            style = t.bodySmall,
                        )
                    }
                    VSpace(6.dp)
                    // The label switches to "Adding…" while busy. The last argument tells the
                    // caller None was chosen, and in that case newEnd is 0L.
                    BigButton(
                        text = if (busy) "Adding…" else "Add teacher",
                        onClick = {
                            onAdd(key, CloudSync.Profile(name, school, department, subjects), note, newEnd, periodIdx == 0)
                        },
                        enabled = valid && !busy,
                    )
                    // The hint stays visible as long as any required field is missing or the email
                    // fails the pattern.
                    if (!valid) {
                        Text(
                            "Fill in their Gmail, name and school.",
                            Modifier.fillMaxWidth(),
                            color = c.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = t.bodySmall,
                        )
                    }
                    VSpace(28.dp)
                }
            }
        }
    }
}
