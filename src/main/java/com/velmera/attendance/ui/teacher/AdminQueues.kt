/*
 * Builds the cards and dialogs that staff use to work through teacher requests, payments,
 * quotation requests and moderators. Cards only render a row; every change is handed back to the
 * caller through lambdas, and a shared busy flag disables their buttons while one is running. The
 * payment cards share PaymentHead, PaymentStatus and ReceiptButton, so every queue shows a payment
 * the same way. ApprovePaymentDialog and ReceiptViewer load their data in a LaunchedEffect keyed
 * on the payment id and show a waiting text until it arrives. ReasonDialog backs both declining a
 * request and rejecting a payment.
 */
package com.velmera.attendance.ui.teacher

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.velmera.attendance.R
import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.sync.PaymentRow
import com.velmera.attendance.sync.QuoteRequest
import com.velmera.attendance.sync.TeacherRequest
import com.velmera.attendance.ui.Card
import com.velmera.attendance.ui.ChoiceRow
import com.velmera.attendance.ui.GlassButton
import com.velmera.attendance.ui.GlassDialog
import com.velmera.attendance.ui.GlassField
import com.velmera.attendance.ui.HSpace
import com.velmera.attendance.ui.IconButton
import com.velmera.attendance.ui.Pill
import com.velmera.attendance.ui.TextButton
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.theme.lateColor
import com.velmera.core.License
import com.velmera.core.LicenseList
import com.velmera.core.Plan
import com.velmera.core.Pricing
import com.velmera.core.Quote
import com.velmera.core.Terms
import com.velmera.core.Wallet

/** The plan's name, or the stored id when it is no known plan. */
private fun planLabel(id: String) = Plan.of(id)?.label ?: id

/** "₱1,499 · GCash · 1 year": what a payment was, on one line. */
private fun paymentSummary(p: PaymentRow) =
    listOf(peso(p.amount), Wallet.of(p.wallet)?.label ?: p.wallet, planLabel(p.plan))
        .filter { it.isNotBlank() }
        .joinToString(" \u00b7 ")

