/*
 * Shows a full-screen opening overlay with a radial glow, a rippled app icon that fades and grows
 * in, title text that slides up, and a loading bar that sweeps without end. A LaunchedEffect plays
 * two one-shot Animatables, and the words start 140 ms after the icon so the two overlap. An
 * infinite transition drives the bar's sweep on its own clock. The overlay takes taps through an
 * empty click handler, so nothing beneath it reacts while it is shown.
 */
package com.velmera.attendance.ui

import androidx.compose.animation.core.Animatable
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
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun OpeningScreen() {
    val transition = rememberInfiniteTransition(label = "opening")
    // The value runs linearly from -0.4 to 1 over 1100 ms, then jumps back. Since the highlight is
    // 0.4 of the track wide, it starts fully left of the track and ends at its right edge. On the
    // 160 dp track, the offset moves from -64 dp to 160 dp.
    val sweep by transition.animateFloat(
        initialValue = -0.4f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1100, easing = LinearEasing), RepeatMode.Restart),
        label = "sweep",
    )
    val colors = MaterialTheme.colorScheme
    val iconAnim = remember { Animatable(0f) }
    val wordsAnim = remember { Animatable(0f) }
    // The Unit key runs this only once per entry into composition. The icon animation is launched
    // as a child coroutine, so the delay counts down alongside it. The words start at 140 ms and
    // end at 520 ms, while the icon ends at 420 ms.
    LaunchedEffect(Unit) {
        launch { iconAnim.animateTo(1f, tween(420, easing = Motion.EaseOut)) }
        delay(140)
        wordsAnim.animateTo(1f, tween(380, easing = Motion.EaseOut))
    }
    // The background is nearly opaque at 0.97 alpha. The clickable has no indication and an empty
    // onClick, so it consumes taps without any visual feedback.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background.copy(alpha = 0.97f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {}),
        contentAlignment = Alignment.Center,
    ) {
        // Ambient glow behind the icon.
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The glow radius is 0.8 of the shorter side, so a 400 dp wide screen gets a 320 dp
            // glow. It fades from 20% primary at the centre to transparent.
            val r = size.minDimension * 0.8f
            drawCircle(
                brush = Brush.radialGradient(listOf(colors.primary.copy(alpha = 0.20f), Color.Transparent), center = center, radius = r),
                radius = r,
                center = center,
            )
        }
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Ripple(Modifier.size(240.dp), rings = 2, maxAlpha = 0.45f) {
                AppIcon(
                    size = 112.dp,
                    modifier = Modifier.graphicsLayer {
                        // The value is read inside the graphicsLayer block, so each frame only
                        // updates the layer and does not recompose.
                        alpha = iconAnim.value
                        // Scale grows from 0.95 to 1.0 as alpha rises from 0 to 1.
                        val s = 0.95f + 0.05f * iconAnim.value; scaleX = s; scaleY = s
                    },
                )
            }
            // translationY starts at 8 dp and reaches 0 as the words fade in, which makes them
            // rise into place.
            Column(
                modifier = Modifier.graphicsLayer { alpha = wordsAnim.value; translationY = (1f - wordsAnim.value) * 8.dp.toPx() },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Presencia", style = MaterialTheme.typography.headlineLarge)
                Text("ATTENDANCE", color = colors.primary, letterSpacing = 4.sp, style = MaterialTheme.typography.titleLarge)
                VSpace(14.dp)
                Text("Scan. Connect. Be Present!", color = colors.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
                VSpace(28.dp)
                BoxWithConstraints(
                    modifier = Modifier
                        .width(160.dp)
                        .height(6.dp)
                        .glass(RoundedCornerShape(50), borderWidth = 0.dp),
                ) {
                    // maxWidth is the 160 dp track, so the highlight is 64 dp wide and its offset
                    // scales with the sweep.
                    val w = maxWidth
                    Box(
                        modifier = Modifier
                            .offset(x = w * sweep)
                            .width(w * 0.4f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(50))
                            .background(
                                Brush.horizontalGradient(listOf(Color.Transparent, colors.primary, Color.Transparent)),
                            ),
                    )
                }
            }
        }
    }
}
