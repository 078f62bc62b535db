/*
 * Draws the student side of attendance: a header, a body that follows the phase flow on
 * app.student, and a settings bottom sheet. StudentScreen collects the phase, holds scanning
 * behind a Bluetooth permission gate, runs that gate again on each resume and stops the student
 * side on each pause. PhaseView picks one view per phase. The NeedsId phase opens a join form that
 * reads the unjoined classes, the picked tag, name suggestions and warned tags from app.student,
 * and sends typed, scanned or card-read IDs back to it. The done view finishes the activity after
 * five seconds or on a tap, and can switch Bluetooth off first.
 */
package com.velmera.attendance.ui.student

import android.app.Activity
import android.os.Build
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.R
import com.velmera.attendance.ble.BlePermissions
import com.velmera.attendance.data.Role
import com.velmera.attendance.data.StudentPhase
import com.velmera.attendance.data.UnjoinedClass
import com.velmera.attendance.ui.AboutCard
import com.velmera.attendance.ui.AppearanceSettings
import com.velmera.attendance.ui.BigButton
import com.velmera.attendance.ui.Card
import com.velmera.attendance.ui.GlassButton
import com.velmera.attendance.ui.GradCap
import com.velmera.attendance.ui.HSpace
import com.velmera.attendance.ui.IconButton
import com.velmera.attendance.ui.IdScanner
import com.velmera.attendance.ui.LogoMark
import com.velmera.attendance.ui.Motion
import com.velmera.attendance.ui.NfcCardReader
import com.velmera.attendance.ui.NfcState
import com.velmera.attendance.ui.Ripple
import com.velmera.attendance.ui.SectionLabel
import com.velmera.attendance.ui.TextButton
import com.velmera.attendance.ui.UpdateBanner
import com.velmera.attendance.ui.UpdateButton
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.VibrationChoice
import com.velmera.attendance.ui.Wordmark
import com.velmera.attendance.ui.bluetoothIsOn
import com.velmera.attendance.ui.hasCamera
import com.velmera.attendance.ui.nfcState
import com.velmera.attendance.ui.rememberBluetoothGate
import com.velmera.attendance.ui.teacher.ClassMark
import com.velmera.attendance.ui.theme.lateColor
import com.velmera.attendance.ui.turnOffBluetooth
import com.velmera.core.IdCode
import com.velmera.core.LinkVia
import com.velmera.core.Mark
import com.velmera.core.Reports
import com.velmera.core.clearlyClosest
import java.time.ZoneId
import kotlinx.coroutines.delay

