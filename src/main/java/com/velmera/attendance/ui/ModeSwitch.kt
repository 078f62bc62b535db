/*
 * Draws a full-screen, tap-blocking interstitial that names the mode being switched to and
 * animates while it is shown. A single infinite transition drives three looping values: a
 * breathing scale for the icon, a sweep position for a progress bar and a glow strength for a
 * radial backdrop. The caller decides when to show or remove it; nothing here ends the animation
 * or reports completion.
 */
package com.velmera.attendance.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velmera.attendance.data.Role

/**
 * Transient interstitial shown while switching between Student and Teacher mode.
 */
@Composable
fun ModeSwitchScreen(target: Role) {
    val c = MaterialTheme.colorScheme
    // All three animations share this transition, but with periods of 900, 1100 and 1400 ms they
    // drift against each other rather than pulse in lockstep.
    val tr = rememberInfiniteTransition(label = "switch")
    // Reverse mode makes the icon grow from 0.94 to 1.04 and shrink back, so one full breath takes
    // 1.8 s.
    val breathe by tr.animateFloat(
        0.94f,
        1.04f,
        infiniteRepeatable(tween(900, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "breathe",
    )
    // Restart mode jumps straight back to -0.4 after each pass; the range is chosen so the bar
    // starts and ends outside the track (see the bar below).
    val sweep by tr.animateFloat(
        -0.4f,
        1f,
        infiniteRepeatable(tween(1100, easing = LinearEasing), RepeatMode.Restart),
        label = "sweep",
    )
    // Scaled by 0.22 when drawn, this gives a backdrop alpha that swings between 0.11 and 0.22.
    val glow by tr.animateFloat(
        0.5f,
        1f,
        infiniteRepeatable(tween(1400, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "glow",
    )
    // Any role other than TEACHER, including any added later, gets the Student wording.
    val teacher = target == Role.TEACHER

    Box(
        Modifier
            .fillMaxSize()
            .background(c.background.copy(alpha = 0.97f))
            // Swallows taps so they don't reach the content underneath.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {},
            ),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // Ties the glow size to the shorter screen side; for example, a 400 dp wide portrait
            // screen gives a 300 dp radius, so the gradient fades out before the side edges.
            val radius = size.minDimension * 0.75f
            // Reading glow inside the draw lambda means each animation frame only redraws the
            // canvas instead of recomposing the screen.
            drawCircle(
                Brush.radialGradient(
                    listOf(c.primary.copy(alpha = glow * 0.22f), Color.Transparent),
                    center = center,
                    radius = radius,
                ),
                radius = radius,
                center = center,
            )
        }
        Column(
            Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Ripple(Modifier.size(260.dp), cycle = 3, phase = 0.42f) {
                AppIcon(
                    108.dp,
                    Modifier.graphicsLayer {
                        // Scaling inside graphicsLayer leaves the icon's measured 108 dp
                        // unchanged, so the breathing never shifts the text below it.
                        scaleX = breathe
                        scaleY = breathe
                    },
                )
            }
            VSpace(12.dp)
            Text(
                "SWITCHING TO",
                color = c.primary,
                letterSpacing = 4.sp,
                style = MaterialTheme.typography.labelMedium,
            )
            VSpace(6.dp)
            // The only role-dependent content is this title and the line under it; the layout and
            // animation are identical for both modes.
            Text(
                if (teacher) "Teacher mode" else "Student mode",
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall,
            )
            VSpace(6.dp)
            Text(
                if (teacher) "Your classes, rosters and attendance."
                else "Check in with one tap when class starts.",
                color = c.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            VSpace(32.dp)
            BoxWithConstraints(
                Modifier
                    .width(180.dp)
                    .height(8.dp)
                    .glass(RoundedCornerShape(50), elevation = 0.dp),
            ) {
                // Sizing the bar from maxWidth keeps it at 40% of the track if the 180 dp width is
                // changed.
                val w = maxWidth * 0.4f
                // With the 180 dp track, the bar is 72 dp wide: at sweep -0.4 it spans -72 to 0
                // dp, fully before the track's start; at sweep 1 it begins at 180 dp, just past
                // the end. Because sweep is read here while composing, this content recomposes on
                // every frame.
                Box(
                    Modifier
                        .offset(x = maxWidth * sweep)
                        .width(w)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(50))
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    Color.Transparent,
                                    c.primary,
                                    Color.Transparent,
                                ),
                            ),
                        ),
                )
            }
        }
    }
}
