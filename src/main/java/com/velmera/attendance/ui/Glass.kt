package com.velmera.attendance.ui

import android.provider.Settings
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velmera.attendance.ui.theme.LocalPalette
import dev.chrisbanes.haze.HazeInput
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import dev.chrisbanes.haze.blur.HazeBlurStyle
import dev.chrisbanes.haze.blur.HazeColorEffect
import dev.chrisbanes.haze.blur.hazeBlur
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.random.Random

/** Shared haze state of the backdrop layer that glass surfaces blur. */
val LocalGlass = staticCompositionLocalOf<HazeState?> { null }

/** Light theme: glass uses the palette's page and wash colours. */
val LocalGlassButtons = staticCompositionLocalOf { true }

/** Whether the backdrop of blurred colour blobs animates. */
val LocalMovingBackground = staticCompositionLocalOf { true }

@Composable
private fun isDarkTheme(): Boolean =
    MaterialTheme.colorScheme.background.luminance() < 0.5f

// Blob centres as unit fractions, jittered by the seed and kept within 0.05..0.95.
private fun arrangement(seed: Int): List<Offset> {
    // A fixed seed always gives the same layout.
    val rng = Random(seed)
    return listOf(
        Offset(0.15f, 0.18f), Offset(0.88f, 0.45f), Offset(0.3f, 0.86f),
    ).map { home ->
        Offset(
            (home.x + rng.nextFloat() * 0.24f - 0.12f).coerceIn(0.05f, 0.95f),
            (home.y + rng.nextFloat() * 0.2f - 0.1f).coerceIn(0.05f, 0.95f),
        )
    }
}

/**
 * Paints the animated colour backdrop that glass surfaces blur and provides
 * [LocalGlass] to [content]. Blob positions follow the page seed; pulses
 * briefly brighten the blobs and touches raise a fading glow.
 */
