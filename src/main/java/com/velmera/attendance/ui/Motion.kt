package com.velmera.attendance.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.IntOffset

/**
 * Motion tokens + transition helpers. Easing is ease-out for things entering
 * and ease-in-out for the rest.
 */
object Motion {
    /**
     * Milliseconds. Exits use FAST and entries MEDIUM, so outgoing content clears first.
     */
    const val FAST = 180
    const val MEDIUM = 280

    val EaseOut = CubicBezierEasing(0.23f, 1f, 0.32f, 1f)   // element entering
    /**
     * The control points mirror each other, so the curve is symmetric.
     */
    val EaseInOut = CubicBezierEasing(0.65f, 0f, 0.35f, 1f)

    /** Directional horizontal push with fade; [forward] picks the slide direction. */
    fun <S> screens(forward: Boolean): AnimatedContentTransitionScope<S>.() -> ContentTransform = {
        val dir = if (forward) 1 else -1
        (slideInHorizontally(tween(MEDIUM, easing = EaseOut)) { w -> dir * w / 4 } +
            fadeIn(tween(MEDIUM, easing = EaseOut))) togetherWith
            (slideOutHorizontally(tween(220, easing = EaseOut)) { w -> -dir * w / 4 } +
                fadeOut(tween(FAST)))
    }

    /** Plain crossfade without any movement. */
    fun <S> crossfade(): AnimatedContentTransitionScope<S>.() -> ContentTransform = {
        fadeIn(tween(MEDIUM, easing = EaseOut)) togetherWith fadeOut(tween(FAST))
    }

    /** Fade in combined with a horizontal shake. */
    fun shakeIn(): EnterTransition = fadeIn(tween(FAST)) + slideInHorizontally(
        animationSpec = keyframes {
            // Starts and ends at zero offset because initialOffsetX is 0 and the slide always
            // settles at 0; only these keyframes move it, and the fade finishes at 180 ms, halfway
            // through.
            durationMillis = 360
            // Offsets are in pixels and swing side to side with shrinking amplitude (24, 20, 12,
            // 6), so the shake dies out before 360 ms.
            IntOffset(-24, 0) at 60
            IntOffset(20, 0) at 140
            IntOffset(-12, 0) at 220
            IntOffset(6, 0) at 290
        },
        initialOffsetX = { 0 },
    )

    /** Fade in with a slight scale pop. */
    fun <S> popIn(): AnimatedContentTransitionScope<S>.() -> ContentTransform = {
        (fadeIn(tween(MEDIUM, easing = EaseOut)) +
            scaleIn(tween(MEDIUM, easing = EaseOut), initialScale = 0.95f)) togetherWith
            fadeOut(tween(FAST))
    }
}

/*
 * Interaction primitives shared by screens: a press sinks, a count rolls, content settles in.
 */

/**
 * Sinks to [pressed] scale (3% by default) while pressed and pulses [Ambient], then relaxes on
 * release. Apply to any clickable — card, chip, primary button.
 */
@Composable
fun Modifier.pressScale(interaction: MutableInteractionSource, pressed: Float = 0.97f): Modifier {
  val isPressed by interaction.collectIsPressedAsState()
  val scale by animateFloatAsState(
    targetValue = if (isPressed) pressed else 1f,
    animationSpec = spring(dampingRatio = 1f, stiffness = 400f),
    label = "press",
  )
  // The effect enters composition when a press begins and leaves on release, so the pulse fires
  // once per press and does not repeat while held.
  if (isPressed) LaunchedEffect(Unit) { Ambient.pulse() }
  return this.graphicsLayer { scaleX = scale; scaleY = scale }
}

/**
 * A number that rolls between values instead of cutting, showing which direction it moved. The
 * direction comes from the old vs new value, so counting up and counting down each read correctly.
 */
@Composable
fun RollingNumber(
  value: Int,
  style: TextStyle,
  color: Color = Color.Unspecified,
) {
  AnimatedContent(
    targetState = value,
    transitionSpec = {
      val rising = targetState > initialState
      (slideInVertically(tween(Motion.MEDIUM)) { if (rising) it else -it } + fadeIn(tween(Motion.MEDIUM)))
        .togetherWith(
          slideOutVertically(tween(Motion.MEDIUM)) { if (rising) -it else it } +
            fadeOut(tween(Motion.FAST)),
        )
        .using(SizeTransform(clip = false))
    },
    label = "number",
  ) { n -> Text(n.toString(), style = style, color = color) }
}

/**
 * Settles its content in like something put down on a flat board — a slight rise, not a bounce —
 * fading and scaling up as it lands.
 */
@Composable
fun PopIn(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
  val settle = remember { Animatable(0f) }
  LaunchedEffect(settle) {
    settle.animateTo(
      1f,
      animationSpec = spring(dampingRatio = 0.75f, stiffness = 400f),
    )
  }
  Box(
    modifier
      .graphicsLayer {
        // Reading the value inside the layer block redraws each frame without recomposing.
        val value = settle.value
        // The 0.75 damping overshoots past 1, so alpha is clamped. Scale and offset are not
        // clamped and briefly go past 1 and 0.
        alpha = value.coerceIn(0f, 1f)
        val s = 0.92f + 0.08f * value
        scaleX = s; scaleY = s
        // At value 0 the content is 92% size and 24px lower; at 1 it is full size and in place.
        translationY = (1f - value) * 24f
      },
    contentAlignment = Alignment.Center,
  ) { content() }
}
