/*
 * Composes one quote-request row of a lazy list. It takes the QuoteRequest at the given index,
 * emits a Box layout node with the item's animateItem modifier, and calls QuoteCard with the
 * request, the current busy flag and one action. That action is a QuoteCardAction holding the
 * request, coroutine scope, app and many shared states of the screen, so the card's single
 * callback can reach all of them. The action is rebuilt only when the scope, app or request
 * instance changes. Group, node and marker calls must stay paired and in the order written.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.y
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.sync.PaymentRow
import com.velmera.attendance.sync.QuoteRequest

import kotlinx.coroutines.CoroutineScope

// Lazy list item content: an animated box holding the card of one quote request.
class QuoteItemContent4(
    private val items: List<QuoteRequest>,
    private val scope: CoroutineScope,
    private val app: PresenciaApp,
    private val busy: MutableState<Boolean>,
    private val quotes: MutableState<*>,
    private val rows: MutableState<*>,
    private val mods: MutableState<List<CloudSync.ModeratorEntry>>,
    private val requests: MutableState<List<QuoteRequest>>,
    private val payments: MutableState<List<PaymentRow>>,
    private val messageIsError: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val loadError: MutableState<String?>,
    private val autoOn: MutableState<Boolean>,
    private val three: MutableState<Boolean>,
    private val trials: MutableState<Boolean>,
    private val now: y
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(`$this$items`: LazyItemScope, index: Int, `$composer`: Composer, `$changed`: Int) {
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var `$dirty`: Int = `$changed`
        // When bits 6 of $changed are 0 the scope is compared here, adding 4 if it changed and 2
        // if not.
        if ((`$changed` and 6) == 0) {
            `$dirty` = `$changed` or (if (`$composer`.changed(`$this$items`)) 4 else 2)
        }
        // The index uses bits 0x30 the same way: 32 for changed, 16 for unchanged.
        if ((`$changed` and 0x30) == 0) {
            `$dirty` = `$dirty` or (if (`$composer`.changed(index)) 32 else 16)
        }
        // Skips only when the masked bits equal 146, meaning scope and index unchanged, bit 128
        // set and bit 1 clear.
        if (`$composer`.shouldExecute((`$dirty` and 0x93) != 146, 1 and `$dirty`)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, `$dirty`, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The index must be within items, or this read throws.
            val q: QuoteRequest = items[index]
            `$composer`.startReplaceGroup(153610392)
            sourceInformation(`$composer`, "CN(q)*250@14992L374:AdminScreen.kt#sr2rn0")
            val modifier: Modifier = with(`$this$items`) { Modifier.animateItem() }
            sourceInformationMarkerStart(`$composer`, 1042775818,
                "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
            // The false is propagateMinConstraints, so the box does not pass its minimum size to
            // the card.
            val measurePolicy: MeasurePolicy = maybeCachedBoxMeasurePolicy(Alignment.k(), false)
            sourceInformationMarkerStart(`$composer`, -1159599143,
                "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            // The composite key is folded to an Int by hashCode for the node.
            val compositeKeyHash: Int = `$composer`.compositeKeyHashCode.hashCode()
            val localMap: CompositionLocalMap = `$composer`.currentCompositionLocalMap
            val materialized: Modifier = `$composer`.materializeModifier(modifier)
            val factory: () -> ComposeUiNode = ComposeUiNode.Constructor
            sourceInformationMarkerStart(`$composer`, -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (`$composer`.applier !is Applier<*>) {
                invalidApplier()
            }
            `$composer`.startReusableNode()
            // Creates the node on first insertion; otherwise the existing node in the slot table
            // is used.
            if (`$composer`.inserting) {
                `$composer`.createNode(factory)
            } else {
                `$composer`.useNode()
            }
            // Each set reaches the node only on insertion or when the value differs from the last
            // one stored.
            val updater = Updater<ComposeUiNode>(`$composer`)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            updater.set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            updater.c(ComposeUiNode.a())
            updater.set(materialized, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(`$composer`, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
            val boxScope: BoxScope = BoxScopeInstance
            sourceInformationMarkerStart(`$composer`, 1249249818,
                "C251@15073L263,251@15054L282:AdminScreen.kt#sr2rn0")
            // Reading busy.value here subscribes the row, so a change of busy recomposes it.
            val isBusy: Boolean = busy.value
            sourceInformationMarkerStart(`$composer`, -98248362, "CC(remember):AdminScreen.kt#9igjgp")
            // A non-short-circuit or makes all three changedInstance calls run, each consuming its
            // own slot every pass; skipping one would misalign the slots read after it.
            val invalid = `$composer`.changedInstance(scope) or `$composer`.changedInstance(app) or
                `$composer`.changedInstance(q)
            var onAction: Any? = `$composer`.rememberedValue()
            // For example, if only the message state object were replaced while scope, app and q
            // stay the same instances, the stored action would keep the old state objects, because
            // only these three are compared.
            if (invalid || onAction === Composer.Empty) {
                onAction = QuoteCardAction(q, quotes, app, scope, busy, rows, mods, requests, payments,
                    messageIsError, message, loadError, autoOn, three, trials, now)
                `$composer`.updateRememberedValue(onAction)
            }
            @Suppress("UNCHECKED_CAST")
            val action = onAction as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            // Only the request's stability flag is passed, so QuoteCard compares the busy flag and
            // the action itself.
            QuoteCard(q, isBusy, action, `$composer`, QuoteRequest.`$stable`)
            // Markers close in reverse order: the content markers first, then endNode, then the
            // node, Layout and Box markers.
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            `$composer`.endNode()
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            // This closes the replace group opened for this row, and it must run on every
            // executing pass.
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // When the body is skipped, the earlier output for this row is kept.
        `$composer`.skipToGroupEnd()
    }
}
