/*
 * Stand-in for haze's blur module (dev.chrisbanes.haze.blur), which is not served. It does what
 * haze does where it cannot blur: behind the surface's content it draws the fallback tint, or, when
 * no fallback is set, the tints of the colour effects in turn. Blur radius, background colour and
 * noise are kept in the style but not drawn.
 */
package dev.chrisbanes.haze.blur

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import dev.chrisbanes.haze.HazeInput

/** A colour effect laid over the blurred backdrop. */
class HazeColorEffect private constructor(val color: Color) {
    companion object {
        /** Tints the backdrop with [color], its alpha included. */
        fun tint(color: Color): HazeColorEffect = HazeColorEffect(color)
    }
}

/** How a blurred surface looks; built with [HazeBlurStyle]. */
class HazeBlurStyle internal constructor(
    val blurRadius: Dp,
    val backgroundColor: Color,
    val colorEffects: List<HazeColorEffect>,
    val fallbackColorEffect: HazeColorEffect?,
    val noiseFactor: Float,
) {
    /** The setters a style block calls. */
    class Builder {
        private var radius = Dp.Unspecified
        private var background = Color.Unspecified
        private var effects = emptyList<HazeColorEffect>()
        private var fallback: HazeColorEffect? = null
        private var noise = 0f

        fun blurRadius(radius: Dp) { this.radius = radius }
        fun backgroundColor(color: Color) { background = color }
        fun colorEffects(effects: List<HazeColorEffect>) { this.effects = effects }
        fun fallbackColorEffect(effect: HazeColorEffect) { fallback = effect }
        fun noiseFactor(factor: Float) { noise = factor }

        internal fun build() = HazeBlurStyle(radius, background, effects, fallback, noise)
    }
}

/** Builds a [HazeBlurStyle] from the settings made in [block]. */
fun HazeBlurStyle(block: HazeBlurStyle.Builder.() -> Unit): HazeBlurStyle =
    HazeBlurStyle.Builder().apply(block).build()

/**
 * Draws [input]'s blurred backdrop behind this layout in [style]. As where haze cannot blur, the
 * fallback tint (else each tint) fills the layout's bounds, clipped by what comes before.
 */
@Suppress("UNUSED_PARAMETER")
fun Modifier.hazeBlur(input: HazeInput, style: HazeBlurStyle): Modifier = drawBehind {
    val tints = style.fallbackColorEffect?.let { listOf(it) } ?: style.colorEffects
    tints.forEach { drawRect(it.color) }
}
