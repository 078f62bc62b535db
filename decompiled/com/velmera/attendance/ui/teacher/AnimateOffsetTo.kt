/*
 * Jumps the offset straight to the given value, with no animation or easing.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun animateOffsetTo(offset: Animatable<Float, AnimationVector1D>, now: Float) {
    offset.snapTo(now)
}
