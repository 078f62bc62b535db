/*
 * Composes one payment row of a lazy list. It takes the PaymentRow at the given index, emits a Box
 * layout node carrying the item's animateItem modifier, and calls PaymentCard inside it with the
 * row, the current busy flag, a literal true and six callbacks. Three callbacks come from fixed
 * objects kept in remember slots. The view, confirm and reverse callbacks capture the row together
 * with the viewingReceipt, confirmingPay and reversingPay states. Group, node and marker calls
 * nest strictly, and remember slots are read by position, so their order must stay as written.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode

import com.velmera.attendance.sync.PaymentRow

// Lazy list item content: an animated box holding the card of one payment.
class PaymentItemContent8(
    private val items: List<PaymentRow>,
    private val busy: MutableState<Boolean>,
    private val viewingReceipt: MutableState<String?>,
    private val confirmingPay: MutableState<String?>,
    private val reversingPay: MutableState<String?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(`$this$items`: LazyItemScope, index: Int, `$composer`: Composer, `$changed`: Int) {
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var `$dirty`: Int = `$changed`
        // When bits 6 of $changed are 0 the caller gave no answer for the scope, so the composer
        // compares it, adding 4 if it changed and 2 if it is the same.
        if ((`$changed` and 6) == 0) {
            `$dirty` = `$changed` or (if (`$composer`.changed(`$this$items`)) 4 else 2)
        }
        // The index uses the same scheme in bits 0x30; for example, index 4 on the last pass and 5
        // now yields 32, while 4 and 4 yields 16.
        if ((`$changed` and 0x30) == 0) {
            `$dirty` = `$dirty` or (if (`$composer`.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked bits equal 146: scope and index unchanged (2
        // and 16), bit 128 set and bit 1 clear; any changed input forces a run.
        if (`$composer`.shouldExecute((`$dirty` and 0x93) != 146, 1 and `$dirty`)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, `$dirty`, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The index must be within items, or this read throws.
            val p: PaymentRow = items[index]
            // This fixed-key replace group is closed by endReplaceGroup near the end, and both
            // calls must run on every executing pass.
            `$composer`.startReplaceGroup(368860275)
            sourceInformation(`$composer`, "CN(p)*260@15969L322:AdminScreen.kt#sr2rn0")
            // animateItem is a LazyItemScope member, hence the with block; it animates the box
            // when rows appear, disappear or move.
            val modifier: Modifier = with(`$this$items`) { Modifier.animateItem() }
            sourceInformationMarkerStart(`$composer`, 1042775818,
                "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
            // The false is propagateMinConstraints, so the box does not force its minimum size on
            // the card.
            val measurePolicy: MeasurePolicy = maybeCachedBoxMeasurePolicy(Alignment.k(), false)
            sourceInformationMarkerStart(`$composer`, -1159599143,
                "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            // The composite key is folded to an Int by hashCode before it is stored on the node.
            val compositeKeyHash: Int = `$composer`.compositeKeyHashCode.hashCode()
            val localMap: CompositionLocalMap = `$composer`.currentCompositionLocalMap
            val materialized: Modifier = `$composer`.materializeModifier(modifier)
            val factory: () -> ComposeUiNode = ComposeUiNode.Constructor
            sourceInformationMarkerStart(`$composer`, -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (`$composer`.applier !is Applier<*>) {
                invalidApplier()
            }
            // On the first insertion a new node is created from the factory; on later passes
            // useNode takes the node already in the slot table.
            `$composer`.startReusableNode()
            if (`$composer`.inserting) {
                `$composer`.createNode(factory)
            } else {
                `$composer`.useNode()
            }
            // Each set writes to the node only on insertion or when the value differs from the one
            // stored last time.
            val updater = Updater<ComposeUiNode>(`$composer`)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            updater.set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            updater.c(ComposeUiNode.a())
            updater.set(materialized, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(`$composer`, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
            val boxScope: BoxScope = BoxScopeInstance
            sourceInformationMarkerStart(`$composer`, 1464499701,
                "C261@16083L2,261@16098L2,261@16113L2,262@16169L22,262@16205L21,262@16240L20,261@16031L230:AdminScreen.kt#sr2rn0")
            // Reading busy.value during composition subscribes this row, so a change of busy
            // recomposes it.
            val isBusy: Boolean = busy.value

            // The first three card callbacks have no inputs and are remembered once.
            sourceInformationMarkerStart(`$composer`, 324338026, "CC(remember):AdminScreen.kt#9igjgp")
            // On the first pass the slot holds Composer.Empty, so the object is stored; later
            // passes return the stored one. Slots are positional, so adding or reordering remember
            // blocks shifts every later slot.
            var firstValue: Any? = `$composer`.rememberedValue()
            if (firstValue === Composer.Empty) {
                firstValue = PaymentCardNoOp
                `$composer`.updateRememberedValue(firstValue)
            }
            @Suppress("UNCHECKED_CAST")
            val first = firstValue as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerStart(`$composer`, 324338506, "CC(remember):AdminScreen.kt#9igjgp")
            var secondValue: Any? = `$composer`.rememberedValue()
            if (secondValue === Composer.Empty) {
                secondValue = PaymentCardSecondNoOp
                `$composer`.updateRememberedValue(secondValue)
            }
            @Suppress("UNCHECKED_CAST")
            val second = secondValue as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerStart(`$composer`, 324338986, "CC(remember):AdminScreen.kt#9igjgp")
            var thirdValue: Any? = `$composer`.rememberedValue()
            if (thirdValue === Composer.Empty) {
                thirdValue = PaymentCardThirdNoOp
                `$composer`.updateRememberedValue(thirdValue)
            }
            @Suppress("UNCHECKED_CAST")
            val third = thirdValue as () -> Unit
            sourceInformationMarkerEnd(`$composer`)

            // The remaining callbacks depend on the row and are rebuilt when it changes.
            sourceInformationMarkerStart(`$composer`, 324340798, "CC(remember):AdminScreen.kt#9igjgp")
            // changedInstance compares p by identity and also consumes its own slot, so a new
            // PaymentRow with equal fields still counts as changed.
            val receiptChanged = `$composer`.changedInstance(p)
            var viewValue: Any? = `$composer`.rememberedValue()
            // On the first pass both tests are true and a ViewReceiptAction is stored. With the
            // same p instance it is reused, still holding the viewingReceipt object it was built
            // with.
            if (receiptChanged || viewValue === Composer.Empty) {
                viewValue = ViewReceiptAction(p, viewingReceipt)
                `$composer`.updateRememberedValue(viewValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onViewReceipt = viewValue as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerStart(`$composer`, 324341949, "CC(remember):AdminScreen.kt#9igjgp")
            val confirmChanged = `$composer`.changedInstance(p)
            var confirmValue: Any? = `$composer`.rememberedValue()
            if (confirmChanged || confirmValue === Composer.Empty) {
                confirmValue = ConfirmPaymentAction(p, confirmingPay)
                `$composer`.updateRememberedValue(confirmValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onConfirm = confirmValue as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerStart(`$composer`, 324343068, "CC(remember):AdminScreen.kt#9igjgp")
            val reverseChanged = `$composer`.changedInstance(p)
            var reverseValue: Any? = `$composer`.rememberedValue()
            if (reverseChanged || reverseValue === Composer.Empty) {
                reverseValue = ReversePaymentAction(p, reversingPay)
                `$composer`.updateRememberedValue(reverseValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onReverse = reverseValue as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            // Each parameter has three flag bits starting at bit 1. 0x180, 0xc00, 0x6000 and
            // 0x30000 mark the literal true and the three fixed callbacks (parameters 2 to 5) as
            // static, and PaymentRow.$stable supplies the flag for p.
            PaymentCard(p, isBusy, true, first, second, third, onViewReceipt, onConfirm, onReverse,
                `$composer`, 0x36d80 or PaymentRow.`$stable`, 0)
            // Markers close in reverse order of opening: the content marker, the Box content
            // marker, then endNode, then the node, Layout and Box markers.
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            // endNode closes the node opened by startReusableNode, after the card has been emitted
            // as its child.
            `$composer`.endNode()
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // When the body is skipped, the group's earlier contents are kept unchanged.
        `$composer`.skipToGroupEnd()
    }
}
