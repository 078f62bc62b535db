package com.velmera.attendance.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.R
import com.velmera.attendance.data.ButtonStyle
import com.velmera.attendance.data.Role
import com.velmera.attendance.ui.student.StudentScreen
import com.velmera.attendance.ui.teacher.TeacherNav
import kotlinx.coroutines.delay

/**
 * Top-level router: first run shows the role picker; afterwards the app opens
 * straight into the student or teacher space based on stored settings. Every
 * surface sits over the shared GlassBackdrop.
 *
 * Role switching: when the settings role changes, a role-switch takeover
 * covers the screen while the content underneath swaps to the new role.
 */
@Composable
fun AppRoot(app: PresenciaApp, opening: Boolean = false) {
    val settings by app.settings.state.collectAsState()
    // The opening animation lasts from the logo screen into the first
    // content screen. rememberSaveable keeps it across any recreation,
    // including rotation.
    val openingShown = rememberSaveable { mutableStateOf(opening) }
    // Hold the opening only on the very first content screen, not forever.
    LaunchedEffect(Unit) {
        // Runs only when the app started with the opening. If recreation restores a true value,
        // the full 1300 ms starts over before the 360 ms fade.
        if (openingShown.value) { delay(1300); openingShown.value = false }
    }
    // Role rendered underneath the takeover. Follows settings, but a change
    // animates: takeover fades/scales in → content swaps → takeover fades out.
    var shown by remember { mutableStateOf(settings.role) }
    var switchingTo by remember { mutableStateOf<Role?>(null) }
    // Placeholder only; it is overwritten before the takeover can become visible.
    var overlayRole by remember { mutableStateOf(Role.TEACHER) }
    // A role change while a switch is running cancels this effect and starts it again, so pending
    // delays are dropped.
    LaunchedEffect(settings.role) {
        val target = settings.role
        // A first pick (shown is null) or a cleared role swaps straight away with no takeover;
        // only a change between two set roles animates.
        if (shown == null || target == null || target == shown) {
            shown = target
        } else {
            // Set before switchingTo so the takeover never shows the placeholder role, and kept
            // after switchingTo is cleared so the fading takeover still shows the new role.
            overlayRole = target
            switchingTo = target
            // The takeover covers the screen for 350 + 1250 = 1600 ms in all, then fades out over
            // 400 ms.
            delay(350)   // takeover settled before swapping content
            shown = target
            delay(1250)  // let the new role's backdrop come forward
            switchingTo = null
        }
    }
    // These providers wrap the overlays too, so the guide, takeover and opening read the same
    // settings as the content.
    TapBuzzProvider(settings.vibration) {
        CompositionLocalProvider(
            LocalGlassButtons provides (settings.buttonStyle == ButtonStyle.GLASS),
            LocalMovingBackground provides settings.movingBackground,
        ) {
            // Keyed on shown rather than settings.role, so it fires when the content actually
            // swaps, partway through a switch.
            LaunchedEffect(shown) { Ambient.page(shown?.name ?: "start") }
            GlassBackdrop {
                Box(Modifier.systemBarsPadding(), contentAlignment = Alignment.Center) {
                    when (shown) {
                        Role.STUDENT -> StudentScreen(app)
                        Role.TEACHER -> TeacherGate(app) { TeacherNav(app) }
                        // Picking only writes settings; the role comes back through the effect
                        // above and lands in shown without a takeover.
                        null -> RolePicker { app.settings.update { s -> s.copy(role = it) } }
                    }
                }

                // First-visit welcome guide, per role; dismissing it records
                // the role as seen.
                val guideFor = shown?.takeUnless { it in settings.guidesSeen || switchingTo != null }
                // Remember the role the guide is introducing, so the exiting
                // guide keeps showing it after `guideFor` turns null.
                var lastGuide by remember { mutableStateOf(Role.TEACHER) }
                // guideFor is also null during a role switch, so the guide waits under the
                // takeover and only appears once switchingTo clears.
                LaunchedEffect(guideFor) { guideFor?.let { lastGuide = it } }
                // Siblings are drawn in order, so the guide sits below the role-switch takeover,
                // which sits below the opening animation.
                AnimatedVisibility(
                    visible = guideFor != null,
                    enter = fadeIn(tween(350)) + scaleIn(tween(350), initialScale = 0.96f),
                    exit = fadeOut(tween(250)),
                ) {
                    // The dismiss action falls back to lastGuide as well, so the role written to
                    // guidesSeen matches the role on screen even while the guide is exiting.
                    GuideScreen(guideFor ?: lastGuide) { app.settings.update { s ->
                        s.copy(guidesSeen = s.guidesSeen + (guideFor ?: lastGuide)) } }
                }

                // The role-switch takeover, over the backdrop.
                AnimatedVisibility(
                    visible = switchingTo != null,
                    enter = fadeIn(tween(300)) + scaleIn(tween(300), initialScale = 1.04f),
                    exit = fadeOut(tween(400)),
                ) {
                    ModeSwitchScreen(overlayRole)
                }

                // Opening animation over everything; it fades out once the
                // opening delay has passed.
                AnimatedVisibility(
                    visible = openingShown.value,
                    enter = fadeIn(tween(1)),                 // appears at once
                    exit = fadeOut(tween(360, easing = Motion.EaseOut)),
                ) { OpeningScreen() }
            }
        }
    }
}

@Composable
private fun RolePicker(onPick: (Role) -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Ripple(Modifier.width(220.dp)) { AppIcon(112.dp) }
        VSpace(8.dp)
        Text("Presencia", style = MaterialTheme.typography.displaySmall)
        Text("ATTENDANCE", color = MaterialTheme.colorScheme.primary, letterSpacing = 4.sp,
            style = MaterialTheme.typography.headlineMedium)
        VSpace(16.dp)
        Text("Scan. Connect. Be Present!", style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center)
        Text("Attendance over Bluetooth. No internet, no hotspot, no lines at the door.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        VSpace(36.dp)
        RoleCard("I'm a student", "Scan your ID once, then open the app in class to check in.") {
            onPick(Role.STUDENT)
        }
        VSpace(12.dp)
        RoleCard("I'm a teacher", "Start attendance and watch the room fill up.") { onPick(Role.TEACHER) }
        VSpace(12.dp)
        Text("You can switch later in Settings.", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun RoleCard(title: String, body: String, onClick: () -> Unit) {
    Card(onClick = onClick) {
        Row(Modifier.padding(20.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleLarge)
                Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium)
            }
            Icon(painterResource(R.drawable.ic_chevron), null, tint = MaterialTheme.colorScheme.primary)
        }
    }
}
