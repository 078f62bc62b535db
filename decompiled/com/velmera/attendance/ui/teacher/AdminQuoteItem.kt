/*
 * Supplies the content for one quote request row of a Compose lazy list: it reads items[index],
 * opens a container through the composer and calls QuoteCard with that request and the busy value
 * read through busyDelegate. It uses the same change-mask check, container setup and mirrored
 * closing calls as the payment row, but builds no cached actions.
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

import com.velmera.attendance.sync.QuoteRequest

// quotes

class AdminQuoteItem(
    private val items: List<QuoteRequest>,
    private val busyDelegate: z,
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
        // example, changed = 0 with both checks false gives dirty = 18, and 18 and 0x93 = 18, so
        // the first argument is true. When D returns false, only composer.A() runs.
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
            composer.W(-234475670)
            h.d(composer, "CN(q)*291@18562L68:AdminScreen.kt#sr2rn0")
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
                -1134724176,
                "C291@18592L36:AdminScreen.kt#sr2rn0",
            )
            // busy is read through busyDelegate at each call rather than cached. The change mask
            // is QuoteRequest.$stable or 0x180, so with $stable at 0 it is 384.
            QuoteCard(
                request,
                `AdminBody$lambda$19`(busyDelegate),
                null,
                composer,
                QuoteRequest.`$stable` or 0x180,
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
