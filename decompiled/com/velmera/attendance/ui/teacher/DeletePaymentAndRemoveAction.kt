/*
 * Clears a single payment record when invoked. It passes its captured state holders, coroutine
 * scope and clock value to runAdminWrite, together with the text shown on success and the cloud
 * delete call for this row.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.y
import androidx.compose.runtime.z

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.sync.PaymentRow
import com.velmera.attendance.sync.QuoteRequest
import com.velmera.attendance.sync.TeacherRequest
import com.velmera.attendance.sync.ThreeYearOffer
import com.velmera.core.LicenseList

private class DeletePaymentAndRemoveAction(
    private val payments: z<List<PaymentRow>?>,
    private val row: PaymentRow,
    private val app: PresenciaApp,
    private val scope: kotlinx.coroutines.f,
    private val busy: z<Boolean>,
    private val rows: z<List<LicenseList.Row>?>,
    private val mods: z<List<CloudSync.ModeratorEntry>?>,
    private val requests: z<List<TeacherRequest>?>,
    private val messageIsError: z<Boolean>,
    private val message: z<String?>,
    private val loadError: z<String?>,
    private val autoOn: z<Boolean>,
    private val quotes: z<List<QuoteRequest>?>,
    private val three: z<ThreeYearOffer?>,
    private val trials: z<Map<String, Boolean>>,
    private val now: y,
) : () -> Unit {
    override fun invoke() {
        // preUpdate removes every entry that shares row.id, duplicates included, so [a#5, b#7,
        // c#5] with row.id 5 leaves [b#7]. A null list is left null, and the write block is
        // app.cloud.deletePayment(row).
        runAdminWrite(
            scope = scope, busy = busy,
            rows = rows, mods = mods, requests = requests, payments = payments,
            isError = messageIsError, message = message, loadError = loadError, app = app,
            autoOn = autoOn, quotes = quotes, three = three, trials = trials, now = now,
            okMessage = "Payment record cleared.",
            preUpdate = {
                payments.value = payments.value
                    ?.filterNot { it.id == row.id }
            },
        ) { app.cloud.deletePayment(row) }
    }
}