@Composable
fun GlassBackdrop(content: @Composable BoxScope.() -> Unit) {
    val hazeState = rememberHazeState()
    val dark = isDarkTheme()
    val palette = LocalPalette.current
    val moving = LocalMovingBackground.current
    val motionOn = moving && systemAnimationsOn()
    val buttons = !dark && LocalGlassButtons.current
    val background = if (buttons) palette.lightPage else MaterialTheme.colorScheme.background
    val primary = MaterialTheme.colorScheme.primary

    // With motion off, phase stays 0 and the blobs hold still.
    val phase = if (motionOn) {
        rememberInfiniteTransition(label = "backdrop")
            .animateFloat(
                initialValue = 0f,
                targetValue = (2 * PI).toFloat(),
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = 26_000,
                        easing = LinearEasing,
                    ),
                    repeatMode = RepeatMode.Restart,
                ),
                label = "phase",
            ).value
    } else 0f

    // Spots start at the seed-0 layout so the first frame has positions before the effect runs.
    // They are remembered across seed changes, so a new seed animates on from wherever each spot
    // currently is.
    val spots = remember { List(3) { Animatable(arrangement(0)[it], Offset.VectorConverter) } }
    // A new page seed or a motion toggle cancels any running moves and restarts them from the
    // current spot values.
    LaunchedEffect(Ambient.pageSeed, motionOn) {
        val targets = arrangement(Ambient.pageSeed)
        spots.forEachIndexed { index, spot ->
            launch {
                if (motionOn) {
                    spot.animateTo(
                        targets[index],
                        tween(1400, delayMillis = index * 60, easing = Motion.EaseInOut),
                    )
                } else {
                    // With motion off, spots jump straight to the new layout.
                    spot.snapTo(targets[index])
                }
            }
        }
    }

    // Each pulse briefly brightens and enlarges the blobs.
    val energy = remember { Animatable(0f) }
    LaunchedEffect(motionOn) {
        if (!motionOn) return@LaunchedEffect
        // collectLatest cancels a running brighten-and-fade when a new pulse arrives, so rapid
        // pulses restart from the current energy rather than queueing.
        Ambient.pulses.collectLatest {
            energy.animateTo(1f, tween(160, easing = Motion.EaseOut))
            energy.animateTo(0f, tween(1100, easing = Motion.EaseInOut))
        }
    }

    // Local touch ripples: tapping the screen raises a soft light where the
    // finger landed. Initial pass without consumption leaves the events to
    // the content above.
    val touches = remember { mutableStateListOf<TouchGlow>() }
    val scope = rememberCoroutineScope()
    // The Unit key keeps one gesture loop for the composable's lifetime. touches and scope are
    // remembered, so the loop keeps valid references.
    val touchModifier = if (!motionOn) Modifier else Modifier.pointerInput(Unit) {
        awaitEachGesture {
            // The Initial pass sees the down before the content does. requireUnconsumed = false
            // catches taps the content has already handled, and nothing is consumed, so the
            // content still gets every event.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            val glow = TouchGlow(down.position)
            // At most four glows at once, oldest dropped first. The dropped glow's coroutine still
            // finishes, and its later remove is then a no-op.
            if (touches.size >= 4) touches.removeAt(0)
            touches.add(glow)
            scope.launch {
                glow.progress.animateTo(1f, tween(900, easing = Motion.EaseOut))
                touches.remove(glow)
            }
        }
    }

    // Blob colours from the palette, each with its base opacity.
    val lights = if (dark) {
        // zip stops at the shorter list, so at most three lights are drawn and spots and drift,
        // which hold three entries each, are never indexed out of range.
        palette.darkLights.zip(listOf(0.26f, 0.22f, 0.12f))
    } else {
        palette.lightLights.zip(listOf(0.40f, 0.30f, 0.20f))
    }

    Box(Modifier.fillMaxSize().then(touchModifier)) {
        // The hazeSource defines exactly what glass surfaces blur: this layer.
        Canvas(Modifier.fillMaxSize().hazeSource(hazeState)) {
            // Opaque floor first, then the blobs.
            drawRect(background)
            val w = size.width
            val h = size.height
            val e = energy.value
            // Drift is added after the clamp in arrangement, so a centre can sit up to 0.10
            // outside 0.05..0.95.
            val drift = listOf(
                Offset(cos(phase) * 0.08f, sin(phase) * 0.05f),
                Offset(sin(phase * 1.3f) * 0.06f, cos(phase) * 0.07f),
                Offset(sin(phase * 0.7f) * 0.10f, cos(phase * 1.1f) * 0.04f),
            )
            lights.forEachIndexed { index, (color, opacity) ->
                val spot = spots[index].value + drift[index]
                val center = Offset(spot.x * w, spot.y * h)
                // Example: on a 1080 × 2400 canvas, blob 0 has radius 2400 × 0.42 = 1008 px at
                // rest and 1088.64 px at full energy.
                val radius = max(w, h) * (0.42f + index * 0.05f) * (1f + e * 0.08f)
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(color.copy(alpha = (opacity * (1f + e * 0.35f)).coerceAtMost(0.6f)), Color.Transparent),
                        center = center,
                        radius = radius,
                    ),
                    radius = radius,
                    center = center,
                )
            }
            // Touch ripples ride above the blobs on the hazeSource layer, so
            // glass surfaces blur them too.
            touches.forEach { touch ->
                val p = touch.progress.value
                // Grows from 36 dp to 236 dp while alpha falls to zero, so a finished glow is
                // invisible before it is removed.
                val radius = 36.dp.toPx() + 200.dp.toPx() * p
                val alpha = (if (dark) 0.22f else 0.28f) * (1f - p)
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(primary.copy(alpha = alpha), Color.Transparent),
                        center = touch.at,
                        radius = radius,
                    ),
                    radius = radius,
                    center = touch.at,
                )
            }
        }
        CompositionLocalProvider(
            LocalGlass provides hazeState,
            LocalContentColor provides MaterialTheme.colorScheme.onBackground,
        ) {
            content()
        }
    }
}

/** False when the system animator duration scale is zero. */
@Composable
private fun systemAnimationsOn(): Boolean {
    val context = LocalContext.current
    return remember {
        Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        ) > 0f
    }
}

/**
 * The glass surface: backdrop blur of [LocalGlass] with a theme-dependent
 * tint, a gradient rim, a top sheen and a soft shadow. Without a haze state
 * the surface falls back to a solid fill. [borderWidth] sets the rim's width (the theme's own
 * when unspecified); zero draws no rim.
 */
