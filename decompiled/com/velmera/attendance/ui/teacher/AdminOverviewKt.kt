/*
 * Holds one stored lambda that takes a g and an Int and passes the ic_back drawable and the label
 * "Close" to s.b when it.D allows it, and otherwise calls it.A().
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.material3.s
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.graphics.r
import androidx.compose.ui.res.a

import com.velmera.attendance.R

object `ComposableSingletons$AdminOverviewKt` {
  internal var `lambda$-1142323985`: (g, Int) -> Unit = b.b(-1142323985,
      false) { it: g, i: Int ->
    h.d(it, "C167@9717L35,167@9712L70:AdminOverview.kt#sr2rn0")
    // With i = 2 the first argument is false, because (2 and 3) == 2. With i = 3 it is true, so
    // the branch depends on both low bits of i.
    if (it.D((i and 0x3) != 0x2, i and 0x1)) {
      if (h.c()) {
        h.h(-1142323985, i, -1,
            "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminOverviewKt.lambda\$-1142323985.<anonymous> (AdminOverview.kt:167)")
      }
      s.b(a.a(R.drawable.ic_back, it, 0), "Close", null, r.b.e(), it,
          0xc30 or androidx.compose.ui.graphics.painter.a.f, 4)
      if (h.c()) {
        h.g()
      }
    } else {
      it.A()
    }
  } as (g, Int) -> Unit
}
