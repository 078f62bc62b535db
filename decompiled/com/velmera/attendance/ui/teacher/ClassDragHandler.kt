/*
 * Turns a long-press on a class tile into a vertical drag that reorders the shared order list, or
 * else opens the tile's options menu. held is cleared on each press and set after the long-press,
 * and ClassClickAction reads it to swallow the click that follows. During the drag each pointer
 * event adds its y change to offset and may swap the tile with a neighbour. On release the offset
 * springs back and the new order goes to app.teacher.reorder.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import com.velmera.attendance.PresenciaApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Drag-to-reorder. A long-press grabs the tile, which then follows the finger;
 * every time it crosses half a neighbouring tile the row swaps. Letting go
 * without having moved opens the options menu instead.
 */
internal class ClassDragHandler(private val haptics: HapticFeedback, private val id: String, private val coroutineScope: CoroutineScope, private val offset: Animatable<Float, AnimationVector1D>, private val order: SnapshotStateList<String>, private val heights: HashMap<String, Int>, private val gap: Float, private val app: PresenciaApp, private val held: MutableState<Boolean>, private val dragging: MutableState<String?>, private val options: MutableState<String?>) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
                // Await the first press inside this gesture, even if it was
                // already consumed.
                val down = awaitFirstDown(requireUnconsumed = false)
                // Cleared on every new press so that a plain tap reaches the click action and
                // navigates.
                held.value = false
                // Ends the gesture with held still false when the long-press is cancelled, for
                // example by lifting the finger early.
                val longPress = awaitLongPressOrCancellation(down.id) ?: return@awaitEachGesture
                held.value = true
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                dragging.value = id
                // Starts the drag from the tile's resting slot; snapTo suspends, so it is launched
                // on coroutineScope and the gesture loop does not wait for it.
                coroutineScope.launch { offset.snapTo(0f) }
                var pointer = longPress.id
                var moved = 0f

                var event = awaitPointerEvent()
                while (true) {
                    // The loop ends when the tracked pointer drops out of the event or is lifted,
                    // and the lift is consumed.
                    val change = event.changes.firstOrNull { it.id == pointer } ?: break
                    if (!change.pressed) {
                        change.consume()
                        break
                    }
                    val delta = change.positionChange().y
                    change.consume()
                    // Absolute values are summed, so moving up and then back down still counts as
                    // movement even if the tile ends where it started.
                    moved += abs(delta)
                    val current = offset.value + delta
                    coroutineScope.launch { offset.snapTo(current) }

                    val index = order.indexOf(id)
                    val travel = when {
                        // Dragging toward the end -- swap once half of the
                        // tile underneath has been crossed.
                        current > 0f && index < order.lastIndex -> {
                            val neighbour = order[index + 1]
                            // A tile missing from heights counts as height 0, so the step is just
                            // gap. With a height of 120 and a gap of 16, step is 136 and the swap
                            // happens once current passes 68.
                            val step = (heights[neighbour] ?: 0) + gap
                            if (current > step / 2f) {
                                order.removeAt(index)
                                order.add(index + 1, id)
                                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                current - step
                            } else {
                                current
                            }
                        }
                        // Dragging toward the start.
                        current < 0f && index > 0 -> {
                            val neighbour = order[index - 1]
                            val step = (heights[neighbour] ?: 0) + gap
                            if (-current > step / 2f) {
                                order.removeAt(index)
                                order.add(index - 1, id)
                                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                current + step
                            } else {
                                current
                            }
                        }
                        else -> current
                    }
                    // Keep the tile under the finger after a swap.
                    if (travel != current) {
                        // The offset is now measured from the new slot, and the next event adds
                        // to it.
                        coroutineScope.launch { offset.snapTo(travel) }
                    }

                    pointer = change.id
                    event = awaitPointerEvent()
                }
                // Total vertical travel below touchSlop is treated as a press-and-hold with no
                // drag.
                val reordered = moved > viewConfiguration.touchSlop
                // dragging is cleared only after the spring finishes, so the tile stays marked as
                // dragged while it settles.
                coroutineScope.launch {
                    offset.animateTo(0f, spring())
                    dragging.value = null
                }
                if (reordered) {
                    // A copy of order is passed, so the list handed over does not follow later
                    // edits to the state list.
                    app.teacher.reorder(order.toList())
                } else {
                    options.value = id
                }
            }
    }
}
