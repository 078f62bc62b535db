package com.velmera.attendance.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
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
      (slideInVertically(tween(280)) { if (rising) it else -it } + fadeIn(tween(280)))
        .togetherWith(
          slideOutVertically(tween(280)) { if (rising) -it else it } +
            fadeOut(tween(180)),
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
