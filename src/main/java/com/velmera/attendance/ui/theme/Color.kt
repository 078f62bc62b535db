package com.velmera.attendance.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colour tokens of the two base schemes in [PresenciaTheme]. The accent replaces the primaries
 * (see [palette]); surfaces, text, the late amber, error and outlines come from here.
 */

// ─── Dark ────────────────────────────────────────────────────────
val brandPrimary = Color(0xFF22C55E)
val brandOnPrimary = Color(0xFF06210F)
val brandPrimaryPressed = Color(0xFF16A34A)
val brandBackground = Color(0xFF0B0F0D)
val brandSurface = Color(0xFF131816)
val brandSurfaceRaised = Color(0xFF1B211E)
val brandSurfaceHigh = Color(0xFF242B28)
val brandTextPrimary = Color(0xFFF1F5F3)
val brandTextSecondary = Color(0xFFA3AFA9)
// late check-ins
val brandAmber = Color(0xFFFBBF24)
val brandError = Color(0xFFF87171)
val brandOutline = Color(0xFF3C4742)
val brandHairline = Color(0xFF28302C)

// ─── Light ───────────────────────────────────────────────────────
val lightPrimary = Color(0xFF15803D)
// white, so that every accent's light primary reads under it
val lightOnPrimary = Color(0xFFFFFFFF)
val lightPrimaryPressed = Color(0xFF116232)
val lightBackground = Color(0xFFF3F6F4)
val lightSurface = Color(0xFFFFFFFF)
val lightSurfaceRaised = Color(0xFFF0F3F1)
val lightSurfaceHigh = Color(0xFFE4EAE6)
val lightTextPrimary = Color(0xFF111814)
val lightTextSecondary = Color(0xFF55605A)
// darker than the dark scheme's amber, so late text stays readable on white
val lightAmber = Color(0xFFB45309)
val lightError = Color(0xFFC62828)
val lightOutline = Color(0xFFBFC9C3)
val lightHairline = Color(0xFFE0E6E2)
