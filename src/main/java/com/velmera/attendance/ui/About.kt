/*
 * Builds the Compose pieces of the About area and the helpers that leave the app through Android
 * intents for mail, web links and sharing. UpdateBanner, UpdateButton and AboutCard all collect
 * the same `app.updates` state, so a check started from any of them updates all three. Manual
 * checks run `check(true)` in a coroutine tied to the calling composable. The dismissed version is
 * shared too: the banner hides for it, and UpdateButton clears it before checking. Every intent
 * start is wrapped in runCatching, so a missing target app fails silently, except in emailUs,
 * which falls back to a bare mail link.
 */
package com.velmera.attendance.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.R
import com.velmera.attendance.data.ProblemLog
import com.velmera.attendance.data.Role
import com.velmera.attendance.data.UpdateChecker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The About pieces: the version, the update check (manual button and
 * automatic prompt), the website/contact links and the problem report.
 * Mail and reports go through the apps installed on the phone.
 */

// ── Contact details (change here only) ───────────────────────────────

/** Contact address used by the mail links and the problem report. */
const val CONTACT_EMAIL = "team@mail.example"

/**
 * Open the user's own mail app addressed to [CONTACT_EMAIL]; if no app
 * handles `mailto:` with extras, fall back to a plain `mailto:` link.
 */
fun emailUs(context: Context, topic: String = "Question") {
    // With topic "Bug" the subject reads "Presencia Bug (version " followed by the VERSION
    // constant and a closing parenthesis; the default topic gives "Presencia Question (version
    // …)".
    val full = "Presencia $topic (version ${PresenciaApp.VERSION})"
    // ACTION_SENDTO with a bare "mailto:" URI limits the match to mail apps, and the recipient
    // travels in EXTRA_EMAIL. NEW_TASK is needed because the context may not be an Activity, and
    // starting an activity from a non-Activity context without it throws.
    val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
        putExtra(Intent.EXTRA_EMAIL, arrayOf(CONTACT_EMAIL))
        putExtra(Intent.EXTRA_SUBJECT, full)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // If no app accepts the send intent, startActivity throws and the fallback opens a mailto link
    // that carries only the address, so the subject is lost. openUrl also swallows failure, so
    // when neither works the user sees nothing.
    runCatching { context.startActivity(mail) }
        .onFailure { openUrl(context, "mailto:$CONTACT_EMAIL") }
}

/** A tappable line: the lead text followed by [CONTACT_EMAIL]; tapping opens mail. */
@Composable
fun ContactLine(lead: String, topic: String, modifier: Modifier = Modifier) {
    // The context is read here during composition because the click lambda runs later, outside
    // composition, where CompositionLocals cannot be read.
    val context = LocalContext.current
    val text = contactText(lead)
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .clickable { emailUs(context, topic) }
            .padding(6.dp),
    )
}

/**
 * This is composable only because it reads theme colors. The result is the lead text, one space,
 * then the address in primary colour at SemiBold weight, so ContactLine's onSurfaceVariant colour
 * applies just to the lead.
 */
@Composable
private fun contactText(lead: String): AnnotatedString = buildAnnotatedString {
    append("$lead ")
    withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)) {
        append(CONTACT_EMAIL)
    }
}

/**
 * Any failure to start the activity is swallowed, whether no app handles the scheme or the URI is
 * unusable. Callers get no result and cannot tell whether anything opened.
 */
fun openUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

// ── Building blocks ──────────────────────────────────────────────────

/** Icon on a rounded disc tinted with a faint version of [tint]. */
@Composable
fun IconBadge(@DrawableRes icon: Int, tint: Color = MaterialTheme.colorScheme.primary, size: Int = 40) {
    // Corner radius and icon size scale with size. The default 40 gives a 12.8 dp radius and a
    // 20.8 dp icon, and 36 gives 11.52 dp and 18.72 dp. The disc uses the tint at 15% alpha, while
    // the icon uses the full tint.
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(RoundedCornerShape((size * 0.32f).dp))
            .background(tint.copy(alpha = 0.15f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(icon), contentDescription = null, tint = tint, modifier = Modifier.size((size * 0.52f).dp))
    }
}

// ── Update prompt (auto-check) ───────────────────────────────────────

/**
 * Shown when a newer version is available and that version hasn't been
 * dismissed; disappears entirely otherwise.
 */
