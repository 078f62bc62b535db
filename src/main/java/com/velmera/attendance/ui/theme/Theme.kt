package com.velmera.attendance.ui.theme

import android.app.Activity

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

import com.velmera.attendance.data.Accent
import com.velmera.attendance.data.ThemeMode

/**
 * Tema "Presencia": esquemas de color claro y oscuro, escala tipográfica
 * y paleta de acento para el resto de la UI.
 */

// ─── Mapping a tipografía ────────────────────────────────────────
private val Type = Typography().let { base ->
    base.copy(
        displayLarge = base.displayLarge.copy(fontWeight = FontWeight.Bold, fontSize = 88.sp, lineHeight = 92.sp, letterSpacing = (-3).sp),
        displayMedium = base.displayMedium.copy(fontWeight = FontWeight.Bold, fontSize = 56.sp, lineHeight = 60.sp, letterSpacing = (-1.5).sp),
        headlineLarge = base.headlineLarge.copy(fontWeight = FontWeight.SemiBold, letterSpacing = (-0.8).sp),
        headlineMedium = base.headlineMedium.copy(fontWeight = FontWeight.SemiBold, letterSpacing = (-0.5).sp),
        headlineSmall = base.headlineSmall.copy(fontWeight = FontWeight.Medium, letterSpacing = (-0.3).sp),
        titleLarge = base.titleLarge.copy(fontWeight = FontWeight.Medium),
        titleMedium = base.titleMedium.copy(fontWeight = FontWeight.Normal),
        labelLarge = base.labelLarge.copy(fontWeight = FontWeight.Medium, fontSize = 16.sp),
        // label con espaciado amplio
        labelSmall = TextStyle(fontWeight = FontWeight.Medium, fontSize = 12.sp, letterSpacing = 1.2.sp),
    )
}

/**
 * PresenciaTheme overwrites the primary, secondary and their on/container roles with the accent,
 * so the dark theme keeps only the surface, text, tertiary, error and outline values set here.
 */
private val Dark = darkColorScheme(
    // primarios / sobre primario
    primary = brandPrimary, onPrimary = brandOnPrimary, primaryContainer = brandPrimaryPressed,
    onPrimaryContainer = brandOnPrimary,
    secondary = brandPrimary, onSecondary = brandOnPrimary, secondaryContainer = brandSurfaceHigh,
    onSecondaryContainer = brandTextPrimary, tertiary = brandAmber,
    // superficies / fondos
    onTertiary = brandBackground, background = brandBackground, onBackground = brandTextPrimary,
    surface = brandSurface, onSurface = brandTextPrimary,
    surfaceVariant = brandSurfaceRaised, onSurfaceVariant = brandTextSecondary,
    surfaceContainerLowest = brandBackground, surfaceContainerLow = brandBackground,
    surfaceContainer = brandSurface, surfaceContainerHigh = brandSurfaceRaised,
    surfaceContainerHighest = brandSurfaceHigh,
    // error / contorno
    error = brandError, onError = brandBackground,
    outline = brandOutline, outlineVariant = brandHairline,
)

/**
 * After the accent copy, the light on-colors used with primary and secondary still come from here.
 */
private val Light = lightColorScheme(
    primary = lightPrimary, onPrimary = lightOnPrimary, primaryContainer = lightPrimaryPressed,
    onPrimaryContainer = lightOnPrimary,
    secondary = lightPrimary, onSecondary = lightOnPrimary, secondaryContainer = lightSurfaceHigh,
    onSecondaryContainer = lightTextPrimary, tertiary = lightAmber,
    // superficies / fondos
    onTertiary = lightOnPrimary, background = lightBackground, onBackground = lightTextPrimary,
    surface = lightSurface, onSurface = lightTextPrimary,
    surfaceVariant = lightSurfaceRaised, onSurfaceVariant = lightTextSecondary,
    surfaceContainerLowest = lightSurface, surfaceContainerLow = lightBackground,
    surfaceContainer = lightSurface, surfaceContainerHigh = lightSurfaceRaised,
    surfaceContainerHighest = lightSurfaceHigh,
    // error / contorno
    error = lightError, onError = lightOnPrimary,
    outline = lightOutline, outlineVariant = lightHairline,
)

// ─── Semantic palette ────────────────────────────────────────────
// hora tarde
val lateColor: Color
    /**
     * Tertiary comes from the base scheme and is never replaced by the accent, so the late color
     * is the same whichever accent is chosen.
     */
    @Composable get() = MaterialTheme.colorScheme.tertiary

// ─── Theme public signature ──────────────────────────────────────
/**
 * Tema aplicado al contenido; el modo decide entre esquema claro, oscuro
 * o el del sistema, y el acento se provee vía [LocalPalette].
 */
@Composable
fun PresenciaTheme(
    mode: ThemeMode,
    accent: Accent? = Accent.GREEN,
    content: @Composable () -> Unit,
) {
    val darkTheme = when (mode) {
        ThemeMode.LIGHT  -> false
        ThemeMode.DARK   -> true
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
    }
    val view = LocalView.current
    // Edit-mode previews have no real window, so bar styling is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar icons follow each
        // darkTheme change, including system switches under SYSTEM.
        SideEffect {
            // A context that is not an Activity itself, such as a wrapper, gives a null window
            // here, and the bar icons keep their current appearance.
            val window = (view.context as? Activity)?.window
            if (window != null) {
                val insets = WindowCompat.getInsetsController(window, view)
                // Iconos de barras oscuros en modo claro, claros en modo oscuro
                insets.isAppearanceLightStatusBars = !darkTheme
                insets.isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }
    val pal = palette(accent ?: Accent.GREEN)
    // Sobrescribe sólo los primarios con la paleta del acento; todo lo demás
    // (fondos, superficies, texto) queda del esquema base.
    val themedScheme = if (darkTheme) {
        // In dark mode the accent also supplies the on-colors, so every dark accent brings its own
        // contrast pair.
        Dark.copy(
            primary = pal.darkPrimary,
            onPrimary = pal.darkOnPrimary, primaryContainer = pal.darkPressed,
            onPrimaryContainer = pal.darkOnPrimary, secondary = pal.darkPrimary,
            onSecondary = pal.darkOnPrimary,
        )
    } else {
        // In light mode the accent replaces only primary, primaryContainer and secondary.
        // onPrimary, onPrimaryContainer and onSecondary stay lightOnPrimary, so each accent's
        // light colors must read well under that one on-color.
        Light.copy(
            primary = pal.lightPrimary,
            primaryContainer = pal.lightPressed,
            secondary = pal.lightPrimary,
        )
    }
    // Paleta de acento accesible al resto de la UI; M3 con la escala tipográfica
    CompositionLocalProvider(
        LocalPalette provides pal,
    ) {
        MaterialTheme(
            colorScheme = themedScheme, typography = Type, content = content,
        )
    }
}

// Oscuro si el fondo del esquema actual tiene luminancia baja
@Composable
fun isDark(): Boolean =
    MaterialTheme.colorScheme.background.luminance() < 0.5f
