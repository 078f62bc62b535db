package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.sync.PaymentRow
import com.velmera.attendance.sync.QuoteRequest
import com.velmera.attendance.sync.TeacherRequest
import com.velmera.attendance.sync.ThreeYearOffer
import com.velmera.core.LicenseList
import kotlinx.coroutines.CoroutineScope

/** Marks a quote request read locally and confirms it on the server. */
fun quoteReadAction(
    quote: QuoteRequest, quotes: MutableState<List<QuoteRequest>>,
    app: PresenciaApp, scope: CoroutineScope, busy: MutableState<Boolean>,
    rows: MutableState<List<LicenseList.Row>>, mods: MutableState<List<CloudSync.ModeratorEntry>>,
    requests: MutableState<List<TeacherRequest>>, payments: MutableState<List<PaymentRow>>,
    messageIsError: MutableState<Boolean>, message: MutableState<String>,
    loadError: MutableState<String>, autoOn: MutableState<Boolean>,
    three: MutableState<ThreeYearOffer?>, trials: MutableState<Map<String, Boolean>>, now: MutableLongState,
): () -> Unit = {
    write(scope, busy, rows, mods, requests, payments, messageIsError, message, loadError, app,
        autoOn, quotes, three, trials, now,
        "Quotation for ${quote.department} marked read and confirmed.",
        { markQuoteRead(quotes, quote) },
        { confirmQuoteSend(app, quote) })
}
