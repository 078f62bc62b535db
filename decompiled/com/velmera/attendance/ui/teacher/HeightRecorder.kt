package com.velmera.attendance.ui.teacher

import androidx.compose.ui.unit.IntSize

/** Guarda la altura medida de cada fila según su id. */
private class HeightRecorder(
    private val heights: HashMap<String, Int>,
    private val id: String
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        // A later measurement for the same id overwrites the stored height.
        heights[id] = size.height
    }
}
