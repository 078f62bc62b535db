package com.velmera.attendance.ui

import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.velmera.attendance.data.ButtonStyle
import com.velmera.attendance.data.Vibration

/** Plays a one-shot vibration with [level]'s duration and amplitude. Does
 *  nothing when there is no vibrator or [level] is [Vibration.OFF]. */
private fun Vibrator?.buzz(level: Vibration) {
    // OFF returns before an effect is built, so its millis and amplitude never reach
    // createOneShot.
    if (this != null && level != Vibration.OFF && hasVibrator()) {
        vibrate(VibrationEffect.createOneShot(level.millis, level.amplitude))
    }
}

/** The app-wide tap haptic; a no-op unless supplied by [TapBuzzProvider]. */
val LocalTapBuzz = compositionLocalOf<() -> Unit> { {} }

/**
 * Supplies the app-wide tap haptic at [level] via [LocalTapBuzz]. The
 * [Vibrator] is looked up once per [level] and context rather than on
 * every tap.
 */
@Composable
fun TapBuzzProvider(level: Vibration, content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Keeping one lambda instance means readers of LocalTapBuzz recompose only when level or
    // context changes, not on every recomposition here.
    val tapBuzz = remember(level, context) {
        // This may be null; buzz takes a nullable receiver and skips null itself.
        val vibrator = context.getSystemService(Vibrator::class.java)
        val buzzAtLevel: () -> Unit = { vibrator.buzz(level) }
        buzzAtLevel
    }
    CompositionLocalProvider(LocalTapBuzz provides tapBuzz, content = content)
}

/**
 * Returns a function that buzzes once at the level it is given. Used by
 * [VibrationChoice] so picking a level lets the user feel it right away.
 */
@Composable
fun rememberPreviewBuzz(): (Vibration) -> Unit {
    val context = LocalContext.current
    return remember(context) {
        val vibrator = context.getSystemService(Vibrator::class.java)
        val buzzAt: (Vibration) -> Unit = { level: Vibration -> vibrator.buzz(level) }
        buzzAt
    }
}

/** Wraps [onClick] so it also fires the app-wide tap haptic. */
@Composable
fun tapAction(onClick: () -> Unit): () -> Unit {
    val tapBuzz = LocalTapBuzz.current
    // The haptic runs before onClick, so it still fires if onClick throws. An onClick lambda that
    // is new on each recomposition also rebuilds this wrapper.
    return remember(tapBuzz, onClick) { { tapBuzz(); onClick() } }
}

/** Picker for [ButtonStyle], in [ButtonStyle.entries] order; each label is
 *  the enum's own name in title case. */
@Composable
fun ButtonStyleChoice(current: ButtonStyle, onPick: (ButtonStyle) -> Unit) {
    val styles = ButtonStyle.entries
    // Each label is paired with its selected flag; for example, a name ABC becomes "Abc".
    val labels = styles.map { it.name.lowercase().replaceFirstChar(Char::uppercase) to (current == it) }
    val onChoose = remember(styles, onPick) {
        { i: Int -> onPick(styles[i]) }
    }
    ChoiceRow(labels, onPick = onChoose)
}

/** Picker for [Vibration], in [Vibration.entries] order; each label is the
 *  enum's own name in title case. */
@Composable
fun VibrationChoice(current: Vibration, onPick: (Vibration) -> Unit) {
    // Preview pulses with the level just tapped, before it's committed.
    val previewBuzz = rememberPreviewBuzz()
    val levels = Vibration.entries
    val labels = levels.map { it.name.lowercase().replaceFirstChar(Char::uppercase) to (current == it) }
    val onChoose = remember(previewBuzz, onPick) {
        { i: Int ->
            val picked = Vibration.entries[i]
            // Picking OFF gives no pulse, since buzz skips that level.
            previewBuzz(picked)
            onPick(picked)
        }
    }
    CompositionLocalProvider(LocalTapBuzz provides {}) { ChoiceRow(labels, allowOff = true, onPick = onChoose) }
}