@Composable
fun StudentScreen(app: PresenciaApp) {
    // Collected as Compose state, so each new phase value recomposes the body and becomes the
    // AnimatedContent target below.
    val phase by app.student.phase.collectAsState()
    // Set by the gate's onDenied and cleared by onReady. While it is true the body shows the
    // Bluetooth message instead of the phase view, and a resume does not run the gate again, so
    // the student stays on that message until they tap Allow Bluetooth.
    var denied by remember { mutableStateOf(false) }
    // Opens StudentSheet at the end of this function; the sheet's onClose sets it back to false.
    var showSheet by remember { mutableStateOf(false) }

    // gate is a function value, not a result. The same value is called on resume, by the Allow
    // Bluetooth button and, through PhaseView's retry, by every retry or cancel action, so all of
    // them end in these two callbacks. onReady clears denied before starting app.student, so a
    // later grant brings the phase view back.
    val gate = rememberBluetoothGate(
        permissions = BlePermissions.student(),
        onDenied = { denied = true },
        onReady = { denied = false; app.student.start() },
    )

    // Re-check Bluetooth on every resume, and stop scanning while paused
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: if the owner changes, the old observer is removed in onDispose
    // and a new one is added for the new owner.
    DisposableEffect(lifecycleOwner) {
        // denied is a delegated local, so the observer reads its current value each time an event
        // arrives, not the value it had when the observer was built.
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Only a resume while not denied runs the gate; the gate's onReady is what starts
                // app.student again.
                if (event == Lifecycle.Event.ON_RESUME && !denied) gate()
                // Pause stops the student side whatever denied is, so nothing keeps scanning while
                // the screen is not in front.
                if (event == Lifecycle.Event.ON_PAUSE) app.student.stop()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when this effect leaves keeps it from calling the gate or stop
        // after the screen has left composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Column(Modifier.fillMaxSize().padding(24.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Wordmark(Modifier.weight(1f))
            UpdateButton(app)
            // Only opens the sheet; all settings actions live in StudentSheet.
            IconButton(onClick = { showSheet = true }) { Icon(painterResource(R.drawable.ic_settings), contentDescription = "Me & settings") }
        }
        VSpace(12.dp)
        UpdateBanner(app)
        // weight(1f) gives the body all the height left under the header and the update banner,
        // and centres whichever view is shown.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The denied message replaces the phase view entirely. Otherwise AnimatedContent keys
            // its content on the phase's class, not its value, so a new value of the same phase
            // type reuses the shown content without replaying the pop-in transition; only a change
            // of phase type animates.
            if (denied) {
                Message(
                    title = "Bluetooth is needed",
                    body = "Presencia uses Bluetooth to find your teacher's phone. It never uses your location or the internet.",
                    action = "Allow Bluetooth", onAction = gate,
                )
            } else AnimatedContent(
                targetState = phase,
                transitionSpec = Motion.popIn(),
                label = "phase",
                contentKey = { it::class },
            ) { current -> PhaseView(app, current, gate) }
        }
    }

    // The sheet is composed only while showSheet is true, so its vault and settings flows are
    // collected only while it is open.
    if (showSheet) StudentSheet(app, onClose = { showSheet = false })
}

