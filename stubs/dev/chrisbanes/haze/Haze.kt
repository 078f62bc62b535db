/*
 * Stand-in for the haze library's core (dev.chrisbanes.haze 2.x), which can't be had whole: its
 * blur module and haze-utils are not served. Only the members Glass.kt calls are here. A
 * HazeState names a backdrop layer, hazeSource marks that layer, and HazeInput.Backdrop points a
 * blurred surface at it; the blurring itself is in blur/HazeBlur.kt.
 */
package dev.chrisbanes.haze

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** The backdrop layer that blurred surfaces read. */
class HazeState

/** A [HazeState] kept across recompositions. */
@Composable
fun rememberHazeState(): HazeState = remember { HazeState() }

/**
 * Marks this layout as the backdrop of [state]. The stand-in does not blur, so it needs nothing
 * from the layer and leaves it as it is.
 */
@Suppress("UNUSED_PARAMETER")
fun Modifier.hazeSource(state: HazeState): Modifier = this

/** What a blurred surface shows through. */
sealed interface HazeInput {
    /** The backdrop layer of [state], behind the surface. */
    class Backdrop(val state: HazeState) : HazeInput
}
