/*
 * Marks a quote confirmed in the in-memory list without contacting the cloud, and stamps it with
 * the current time; every entry sharing the request's id is changed.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState

import com.velmera.attendance.sync.QuoteRequest

internal class ConfirmQuoteLocally(
    private val quotes: MutableState<List<QuoteRequest>>,
    private val request: QuoteRequest,
) : () -> Unit {
    override fun invoke() {
        val updated = quotes.value.map { q ->
            if (q.id == request.id) q.copy(status = "confirmed", confirmedAtMillis = System.currentTimeMillis()) else q
        }
        quotes.value = updated
    }
}
