/*
 * Supplies the content for one payment row of a Compose lazy list: given the item scope, an index,
 * the composer and a change mask, it reads items[index], opens a container through the composer
 * and calls PaymentCard with that row, the busy value and four no-argument actions. Two of the
 * actions are fixed objects, and the other two are built from the row and the delegate fields and
 * cached between calls. Apart from busyDelegate and viewingReceiptDelegate, every delegate field
 * is only forwarded to PaymentCardAction3. Every opening composer call is matched by a closing
 * call at the end of invoke, in reverse order.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.q
import androidx.compose.foundation.layout.r
import androidx.compose.foundation.lazy.b
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.l
import androidx.compose.runtime.l0
import androidx.compose.runtime.y
import androidx.compose.runtime.z
import androidx.compose.ui.layout.p

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.PaymentRow

import kotlinx.coroutines.f

// payments

class AdminPaymentItem(
    private val items: List<PaymentRow>,
    private val scope: f,
    private val app: PresenciaApp,
    private val busyDelegate: z,
    private val paymentsDelegate: z,
    private val rowsDelegate: z,
    private val modsDelegate: z,
    private val requestsDelegate: z,
    private val messageIsErrorDelegate: z,
    private val messageDelegate: z,
    private val loadErrorDelegate: z,
    private val autoOnDelegate: z,
    private val quotesDelegate: z,
    private val threeDelegate: z,
    private val trialsDelegate: z,
    private val nowDelegate: y,
    private val viewingReceiptDelegate: z,
) : (b, Int, g, Int) -> Unit {
    override fun invoke(
        itemScope: b,
        index: Int,
        composer: g,
        changed: Int,
    ) {
        // dirty starts as the caller's change mask and gains bits only for parameters whose bits
        // in changed are still zero.
        var dirty = changed
        h.d(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Bits 6 belong to itemScope: composer.V decides between 4 and 2, so changed = 0 with V
        // returning false adds 2.
        if ((changed and 6) == 0) {
            dirty =
                dirty or (if (composer.V(itemScope)) 4 else 2)
        }
        // Bits 0x30 belong to index: 32 when composer.h(index) returns true, otherwise 16. With
        // changed = 0 and both checks false, dirty becomes 2 or 16 = 18.
        if ((changed and 0x30) == 0) {
            dirty =
                dirty or (if (composer.h(index)) 32 else 16)
        }
        // The body runs only when composer.D returns true, and D also receives dirty and 1. The
        // first argument is false only when dirty and 0x93 equals 146 (bits 128, 16 and 2 set, bit
        // 1 clear). For example, changed = 0x92 skips both checks above and gives 146, while the
        // 18 from the example gives true. When D returns false, only composer.A() runs.
        if (composer.D((dirty and 0x93) != 146, dirty and 1)) {
            // h.h here and h.g after the card are both guarded by h.c().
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
            val payment = items[index]
            // composer.W here is paired with the composer.K() call after the card.
            composer.W(-537600545)
            h.d(composer, "CN(p)*295@18893L393:AdminScreen.kt#sr2rn0")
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
            val materialized = androidx.compose.ui.f.c(composer, modifier)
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
            // factory is handed to composer.w only when composer.l() is true. Otherwise
            // composer.J() is called and factory goes unused.
            if (composer.l()) {
                composer.w(factory)
            } else {
                composer.J()
            }
            // The five updater calls pair measurePolicy, localMap and compositeKeyHash with their
            // a.f getters, then call a.f.a() alone, then pair materialized, in that order.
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
                -942617511,
                "C296@19004L2,296@19019L2,297@19066L121,298@19237L22,296@18951L309:AdminScreen.kt#sr2rn0",
            )
            // busy is read once here for PaymentCard, and busyDelegate itself is also passed into
            // PaymentCardAction3.
            val busy = `AdminBody$lambda$19`(busyDelegate)
            h.f(composer, -1554426281, "CC(remember):AdminScreen.kt#9igjgp")
            // Each action is cached the same way: composer.f() is read, and a new value is built
            // and stored with composer.M only when that value equals the sentinel g.a_3.a() or an
            // input check is true. Every other call reuses the stored value.
            var value =
                composer.f()
            // PaymentCardAction1 takes no inputs, so it is stored on the first call and never
            // rebuilt.
            if (value === g.a_3.a()) {
                value =
                    PaymentCardAction1
                composer.M(value)
            }
            val firstAction = value as () -> Unit
            h.e(composer)

            h.f(composer, -1554425801, "CC(remember):AdminScreen.kt#9igjgp")
            var value3 =
                composer.f()
            // PaymentCardAction2 is likewise stored once and never rebuilt.
            if (value3 === g.a_3.a()) {
                value3 =
                    PaymentCardAction2
                composer.M(value3)
            }
            val secondAction = value3 as () -> Unit
            h.e(composer)

            h.f(composer, -1554424178, "CC(remember):AdminScreen.kt#9igjgp")
            // Kotlin's or on Booleans evaluates both sides, so composer.k runs for scope, app and
            // payment on every call, even after one returns true. The delegate fields take no part
            // in this check.
            val invalid =
                composer.k(scope) or composer.k(app) or composer.k(payment)
            var value5 =
                composer.f()
            if (invalid || value5 === g.a_3.a()) {
                value5 =
                    PaymentCardAction3(
                        paymentsDelegate,
                        payment,
                        app,
                        scope,
                        busyDelegate,
                        rowsDelegate,
                        modsDelegate,
                        requestsDelegate,
                        messageIsErrorDelegate,
                        messageDelegate,
                        loadErrorDelegate,
                        autoOnDelegate,
                        quotesDelegate,
                        threeDelegate,
                        trialsDelegate,
                        nowDelegate,
                    )
                composer.M(value5)
            }
            val paymentAction = value5 as () -> Unit
            h.e(composer)

            h.f(composer, -1554418805, "CC(remember):AdminScreen.kt#9igjgp")
            // Only payment is checked, and viewingReceiptDelegate is read from the field only when
            // the action is rebuilt.
            val paymentChanged =
                composer.k(payment)
            var value7 =
                composer.f()
            if (paymentChanged || value7 === g.a_3.a()) {
                value7 =
                    PaymentCardAction4(
                        payment,
                        viewingReceiptDelegate,
                    )
                composer.M(value7)
            }
            val receiptAction = value7 as () -> Unit
            h.e(composer)

            // The change-mask argument is PaymentRow.$stable or 0x6d80. For example, with $stable
            // at 0 it is 0x6d80 = 28032.
            PaymentCard(
                payment,
                busy,
                false,
                firstAction,
                secondAction,
                paymentAction,
                receiptAction,
                null,
                null,
                composer,
                PaymentRow.`$stable` or 0x6d80,
                384,
            )
            // These closing calls mirror the opening ones in reverse: two h.e for the h.f calls
            // nearest the card, composer.T() for composer.r(), three h.e for the earlier h.f
            // calls, then composer.K() for composer.W(). A change on one side must be matched on
            // the other.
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