@Composable
fun Modifier.glass(
    shape: Shape = RoundedCornerShape(24.dp),
    tint: Color = Color.Unspecified,
    elevation: Dp = 10.dp,
    borderWidth: Dp = Dp.Unspecified,
): Modifier {
    val dark = isDarkTheme()
    val hazeState = LocalGlass.current
    val buttons = !dark && LocalGlassButtons.current
    val palette = LocalPalette.current
    // Tint applied over the blur.
    val fill = when {
        // The tint's own alpha is replaced by a fixed, theme-dependent one.
        tint != Color.Unspecified -> tint.copy(alpha = if (dark) 0.22f else 0.26f)
        dark -> Color.White.copy(alpha = 0.07f)
        buttons -> palette.lightWash.copy(alpha = 0.74f)
        else -> Color.White.copy(alpha = 0.66f)
    }
    // Solid colour used where the blur is unavailable.
    val blurFallback = when {
        tint != Color.Unspecified -> tint.copy(alpha = 0.30f)
        dark -> Color(0xFF1C1F1D).copy(alpha = 0.88f)
        buttons -> palette.lightWash.copy(alpha = 0.9f)
        else -> Color.White.copy(alpha = 0.86f)
    }
    val page = MaterialTheme.colorScheme.background
    // Outside GlassBackdrop no haze state is provided, so the surface gets the solid fill.
    val backdrop = if (hazeState == null) {
        Modifier.background(blurFallback, shape)
    } else {
        Modifier.hazeBlur(
            HazeInput.Backdrop(hazeState),
            HazeBlurStyle {
                blurRadius(30.dp)
                backgroundColor(page)
                colorEffects(listOf(HazeColorEffect.tint(fill)))
                // Haze uses this tint instead of the blur where it cannot blur.
                fallbackColorEffect(HazeColorEffect.tint(blurFallback))
                noiseFactor(0.06f)
            },
        )
    }
    // Rim colour: white in dark; in light the surface's own tint, or a faint
    // dark line for neutral surfaces.
    val border = when {
        dark -> Color.White.copy(alpha = 0.22f)
        tint != Color.Unspecified -> tint.copy(alpha = 0.55f)
        else -> Color.Black.copy(alpha = 0.16f)
    }
    // Brightest at the top-left corner, fading to the border colour at the bottom-right.
    val rim = Brush.linearGradient(
        0.0f to Color.White.copy(alpha = if (dark) 0.42f else 0.95f),
        0.35f to if (dark) Color.White.copy(alpha = 0.08f) else border.copy(alpha = border.alpha * 0.45f),
        0.7f to if (dark) Color.White.copy(alpha = 0.04f) else border.copy(alpha = border.alpha * 0.80f),
        1.0f to border,
    )
    // A zero width would draw a hairline through border(), so it is left out instead.
    val rimWidth = if (borderWidth != Dp.Unspecified) borderWidth else if (dark) 1f.dp else 1.2f.dp
    val sheen = Brush.verticalGradient(
        0.0f to Color.White.copy(alpha = if (dark) 0.10f else 0.35f),
        0.45f to Color.Transparent,
    )

    // The shadow comes before the clip so it draws outside the shape. The sheen and rim come after
    // the backdrop so they sit on top of the blur.
    return this
        .shadow(
            elevation = elevation,
            shape = shape,
            ambientColor = Color.Black.copy(alpha = if (dark) 0.25f else 0.30f),
            spotColor = Color.Black.copy(alpha = if (dark) 0.50f else 0.26f),
        )
        // Clip to the shape before the blur so the blurred layer gets the
        // rounded corners.
        .clip(shape)
        .then(backdrop)
        .background(brush = sheen, shape = shape)
        .then(if (rimWidth > 0.dp) Modifier.border(rimWidth, rim, shape) else Modifier)
}

/** Convenience container: a Box drawn as a glass surface. */
@Composable
fun GlassPanel(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(24.dp),
    tint: Color = Color.Unspecified,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(modifier.glass(shape, tint)) { content() }
}

/** Top-down white gloss that fades out towards the bottom. */
fun glossBrush(dark: Boolean): Brush = Brush.verticalGradient(
    0.0f to Color.White.copy(alpha = if (dark) 0.28f else 0.34f),
    0.5f to Color.White.copy(alpha = 0.04f),
    1.0f to Color.Transparent,
)
