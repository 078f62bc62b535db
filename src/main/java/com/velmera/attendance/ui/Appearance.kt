/*
 * Shows the appearance settings: theme, accent colour, moving background and button style. Each
 * control reads from the settings state collected at the top, and each pick writes back through
 * app.settings.update with a copy of the settings that changes one field, which then recomposes
 * the section. AccentChoice lays the accents out in rows of three. Each cell derives its selection
 * from equality with the current accent and animates one 0-to-1 value that fades the ring and
 * fades and grows the check mark.
 */
package com.velmera.attendance.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.R
import com.velmera.attendance.data.Accent
import com.velmera.attendance.data.ThemeMode
import com.velmera.attendance.ui.theme.isDark
import com.velmera.attendance.ui.theme.palette

/** Theme, accent, background and button style settings. */
@Composable
fun AppearanceSettings(app: PresenciaApp) {
    // Delegated with by, so every later read of settings uses the latest collected value, and a
    // change recomposes the whole section.
    val settings by app.settings.state.collectAsState()

    SectionLabel("Theme")
    // Labels come from enum names, lowercased with the first letter raised, so a name such as
    // SYSTEM shows as System. The picked index maps back through ThemeMode.entries[index], so this
    // depends on ChoiceRow reporting positions in the same order as this options list.
    ChoiceRow(
        options = ThemeMode.entries.map { mode ->
            mode.name.lowercase().replaceFirstChar { it.uppercase() } to (settings.theme == mode)
        },
        onPick = { index -> app.settings.update { it.copy(theme = ThemeMode.entries[index]) } },
    )

    SectionLabel("Colour")
    // The it inside update is the settings at the time of the update, so copy keeps the other
    // fields as they are then.
    AccentChoice(
        current = settings.accent,
        onPick = { pick -> app.settings.update { it.copy(accent = pick) } },
    )

    SectionLabel("Background")
    // The flip reads it.movingBackground inside update rather than the collected settings, so it
    // inverts the value current at update time and not a possibly older snapshot.
    val toggle = tapAction {
        app.settings.update { it.copy(movingBackground = !it.movingBackground) }
    }
    Card {
        // The whole row is the click target with Role.Switch, so a tap on the text or on the
        // switch toggles the setting.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Switch, onClick = toggle)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text the width left after the spacer and switch, so the long
            // description wraps instead of pushing the switch off the row.
            Column(Modifier.weight(1f)) {
                Text("Moving background", style = MaterialTheme.typography.bodyLarge)
                Text(
                    "The light behind the glass drifts and answers your taps. Off keeps it still and saves a little battery.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            HSpace(12.dp)
            // With a null onCheckedChange the Switch only displays the state, and the row's
            // clickable is the single handler.
            Switch(checked = settings.movingBackground, onCheckedChange = null)
        }
    }

    SectionLabel("Buttons")
    ButtonStyleChoice(
        current = settings.buttonStyle,
        onPick = { pick -> app.settings.update { it.copy(buttonStyle = pick) } },
    )
}

/** One plain ring per colour. */
@Composable
fun AccentChoice(current: Accent, onPick: (Accent) -> Unit) {
    // Read once for the whole grid and used only to pick the ring colour.
    val dark = isDark()
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Rows of three; the last row may hold fewer. Because each cell takes weight(1f), a short
        // last row's cells split the full width, so seven accents would give rows of 3, 3 and 1, the
        // single one spanning the row.
        Accent.entries.chunked(3).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                row.forEach { accent ->
                    val p = palette(accent)
                    val selected = accent == current
                    // Runs toward 1 over 200 ms when this accent becomes selected and back toward
                    // 0 when it loses selection. Both the ring and the check mark read this one
                    // value.
                    val check by animateFloatAsState(
                        targetValue = if (selected) 1f else 0f,
                        animationSpec = tween(200, easing = Motion.EaseOut),
                        label = "ring",
                    )
                    // One source drives both the bounce and the ripple, so they can never disagree.
                    val source = remember { MutableInteractionSource() }
                    val tap = tapAction { onPick(accent) }
                    // clip comes before clickable, so the ripple stays inside the rounded corners.
                    // padding comes after clickable, so the padded area is tappable too. The
                    // semantics give screen readers a radio button with its selected state and a
                    // name such as the label followed by colour.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(16.dp))
                            .clickable(
                                interactionSource = source,
                                indication = ripple(),
                                role = Role.RadioButton,
                                onClick = tap,
                            )
                            .semantics {
                                this.selected = selected
                                contentDescription = accent.label + " colour"
                            }
                            .padding(vertical = 8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The 52 dp outer box is what pressScale scales, so the ring, disc and
                        // check shrink and grow together.
                        Box(
                            modifier = Modifier
                                .size(52.dp)
                                .pressScale(source),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The ring sits just outside the disc.
                            Box(
                                Modifier
                                    .size(52.dp)
                                    .graphicsLayer { alpha = check }
                                    .border(
                                        2.5.dp,
                                        if (dark) p.darkPrimary else p.lightPrimary,
                                        CircleShape,
                                    ),
                            )
                            // The 40 dp disc sits in the 52 dp ring's box with 6 dp on each side.
                            // Because the 2.5 dp border is drawn inside its bounds, about 3.5 dp
                            // of gap shows between the disc and the ring.
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .clip(CircleShape)
                                    .background(Brush.linearGradient(p.gradient)),
                                contentAlignment = Alignment.Center,
                            ) {
                                // No description, because the cell's semantics already carry the
                                // name and the selection. Scale is 0.6 + 0.4 × check: 0.6 while
                                // invisible, 0.8 at half alpha and full size once selected.
                                Icon(
                                    painter = painterResource(R.drawable.ic_check),
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp).graphicsLayer {
                                        alpha = check
                                        scaleX = 0.6f + 0.4f * check
                                        scaleY = 0.6f + 0.4f * check
                                    },
                                    tint = Color.White,
                                )
                            }
                        }
                        // The label colour switches at once with selected, while the ring and
                        // check fade over the 200 ms animation.
                        Text(
                            accent.label,
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center,
                            color = if (selected) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                }
            }
        }
    }
}
