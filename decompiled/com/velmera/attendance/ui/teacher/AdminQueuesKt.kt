/*
 * Holds six stored lambdas for AdminQueues that each take an m0, a g and an Int and emit fixed
 * content: a receipt label with the ic_import drawable, and the labels Confirm, Save dates,
 * Approve, Copy and Read and confirmed. Every lambda follows the same order. It reports its
 * call-site string to h.d and then tests it.D. If h.c() is true, it brackets the work with h.h and
 * h.g. If it.D returns false, it calls it.A() instead. The m0 argument is never read. Each key
 * number goes both to b.b and to h.h, so the two must stay equal.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.m0
import androidx.compose.foundation.layout.p0
import androidx.compose.material3.l0
import androidx.compose.material3.s
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.res.a
import androidx.compose.ui.unit.c

import com.velmera.attendance.R

object `ComposableSingletons$AdminQueuesKt` {
  /**
   * The lambda is built once through b.b with its key and false, then kept in this field, so every
   * caller reads the same instance instead of a new one.
   */
  internal var `lambda$-225453745`: (m0, g, Int) -> Unit =
      b.b(-225453745, false) { _: m0, it: g, i: Int ->
    h.d(it, "C205@12630L37,205@12625L71,205@12698L56:AdminQueues.kt#sr2rn0")
    // The mask 0x11 keeps bits 0 and 4. For i = 0x10 the test is false, while i = 0x11 or i = 0
    // makes it true.
    if (it.D((i and 0x11) != 0x10, i and 0x1)) {
      if (h.c()) {
        h.h(-225453745, i, -1,
            "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminQueuesKt.lambda\$-225453745.<anonymous> (AdminQueues.kt:205)")
      }
      // The drawable is sized to c.c(18.0f) through p0.o, and null is its second argument, unlike
      // the "Close" lambda, which passes a string there.
      s.b(a.a(R.drawable.ic_import, it, 0), null, p0.o(androidx.compose.ui.g.a_3, c.c(18.0f)), 0L, it,
          0x1b0 or androidx.compose.ui.graphics.painter.a.f, 8)
      // The two leading spaces set the text apart from the drawable emitted just before it. The
      // seventh argument is non-null here, which goes with 0x180006 and 262078 rather than 6 and
      // 262142.
      l0.b("  View receipt", null, 0L, null, 0L, null, androidx.compose.ui.text.font.g.i_2.f(), null, 0L, null, null, 0L,
          0, false, 0, 0, null, null, it, 0x180006, 0, 262078)
      if (h.c()) {
        h.g()
      }
    } else {
      it.A()
    }
  } as (m0, g, Int) -> Unit

  internal var `lambda$-673726610`: (m0, g, Int) -> Unit =
      b.b(-673726610, false) { _: m0, it: g, i: Int ->
    h.d(it, "C211@13101L15:AdminQueues.kt#sr2rn0")
    if (it.D((i and 0x11) != 0x10, i and 0x1)) {
      if (h.c()) {
        h.h(-673726610, i, -1,
            "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminQueuesKt.lambda\$-673726610.<anonymous> (AdminQueues.kt:211)")
      }
      // Text-only lambdas like this one pass only the label, with 6 and 262142 as their trailing
      // numbers. The Save dates, Approve and Copy lambdas below repeat this shape.
      l0.b("Confirm", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0,
          false, 0, 0, null, null, it, 6, 0, 262142)
      if (h.c()) {
        h.g()
      }
    } else {
      it.A()
    }
  } as (m0, g, Int) -> Unit

  internal var `lambda$-10814602`: (m0, g, Int) -> Unit =
      b.b(-10814602, false) { _: m0, it: g, i: Int ->
    h.d(it, "C264@16470L18:AdminQueues.kt#sr2rn0")
    if (it.D((i and 0x11) != 0x10, i and 0x1)) {
      if (h.c()) {
        h.h(-10814602, i, -1,
            "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminQueuesKt.lambda\$-10814602.<anonymous> (AdminQueues.kt:264)")
      }
      l0.b("Save dates", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0,
          false, 0, 0, null, null, it, 6, 0, 262142)
      if (h.c()) {
        h.g()
      }
    } else {
      it.A()
    }
  } as (m0, g, Int) -> Unit

  internal var `lambda$-1333920904`: (m0, g, Int) -> Unit =
      b.b(-1333920904, false) { _: m0, it: g, i: Int ->
    h.d(it, "C87@4866L15:AdminQueues.kt#sr2rn0")
    if (it.D((i and 0x11) != 0x10, i and 0x1)) {
      if (h.c()) {
        h.h(-1333920904, i, -1,
            "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminQueuesKt.lambda\$-1333920904.<anonymous> (AdminQueues.kt:87)")
      }
      l0.b("Approve", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0,
          false, 0, 0, null, null, it, 6, 0, 262142)
      if (h.c()) {
        h.g()
      }
    } else {
      it.A()
    }
  } as (m0, g, Int) -> Unit

  internal var `lambda$-1609390574`: (m0, g, Int) -> Unit =
      b.b(-1609390574, false) { _: m0, it: g, i: Int ->
    h.d(it, "C180@10418L12:AdminQueues.kt#sr2rn0")
    if (it.D((i and 0x11) != 0x10, i and 0x1)) {
      if (h.c()) {
        h.h(-1609390574, i, -1,
            "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminQueuesKt.lambda\$-1609390574.<anonymous> (AdminQueues.kt:180)")
      }
      l0.b("Copy", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false,
          0, 0, null, null, it, 6, 0, 262142)
      if (h.c()) {
        h.g()
      }
    } else {
      it.A()
    }
  } as (m0, g, Int) -> Unit

  internal var `lambda$1760767572`: (m0, g, Int) -> Unit =
      b.b(1760767572, false) { _: m0, it: g, i: Int ->
    h.d(it, "C301@18940L56:AdminQueues.kt#sr2rn0")
    if (it.D((i and 0x11) != 0x10, i and 0x1)) {
      if (h.c()) {
        h.h(1760767572, i, -1,
            "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminQueuesKt.lambda\$1760767572.<anonymous> (AdminQueues.kt:301)")
      }
      // This is the same call shape as the receipt label, except that the font value comes from
      // b() instead of f().
      l0.b("Read and confirmed", null, 0L, null, 0L, null, androidx.compose.ui.text.font.g.i_2.b(), null, 0L, null,
          null, 0L, 0, false, 0, 0, null, null, it, 0x180006, 0, 262078)
      if (h.c()) {
        h.g()
      }
    } else {
      it.A()
    }
  } as (m0, g, Int) -> Unit
}
