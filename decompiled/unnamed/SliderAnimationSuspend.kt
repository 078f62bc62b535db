/*
 * Suspending anchor step that finds the target anchor's position and, when it is a number,
 * animates a float toward it with the given velocity threshold and spec. The start value comes
 * from colorScheme.c.i.b(), with NaN replaced by 0. Progress is reported through an
 * AnchorDeltaCallback that shares the previous ref.
 */
package unnamed

import kotlin.jvm.internal.Ref

class SliderAnimationSuspend(
    val colorScheme: androidx.compose.material3.g0,
    val velocityThreshold: Float,
    val animationSpec: androidx.compose.animation.core.m
) : suspend (AnchorDragScope, AnchorSet, AnchorValue) -> Unit {

    override suspend fun invoke(scope: AnchorDragScope, anchors: AnchorSet, target: AnchorValue) {
        val targetPosition = anchors.positionOf(target)
        // When positionOf returns NaN, nothing is animated.
        if (targetPosition.isNaN().not()) {
            val previous = Ref.FloatRef()
            previous.element = if (this.colorScheme.c.i.b().isNaN()) 0.0f else this.colorScheme.c.i.b()
            val startPosition = previous.element
            val callback = AnchorDeltaCallback(scope, previous, 1.toByte())
            FloatAnimations.animate(startPosition, targetPosition, this.velocityThreshold, this.animationSpec, callback)
        }
    }

}
