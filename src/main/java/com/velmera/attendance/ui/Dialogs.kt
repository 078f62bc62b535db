/*
 * Builds two shared Compose pieces for themed dialogs: a pop-in dialog sheet (GlassDialog) and a
 * styled text field (GlassField). The sheet stacks an optional icon badge, a title, an optional
 * message, caller content and a button row inside a scrollable column; the caller's content slot
 * is where fields such as GlassField usually go. The dark or light look of each piece comes from
 * isDark(), and its accents come from the MaterialTheme colour scheme. GlassField keeps its own
 * reveal and focus state, and the caller owns the text, which changes only through onValueChange.
 */
package com.velmera.attendance.ui

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.velmera.attendance.ui.theme.isDark
import kotlinx.coroutines.delay

/**
 * Themed dialog shell: a rounded glass sheet that pops in, with an optional tinted icon badge,
 * title, message, extra content and a dismiss/confirm button row.
 *
 * @param icon optional drawable shown in a tinted rounded badge.
 * @param danger uses the error colour as accent and renders the confirm button as destructive.
 * @param content optional extra body below the message (e.g. a status selector or text fields).
 */
@Composable
fun GlassDialog(
    title: String,
    onDismiss: () -> Unit,
    confirmLabel: String,
    onConfirm: () -> Unit,
    message: String? = null,
    @DrawableRes icon: Int? = null,
    confirmEnabled: Boolean = true,
    danger: Boolean = false,
    dismissLabel: String = "Cancel",
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // usePlatformDefaultWidth = false lets the Box below set the width instead: full window width
    // inset 22dp on each side, capped at 460dp. A 360dp-wide window gives a 316dp sheet, and a
    // 600dp window gives 460dp.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        val dark = isDark()
        // The accent colours the shadow's spot, the corner glow and the icon badge; danger is also
        // passed on to BigButton separately.
        val accent = if (danger) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
        val shape = RoundedCornerShape(32.dp)
        // Pop-in: scales up from 95% and fades in once when the dialog opens.
        val pop = remember { Animatable(0f) }
        // The Unit key starts this animation once, when the dialog content enters composition; it
        // does not restart on recomposition.
        LaunchedEffect(Unit) {
            pop.animateTo(1f, tween(220, easing = Motion.EaseOut))
        }
        // Top-to-bottom body fill. A separate gradient pair is used for each theme.
        val fill = if (dark) {
            Brush.verticalGradient(listOf(Color(0xF2202523), Color(0xF5121514)))
        } else {
            Brush.verticalGradient(listOf(Color(0xFAFFFFFF), Color(0xF5F3F5F4)))
        }
        // The rim is brightest at the start stop, dimmest at 0.4 and partly bright again at the
        // end. Every stop is more opaque in the light theme.
        val rim = Brush.linearGradient(
            0f to Color.White.copy(alpha = if (dark) 0.4f else 0.95f),
            0.4f to Color.White.copy(alpha = if (dark) 0.06f else 0.3f),
            1f to Color.White.copy(alpha = if (dark) 0.18f else 0.7f),
        )
        // Modifier order matters here. graphicsLayer comes first, so the shadow, fill and border
        // all scale and fade together. clip comes before the backgrounds, so all three layers keep
        // the 32dp rounded corners, and the border is drawn last, on top.
        Box(
            Modifier
                .padding(horizontal = 22.dp)
                .widthIn(max = 460.dp)
                .fillMaxWidth()
                .graphicsLayer {
                    // Maps pop 0..1 onto a scale of 0.95..1: at 0 the scale is 0.95, at 0.5 it is
                    // 0.975, at 1 it is 1.0.
                    val scale = pop.value * 0.05f + 0.95f
                    scaleX = scale
                    scaleY = scale
                    // coerceIn keeps alpha within 0..1 even if the animated value leaves that
                    // range.
                    alpha = pop.value.coerceIn(0f, 1f)
                }
                .shadow(
                    28.dp, shape,
                    ambientColor = Color.Black.copy(alpha = 0.5f),
                    spotColor = accent.copy(alpha = 0.35f),
                )
                .clip(shape)
                .background(fill)
                .background(
                    Brush.radialGradient(
                        listOf(accent.copy(alpha = if (dark) 0.2f else 0.12f), Color.Transparent),
                        center = Offset(0f, 0f),
                        radius = 900f,
                    ))
                .background(
                    Brush.verticalGradient(
                        0f to Color.White.copy(alpha = if (dark) 0.07f else 0.4f),
                        0.3f to Color.Transparent,
                    ))
                .border(1.dp, rim, shape),
        ) {
            // Everything inside the sheet reads LocalGlass as null, whatever value an outer
            // provider set.
            CompositionLocalProvider(LocalGlass provides null) {
                // Tall content scrolls inside the sheet. The padding sits inside the scroll, so it
                // moves with the content.
                Column(Modifier.verticalScroll(rememberScrollState()).padding(24.dp)) {
                    // icon badge — accent-tinted glass tile with the glyph in the accent colour
                    if (icon != null) {
                        // A 56dp tile holding a 28dp glyph. The clip and the border use the same
                        // 18dp shape, so the outline follows the rounded edge.
                        Box(
                            Modifier.size(56.dp)
                                .clip(RoundedCornerShape(18.dp))
                                .background(accent.copy(alpha = 0.16f))
                                .background(glossBrush(dark))
                                .border(1.dp, accent.copy(alpha = 0.35f), RoundedCornerShape(18.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(painterResource(icon), null, Modifier.size(28.dp), tint = accent)
                        }
                        VSpace(16.dp)
                    }
                    Text(title, fontWeight = FontWeight.Bold,
                         style = MaterialTheme.typography.titleLarge)
                    // Gaps are added only when their part exists: 16dp after the icon, 6dp before
                    // the message, 18dp before the content and 24dp before the buttons.
                    if (message != null) {
                        VSpace(6.dp)
                        Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant,
                             style = MaterialTheme.typography.bodyMedium)
                    }
                    if (content != null) { VSpace(18.dp); content() }
                    VSpace(24.dp)
                    // Both buttons have weight 1f, so they split the width left after the 10dp gap
                    // equally.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Cancel calls the same onDismiss as onDismissRequest, so tapping outside
                        // or pressing back closes the dialog the same way.
                        GlassButton(onDismiss, Modifier.weight(1f).height(54.dp)) {
                            Text(dismissLabel, style = MaterialTheme.typography.labelLarge)
                        }
                        // confirmEnabled and danger are passed to BigButton by position, not by
                        // name.
                        BigButton(confirmLabel, onConfirm, Modifier.weight(1f).height(54.dp),
                                  confirmEnabled, danger)
                    }
                }
            }
        }
    }
}

