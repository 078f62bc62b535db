/*
 * Keeps seven composable lambdas as fields of one object, each built once by b.b with a fixed
 * integer key equal to the number in its field name and the flag false, so every use shares the
 * same instance. Six take (g, Int); the last also takes a lazy-list scope that its body ignores.
 * Each body follows one pattern: pass a location string to h.d, test the changed bits, call h.h
 * before and h.g after the content when h.c() returns true, and otherwise fall back to
 * composer.A(). The content is a settings icon, a logo mark, four menu labels or a one-line hint.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.h0
import androidx.compose.foundation.layout.p0
import androidx.compose.material3.l0
import androidx.compose.material3.s
import androidx.compose.material3.t
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.res.a

import com.velmera.attendance.R
import com.velmera.attendance.ui.CommonKt

/**
 * ComposableSingletons for class: TeacherNavKt
 *
 * The non-capturing composable lambdas used by TeacherNav.kt.
 */
object `ComposableSingletons$TeacherNavKt` {

    /**
     * The cast gives the field the plain function type (g, Int) -> Unit, which the first six
     * fields share.
     */
    internal val `lambda$311974899`: (g, Int) -> Unit = b.b(
        311974899,
        false,
        { composer: g, changed: Int ->
            h.d(composer, "C125@5937L39,125@5932L57:TeacherNav.kt#sr2rn0")
            // The first argument is true unless the low two bits of changed equal 2. For example,
            // changed = 2 gives 2 & 3 = 2, so the else branch runs, while changed = 0, 1 or 3 runs
            // the body. The second argument passes only the lowest bit.
            if (composer.D((changed and 3) != 2, changed and 1)) {
                // This check and the one after the content both use h.c(), so h.h here and h.g
                // below are either both called or both skipped.
                if (h.c()) {
                    h.h(
                        311974899,
                        changed,
                        -1,
                        "com.velmera.attendance.ui.teacher.ComposableSingletons\$TeacherNavKt.lambda\$311974899.<anonymous> (TeacherNav.kt:125)"
                    )
                }
                // The painter comes from R.drawable.ic_settings through a.a, and "Settings" is
                // passed as the second argument. The remaining values are passed as they stand.
                s.b(
                    a.a(R.drawable.ic_settings, composer, 0),
                    "Settings",
                    null,
                    0L,
                    composer,
                    androidx.compose.ui.graphics.painter.a.f or 0x30,
                    12
                )
                if (h.c()) {
                    h.g()
                }
            } else {
                // This is reached only when the bit test above is false, so no icon is emitted on
                // that pass.
                composer.A()
            }
        }
    ) as (g, Int) -> Unit

    /**
     * Unlike the other fields, this lambda emits the shared LogoMark rather than text or an icon.
     */
    internal val `lambda$1011405380`: (g, Int) -> Unit = b.b(
        1011405380,
        false,
        { composer: g, changed: Int ->
            h.d(composer, "C138@6594L15:TeacherNav.kt#sr2rn0")
            if (composer.D((changed and 3) != 2, changed and 1)) {
                if (h.c()) {
                    h.h(
                        1011405380,
                        changed,
                        -1,
                        "com.velmera.attendance.ui.teacher.ComposableSingletons\$TeacherNavKt.lambda\$1011405380.<anonymous> (TeacherNav.kt:138)"
                    )
                }
                // The size argument is 28.0f wrapped by c.c, and the second argument is left at
                // 0L.
                CommonKt.LogoMark_kbKKJSQ(
                    androidx.compose.ui.unit.c.c(28.0f),
                    0L,
                    composer,
                    6,
                    2
                )
                if (h.c()) {
                    h.g()
                }
            } else {
                composer.A()
            }
        }
    ) as (g, Int) -> Unit

    internal val `lambda$994249518`: (g, Int) -> Unit = b.b(
        994249518,
        false,
        { composer: g, changed: Int ->
            h.d(composer, "C290@15534L27:TeacherNav.kt#sr2rn0")
            if (composer.D((changed and 3) != 2, changed and 1)) {
                if (h.c()) {
                    h.h(
                        994249518,
                        changed,
                        -1,
                        "com.velmera.attendance.ui.teacher.ComposableSingletons\$TeacherNavKt.lambda\$994249518.<anonymous> (TeacherNav.kt:290)"
                    )
                }
                // These four menu labels (this one, Move up, Move down and Delete class) differ
                // only in their string, except for Delete class below.
                l0.b(
                    "Edit name & subject",
                    null,
                    0L, null, 0L, null, null, null, 0L, null, null, 0L,
                    0, false, 0, 0, null, null, composer,
                    6, 0, 262142
                )
                if (h.c()) {
                    h.g()
                }
            } else {
                composer.A()
            }
        }
    ) as (g, Int) -> Unit

