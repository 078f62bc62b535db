/*
 * Holds five lambdas for the settings screen, each built once by b.b under its own integer key
 * with the flag false and cast to the type its caller expects. Four emit fixed content: an icon
 * and three literal labels, one of which also sets a color and a weight. The fifth, keyed
 * -1400182652, takes a VerifyMode and builds a sentence from it, so it is the only one whose
 * output depends on an argument. Every body masks changed first and calls composer.A instead of
 * emitting anything when that test fails.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.h0
import androidx.compose.foundation.layout.m0
import androidx.compose.material3.l0
import androidx.compose.material3.s
import androidx.compose.material3.t
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.res.a

import com.velmera.attendance.R
import com.velmera.core.VerifyMode

/**
 * Composable lambdas of the settings screen that capture no state, so a single instance of each is
 * created once and shared.
 */
internal object `ComposableSingletons$SettingsScreenKt` {
    /** Back arrow icon. */
    val `lambda$_1114363144`: (g, Int) -> Unit =
        b.b(
            -1114363144,
            false,
            { composer: g, changed: Int ->
                h.d(composer, "C73@3335L35,73@3330L49:SettingsScreen.kt#sr2rn0")
                // changed = 0x2 fails the 0x3 test and skips the icon; any other value of the low
                // two bits runs it.
                if (composer.D(changed and 0x3 != 0x2, changed and 1)) {
                    if (h.c()) {
                        h.h(-1114363144, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SettingsScreenKt.lambda\$-1114363144.<anonymous> (SettingsScreen.kt:73)")
                    }
                    // The drawable is resolved through a.a on each run with the composer, and
                    // "Back" is passed as the second argument.
                    s.b(a.a(R.drawable.ic_back, composer, 0), "Back", null, 0x0L, composer, 0x30 or androidx.compose.ui.graphics.painter.a.f, 0xC)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    composer.A()
                }
            },
        ) as (g, Int) -> Unit

    /** Label of the "Manage teacher access" button. */
    val `lambda$11494434`: (m0, g, Int) -> Unit =
        b.b(
            11494434,
            false,
            { rowScope: m0, composer: g, changed: Int ->
                h.d(composer, "C80@3871L11,80@3789L102:SettingsScreen.kt#sr2rn0")
                // The unused rowScope parameter does not affect output; only bits 4 and 0 of
                // changed are tested.
                if (composer.D(changed and 0x11 != 0x10, changed and 1)) {
                    if (h.c()) {
                        h.h(11494434, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SettingsScreenKt.lambda\$11494434.<anonymous> (SettingsScreen.kt:80)")
                    }
                    // The weight is fetched into a local before the call and passed seventh, where
                    // the plain labels pass null.
                    val weight = androidx.compose.ui.text.font.g.i_2.b()
                    // A color from t.a.a(composer, 0x6).l() is passed third. This call also uses
                    // 0x180006 and 0x3FFBA where the plain labels use 0x6 and 0x3FFFE.
                    l0.b("Manage teacher access", null, t.a.a(composer, 0x6).l(), null, 0x0L, null, weight, null, 0x0L, null, null, 0x0L, 0, false, 0, 0, null, null, composer, 0x180006, 0, 0x3FFBA)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    composer.A()
                }
            },
        ) as (m0, g, Int) -> Unit

    /** Explanation of the selected verification mode, shown inside AnimatedContent. */
    val `lambda$_1400182652`: (androidx.compose.animation.b, VerifyMode, g, Int) -> Unit =
        b.b(
            -1400182652,
            false,
            fun(animatedContentScope: androidx.compose.animation.b, mode: VerifyMode, composer: g, changed: Int) {
                // changed is reassigned just below, so the parameter is copied into a local var of
                // the same name.
                var changed = changed
                h.d(composer, "CN(mode)106@5853L10,106@5897L11,101@5091L835:SettingsScreen.kt#sr2rn0")
                // When bits 4 and 5 of changed are both clear, they are filled from
                // composer.h(mode.ordinal): 0x20 if it returns true, 0x10 otherwise. If either bit
                // is already set, the caller's value is kept and composer.h is not called.
                if (changed and 0x30 == 0) {
                    changed = changed or if (composer.h(mode.ordinal)) 0x20 else 0x10
                }
                // The mask 0x91 keeps bits 7, 4 and 0. For example, changed = 0x80 plus 0x10 from
                // above gives 0x90, so the body is skipped; 0x80 plus 0x20 gives 0x80, so the
                // sentence is rebuilt and emitted.
                if (composer.D(changed and 0x91 != 0x90, changed and 1)) {
                    if (h.c()) {
                        h.h(-1400182652, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SettingsScreenKt.lambda\$-1400182652.<anonymous> (SettingsScreen.kt:101)")
                    }
                    // The when has no else branch, so every mode reaching it must match one of the
                    // three listed constants.
                    val base =
                        when (mode) {
                            VerifyMode.OFF -> "Students just check in, as before."
                            // The rate quoted here is wording only; this lambda does no selection
                            // itself.
                            VerifyMode.RANDOM ->
                                "A few students each time (about 1 in 4, picked at random) confirm " +
                                    "it's them with their fingerprint or face after checking in. Nobody " +
                                    "knows who's next, so lending a phone is a gamble."
                            VerifyMode.ALL -> "Every student confirms it's them with their fingerprint or face after checking in."
                        }
                    // For RANDOM and ALL this text is appended, and for OFF nothing is. Because it
                    // starts with a space, base + consequence keeps the two sentences apart.
                    val consequence =
                        if (mode != VerifyMode.OFF) {
                            " Anyone who uses a PIN instead is listed, quietly, before you stop. " +
                                "Presencia never sees fingerprints or faces."
                        } else {
                            ""
                        }
                    // The modifier starts from androidx.compose.ui.g.a_3 with 6dp as the second of
                    // four float values; the other three are 0f.
                    val modifier = h0.j(androidx.compose.ui.g.a_3, 0f, androidx.compose.ui.unit.c.c(6.0f), 0f, 0f, 13, null)
                    // The style here and the color below are read through t.a with the composer on
                    // each run rather than captured, which keeps the lambda free of outside state.
                    val style = t.a.d(composer, 0x6).d()
                    // This passes the joined sentence, the modifier, the color and the style, and
                    // uses the flag 0x30 where the fixed labels use 0x6.
                    l0.b(
                        base + consequence,
                        modifier,
                        t.a.a(composer, 0x6).i(),
                        null, 0x0L, null, null, null, 0x0L, null, null, 0x0L, 0, false, 0, 0, null,
                        style,
                        composer,
                        0x30,
                        0,
                        0x1FFF8,
                    )
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    // When skipped, the previous explanation is not rebuilt on this run.
                    composer.A()
                }
            },
        ) as (androidx.compose.animation.b, VerifyMode, g, Int) -> Unit

    /** Label of the "Show the guide again" button. */
    val `lambda$2122649927`: (m0, g, Int) -> Unit =
        b.b(
            2122649927,
            false,
            { expand: m0, composer: g, changed: Int ->
                h.d(composer, "C115@6273L28:SettingsScreen.kt#sr2rn0")
                // changed = 0x10 skips the label, and any value whose masked bits differ from 0x10
                // emits it.
                if (composer.D(changed and 0x11 != 0x10, changed and 1)) {
                    if (h.c()) {
                        h.h(2122649927, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SettingsScreenKt.lambda\$2122649927.<anonymous> (SettingsScreen.kt:115)")
                    }
                    // Plain label with every optional argument left at its placeholder value.
                    l0.b("Show the guide again", null, 0x0L, null, 0x0L, null, null, null, 0x0L, null, null, 0x0L, 0, false, 0, 0, null, null, composer, 0x6, 0, 0x3FFFE)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    composer.A()
                }
            },
        ) as (m0, g, Int) -> Unit

    /** Label of the "Switch to student mode" text button. */
    val `lambda$1075443494`: (m0, g, Int) -> Unit =
        b.b(
            1075443494,
            false,
            { expand: m0, composer: g, changed: Int ->
                h.d(composer, "C121@6526L30:SettingsScreen.kt#sr2rn0")
                // The same 0x11 gate is used: 0x11 runs, 0x10 skips.
                if (composer.D(changed and 0x11 != 0x10, changed and 1)) {
                    if (h.c()) {
                        h.h(1075443494, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$SettingsScreenKt.lambda\$1075443494.<anonymous> (SettingsScreen.kt:121)")
                    }
                    // The argument list matches "Show the guide again" except for the literal.
                    l0.b("Switch to student mode", null, 0x0L, null, 0x0L, null, null, null, 0x0L, null, null, 0x0L, 0, false, 0, 0, null, null, composer, 0x6, 0, 0x3FFFE)
                    if (h.c()) {
                        h.g()
                    }
                } else {
                    // As with every lambda in this object, a failed gate only calls composer.A.
                    composer.A()
                }
            },
        ) as (m0, g, Int) -> Unit
}
