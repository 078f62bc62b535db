/*
 * Picks which screen stands in front of the teacher content, based on the cloud sign-in status,
 * the cached license, the teacher data and the current time, and draws each of those screens.
 * TeacherGate collects the state flows and starts a license check whenever the Google email
 * changes. It recomputes the gate on every recomposition and at least once a minute. The request
 * form and the phone-swap screen call back into its recheck lambda after they send something, so
 * the gate catches up with the cloud. SignInGate, RequestGate, RequestForm and PhonesFull each
 * keep their own busy and error flags in remember and run their cloud calls on a coroutine scope
 * tied to the composition. The sign-in, request, phones and offline screens all offer a way back
 * to student mode.
 */
package com.velmera.attendance.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.R
import com.velmera.attendance.data.Role
import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.sync.TeacherRequest
import com.velmera.attendance.ui.teacher.BusyButton
import com.velmera.attendance.ui.teacher.TierWelcome
import com.velmera.core.License
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Which screen [TeacherGate] shows in place of the teacher's classes. */
private enum class Gate {
    OPEN,        // a live access, or one still inside the offline window
    SIGN_IN,     // no Google account signed in on this phone
    CHECKING,    // a real check that has not come back yet
    REQUEST,     // no access yet: ask the Presencia office for it
    PHONES,      // the teacher's Gmail is on two phones; she has to swap one out
    OFFLINE,     // there is an access, but it can only be verified again online
}

/**
 * Keeps teacher features out of sight until the signed-in Google account has
 * teacher access.
 *
 * Without access it shows the request form, or where the request stands.
 *
 * With no cloud project configured the app cannot gate anything, so the content
 * is shown as it is.
 */
@Composable
fun TeacherGate(app: PresenciaApp, content: @Composable () -> Unit) {
    // The early return comes before any state is remembered, so a build with no cloud project runs
    // no license check and no minute clock.
    if (!app.cloud.configured) {
        content()
        return
    }
    val scope = rememberCoroutineScope()
    val status by app.cloud.status.collectAsState()
    val license by app.cloud.license.collectAsState()
    val data by app.teacher.data.collectAsState()
    // Stays null unless the status is SignedIn. It is the key that restarts the check below and
    // the value that refreshedFor is compared with.
    val email = (status as? CloudSync.Status.SignedIn)?.let { app.cloud.googleEmail() }

    // A background check runs whenever the signed-in account changes.
    var refreshing by remember { mutableStateOf(false) }
    // Holds the message that the last checkLicense returned. Null means that check reported no
    // error, or that no check has finished yet.
    var refreshFailed by remember { mutableStateOf<String?>(null) }
    // Records which account the last finished check was for, so a result for one Gmail is never
    // taken as the answer for another.
    var refreshedFor by remember { mutableStateOf<String?>(null) }
    var nowTick by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // [License.access] depends on the time, so the clock ticks once a minute
    // while the gate is up.
    LaunchedEffect(Unit) {
        while (true) {
            delay(60 * 1000L)
            nowTick = System.currentTimeMillis()
        }
    }

    // Runs on the composition scope. refreshedFor is written only after checkLicense returns, so a
    // newly signed-in account stays on CHECKING until its own answer arrives. nowTick is refreshed
    // so access is read against the new license at the current time.
    fun recheck(who: String?) {
        scope.launch {
            refreshing = true
            refreshFailed = app.cloud.checkLicense()
            refreshing = false
            refreshedFor = who
            nowTick = System.currentTimeMillis()
        }
    }

    // Signing in, signing out or switching accounts restarts this effect. A null email launches
    // nothing and leaves refreshedFor at its old value.
    LaunchedEffect(email) {
        if (email != null) {
            recheck(email)
        }
    }

    // Null whenever no account is signed in, which is why SIGN_IN can test email alone.
    val access = email?.let { License.access(license, it, nowTick) }
    // Branch order decides ties. With a cached license that opens teacher mode and refreshedFor
    // still null, OPEN wins because it is tested before CHECKING. With NEEDS_CHECK and a finished
    // check that returned a message, the result is OFFLINE. With NEEDS_CHECK and a null message,
    // it stays CHECKING.
    val gate = when {
        // A cached grant shows the classes at once.
        access != null && (access.opensTeacherMode || data.active != null) -> Gate.OPEN
        email == null -> Gate.SIGN_IN
        // Wait until this account itself has been checked.
        refreshedFor != email -> Gate.CHECKING
        access == License.Access.NEEDS_CHECK -> when {
            refreshing || refreshFailed == null -> Gate.CHECKING
            else -> Gate.OFFLINE
        }
        access == License.Access.PHONES_FULL -> Gate.PHONES
        else -> Gate.REQUEST
    }
    // Keyed on the gate value, so the pop-in runs only when the chosen screen changes, not on each
    // minute tick.
    AnimatedContent(gate, transitionSpec = Motion.popIn(), label = "gate") { shown ->
        when (shown) {
            Gate.OPEN -> {
                // TierWelcome is composed together with the content, and only while the gate is
                // open.
                content(); TierWelcome(app)
            }
            Gate.SIGN_IN -> SignInGate(app, status)
            Gate.CHECKING -> Checking()
            // When the check left no message, refreshFailed becomes an empty string. GateMessage
            // trims the body, so the two leading line breaks are dropped.
            Gate.OFFLINE -> GateMessage(
                title = "Can't confirm your teacher access",
                body = (refreshFailed ?: "") + "\n\nTeacher mode works offline for up to 7 days after it was last confirmed. Connect once to continue.",
                primary = "Try again" to { recheck(email) },
                app = app,
            )
            Gate.PHONES -> PhonesFull(
                app, email ?: "", refreshing,
                recheck = { recheck(email) },
            )
            // A blank decline reason falls through to the default wording inside RequestGate.
            Gate.REQUEST -> RequestGate(app, email ?: "", access, license?.declineReason ?: "", refreshing,
                recheck = { recheck(email) },
            )
        }
    }
}