    internal val `lambda$-1297048055`: (g, Int) -> Unit = b.b(
        -1297048055,
        false,
        { composer: g, changed: Int ->
            h.d(composer, "C291@15676L15:TeacherNav.kt#sr2rn0")
            if (composer.D((changed and 3) != 2, changed and 1)) {
                if (h.c()) {
                    h.h(
                        -1297048055,
                        changed,
                        -1,
                        "com.velmera.attendance.ui.teacher.ComposableSingletons\$TeacherNavKt.lambda\$-1297048055.<anonymous> (TeacherNav.kt:291)"
                    )
                }
                l0.b(
                    "Move up",
                    null,
                    0L, null, 0L, null, null, null, 0L, null, null, 0L,
                    0, false, 0, 0, null, null, composer,
                    6, 0, 262142
                )
                if (h.c()) {
                    h.g()
                }
            } else {
                composer.A()
            }
        }
    ) as (g, Int) -> Unit

    internal val `lambda$-696000512`: (g, Int) -> Unit = b.b(
        -696000512,
        false,
        { composer: g, changed: Int ->
            h.d(composer, "C292@15821L17:TeacherNav.kt#sr2rn0")
            if (composer.D((changed and 3) != 2, changed and 1)) {
                if (h.c()) {
                    h.h(
                        -696000512,
                        changed,
                        -1,
                        "com.velmera.attendance.ui.teacher.ComposableSingletons\$TeacherNavKt.lambda\$-696000512.<anonymous> (TeacherNav.kt:292)"
                    )
                }
                l0.b(
                    "Move down",
                    null,
                    0L, null, 0L, null, null, null, 0L, null, null, 0L,
                    0, false, 0, 0, null, null, composer,
                    6, 0, 262142
                )
                if (h.c()) {
                    h.g()
                }
            } else {
                composer.A()
            }
        }
    ) as (g, Int) -> Unit

    internal val `lambda$-2077255707`: (g, Int) -> Unit = b.b(
        -2077255707,
        false,
        { composer: g, changed: Int ->
            h.d(composer, "C293@15969L11,293@15926L61:TeacherNav.kt#sr2rn0")
            if (composer.D((changed and 3) != 2, changed and 1)) {
                if (h.c()) {
                    h.h(
                        -2077255707,
                        changed,
                        -1,
                        "com.velmera.attendance.ui.teacher.ComposableSingletons\$TeacherNavKt.lambda\$-2077255707.<anonymous> (TeacherNav.kt:293)"
                    )
                }
                // This is the only one of the four labels that passes a value in the third slot
                // instead of 0L, taken from t.a.a(composer, 6).c(). Its last integer, 262138, is 4
                // less than the others' 262142.
                l0.b(
                    "Delete class",
                    null,
                    t.a.a(composer, 6).c(),
                    null, 0L, null, null, null, 0L, null, null, 0L,
                    0, false, 0, 0, null, null, composer,
                    6, 0, 262138
                )
                if (h.c()) {
                    h.g()
                }
            } else {
                composer.A()
            }
        }
    ) as (g, Int) -> Unit

    /**
     * List item with the centred "touch and hold" hint for moving a class.
     */
    internal val `lambda$1987605167`: (androidx.compose.foundation.lazy.b, g, Int) -> Unit = b.b(
        1987605167,
        false,
        { _: androidx.compose.foundation.lazy.b, composer: g, changed: Int ->
            h.d(composer, "C301@16312L10,301@16356L11,300@16160L225:TeacherNav.kt#sr2rn0")
            // This lambda tests changed with mask 0x11 against 16, not 3 against 2. For example,
            // changed = 16 masks to 16 and the body is skipped, while changed = 17 masks to 17 and
            // the body runs.
            if (composer.D(
                    (changed and 0x11) != 16,
                    changed and 1
                )
            ) {
                if (h.c()) {
                    h.h(
                        1987605167,
                        changed,
                        -1,
                        "com.velmera.attendance.ui.teacher.ComposableSingletons\$TeacherNavKt.lambda\$1987605167.<anonymous> (TeacherNav.kt:300)"
                    )
                }
                // The base modifier androidx.compose.ui.g.a_3 goes through p0.f, and then h0.j
                // with 4.0f (through c.c) in the second of its four float slots and 0.0f in the
                // other three.
                val mod = h0.j(
                    p0.f(androidx.compose.ui.g.a_3, 0.0f, 1, null),
                    0.0f,
                    androidx.compose.ui.unit.c.c(4.0f),
                    0.0f,
                    0.0f,
                    13,
                    null
                )
                // The hint text takes mod from above, a colour from t.a.a(composer, 6).i(), the
                // value built from c.b.a() in the eleventh slot, and t.a.d(composer, 6).d() just
                // before composer.
                l0.b(
                    "Touch and hold a class to move it.",
                    mod,
                    t.a.a(composer, 6).i(),
                    null, 0L, null, null, null, 0L,
                    null,
                    androidx.compose.ui.text.style.c.a(androidx.compose.ui.text.style.c.b.a()),
                    0L,
                    0, false, 0, 0, null,
                    t.a.d(composer, 6).d(),
                    composer, 54, 0, 130040
                )
                if (h.c()) {
                    h.g()
                }
            } else {
                // This is the same fallback as in the other lambdas, reached when the 0x11 bit
                // test fails.
                composer.A()
            }
        }
    ) as (androidx.compose.foundation.lazy.b, g, Int) -> Unit
}
