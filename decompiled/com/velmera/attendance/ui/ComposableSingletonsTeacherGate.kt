/*
 * Holds the teacher gate's shared composable contents: a title-and-hint block for animated
 * content, app icons at 64 and 56 dp, and plain button labels. Some fields hold identical content,
 * such as the two Use another Google account labels and the two 56 dp icons, yet they remain
 * separate objects.
 */
package com.velmera.attendance.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsTeacherGate {
  /**
   * Receives the animated target as a pair: the first value is the centred title and the second is
   * an optional hint shown beneath it.
   */
  @JvmField
  internal val lambda_80842915: @Composable AnimatedContentScope.(Pair<String, String?>) -> Unit = { slot ->
    val label = slot.first
    val hint = slot.second
    val alignment = Alignment.CenterHorizontally
    Column(horizontalAlignment = alignment) {
      Text(label,
          fontWeight = FontWeight.SemiBold,
          textAlign = TextAlign.Center,
          style = MaterialTheme.typography.titleMedium)
      // A null hint drops both the 6 dp spacer and the hint text, so the column holds only the
      // title with no gap after it.
      if (hint != null) {
        VSpace(6.dp)
        Text(hint,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center)
      }
    }
  }

  @JvmField
  internal val lambda1569616038: @Composable () -> Unit = {
    AppIcon(64.dp)
  }

  @JvmField
  internal val lambda1079966978: @Composable () -> Unit = {
    AppIcon(56.dp)
  }

  @JvmField
  internal val lambda158382859: @Composable RowScope.() -> Unit = {
    Text("Edit my request")
  }

  @JvmField
  internal val lambda_953016590: @Composable RowScope.() -> Unit = {
    Text("Use another Google account")
  }

  @JvmField
  internal val lambda_731822888: @Composable () -> Unit = {
    AppIcon(56.dp)
  }

  @JvmField
  internal val lambda_1533661164: @Composable RowScope.() -> Unit = {
    Text("Use another Google account")
  }

  @JvmField
  internal val lambda_1134994851: @Composable RowScope.() -> Unit = {
    Text("Switch to student mode", color = MaterialTheme.colorScheme.onSurfaceVariant)
  }
}