@Composable
private fun PhaseView(app: PresenciaApp, phase: StudentPhase, retry: () -> Unit) {
    // Passed to DoneView, which finishes it; LocalActivity can give null, and DoneView skips the
    // finish then. retry is StudentScreen's gate, so Saved's Try again now, Problem's Try again
    // and Choose's Cancel all run the Bluetooth gate again rather than calling app.student
    // directly.
    val activity = LocalActivity.current
    // Object phases are matched by identity; the others are matched by type so their className,
    // mark or message can be read inside the branch.
    when (phase) {
        // Idle and Looking share one view, so the student already sees the search screen before
        // anything has been found.
        StudentPhase.Idle, StudentPhase.Looking -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Ripple(modifier = Modifier.size(260.dp)) { LogoMark(size = 140.dp) }
            VSpace(16.dp)
            Text("Looking for your class…", style = MaterialTheme.typography.headlineSmall)
            Text(
                "Stay near your teacher. This takes a few seconds.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }

        // NeedsId hands the whole join flow to LinkForm, which itself shows a class picker instead
        // of the form when two or more unjoined classes are nearby and none is picked.
        StudentPhase.NeedsId -> LinkForm(app)

        // Linking has no cancel button; this view stays until app.student emits the next phase.
        StudentPhase.Linking -> Busy("Joining the class…")

        StudentPhase.Waiting -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Ripple(modifier = Modifier.size(220.dp), color = lateColor) { GradCap(size = 96.dp) }
            VSpace(12.dp)
            Text("Waiting for your teacher", style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
            Text(
                "New phones need your teacher's OK once. They'll see your name on their screen.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            VSpace(24.dp)
            // Cancel only calls cancelWaiting; the next phase app.student emits decides what the
            // screen shows.
            TextButton(onClick = { app.student.cancelWaiting() }) { Text("Cancel") }
        }

        is StudentPhase.Confirming -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Ripple(modifier = Modifier.size(220.dp)) { LogoMark(size = 140.dp) }
            VSpace(12.dp)
            Text("Confirm it's you", style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
            // The text asks for a fingerprint or face, but no prompt is started from this view; it
            // only shows the class name from the phase.
            Text(
                "Use your fingerprint or face to check in to ${phase.className}. Presencia never sees them, " +
                    "only that it's you.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }

        is StudentPhase.Sending -> Busy("Checking in to ${phase.className}…")

        is StudentPhase.Done -> DoneView(phase, activity)

        is StudentPhase.Saved -> Message(
            title = "Saved on your phone",
            body = "Couldn't reach your teacher's phone. Your check-in for ${phase.className} is kept and will " +
                "be sent the next time you open Presencia near your teacher.",
            action = "Try again now", onAction = retry, color = lateColor,
        )

        is StudentPhase.Problem -> Message(
            title = "Not checked in", body = phase.message, action = "Try again", onAction = retry,
            color = MaterialTheme.colorScheme.error,
        )

        is StudentPhase.Choose -> ChooseClass(app, phase, retry)
    }
}

/**
 * Several of the student's classes are taking attendance nearby - the
 * student picks the one they're in.
 */
@Composable
private fun ChooseClass(app: PresenciaApp, choose: StudentPhase.Choose, retry: () -> Unit) {
    // Each option card calls app.student.pick with its class tag; the Cancel button at the bottom
    // runs retry, the Bluetooth gate, not a pick.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Ripple(modifier = Modifier.size(140.dp), rings = 2) { GradCap(size = 56.dp) }
        VSpace(8.dp)
        Text("Which class are you in?", style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Text(
            "More than one of your classes is taking attendance nearby. Pick the one you're in right now.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        VSpace(20.dp)
        // Cards enter 30 ms apart by index: the first starts at once, the fourth after 90 ms, and
        // each fades and rises over 240 ms. The entrance effect is keyed on the class tag, so it
        // runs again for a card whose tag changes.
        choose.options.forEachIndexed { i, nc ->
            val shown = remember { Animatable(0f) }
            // Staggered entrance, one card after another
            LaunchedEffect(nc.linked.classTag) { delay(i * 30L); shown.animateTo(1f, tween(240, easing = Motion.EaseOut)) }
            // The Animatable starts at 0, so a card begins invisible and 16 px low. Reading
            // shown.value inside graphicsLayer applies each frame in the layer, not by recomposing
            // the card.
            Card(
                modifier = Modifier.graphicsLayer {
                    // coerceIn keeps alpha within 0..1 whatever curve Motion.EaseOut gives.
                    alpha = shown.value.coerceIn(0f, 1f)
                    // Offset in pixels: value 0 gives 16 px down, 0.5 gives 8 px, 1 gives none.
                    translationY = (1f - shown.value) * 16f
                },
                onClick = { app.student.pick(nc.linked.classTag) },
            ) {
                Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The same nc.closest flag lights the badge and chooses between "Closest to
                    // you" and "Nearby" below.
                    ClassMark(name = nc.linked.className, live = nc.closest)
                    HSpace(14.dp)
                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                        Text(nc.linked.className, style = MaterialTheme.typography.titleMedium)
                        Text(
                            if (nc.closest) "Closest to you" else "Nearby",
                            color = if (nc.closest) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Icon(
                        painterResource(R.drawable.ic_chevron),
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            VSpace(10.dp)
        }
        TextButton(onClick = retry) { Text("Cancel") }
    }
}

@Composable
private fun DoneView(done: StudentPhase.Done, activity: Activity?) {
    val context = LocalContext.current
    // Latches the first close so the auto-close and a tap can't both run it
    var closing by remember { mutableStateOf(false) }
    // Bluetooth is switched off only when turnOff is true and bluetoothIsOn reports it on, then
    // the activity is finished. With a null activity the finish is skipped but closing is still
    // set, so later calls do nothing.
    fun close(turnOff: Boolean) {
        if (!closing) {
            closing = true
            if (turnOff && bluetoothIsOn(context)) turnOffBluetooth(context)
            activity?.finish()
        }
    }
    // Keyed on done, so a new Done value restarts the 5000 ms countdown, and leaving composition
    // cancels it: a phase change before five seconds pass does not close the app.
    LaunchedEffect(done) { delay(5000L); close(true) }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Any mark other than Mark.LATE is shown as Present, in the theme's primary colour.
        val late = done.mark == Mark.LATE
        val accent = if (late) lateColor else MaterialTheme.colorScheme.primary
        // The circle starts at 40% size and springs to full; the tick starts at zero and springs
        // up 160 ms later. A damping ratio of 0.5 lets both pass 1 before settling, so they
        // briefly grow past full size.
        val circle = remember { Animatable(0.4f) }
        val tick = remember { Animatable(0f) }
        LaunchedEffect(done) { circle.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 200f)) }
        LaunchedEffect(done) { delay(160); tick.animateTo(1f, spring(dampingRatio = 0.5f)) }
        Box(
            modifier = Modifier.size(200.dp).graphicsLayer { scaleX = circle.value; scaleY = circle.value }
                .background(accent, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Scale can pass 1 during the spring overshoot, so only alpha is clamped to 0..1.
            Icon(
                painter = painterResource(R.drawable.ic_check),
                contentDescription = null,
                modifier = Modifier.size(120.dp).graphicsLayer { scaleX = tick.value; scaleY = tick.value; alpha = tick.value.coerceIn(0f, 1f) },
                tint = MaterialTheme.colorScheme.background,
            )
        }
        VSpace(24.dp)
        Text(if (late) "Late" else "Present", color = accent, style = MaterialTheme.typography.displayMedium)
        // The time is formatted by Reports.time from done.atMillis in the device's default zone.
        Text(
            "${done.className} · ${Reports.time(done.atMillis, ZoneId.systemDefault())}",
            style = MaterialTheme.typography.titleMedium,
        )
        // Shown only when deliveredLater is set on the Done phase; the heading and time above are
        // the same either way.
        if (done.deliveredLater) Text(
            "Sent from an earlier class - your teacher will review it.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        VSpace(32.dp)
        // Only the wording depends on API level 33 and above; the close call below passes the same
        // flag on every level, and what turnOffBluetooth does is left to that function.
        Text(
            if (Build.VERSION.SDK_INT >= 33)
                "Closing in a moment. The Bluetooth page opens so you can switch it off."
            else "Closing in a moment and switching Bluetooth off.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
        VSpace(12.dp)
        // Done and the automatic close both pass true; only the text button below keeps Bluetooth
        // on.
        BigButton(text = "Done", onClick = { close(true) })
        // Closes without switching Bluetooth off
        TextButton(onClick = { close(false) }) { Text("Keep Bluetooth on") }
    }
}

/**
 * A thin wrapper, so PhaseView's NeedsId branch calls one name; all the form's state lives in
 * LinkFormBody.
 */
@Composable
private fun LinkForm(app: PresenciaApp) = LinkFormBody(app)

/** Name matches offered as one tap fills of the form. */
@Composable
private fun NameSuggestions(names: List<String>, onPick: (String) -> Unit) {
    val colors = MaterialTheme.colorScheme
    // The block fades and expands in when the list becomes non-empty and collapses when it
    // empties; an empty list draws nothing.
    AnimatedVisibility(
        visible = names.isNotEmpty(),
        enter = fadeIn(tween(200, easing = Motion.EaseOut)) + expandVertically(tween(220, easing = Motion.EaseOut)),
        exit = fadeOut(tween(150)) + shrinkVertically(tween(170)),
    ) {
        Column(Modifier.fillMaxWidth().padding(top = 10.dp)) {
            Text(
                "IS THIS YOU?",
                color = colors.onSurfaceVariant,
                letterSpacing = 1.5.sp,
                style = MaterialTheme.typography.labelSmall,
            )
            VSpace(6.dp)
            // Each name has a shown flag keyed on the name, so a row whose name changes starts
            // hidden again and fades in after index × 30 ms, for example 60 ms for the third row.
            names.forEachIndexed { i, s ->
                var shown by remember(s) { mutableStateOf(false) }
                LaunchedEffect(s) { delay(i * 30L); shown = true }
                val shownAlpha by animateFloatAsState(
                    if (shown) 1f else 0f,
                    tween(Motion.FAST, easing = Motion.EaseOut),
                    label = "suggestion",
                )
                // The offset is 6 dp turned into pixels and scaled by the fade: at alpha 0.5 the
                // button sits 3 dp lower.
                GlassButton(
                    onClick = { onPick(s) },
                    modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp)
                        .graphicsLayer { alpha = shownAlpha; translationY = (1f - shownAlpha) * 6.dp.toPx() },
                ) {
                    Icon(painterResource(R.drawable.ic_person), contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.primary)
                    // Two leading spaces separate the text from the icon; long names are cut to
                    // one line with an ellipsis.
                    Text("  $s", modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
            }
        }
    }
}

/** Shown when the teacher unlinked this phone because it was linked as another student. */
@Composable
private fun WarningCard() {
    // LinkFormBody draws this only when the picked class tag is in the warned set.
    Card(modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) {
        Row(
            modifier = Modifier.background(MaterialTheme.colorScheme.error.copy(alpha = 0.1f)).padding(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_alert),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.error,
            )
            HSpace(10.dp)
            Column {
                Text(
                    "Warning from your teacher",
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    "This phone was linked as another student, so your teacher unlinked it. " +
                        "Join again with your own name or student ID.",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class, ExperimentalFoundationApi::class)
@Composable
private fun LinkFormBody(app: PresenciaApp) {
    // Four flows from app.student drive the form: the unjoined classes, the picked tag, name
    // suggestions and the warned tags.
    val unjoined by app.student.unjoined.collectAsState()
    val joining by app.student.joining.collectAsState()
    val suggestions by app.student.suggestions.collectAsState()
    val warned by app.student.warned.collectAsState()
    // Several classes nearby and none picked yet - ask which one first
    if (unjoined.size >= 2 && joining == null) {
        // Returning early skips every remember below, so id, name and scannedId start empty each
        // time the form appears after the picker.
        PickUnjoinedClass(app, unjoined); return
    }
    // rememberSaveable keeps id, name and scannedId across recreation; note and scanning use plain
    // remember and reset.
    var id by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }
    // The student number the last scan read; a join whose id still matches it counts as scanned
    var scannedId by rememberSaveable { mutableStateOf<String?>(null) }
    var note by remember { mutableStateOf<String?>(null) }
    var scanning by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // Read once for as long as the form stays composed, with no key, so turning NFC on in system
    // settings does not change this value until the form is composed again.
    val nfc = remember { nfcState(context) }
    // The card reader is composed only while NFC is ready. A card read passes the card's text and
    // UID, and the typed id and name are not used for it.
    if (nfc == NfcState.READY) NfcCardReader { card ->
        // A card read submits straight away, with the chip's UID
        app.student.submitStudentId(card.text, LinkVia.CARD, card.uid)
    }

    // Keep the focused field visible once the keyboard has opened
    val keyboardOpen = WindowInsets.isImeVisible
    val fieldInView = remember { BringIntoViewRequester() }
    var idFocused by remember { mutableStateOf(false) }
    // Keyed on both flags, so the effect runs again whenever either changes; it waits 250 ms to
    // let the layout settle after the keyboard inset changes, then scrolls the fields into view.
    LaunchedEffect(keyboardOpen, idFocused) {
        if (keyboardOpen && idFocused) {
            delay(250); fieldInView.bringIntoView()
        }
    }

    // The scanner is shown only while scanning is true; both outcomes clear the flag first, so it
    // closes on a read or a cancel.
    if (scanning) IdScanner(
        onRead = { raw ->
            scanning = false
            val read = IdCode.parse(raw)
            name = read.name
            when {
                // name is set from the code before this when, so a code without a name clears any
                // name already typed. A student number goes into id and is kept as scannedId so
                // join() can report SCANNED.
                read.studentId.isNotBlank() -> {
                    id = read.studentId; scannedId = read.studentId; note = null
                }
                // Only a name: it goes into the id field, and scannedId is cleared so a join
                // counts as TYPED.
                read.name.isNotBlank() -> {
                    id = read.name; scannedId = null; note = null
                }
                else -> {
                    // Nothing usable: id is left as it was, and the note shows under the scan
                    // button in the error colour.
                    scannedId = null
                    note = "Couldn't read a name or student number in that code. Type it below."
                }
            }
        },
        onCancel = { scanning = false },
    )

    // Reads id, name and scannedId at call time, so every caller submits the current values
    fun join() {
        // Example: a scan reads 2021-0042, so scannedId is 2021-0042. If the id field still holds
        // it, ignoring surrounding spaces, via is SCANNED; edited to 2021-0043 it becomes TYPED.
        // The id is sent untrimmed, and name is sent even when blank.
        val via = if (scannedId != null && id.trim() == scannedId) LinkVia.SCANNED else LinkVia.TYPED
        app.student.submitStudentId(id, via, name = name)
    }

    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The header hides while the keyboard is open to leave room for the fields.
        AnimatedVisibility(visible = !keyboardOpen) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Ripple(modifier = Modifier.size(180.dp)) { GradCap(size = 84.dp) }
                Text("Join your class", style = MaterialTheme.typography.headlineSmall)
            }
        }
        // The class the join is for: the picked one, else the only one nearby. Null when the picked
        // tag is no longer among the unjoined classes.
        val uc = unjoined.firstOrNull { it.classTag == (joining ?: unjoined.singleOrNull()?.classTag) }
        // canChange is true only with two or more unjoined classes. Its action calls
        // pickUnjoined(null), which clears the pick and sends the form back to the picker at the
        // top.
        JoiningCard(uc, unjoined.size >= 2) { app.student.pickUnjoined(null) }
        // Only a picked class can show the warning; with a single nearby class and no pick,
        // joining is null and no warning shows.
        if (joining != null && joining in warned) WarningCard()
        VSpace(10.dp)
        Text(
            "Join once with your name or school ID. Your teacher approves this phone, and after that " +
                "opening the app is enough.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        VSpace(20.dp)
        // The NFC hints hide while typing; with no NFC hardware nothing is shown.
        if (!keyboardOpen) when (nfc) {
            NfcState.READY -> Card {
                Text("Or tap your student ID card on the back of this phone.", modifier = Modifier.padding(16.dp))
            }
            NfcState.OFF -> Text(
                "Turn on NFC in Settings to tap your ID card instead.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            NfcState.MISSING -> Unit
        }
        VSpace(10.dp)
        // Only shown when the device has a camera. Tapping clears any earlier note and opens the
        // scanner, and the button is disabled while the scanner is open.
        if (hasCamera(context)) {
            GlassButton(onClick = { note = null; scanning = true }, modifier = Modifier.fillMaxWidth(), enabled = !scanning) { Text("Scan an ID") }
        }
        note?.let {
            Text(
                text = it,
                modifier = Modifier.padding(top = 6.dp),
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
            )
        }

        // After a scan the "or type it" label is replaced by a prompt to check the filled fields.
        if (scannedId != null) Text(
            "Check these, and fix anything the scan got wrong.",
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        ) else SectionLabel("or type it")
        // This Column carries the bring-into-view requester, so the scroll effect above brings the
        // whole block into view (fields, suggestions and Join button), not just the focused field.
        Column(
            modifier = Modifier.fillMaxWidth().bringIntoViewRequester(fieldInView),
        ) {
            // Each edit of id also calls searchNames, whose matches come back through the
            // suggestions flow. After a scan the keyboard offers Next, which moves focus to the
            // name field by default; otherwise Go joins when id is not blank. Only onGo is handled
            // here.
            OutlinedTextField(
                value = id,
                onValueChange = { id = it; app.student.searchNames(it) },
                modifier = Modifier.fillMaxWidth().onFocusChanged { idFocused = it.isFocused },
                label = { Text("Student ID") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = if (scannedId != null) ImeAction.Next else ImeAction.Go,
                ),
                keyboardActions = KeyboardActions(onGo = { if (id.isNotBlank()) join() }),
                singleLine = true,
            )
            // name gets a value from a scan, or from typing once this field is shown, so the field
            // appears after a scan or whenever a name is already present.
            if (scannedId != null || name.isNotBlank()) {
                VSpace(8.dp)
                // Focusing the name also sets idFocused, so the keyboard scroll runs for this
                // field too; leaving it does not clear the flag.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) idFocused = true },
                    label = { Text("Name") },
                    supportingText = { Text("Optional") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                    keyboardActions = KeyboardActions(onGo = { if (id.isNotBlank()) join() }),
                    singleLine = true,
                )
            }
            // Picking a name puts it in id, drops the scanned mark so the join counts as TYPED,
            // clears the list and joins at once. join() reads id after the write, so it sends the
            // picked name together with the current name field.
            NameSuggestions(suggestions) { picked ->
                id = picked
                scannedId = null
                app.student.clearSuggestions()
                join()
            }
            Text(
                "Type your name any way, like Niño Jesuit Nazareno, or your student ID. Only your teacher sees it.",
                modifier = Modifier.padding(top = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            VSpace(12.dp)
            // Disabled while id is blank; the same check guards both Go actions, so no path here
            // submits a blank id.
            BigButton(text = "Join", onClick = { join() }, enabled = id.isNotBlank())
        }
    }
}

@Composable
private fun Busy(text: String) {
    // An indeterminate spinner with no cancel; it stays until the phase changes.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(modifier = Modifier.size(64.dp), strokeWidth = 6.dp)
        VSpace(20.dp)
        Text(text, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleLarge)
    }
}

/**
 * Used for the denied state, Saved and Problem. color tints the logo and title, with the theme's
 * primary as the default.
 */
@Composable
private fun Message(
    title: String,
    body: String,
    action: String,
    onAction: () -> Unit,
    color: Color = MaterialTheme.colorScheme.primary,
) {
    Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        LogoMark(size = 88.dp, color = color)
        VSpace(12.dp)
        Text(title, color = color, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineMedium)
        VSpace(8.dp)
        Text(
            body,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        VSpace(28.dp)
        BigButton(text = action, onClick = onAction)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StudentSheet(app: PresenciaApp, onClose: () -> Unit) {
    // vault supplies the joined classes and pending check-ins; settings supplies the vibration
    // level shown below.
    val vault by app.student.vault.collectAsState()
    val settings by app.settings.state.collectAsState()
    // Swiping the sheet away or tapping outside calls onClose, which clears showSheet in
    // StudentScreen.
    ModalBottomSheet(onDismissRequest = onClose) {
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 24.dp).padding(bottom = 32.dp),
        ) {
            SectionLabel("My classes")
            if (vault.classes.isEmpty()) Text(
                "None yet. Open the app near your teacher to join a class.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            vault.classes.forEach { c ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(c.className, style = MaterialTheme.typography.titleMedium)
                        Text("as ${c.displayName}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // Forget passes only the class tag to app.student; the list shows whatever
                    // vault emits next.
                    TextButton(onClick = { app.student.forget(c.classTag) }) { Text("Forget") }
                }
            }
            // Shows only a count, for example "2 check-in(s) waiting to be delivered." for two
            // pending items.
            if (vault.pending.isNotEmpty()) Text(
                "${vault.pending.size} check-in(s) waiting to be delivered.", color = lateColor,
            )

            SectionLabel("Mode")
            // The student side is stopped first, then the role is saved as TEACHER and the sheet
            // is closed.
            GlassButton(
                onClick = { app.student.stop(); app.settings.update { it.copy(role = Role.TEACHER) }; onClose() },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Switch to Teacher mode") }

            AppearanceSettings(app)

            SectionLabel("Vibration on taps")
            VibrationChoice(settings.vibration) { level -> app.settings.update { it.copy(vibration = level) } }

            SectionLabel("Help")
            // Removing STUDENT from guidesSeen marks the student guide as not seen; showing it is
            // left to the code that reads that setting.
            TextButton(onClick = {
                app.settings.update { it.copy(guidesSeen = it.guidesSeen - Role.STUDENT) }
                onClose()
            }) { Text("Open the quick guide") }

            SectionLabel("About")
            AboutCard(app)

            VSpace(24.dp)
        }
    }
}

@Composable
private fun JoiningCard(uc: UnjoinedClass?, canChange: Boolean, onChange: () -> Unit) {
    // uc is null when no unjoined class matches the picked or single tag; a null info then shows
    // only the plain heading.
    val info = uc?.info
    val colors = MaterialTheme.colorScheme
    // Details start collapsed again for each class
    var expanded by rememberSaveable(uc?.classTag) { mutableStateOf(false) }
    // Without info only a heading shows. The "Getting the class name…" line appears only when uc
    // exists and asked is false, and the change link only when several classes are nearby.
    if (info == null) {
        Text("A class is nearby", textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineMedium)
        if (uc != null && !uc.asked) Text(
            "Getting the class name…",
            color = colors.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        if (canChange) TextButton(onClick = onChange) { Text("Choose another class") }
        return
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(start = 18.dp, top = 16.dp, end = 10.dp, bottom = 6.dp),
        ) {
            Text(
                "JOINING",
                style = MaterialTheme.typography.labelSmall,
                letterSpacing = 2.sp,
                color = colors.primary,
            )
            Text(
                info.className,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // Blank parts are dropped before joining: subject Physics with a blank teacher gives
            // "Physics", both filled give "Physics · teacher", and both blank hide the line.
            val subtitle = listOf(info.subject, info.teacherName).filter { it.isNotBlank() }.joinToString(" · ")
            if (subtitle.isNotEmpty()) Text(
                subtitle,
                color = colors.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )

            // Only the details that are filled in
            val rows = listOf(
                "Days & time" to info.schedule,
                "College / Department" to info.office,
                "Room" to info.room,
                "Course code" to info.courseCode,
                "Course & year" to info.courseYear,
            ).filter { it.second.isNotBlank() }
            // Details open only when expanded and at least one row is filled; the row filter above
            // means an empty detail never gets a label.
            AnimatedVisibility(visible = expanded && rows.isNotEmpty()) {
                Column(Modifier.padding(top = 10.dp, end = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    rows.forEach { (label, value) ->
                        Row {
                            Text(
                                label,
                                modifier = Modifier.width(112.dp),
                                color = colors.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                value,
                                modifier = Modifier.weight(1f),
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
            Row {
                // The toggle appears only when there is a detail to show; "Not this class?" needs
                // two or more unjoined classes.
                if (rows.isNotEmpty()) {
                    TextButton(onClick = { expanded = !expanded }) {
                        Text(if (expanded) "Hide details" else "See more details")
                    }
                }
                if (canChange) TextButton(onClick = onChange) { Text("Not this class?", color = colors.onSurfaceVariant) }
            }
        }
    }
}

/** Several classes are nearby and the student hasn't joined one yet - they pick which. */
@Composable
private fun PickUnjoinedClass(app: PresenciaApp, list: List<UnjoinedClass>) {
    // Each card calls pickUnjoined with its tag, which sets joining, so LinkFormBody shows the
    // join form instead of this list.
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
        Ripple(modifier = Modifier.size(140.dp), rings = 2) { GradCap(size = 56.dp) }
        VSpace(8.dp)
        Text("Which class are you joining?", style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Text(
            "More than one class is taking attendance nearby. Pick the one you're in right now.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        VSpace(20.dp)
        // Index into list of the clearly closest class, if any
        val closest = clearlyClosest(list.map { it.rssi })
        // closest is null when no class clearly stands out, and then every card says Nearby;
        // otherwise only the card at that index gets the lit badge and "Closest to you".
        list.forEachIndexed { i, uc ->
            val name = uc.info?.className ?: "A class nearby"
            Card(onClick = { app.student.pickUnjoined(uc.classTag) }) {
                Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
                    ClassMark(name = name, live = closest != null && i == closest)
                    HSpace(14.dp)
                    Column(Modifier.weight(1f)) {
                        Text(name, style = MaterialTheme.typography.titleMedium)
                        val subject = uc.info?.subject.orEmpty()
                        val teacher = uc.info?.teacherName.orEmpty()
                        val subtitle = listOf(subject, teacher).filter { it.isNotBlank() }.joinToString(" · ")
                        if (subtitle.isNotEmpty()) Text(
                            subtitle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text(
                            if (closest != null && i == closest) "Closest to you" else "Nearby",
                            color = if (closest != null && i == closest) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Icon(
                        painterResource(R.drawable.ic_chevron),
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            VSpace(10.dp)
        }
    }
}
