/*
 * Builds the staff screen for managing teacher licenses, teacher requests, payments, contact-form
 * messages and moderators, split into four tabs. AdminScreen wraps AdminBody in AdminLook and lays
 * AdminIntro over it until it is dismissed. AdminBody keeps every list in remembered state and
 * fills it through reload(), which fetches all lists from app.cloud in parallel. Each staff action
 * goes through write(), which makes an optimistic edit, runs the cloud call, restores the lists if
 * an error string comes back and reloads everything on success. Dialogs open when their state
 * variable holds a row, and each one clears that variable before it starts its write.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.R
import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.sync.PaymentRow
import com.velmera.attendance.sync.QuoteRequest
import com.velmera.attendance.sync.TeacherRequest
import com.velmera.attendance.sync.ThreeYearOffer
import com.velmera.attendance.ui.Card
import com.velmera.attendance.ui.ChoiceRow
import com.velmera.attendance.ui.GlassButton
import com.velmera.attendance.ui.GlassDialog
import com.velmera.attendance.ui.GlassField
import com.velmera.attendance.ui.HSpace
import com.velmera.attendance.ui.IconButton
import com.velmera.attendance.ui.Motion
import com.velmera.attendance.ui.Pill
import com.velmera.attendance.ui.SectionLabel
import com.velmera.attendance.ui.TextButton
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.theme.lateColor
import com.velmera.core.License
import com.velmera.core.LicenseList
import com.velmera.core.Plan
import com.velmera.core.Reference
import com.velmera.core.Wallet

import java.text.DateFormat
import java.util.Calendar
import java.util.Date

import kotlin.math.max

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Period labels paired with a month count, ready to pass to addMonths; "1 semester" maps to 5
 * months, not 6.
 */
internal val PERIODS = listOf("1 month" to 1, "1 semester" to 5, "1 year" to 12)

/**
 * Milliseconds in one day: 24 × 60 × 60 × 1000.
 */
internal const val DAY_MS = 86_400_000L

/**
 * Label and filter pairs for the Teachers tab; the chip row works by index, so the list order is
 * also the order on screen. "Premium" selects ACTIVE and "Basic" selects ENDED.
 */
private val FILTERS = listOf(
    "All" to LicenseList.Filter.ALL,
    "Premium" to LicenseList.Filter.ACTIVE,
    "Soon" to LicenseList.Filter.ENDING_SOON,
    "Basic" to LicenseList.Filter.ENDED,
)

/** Adds months to [base]; a date already in the past counts from now instead. */
internal fun addMonths(base: Long, months: Int): Long =
    Calendar.getInstance().apply {
        // Clamping to the current time means renewing an expired end date gives now plus the
        // months, not the old end plus the months; a future end date is extended from itself.
        timeInMillis = max(base, System.currentTimeMillis())
        // Calendar month arithmetic keeps the day of month where possible; a 31st that lands in a
        // shorter month moves to that month's last day.
        add(Calendar.MONTH, months)
    }.timeInMillis

/**
 * Formats epoch milliseconds as a medium-length date in the device's default locale and time zone.
 */
internal fun date(t: Long) = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(t))

/**
 * Entry point for the staff screen; the initial* arguments seed the lists, and a non-null
 * initialRows stops the first automatic reload.
 */
@Composable
fun AdminScreen(
    app: PresenciaApp, back: () -> Unit,
    initialRows: List<LicenseList.Row>? = null,
    initialMods: List<CloudSync.ModeratorEntry>? = null,
    initialTab: Int = 0,
    initialRequests: List<TeacherRequest>? = null,
    initialPayments: List<PaymentRow>? = null,
    /** Shows the intro over the screen until it is dismissed. */
    showIntro: Boolean = true,
    initialQuotes: List<QuoteRequest> = emptyList(),
) {
    // True only when a license is loaded and its admin flag is set; a missing license counts as
    // moderator.
    val isAdmin = app.cloud.license.collectAsState().value?.admin == true
    // Remembered, so dismissing the intro survives recomposition; it starts from showIntro each
    // time the screen enters composition.
    var intro by remember { mutableStateOf(showIntro) }
    AdminLook(isAdmin) {
        Box(Modifier.fillMaxSize()) {
            AdminBody(app, back, initialRows, initialMods, initialTab,
                initialRequests, initialPayments, initialQuotes)
            // Drawn after AdminBody inside the same Box, so the intro sits on top of the body and
            // covers it.
            if (intro) AdminIntro(isAdmin) { intro = false }
        }
    }
}

