/*
 * Renders one teacher request in a lazy list as a RequestCard inside an animated Box. Its flags
 * come from duplicateOf over the current requests and all, plus whether trialsState marks the
 * request's installId. Approve and decline callbacks are remembered per request and hold the
 * approving and declining state holders.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.velmera.attendance.sync.TeacherRequest

class AdminBodyRequestItem12(
  private val items: List<TeacherRequest>,
  private val all: List<TeacherRequest>,
  private val requestsState: MutableState<List<TeacherRequest>?>,
  private val trialsState: MutableState<Map<String, Boolean>>,
  private val busyState: MutableState<Boolean>,
  private val approvingState: MutableState<*>,
  private val decliningState: MutableState<*>,
) : Function4<LazyItemScope, Int, Composer?, Int, Unit> {
  @Composable
  override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer?,
    changed: Int,
  ) {
    val r = items[index]
    Box(with(scope) { Modifier.animateItem() }) {
      // A null request list counts as empty. An installId missing from trialsState gives null, and
      // null == true is false.
      val flags = RequestFlags(duplicateOf(r, requestsState.value ?: emptyList(), all), trialsState.value[r.installId] == true)
      val busy = busyState.value
      // Keyed on r, so each request keeps the same callback across recompositions.
      val onApprove = remember(r) { ApproveRequestAction(r, approvingState) }
      val onDecline = remember(r) { DeclineRequestAction(r, decliningState) }
      RequestCard(r, flags, busy, onApprove, onDecline)
    }
  }
}
