/*
 * Holds one composable lambda, created once in a singleton object under key -1697202297. On its
 * working branch it passes the fixed text "Back" with the same constant flags as the other
 * plain-text lambdas; otherwise it calls composer.A().
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.m0
import androidx.compose.material3.l0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import kotlin.jvm.functions.d
import kotlin.x

// Composable lambda singletons used by ExportPreview.kt
internal object `ComposableSingletons$ExportPreviewKt` {

    internal val `lambda$-1697202297`: d<m0, g, Int, x> = b.b(-1697202297, false) { _: m0, composer: g, changed: Int ->
        h.d(composer, "C162@10199L12:ExportPreview.kt#sr2rn0")
        // The m0 argument is never read; only the changed flags, masked by 17, decide the branch.
        if (composer.D((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(-1697202297, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$ExportPreviewKt.lambda\$-1697202297.<anonymous> (ExportPreview.kt:162)")
            }
            l0.b("Back", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as d<m0, g, Int, x>
}
