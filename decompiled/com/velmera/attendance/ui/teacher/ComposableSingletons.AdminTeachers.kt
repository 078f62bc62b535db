/*
 * Holds six composable lambdas, each created once as a val of a singleton object and given a fixed
 * integer key that matches the number in its field name. Every lambda follows one pattern. It
 * computes from its changed flags whether to do work and passes that, with the lowest flag bit, to
 * composer.D. On the true branch it makes its content calls, bracketed by h.h and h.g when h.c()
 * returns true; otherwise it calls composer.A(). Two lambdas have identical ic_back and "Back"
 * bodies that differ only in key and in the line number inside their strings, and only one reads
 * an argument beyond the composer and flags.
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

import kotlin.jvm.functions.c
import kotlin.jvm.functions.d
import kotlin.jvm.functions.e
import kotlin.x

// Composable lambda singletons used by AdminTeachers.kt
internal object `ComposableSingletons$AdminTeachersKt` {

    /**
     * Mask 3 keeps the two lowest flag bits, and the first argument to composer.D is false only
     * when they equal 2. For example, changed = 2 gives 2 and 3 = 2, so false, while changed = 0
     * or 3 gives true.
     */
    internal val `lambda$202725413`: c<g, Int, x> = b.b(202725413, false) { composer: g, changed: Int ->
        h.d(composer, "C143@7445L35,143@7440L49:AdminTeachers.kt#sr2rn0")
        if (composer.D((changed and 3) != 2, changed and 1)) {
            // h.h and the later h.g are both guarded by h.c(), so either both run or neither does;
            // h.h gets the same key, 202725413, that was passed to b.b.
            if (h.c()) {
                h.h(202725413, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminTeachersKt.lambda\$202725413.<anonymous> (AdminTeachers.kt:143)")
            }
            s.b(a.a(R.drawable.ic_back, composer, 0), "Back", null, 0L, composer, androidx.compose.ui.graphics.painter.a.f or 48, 12)
            if (h.c()) {
                h.g()
            }
        } else {
            // Reached when composer.D returns false; no content call is made on this path.
            composer.A()
        }
    } as c<g, Int, x>

    /**
     * Unlike the other lambdas here, this one uses its String argument, line; its first argument
     * is never read.
     */
    internal val `lambda$-1656839684`: e<androidx.compose.animation.b, String, g, Int, x> = b.b(-1656839684, false) { _: androidx.compose.animation.b, line: String, composer: g, changed: Int ->
        h.d(composer, "CN(line)166@9302L10,166@9269L86:AdminTeachers.kt#sr2rn0")
        var dirty = changed
        // Bits 16 and 32 (mask 48) are filled in only when the caller set neither: 32 if
        // composer.V(line) returns true, 16 otherwise. Example: changed = 0 and V true gives dirty
        // = 32.
        if ((dirty and 48) == 0) {
            dirty = dirty or if (composer.V(line)) 32 else 16
        }
        // Mask 145 is 128 + 16 + 1, and the first argument is false only when the result is
        // exactly 144. Example: dirty = 16 gives 16, so true; dirty = 144 gives false.
        if (composer.D((dirty and 145) != 144, dirty and 1)) {
            if (h.c()) {
                h.h(-1656839684, dirty, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminTeachersKt.lambda\$-1656839684.<anonymous> (AdminTeachers.kt:166)")
            }
            // The last flag word ORs 1572864 with (dirty shr 3) and 14, shifting bits of dirty
            // down three places: dirty = 32 gives 4, and dirty = 16 gives 2.
            l0.b(line, null, 0L, null, 0L, null, androidx.compose.ui.text.font.g.i_2.b(), null, 0L, null, null, 0L, 0, false, 0, 0, null, t.a.d(composer, 6).o(), composer, 1572864 or ((dirty shr 3) and 14), 0, 131006)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as e<androidx.compose.animation.b, String, g, Int, x>

    /**
     * This lambda and the next two share one body shape and differ only in key, strings and text.
     * Mask 17 keeps bits 1 and 16, and the first argument to composer.D is false only when the
     * result is 16: changed = 16 gives false, changed = 17 gives true.
     */
    internal val `lambda$926508934`: d<m0, g, Int, x> = b.b(926508934, false) { _: m0, composer: g, changed: Int ->
        h.d(composer, "C195@11830L32:AdminTeachers.kt#sr2rn0")
        if (composer.D((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(926508934, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminTeachersKt.lambda\$926508934.<anonymous> (AdminTeachers.kt:195)")
            }
            // The flag words 6, 0 and 262142 are the same in every plain-text call in this
            // document; only the text differs.
            l0.b("End Premium (keep Basic)", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as d<m0, g, Int, x>

    internal val `lambda$-1443012102`: d<m0, g, Int, x> = b.b(-1443012102, false) { _: m0, composer: g, changed: Int ->
        h.d(composer, "C215@12876L21:AdminTeachers.kt#sr2rn0")
        if (composer.D((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(-1443012102, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminTeachersKt.lambda\$-1443012102.<anonymous> (AdminTeachers.kt:215)")
            }
            l0.b("Use this date", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as d<m0, g, Int, x>

    internal val `lambda$-1352951812`: d<m0, g, Int, x> = b.b(-1352951812, false) { _: m0, composer: g, changed: Int ->
        h.d(composer, "C216@13008L14:AdminTeachers.kt#sr2rn0")
        if (composer.D((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(-1352951812, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminTeachersKt.lambda\$-1352951812.<anonymous> (AdminTeachers.kt:216)")
            }
            l0.b("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as d<m0, g, Int, x>

    internal val `lambda$357753545`: c<g, Int, x> = b.b(357753545, false) { composer: g, changed: Int ->
        h.d(composer, "C256@15558L35,256@15553L49:AdminTeachers.kt#sr2rn0")
        if (composer.D((changed and 3) != 2, changed and 1)) {
            if (h.c()) {
                h.h(357753545, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons\$AdminTeachersKt.lambda\$357753545.<anonymous> (AdminTeachers.kt:256)")
            }
            s.b(a.a(R.drawable.ic_back, composer, 0), "Back", null, 0L, composer, androidx.compose.ui.graphics.painter.a.f or 48, 12)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as c<g, Int, x>
}
