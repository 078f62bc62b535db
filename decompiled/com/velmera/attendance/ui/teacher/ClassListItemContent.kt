/*
 * Draws one reorderable row: it looks up the class for the id at the given index, takes that
 * class's first session as its status, and wraps a card in a Box whose stacking, measured height
 * and drawn offset follow the shared drag state. Each row records its height under its id in the
 * shared map, and the gesture handler receives the shared offset, order, heights, held, dragging
 * and options state, so every row built from one instance reads and writes the same values.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.zIndex
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.TeacherData
import com.velmera.attendance.ui.Card
import com.velmera.attendance.ui.Motion
import com.velmera.core.SchoolClass
import kotlinx.coroutines.CoroutineScope
import java.time.ZoneId

// One row of the class list: a class card that can be dragged to reorder the list.
class ClassListItemContent(
    private val items: List<String>,
    private val byId: Map<String, SchoolClass>,
    private val data: TeacherData,
    private val heights: HashMap<String, Float>,
    private val offset: Animatable<Float, AnimationVector1D>,
    private val dragging: MutableState<String?>,
    private val haptics: HapticFeedback,
    private val scope: CoroutineScope,
    private val gap: Float,
    private val app: PresenciaApp,
    private val go: (SchoolClass) -> Unit,
    private val order: SnapshotStateList<String>,
    private val held: MutableState<String?>,
    private val options: MutableState<String?>,
    private val zone: ZoneId,
    private val editing: MutableState<String?>,
    private val deleting: MutableState<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val id = items[index]
        // A missing class renders nothing for this row instead of failing.
        val cls = byId[id] ?: return
        // Null for a class with no session yet.
        val status = data.sessionsOf(cls.id).firstOrNull()
        // Only the row whose id matches the single dragging value is lifted, so at most one row
        // draws raised at a time.
        val lifted = dragging.value == id
        // Runs from 0 to 1 over 160 ms when this row becomes the dragged one and back to 0 when it
        // stops being dragged; offsetLayer reads it together with the shared offset.
        val lift = animateFloatAsState(
            targetValue = if (lifted) 1f else 0f,
            animationSpec = tween(160, easing = Motion.EaseOut),
            label = "lift",
        )
        // A zIndex of 1 draws the lifted row above its neighbours while they animate past it.
        Box(
            modifier = Modifier
                // The dragged row keeps its designed place; the rest slide around it.
                .then(if (lifted) Modifier else Modifier.animateItem(
                    placementSpec = tween(220, easing = Motion.EaseInOut),
                ))
                .zIndex(if (lifted) 1f else 0f)
                .onGloballyPositioned(remember(heights, id) { heightTracker(heights, id) })
                .graphicsLayer(remember(lifted, offset, lift) { offsetLayer(lifted, offset, lift) }),
        ) {
            Card(
                modifier = Modifier.pointerInput(
                    id,
                    remember(haptics, id, scope, offset, heights, gap, app) {
                        // The handler is rebuilt only when one of the remember keys changes, and
                        // pointerInput restarts its gesture when the id changes.
                        dragHandler(
                            haptics, id, scope, offset, order, heights, gap, app, held, dragging, options,
                        )
                    },
                ),
                onClick = remember(go, cls) {
                    {
                        // Taps do nothing while held names any row.
                        if (held.value == null) go(cls)
                    }
                },
            ) {
                cardBody(cls, data, status, zone, id, options, order, app, editing, deleting)
            }
        }
    }
}
