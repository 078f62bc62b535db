/*
 * Builds the UI for one Member from items, chosen by index in a lazy list. After checking the
 * changed flags, it emits an outer node. That node holds an inner weighted node with two texts,
 * then a status pill and an icon button. Both nodes are built by the same fixed sequence: gather a
 * measure policy, a hash, a locals map and a modifier, then hand each to an l0 call with its
 * matching a.f entry. editingDelegate is not read here; it only goes, with the item, into the
 * click object the icon button receives. There are as many h.e calls as h.f calls and as many
 * composer.K calls as composer.W calls, so any added opening call needs its closing partner.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.h0
import androidx.compose.foundation.layout.k0
import androidx.compose.foundation.layout.m0
import androidx.compose.foundation.layout.n0
import androidx.compose.foundation.layout.p0
import androidx.compose.foundation.layout.u
import androidx.compose.foundation.layout.w
import androidx.compose.foundation.lazy.b
import androidx.compose.material3.t
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.l0
import androidx.compose.runtime.z
import androidx.compose.ui.f
import androidx.compose.ui.unit.c

import com.velmera.attendance.ui.ButtonsKt
import com.velmera.attendance.ui.CommonKt
import com.velmera.core.Member

import kotlin.jvm.functions.Function4

/**
 * Row content for every student in the Students tab list.
 */
