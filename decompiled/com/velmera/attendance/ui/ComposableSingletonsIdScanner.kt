/*
 * Holds three shared button labels drawn in white. Type it instead uses 80 percent alpha, so it
 * looks dimmer than Cancel and Open Settings.
 */
package com.velmera.attendance.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsIdScanner {
  @JvmField
  internal val lambda1742719574: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = Color.White)
  }

  @JvmField
  internal val lambda1726403490: @Composable RowScope.() -> Unit = {
    Text("Open Settings", color = Color.White)
  }

  @JvmField
  internal val lambda_1722845789: @Composable RowScope.() -> Unit = {
    Text("Type it instead", color = Color.White.copy(alpha = 0.8f))
  }
}
