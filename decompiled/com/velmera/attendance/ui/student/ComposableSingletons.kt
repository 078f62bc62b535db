/*
 * Holds fixed pieces of the student screen as function values, each built once when the object is
 * first used: button labels, input hints, AppIcon calls at several sizes, and two larger blocks
 * that lay out an icon with text. Each value is wrapped by b.b with an integer key that matches
 * the number in its property name and in its h.h call. It takes a composer g and an Int changed,
 * and the Function3 values also take a scope first. On each call the body tests changed through
 * composer.D, then either runs its content or calls composer.A(). The two larger blocks open
 * nested groups with h.f and composer.r() and close them with h.e and composer.T() in reverse
 * order, and lambda$380979189 reads lambda$-1467007586 as its content.
 */
package com.velmera.attendance.ui.student

import androidx.compose.animation.f
import androidx.compose.foundation.layout.h0
import androidx.compose.foundation.layout.k0
import androidx.compose.foundation.layout.m0
import androidx.compose.foundation.layout.n0
import androidx.compose.foundation.layout.p0
import androidx.compose.foundation.layout.u
import androidx.compose.foundation.layout.w
import androidx.compose.material3.l0
import androidx.compose.material3.s
import androidx.compose.material3.t
import androidx.compose.runtime.e
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.runtime.l
import androidx.compose.ui.layout.p
import androidx.compose.ui.res.a
import androidx.compose.ui.unit.c

import com.velmera.attendance.R
import com.velmera.attendance.ui.CommonKt

/**
 * ComposableSingletons - Student Module Lambdas
 * 
 * Cacheable lambda wrappers for Composables.
 * 
 */