/** One payment in a teacher's profile: what, the Ref No. and how it stands. */
@Composable
internal fun PaymentLine(p: PaymentRow) {
    val c = MaterialTheme.colorScheme
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // paymentSummary drops every blank part before joining, so a missing wallet or plan
            // leaves no dangling separator.
            Text(paymentSummary(p), fontWeight = FontWeight.SemiBold)
            Text("Ref No. ${p.reference}", color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // The reason line is shown only when one was stored.
            if (p.reason.isNotBlank()) {
                Text(p.reason, color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        HSpace(8.dp)
        PaymentStatus(p)
    }
}

/** The payment's state as a pill. */
@Composable
private fun PaymentStatus(p: PaymentRow) {
    val c = MaterialTheme.colorScheme
    // Order matters: auto == 1 is tested first, so an auto-approved payment reads "Auto-approved"
    // even if its status is "approved" or "rejected". Any status other than those two, such as
    // "pending", falls through to "To check".
    when {
        p.auto == 1 -> Pill("Auto-approved", lateColor)
        p.status == "approved" -> Pill("Approved", c.primary)
        p.status == "rejected" -> Pill("Not approved", c.error)
        else -> Pill("To check", lateColor)
    }
}

/** The head of every payment card: who paid, what, and the Ref No. with Copy. */
@Composable
private fun PaymentHead(p: PaymentRow) {
    val c = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // maxLines = 1 keeps a long email on one line.
            Text(p.email, fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text(paymentSummary(p), color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        HSpace(8.dp)
        PaymentStatus(p)
    }
    // The line shows "Ref No. …", but only the bare reference goes to the clipboard.
    CopyLine("Ref No. ${p.reference}", p.reference)
    // The referrer line appears only when a referrer was stored.
    if (p.referrer.isNotBlank()) {
        Text("Referred by ${p.referrer}", color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

/** A line of text with a Copy button that puts [copy] on the clipboard. */
@Composable
private fun CopyLine(text: String, copy: String) {
    val context = LocalContext.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        TextButton({
            // The clip's label is the shown text and its content is [copy]. For example, the Ref
            // No. line is labelled "Ref No. 123" but copies "123".
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText(text, copy))
        }) { Text("Copy") }
    }
}

/** The "View receipt" button of the payment cards. */
@Composable
private fun ReceiptButton(busy: Boolean, onReceipt: () -> Unit) {
    // The button is disabled while busy, like every action on these cards.
    GlassButton(onReceipt, enabled = !busy) {
        Icon(painterResource(R.drawable.ic_import), null, Modifier.size(18.dp))
        Text("  View receipt", fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A department's request for a quotation. With [onAnswered] it waits to be answered by email
 * and then marked "Read and confirmed"; without, it shows when that was done.
 */
@Composable
internal fun QuoteCard(quote: QuoteRequest, busy: Boolean, onAnswered: (() -> Unit)?) {
    val c = MaterialTheme.colorScheme
    Card {
        Column(Modifier.padding(16.dp)) {
            // Department and school are joined with blanks dropped. When both are blank, the
            // heading is an empty line.
            Text(
                listOf(quote.department, quote.school).filter { it.isNotBlank() }.joinToString(" \u00b7 "),
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "${quote.name} \u00b7 ${quote.teachers} teachers \u00b7 ${quote.semesters} semesters",
                color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
            )
            // The reply address is shown and copied as the same string.
            CopyLine(quote.replyEmail, quote.replyEmail)
            if (quote.phone.isNotBlank()) Text(quote.phone, style = MaterialTheme.typography.bodyMedium)
            if (quote.note.isNotBlank()) {
                Text(quote.note, color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // With [onAnswered], the confirm button shows and no date does. Without it, the date
            // shows only when confirmedAtMillis is above zero. If neither holds, nothing follows
            // the note.
            if (onAnswered != null) {
                VSpace(8.dp)
                GlassButton(onAnswered, Modifier.fillMaxWidth(), enabled = !busy) {
                    Text("Read and confirmed", fontWeight = FontWeight.SemiBold)
                }
            } else if (quote.confirmedAtMillis > 0) {
                Text(
                    "Answered ${date(quote.confirmedAtMillis)}",
                    color = c.primary, style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/** A quotation already answered by email. */
@Composable
internal fun AnsweredQuoteCard(quote: QuoteRequest, busy: Boolean) = QuoteCard(quote, busy, null)

/** A payment that turned Premium on by itself: staff find it in the wallet, then confirm or take it back. */
@Composable
internal fun AutoPaymentCard(
    p: PaymentRow,
    busy: Boolean,
    onReceipt: () -> Unit,
    onConfirm: () -> Unit,
    onTakeBack: () -> Unit,
) {
    Card {
        Column(Modifier.padding(16.dp)) {
            PaymentHead(p)
            VSpace(8.dp)
            ReceiptButton(busy, onReceipt)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Spacer(Modifier.weight(1f))
                // Take back and Confirm are both disabled while busy. Which change each makes is
                // left to the caller.
                TextButton(onTakeBack, enabled = !busy) { Text("Take back", color = MaterialTheme.colorScheme.error) }
                GlassButton(onConfirm, enabled = !busy) { Text("Confirm") }
            }
        }
    }
}

/**
 * A request for teacher mode. It tells when the Gmail already has access ([all]) and when the
 * phone it came from already had its free trial.
 */
@Composable
internal fun RequestCard(
    r: TeacherRequest,
    all: List<LicenseList.Row>,
    trialUsed: Boolean,
    busy: Boolean,
    onApprove: () -> Unit,
    onDecline: () -> Unit,
) {
    val c = MaterialTheme.colorScheme
    // Emails are compared through License.key rather than as raw strings, and only the first
    // matching row is used.
    val existing = all.firstOrNull { License.key(it.email) == License.key(r.email) }
    Card {
        Column(Modifier.padding(16.dp)) {
            RequestHead(r)
            if (existing != null) {
                // The plan line is worked out at the current clock time on each recomposition.
                Text(
                    "Already has teacher access: ${planLine(existing, System.currentTimeMillis())}",
                    color = lateColor, style = MaterialTheme.typography.bodySmall,
                )
            }
            if (trialUsed) {
                Text("This phone already had its free trial.", color = lateColor, style = MaterialTheme.typography.bodySmall)
            }
            VSpace(8.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Spacer(Modifier.weight(1f))
                TextButton(onDecline, enabled = !busy) { Text("Decline", color = c.error) }
                GlassButton(onApprove, enabled = !busy) { Text("Approve") }
            }
        }
    }
}

/** Who asked: name, Gmail, school and what they teach. */
@Composable
private fun RequestHead(r: TeacherRequest) {
    val c = MaterialTheme.colorScheme
    // The heading falls back to the email when no name was given.
    Text(r.name.ifBlank { r.email }, fontWeight = FontWeight.SemiBold)
    Text(r.email, color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    // School and department share one line with blanks dropped. takeIf skips the Text entirely
    // when both are blank, rather than drawing an empty line.
    listOf(r.school, r.department).filter { it.isNotBlank() }.joinToString(" \u00b7 ").takeIf { it.isNotEmpty() }
        ?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
    if (r.subjects.isNotBlank()) {
        Text("Teaches: ${r.subjects}", color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
    if (r.note.isNotBlank()) Text(r.note, color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
}

/** A payment waiting for staff. Only the admin may approve a 3-year plan. */
@Composable
internal fun PaymentCard(
    p: PaymentRow,
    isAdmin: Boolean,
    busy: Boolean,
    onReceipt: () -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onDelete: () -> Unit,
) {
    val c = MaterialTheme.colorScheme
    // Every plan but 3-year can be approved by anyone; a 3-year plan only by the admin. For
    // example, a non-admin on a 3-year payment gets Approve disabled and the note shown, while Not
    // approved and Delete stay enabled.
    val canApprove = p.plan != Plan.THREE_YEARS.id || isAdmin
    Card {
        Column(Modifier.padding(16.dp)) {
            PaymentHead(p)
            if (!canApprove) {
                Text("Only the admin can approve a 3-year plan.", color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            VSpace(8.dp)
            ReceiptButton(busy, onReceipt)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Spacer(Modifier.weight(1f))
                TextButton(onReject, enabled = !busy) { Text("Not approved", color = c.error) }
                // Approve needs both not busy and canApprove.
                GlassButton(onApprove, enabled = !busy && canApprove) { Text("Approve") }
            }
            // Delete sits on its own below the decision row and is disabled only while busy.
            TextButton(onDelete, enabled = !busy) { Text("Delete", color = c.onSurfaceVariant) }
        }
    }
}

/** A payment already decided, which can go back to To do. */
@Composable
internal fun HistoryCard(p: PaymentRow, busy: Boolean, onReceipt: () -> Unit, onReopen: () -> Unit) {
    Card {
        Column(Modifier.padding(16.dp)) {
            PaymentHead(p)
            // The stored reason is repeated here, since PaymentHead does not show it.
            if (p.reason.isNotBlank()) {
                Text(p.reason, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            VSpace(8.dp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                ReceiptButton(busy, onReceipt)
                Spacer(Modifier.weight(1f))
                // Reopening is left to [onReopen]. The card itself only offers the button.
                TextButton(onReopen, enabled = !busy) { Text("Move back to To do") }
            }
        }
    }
}

/** A declined request, which can still be approved. */
@Composable
internal fun DeclinedCard(r: TeacherRequest, trialUsed: Boolean, busy: Boolean, onApprove: () -> Unit) {
    val c = MaterialTheme.colorScheme
    Card {
        Column(Modifier.padding(16.dp)) {
            RequestHead(r)
            // A declined card offers Approve only. The reason line appears when one was stored.
            if (r.reason.isNotBlank()) Text("Declined: ${r.reason}", color = c.error, style = MaterialTheme.typography.bodySmall)
            if (trialUsed) {
                Text("This phone already had its free trial.", color = lateColor, style = MaterialTheme.typography.bodySmall)
            }
            VSpace(8.dp)
            Row {
                Spacer(Modifier.weight(1f))
                GlassButton(onApprove, enabled = !busy) { Text("Approve") }
            }
        }
    }
}

/** One moderator, with Remove. */
@Composable
internal fun ModeratorCard(m: CloudSync.ModeratorEntry, isMe: Boolean, busy: Boolean, muted: Color, onRemove: () -> Unit) {
    // Arguments are passed in ModeratorRowContent's own order, with [muted] before [isMe].
    Card { ModeratorRowContent(m, muted, isMe, busy, onRemove) }
}

/** Pick one of [reasons], or write another, then [onConfirm] with it. */
@Composable
internal fun ReasonDialog(
    title: String,
    reasons: List<String>,
    confirmLabel: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The last index is "Other", which takes the typed text.
    var picked by remember { mutableIntStateOf(0) }
    // The typed text is kept while another choice is picked, so switching back to Other restores
    // it.
    var other by remember { mutableStateOf("") }
    // An index below reasons.size picks a listed reason, and reasons.size itself is Other, which
    // uses the trimmed text. For example, with three reasons, picked = 3 and "  late " gives
    // "late". Blank text gives "", which keeps Confirm disabled.
    val reason = if (picked < reasons.size) reasons[picked] else other.trim()
    GlassDialog(
        title, onDismiss, confirmLabel, { onConfirm(reason) },
        "They see this reason.",
        confirmEnabled = reason.isNotEmpty(),
        danger = true,
    ) {
        (reasons + "Other").forEachIndexed { i, text ->
            Row(
                Modifier.fillMaxWidth().clickable { picked = i },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The row and its radio button both set [picked], so either can be tapped.
                RadioButton(picked == i, { picked = i })
                Text(text, style = MaterialTheme.typography.bodyMedium)
            }
        }
        if (picked == reasons.size) {
            VSpace(6.dp)
            // The field exists only while Other is picked, focuses itself, and caps input at 200
            // characters.
            GlassField(other, { other = it.take(200) }, "Reason", autoFocus = true)
        }
    }
}

/**
 * Approve a teacher: with the 7-day trial (once per phone), on Basic alone, or with a Premium
 * plan the staff were paid for outside the app. Only the admin may give a 3-year plan.
 */
@Composable
internal fun ApproveDialog(
    r: TeacherRequest,
    trialUsed: Boolean,
    isAdmin: Boolean,
    terms: Terms?,
    onDismiss: () -> Unit,
    onApprove: (trial: Boolean, quote: Quote?) -> Unit,
) {
    // Non-admins never see THREE_YEARS. Plan indices shift with it, which is why the choice
    // indices below are built from this filtered list.
    val plans = Plan.entries.filter { it != Plan.THREE_YEARS || isAdmin }
    // 0: trial, 1: Basic, then one per plan.
    var picked by remember { mutableIntStateOf(if (trialUsed) 1 else 0) }
    // The time is remembered once, so the quoted end date does not move between recompositions.
    val now = remember { System.currentTimeMillis() }
    // Choices 0 and 1 map to plan indices -2 and -1, and getOrNull gives null for both. For
    // example, picked = 3 gives plans[1]. A null [terms] falls back to a default Terms().
    val quote = plans.getOrNull(picked - 2)?.let { Pricing.quote(it, now, terms ?: Terms()) }
    // Confirm reports trial = true only for choice 0. The quote is null for both the trial and
    // Basic.
    GlassDialog(
        "Approve ${r.name.ifBlank { r.email }}?",
        onDismiss,
        "Approve",
        { onApprove(picked == 0, quote) },
        "Approve only people you can confirm are teachers. They get free Basic.",
        confirmEnabled = !(picked == 0 && trialUsed),
    ) {
        // The ChoiceRow index equals [picked]: the trial, then Basic, then each shown plan in
        // order.
        ChoiceRow(
            listOf("7-day trial" to (picked == 0), "Basic" to (picked == 1)) +
                plans.mapIndexed { i, plan -> plan.label to (picked == i + 2) },
        ) { picked = it }
        VSpace(8.dp)
        Text(
            when {
                // The picker starts on Basic when the trial is used, but the trial can still be
                // tapped. It then shows this warning and Approve is disabled.
                picked == 0 && trialUsed -> "This phone already had its free trial."
                picked == 0 -> "Premium for 7 days, then Basic."
                picked == 1 -> "Basic only: attendance, classes and the Presencia record."
                else -> "Premium until ${date(quote!!.until)} (${peso(quote.amount)} paid to staff)."
            },
            color = if (picked == 0 && trialUsed) lateColor else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** Decline a request with a reason they see. */
@Composable
internal fun DeclineDialog(r: TeacherRequest, onDismiss: () -> Unit, onDecline: (String) -> Unit) {
    // ReasonDialog appends Other, so staff can also type their own reason.
    ReasonDialog(
        "Decline ${r.name.ifBlank { r.email }}'s request?",
        listOf(
            "We couldn't confirm that you're a teacher",
            "Please ask with your own Gmail, not a shared one",
            "Please fill in your school and what you teach",
        ),
        "Decline",
        onDismiss,
        onDecline,
    )
}

/**
 * Approve a payment: what it would grant comes from [loadQuote], and an amount that differs from
 * the plan's price is pointed out. A payment with a referrer may give both a month.
 */
@Composable
internal fun ApprovePaymentDialog(
    p: PaymentRow,
    loadQuote: suspend () -> Quote?,
    onDismiss: () -> Unit,
    onApprove: (bonus: Boolean) -> Unit,
) {
    // [loaded] is kept apart from [quote] so a null result reads as "couldn't work out" instead of
    // staying on "Checking".
    var loaded by remember { mutableStateOf(false) }
    var quote by remember { mutableStateOf<Quote?>(null) }
    // The referral month is on by default only when the payment names a referrer.
    var bonus by remember { mutableStateOf(p.referrer.isNotBlank()) }
    // Keyed on the payment id, so the quote is loaded again if the dialog moves to another
    // payment. Approve stays disabled until the load returns.
    LaunchedEffect(p.id) {
        quote = loadQuote()
        loaded = true
    }
    val c = MaterialTheme.colorScheme
    GlassDialog(
        "Approve ${peso(p.amount)} from ${p.email}?",
        onDismiss,
        "Approve",
        { onApprove(bonus) },
        "Only after you found Ref No. ${p.reference} for this amount in your ${Wallet.of(p.wallet)?.label ?: "wallet"} history.",
        confirmEnabled = loaded,
    ) {
        // A local copy lets the null checks below smart-cast the state value.
        val q = quote
        Text(
            when {
                !loaded -> "Checking\u2026"
                q == null -> "Couldn't work out what this payment grants."
                else -> "${q.plan.label}: Premium until ${date(q.until)}."
            },
            style = MaterialTheme.typography.bodyMedium,
        )
        // Any difference between the amount paid and the quoted price is flagged in red. Approve
        // is still allowed, as confirmEnabled depends on [loaded] alone, as it does when no quote
        // was found.
        if (q != null && q.amount != p.amount) {
            Text(
                "They paid ${peso(p.amount)}; the plan costs ${peso(q.amount)}.",
                color = c.error, style = MaterialTheme.typography.bodySmall,
            )
        }
        if (p.referrer.isNotBlank()) {
            VSpace(8.dp)
            // Choice 0 turns the bonus on and choice 1 turns it off. [onApprove] receives the
            // final value.
            ChoiceRow(
                listOf("Give ${p.referrer} and them 1 month" to bonus, "No referral month" to !bonus),
            ) { bonus = it == 0 }
        }
    }
}

/** Mark a payment not approved, with a reason they see. */
@Composable
internal fun RejectDialog(p: PaymentRow, onDismiss: () -> Unit, onReject: (String) -> Unit) {
    // The three listed reasons plus Other are offered, and the chosen one goes to [onReject].
    ReasonDialog(
        "Not approve ${peso(p.amount)} from ${p.email}?",
        listOf(
            "Not found in our GCash or MariBank history",
            "The amount we received was different",
            "The receipt doesn't match the Ref No.",
        ),
        "Not approved",
        onDismiss,
        onReject,
    )
}

/** The receipt picture of a payment, full screen on black. */
@Composable
internal fun ReceiptViewer(p: PaymentRow, load: suspend () -> String?, onClose: () -> Unit) {
    var loaded by remember { mutableStateOf(false) }
    var picture by remember { mutableStateOf<android.graphics.Bitmap?>(null) }
    LaunchedEffect(p.id) {
        // ?.let skips receiptBitmap when [load] gives null, leaving no picture. [loaded] turns
        // true either way.
        picture = load()?.let { receiptBitmap(it) }
        loaded = true
    }
    // Dropping the platform default width lets the dialog fill the screen.
    Dialog(onClose, DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(Color.Black)) {
            Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClose) { Icon(painterResource(R.drawable.ic_back), "Close", tint = Color.White) }
                Column {
                    Text("Ref No. ${p.reference}", color = Color.White, fontWeight = FontWeight.SemiBold)
                    Text(paymentSummary(p), color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
                }
            }
            // The box scrolls vertically, so a receipt taller than the screen can still be read.
            Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), contentAlignment = Alignment.Center) {
                val bitmap = picture
                // [loaded] is what tells "No receipt picture." apart from "Loading…" while no
                // bitmap is held.
                when {
                    bitmap != null -> Image(
                        bitmap.asImageBitmap(), "Receipt for Ref No. ${p.reference}",
                        Modifier.fillMaxWidth().padding(12.dp),
                    )
                    else -> Text(
                        if (loaded) "No receipt picture." else "Loading\u2026",
                        Modifier.fillMaxWidth().padding(32.dp),
                        color = Color.White, textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