@Composable
fun UpdateBanner(app: PresenciaApp, modifier: Modifier = Modifier) {
    // The banner shows only when the state is Available and its version string differs from the
    // dismissed one. If 2.0 is available and 2.0 was dismissed, it stays hidden; when 2.1 becomes
    // available, it appears again.
    val updates = app.updates
    val state by updates.state.collectAsState()
    val dismissed by updates.dismissed.collectAsState()
    val context = LocalContext.current

    val update = (state as? UpdateChecker.State.Available)?.update
    val visible = update != null && update.version != dismissed

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        // AnimatedVisibility keeps composing this content while the exit animation runs, and by
        // then the state may no longer be Available. This early return lets the code below treat
        // update as non-null.
        if (update == null) return@AnimatedVisibility
        Column {
            Banner(MaterialTheme.colorScheme.primary) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconBadge(R.drawable.ic_download, size = 36)
                    HSpace(12.dp)
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Presencia ${update.version} is out",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        Text(
                            "You have ${PresenciaApp.VERSION}. Updating keeps your classes.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                VSpace(10.dp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Dismissing records this version only, so the visible check hides the banner
                    // until a different version is reported.
                    GlassButton(
                        onClick = { updates.dismiss(update.version) },
                        modifier = Modifier.weight(1f).height(44.dp),
                    ) { Text("Not now") }
                    // The direct file link is preferred, and the page link is used when apkUrl is
                    // null.
                    GlassButton(
                        onClick = { openUrl(context, update.apkUrl ?: update.pageUrl) },
                        modifier = Modifier.weight(1f).height(44.dp),
                    ) { Text("Download") }
                }
            }
            // The spacer sits inside the animated column, so the gap below the banner shrinks and
            // grows with it instead of staying behind as blank space.
            VSpace(12.dp)
        }
    }
}

// ── Check for update (manual) ────────────────────────────────────────

/**
 * Icon button that checks for updates: a spinner while checking, a dot
 * when a newer version is available, and a short note after a check.
 */
