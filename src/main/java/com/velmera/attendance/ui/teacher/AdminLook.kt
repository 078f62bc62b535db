/*
 * Supplies two staff-facing composables: a wrapper that restyles a subtree for administrators, and
 * a timed welcome overlay. AdminLook nests its providers in layers: first the graphite palette
 * with glass cleared, then the black Material scheme and white content color, and innermost a
 * full-size black box that hosts the content. AdminIntro drives one Animatable through fade-in,
 * hold and fade-out inside a single launched effect. Both the backdrop opacity and the column
 * scale read that one value, and done is the only signal that the sequence has ended.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velmera.attendance.data.Accent
import com.velmera.attendance.ui.LocalGlass
import com.velmera.attendance.ui.LogoMark
import com.velmera.attendance.ui.Motion
import com.velmera.attendance.ui.Ripple
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.theme.LocalPalette
import com.velmera.attendance.ui.theme.palette
import kotlinx.coroutines.delay

/** Black color scheme used by the administrator interface. */
private val AdminBlack = darkColorScheme(
    primary = Color(0xFFE5E7EB),
    onPrimary = Color(0xFF0A0A0A),
    primaryContainer = Color(0xFFD1D5DB),
    onPrimaryContainer = Color(0xFF0A0A0A),
    secondary = Color(0xFFE5E7EB),
    onSecondary = Color(0xFF0A0A0A),
    tertiary = Color(0xFFF5B54A),
    onTertiary = Color(0xFF0A0A0A),
    background = Color.Black,
    onBackground = Color.White,
    surface = Color(0xFF0B0B0C),
    onSurface = Color.White,
    surfaceVariant = Color(0xFF17171A),
    onSurfaceVariant = Color(0xFFA1A1AA),
    surfaceContainer = Color(0xFF0B0B0C),
    surfaceContainerHigh = Color(0xFF141416),
    surfaceContainerHighest = Color(0xFF1C1C1F),
    surfaceContainerLow = Color.Black,
    surfaceContainerLowest = Color.Black,
    outline = Color(0xFF3F3F46),
    outlineVariant = Color(0xFF27272A),
    error = Color(0xFFF87171),
    onError = Color(0xFF0A0A0A)
)

/**
 * When [admin] is false, [content] is shown untouched. Otherwise it runs under the graphite palette,
 * without glass, in the black color scheme with white content on a black field.
 */
@Composable
fun AdminLook(admin: Boolean, content: @Composable () -> Unit) {
    if (!admin) {
        // The early return keeps the caller's theme and locals as they are, so non-admin content
        // gets no extra wrapper at all.
        content(); return
    }
    CompositionLocalProvider(
        LocalPalette provides palette(Accent.GRAPHITE),
        LocalGlass provides null
    ) {
        // Typography is read from the enclosing theme and passed back in, so only the colors
        // change and the text styles carry over.
        MaterialTheme(colorScheme = AdminBlack, typography = MaterialTheme.typography) {
            // Gives text and icons that have no explicit color a white default over the black box,
            // instead of the content color from the outer theme.
            CompositionLocalProvider(LocalContentColor provides Color.White) {
                Box(Modifier.fillMaxSize().background(Color.Black)) {
                    content()
                }
            }
        }
    }
}

/** Short ADMIN/MODERATOR welcome: fades in, holds, fades out, then calls [done]. */
@Composable
fun AdminIntro(admin: Boolean, done: () -> Unit) {
    val alpha = remember { Animatable(0f) }
    // The Unit key starts the sequence once when this enters composition, and recomposition does
    // not restart it. With these timings, done fires about 380 + 650 + 260 = 1290 ms later.
    LaunchedEffect(Unit) {
        alpha.animateTo(1f, tween(380, easing = Motion.EaseOut))
        delay(650)
        alpha.animateTo(0f, tween(260))
        done()
    }
    // The green palette is used only for the moderator gradient; the admin branch ignores it.
    val p = palette(Accent.GREEN)
    val brush = if (admin) Brush.verticalGradient(
        listOf(Color(0xFF000000), Color(0xFF111114))
    ) else Brush.linearGradient(p.gradient)
    val ink = if (admin) Color(0xFFE5E7EB) else Color.White

    // Backdrop opacity is alpha times 1.6, capped at 1. It is fully opaque from alpha 0.625
    // upward, and alpha 0.5 gives 0.8, so the field appears faster than the column grows.
    Box(
        Modifier.fillMaxSize().graphicsLayer { this.alpha = (alpha.value * 1.6f).coerceAtMost(1f) }
            .background(brush),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.graphicsLayer {
                // Grows slightly from 92% to full size as the intro fades in
                val scale = alpha.value * 0.08f + 0.92f
                // For example, alpha 0.5 gives a scale of 0.5 × 0.08 + 0.92 = 0.96.
                scaleX = scale; scaleY = scale
            },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Ripple(Modifier.size(190.dp), ink, 3) { LogoMark(72.dp, ink) }
            VSpace(10.dp)
            // The admin flag picks the label, so false always shows MODERATOR.
            Text(if (admin) "ADMIN" else "MODERATOR", color = ink, fontSize = 30.sp,
                fontWeight = FontWeight.Black, letterSpacing = 6.sp)
            VSpace(6.dp)
            Text("Presencia staff", color = ink.copy(alpha = 0.7f), style = MaterialTheme.typography.bodyMedium)
        }
    }
}
