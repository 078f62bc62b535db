/*
 * Keeps two fixed composable contents as shared static lambdas: the opening screen inside an
 * animated-visibility scope and a 112 dp app icon.
 */
package com.velmera.attendance.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsAppRoot {
  @JvmField
  internal val lambda_1925153824: @Composable AnimatedVisibilityScope.() -> Unit = {
    OpeningScreen()
  }

  @JvmField
  internal val lambda1658658919: @Composable () -> Unit = {
    AppIcon(112.dp)
  }
}
