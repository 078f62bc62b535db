/*
 * Supplies the content for one teacher request row of a Compose lazy list: it reads items[index],
 * builds RequestFlags from a lookup through trialsDelegate, reads busy, and calls RequestCard with
 * two no-argument actions. The approve action is rebuilt from the row and approvingDelegate
 * whenever composer.k flags the row; the second action is a fixed object stored once.
 * trialsDelegate and busyDelegate are only read here, never passed on. The change-mask check,
 * container setup and mirrored closing calls follow the same sequence as the payment and quote
 * rows.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.q
import androidx.compose.foundation.layout.r
import androidx.compose.foundation.lazy.b
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.l
import androidx.compose.runtime.l0
import androidx.compose.runtime.z
import androidx.compose.ui.f
import androidx.compose.ui.layout.p

import com.velmera.attendance.sync.TeacherRequest

// requests

class AdminRequestItem(
    private val items: List<TeacherRequest>,
    private val trialsDelegate: z,
    private val busyDelegate: z,
    private val approvingDelegate: z,
) : (b, Int, g, Int) -> Unit {
    override fun invoke(
        itemScope: b,
        index: Int,
        composer: g,
        changed: Int,
    ) {
        // dirty gains bits only where changed leaves them at zero: 4 or 2 for itemScope, 32 or 16
        // for index.
        var dirty = changed
        h.d(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        if ((changed and 6) == 0) {
            dirty =
                dirty or (if (composer.V(itemScope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty =
                dirty or (if (composer.h(index)) 32 else 16)
        }
        // The body is skipped only when dirty and 0x93 equals 146 and composer.D agrees. For
        // example, changed = 0x92 leaves dirty at 146, and the first argument is then false. When
        // D returns false, only composer.A() runs.
        if (composer.D((dirty and 0x93) != 146, dirty and 1)) {
            if (h.c()) {
                h.h(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // For a standard list this throws IndexOutOfBoundsException when index is outside 0
            // until items.size.
            val request = items[index]
            composer.W(1728096840)
            h.d(composer, "CN(r)*304@19599L148:AdminScreen.kt#sr2rn0")
            val modifier = b.b(itemScope, androidx.compose.ui.g.a_3, null, null, null, 7, null)
            h.f(
                composer,
                1042775818,
                "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo",
            )
            val measurePolicy: p = androidx.compose.foundation.layout.p.c(androidx.compose.ui.b.a_3.k(), false)
            h.f(
                composer,
                -1159599143,
                "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh",
            )
            val compositeKeyHash =
                androidx.compose.runtime.e.b(composer, 0).hashCode()
            val localMap: l = composer.G()
            val materialized = f.c(composer, modifier)
            val factory = androidx.compose.ui.node.a.f.b()
            h.f(
                composer,
                -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp",
            )
            // When composer.u() is not an androidx.compose.runtime.a, e.c() is called before
            // composer.r().
            if (composer.u() !is androidx.compose.runtime.a) {
                androidx.compose.runtime.e.c()
            }
            composer.r()
            // factory is handed to composer.w only when composer.l() is true; otherwise
            // composer.J() is called.
            if (composer.l()) {
                composer.w(factory)
            } else {
                composer.J()
            }
            val updater = l0.a(composer)
            l0.d(
                updater,
                measurePolicy,
                androidx.compose.ui.node.a.f.d(),
            )
            l0.d(
                updater,
                localMap,
                androidx.compose.ui.node.a.f.f(),
            )
            l0.b(
                updater,
                compositeKeyHash,
                androidx.compose.ui.node.a.f.c(),
            )
            l0.c(
                updater,
                androidx.compose.ui.node.a.f.a(),
            )
            l0.d(
                updater,
                materialized,
                androidx.compose.ui.node.a.f.e(),
            )
            h.f(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
            val boxScope: q =
                r.a
            h.f(
                composer,
                -1471260914,
                "C304@19711L17,304@19742L2,304@19629L116:AdminScreen.kt#sr2rn0",
            )
            // The first argument is always null here. The second is true only when the lookup for
            // request.installId returns true; because of == true, a null or false result also
            // gives false.
            val flags = RequestFlags(
                null,
                `AdminBody$lambda$46`(trialsDelegate).get(request.installId) == true,
            )
            val busy = `AdminBody$lambda$19`(busyDelegate)
            h.f(composer, -1571478158, "CC(remember):AdminScreen.kt#9igjgp")
            val requestChanged =
                composer.k(request)
            var value =
                composer.f()
            // Apart from the sentinel, requestChanged alone triggers a rebuild, and
            // approvingDelegate takes no part in the check.
            if (requestChanged || value === g.a_3.a()) {
                value =
                    RequestCardAction1(
                        request,
                        approvingDelegate,
                    )
                composer.M(value)
            }
            val approveAction = value as () -> Unit
            h.e(composer)

            h.f(composer, -1571477181, "CC(remember):AdminScreen.kt#9igjgp")
            var value5 =
                composer.f()
            // RequestCardAction2 takes no inputs, so it is stored on the first call and never
            // rebuilt.
            if (value5 === g.a_3.a()) {
                value5 =
                    RequestCardAction2
                composer.M(value5)
            }
            val secondAction = value5 as () -> Unit
            h.e(composer)
            // The change mask is TeacherRequest.$stable or 0x6000 or (RequestFlags.$stable shl 3).
            // For example, with both at 0 it is 0x6000, and a RequestFlags.$stable of 1 adds 8.
            RequestCard(
                request,
                flags,
                busy,
                approveAction,
                secondAction,
                composer,
                TeacherRequest.`$stable` or 0x6000 or (RequestFlags.`$stable` shl 3),
            )
            // Two h.e close the h.f calls nearest the card, composer.T() mirrors composer.r(),
            // three more h.e close the earlier h.f calls, and composer.K() mirrors composer.W().
            h.e(composer)
            h.e(composer)
            composer.T()
            h.e(composer)
            h.e(composer)
            h.e(composer)
            composer.K()
            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    }
}
