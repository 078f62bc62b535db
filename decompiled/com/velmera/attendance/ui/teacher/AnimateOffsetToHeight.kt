/*
 * Sets the offset instantly to the given height; snapTo also stops any animation still running on
 * it.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun animateOffsetToHeight(offset: Animatable<Float, AnimationVector1D>, height: Float) {
    offset.snapTo(height)
}
