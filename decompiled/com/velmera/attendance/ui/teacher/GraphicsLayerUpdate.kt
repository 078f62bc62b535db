/*
 * Reads offset and lift state inside the layer block, so their changes redraw the row's layer
 * without recomposing it.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp

/** Desplaza la fila arrastrada y la eleva con escala y sombra según el progreso del levantamiento. */
private class GraphicsLayerUpdate(
    private val lifted: Boolean,
    private val offset: Animatable<Float, AnimationVector1D>,
    private val liftDelegate: State<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // A row that isn't lifted ignores the shared offset and stays in place.
        graphicsLayer.translationY = if (lifted) offset.value else 0f
        val lift = liftDelegate.value
        // Lift runs from 0 to 1 here, so full lift gives scale 1.03.
        val scale = 1f + lift * 0.03f
        graphicsLayer.scaleX = scale
        graphicsLayer.scaleY = scale
        // Shadow grows linearly, e.g. lift 0.5 gives 9 dp in pixels.
        graphicsLayer.shadowElevation = 18.dp.toPx() * lift
        graphicsLayer.shape = RoundedCornerShape(26.dp)
        graphicsLayer.clip = false
    }
}