/**
 * Themed single-line field: translucent fill, rounded outline in the primary colour when focused
 * and an optional leading icon. Password fields get a Show/Hide toggle as trailing action.
 *
 * @param multiline lets the text run over several lines (three at least), Enter starting a new one.
 * @param clearable adds a Clear action that empties a field holding text.
 */
@Composable
fun GlassField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    autoFocus: Boolean = false,
    last: Boolean = false,
    onDone: () -> Unit = {},
    @DrawableRes leading: Int? = null,
    password: Boolean = false,
    keyboard: KeyboardType = KeyboardType.Text,
    multiline: Boolean = false,
    clearable: Boolean = false,
) {
    // Per-field memory of whether a password is shown; it starts hidden and is only read when
    // password is true.
    var reveal by remember { mutableStateOf(false) }
    // Attached to this field through focusRequester below, and asked for focus only when autoFocus
    // is set.
    val focus = remember { FocusRequester() }
    // Requests focus after a short delay; a failed request is ignored.
    if (autoFocus) LaunchedEffect(Unit) { delay(150); runCatching { focus.requestFocus() } }
    val scheme = MaterialTheme.colorScheme
    val dark = isDark()
    // The same faint fill is used whether the field is focused or not, so only the border and
    // label colours mark focus.
    val fill = if (dark) Color.White.copy(alpha = 0.05f) else Color.Black.copy(alpha = 0.03f)
    OutlinedTextField(
        value = value, onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth().focusRequester(focus),
        label = { Text(label) },
        leadingIcon = leading?.let { res ->
            { Icon(painterResource(res), null, Modifier.size(20.dp)) }
        },
        trailingIcon = if (password) {
            { TextButton({ reveal = !reveal }) { Text(if (reveal) "Hide" else "Show") } }
        } else if (clearable && value.isNotEmpty()) {
            { TextButton({ onValueChange("") }) { Text("Clear") } }
        } else null,
        visualTransformation = if (password && !reveal) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboard,
                                          imeAction = if (multiline) ImeAction.Default else if (last) ImeAction.Done else ImeAction.Next),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        singleLine = !multiline, minLines = if (multiline) 3 else 1, shape = RoundedCornerShape(18.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = fill,
            unfocusedContainerColor = fill,
            cursorColor = scheme.primary,
            focusedBorderColor = scheme.primary,
            unfocusedBorderColor = scheme.outline.copy(alpha = 0.5f),
            focusedLeadingIconColor = scheme.primary,
            focusedLabelColor = scheme.primary),
    )
}