internal class StudentsTabItemContent(
    private val items: List<Member>,
    private val editingDelegate: z<Boolean>,
) : Function4<b, Int, g, Int, Unit> {

    override fun invoke(scope: b, index: Int, composer: g, changed: Int) {
        h.d(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty: Int
        // The bits in mask 6 of changed hold the scope's state; they are only filled in from
        // composer.V when the caller left them at zero.
        if ((changed and 6) == 0) {
            // With changed 0, a true result from composer.V(scope) gives dirty 4 and a false one
            // gives 2.
            dirty = changed or (if (composer.V(scope)) 4 else 2)
        } else {
            dirty = changed
        }
        if ((changed and 0x30) == 0) {
            // The index uses the bits in mask 0x30 in the same way, adding 32 or 16.
            dirty = dirty or (if (composer.h(index)) 32 else 16)
        }
        // Worked example: with changed 0 and both checks true, dirty is 36, 36 and 0x93 is 0,
        // which differs from 146, so the first argument is true. It is false only when the masked
        // bits equal exactly 0x92, for example when changed is 0x92 and passes through untouched.
        // In that case the else branch calls composer.A() and no row is built.
        if (composer.D(dirty and 0x93 != 146, dirty and 1)) {
            if (h.c()) {
                h.h(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // index must lie in 0 until items.size, otherwise List.get throws
            // IndexOutOfBoundsException before any node is started.
            val item = items[index]
            composer.W(1222477966)
            h.d(composer, "CN(m)*486@28197L862:ClassScreen.kt#sr2rn0")
            val modifier = h0.h(p0.f(androidx.compose.ui.g.a_3, 0.0f, 1, null), 0.0f, c.c(6.0f), 1, null)
            val verticalAlignment = androidx.compose.ui.b.a_3.g()
            h.f(
                composer,
                844473419,
                "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo"
            )
            // The outer policy takes the arrangement from g.a.d() and the vertical alignment
            // chosen above; the inner node later takes g.a.e() and b.a_3.h() instead.
            val rowMeasurePolicy = k0.a(
                androidx.compose.foundation.layout.g.a.d(),
                verticalAlignment,
                composer,
                48
            )
            h.f(
                composer,
                -1159599143,
                "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh"
            )
            // The hash, the locals map and the materialized modifier are all read before the node
            // exists, because the l0 calls below write each of them into it.
            val hash = java.lang.Long.hashCode(androidx.compose.runtime.e.b(composer, 0))
            val currentCompositionLocalMap = composer.G()
            val materializeModifier = f.c(composer, modifier)
            val constructor = androidx.compose.ui.node.a.f.b()
            h.f(
                composer,
                -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp"
            )
            if (composer.u() !is androidx.compose.runtime.a) {
                androidx.compose.runtime.e.c()
            }
            composer.r()
            // composer.l() decides between passing the factory to composer.w and calling
            // composer.J(). The same five l0 calls follow in both cases, so the node's values are
            // set on either path.
            if (composer.l()) {
                composer.w(constructor)
            } else {
                composer.J()
            }
            val setCompositeKeyHash = l0.a(composer)
            l0.d(
                setCompositeKeyHash,
                rowMeasurePolicy,
                androidx.compose.ui.node.a.f.d()
            )
            l0.d(
                setCompositeKeyHash,
                currentCompositionLocalMap,
                androidx.compose.ui.node.a.f.f()
            )
            l0.b(
                setCompositeKeyHash,
                hash,
                androidx.compose.ui.node.a.f.c()
            )
            l0.c(
                setCompositeKeyHash,
                androidx.compose.ui.node.a.f.a()
            )
            l0.d(
                setCompositeKeyHash,
                materializeModifier,
                androidx.compose.ui.node.a.f.e()
            )
            h.f(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
            val rowScopeInstance = n0.a as m0
            h.f(
                composer,
                -1732208424,
                "C487@28317L456,495@28965L15,495@28982L63,495@28944L101:ClassScreen.kt#sr2rn0"
            )
            // Weight 1.0f with false is applied through the outer scope, so the text block takes
            // the row's spare width and leaves the pill and button at their own size.
            val modifier2 = m0.b(rowScopeInstance, androidx.compose.ui.g.a_3, 1.0f, false, 2, null)
            h.f(
                composer,
                1341605231,
                "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo"
            )
            val columnMeasurePolicy = u.a(
                androidx.compose.foundation.layout.g.a.e(),
                androidx.compose.ui.b.a_3.h(),
                composer,
                0
            )
            h.f(
                composer,
                -1159599143,
                "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh"
            )
            // The inner node repeats the outer sequence with its own values, kept apart by the 2
            // suffix; mixing them up would give the inner node the outer modifier or policy.
            val currentCompositeKeyHash = java.lang.Long.hashCode(androidx.compose.runtime.e.b(composer, 0))
            val currentCompositionLocalMap2 = composer.G()
            val materializeModifier2 = f.c(composer, modifier2)
            val constructor2 = androidx.compose.ui.node.a.f.b()
            h.f(
                composer,
                -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp"
            )
            if (composer.u() !is androidx.compose.runtime.a) {
                androidx.compose.runtime.e.c()
            }
            composer.r()
            if (composer.l()) {
                composer.w(constructor2)
            } else {
                composer.J()
            }
            val setCompositeKeyHash2 = l0.a(composer)
            l0.d(
                setCompositeKeyHash2,
                columnMeasurePolicy,
                androidx.compose.ui.node.a.f.d()
            )
            l0.d(
                setCompositeKeyHash2,
                currentCompositionLocalMap2,
                androidx.compose.ui.node.a.f.f()
            )
            l0.b(
                setCompositeKeyHash2,
                currentCompositeKeyHash,
                androidx.compose.ui.node.a.f.c()
            )
            l0.c(
                setCompositeKeyHash2,
                androidx.compose.ui.node.a.f.a()
            )
            l0.d(
                setCompositeKeyHash2,
                materializeModifier2,
                androidx.compose.ui.node.a.f.e()
            )
            h.f(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
            val columnScopeInstance = androidx.compose.foundation.layout.x.a as w
            h.f(
                composer,
                2124887074,
                "C488@28402L10,488@28367L58,491@28660L10,491@28704L11,489@28446L309:ClassScreen.kt#sr2rn0"
            )
            // item.name is passed unchanged, so a blank name shows as empty text. For the next
            // text, studentId "S12" with a non-empty cardUid gives "S12 · ID card", while a blank
            // id and an empty cardUid give "No student ID".
            androidx.compose.material3.l0.b(
                item.name,
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                t.a.d(composer, 6).o(),
                composer,
                0,
                0,
                131070
            )
            // Student id and card marker, joined; falls back when neither is present.
            androidx.compose.material3.l0.b(
                listOf(
                    item.studentId.ifBlank { null },
                    if (item.cardUid.isNotEmpty()) "ID card" else null
                ).filterNotNull().joinToString(" \u00b7 ")
                    .ifEmpty { "No student ID" },
                null,
                t.a.a(composer, 6).i(),
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                t.a.d(composer, 6).d(),
                composer,
                0,
                0,
                131066
            )
            // These five h.e calls and composer.T close the inner block, in the order opposite to
            // how it was opened, before the pill is added to the outer node.
            h.e(composer)
            h.e(composer)
            composer.T()
            h.e(composer)
            h.e(composer)
            h.e(composer)
            // item.linked alone picks the pill text and colour. Each branch has its own number for
            // composer.W and closes with composer.K, so both branches stay balanced.
            if (item.linked) {
                composer.W(-1995525430)
                h.d(composer, "494@28839L11,494@28804L55")
                CommonKt.Pill_3IgeMak(
                    "Phone linked",
                    t.a.a(composer, 6).l(),
                    null,
                    composer,
                    6,
                    4
                )
                composer.K()
            } else {
                composer.W(-1995523471)
                h.d(composer, "494@28898L11,494@28865L62")
                CommonKt.Pill_3IgeMak(
                    "Not linked",
                    t.a.a(composer, 6).i(),
                    null,
                    composer,
                    6,
                    4
                )
                composer.K()
            }
            // The click object is rebuilt only when composer.k(item) is true or composer.f()
            // returns the g.a_3.a() value. Otherwise the stored object is reused, so it keeps the
            // item and editingDelegate it was built with.
            h.f(composer, -1995520318, "CC(remember):ClassScreen.kt#9igjgp")
            val itemChanged = composer.k(item)
            var objRememberedValue = composer.f()
            if (itemChanged || objRememberedValue == g.a_3.a()) {
                objRememberedValue =
                    `ClassScreenKt$StudentsTab$5$1$4$1$2$1`(item, editingDelegate)

                composer.M(objRememberedValue)
            }
            // The cast is unchecked, and it holds because only the ClassScreenKt object is ever
            // stored under this key.
            val onClick2 = objRememberedValue as Function0<Unit>
            h.e(composer)
            // The button's content is a separate object built from item alone, while its click
            // comes from the remembered object above.
            ButtonsKt.IconButton(
                onClick2,
                null,
                false,
                androidx.compose.runtime.internal.b.c(
                    -441870216,
                    true,
                    `ClassScreenKt$StudentsTab$5$1$4$1$3`(item),
                    composer,
                    54
                ),
                composer,
                3072,
                6
            )

            // The remaining h.e calls and composer.T close the outer node in the same pattern as
            // the inner one.
            h.e(composer)

            h.e(composer)

            composer.T()

            h.e(composer)

            h.e(composer)

            h.e(composer)
            // This composer.K closes the composer.W(1222477966) opened right after the item was
            // read.
            composer.K()
            // h.g() runs only under the same h.c() check that guarded h.h at the start.
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    }
}
