/*
 * Holds the guide's shared composable contents: nine Art illustrations, Skip and Back labels, a
 * flowing row of four pills that appear one after another, and app icons at two sizes. Each is a
 * static field built once with the object.
 */
package com.velmera.attendance.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsGuide {
  @JvmField
  internal val lambda239936192: @Composable () -> Unit = {
    ArtNewClass()
  }

  @JvmField
  internal val lambda915628801: @Composable () -> Unit = {
    ArtStart()
  }

  @JvmField
  internal val lambda1591321410: @Composable () -> Unit = {
    ArtApprove()
  }

  @JvmField
  internal val lambda_2027953277: @Composable () -> Unit = {
    ArtCount()
  }

  @JvmField
  internal val lambda_1352260668: @Composable () -> Unit = {
    ArtExport()
  }

  @JvmField
  internal val lambda_1025624441: @Composable () -> Unit = {
    ArtLink()
  }

  @JvmField
  internal val lambda_349931832: @Composable () -> Unit = {
    ArtWait()
  }

  @JvmField
  internal val lambda325760777: @Composable () -> Unit = {
    ArtLooking()
  }

  @JvmField
  internal val lambda1001453386: @Composable () -> Unit = {
    ArtPresent()
  }

  @JvmField
  internal val lambda1438776828: @Composable RowScope.() -> Unit = {
    Text("Skip")
  }

  @JvmField
  internal val lambda1098284437: @Composable RowScope.() -> Unit = {
    Text("Back")
  }

  /**
   * The opt-in is needed because this lambda runs in FlowRowScope, an experimental layout API.
   */
  @OptIn(ExperimentalLayoutApi::class)
  @JvmField
  internal val lambda2044085494: @Composable FlowRowScope.() -> Unit = {
    listOf("Presencia", "SF2", "Excel", "Word").forEachIndexed({ i, label ->
      val f = popIn(i * 90L + 200L)
      // Staggered fade and slide-up as each pill pops in.
      val onDraw = remember(f) {
        // The delays passed to popIn grow by 90 per index from 200, so Presencia gets 200, SF2
        // 290, Excel 380 and Word 470. remember keys this block on f, so a new block is built only
        // when f changes.
        fun GraphicsLayerScope.() {
          // With f at 0 a pill is invisible and 30 px low, at 0.5 it is half visible and 15 px
          // low, and at 1 it is fully visible at rest. Only alpha is clamped, so the offset
          // follows f outside 0..1.
          alpha = f.coerceIn(0.0f, 1.0f)
          translationY = (1.0f - f) * 30.0f
        }
      }
      Box(Modifier.graphicsLayer(onDraw)) { Pill(label, MaterialTheme.colorScheme.primary) }
    })
  }

  @JvmField
  internal val lambda1038709032: @Composable () -> Unit = {
    AppIcon(84.dp)
  }

  @JvmField
  internal val lambda_1422782625: @Composable () -> Unit = {
    AppIcon(96.dp)
  }
}
