package com.velmera.attendance.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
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
