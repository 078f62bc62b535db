/*
 * Holds two composable lambdas, each created once under a fixed key. One ignores its f argument
 * and passes to a0.a a modifier built by p0.o from androidx.compose.ui.g.a_3 and c.c(20.0f), a
 * value read from t.a.a(composer, 6), and c.c(2.5f). The other passes the text "Cancel". Both pick
 * their branch by masking the changed flags with 17 and call composer.A() when composer.D returns
 * false.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.f
import androidx.compose.foundation.layout.m0
import androidx.compose.foundation.layout.p0
import androidx.compose.material3.a0
import androidx.compose.material3.l0
import androidx.compose.material3.t
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.unit.c

import kotlin.jvm.functions.d
import kotlin.x

// Composable lambda singletons used by PayKit.kt
internal object `ComposableSingletons$PayKitKt` {

    internal val `lambda$-686986023`: d<f, g, Int, x> = b.b(-686986023, false) { _: f, composer: g, changed: Int ->
        h.d(composer, "C241@13376L11,241@13284L112:PayKit.kt#sr2rn0")
        if (composer.D((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(-686986023, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$PayKitKt.lambda\$-686986023.<anonymous> (PayKit.kt:241)")
            }
            // 20.0f and 2.5f are each wrapped by c.c before use; the flag words 390 and 56 appear
            // only in this call and are not shared with the text calls.
            a0.a(p0.o(androidx.compose.ui.g.a_3, c.c(20.0f)), t.a.a(composer, 6).l(), c.c(2.5f), 0L, 0, 0.0f, composer, 390, 56)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as d<f, g, Int, x>

    internal val `lambda$1413233275`: d<m0, g, Int, x> = b.b(1413233275, false) { _: m0, composer: g, changed: Int ->
        h.d(composer, "C361@21206L14:PayKit.kt#sr2rn0")
        if (composer.D((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(1413233275, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$PayKitKt.lambda\$1413233275.<anonymous> (PayKit.kt:361)")
            }
            l0.b("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as d<m0, g, Int, x>
}