internal object `ComposableSingletons$StudentScreenKt` {
    /**
     * Shows R.drawable.ic_more with the string "Settings" as its second argument. The result of
     * b.b is cast to the function type, so the object fails to initialise with a
     * ClassCastException if b.b returns any other kind of value.
     */
    internal val `lambda$14712387`: Function2<g, Int, Unit> = b.b(14712387, false) { composer: g, changed: Int ->
        h.d(composer, "C132@6261L35,132@6256L53:StudentScreen.kt#z0bsvh")
        // composer.D gets false only when the low two bits of changed are exactly 10. For example,
        // changed = 2 gives 2 != 2, which is false, so the else branch calls composer.A() and
        // skips the content; changed = 0, 1 or 3 runs the content. The second argument, changed
        // and 1, is always 0 or 1.
        if (composer.D((changed and 3) != 2, (changed and 1))) {
            // The h.h call here and the h.g call at the end are each guarded by their own h.c()
            // call, so they stay paired only while h.c() gives the same answer at both points.
            if (h.c()) {
                h.h(14712387, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$14712387.<anonymous> (StudentScreen.kt:132)")
            }
            // The trailing pair, androidx.compose.ui.graphics.painter.a.f or 0x30 followed by 12,
            // is passed as it stands; the ic_qr call in lambda$-980836094 uses the same pair.
            s.b(a.a(R.drawable.ic_more, composer, 0), "Settings", null, 0L, composer, androidx.compose.ui.graphics.painter.a.f or 0x30, 12)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function2<g, Int, Unit>

    /**
     * Calls AppIcon with c.c(96.0f) and the same trailing 6 and 2 as the other AppIcon values. 96
     * is the largest of the six sizes passed here (96, 88, 88, 52, 56, 52).
     */
    internal val `lambda$768722986`: Function2<g, Int, Unit> = b.b(768722986, false) { composer: g, changed: Int ->
        h.d(composer, "C152@7253L14:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 3) != 2, (changed and 1))) {
            if (h.c()) {
                h.h(768722986, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$768722986.<anonymous> (StudentScreen.kt:152)")
            }
            CommonKt.AppIcon__orJrPs(c.c(96.0f), null, composer, 6, 2)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function2<g, Int, Unit>

    /**
     * Has the same body as lambda$2135530532 at size 88. The two stay separate values with
     * separate keys, so changing the size in one leaves the other as it is.
     */
    internal val `lambda$1704613731`: Function2<g, Int, Unit> = b.b(1704613731, false) { composer: g, changed: Int ->
        h.d(composer, "C160@7811L14:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 3) != 2, (changed and 1))) {
            if (h.c()) {
                h.h(1704613731, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$1704613731.<anonymous> (StudentScreen.kt:160)")
            }
            CommonKt.AppIcon__orJrPs(c.c(88.0f), null, composer, 6, 2)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function2<g, Int, Unit>

    /**
     * The Function3 values take a scope value first; textButtonScope is never read in this body,
     * so only composer and changed affect what happens.
     */
    internal val `lambda$-172562323`: Function3<m0, g, Int, Unit> = b.b(-172562323, false) { textButtonScope: m0, composer: g, changed: Int ->
        h.d(composer, "C166@8268L14:StudentScreen.kt#z0bsvh")
        // With three parameters the test masks changed with 0x11 (17), and it is false only when
        // bit 4 is set and bit 0 is clear. For example, changed = 16 gives 16 != 16, which is
        // false, so the content is skipped for composer.A(); changed = 17 gives 17 != 16, which is
        // true, so the label runs.
        if (composer.D((changed and 0x11) != 16, (changed and 1))) {
            if (h.c()) {
                h.h(-172562323, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$-172562323.<anonymous> (StudentScreen.kt:166)")
            }
            // Passes the label "Cancel" with every other argument null, zero or false. Look again,
            // Leave and the other plain labels below repeat this same argument shape.
            l0.b("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function3<m0, g, Int, Unit>

    /**
     * A second AppIcon at c.c(88.0f), identical in body to lambda$1704613731 apart from its key.
     */
    internal val `lambda$2135530532`: Function2<g, Int, Unit> = b.b(2135530532, false) { composer: g, changed: Int ->
        h.d(composer, "C169@8438L14:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 3) != 2, (changed and 1))) {
            if (h.c()) {
                h.h(2135530532, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$2135530532.<anonymous> (StudentScreen.kt:169)")
            }
            CommonKt.AppIcon__orJrPs(c.c(88.0f), null, composer, 6, 2)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function2<g, Int, Unit>

    /**
     * AppIcon at c.c(52.0f); lambda$1271508315 at the end of the object repeats this size under a
     * different key.
     */
    internal val `lambda$283466858`: Function2<g, Int, Unit> = b.b(283466858, false) { composer: g, changed: Int ->
        h.d(composer, "C191@9821L14:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 3) != 2, (changed and 1))) {
            if (h.c()) {
                h.h(283466858, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$283466858.<anonymous> (StudentScreen.kt:191)")
            }
            CommonKt.AppIcon__orJrPs(c.c(52.0f), null, composer, 6, 2)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function2<g, Int, Unit>

    /**
     * Button content holding only the label "Look again"; its scope parameter goes unused.
     */
    internal val `lambda$-1447887884`: Function3<m0, g, Int, Unit> = b.b(-1447887884, false) { textButtonScope: m0, composer: g, changed: Int ->
        h.d(composer, "C218@11614L18:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 0x11) != 16, (changed and 1))) {
            if (h.c()) {
                h.h(-1447887884, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$-1447887884.<anonymous> (StudentScreen.kt:218)")
            }
            l0.b("Look again", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function3<m0, g, Int, Unit>

    /**
     * The label "Close, keep Bluetooth on" is fixed in this string, so any change to the wording
     * is made here rather than by a caller.
     */
    internal val `lambda$-872097597`: Function3<m0, g, Int, Unit> = b.b(-872097597, false) { textButtonScope: m0, composer: g, changed: Int ->
        h.d(composer, "C271@14543L32:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 0x11) != 16, (changed and 1))) {
            if (h.c()) {
                h.h(-872097597, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$-872097597.<anonymous> (StudentScreen.kt:271)")
            }
            l0.b("Close, keep Bluetooth on", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function3<m0, g, Int, Unit>

    /**
     * Read by lambda$380979189 as the content passed to its Ripple call, so changing the
     * c.c(56.0f) size here also changes that block.
     */
    internal val `lambda$-1467007586`: Function2<g, Int, Unit> = b.b(-1467007586, false) { composer: g, changed: Int ->
        h.d(composer, "C375@20045L14:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 3) != 2, (changed and 1))) {
            if (h.c()) {
                h.h(-1467007586, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$-1467007586.<anonymous> (StudentScreen.kt:375)")
            }
            CommonKt.AppIcon__orJrPs(c.c(56.0f), null, composer, 6, 2)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function2<g, Int, Unit>

    /**
     * Takes an animatedVisibilityScope first but never reads it. The body builds one column node
     * around a single Ripple call.
     */
    internal val `lambda$380979189`: Function3<f, g, Int, Unit> = b.b(380979189, false) { animatedVisibilityScope: f, composer: g, changed: Int ->
        h.d(composer, "C374@19925L150:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 0x11) != 16, (changed and 1))) {
            if (h.c()) {
                h.h(380979189, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$380979189.<anonymous> (StudentScreen.kt:374)")
            }
            // horizontalAlignment comes from androidx.compose.ui.b.a_3.e() and is passed to u.a
            // together with g.a.e() and the integer 48.
            val horizontalAlignment: androidx.compose.ui.b.b_2 = androidx.compose.ui.b.a_3.e()
            // Five h.f calls open groups here, with keys 1341605231, -1159599143, -553112988,
            // 2093002350 and -1152625975, and five h.e calls close them after the content.
            // composer.r() and composer.T() form a sixth pair around the node, so each opening has
            // a matching close in reverse order.
            h.f(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo")
            val modifier: androidx.compose.ui.g = androidx.compose.ui.g.a_3 as androidx.compose.ui.g
            val measurePolicy: p = u.a(androidx.compose.foundation.layout.g.a.e(), horizontalAlignment, composer, 48)
            h.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            // The hash, the local map from composer.G() and the modifier from f.c are all read
            // before the node is started, then written into it by the l0 setters below.
            val compositeHash: Int = e.b(composer, 0).hashCode()
            val localMap: l = composer.G()
            val composedModifier: androidx.compose.ui.g = androidx.compose.ui.f.c(composer, modifier)
            val factory: kotlin.jvm.functions.a<androidx.compose.ui.node.a> = androidx.compose.ui.node.a.f.b()
            h.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            // When composer.u() is not an androidx.compose.runtime.a, e.c() is called first;
            // composer.r() follows in either case.
            if (composer.u() !is androidx.compose.runtime.a) {
                e.c()
            }
            composer.r()
            // composer.l() chooses between creating the node from factory through composer.w and
            // calling composer.J(); the factory is used only in the first case.
            if (composer.l()) {
                composer.w(factory)
            } else {
                composer.J()
            }
            // The five setters run in a fixed order: measure policy, local map, hash, the keyless
            // l0.c call, then the modifier. Each takes a key from androidx.compose.ui.node.a.f,
            // and the row and inner column of lambda$1731200388 use the same order.
            val nodeComposer: g = androidx.compose.runtime.l0.a(composer)
            androidx.compose.runtime.l0.d(nodeComposer, measurePolicy, androidx.compose.ui.node.a.f.d())
            androidx.compose.runtime.l0.d(nodeComposer, localMap, androidx.compose.ui.node.a.f.f())
            androidx.compose.runtime.l0.b(nodeComposer, compositeHash, androidx.compose.ui.node.a.f.c())
            androidx.compose.runtime.l0.c(nodeComposer, androidx.compose.ui.node.a.f.a())
            androidx.compose.runtime.l0.d(nodeComposer, composedModifier, androidx.compose.ui.node.a.f.e())
            h.f(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
            // columnScope is fetched but not passed to anything below.
            val columnScope: w = androidx.compose.foundation.layout.x.a as w
            h.f(composer, -1152625975, "C375@20002L59:StudentScreen.kt#z0bsvh")
            // Ripple gets a modifier from p0.o with c.c(150.0f), then 0L, 2, 0.0f, the
            // lambda$-1467007586 content (the size-56 AppIcon), and the integers 24966 and 10.
            CommonKt.Ripple_8V94_ZQ(p0.o(androidx.compose.ui.g.a_3 as androidx.compose.ui.g, c.c(150.0f)), 0L, 2, 0.0f, `lambda$-1467007586`, composer, 24966, 10)
            // Close order: the two innermost h.f groups end first, then composer.T() ends the node
            // begun by composer.r(), and the last three h.e calls end the groups opened at the
            // node, layout and column steps.
            h.e(composer)
            h.e(composer)
            composer.T()
            h.e(composer)
            h.e(composer)
            h.e(composer)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function3<f, g, Int, Unit>

    /**
     * Builds a row, padded by h0.f with c.c(16.0f), that holds the ic_nfc icon, a c.c(12.0f) gap
     * and a column of two texts. Both nodes are written out in full, with the column's open and
     * close steps nested inside the row's.
     */
    internal val `lambda$1731200388`: Function2<g, Int, Unit> = b.b(1731200388, false) { composer: g, changed: Int ->
        h.d(composer, "C386@20648L608:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 3) != 2, (changed and 1))) {
            if (h.c()) {
                h.h(1731200388, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$1731200388.<anonymous> (StudentScreen.kt:386)")
            }
            val rowModifier: androidx.compose.ui.g = h0.f(androidx.compose.ui.g.a_3 as androidx.compose.ui.g, c.c(16.0f))
            val verticalAlignment: androidx.compose.ui.b.c = androidx.compose.ui.b.a_3.g()
            h.f(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
            // The row's measure policy uses g.a.d() and the alignment from b.a_3.g(), with 48. The
            // inner column below instead passes an inline b.a_3.h() with 0.
            val rowMeasurePolicy: p = k0.a(androidx.compose.foundation.layout.g.a.d(), verticalAlignment, composer, 48)
            h.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            val rowHash: Int = e.b(composer, 0).hashCode()
            val rowLocalMap: l = composer.G()
            val rowComposedModifier: androidx.compose.ui.g = androidx.compose.ui.f.c(composer, rowModifier)
            val rowFactory: kotlin.jvm.functions.a<androidx.compose.ui.node.a> = androidx.compose.ui.node.a.f.b()
            h.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (composer.u() !is androidx.compose.runtime.a) {
                e.c()
            }
            composer.r()
            if (composer.l()) {
                composer.w(rowFactory)
            } else {
                composer.J()
            }
            // Applies the same five setters as the outer column of lambda$380979189, here to the
            // row node.
            val rowNode: g = androidx.compose.runtime.l0.a(composer)
            androidx.compose.runtime.l0.d(rowNode, rowMeasurePolicy, androidx.compose.ui.node.a.f.d())
            androidx.compose.runtime.l0.d(rowNode, rowLocalMap, androidx.compose.ui.node.a.f.f())
            androidx.compose.runtime.l0.b(rowNode, rowHash, androidx.compose.ui.node.a.f.c())
            androidx.compose.runtime.l0.c(rowNode, androidx.compose.ui.node.a.f.a())
            androidx.compose.runtime.l0.d(rowNode, rowComposedModifier, androidx.compose.ui.node.a.f.e())
            h.f(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
            // rowScope is not used after this line; the children below are called directly.
            val rowScope: m0 = n0.a as m0
            h.f(composer, -123861224, "C387@20752L34,387@20837L11,387@20747L110,388@20878L13,389@20912L326:StudentScreen.kt#z0bsvh")
            // The icon gets a p0.o size of c.c(36.0f) and the value t.a.a(composer, 6).l(). The
            // same call supplies the third argument of the "Switch to teacher mode" label in
            // lambda$1206836907.
            s.b(a.a(R.drawable.ic_nfc, composer, 0), null, p0.o(androidx.compose.ui.g.a_3 as androidx.compose.ui.g, c.c(36.0f)), t.a.a(composer, 6).l(), composer, androidx.compose.ui.graphics.painter.a.f or 0x1b0, 0)
            // HSpace with c.c(12.0f) sits between the icon and the text column.
            CommonKt.HSpace_8Feqmps(c.c(12.0f), composer, 6)
            // Opens a second set of five h.f calls and a composer.r() for the inner column, all
            // while the row is still open.
            h.f(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo")
            val columnModifier: androidx.compose.ui.g = androidx.compose.ui.g.a_3 as androidx.compose.ui.g
            val columnMeasurePolicy: p = u.a(androidx.compose.foundation.layout.g.a.e(), androidx.compose.ui.b.a_3.h(), composer, 0)
            h.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            val columnHash: Int = e.b(composer, 0).hashCode()
            val columnLocalMap: l = composer.G()
            val columnComposedModifier: androidx.compose.ui.g = androidx.compose.ui.f.c(composer, columnModifier)
            val columnFactory: kotlin.jvm.functions.a<androidx.compose.ui.node.a> = androidx.compose.ui.node.a.f.b()
            h.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (composer.u() !is androidx.compose.runtime.a) {
                e.c()
            }
            composer.r()
            if (composer.l()) {
                composer.w(columnFactory)
            } else {
                composer.J()
            }
            val columnNode: g = androidx.compose.runtime.l0.a(composer)
            androidx.compose.runtime.l0.d(columnNode, columnMeasurePolicy, androidx.compose.ui.node.a.f.d())
            androidx.compose.runtime.l0.d(columnNode, columnLocalMap, androidx.compose.ui.node.a.f.f())
            androidx.compose.runtime.l0.b(columnNode, columnHash, androidx.compose.ui.node.a.f.c())
            androidx.compose.runtime.l0.c(columnNode, androidx.compose.ui.node.a.f.a())
            androidx.compose.runtime.l0.d(columnNode, columnComposedModifier, androidx.compose.ui.node.a.f.e())
            h.f(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
            val columnScope: w = androidx.compose.foundation.layout.x.a as w
            h.f(composer, -2031881750, "C390@20992L10,390@20945L70,391@21115L10,392@21187L11,391@21040L176:StudentScreen.kt#z0bsvh")
            // The title takes its style from t.a.d(composer, 6).o(). The description below takes
            // t.a.d(composer, 6).d() as its style and t.a.a(composer, 6).i() as its third
            // argument.
            l0.b("Tap your ID card", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, t.a.d(composer, 6).o(), composer, 6, 0, 131070)
            val descriptionStyle: androidx.compose.ui.text.g = t.a.d(composer, 6).d()
            l0.b("Hold it flat against the back of this phone.", null, t.a.a(composer, 6).i(), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, descriptionStyle, composer, 6, 0, 131066)
            // The closing sequence has ten h.e calls and two composer.T() calls. The inner column
            // closes first (two h.e, T, three h.e), then the row in the same pattern, mirroring
            // the order of opening. Dropping or reordering any one of them puts the pairs out of
            // step.
            h.e(composer)
            h.e(composer)
            composer.T()
            h.e(composer)
            h.e(composer)
            h.e(composer)
            // These two calls close the row's content groups, which were opened by the h.f calls
            // with keys 1456264949 and -123861224.
            h.e(composer)
            h.e(composer)
            // Ends the row node begun by the first composer.r(); the three h.e calls after it
            // close the node, layout and row groups.
            composer.T()
            h.e(composer)
            h.e(composer)
            h.e(composer)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function2<g, Int, Unit>

    /**
     * Places the ic_qr icon and the label "  Scan the code on your ID" one after the other. The
     * two leading spaces are part of the string, and unlike lambda$1731200388 there is no HSpace
     * call between the two.
     */
    internal val `lambda$-980836094`: Function3<m0, g, Int, Unit> = b.b(-980836094, false) { glassButtonScope: m0, composer: g, changed: Int ->
        h.d(composer, "C405@21779L33,405@21774L45,405@21821L34:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 0x11) != 16, (changed and 1))) {
            if (h.c()) {
                h.h(-980836094, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$-980836094.<anonymous> (StudentScreen.kt:405)")
            }
            s.b(a.a(R.drawable.ic_qr, composer, 0), null, null, 0L, composer, androidx.compose.ui.graphics.painter.a.f or 0x30, 12)
            l0.b("  Scan the code on your ID", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function3<m0, g, Int, Unit>

    /**
     * A two-parameter value with the label "Your name or student ID" in the plain argument shape.
     */
    internal val `lambda$500524861`: Function2<g, Int, Unit> = b.b(500524861, false) { composer: g, changed: Int ->
        h.d(composer, "C413@22544L31:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 3) != 2, (changed and 1))) {
            if (h.c()) {
                h.h(500524861, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$500524861.<anonymous> (StudentScreen.kt:413)")
            }
            l0.b("Your name or student ID", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function2<g, Int, Unit>

    /**
     * Holds the label "Name"; its skip test uses the (changed and 3) != 2 form, not the 0x11 form
     * used by the scoped values.
     */
    internal val `lambda$598195074`: Function2<g, Int, Unit> = b.b(598195074, false) { composer: g, changed: Int ->
        h.d(composer, "C421@23173L12:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 3) != 2, (changed and 1))) {
            if (h.c()) {
                h.h(598195074, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$598195074.<anonymous> (StudentScreen.kt:421)")
            }
            l0.b("Name", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function2<g, Int, Unit>

    /**
     * Holds the longest fixed string in the object. It is passed whole as the first argument, with
     * no style or third argument.
     */
    internal val `lambda$-1172481003`: Function2<g, Int, Unit> = b.b(-1172481003, false) { composer: g, changed: Int ->
        h.d(composer, "C424@23423L100:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 3) != 2, (changed and 1))) {
            if (h.c()) {
                h.h(-1172481003, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$-1172481003.<anonymous> (StudentScreen.kt:424)")
            }
            l0.b("Just for you to check against your ID. Your teacher already has your name on the class list.", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function2<g, Int, Unit>

    /**
     * The label "Leave" with an unused scope parameter.
     */
    internal val `lambda$468670134`: Function3<m0, g, Int, Unit> = b.b(468670134, false) { textButtonScope: m0, composer: g, changed: Int ->
        h.d(composer, "C472@26177L13:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 0x11) != 16, (changed and 1))) {
            if (h.c()) {
                h.h(468670134, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$468670134.<anonymous> (StudentScreen.kt:472)")
            }
            l0.b("Leave", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function3<m0, g, Int, Unit>

    /**
     * The only label here with a non-default third and seventh argument: the value t.a.a(composer,
     * 6).l() and androidx.compose.ui.text.font.g.i_2.b(). It passes 1572870 where the other labels
     * pass 6.
     */
    internal val `lambda$1206836907`: Function3<m0, g, Int, Unit> = b.b(1206836907, false) { glassButtonScope: m0, composer: g, changed: Int ->
        h.d(composer, "C478@26607L11,478@26554L103:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 0x11) != 16, (changed and 1))) {
            if (h.c()) {
                h.h(1206836907, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$1206836907.<anonymous> (StudentScreen.kt:478)")
            }
            l0.b("Switch to teacher mode", null, t.a.a(composer, 6).l(), null, 0L, null, androidx.compose.ui.text.font.g.i_2.b(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 1572870, 0, 262074)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function3<m0, g, Int, Unit>

    /**
     * The label "Show the guide again" in the plain argument shape.
     */
    internal val `lambda$238967562`: Function3<m0, g, Int, Unit> = b.b(238967562, false) { textButtonScope: m0, composer: g, changed: Int ->
        h.d(composer, "C485@27054L28:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 0x11) != 16, (changed and 1))) {
            if (h.c()) {
                h.h(238967562, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$238967562.<anonymous> (StudentScreen.kt:485)")
            }
            l0.b("Show the guide again", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function3<m0, g, Int, Unit>

    /**
     * The label "Pick a different class" in the plain argument shape.
     */
    internal val `lambda$186443368`: Function3<m0, g, Int, Unit> = b.b(186443368, false) { textButtonScope: m0, composer: g, changed: Int ->
        h.d(composer, "C503@28023L30:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 0x11) != 16, (changed and 1))) {
            if (h.c()) {
                h.h(186443368, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$186443368.<anonymous> (StudentScreen.kt:503)")
            }
            l0.b("Pick a different class", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function3<m0, g, Int, Unit>

    /**
     * The last AppIcon, at c.c(52.0f) like lambda$283466858, kept under its own key.
     */
    internal val `lambda$1271508315`: Function2<g, Int, Unit> = b.b(1271508315, false) { composer: g, changed: Int ->
        h.d(composer, "C538@30267L14:StudentScreen.kt#z0bsvh")
        if (composer.D((changed and 3) != 2, (changed and 1))) {
            if (h.c()) {
                h.h(1271508315, changed, -1, "com.velmera.attendance.ui.student.ComposableSingletons\$StudentScreenKt.lambda$1271508315.<anonymous> (StudentScreen.kt:538)")
            }
            CommonKt.AppIcon__orJrPs(c.c(52.0f), null, composer, 6, 2)
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    } as Function2<g, Int, Unit>
}
