/*
 * Fills a PayForm from a receipt picture. The image is encoded and its text read at the same time,
 * while metadata is fetched; then the Ref No. read from the text is checked against the one typed,
 * and any amounts against the quote. The reading flag and note cover the wait, and the old warning
 * is cleared first so it can't outlive this picture.
 */
package com.velmera.attendance.ui.teacher

import android.content.Context
import android.net.Uri
import com.velmera.core.Quote
import com.velmera.core.ReceiptText
import com.velmera.core.Reference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Read a receipt screenshot and use whatever it says:
 *  1. keep the picture,
 *  2. read the text in it,
 *  3. check the Ref No. on it against the one they typed, and the amount on
 *     it against what the plan costs.
 */
suspend fun CoroutineScope.readReceiptInto(
    form: PayForm,
    quote: Quote,
    context: Context,
    uri: Uri,
) {
    form.reading = true
    form.receiptWarning = null
    form.receiptNote = "Reading your receipt…"

    // runCatching turns any failure to encode the picture into null, which the check below reports
    // as an unusable picture.
    val image = async(Dispatchers.IO) { runCatching { receiptBase64(context, uri) }.getOrNull() }
    val words = async { readPictureText(context, uri) }
    form.receiptMeta = withContext(Dispatchers.IO) { receiptMeta(context, uri) }

    form.receipt = image.await()
    form.receiptPreview = form.receipt?.let { receiptBitmap(it) }
    // orEmpty gives the checks below a string even when no text was read.
    val read = words.await().orEmpty()
    form.receiptText = read.ifBlank { null }
    form.reading = false

    // Without an image the function stops here, after storing the text, and no reference or amount
    // check runs.
    if (form.receipt == null) {
        form.receiptNote = null
        form.receiptWarning = "Couldn't use that picture. Pick the screenshot of your receipt again."
        return
    }

    form.receiptNote = "Receipt added."

    val ref = ReceiptText.reference(read)
    // An empty field is filled from the picture, a typed number that normalises to the same value
    // is confirmed, and any other typed number gets a warning; if no Ref No. was read, nothing
    // changes.
    when {
        ref != null && form.reference.isBlank() -> {
            form.reference = ref
            form.referenceNote = "Read from your screenshot. Check it matches."
            form.receiptNote = "Receipt added. We found its Ref No."
        }
        ref != null && Reference.normalise(form.reference) == ref ->
            form.receiptNote = "Receipt added. Its Ref No. matches."
        ref != null ->
            form.receiptWarning =
                "This screenshot shows Ref No. $ref, not the number below. Check which one is right."
    }

    val amounts = ReceiptText.amounts(read)
    // This check runs after the reference one, so its warning replaces a reference warning. For
    // example, a receipt showing 500 and 250 against a quote of 300 lists both amounts.
    if (amounts.isNotEmpty() && quote.amount !in amounts) {
        form.receiptWarning =
            "This receipt shows ${amounts.joinToString { peso(it) }}, not ${peso(quote.amount)}. " +
                "Make sure it's the right one."
    }
}
