/*
 * Renders one payment row of a lazy list as a PaymentCard inside an animated Box. The list calls
 * this Function4 once per visible index with its item scope. It reads the row and the shared busy
 * flag, then builds remembered callbacks: approve, reject and view-receipt hand the row to their
 * state holders, while the receipt action also gets the coroutine scope, the app and many screen
 * state holders.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.PaymentRow
import com.velmera.core.Plan
import kotlinx.coroutines.CoroutineScope

class AdminBodyPaymentItem16(
  private val items: List<PaymentRow>,
  private val isAdmin: Boolean,
  private val scope: CoroutineScope,
  private val app: PresenciaApp,
  private val busyState: MutableState<Boolean>,
  private val approvingPayState: MutableState<*>,
  private val rejectingPayState: MutableState<*>,
  private val paymentsState: MutableState<*>,
  private val rowsState: MutableState<*>,
  private val modsState: MutableState<*>,
  private val requestsState: MutableState<*>,
  private val messageIsErrorState: MutableState<*>,
  private val messageState: MutableState<*>,
  private val loadErrorState: MutableState<*>,
  private val autoOnState: MutableState<*>,
  private val quotesState: MutableState<*>,
  private val threeState: MutableState<*>,
  private val trialsState: MutableState<*>,
  private val nowState: MutableLongState,
  private val viewingReceiptState: MutableState<*>,
) : Function4<LazyItemScope, Int, Composer?, Int, Unit> {
  @Composable
  override operator fun invoke(
    itemScope: LazyItemScope,
    index: Int,
    composer: Composer?,
    changed: Int,
  ) {
    // The index comes from the lazy list and must lie within items, or this lookup throws.
    val p = items[index]
    // animateItem is an extension on LazyItemScope, so it needs the item scope as receiver.
    Box(with(itemScope) { Modifier.animateItem() }) {
      val busy = busyState.value
      // Only admins may approve three-year plans.
      val threeYearApprovalAllowed = p.plan != Plan.THREE_YEARS.id || isAdmin
      // Keyed only on p, so a new approvingPayState holder would not rebuild this action until the
      // row changes.
      val onApprove = remember(p) { ApproveCardAction(p, approvingPayState) }
      val onReject = remember(p) { RejectCardAction(p, rejectingPayState) }
      // Rebuilt when scope, app or the row changes; the state holders it captures are not keys.
      val onReceiptAction = remember(scope, app, p) { PaymentAction(paymentsState, p, app, scope, busyState, rowsState, modsState, requestsState, messageIsErrorState, messageState, loadErrorState, autoOnState, quotesState, threeState, trialsState, nowState) }
      val onViewReceipt = remember(p) { ViewReceiptAction(p, viewingReceiptState) }
      // With plan THREE_YEARS and isAdmin false, the approval flag is false; any other plan gives
      // true whatever isAdmin is.
      PaymentCard(p, busy, threeYearApprovalAllowed, onApprove, onReject, onReceiptAction, onViewReceipt)
    }
  }
}
