/*
 * Sends a quote confirmation to the cloud sync and returns its nullable result unchanged.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.QuoteRequest

internal suspend fun confirmQuoteAction(app: PresenciaApp, request: QuoteRequest): String? = app.cloud.confirmQuote(request)
