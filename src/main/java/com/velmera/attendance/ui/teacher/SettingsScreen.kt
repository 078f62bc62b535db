/*
 * Edits the teacher's settings and runs cloud account actions. Text and choice edits each go
 * straight into app.settings.update, and the screen redraws from the settings flow. Cloud status,
 * license and teacher data come from their own flows: status chooses between the sign-in controls
 * and the signed-in controls, and license decides whether the admin link appears. Sign-in,
 * restore, sign-out and account deletion run in coroutines. These coroutines receive the shared
 * busy, message and signingOut state holders, so one running action can disable the other buttons
 * and report its result under them.
 */
package com.velmera.attendance.ui.teacher

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.R
import com.velmera.attendance.data.Role
import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.ui.AboutCard
import com.velmera.attendance.ui.AppearanceSettings
import com.velmera.attendance.ui.ChoiceRow
import com.velmera.attendance.ui.GlassButton
import com.velmera.attendance.ui.GlassDialog
import com.velmera.attendance.ui.GlassField
import com.velmera.attendance.ui.IconButton
import com.velmera.attendance.ui.Motion
import com.velmera.attendance.ui.SectionLabel
import com.velmera.attendance.ui.TextButton
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.VibrationChoice
import com.velmera.core.VerifyMode
import kotlinx.coroutines.launch

/** The teacher's settings: names, late minutes, owner checks, cloud backup, look and help. */
@Composable
fun SettingsScreen(app: PresenciaApp, onBack: () -> Unit, onOpenAdmin: () -> Unit, onShowGuide: () -> Unit) {
    val settings by app.settings.state.collectAsState()
    val status by app.cloud.status.collectAsState()
    val license by app.cloud.license.collectAsState()
    val data by app.teacher.data.collectAsState()
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    // These are kept as MutableState objects rather than delegated properties, because the cloud
    // helpers are given the holders themselves.
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val signingOut = remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { Icon(painterResource(R.drawable.ic_back), "Back") }
            Text("Settings", style = MaterialTheme.typography.titleLarge)
        }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            SectionLabel("On your records")
            // Each edit is cut to 150 characters before it is stored; the teacher name below is
            // cut to 100.
            GlassField(settings.schoolName, { v -> app.settings.update { it.copy(schoolName = v.take(150)) } }, "School name")
            VSpace(10.dp)
            GlassField(settings.teacherName, { v -> app.settings.update { it.copy(teacherName = v.take(100)) } }, "Your name")
            VSpace(10.dp)
            // The field's text is held locally and seeded only once from the setting, so an empty
            // or partial entry can be shown without being saved.
            var grace by remember { mutableStateOf(settings.defaultGraceMinutes.toString()) }
            GlassField(
                grace,
                { v -> grace = v.filter(Char::isDigit).take(3); grace.toIntOrNull()?.let { m -> app.settings.update { it.copy(defaultGraceMinutes = m) } } },
                "Minutes before a check-in is late (new classes)",
                keyboard = KeyboardType.Number,
                last = true,
            )

            SectionLabel("Confirm it's them")
            // The options are labelled in enum order, so RANDOM shows as "Random", and the tapped
            // index maps back through the same entries list.
            ChoiceRow(VerifyMode.entries.map { m -> m.name.lowercase().replaceFirstChar(Char::uppercase) to (settings.verifyMode == m) }) { i ->
                app.settings.update { it.copy(verifyMode = VerifyMode.entries[i]) }
            }
            AnimatedContent(settings.verifyMode, transitionSpec = Motion.crossfade(), label = "verify") { mode ->
                val base = when (mode) {
                    VerifyMode.OFF -> "Students just check in, as before."
                    VerifyMode.RANDOM -> "A few students each time (about 1 in 4, picked at random) confirm " +
                        "it's them with their fingerprint or face after checking in. Nobody " +
                        "knows who's next, so lending a phone is a gamble."
                    VerifyMode.ALL -> "Every student confirms it's them with their fingerprint or face after checking in."
                }
                // The PIN warning and the privacy line are added only when checks are on.
                val consequence = if (mode != VerifyMode.OFF) " Anyone who uses a PIN instead is listed, quietly, before you stop. " +
                    "Presencia never sees fingerprints or faces." else ""
                Text(
                    base + consequence, Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                )
            }

            SectionLabel("Cloud backup")
            // Any status other than SignedIn shows the sign-in button.
            val signedIn = status as? CloudSync.Status.SignedIn
            if (signedIn == null) {
                // With no current activity the tap does nothing; the button is disabled while
                // another cloud action is busy.
                GlassButton({ activity?.let { a -> scope.launch { signInCloud(app, a, busy, message) } } }, Modifier.fillMaxWidth(), enabled = !busy.value) {
                    Text("Sign in with Google")
                }
            } else {
                Text("Signed in as ${signedIn.email}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                VSpace(6.dp)
                // Restore is given the teacher data as it stands at the time of the tap.
                GlassButton({ scope.launch { restoreCloud(app, data, busy, message) } }, Modifier.fillMaxWidth(), enabled = !busy.value) {
                    Text("Restore from the cloud")
                }
                Row {
                    // signingOut is set before the coroutine starts, so the button is disabled and
                    // relabelled at once and a second tap can't start another sign-out.
                    TextButton({ signingOut.value = true; scope.launch { signOutCloud(app, signingOut) } }, enabled = !signingOut.value) {
                        Text(if (signingOut.value) "Signing out…" else "Sign out")
                    }
                    // Account deletion only opens the dialog; it is blocked while another cloud
                    // action is busy.
                    TextButton({ deleting = true }, enabled = !busy.value) { Text("Delete account", color = MaterialTheme.colorScheme.error) }
                }
            }
            message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }

            AppearanceSettings(app)
            SectionLabel("Vibration on taps")
            VibrationChoice(settings.vibration) { level -> app.settings.update { it.copy(vibration = level) } }

            SectionLabel("Help")
            // A null license hides the link, just as a license without the admin or moderator flag
            // does.
            if (license?.admin == true || license?.moderator == true) TextButton(onOpenAdmin) {
                Text("Manage teacher access", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
            }
            TextButton(onShowGuide) { Text("Show the guide again") }
            // The radio is stopped before the role becomes STUDENT.
            TextButton({ app.radio.stop(); app.settings.update { it.copy(role = Role.STUDENT) } }) { Text("Switch to student mode") }

            SectionLabel("About")
            AboutCard(app)
            VSpace(24.dp)
        }
    }

    if (deleting) GlassDialog(
        title = "Delete your account?",
        onDismiss = { deleting = false },
        confirmLabel = "Delete",
        onConfirm = { deleting = false; scope.launch { deleteAccount(app, busy, message) } },
        message = "Your account and its cloud backup are deleted. Your classes stay on this phone.",
        danger = true,
    )
}
