/*
 * Holds seven lambdas, each built once by b.b with its own fixed integer key and the flag false,
 * then cast to the function type its caller expects. Each receives a composer of type g and an Int
 * bitmask named changed. The back-icon lambda takes nothing else, and the other six also receive a
 * scope value their bodies never read. Every body has the same shape: record a string with h.d,
 * test changed against a mask, and then either emit fixed content between optional h.h and h.g
 * calls or call composer.A. No lambda captures anything, so they share no state and need no call
 * order.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.m0
import androidx.compose.material3.l0
import androidx.compose.material3.s
import androidx.compose.material3.t
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.res.a

import com.velmera.attendance.R
import com.velmera.attendance.ui.VSpace_8Feqmps

/**
 * Composable lambdas of the session detail screen that capture no state, so a single instance of
 * each is created once and shared.
 */
internal object `ComposableSingletons$SessionDetailScreenKt` {
    /** Back arrow icon. */
    val `lambda$_1455220773`: (g, Int) -> Unit =
        b.b(
            -1455220773,
            false,
            { composer: g, changed: Int ->
                h.d(composer, "C60@2877L35,60@2872L49:SessionDetailScreen.kt#sr2rn0")
                // Only the low two bits of changed decide this test. The body runs unless they
                // equal exactly 0x2, so changed = 0x2 or 0x6 goes to the else branch, while 0x0,
                // 0x1 and 0x3 run the body. Bit 0 alone is passed as the second argument.
                if (composer.D(changed and 0x3 != 0x2, changed and 1)) {
                    // h.h runs only when h.c() is true. Its partner h.g below is guarded by the
                    // same test, so the two calls are made together or not at all.
                    if (h.c()) {
                        h.h(-1455220773, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SessionDetailScreenKt.lambda\$-1455220773.<anonymous> (SessionDetailScreen.kt:60)")
                    }
                    // The drawable is looked up through a.a with the composer on every run, not
                    // cached. None of the flag arguments come from changed, so the incoming
                    // bitmask is never forwarded.
                    s.b(a.a(R.drawable.ic_back, composer, 0), "Back", null, 0x0L, composer, 0x30 or androidx.compose.ui.graphics.painter.a.f, 0xC)
                    if (h.c()) {
                        // This call is paired with h.h above under the same h.c() condition, so
                        // changing one guard without the other would leave the pair unbalanced.
                        h.g()
                    }
                } else {
                    // This branch runs when the mask test fails. The lambda then emits nothing of
                    // its own and only calls composer.A.
                    composer.A()
                }
            },
        ) as (g, Int) -> Unit

    /** Content of the export button: icon and label. */
    val `lambda$_223139726`: (m0, g, Int) -> Unit =
        b.b(
            -223139726,
            false,
            { expand: m0, composer: g, changed: Int ->
                h.d(composer, "C77@4025L37,77@4020L49,77@4071L16:SessionDetailScreen.kt#sr2rn0")
                // The mask 0x11 keeps bits 4 and 0. With changed = 0x10 the result equals 0x10 and
                // the body is skipped; with 0x11, 0x01 or 0x00 the body runs.
                if (composer.D(changed and 0x11 != 0x10, changed and 1)) {
                    if (h.c()) {
                        h.h(-223139726, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SessionDetailScreenKt.lambda\$-223139726.<anonymous> (SessionDetailScreen.kt:77)")
                    }
                    // The second argument is null here, where the back icon passes "Back", so only
                    // the label that follows carries any words.
                    s.b(a.a(R.drawable.ic_export, composer, 0), null, null, 0x0L, composer, 0x30 or androidx.compose.ui.graphics.painter.a.f, 0xC)
                    // The icon call comes first, so the two leading spaces in the literal separate
                    // it from the word.
                    l0.b("  Export", null, 0x0L, null, 0x0L, null, null, null, 0x0L, null, null, 0x0L, 0, false, 0, 0, null, null, composer, 0x6, 0, 0x3FFFE)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    composer.A()
                }
            },
        ) as (m0, g, Int) -> Unit

    /** Label of the delete button, in the theme's error color. */
    val `lambda$2075161563`: (m0, g, Int) -> Unit =
        b.b(
            2075161563,
            false,
            { expand: m0, composer: g, changed: Int ->
                h.d(composer, "C79@4233L11,79@4196L55:SessionDetailScreen.kt#sr2rn0")
                // This uses the same 0x11 gate as the export content: changed = 0x10 skips the
                // label, and 0x11 emits it.
                if (composer.D(changed and 0x11 != 0x10, changed and 1)) {
                    if (h.c()) {
                        h.h(2075161563, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SessionDetailScreenKt.lambda\$2075161563.<anonymous> (SessionDetailScreen.kt:79)")
                    }
                    // This differs from the plain labels in two ways: a color is read through
                    // t.a.a(composer, 0x6).c() on each run and passed third, and the final mask is
                    // 0x3FFFA instead of 0x3FFFE.
                    l0.b("Delete", null, t.a.a(composer, 0x6).c(), null, 0x0L, null, null, null, 0x0L, null, null, 0x0L, 0, false, 0, 0, null, null, composer, 0x6, 0, 0x3FFFA)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    // The delete label is only skipped here; nothing else is emitted in its place.
                    composer.A()
                }
            },
        ) as (m0, g, Int) -> Unit

    /** 24dp vertical gap as a list item. */
    val `lambda$_767861650`: (androidx.compose.foundation.lazy.b, g, Int) -> Unit =
        b.b(
            -767861650,
            false,
            { itemScope: androidx.compose.foundation.lazy.b, composer: g, changed: Int ->
                h.d(composer, "C88@4916L13:SessionDetailScreen.kt#sr2rn0")
                // The first parameter, of type androidx.compose.foundation.lazy.b, is unused, and
                // the gate is the same 0x11 test used by the row-scoped lambdas.
                if (composer.D(changed and 0x11 != 0x10, changed and 1)) {
                    if (h.c()) {
                        h.h(-767861650, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SessionDetailScreenKt.lambda\$-767861650.<anonymous> (SessionDetailScreen.kt:88)")
                    }
                    // The literal 24.0f goes through androidx.compose.ui.unit.c.c before
                    // VSpace_8Feqmps receives it together with the composer and 0x6.
                    VSpace_8Feqmps(androidx.compose.ui.unit.c.c(24.0f), composer, 0x6)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    // When the gate fails, no gap is produced for this item on that run.
                    composer.A()
                }
            },
        ) as (androidx.compose.foundation.lazy.b, g, Int) -> Unit

    /** Label of the "Make present" text button. */
    val `lambda$_1094304512`: (m0, g, Int) -> Unit =
        b.b(
            -1094304512,
            false,
            { expand: m0, composer: g, changed: Int ->
                h.d(composer, "C111@6276L20:SessionDetailScreen.kt#sr2rn0")
                // changed = 0x11 runs the label, while 0x10 alone skips to composer.A.
                if (composer.D(changed and 0x11 != 0x10, changed and 1)) {
                    if (h.c()) {
                        h.h(-1094304512, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SessionDetailScreenKt.lambda\$-1094304512.<anonymous> (SessionDetailScreen.kt:111)")
                    }
                    // The three status labels in this object share one argument list and differ
                    // only in their literal and their lambda key, so a wording change touches just
                    // the string.
                    l0.b("Make present", null, 0x0L, null, 0x0L, null, null, null, 0x0L, null, null, 0x0L, 0, false, 0, 0, null, null, composer, 0x6, 0, 0x3FFFE)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    // Skipping only leaves out this label; the other status labels are separate
                    // lambdas with their own gates.
                    composer.A()
                }
            },
        ) as (m0, g, Int) -> Unit

    /** Label of the "Make late" text button. */
    val `lambda$931989463`: (m0, g, Int) -> Unit =
        b.b(
            931989463,
            false,
            { expand: m0, composer: g, changed: Int ->
                h.d(composer, "C112@6398L17:SessionDetailScreen.kt#sr2rn0")
                // This uses the 0x11 gate again: bit 4 set with bit 0 clear is the only
                // combination that skips the body.
                if (composer.D(changed and 0x11 != 0x10, changed and 1)) {
                    if (h.c()) {
                        h.h(931989463, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SessionDetailScreenKt.lambda\$931989463.<anonymous> (SessionDetailScreen.kt:112)")
                    }
                    // The arguments match the "Make present" label, and only the text differs.
                    l0.b("Make late", null, 0x0L, null, 0x0L, null, null, null, 0x0L, null, null, 0x0L, 0, false, 0, 0, null, null, composer, 0x6, 0, 0x3FFFE)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    // This else is reached for changed = 0x10 or 0x30, because both mask to 0x10.
                    composer.A()
                }
            },
        ) as (m0, g, Int) -> Unit

    /** Label of the "Absent" text button. */
    val `lambda$_433110533`: (m0, g, Int) -> Unit =
        b.b(
            -433110533,
            false,
            { expand: m0, composer: g, changed: Int ->
                h.d(composer, "C113@6507L14:SessionDetailScreen.kt#sr2rn0")
                // With changed = 0x01 the masked value is 0x01, not 0x10, so the "Absent" label is
                // emitted.
                if (composer.D(changed and 0x11 != 0x10, changed and 1)) {
                    if (h.c()) {
                        h.h(-433110533, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SessionDetailScreenKt.lambda\$-433110533.<anonymous> (SessionDetailScreen.kt:113)")
                    }
                    // Of the three status labels this is the shortest literal; every other
                    // argument is identical.
                    l0.b("Absent", null, 0x0L, null, 0x0L, null, null, null, 0x0L, null, null, 0x0L, 0, false, 0, 0, null, null, composer, 0x6, 0, 0x3FFFE)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    // As in every lambda of this object, the fallback emits nothing and only calls
                    // composer.A.
                    composer.A()
                }
            },
        ) as (m0, g, Int) -> Unit
}
