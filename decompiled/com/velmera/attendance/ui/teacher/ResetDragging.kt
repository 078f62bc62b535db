/*
 * Eases the offset back to zero over 200 ms, then clears the dragged id.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import com.velmera.attendance.ui.Motion

private suspend fun resetDragging(offset: Animatable<Float, AnimationVector1D>, dragging: MutableState<String?>) {
    offset.animateTo(0f, tween(200, easing = Motion.EaseInOut))
    // This runs only after animateTo returns, so a cancelled animation leaves the id set.
    dragging.value = null
}
