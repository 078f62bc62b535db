/*
 * Supplies label content as a three-argument function. Each call passes the fixed text "Remove" to
 * l0.b, with the color read from colors.c() and the given composer, and ignores its scope and Int
 * arguments.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.m0
import androidx.compose.material3.h
import androidx.compose.material3.l0
import androidx.compose.runtime.g

private class RemoveLabelContent(
    private val colors: h,
) : (
    m0, g, Int
) -> Unit {
    override fun invoke(
        textButtonScope: m0,
        composer: g,
        changed: Int,
    ) {
        val text = "Remove"
        
        // Every other styling argument is left null, zero or false. changed, changed1 and default
        // get fixed values rather than the caller's Int.
        l0.b(
            text = text,
            modifier = null,
            color = colors.c(),
            autoSize = null,
            fontSize = 0L,
            fontStyle = null,
            fontWeight = null,
            fontFamily = null,
            letterSpacing = 0L,
            textDecoration = null,
            textAlign = null,
            lineHeight = 0L,
            overflow = 0,
            softWrap = false,
            maxLines = 0,
            minLines = 0,
            onTextLayout = null,
            style = null,
            composer = composer,
            changed = 6,
            changed1 = 0,
            default = 262138,
        )
    }
}
