package com.velmera.attendance.ui.theme

import androidx.compose.ui.graphics.Color

/** Colours for one accent variant, for dark and light mode. */
data class Palette(
    // dark mode
    val darkPrimary: Color, val darkPressed: Color, val darkOnPrimary: Color,
    // light mode
    val lightPrimary: Color, val lightPressed: Color,
    // backgrounds
    val gradient: List<Color>,
    val darkLights: List<Color>,
    val lightLights: List<Color>,
    val lightPage: Color,
    val lightWash: Color,
)
