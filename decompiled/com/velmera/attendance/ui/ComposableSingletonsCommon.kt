/*
 * Holds one shared composable lambda that draws nothing at all.
 */
package com.velmera.attendance.ui

import androidx.compose.runtime.Composable

internal object ComposableSingletonsCommon {
  @JvmField
  internal val lambda_2119794620: @Composable () -> Unit = {
  }
}
