/*
 * Puts the offset back at zero at once, with no easing.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun resetOffset(offset: Animatable<Float, AnimationVector1D>) {
    offset.snapTo(0f)
}
