/*
 * Holds two lambdas, each built once by b.b with a fixed integer key and the flag false, that pass
 * a literal string to l0.b along with the composer. Both take an unused first parameter of type
 * m0, gate their body on changed masked with 0x11, and call composer.A when that test fails.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.m0
import androidx.compose.material3.l0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

/** Labels of the two text buttons of the stop flow, created once and shared. */
internal object `ComposableSingletons$StopFlowKt` {
    /** Label of the "Keep attendance open" button. */
    val `lambda$1130420807`: (m0, g, Int) -> Unit =
        b.b(
            1130420807,
            false,
            { expand: m0, composer: g, changed: Int ->
                h.d(composer, "C88@5425L28:StopFlow.kt#sr2rn0")
                // changed = 0x10 masks to 0x10 and skips the label, while 0x00, 0x01 and 0x11 all
                // emit it.
                if (composer.D(changed and 0x11 != 0x10, changed and 1)) {
                    if (h.c()) {
                        h.h(1130420807, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$StopFlowKt.lambda\$1130420807.<anonymous> (StopFlow.kt:88)")
                    }
                    // Apart from the literal, this argument list matches the "Back" label below,
                    // so the two buttons differ only in wording.
                    l0.b("Keep attendance open", null, 0x0L, null, 0x0L, null, null, null, 0x0L, null, null, 0x0L, 0, false, 0, 0, null, null, composer, 0x6, 0, 0x3FFFE)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    // This is reached only when bit 4 is set and bit 0 is clear, for example
                    // changed = 0x10.
                    composer.A()
                }
            },
        ) as (m0, g, Int) -> Unit

    /** Label of the "Back" button. */
    val `lambda$_1185203568`: (m0, g, Int) -> Unit =
        b.b(
            -1185203568,
            false,
            { expand: m0, composer: g, changed: Int ->
                h.d(composer, "C104@6725L12:StopFlow.kt#sr2rn0")
                // The gate is the same as above; changed = 0x11 still emits the label because the
                // masked value is 0x11.
                if (composer.D(changed and 0x11 != 0x10, changed and 1)) {
                    if (h.c()) {
                        h.h(-1185203568, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$StopFlowKt.lambda\$-1185203568.<anonymous> (StopFlow.kt:104)")
                    }
                    // The literal is the only part that differs from the first label.
                    l0.b("Back", null, 0x0L, null, 0x0L, null, null, null, 0x0L, null, null, 0x0L, 0, false, 0, 0, null, null, composer, 0x6, 0, 0x3FFFE)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    // The fallback emits nothing and only calls composer.A.
                    composer.A()
                }
            },
        ) as (m0, g, Int) -> Unit
}
