/*
 * Two custom buttons and two Material wrappers; every one passes its click through tapAction, and
 * tapAction's result becomes the real click handler. BigButton and GlassButton build their own
 * surface from a Box or Row with clickable. Each shares one remembered MutableInteractionSource
 * between pressScale and clickable, so the shrink on press and the ripple follow the same touches.
 * A disabled button is dimmed with alpha, and clickable's enabled flag stops its taps. IconButton
 * and TextButton keep Material's layout and disabled handling and only swap in the tapped handler.
 */
package com.velmera.attendance.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.IconButton as MaterialIconButton
import androidx.compose.material3.TextButton as MaterialTextButton

/*
 * The app's buttons. Each one plays the app-wide tap haptic (see tapAction) before its action.
 */

/**
 * The call to action: full width, filled with the primary colour. [danger] fills it with the
 * error colour; [secondary] draws it as glass with plain text, for the quieter of two actions.
 */
@Composable
fun BigButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    danger: Boolean = false,
    secondary: Boolean = false,
) {
    val colors = MaterialTheme.colorScheme
    // Remembered so press state survives recomposition; sharing it is what ties pressScale to this
    // button's clicks.
    val source = remember { MutableInteractionSource() }
    val tap = tapAction(onClick)
    val shape = RoundedCornerShape(20.dp)
    val fill = if (danger) colors.error else colors.primary
    // Examples: danger with secondary gives error-coloured text on glass; danger alone gives
    // onError on an error fill; neither gives onPrimary on primary. The same ink tints the ripple
    // below.
    val ink = when {
        secondary -> if (danger) colors.error else colors.onSurface
        danger -> colors.onError
        else -> colors.onPrimary
    }
    // The secondary look ignores fill, so only the ink carries the danger colour there.
    val surface = if (secondary) {
        Modifier.glass(shape, elevation = 4.dp)
    } else {
        // The shadow comes before clip so it draws outside the clipped shape; its spot colour is
        // the fill at half alpha.
        Modifier.shadow(6.dp, shape, spotColor = fill.copy(alpha = 0.5f)).clip(shape).background(fill)
    }
    // Order matters. Alpha dims the surface as well as the text. pressScale wraps the surface so
    // the shadow shrinks with it. Padding comes after clickable so the padded area is tappable
    // too.
    Box(
        modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .alpha(if (enabled) 1f else 0.4f)
            .pressScale(source)
            .then(surface)
            .clickable(
                interactionSource = source,
                indication = ripple(color = ink),
                enabled = enabled,
                role = Role.Button,
                onClick = tap,
            )
            .padding(horizontal = 20.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Autosize steps between 11sp and labelLarge's size; without a fixed height the text keeps
        // labelLarge size.
        Text(
            text,
            color = ink,
            // Shrinks only where a caller fixes the button's height.
            autoSize = TextAutoSize.StepBased(11.sp, MaterialTheme.typography.labelLarge.fontSize),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/** A secondary button on a glass surface; [content] is laid out in a centred row. */
@Composable
fun GlassButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    val source = remember { MutableInteractionSource() }
    val tap = tapAction(onClick)
    val shape = RoundedCornerShape(18.dp)
    // Sets onSurface as the default colour, so Text and Icon placed in content read on glass
    // without their own colour.
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
        Row(
            modifier
                .heightIn(min = 48.dp)
                .alpha(if (enabled) 1f else 0.45f)
                .pressScale(source)
                .glass(shape, elevation = 4.dp)
                .clickable(
                    interactionSource = source,
                    indication = ripple(),
                    enabled = enabled,
                    role = Role.Button,
                    onClick = tap,
                )
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

/** Material's icon button with the app's tap haptic. */
@Composable
fun IconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Material handles enabled itself, so a disabled button never calls the tapped handler.
    MaterialIconButton(onClick = tapAction(onClick), modifier = modifier, enabled = enabled, content = content)
}

/** Material's text button with the app's tap haptic. */
@Composable
fun TextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // Same wrapping as IconButton; content keeps RowScope, so callers lay out icon and label as in
    // Material.
    MaterialTextButton(onClick = tapAction(onClick), modifier = modifier, enabled = enabled, content = content)
}
