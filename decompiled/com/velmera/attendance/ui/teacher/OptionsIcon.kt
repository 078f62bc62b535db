/*
 * Draws the options icon for a class tile, with a content description that names the class so that
 * screen readers can tell tiles apart.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.velmera.attendance.R
import com.velmera.core.SchoolClass

private class OptionsIcon(
    private val c: SchoolClass
) {
    @Composable
    operator fun invoke() {
        Icon(
            painterResource(R.drawable.ic_more),
            contentDescription = "Options for ${c.name}"
        )
    }
}