@Composable
private fun AdminBody(
    app: PresenciaApp, back: () -> Unit,
    initialRows: List<LicenseList.Row>?,
    initialMods: List<CloudSync.ModeratorEntry>?,
    initialTab: Int,
    initialRequests: List<TeacherRequest>?,
    initialPayments: List<PaymentRow>?,
    initialQuotes: List<QuoteRequest>,
) {
    // Scope tied to this composable; reload and write jobs launched here are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val colors = MaterialTheme.colorScheme
    // Empty when no license is loaded; compared with moderator emails to tell whether a row is the
    // viewer's own.
    val myEmail = app.cloud.license.collectAsState().value?.email.orEmpty()
    var tab by remember { mutableIntStateOf(initialTab) }
    var rows by remember { mutableStateOf(initialRows) }
    var mods by remember { mutableStateOf(initialMods) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    var messageIsError by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var filter by remember { mutableStateOf(LicenseList.Filter.ALL) }
    var addingTeacher by remember { mutableStateOf(false) }
    var addingMod by remember { mutableStateOf(false) }
    var removingMod by remember { mutableStateOf<CloudSync.ModeratorEntry?>(null) }
    // Snapshot of the clock that the summary, filters and list items use; it only moves forward at
    // the end of each reload, so "Soon" and ended states update on refresh, not live.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    var requests by remember { mutableStateOf(initialRequests) }
    var payments by remember { mutableStateOf(initialPayments) }
    // Install id -> whether that install already used its trial.
    var trials by remember { mutableStateOf(emptyMap<String, Boolean>()) }
    var approving by remember { mutableStateOf<TeacherRequest?>(null) }
    var declining by remember { mutableStateOf<TeacherRequest?>(null) }
    var approvingPay by remember { mutableStateOf<PaymentRow?>(null) }
    var rejectingPay by remember { mutableStateOf<PaymentRow?>(null) }
    // 0 = To do, 1 = Approved, 2 = Not approved; this matches the index order of the Inbox filter
    // chips.
    var payFilter by remember { mutableIntStateOf(0) }
    var payQuery by remember { mutableStateOf("") }
    var viewingReceipt by remember { mutableStateOf<PaymentRow?>(null) }
    var confirmingPay by remember { mutableStateOf<PaymentRow?>(null) }
    var reversingPay by remember { mutableStateOf<PaymentRow?>(null) }
    var profile by remember { mutableStateOf<LicenseList.Row?>(null) }
    // Null while the setting is still being read.
    var autoOn by remember { mutableStateOf<Boolean?>(null) }
    var three by remember { mutableStateOf<ThreeYearOffer?>(null) }
    var quotes by remember { mutableStateOf(initialQuotes) }

    val license by app.cloud.license.collectAsState()
    val isAdmin = license?.admin == true
    val terms by app.cloud.terms.collectAsState()

    // Reads every list from the cloud again.
    fun reload() = scope.launch {
        // Clears the previous error first, so a reload that succeeds removes the old message.
        loadError = null
        try {
            // coroutineScope waits for all seven fetches; if one throws, the others are cancelled
            // and the exception reaches the catch below. Lists that had already arrived keep their
            // new values.
            coroutineScope {
                launch { rows = app.cloud.adminLicenses() }
                launch { mods = app.cloud.moderators() }
                launch { requests = app.cloud.allRequests() }
                launch { payments = app.cloud.allPayments() }
                launch { autoOn = app.cloud.autoApprove() }
                launch { quotes = app.cloud.allQuotes() }
                launch { three = app.cloud.threeYearOffer() }
            }
            // Built only after every fetch has finished, so it reflects the fresh requests. Blank
            // install ids are dropped, and when two requests share an install id, associate keeps
            // the later one.
            trials = requests.orEmpty()
                .filter { it.installId.isNotBlank() }
                .associate { it.installId to it.trialUsed }
        } catch (e: Exception) {
            // Falls back to a fixed text when the exception has no message.
            loadError = e.message ?: "Couldn't load the list."
        }
        // Runs on both success and failure, so time-based counts are recomputed after every
        // refresh attempt.
        now = System.currentTimeMillis()
    }

    // Runs one change: [optimistic] updates the lists at once, and an error from
    // [call] puts them back as they were.
    @Suppress("UNCHECKED_CAST")
    fun write(done: String, optimistic: () -> Unit = {}, call: suspend () -> String?) = scope.launch {
        // Disables every action button until this write finishes.
        busy = true
        // Snapshot of the four list states; they have different element types, so the restore
        // below needs unchecked casts, hence the suppression.
        val before = listOf(rows, mods, requests, payments)
        optimistic()
        // The cloud call returns null on success or an error text to show.
        val error = call()
        if (error != null) {
            // Restores rows, mods, requests and payments exactly as they were before the
            // optimistic edit.
            rows = before[0] as List<LicenseList.Row>?
            mods = before[1] as List<CloudSync.ModeratorEntry>?
            requests = before[2] as List<TeacherRequest>?
            payments = before[3] as List<PaymentRow>?
        }
        messageIsError = error != null
        // Example: deleting a payment that the cloud refuses shows the returned text in the error
        // color; success shows the done text in the primary color.
        message = error ?: done
        busy = false
        // On success, a full reload replaces the optimistic values with the server's copy.
        if (error == null) reload()
    }

    // Keyed on Unit, so this runs once each time the screen enters composition.
    LaunchedEffect(Unit) { if (initialRows == null) reload() }

    val all = rows.orEmpty()
    // Recomputed only when the rows or the clock snapshot change.
    val summary = remember(rows, now) { LicenseList.summary(all, now) }
    val shown = remember(rows, query, filter, now) {
        // The filtered list is always sorted by school, which the grouping on the Teachers tab
        // relies on.
        LicenseList.apply(all, query, filter, LicenseList.Sort.SCHOOL, now)
    }

    Column(Modifier.fillMaxSize()) {
        // Top bar.
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(back) { Text("\u2715") }
            // Uses the same admin check as AdminScreen, read from the license flow.
            Text("Admin", style = MaterialTheme.typography.titleLarge)
            HSpace(10.dp)
            Pill(if (isAdmin) "Admin" else "Moderator", colors.primary)
            Spacer(Modifier.weight(1f))
            // Refresh starts the same parallel reload that runs on first entry.
            TextButton({ reload() }) { Text("Refresh") }
        }

        Column(Modifier.padding(horizontal = 20.dp)) {
            // Everything still waiting for staff.
            val inbox = requests.orEmpty().count { it.status == "pending" } +
                payments.orEmpty().count { it.status == "pending" || it.auto == 1 } +
                quotes.count { it.status == "new" }
            val tabs = listOf(
                "Overview" to (tab == 0),
                (if (inbox > 0) "Inbox $inbox" else "Inbox") to (tab == 1),
                "Teachers" to (tab == 2),
                "Staff" to (tab == 3),
            )
            // The index from the chip row becomes the tab number directly, 0 to 3, matching the
            // list order above.
            ChoiceRow(tabs) { tab = it }
        }

        // Slides forward when the new tab has a higher index and backward otherwise.
        AnimatedContent(
            tab, Modifier.fillMaxSize(),
            transitionSpec = { Motion.screens<Int>(targetState > initialState)(this) },
            label = "tab",
        ) { page ->
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(20.dp, 14.dp, 20.dp, 32.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Message and error rows sit at the top of every tab, so a result stays visible
                // after switching tabs.
                message?.let { text ->
                    item("message") {
                        Text(
                            text,
                            color = if (messageIsError) colors.error else colors.primary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                loadError?.let { text ->
                    item("error") {
                        Text(text, color = colors.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Uses the animated page, not tab, so the outgoing tab keeps drawing its own
                // content during the transition.
                when (page) {
                    0 -> {
                        // The overview needs licenses, requests and payments together, so it waits
                        // until all three are loaded.
                        if (rows != null && requests != null && payments != null) {
                            item("overview") {
                                val numbers = AdminNumbers.of(
                                    requests.orEmpty(), payments.orEmpty(), all, now,
                                )
                                // The first two callbacks both open the Inbox on To do; the third
                                // opens Teachers filtered to ending soon.
                                AdminOverview(
                                    numbers, isAdmin,
                                    { payFilter = 0; tab = 1 },
                                    { payFilter = 0; tab = 1 },
                                    {
                                        filter = LicenseList.Filter.ENDING_SOON
                                        tab = 2
                                    },
                                )
                            }
                        } else {
                            item("ovloading") {
                                Text("Loading\u2026", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                        item("autoapprove") {
                            // The switch moves at once through the optimistic edit; a success
                            // reload then reads the stored setting back.
                            AutoApproveCard(autoOn, isAdmin, busy) { on ->
                                write(
                                    if (on) "Matching payments are approved automatically again."
                                    else "Automatic approval is off: every payment waits for staff.",
                                    { autoOn = on },
                                ) { app.cloud.setAutoApprove(on) }
                            }
                        }
                        item("threespots") {
                            ThreeYearSpotsCard(three, isAdmin, busy) { spots ->
                                write("3-year launch price: first $spots teachers.", {
                                    // Updates the local offer so the counts change before the
                                    // reload. Example: 12 taken and spots set to 20 gives left 8;
                                    // spots set to 10 gives left 0, never a negative number.
                                    three = three?.let { it.copy(spots = spots, left = max(0, spots - it.taken)) }
                                }) { app.cloud.setThreeYearSpots(spots) }
                            }
                        }
                    }

                    1 -> {
                        item("inboxfilter") {
                            ChoiceRow(
                                listOf(
                                    "To do" to (payFilter == 0),
                                    "Approved" to (payFilter == 1),
                                    "Not approved" to (payFilter == 2),
                                ),
                            ) { payFilter = it }
                        }
                        item("paysearch") {
                            // This query is separate from the Teachers tab search, so each tab
                            // keeps its own text.
                            GlassField(payQuery, { payQuery = it }, "Search name, Gmail or reference number", clearable = true)
                        }
                        // A blank or whitespace-only query matches everything in all three match
                        // functions.
                        val q = payQuery.trim()
                        // Reference numbers are compared in normalised form, so only a non-empty
                        // normalised query can match on reference.
                        val ref = Reference.normalise(payQuery)

                        // A payment matches on reference (normalised) or on email, ignoring case.
                        fun payMatches(p: PaymentRow): Boolean =
                            q.isEmpty() || (ref.isNotEmpty() && p.reference.contains(ref)) ||
                                p.email.contains(q, ignoreCase = true)

                        // A request matches on email or name, ignoring case.
                        fun requestMatches(r: TeacherRequest): Boolean =
                            q.isEmpty() || r.email.contains(q, ignoreCase = true) || r.name.contains(q, ignoreCase = true)

                        // A quote matches on reply email, school or department, ignoring case.
                        fun quoteMatches(m: QuoteRequest): Boolean =
                            q.isEmpty() || m.replyEmail.contains(q, ignoreCase = true) ||
                                m.school.contains(q, ignoreCase = true) || m.department.contains(q, ignoreCase = true)

                        // && binds tighter than ||, so this reads (requests and payments loaded)
                        // or a load error; after an error the tab still shows whatever arrived,
                        // with missing lists treated as empty.
                        if (requests != null && payments != null || loadError != null) {
                            if (payFilter == 0) {
                                // Auto-approved payments are picked by auto == 1 whatever their
                                // status, so they stay in To do until someone confirms or takes
                                // them back.
                                val auto = payments.orEmpty().filter { it.auto == 1 && payMatches(it) }
                                val reqs = requests.orEmpty().filter { it.status == "pending" && requestMatches(it) }
                                val pays = payments.orEmpty().filter { it.status == "pending" && payMatches(it) }
                                val asks = quotes.filter { it.status == "new" && quoteMatches(it) }
                                if (asks.isNotEmpty()) {
                                    item("quotehead") {
                                        InboxHeading("Messages", "Sent from the contact form.")
                                    }
                                    // Each section prefixes its keys because all items share one
                                    // LazyColumn, and Compose rejects duplicate keys there.
                                    items(asks, key = { "quote-" + it.id }) { quote ->
                                        QuoteCard(quote, busy) {
                                            write("Marked as answered.", {
                                                // Optimistically marks the quote "confirmed", the
                                                // status the Approved filter lists as answered.
                                                quotes = quotes.map { if (it.id == quote.id) it.copy(status = "confirmed") else it }
                                            }) { app.cloud.answerQuote(quote) }
                                        }
                                    }
                                }
                                // Shown only when all four To do sections are empty after the
                                // search filter.
                                if (auto.isEmpty() && reqs.isEmpty() && pays.isEmpty() && asks.isEmpty()) {
                                    item("caughtup") {
                                        Text("All caught up. Nothing waiting.", color = colors.primary)
                                    }
                                }
                                if (auto.isNotEmpty()) {
                                    item("autohead") {
                                        InboxHeading("Approved automatically", "Check these against your wallet history.")
                                    }
                                    items(auto, key = { "auto-" + it.id }) { p ->
                                        AutoPaymentCard(
                                            p, busy,
                                            onReceipt = { viewingReceipt = p },
                                            onConfirm = { confirmingPay = p },
                                            onTakeBack = { reversingPay = p },
                                        )
                                    }
                                }
                                if (reqs.isNotEmpty()) {
                                    item("reqhead") {
                                        InboxHeading("Teacher requests", "People asking for teacher mode.")
                                    }
                                    // Keyed by email, so each email may appear only once among
                                    // pending requests.
                                    items(reqs, key = { "req-" + it.email }) { r ->
                                        RequestCard(
                                            r, all, trials[r.installId] == true, busy,
                                            onApprove = { approving = r },
                                            onDecline = { declining = r },
                                        )
                                    }
                                }
                                if (pays.isNotEmpty()) {
                                    item("payhead") {
                                        InboxHeading("Payments", "Receipts waiting for staff.")
                                    }
                                    items(pays, key = { "pay-" + it.id }) { p ->
                                        PaymentCard(
                                            p, isAdmin, busy,
                                            onReceipt = { viewingReceipt = p },
                                            onApprove = { approvingPay = p },
                                            onReject = { rejectingPay = p },
                                            onDelete = {
                                                write("Payment deleted.", {
                                                    // Removes the row at once; if the delete fails,
                                                    // write restores the previous payments list.
                                                    payments = payments?.filter { it.id != p.id }
                                                }) { app.cloud.deletePayment(p) }
                                            },
                                        )
                                    }
                                }
                            } else {
                                // Filter 1 shows approved payments and filter 2 shows rejected
                                // ones; filter 0 never reaches this branch.
                                val status = if (payFilter == 1) "approved" else "rejected"
                                // Payments with auto == 1 are left out, so an auto-approved
                                // payment only ever appears under To do.
                                val done = payments.orEmpty().filter { it.status == status && it.auto != 1 && payMatches(it) }
                                // Declined requests are listed only under Not approved, and
                                // answered quotes only under Approved.
                                val declined =
                                    if (payFilter == 2) requests.orEmpty().filter { it.status == "declined" && requestMatches(it) }
                                    else emptyList()
                                val answered =
                                    if (payFilter == 1) quotes.filter { it.status == "confirmed" && quoteMatches(it) }
                                    else emptyList()
                                if (answered.isNotEmpty()) {
                                    item("answeredhead") {
                                        InboxHeading("Answered messages", "Contact form messages already answered.")
                                    }
                                    items(answered, key = { "answered-" + it.id }) { quote ->
                                        AnsweredQuoteCard(quote, busy)
                                    }
                                }
                                if (done.isEmpty() && declined.isEmpty() && answered.isEmpty()) {
                                    item("nohistory") {
                                        Text("None.", color = colors.onSurfaceVariant)
                                    }
                                }
                                // Reopening sets the status to pending, which moves the payment
                                // back into the To do list.
                                items(done, key = { "hist-" + it.id }) { p ->
                                    HistoryCard(p, busy, onReceipt = { viewingReceipt = p }) {
                                        write("Payment moved back to To do.", {
                                            payments = payments?.map { if (it.id == p.id) it.copy(status = "pending") else it }
                                        }) { app.cloud.reopenPayment(p) }
                                    }
                                }
                                if (declined.isNotEmpty()) {
                                    item("declhead") {
                                        InboxHeading("Declined requests", "Requests that were turned down.")
                                    }
                                    items(declined, key = { "decl-" + it.email }) { r ->
                                        DeclinedCard(r, trials[r.installId] == true, busy) { approving = r }
                                    }
                                }
                            }
                        } else {
                            item("inboxloading") {
                                Text("Loading\u2026", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }

                    2 -> {
                        item("summary") {
                            // Counts come from the whole list, not the filtered one, so they stay
                            // fixed while searching.
                            Card {
                                Row(Modifier.fillMaxWidth().padding(vertical = 14.dp)) {
                                    Stat(summary.total, "Total", colors.onSurface, Modifier.weight(1f))
                                    Stat(summary.active, "Premium", colors.primary, Modifier.weight(1f))
                                    Stat(summary.endingSoon, "Soon", lateColor, Modifier.weight(1f))
                                    Stat(summary.ended, "Basic", colors.onSurfaceVariant, Modifier.weight(1f))
                                }
                            }
                        }
                        item("add") {
                            GlassButton({ addingTeacher = true }, Modifier.fillMaxWidth(), enabled = !busy) {
                                Icon(painterResource(R.drawable.ic_add), null, Modifier.size(18.dp))
                                HSpace(8.dp)
                                Text("Add teacher", color = colors.primary, fontWeight = FontWeight.SemiBold)
                            }
                        }
                        item("search") {
                            GlassField(
                                query, { query = it }, "Search name, school, department or Gmail",
                                clearable = true, leading = R.drawable.ic_person,
                            )
                        }
                        item("filters") {
                            ChoiceRow(FILTERS.map { (label, f) -> label to (filter == f) }) {
                                // The chip index picks the matching filter from FILTERS, so labels
                                // and filters stay paired.
                                filter = FILTERS[it].second
                            }
                        }
                        // Loading shows only while rows are still null and no error has been
                        // reported.
                        if (rows == null && loadError == null) {
                            item("loading") {
                                Text("Loading\u2026", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        } else if (all.isEmpty() && rows != null) {
                            item("none") {
                                Text("No teachers yet. Tap Add teacher.", color = colors.onSurfaceVariant)
                            }
                        } else if (shown.isEmpty()) {
                            item("nomatch") {
                                Text("No one matches. Try a different word or filter.", color = colors.onSurfaceVariant)
                            }
                        } else {
                            item("count") {
                                Text(
                                    "${shown.size} of ${all.size} teachers \u00b7 tap one to see or change their access",
                                    color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelMedium,
                                )
                            }
                            // The rows arrive sorted by school, and each school gets a heading
                            // item, then a heading per department, then its teachers. Keys combine
                            // school and department so headings stay unique.
                            for (group in LicenseList.bySchool(shown)) {
                                item("school-" + group.school) { SchoolHeading(group.school, group.count) }
                                for ((dept, people) in group.departments) {
                                    item("dept-${group.school}-$dept") { DepartmentHeading(dept) }
                                    items(people, key = { "t-" + it.email }) { row ->
                                        TeacherListItem(row, now) { profile = row }
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                        // The else branch covers tab 3 and any other tab value.
                        item("owners") {
                            Card {
                                Column(Modifier.padding(16.dp)) {
                                    Text("Absolute admins", fontWeight = FontWeight.SemiBold)
                                    Text(
                                        "They're set up in the Firebase console and can't be changed here. A moderator can never remove one.",
                                        color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                        }
                        item("modhead") {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                SectionLabel("Moderators", Modifier.weight(1f))
                                GlassButton({ addingMod = true }, enabled = !busy) {
                                    Icon(painterResource(R.drawable.ic_add), null, Modifier.size(18.dp))
                                    HSpace(6.dp)
                                    Text("Add", color = colors.primary, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                        item("modhelp") {
                            Text(
                                "Moderators can give and remove teacher access and add or remove other moderators.",
                                color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // Copied to a plain val so the null checks below can smart-cast; a
                        // delegated var cannot be smart-cast.
                        val list = mods
                        if (list == null && loadError == null) {
                            item("modloading") {
                                Text("Loading\u2026", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        } else if (!list.isNullOrEmpty()) {
                            // The viewer's own row is flagged so the card can mark it; removing it
                            // still goes through the confirm dialog below.
                            items(list, key = { it.email }) { m ->
                                ModeratorCard(m, m.email == myEmail, busy, colors.onSurfaceVariant) { removingMod = m }
                            }
                        } else {
                            item("nomods") {
                                Text("No moderators yet.", color = colors.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialogs are drawn after the main Column, so they appear above the tab content.
    if (addingTeacher) {
        AddTeacherForm(all, busy, { addingTeacher = false }) { who, prof, memo, until, basic ->
            addingTeacher = false
            // Basic grants get a message without an end date; Premium grants show the end date.
            write(
                if (basic) "$who can use teacher mode (Basic)."
                else "$who can use teacher mode, Premium until ${date(until)}.",
            ) { app.cloud.addTeacher(who, until, memo, basic, prof) }
        }
    }

    // Opens while a teacher row is picked; closing it sets profile back to null.
    profile?.let { picked ->
        // Show the freshest copy of the row once the list reloads.
        val row = rows?.firstOrNull { it.email == picked.email } ?: picked
        // Only payments whose email matches the teacher are passed to the profile.
        val theirs = payments.orEmpty().filter { it.email == row.email }
        // The fourth argument is false only when the row is on the three-year plan and the viewer
        // is not admin.
        TeacherProfile(
            row, now, theirs, row.plan != Plan.THREE_YEARS.id || isAdmin, busy,
            { profile = null },
        ) { action ->
            val name = row.name.ifBlank { row.email }
            when (action) {
                is ProfileAction.SetEnd -> write("$name has Premium until ${date(action.end)}.", {
                    rows = rows?.map { if (it.email == row.email) it.copy(paidUntil = action.end) else it }
                }) { app.cloud.setPremiumEnd(row, action.end) }
                // No optimistic edit here; the row changes only after the success reload.
                ProfileAction.EndPremium -> write("$name is on Basic now.") { app.cloud.endPremium(row) }
                ProfileAction.ResetPhones -> write("$name can set up their phones again.", {
                    // Sets the phone count to zero locally, matching what the reset call is asked
                    // to do.
                    rows = rows?.map { if (it.email == row.email) it.copy(phones = 0) else it }
                }) { app.cloud.resetPhones(row) }
                ProfileAction.Remove -> write("$name removed.", {
                    // Drops the row at once; the profile then shows the picked copy, because the
                    // lookup above no longer finds it.
                    rows = rows?.filter { it.email != row.email }
                }) { app.cloud.removeTeacher(row) }
            }
        }
    }

    confirmingPay?.let { p ->
        var bonus by remember { mutableStateOf(p.referrer.isNotBlank()) }
        // Falls back to the word "wallet" when the payment's wallet is not recognised.
        val wallet = Wallet.of(p.wallet)?.label ?: "wallet"
        GlassDialog(
            "Confirm \u20b1${"%,d".format(p.amount)} from ${p.email}?",
            { confirmingPay = null },
            "Confirm",
            {
                // Closes the dialog before the write starts, so the write's message shows behind
                // no dialog.
                confirmingPay = null
                write("Payment confirmed.", {
                    // auto = 2 takes the payment out of the auto-approved To do list, which only
                    // picks auto == 1.
                    payments = payments?.map { if (it.id == p.id) it.copy(auto = 2) else it }
                }) { app.cloud.confirmPayment(p, bonus) }
            },
            "You found Ref No. ${p.reference} for this amount in your $wallet history. Their Premium stays on and the receipt picture is deleted.",
        ) {
            // The bonus choice appears only when there is a referrer; otherwise bonus stays false.
            if (p.referrer.isNotBlank()) {
                // The first chip is index 0, so choosing it sets bonus to true and the second chip
                // sets it to false.
                ChoiceRow(
                    listOf(
                        "Give ${p.referrer} and them 1 month" to bonus,
                        "No referral month" to !bonus,
                    ),
                ) { bonus = it == 0 }
            }
        }
    }

    reversingPay?.let { p ->
        ReasonDialog(
            "Take back this payment's Premium?",
            listOf(
                "Not found in our GCash or MariBank history",
                "The amount we received was different",
                "The receipt was edited",
            ),
            "Take back",
            { reversingPay = null },
        ) { reason ->
            reversingPay = null
            // Marked rejected with the reason and auto reset to 0, so the payment leaves To do and
            // shows under Not approved.
            write("Payment taken back; ${p.email}'s Premium is as it was.", {
                payments = payments?.map {
                    if (it.id == p.id) it.copy(status = "rejected", reason = reason, auto = 0) else it
                }
            }) { app.cloud.reversePayment(p, reason) }
        }
    }

    if (addingMod) {
        var email by remember { mutableStateOf("") }
        var note by remember { mutableStateOf("") }
        // Validation and the add call both use License.key of the typed email, not the raw text.
        val key = License.key(email)
        val ok = Regex("^[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}$").matches(key) && !busy
        GlassDialog(
            "Add moderator",
            { addingMod = false },
            "Add moderator",
            {
                // Copies the note into a plain value before the dialog closes, so the call uses
                // the text as it was when confirmed.
                val memo = note
                addingMod = false
                write("$key is now a moderator.") { app.cloud.addModerator(key, memo) }
            },
            "They can give and remove teacher access and add or remove other moderators. They can't remove absolute admins.",
            confirmEnabled = ok,
        ) {
            // Spaces are trimmed on every keystroke, so an address cannot hold leading or trailing
            // blanks.
            GlassField(
                email, { email = it.trim() }, "Moderator's Gmail",
                autoFocus = true, leading = R.drawable.ic_person, keyboard = KeyboardType.Email,
            )
            VSpace(8.dp)
            // The note is cut to at most 200 characters as it is typed.
            GlassField(note, { note = it.take(200) }, "Note (optional)", clearable = true)
        }
    }

    // Passes whether this install already used its trial; the callback returns the chosen trial
    // option and quote for the approve call.
    approving?.let { r ->
        ApproveDialog(r, trials[r.installId] == true, isAdmin, terms, { approving = null }) { trial, quote ->
            approving = null
            // Removes the request from the list at once; the success reload brings back its
            // updated state.
            write("${r.name} approved.", {
                requests = requests?.filter { it.email != r.email }
            }) { app.cloud.approveRequest(r, trial, quote) }
        }
    }

    declining?.let { r ->
        DeclineDialog(r, { declining = null }) { reason ->
            declining = null
            // Marks the request declined with its reason, so it appears under Not approved
            // straight away.
            write("${r.name}'s request declined.", {
                requests = requests?.map {
                    if (it.email == r.email) it.copy(status = "declined", reason = reason) else it
                }
            }) { app.cloud.declineRequest(r, reason) }
        }
    }

    // The dialog receives a lambda that fetches the quote for this payment from the cloud.
    approvingPay?.let { p ->
        ApprovePaymentDialog(p, { app.cloud.quoteFor(p) }, { approvingPay = null }) { bonus ->
            approvingPay = null
            write("Payment approved. ${p.email} has Premium.", {
                // Status becomes approved at once, which moves the payment from To do to the
                // Approved history.
                payments = payments?.map { if (it.id == p.id) it.copy(status = "approved") else it }
            }) { app.cloud.approvePayment(p, bonus) }
        }
    }

    rejectingPay?.let { p ->
        RejectDialog(p, { rejectingPay = null }) { reason ->
            rejectingPay = null
            // Status becomes rejected with the reason, so the payment shows under Not approved.
            write("Payment marked not approved.", {
                payments = payments?.map {
                    if (it.id == p.id) it.copy(status = "rejected", reason = reason) else it
                }
            }) { app.cloud.rejectPayment(p, reason) }
        }
    }

    // The receipt is loaded through the passed lambda; closing the viewer clears the selection.
    viewingReceipt?.let { p ->
        ReceiptViewer(p, { app.cloud.receiptOf(p) }) { viewingReceipt = null }
    }

    // Self-removal gets its own title and warning, because it ends the viewer's moderator access.
    removingMod?.let { m ->
        val self = m.email == myEmail
        GlassDialog(
            if (self) "Remove yourself?" else "Remove ${m.email}?",
            { removingMod = null },
            "Remove",
            {
                removingMod = null
                write("${m.email} is no longer a moderator.", {
                    // Drops the moderator from the list at once; a failed call restores the old
                    // list.
                    mods = mods?.filter { it.email != m.email }
                }) { app.cloud.removeModerator(m) }
            },
            if (self) "You'll lose moderator access and this screen. An absolute admin can add you back."
            else "They lose moderator access. Any teacher access they have of their own stays.",
            danger = true,
        )
    }
}

/**
 * One number over a one-line label, centred; four of these share the summary row by equal weight.
 */
@Composable
private fun Stat(n: Int, label: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$n", color = color, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
        Text(
            label, color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center, maxLines = 1, style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Title and one-line explanation above each Inbox section, with top padding to set sections apart.
 */
@Composable
private fun InboxHeading(title: String, help: String) {
    Column(Modifier.padding(top = 6.dp)) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(help, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

/** How many teachers may take the three-year launch price; only the admin can change it. */
@Composable
private fun ThreeYearSpotsCard(
    three: ThreeYearOffer?,
    isAdmin: Boolean,
    busy: Boolean,
    save: (Int) -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // Keyed on the saved spot count, so the field resets to the server value whenever it changes,
    // for example after a save and reload.
    var text by remember(three?.spots) { mutableStateOf(three?.spots?.toString().orEmpty()) }
    // Null while the field is empty or not a number, which keeps Save disabled.
    val spots = text.trim().toIntOrNull()
    Card {
        Column(Modifier.padding(16.dp)) {
            Text("3-year launch price: how many teachers", fontWeight = FontWeight.SemiBold)
            // Shows "Checking…" until the offer has loaded.
            Text(
                three?.let { "${it.taken} of ${it.spots} taken (being checked or approved) \u00b7 ${it.left} left. Teachers see the count on the 3-year plan." } ?: "Checking\u2026",
                color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
            )
            // Non-admins see the counts and a note instead of the editor.
            if (isAdmin) {
                VSpace(10.dp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Only digits are kept, at most 5, so the value is at most 99999 and
                    // toIntOrNull never overflows.
                    GlassField(
                        text, { text = it.filter { c -> c.isDigit() }.take(5) }, "Spots", Modifier.weight(1f),
                        keyboard = KeyboardType.Number,
                    )
                    HSpace(10.dp)
                    // Save is enabled only when a number is entered, no write is running and the
                    // number differs from the saved count.
                    TextButton(
                        { if (spots != null) save(spots) },
                        enabled = !busy && spots != null && (three == null || spots != three.spots),
                    ) { Text("Save") }
                }
                // Example: 12 taken and 10 typed shows this warning; 12 typed does not.
                if (spots != null && three != null && spots < three.taken) {
                    Text(
                        "Lower than the ${three.taken} already taken: the offer closes; they keep their plans.",
                        Modifier.padding(top = 4.dp),
                        color = lateColor, style = MaterialTheme.typography.labelSmall,
                    )
                }
            } else Text("Only the admin can change this.", color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Switch for approving matching payments without waiting for staff. */
@Composable
private fun AutoApproveCard(
    on: Boolean?,
    isAdmin: Boolean,
    busy: Boolean,
    set: (Boolean) -> Unit,
) {
    // Switch and text for the auto-approve setting; null means the setting is still being read.
    val colors = MaterialTheme.colorScheme
    Card {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Approve matching payments automatically", fontWeight = FontWeight.SemiBold)
                // Cross-fades the explanation when the setting changes, including from the loading
                // state.
                AnimatedContent(on, transitionSpec = Motion.crossfade(), label = "auto") { v ->
                    Text(
                        when (v) {
                            null -> "Checking\u2026"
                            true -> "On: a receipt that passes every check turns Premium on at once. You still confirm it in Inbox."
                            false -> "Off: every payment waits for staff."
                        },
                        color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (!isAdmin) Text("Only the admin can change this.", color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            HSpace(10.dp)
            // Shown off while the setting is unknown, and disabled then as well as for non-admins
            // and during any write.
            Switch(on == true, { set(it) }, enabled = isAdmin && on != null && !busy)
        }
    }
}
