/*
 * Drag-handling node that runs drag work through the PriorityMutex held by interactionSource at
 * UserInput priority. It launches the onStart and onEnd work on coroutineScope when a drag starts
 * or stops. Each launch happens only when l0() returns true and the stored callback is not the
 * DragDefaults no-op. CoroutineStart.UNDISPATCHED runs each block in the caller's frame until its
 * first suspension.
 */
package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

class PressableNode(onClick: Function1<Any?, Any?>, enabled: Boolean, interactionSource: androidx.compose.foundation.interaction.c?, orientation: ScrollOrientation) : DragHandlingNode(onClick, enabled, interactionSource, orientation) {
    final var onStart: Function3<Any?, Any?, Any?, Any?>? = null

    final var enabled: Boolean = enabled
    final var onEnd: Function3<Any?, Any?, Any?, Any?>? = null

    /**
     * This is separate from the constructor's interactionSource argument, which only goes to
     * DragHandlingNode; it must be assigned before drag runs, or the lateinit read throws
     * UninitializedPropertyAccessException.
     */
    final lateinit var interactionSource: DragStateHolder

    final lateinit var orientation: ScrollOrientation

    override fun drag(forEachDelta: DragScopeAction, continuation: DragContinuation): Any? {
        val source = interactionSource
        val priority = InputPriority.UserInput
        val block = DragNodeBlock(forEachDelta, this, null, 10.toByte())
        val result = (source.mutator as PriorityMutex).mutate(priority, MutateBlock(source, block, null), continuation)
        // COROUTINE_SUSPENDED is passed back so the caller suspends; a completed mutate yields
        // Unit.
        if (result === COROUTINE_SUSPENDED) {
            return result
        }
        return Unit
    }

    override fun onDragStarted(startPoint: Long) {
        if (l0() && onStart != DragDefaults.noOpOnStart) {
            coroutineScope.launch(start = CoroutineStart.UNDISPATCHED, block = DragStartBlock(this, startPoint, null))
        }
    }

    override fun onDragStopped(velocity: DragStopEvent) {
        if (l0() && onEnd != DragDefaults.noOpOnEnd) {
            coroutineScope.launch(start = CoroutineStart.UNDISPATCHED, block = DragNodeBlock(this, velocity, null, 11.toByte()))
        }
    }

    override fun isEnabled(): Boolean {
        return this.enabled
    }
}
