package com.velmera.attendance.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velmera.attendance.ui.theme.LocalPalette
import com.velmera.attendance.ui.theme.isDark
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/*
 * The small pieces every screen is built from: spacers, the brand marks, pulse rings, pills,
 * cards, section labels, the segmented choice and the ambient state behind the glass.
 */

/** Vertical gap of [h]. */
@Composable
fun VSpace(h: Dp) = Spacer(Modifier.height(h))

/** Horizontal gap of [w]. */
@Composable
fun HSpace(w: Dp) = Spacer(Modifier.width(w))

// ── Brand marks (placeholders: one solid shape each) ────────────────

/** The app icon: a rounded tile in the primary colour, [size] wide. */
@Composable
fun AppIcon(size: Dp, modifier: Modifier = Modifier) {
    Box(
        modifier
            .size(size)
            .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(size * 0.28f)),
    )
}

/** The brand mark: a disc in [color], [size] wide. */
@Composable
fun LogoMark(size: Dp, color: Color = MaterialTheme.colorScheme.primary) {
    Box(Modifier.size(size).background(color, CircleShape))
}

/** The "Presencia" name for headers. */
@Composable
fun Wordmark(modifier: Modifier = Modifier) {
    Text(
        "Presencia",
        modifier = modifier,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
    )
}

// The cap's board: a diamond across the full width, half as tall as it is wide.
private val CapShape = GenericShape { size, _ ->
    moveTo(size.width / 2f, size.height * 0.25f)
    lineTo(size.width, size.height / 2f)
    lineTo(size.width / 2f, size.height * 0.75f)
    lineTo(0f, size.height / 2f)
    close()
}

/** The student picture: a graduation cap's board in the primary colour, [size] wide. */
@Composable
fun GradCap(size: Dp) {
    Box(Modifier.size(size).background(MaterialTheme.colorScheme.primary, CapShape))
}

// ── Pulse rings ─────────────────────────────────────────────────────

/**
 * Rings that keep growing out of the centre and fading, behind [content], centred in [modifier]'s
 * bounds. Each ring takes [cycle] seconds from the centre to the edge (half the larger side), and
 * [rings] of them are spread evenly over a cycle; [phase] (a fraction of a cycle) shifts where
 * they start. A ring is [maxAlpha] opaque where it starts. With [colors] above one, the rings
 * take [color] and then the palette's background lights in turn, that many colours in all.
 */
@Composable
fun Ripple(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    rings: Int = 3,
    phase: Float = 0f,
    maxAlpha: Float = 0.3f,
    cycle: Int = 2,
    colors: Int = 1,
    content: @Composable () -> Unit,
) {
    val palette = LocalPalette.current
    val lights = if (isDark()) palette.darkLights else palette.lightLights
    val tones = (listOf(color) + lights).take(colors.coerceIn(1, lights.size + 1))
    val wave = rememberInfiniteTransition(label = "ripple").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(cycle * 1000, easing = LinearEasing)),
        label = "wave",
    )
    Box(
        modifier.drawBehind {
            // Read here, so the rings redraw each frame without recomposing the content.
            val outer = size.maxDimension / 2f
            val inner = outer * 0.3f
            for (i in 0 until rings) {
                val p = (wave.value + phase + i.toFloat() / rings) % 1f
                drawCircle(
                    tones[i % tones.size].copy(alpha = maxAlpha * (1f - p)),
                    radius = inner + (outer - inner) * p,
                    center = Offset(size.width / 2f, size.height / 2f),
                )
            }
        },
        contentAlignment = Alignment.Center,
    ) { content() }
}

// ── Labels and surfaces ─────────────────────────────────────────────

/** A small rounded label: [text] in [color] on a faint wash of it. */
@Composable
fun Pill(text: String, color: Color, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        color = color,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * A glass surface holding [content]. With [onClick] the whole card is a button: it sinks while
 * pressed and taps with the app's haptic.
 */
@Composable
fun Card(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(24.dp)
    if (onClick == null) {
        Box(modifier.glass(shape)) { content() }
        return
    }
    val source = remember { MutableInteractionSource() }
    val tap = tapAction(onClick)
    Box(
        modifier
            .pressScale(source)
            .glass(shape)
            .clickable(interactionSource = source, indication = ripple(), role = Role.Button, onClick = tap),
    ) { content() }
}

/** A tinted glass card for notices; [tint] colours the glass and its rim. */
@Composable
fun Banner(tint: Color, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().glass(tint = tint).padding(16.dp), content = content)
}

/** The small heading over a group of settings or a list. */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier.padding(top = 22.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * A segmented single choice: each option is a label and whether it is the one chosen, and
 * [onPick] gets the index tapped. With [allowOff] the first option is an "off" choice, shown
 * muted rather than in the accent when chosen.
 */
@Composable
fun ChoiceRow(
    options: List<Pair<String, Boolean>>,
    allowOff: Boolean = false,
    onPick: (Int) -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val tapBuzz = LocalTapBuzz.current
    Row(
        Modifier
            .fillMaxWidth()
            .glass(RoundedCornerShape(50), elevation = 4.dp)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        options.forEachIndexed { index, (label, chosen) ->
            val off = allowOff && index == 0
            val fill by animateColorAsState(
                when {
                    !chosen -> Color.Transparent
                    off -> colors.onSurfaceVariant.copy(alpha = 0.22f)
                    else -> colors.primary
                },
                tween(200, easing = Motion.EaseOut),
                label = "choice",
            )
            Box(
                Modifier
                    .weight(1f)
                    .heightIn(min = 40.dp)
                    .clip(RoundedCornerShape(50))
                    .background(fill)
                    .selectable(selected = chosen, role = Role.RadioButton) { tapBuzz(); onPick(index) }
                    .padding(horizontal = 8.dp, vertical = 9.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (chosen && !off) colors.onPrimary else colors.onSurface,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

// ── Motion helpers ──────────────────────────────────────────────────

/**
 * A value that waits [delayMs], then springs from 0 to 1, overshooting a little before it
 * settles: drive a staggered entrance with it.
 */
@Composable
fun popIn(delayMs: Long): Float {
    val value = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        delay(delayMs)
        value.animateTo(1f, spring(dampingRatio = 0.55f, stiffness = 300f))
    }
    return value.value
}

/**
 * What the backdrop behind the glass follows: the page shown ([pageSeed], which lays out the
 * colour blobs) and pulses, which briefly brighten them.
 */
object Ambient {
    /** The seed of the current page's blob layout. */
    var pageSeed by mutableIntStateOf(0)
        private set

    private val pulseFlow = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** One item per pulse. */
    val pulses: SharedFlow<Unit> = pulseFlow.asSharedFlow()

    /** Moves the blobs to the layout of the page called [name]; each name has its own. */
    fun page(name: String) {
        pageSeed = name.hashCode()
    }

    /** Brightens the backdrop for a moment. */
    fun pulse() {
        pulseFlow.tryEmit(Unit)
    }
}

/** A glow raised where a finger touched the backdrop; [progress] runs from 0 to 1 as it fades. */
internal class TouchGlow(val at: Offset) {
    val progress = Animatable(0f)
}
