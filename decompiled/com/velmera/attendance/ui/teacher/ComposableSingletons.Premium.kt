/*
 * Holds eight composable lambdas, each created once in a singleton object under the fixed key in
 * its field name. They take three shapes. One is an ic_back and "Back" body identical to the two
 * in the AdminTeachers singleton. Most are plain-text bodies passing a fixed label with flags 6, 0
 * and 262142. Two are headings that pass p0.f over androidx.compose.ui.g.a_3, a font value, a
 * value from androidx.compose.ui.text.style.c and t.a.d(composer, 6).j(). One lambda makes two
 * calls in order, an ic_export painter followed by text, and every lambda calls composer.A() when
 * composer.D returns false.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.m0
import androidx.compose.foundation.layout.p0
import androidx.compose.material3.l0
import androidx.compose.material3.s
import androidx.compose.material3.t
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.res.a

import com.velmera.attendance.R

import kotlin.jvm.functions.c
import kotlin.jvm.functions.d
import kotlin.x

// Composable lambda singletons used by Premium.kt
internal object `ComposableSingletons$PremiumKt` {

    /**
     * Mask 3 keeps the two low flag bits; changed = 2 makes composer.D's first argument false, and
     * any other low-bit value makes it true.
     */
    internal val `lambda$1022064197`: c<g, Int, x> = b.b(1022064197, false) { composer: g, changed: Int ->
        h.d(composer, "C166@8132L35,166@8127L49:Premium.kt#sr2rn0")
        if (composer.D((changed and 3) != 2, changed and 1)) {
            if (h.c()) {
                h.h(1022064197, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$PremiumKt.lambda\$1022064197.<anonymous> (Premium.kt:166)")
            }
            s.b(a.a(R.drawable.ic_back, composer, 0), "Back", null, 0L, composer, androidx.compose.ui.graphics.painter.a.f or 48, 12)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as c<g, Int, x>

    /**
     * The m0 argument is never read. Mask 17 keeps bits 1 and 16, so changed = 16 makes the first
     * argument false, while 0 or 17 make it true.
     */
    internal val `lambda$-1942459215`: d<m0, g, Int, x> = b.b(-1942459215, false) { _: m0, composer: g, changed: Int ->
        h.d(composer, "C620@36957L13:Premium.kt#sr2rn0")
        if (composer.D((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(-1942459215, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$PremiumKt.lambda\$-1942459215.<anonymous> (Premium.kt:620)")
            }
            l0.b("Paste", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as d<m0, g, Int, x>

    internal val `lambda$601381115`: d<m0, g, Int, x> = b.b(601381115, false) { _: m0, composer: g, changed: Int ->
        h.d(composer, "C555@32624L37,555@32619L49,555@32670L31:Premium.kt#sr2rn0")
        if (composer.D((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(601381115, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$PremiumKt.lambda\$601381115.<anonymous> (Premium.kt:555)")
            }
            // Both calls run in this order under one branch and one h.h/h.g bracket. Here the
            // description argument is null, unlike the "Back" calls, which pass a string.
            s.b(a.a(R.drawable.ic_export, composer, 0), null, null, 0L, composer, androidx.compose.ui.graphics.painter.a.f or 48, 12)
            // The two leading spaces are part of the text passed, and nothing in this code trims
            // them.
            l0.b("  Only save the QR code", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as d<m0, g, Int, x>

    internal val `lambda$806998304`: d<m0, g, Int, x> = b.b(806998304, false) { _: m0, composer: g, changed: Int ->
        h.d(composer, "C559@32922L25:Premium.kt#sr2rn0")
        if (composer.D((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(806998304, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$PremiumKt.lambda\$806998304.<anonymous> (Premium.kt:559)")
            }
            l0.b("I've already paid", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as d<m0, g, Int, x>

    /**
     * This lambda and lambda$669202076 differ only in key, strings and text. Both pass the flag
     * words 1572918 and 129980 instead of the 6 and 262142 used by the plain-text calls, alongside
     * their extra modifier, font and style arguments.
     */
    internal val `lambda$355354200`: c<g, Int, x> = b.b(355354200, false) { composer: g, changed: Int ->
        h.d(composer, "C697@41845L10,697@41776L154:Premium.kt#sr2rn0")
        if (composer.D((changed and 3) != 2, changed and 1)) {
            if (h.c()) {
                h.h(355354200, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$PremiumKt.lambda\$355354200.<anonymous> (Premium.kt:697)")
            }
            // 1572918 is 1572864 + 54, so it carries the same 1572864 part as the flag word of the
            // line lambda in the AdminTeachers singleton.
            l0.b("Premium is on", p0.f(androidx.compose.ui.g.a_3, 0.0f, 1, null), 0L, null, 0L, null, androidx.compose.ui.text.font.g.i_2.b(), null, 0L, null, androidx.compose.ui.text.style.c.a(androidx.compose.ui.text.style.c.b.a()), 0L, 0, false, 0, 0, null, t.a.d(composer, 6).j(), composer, 1572918, 0, 129980)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as c<g, Int, x>

    internal val `lambda$669202076`: c<g, Int, x> = b.b(669202076, false) { composer: g, changed: Int ->
        h.d(composer, "C731@43788L10,731@43707L166:Premium.kt#sr2rn0")
        if (composer.D((changed and 3) != 2, changed and 1)) {
            if (h.c()) {
                h.h(669202076, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$PremiumKt.lambda\$669202076.<anonymous> (Premium.kt:731)")
            }
            // Same argument list as the "Premium is on" call above, apart from the text.
            l0.b("Payment sent for checking", p0.f(androidx.compose.ui.g.a_3, 0.0f, 1, null), 0L, null, 0L, null, androidx.compose.ui.text.font.g.i_2.b(), null, 0L, null, androidx.compose.ui.text.style.c.a(androidx.compose.ui.text.style.c.b.a()), 0L, 0, false, 0, 0, null, t.a.d(composer, 6).j(), composer, 1572918, 0, 129980)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as c<g, Int, x>

    internal val `lambda$914843265`: d<m0, g, Int, x> = b.b(914843265, false) { _: m0, composer: g, changed: Int ->
        h.d(composer, "C832@49541L13:Premium.kt#sr2rn0")
        if (composer.D((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(914843265, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$PremiumKt.lambda\$914843265.<anonymous> (Premium.kt:832)")
            }
            l0.b("Later", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as d<m0, g, Int, x>

    /**
     * Last lambda of this object; it has the same plain-text shape as lambda$914843265, with mask
     * 17 on changed deciding the branch.
     */
    internal val `lambda$-2072778318`: d<m0, g, Int, x> = b.b(-2072778318, false) { _: m0, composer: g, changed: Int ->
        h.d(composer, "C903@53919L27:Premium.kt#sr2rn0")
        if (composer.D((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(-2072778318, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$PremiumKt.lambda\$-2072778318.<anonymous> (Premium.kt:903)")
            }
            l0.b("Continue with Basic", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            // Reached when composer.D returns false; no text call is made on this path.
            composer.A()
        }
    } as d<m0, g, Int, x>
}