@Composable
fun UpdateButton(app: PresenciaApp, modifier: Modifier = Modifier) {
    val updates = app.updates
    val state by updates.state.collectAsState()
    val scope = rememberCoroutineScope()
    val tone = MaterialTheme.colorScheme

    // note and noteIsError are local to this button and are not shared with the other update
    // views. Each new note value restarts the timed hide effect below, so a second message gets
    // its full 3200 ms.
    var note by remember { mutableStateOf<String?>(null) }
    var noteIsError by remember { mutableStateOf(false) }

    // Checking is compared by equality, like UpToDate below, while Available and Failed are
    // matched by type because they carry data.
    val checking = state == UpdateChecker.State.Checking
    val available = state as? UpdateChecker.State.Available
    // Undismiss so a manual check always shows what the checker found.
    val onClick: () -> Unit = {
        note = null
        updates.undismiss()
        scope.launch {
            // check is awaited, and then the flow's current value decides the note. Available sets
            // no note because the download icon and dot already show it. Checking and Unknown
            // leave the note cleared.
            updates.check(true)
            when (val result = updates.state.value) {
                UpdateChecker.State.UpToDate -> {
                    noteIsError = false
                    note = "You're on the latest version"
                }
                is UpdateChecker.State.Failed -> {
                    noteIsError = true
                    // The checker's failure message is shown as-is in the error-coloured popup.
                    note = result.message
                }
                else -> Unit
            }
        }
    }
    // The icon itself has a null contentDescription, so this text on the IconButton is what
    // accessibility services announce.
    val description = if (available != null) "Update available: check for updates" else "Check for updates"

    // Give the note a moment to be read, then hide it.
    LaunchedEffect(note) { note?.let { delay(3200); note = null } }

    Box(modifier = modifier) {
        // Disabling the button while checking blocks a second concurrent check, and the spinner
        // takes the icon's place.
        IconButton(
            onClick = onClick,
            modifier = Modifier.semantics { contentDescription = description },
            enabled = !checking,
        ) {
            if (checking) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Box {
                    Icon(
                        painter = painterResource(
                            if (available != null) R.drawable.ic_download else R.drawable.ic_refresh,
                        ),
                        contentDescription = null,
                        tint = if (available != null) tone.primary else tone.onSurface,
                        modifier = Modifier.size(22.dp),
                    )
                    // The dot aligns to the top-end corner of the inner Box, which wraps the 22 dp
                    // icon, so it sits on the icon rather than on the whole button.
                    if (available != null) {
                        // Dot marking an available update.
                        Box(
                            Modifier
                                .align(Alignment.TopEnd)
                                .size(9.dp)
                                .background(tone.error, CircleShape),
                        )
                    }
                }
            }
        }
        // IntOffset is in pixels, so the 6 dp lift is converted with the current density; at
        // density 3 it becomes 18 px. The Popup draws outside the button's layout, so showing the
        // note does not resize or move the button.
        note?.let { msg ->
            val lift = with(LocalDensity.current) { 6.dp.roundToPx() }
            Popup(alignment = Alignment.BottomCenter, offset = IntOffset(0, lift)) {
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = if (noteIsError) tone.errorContainer else tone.surfaceVariant,
                    tonalElevation = 2.dp,
                    shadowElevation = 6.dp,
                ) {
                    // The 260 dp width cap makes long failure messages wrap instead of stretching
                    // across the screen.
                    Text(
                        msg,
                        modifier = Modifier
                            .padding(horizontal = 14.dp, vertical = 10.dp)
                            .widthIn(max = 260.dp),
                        color = if (noteIsError) tone.onErrorContainer else tone.onSurface,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

// ── Problem report ───────────────────────────────────────────────────

/**
 * Explains what a problem report contains, lets the user add a note and
 * preview the exact text, then hands it to the share chooser.
 */
@Composable
fun ProblemReportDialog(app: PresenciaApp, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val settings by app.settings.state.collectAsState()
    // Both values live only while the dialog is composed. Closing it removes it from AboutCard's
    // composition, so the next opening starts with an empty note and details hidden.
    var note by remember { mutableStateOf("") }
    var showDetails by remember { mutableStateOf(false) }

    // Every role other than TEACHER is reported as "student".
    val role = if (settings.role == Role.TEACHER) "teacher" else "student"

    GlassDialog(
        title = "Send a problem report",
        onDismiss = onDismiss,
        confirmLabel = "Share report",
        onConfirm = {
            val body = ProblemLog.report(role, note)
            val send = Intent(Intent.ACTION_SEND).apply {
                // The shared body comes from the same call, with the same role and note, as the
                // preview shown below the toggle. The chooser start is wrapped in runCatching, and
                // onDismiss runs afterwards whether or not it succeeded.
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Presencia problem report (version ${PresenciaApp.VERSION})")
                // EXTRA_EMAIL prefills the recipient in mail apps; other share targets typically
                // ignore it and use only the subject and text.
                putExtra(Intent.EXTRA_EMAIL, arrayOf(CONTACT_EMAIL))
                putExtra(Intent.EXTRA_TEXT, body)
            }
            runCatching { context.startActivity(Intent.createChooser(send, "Send problem report")) }
            onDismiss()
        },
        message = "Something not working? This shares your app version, phone model and the " +
            "app's recent error messages. It has no names, student numbers or class lists. " +
            "You choose where it goes.",
        icon = R.drawable.ic_alert,
        content = {
            GlassField(
                value = note,
                onValueChange = { note = it },
                label = "What went wrong? (optional)",
                multiline = true,
            )
            TextButton(onClick = { showDetails = !showDetails }) {
                // The label flips with showDetails, and the preview below is rebuilt from the
                // current note on each recomposition, so it follows the typing.
                Text(if (showDetails) "Hide what will be sent" else "Show what will be sent")
            }
            AnimatedVisibility(visible = showDetails) {
                // Exactly what will be sent.
                Text(
                    ProblemLog.report(role, note),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
    )
}

// ── The About card ───────────────────────────────────────────────────

/** Version, update check, problem report and links. */
@Composable
fun AboutCard(app: PresenciaApp) {
    val updates = app.updates
    val state by updates.state.collectAsState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val tone = MaterialTheme.colorScheme

    Card {
        Column(modifier = Modifier.padding(18.dp)) {
            // Brand block.
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon(size = 52.dp)
                HSpace(14.dp)
                Column(Modifier.weight(1f)) {
                    Text(
                        "Presencia Attendance",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        "Version ${PresenciaApp.VERSION}",
                        style = MaterialTheme.typography.bodySmall,
                        color = tone.onSurfaceVariant,
                    )
                }
            }

            // Update status.
            VSpace(14.dp)
            // The minimum height keeps this row at least 24 dp tall whichever branch is showing,
            // so the 16 dp spinner, the 18 dp icons and the plain text line take up matching
            // space.
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Binding the state to current gives the Available and Failed branches smart-cast
                // access to their update and message fields.
                when (val current = state) {
                    UpdateChecker.State.Checking -> {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                        HSpace(8.dp)
                        Text("Checking for updates…", style = MaterialTheme.typography.bodyMedium)
                    }
                    UpdateChecker.State.UpToDate -> {
                        Icon(painterResource(R.drawable.ic_check), null, tint = tone.primary, modifier = Modifier.size(18.dp))
                        HSpace(8.dp)
                        Text("You're on the latest version", style = MaterialTheme.typography.bodyMedium)
                    }
                    is UpdateChecker.State.Available -> {
                        Icon(painterResource(R.drawable.ic_download), null, tint = tone.primary, modifier = Modifier.size(18.dp))
                        HSpace(8.dp)
                        Text(
                            "Version ${current.update.version} is available",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    is UpdateChecker.State.Failed -> {
                        Icon(painterResource(R.drawable.ic_alert), null, tint = tone.error, modifier = Modifier.size(18.dp))
                        HSpace(8.dp)
                        Text(
                            current.message,
                            style = MaterialTheme.typography.bodySmall, color = tone.error,
                        )
                    }
                    // Unknown shows only a hint, with no icon, before any check has reported.
                    UpdateChecker.State.Unknown -> {
                        Text(
                            "Updates are checked when there's internet.",
                            style = MaterialTheme.typography.bodySmall, color = tone.onSurfaceVariant,
                        )
                    }
                }
            }
            VSpace(12.dp)

            // The Download button appears only while an update is available and, like the banner,
            // prefers apkUrl over pageUrl.
            val available = (state as? UpdateChecker.State.Available)?.update
            if (available != null) {
                BigButton("Download ${available.version}", { openUrl(context, available.apkUrl ?: available.pageUrl) })
                VSpace(8.dp)
            }
            // Manual check.
            val checking = state == UpdateChecker.State.Checking
            // Unlike UpdateButton, this check does not clear the dismissed version. If the same
            // version is found again, the status row shows it but the banner stays hidden. The
            // result appears in the status row rather than in a note.
            GlassButton(
                onClick = { scope.launch { app.updates.check(true) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = !checking,
            ) {
                Icon(painterResource(R.drawable.ic_refresh), null, modifier = Modifier.size(18.dp))
                HSpace(8.dp)
                Text(if (available != null) "Check again" else "Check for updates")
            }
            VSpace(8.dp)
            // Problem report.
            var showReport by remember { mutableStateOf(false) }
            GlassButton(
                onClick = { showReport = true },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Report a problem")
            }
            // The dialog is composed only while showReport is true. Both its dismiss path and its
            // share path call onDismiss, which resets the flag and removes it.
            if (showReport) ProblemReportDialog(app, onDismiss = { showReport = false })

            // Links.
            VSpace(14.dp)
            // The dividers use the outline variant at half alpha, so they sit lighter between the
            // link rows.
            HorizontalDivider(color = tone.outlineVariant.copy(alpha = 0.5f))
            LinkRow(R.drawable.ic_link, "Website", "Downloads, updates and how it works") {
                openUrl(context, "https://www.site.example")
            }
            HorizontalDivider(color = tone.outlineVariant.copy(alpha = 0.5f))
            // emailUs is called with its default topic here, so the subject uses "Question".
            LinkRow(R.drawable.ic_mail, "Contact us", CONTACT_EMAIL) { emailUs(context) }
            HorizontalDivider(color = tone.outlineVariant.copy(alpha = 0.5f))

            // Credits + license.
            VSpace(14.dp)
            Text(
                "Orchestrated by Sam Carter",
                modifier = Modifier.fillMaxWidth(),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
                color = tone.primary,
                textAlign = TextAlign.Center,
            )
            Text(
                "Made for teachers and students · MIT licensed",
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodySmall,
                color = tone.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** A tappable About row: tinted disc, title, sub, chevron — 56 dp. */
@Composable
private fun LinkRow(@DrawableRes icon: Int, title: String, sub: String, onClick: () -> Unit) {
    // The row's click goes through tapAction rather than calling onClick directly.
    val tap = tapAction(onClick)
    // clip comes before clickable so the press ripple keeps the 14 dp rounded shape. padding comes
    // after clickable so the 8 dp vertical padding is part of the touch area, on top of the 56 dp
    // minimum height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = tap)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconBadge(icon, size = 36)
        HSpace(12.dp)
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Icon(
            painterResource(R.drawable.ic_chevron),
            null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(18.dp),
        )
    }
}