// The Presencia loading screen: the app icon breathes inside a ripple while
// [title] says what is going on and [subtitle] names the step still running.
@Composable
fun PresenciaLoader(title: String, subtitle: String? = null) = GateColumn {
    // The scale swings from 0.94 to 1.04 over 1100 ms and back, so one full breath lasts 2200 ms.
    val breathe = rememberInfiniteTransition(label = "breathe")
    val breath by breathe.animateFloat(
        0.94f,
        1.04f,
        infiniteRepeatable(tween(1100, easing = Motion.EaseInOut), RepeatMode.Reverse),
        label = "breath",
    )
    Ripple(Modifier.size(190.dp), colors = 3) {
        AppIcon(68.dp, Modifier.graphicsLayer { scaleX = breath; scaleY = breath })
    }
    VSpace(10.dp)
    // Keyed on both so title and subtitle cross-fade together.
    AnimatedContent((title to subtitle), transitionSpec = Motion.crossfade(), label = "words") { (t, s) ->
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(t, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
            if (s != null) {
                VSpace(4.dp)
                Text(s, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
            }
        }
    }
    VSpace(20.dp)
    // No progress value is passed, so the bar runs indeterminate. The loader cannot know how far
    // the check has got.
    LinearProgressIndicator(Modifier.size(140.dp, 4.dp), strokeCap = StrokeCap.Round)
}

/**
 * Shared layout for the gate screens. The column scrolls, so long text on a small screen stays
 * reachable.
 */
@Composable
private fun GateColumn(content: @Composable () -> Unit) = Column(
    Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .padding(24.dp),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
    content = { content() },
)

@Composable
fun SignInGate(app: PresenciaApp, status: CloudSync.Status) {
    // Null when the composable is not hosted in an activity, and then the Google button does
    // nothing.
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var stage by remember { mutableStateOf<CloudSync.SignInStage?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // While Presencia checks the Google account, the loading screen takes the
    // whole gate.
    if (stage == CloudSync.SignInStage.PRESENCIA) {
        PresenciaLoader(
            title = "Signing you in…",
            subtitle = "Checking your Google account with Presencia",
        )
        return
    }
    val colors = MaterialTheme.colorScheme
    // This screen can see SignedIn only when googleEmail() gave no address. The text below treats
    // that as a password sign-in, and the address is handed to signInWithGoogle.
    val signedInEmail = (status as? CloudSync.Status.SignedIn)?.email
    GateColumn {
        Ripple(Modifier.size(170.dp), colors = 2,
        ) { AppIcon(46.dp) }
        Text("Teacher mode", style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        VSpace(6.dp)
        Text(
            "Sign in with your Google account to use teacher mode. Your Gmail is how your teacher access is checked, and your classes back up to it.",
            color = colors.onSurfaceVariant, textAlign = TextAlign.Center,
        )
        signedInEmail?.let {
            VSpace(10.dp)
            Text("You're signed in as $it with a password. Teacher mode needs a Google account.",
                color = colors.error, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        }
        VSpace(22.dp)
        BusyButton(
            text = "Continue with Google",
            busyText = "Opening Google…",
            busy = busy,
            enabled = true,
            onClick = {
                if (activity != null) scope.launch {
                    busy = true
                    // The call returns an error message or null. stage and busy are reset only
                    // after it returns, so a failed sign-in brings the button back along with the
                    // message.
                    error = app.cloud.signInWithGoogle(activity, signedInEmail) { stage = it }
                    stage = null
                    busy = false
                }
            },
        )
        // The message stays shown until the next attempt overwrites it. A successful attempt sets
        // it to null and hides it.
        AnimatedVisibility(error != null, enter = Motion.shakeIn()) {
            Text(error ?: "", color = colors.error, modifier = Modifier.padding(top = 10.dp), textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall)
        }
        VSpace(8.dp)
        SwitchToStudent(app)
    }
}

@Composable
private fun Checking() = PresenciaLoader(
    title = "Checking your teacher access…",
    subtitle = "This takes a moment the first time",
)

/** No access yet, or a declined request: show where the request stands and
 *  offer the form. */
@Composable
fun RequestGate(
    app: PresenciaApp,
    email: String,
    access: License.Access?,
    declineReason: String,
    checking: Boolean,
    recheck: () -> Unit,
) {
    val request by app.cloud.myRequest.collectAsState()
    var showForm by remember { mutableStateOf(false) }
    // NOT_REQUESTED goes straight to the form. showForm lets a pending or declined teacher reopen
    // it. onSent closes the form and rechecks, so this screen reflects the new request.
    if (access == License.Access.NOT_REQUESTED || showForm) {
        RequestForm(app, email, request, onSent = { showForm = false; recheck() })
        return
    }
    val colors = MaterialTheme.colorScheme
    // True only for DECLINED. Every other access, null included, shows the waiting text.
    val expired = access == License.Access.DECLINED
    GateColumn {
        Ripple(Modifier.size(150.dp), colors = 2,
        ) { AppIcon(42.dp) }
        Text(
            if (expired) "Your request wasn't approved" else "Waiting for approval",
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
        )
        VSpace(8.dp)
        Text(
            // The office's stated reason, when there is one.
            if (expired) declineReason.ifBlank { "Staff couldn't confirm the request." } + "\n\nCheck your details and send it again."
            else "Presencia staff check every teacher by hand, usually within a day. Teacher mode opens by itself once you're approved, with 7 days of Premium free.",
            color = colors.onSurfaceVariant, textAlign = TextAlign.Center,
        )
        // The card reads the last sent request from the myRequest flow and is left out while that
        // flow holds null.
        request?.let {
            VSpace(14.dp)
            Card {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(it.name, fontWeight = FontWeight.Bold)
                    Text("${it.school} · ${it.department}", color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                    if (it.subjects.isNotBlank()) Text(it.subjects, color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                    Text(email, color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        VSpace(10.dp)
        ContactLine(if (expired) "Think this is a mistake?" else "Waiting too long?", "teacher access")
        VSpace(14.dp)
        // After a decline the label stays "Edit and send again" even during a check, but the
        // button is still disabled until the check ends.
        BigButton(
            if (expired) "Edit and send again" else if (checking) "Checking…" else "Check again",
            onClick = { if (expired) showForm = true else recheck() },
            enabled = !checking,
        )
        if (!expired) TextButton(onClick = { showForm = true }) { Text("Make changes to my request") }
        SwitchToStudent(app)
    }
}

/** The request form. Fields start from the previous request, else from the
 *  Google name and the school in the settings. */
@Composable
fun RequestForm(app: PresenciaApp, email: String, previous: TeacherRequest?, onSent: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    // remember takes these starting values only at first composition. A later change to previous
    // or to the settings does not reset fields the teacher is editing.
    var name by remember { mutableStateOf(previous?.name ?: app.cloud.googleName()) }
    var school by remember { mutableStateOf(previous?.school ?: app.settings.state.value.schoolName) }
    var department by remember { mutableStateOf(previous?.department ?: "") }
    var subjects by remember { mutableStateOf(previous?.subjects ?: "") }
    var note by remember { mutableStateOf(previous?.note ?: "") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Subjects and note are optional. isNotBlank means a name made only of spaces does not count,
    // so Send stays disabled.
    val ready = name.isNotBlank() && school.isNotBlank() && department.isNotBlank()

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
    ) {
        VSpace(24.dp)
        Text("Ask for teacher access", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        VSpace(6.dp)
        Text(
            "Teacher mode is for teachers. Presencia staff approve each one by hand, so students can't run classes. Approved teachers use Presencia free, and get 7 days of Premium to try.",
            color = colors.onSurfaceVariant,
        )
        VSpace(18.dp)
        // take clips typed or pasted text to 100 characters for the name, 150 for school and
        // department, 200 for subjects and 300 for the note. A pasted 120-character name keeps its
        // first 100.
        GlassField(name, { name = it.take(100) }, "Your full name", leading = R.drawable.ic_person)
        VSpace(10.dp)
        GlassField(school, { school = it.take(150) }, "School")
        VSpace(10.dp)
        GlassField(department, { department = it.take(150) }, "Department or college")
        VSpace(10.dp)
        GlassField(subjects, { subjects = it.take(200) }, "Subjects you teach (optional)")
        VSpace(10.dp)
        GlassField(note, { note = it.take(300) }, "Anything that helps us confirm you (optional)", multiline = true)
        VSpace(10.dp)
        Text("Sent with your Gmail ($email). Only Presencia staff see it. We never ask for ID numbers or photos.",
            color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        error?.let { VSpace(8.dp); Text(it, color = colors.error, style = MaterialTheme.typography.bodySmall) }
        VSpace(18.dp)
        BigButton(
            if (busy) "Sending…" else "Send request",
            onClick = {
                scope.launch {
                    busy = true
                    // Returns an error message or null. The fields are sent as typed, without
                    // trimming.
                    error = app.cloud.auth.submitRequest(
                        TeacherRequest(name = name, school = school, department = department,
                            subjects = subjects, note = note),
                    )
                    busy = false
                    // onSent runs only on success. A failure keeps the form open with the message
                    // shown above the button.
                    if (error == null) onSent()
                }
            },
            enabled = ready && !busy,
        )
        VSpace(6.dp)
        TextButton(
            onClick = { scope.launch { app.billing.restore(showNothing = true) } },
            modifier = Modifier.align(Alignment.CenterHorizontally),
        ) {
            Text("I already pay for this or have Premium")
        }
        TextButton({ scope.launch { requestFormSignOut(app) } }, Modifier.align(Alignment.CenterHorizontally)) {
            Text("Use another Google account")
        }
        Box(Modifier.align(Alignment.CenterHorizontally)) {
            SwitchToStudent(app)
        }
    }
}

/** The account is already on two phones: offer to move it to this one. */
@Composable
fun PhonesFull(app: PresenciaApp, email: String, checking: Boolean, recheck: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Kept apart from checking, so the button is disabled both while this phone claims the seat
    // and while the gate's own check runs.
    var evicting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    GateColumn {
        Ripple(Modifier.size(150.dp), colors = 2,
        ) { AppIcon(42.dp) }
        Text("Already on two phones", style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        VSpace(8.dp)
        Text(
            "$email is set up on two other phones. One teacher account works on up to two phones. Use it on this phone instead, and the older of the two stops.",
            color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center,
        )
        error?.let {
            VSpace(8.dp)
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center)
        }
        VSpace(20.dp)
        BigButton(
            if (evicting) "Switching…" else "Use this phone instead",
            onClick = {
                scope.launch {
                    evicting = true
                    // The install id is written first, so the checkLicense that follows runs after
                    // the write. This local check does not touch TeacherGate's state, so on
                    // success recheck() runs the gate's own check, which updates refreshedFor and
                    // refreshFailed there.
                    app.cloud.writeInstallId()
                    error = app.cloud.checkLicense()
                    evicting = false
                    if (error == null) recheck()
                }
            },
            enabled = !evicting && !checking,
        )
        TextButton(onClick = { scope.launch { app.billing.restore(showNothing = true) } }) {
            Text("Restore purchases in case Premium is on a school phone")
        }
        TextButton({ scope.launch { phonesFullSignOut(app) } }) { Text("Use another Google account") }
        SwitchToStudent(app)
    }
}

@Composable
private fun GateMessage(title: String, body: String, primary: Pair<String, () -> Unit>, app: PresenciaApp) {
    GateColumn {
        Text(title, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        VSpace(10.dp)
        // trim removes blank lines left at the start of the body when the check gave no message.
        Text(body.trim(), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        VSpace(20.dp)
        BigButton(primary.first, onClick = primary.second)
        VSpace(6.dp)
        SwitchToStudent(app)
    }
}

/**
 * Copies the settings with only the role changed to STUDENT. Every other settings field is kept,
 * and the button does nothing else.
 */
@Composable
private fun SwitchToStudent(app: PresenciaApp) = TextButton(onClick = {
    app.settings.update { it.copy(role = Role.STUDENT) }
}) { Text("Use the app as a student") }
