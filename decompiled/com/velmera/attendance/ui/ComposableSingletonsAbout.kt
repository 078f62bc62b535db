/*
 * Holds the fixed contents of three buttons as composable lambdas. They are built once when the
 * object initializes and exposed as static fields through @JvmField, so every use shares the same
 * instance instead of creating a new lambda.
 */
package com.velmera.attendance.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velmera.attendance.R

internal object ComposableSingletonsAbout {
  @JvmField
  internal val lambda594228454: @Composable RowScope.() -> Unit = {
    Text("Later")
  }

  /**
   * The icon has a null content description, so the Update text beside it is what describes the
   * button. Icon and text share the primary color.
   */
  @JvmField
  internal val lambda521400989: @Composable RowScope.() -> Unit = {
    Icon(painterResource(R.drawable.ic_download),
        null,
        Modifier.size(18.dp), MaterialTheme.colorScheme.primary)
    HSpace(6.dp)
    Text("Update", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
  }

  @JvmField
  internal val lambda1750523989: @Composable RowScope.() -> Unit = {
    Icon(painterResource(R.drawable.ic_alert),
        null,
        Modifier.size(18.dp))
    HSpace(8.dp)
    Text("Send a problem report")
  }
}
