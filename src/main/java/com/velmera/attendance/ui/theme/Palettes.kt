/*
 * Maps each accent to a fixed set of dark-mode, light-mode and background colours, and exposes the
 * chosen set to composables through a composition local that falls back to the green accent when
 * nothing is provided. The `when` is an expression with no `else`, so it must cover every accent
 * and a new accent will not compile until it gets a branch here. Each call builds a new Palette,
 * but data-class equality makes two palettes for the same accent compare equal. Because the local
 * is static, providing a different palette recomposes the whole subtree under the provider instead
 * of only the places that read it.
 */
package com.velmera.attendance.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.velmera.attendance.data.Accent

/** Active palette; default is the green accent. */
val LocalPalette = staticCompositionLocalOf<Palette> { palette(Accent.GREEN) }

/** Returns the colours for the given accent. */
fun palette(accent: Accent): Palette = when (accent) {
    // Composables that read LocalPalette with no provider above them get these values, because the
    // local's default factory calls palette with this accent.
    Accent.GREEN -> Palette(
        darkPrimary = Color(0xFF22C55E),
        darkPressed = Color(0xFF16A34A),
        darkOnPrimary = Color(0xFF06210F),
        lightPrimary = Color(0xFF15803D),
        lightPressed = Color(0xFF116232),
        gradient = listOf(Color(0xFF22C55E), Color(0xFF0F7A37)),
        darkLights = listOf(Color(0xFF16A34A), Color(0xFF0D9488), Color(0xFF65A30D)),
        lightLights = listOf(Color(0xFF86EFAC), Color(0xFF5EEAD4), Color(0xFFBEF264)),
        lightPage = Color(0xFFEAF4EE),
        lightWash = Color(0xFFF1FAF4),
    )
    // Each branch gives exactly three colours in each of darkLights and lightLights.
    Accent.OCEAN -> Palette(
        darkPrimary = Color(0xFF38BDF8),
        darkPressed = Color(0xFF0EA5E9),
        darkOnPrimary = Color(0xFF04223A),
        lightPrimary = Color(0xFF0369A1),
        lightPressed = Color(0xFF075985),
        gradient = listOf(Color(0xFF38BDF8), Color(0xFF1D4ED8)),
        darkLights = listOf(Color(0xFF2563EB), Color(0xFF0891B2), Color(0xFF6366F1)),
        lightLights = listOf(Color(0xFF93C5FD), Color(0xFF67E8F9), Color(0xFFA5B4FC)),
        lightPage = Color(0xFFEAF1F8),
        lightWash = Color(0xFFF1F6FB),
    )
    // Here, as for rose and sunset, the gradient runs from darkPrimary to lightPrimary.
    Accent.VIOLET -> Palette(
        darkPrimary = Color(0xFFA78BFA),
        darkPressed = Color(0xFF8B5CF6),
        darkOnPrimary = Color(0xFF1E0B4B),
        lightPrimary = Color(0xFF6D28D9),
        lightPressed = Color(0xFF5B21B6),
        gradient = listOf(Color(0xFFA78BFA), Color(0xFF6D28D9)),
        darkLights = listOf(Color(0xFF7C3AED), Color(0xFFC026D3), Color(0xFF4F46E5)),
        lightLights = listOf(Color(0xFFC4B5FD), Color(0xFFF0ABFC), Color(0xFFA5B4FC)),
        lightPage = Color(0xFFF1EEF9),
        lightWash = Color(0xFFF6F3FC),
    )
    Accent.ROSE -> Palette(
        darkPrimary = Color(0xFFFB7185),
        darkPressed = Color(0xFFF43F5E),
        darkOnPrimary = Color(0xFF3F0815),
        lightPrimary = Color(0xFFBE123C),
        lightPressed = Color(0xFF9F1239),
        gradient = listOf(Color(0xFFFB7185), Color(0xFFBE123C)),
        darkLights = listOf(Color(0xFFE11D48), Color(0xFFDB2777), Color(0xFFF97316)),
        lightLights = listOf(Color(0xFFFDA4AF), Color(0xFFF9A8D4), Color(0xFFFDBA74)),
        lightPage = Color(0xFFF9EEF0),
        lightWash = Color(0xFFFCF4F5),
    )
    Accent.SUNSET -> Palette(
        darkPrimary = Color(0xFFFB923C),
        darkPressed = Color(0xFFF97316),
        darkOnPrimary = Color(0xFF3B1404),
        lightPrimary = Color(0xFFC2410C),
        lightPressed = Color(0xFF9A3412),
        gradient = listOf(Color(0xFFFB923C), Color(0xFFC2410C)),
        darkLights = listOf(Color(0xFFEA580C), Color(0xFFDC2626), Color(0xFFCA8A04)),
        lightLights = listOf(Color(0xFFFDBA74), Color(0xFFFCA5A5), Color(0xFFFDE68A)),
        lightPage = Color(0xFFFAF0E8),
        lightWash = Color(0xFFFCF6F0),
    )
    // Unlike the other branches, this gradient does not start at darkPrimary: it starts at the
    // first darkLights colour and ends at lightPressed.
    Accent.GRAPHITE -> Palette(
        darkPrimary = Color(0xFFE5E7EB),
        darkPressed = Color(0xFFD1D5DB),
        darkOnPrimary = Color(0xFF111827),
        lightPrimary = Color(0xFF374151),
        lightPressed = Color(0xFF1F2937),
        gradient = listOf(Color(0xFF6B7280), Color(0xFF1F2937)),
        darkLights = listOf(Color(0xFF6B7280), Color(0xFF9CA3AF), Color(0xFF4B5563)),
        lightLights = listOf(Color(0xFFD1D5DB), Color(0xFFE5E7EB), Color(0xFFCBD5E1)),
        lightPage = Color(0xFFEEF0F2),
        lightWash = Color(0xFFF5F6F7),
    )
}
