/*
 * Builds the Premium purchase screens and the helpers they use: a receipt picture as base64, its
 * file details, and an EMVCo QR Ph payload drawn into a bitmap and saved to the Gallery.
 * PremiumBanner and TierWelcome open PremiumDialog. PremiumDialog owns one PayForm and the current
 * PayStep, and it works out the Quote from the chosen plan and the current license's end. PlanStep
 * sets the plan. PayStepContent draws the QR for the form's wallet and the quote's amount.
 * ConfirmStep fills the form's receipt and Ref No. before sending. SentStep reads autoApproved
 * from the same form to decide what it says.
 */
package com.velmera.attendance.ui.teacher

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.R
import com.velmera.attendance.sync.ThreeYearOffer
import com.velmera.attendance.ui.Banner
import com.velmera.attendance.ui.BigButton
import com.velmera.attendance.ui.Card
import com.velmera.attendance.ui.GlassButton
import com.velmera.attendance.ui.GlassDialog
import com.velmera.attendance.ui.GlassField
import com.velmera.attendance.ui.HSpace
import com.velmera.attendance.ui.IconButton
import com.velmera.attendance.ui.Motion
import com.velmera.attendance.ui.TextButton
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.theme.lateColor
import com.velmera.core.License
import com.velmera.core.LicenseList
import com.velmera.core.Plan
import com.velmera.core.Pricing
import com.velmera.core.Quote
import com.velmera.core.Reference
import com.velmera.core.Terms
import com.velmera.core.Wallet
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** An amount in whole pesos, e.g. "₱1,499". */
internal fun peso(amount: Int) = "\u20b1${"%,d".format(amount)}"

/** What Premium adds, said the same way on the banner and the welcome. */
private const val PREMIUM_ADDS =
    "Premium adds SF2 and your school's own forms, class lists read from a picture, and cloud backup."

/**
 * One payment as it is filled in: the wallet, the Ref No., the receipt picture and what was read
 * from it, and, once sent, whether it turned Premium on at once.
 */
class PayForm {
    /**
     * Changing this re-keys the remembered QR payload in PayStepContent, so the code always
     * matches the wallet shown.
     */
    var wallet by mutableStateOf(Wallet.GCASH)
    /**
     * Kept as typed; ConfirmStep normalises it through Reference before checking and sending it,
     * and typing into the field clears referenceNote.
     */
    var reference by mutableStateOf("")
    /** Where the Ref No. came from, when it was filled in for them. */
    var referenceNote by mutableStateOf<String?>(null)
    /** The Gmail of the teacher who told them about Presencia, if any. */
    var referrer by mutableStateOf("")
    /**
     * While true, ConfirmStep disables the screenshot button and the send button and shows a
     * progress bar.
     */
    var reading by mutableStateOf(false)
    /**
     * ConfirmStep shows the note in the primary colour and the warning in lateColor, one under the
     * other when both are set.
     */
    var receiptNote by mutableStateOf<String?>(null)
    var receiptWarning by mutableStateOf<String?>(null)
    /** The receipt picture in base64. */
    var receipt by mutableStateOf<String?>(null)
    /**
     * Drawn 180dp tall under the screenshot button in ConfirmStep.
     */
    var receiptPreview by mutableStateOf<Bitmap?>(null)
    var receiptText by mutableStateOf<String?>(null)
    var receiptMeta by mutableStateOf<String?>(null)
    /**
     * Chooses SentStep's title, mark colour and hint; approvedUntil is the date that hint shows
     * only when this is true.
     */
    var autoApproved by mutableStateOf(false)
    var approvedUntil by mutableLongStateOf(0L)
}

/** The picture at [uri] in base64, as it is sent with the payment. Throws when it is no picture. */
internal fun receiptBase64(context: Context, uri: Uri): String {
    // Reads the whole file into memory; a null stream from the resolver becomes an
    // IllegalArgumentException.
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: throw IllegalArgumentException("Couldn't open that picture.")
    // The bitmap is decoded only to prove the bytes are an image and is then dropped, so the
    // original bytes are sent without being re-encoded.
    requireNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)) { "That isn't a picture." }
    // NO_WRAP keeps the string on one line, without the line breaks the default flag adds.
    return Base64.encodeToString(bytes, Base64.NO_WRAP)
}

/** A receipt picture from its base64, or null when it can't be read. */
internal fun receiptBitmap(base64: String): Bitmap? = runCatching {
    // A malformed string makes decode throw, and runCatching turns that into null; bytes that are
    // not an image make decodeByteArray return null.
    val bytes = Base64.decode(base64, Base64.DEFAULT)
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}.getOrNull()

/** What the phone knows of the picture file (its name, size, type and date), for staff; null when nothing. */
internal fun receiptMeta(context: Context, uri: Uri): String? = runCatching {
    // A null cursor or an empty result gives null; `use` closes the cursor on every path.
    context.contentResolver.query(uri, null, null, null, null)?.use { c ->
        if (!c.moveToFirst()) return@use null
        // getColumnIndex gives -1 for a column the provider lacks, so that key is left out rather
        // than failing.
        fun text(column: String) = c.getColumnIndex(column).takeIf { it >= 0 }?.let { c.getString(it) }
        // When a row exists but no column and no type are known, the answer is "{}", not null.
        buildJsonObject {
            text(OpenableColumns.DISPLAY_NAME)?.let { put("name", it) }
            text(OpenableColumns.SIZE)?.let { put("size", it) }
            text(MediaStore.MediaColumns.DATE_MODIFIED)?.let { put("modified", it) }
            // The MIME type comes from the resolver, not from the cursor, so it can be present
            // even when the other columns are missing.
            context.contentResolver.getType(uri)?.let { put("type", it) }
        }.toString()
    }
}.getOrNull()

/** [payload] as a QR code, [scale] pixels a module, black on white. */
internal fun qrBitmap(payload: String, scale: Int): Bitmap {
    // A width and height of 0 let ZXing use the smallest matrix, with one pixel per module; MARGIN
    // 0 leaves no quiet zone around the code.
    val matrix = QRCodeWriter().encode(
        payload, BarcodeFormat.QR_CODE, 0, 0,
        mapOf(EncodeHintType.MARGIN to 0, EncodeHintType.CHARACTER_SET to "UTF-8"),
    )
    // For example, a 25-module matrix at scale 12 gives a 300 by 300 bitmap.
    val w = matrix.width * scale
    val h = matrix.height * scale
    // Each pixel index maps to its module: with w = 300 and scale = 12, index 613 is x = 13, y =
    // 2, which is module (1, 0).
    val pixels = IntArray(w * h) { if (matrix[it % w / scale, it / w / scale]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt() }
    return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
}

/** Presencia's receiving account in each wallet. */
private val Wallet.payee: String
    get() = "PRESENCIA-" + code.uppercase()

/**
 * The QR Ph code (EMVCo merchant-presented, with the amount in it) that pays [amount] pesos to
 * Presencia's account in [wallet].
 */
internal fun qrPhPayload(wallet: Wallet, amount: Int): String {
    // Each EMVCo field is its ID, then a two-digit length, then the value; for example, tag("58",
    // "PH") is "5802PH".
    fun tag(id: String, value: String) = id + "%02d".format(value.length) + value
    // Field 01 holds "12", the EMVCo value for a dynamic code. Field 53 is the ISO 4217 number for
    // pesos. Field 54 holds the amount with two decimals, so 1499 gives "54071499.00". The
    // trailing "6304" is the CRC field's ID and length, with its value still to be computed.
    val body = tag("00", "01") + tag("01", "12") +
        tag("27", tag("00", "com.p2pqrpay") + tag("01", wallet.code.uppercase()) + tag("03", wallet.payee)) +
        tag("52", "0000") + tag("53", "608") + tag("54", "$amount.00") + tag("58", "PH") +
        tag("59", "PRESENCIA") + tag("60", "MANILA") + "6304"
    // CRC-16/CCITT-FALSE over everything up to and with the CRC's own tag and length.
    var crc = 0xFFFF
    // The string is turned into UTF-8 bytes, and each byte is masked to 0..255 so that negative
    // bytes do not spread sign bits into the CRC.
    for (b in body.toByteArray()) {
        crc = crc xor ((b.toInt() and 0xFF) shl 8)
        // Polynomial 0x1021 is applied most significant bit first. Bits shifted above bit 15 are
        // never masked inside the loop, but only bit 15 is tested, so the low 16 bits stay
        // correct.
        repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
    }
    // The four uppercase hex digits complete the 6304 field, which ends the payload.
    return body + "%04X".format(crc and 0xFFFF)
}

/** Saves [picture] to the phone's Gallery; the answer says how it went ("Saved…" when it did). */
internal fun saveToGallery(context: Context, picture: Bitmap, name: String): String = runCatching {
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "$name.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // RELATIVE_PATH exists only from API 29; on older versions the picture goes to the
        // collection's default folder.
        if (Build.VERSION.SDK_INT >= 29) put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Presencia")
    }
    // Any failure, including a null URI here or a null stream below, becomes the "Couldn't save"
    // answer with that failure's message.
    val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        ?: error("The Gallery didn't take it.")
    // PNG is lossless, so the quality of 100 has no effect.
    context.contentResolver.openOutputStream(uri)?.use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        ?: error("The Gallery didn't take it.")
    "Saved to your Gallery."
}.getOrElse { "Couldn't save the QR code: ${it.message}" }

/** The Premium entry on the home screen: the trial's days, an end coming soon, or what Premium adds. */
@Composable
fun PremiumBanner(app: PresenciaApp) {
    // Collected as state, so a license change recomposes the banner.
    val license by app.cloud.license.collectAsState()
    var open by remember { mutableStateOf(false) }
    // Read afresh on each recomposition, so the days left and the ending-soon test follow the
    // clock.
    val now = System.currentTimeMillis()
    val email = app.cloud.googleEmail()
    // Without a Google account there is never Premium, so the banner falls through to the plain
    // offer.
    val premium = email != null && License.access(license, email, now) == License.Access.PREMIUM
    // A local copy, because the delegated `license` cannot be smart-cast after the null check.
    val l = license
    // The order of the cases matters: a trial ending soon matches the first case and shows days
    // left, not an end date. The days round up, so 1.5 days left shows 2, and 0 or less shows 1.
    val (title, body, button) = when {
        premium && l != null && l.plan == "trial" -> Triple(
            "Premium trial: ${((l.paidUntil - now + DAY_MS - 1) / DAY_MS).coerceAtLeast(1)} days left",
            "Keep it after the trial. $PREMIUM_ADDS",
            "See plans",
        )
        premium && l != null && l.paidUntil - now <= LicenseList.ENDING_SOON_MILLIS -> Triple(
            "Premium ends ${date(l.paidUntil)}",
            "Renew to keep SF2 and your school's own forms, class lists from a picture, and cloud backup.",
            "Renew",
        )
        // Premium with more than two weeks left needs no banner.
        premium -> return
        else -> Triple("Presencia Premium", PREMIUM_ADDS, "See Premium")
    }
    Banner(MaterialTheme.colorScheme.primary) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        VSpace(10.dp)
        // Opening only sets a flag; the dialog is composed below the banner while that flag is
        // true.
        BigButton(button, { open = true })
    }
    VSpace(12.dp)
    if (open) PremiumDialog(app) { open = false }
}

/**
 * A one-time welcome of the tier teacher mode opened on (the trial, Premium or Basic), shown over
 * the teacher's screens; seeing it once for this account and tier is kept in the settings.
 */
@Composable
fun TierWelcome(app: PresenciaApp) {
    val license by app.cloud.license.collectAsState()
    // Starts from the stored value. Setting it locally in done() hides the welcome at once,
    // without waiting for the settings to change.
    var seen by remember { mutableStateOf(app.settings.tierWelcomeSeen) }
    var paying by remember { mutableStateOf(false) }
    // Composed before the early returns. It stays open after done() has marked the welcome as
    // seen, which makes this function return at the `seen` check further down.
    if (paying) PremiumDialog(app) { paying = false }
    val email = app.cloud.googleEmail() ?: return
    val l = license ?: return
    // Any access other than PREMIUM or BASIC shows no welcome.
    val tier = when (License.access(l, email, System.currentTimeMillis())) {
        License.Access.PREMIUM -> if (l.plan == "trial") "trial" else "premium"
        License.Access.BASIC -> "basic"
        else -> return
    }
    // The key is per account and per tier, so moving from the trial to paid Premium, or down to
    // Basic, shows a new welcome.
    val key = License.key(email) + ":" + tier
    if (seen == key) return
    // Records the key through tierWelcomeDone and in the local state, so this welcome is not shown
    // again for this account and tier.
    fun done() {
        tierWelcomeDone(app, key)
        seen = key
    }
    when (tier) {
        "trial" -> GlassDialog(
            "7 days of Premium, free",
            ::done,
            "Get Premium",
            { done(); paying = true },
            "Everything is open until ${date(l.paidUntil)}. After that you keep Basic, free: attendance, classes and the Presencia record. $PREMIUM_ADDS",
            dismissLabel = "Later",
        )
        "premium" -> GlassDialog(
            "Premium is on",
            ::done,
            "Continue",
            ::done,
            "Until ${date(l.paidUntil)}. Thank you for supporting Presencia.",
            dismissLabel = "Later",
        )
        else -> GlassDialog(
            "Welcome to Presencia Basic",
            ::done,
            "See Premium",
            { done(); paying = true },
            "Attendance, classes and the Presencia record are free. $PREMIUM_ADDS",
            dismissLabel = "Continue with Basic",
        )
    }
}

/**
 * The order of the steps sets the animation direction in PremiumDialog. QUOTE comes last, so PLAN
 * to QUOTE slides forward and going back slides backward.
 */
private enum class PayStep { PLAN, PAY, CONFIRM, SENT, QUOTE }

/**
 * Buying Premium, full screen: pick a plan, pay it by wallet with the QR code, then send the Ref
 * No. and the receipt for checking. A department can ask for a quotation instead.
 */
@Composable
internal fun PremiumDialog(app: PresenciaApp, onClose: () -> Unit) {
    val context = LocalContext.current
    val terms by app.cloud.terms.collectAsState()
    val license by app.cloud.license.collectAsState()
    val form = remember { PayForm() }
    var step by remember { mutableStateOf(PayStep.PLAN) }
    var plan by remember { mutableStateOf(Plan.YEAR) }
    // Null until the offer has loaded, and it stays null if loading fails; PlanStep treats null as
    // spots still being open.
    var three by remember { mutableStateOf<ThreeYearOffer?>(null) }
    LaunchedEffect(Unit) { three = runCatching { app.cloud.threeYearOffer() }.getOrNull() }
    // Remembered, so the quote does not change between recompositions while the dialog is open.
    val now = remember { System.currentTimeMillis() }
    // A new term starts when the current Premium ends, if it hasn't yet.
    val quote = Pricing.quote(plan, Pricing.base(now, license?.paidUntil ?: 0), terms ?: Terms())

    // Back from the wallet app, the Ref No. they copied there is filled in.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        // The lambda reads `step` and the form when the event fires, not when the observer was
        // made. It fills the Ref No. only on CONFIRM and only when the field is blank, so a value
        // already typed is never replaced.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && step == PayStep.CONFIRM && form.reference.isBlank()) {
                copiedReference(context)?.let {
                    form.reference = it
                    form.referenceNote = "Pasted from what you copied. Check it matches your receipt."
                }
            }
        }
        lifecycle.addObserver(observer)
        // Must return the DisposableEffectResult that runs when the lifecycle key changes or the
        // dialog leaves composition.
        PremiumDialogDisposable(lifecycle, observer)
    }

    // PAY and QUOTE go back to PLAN, and CONFIRM goes back to PAY. From PLAN or SENT, `return
    // onClose()` closes the dialog without assigning a step.
    fun back() {
        step = when (step) {
            PayStep.PAY, PayStep.QUOTE -> PayStep.PLAN
            PayStep.CONFIRM -> PayStep.PAY
            else -> return onClose()
        }
    }

    // Dismiss requests, including the system Back, go through back(), so Back walks the steps
    // instead of closing the dialog. usePlatformDefaultWidth = false lets the dialog fill the
    // screen.
    Dialog(::back, DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            Row(Modifier.padding(horizontal = 10.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(::back) { Icon(painterResource(R.drawable.ic_back), "Back") }
                Text("Premium", style = MaterialTheme.typography.titleLarge)
            }
            // `shown` is the step this copy of the content draws; during a transition the old and
            // the new step are both composed.
            AnimatedContent(
                step, Modifier.fillMaxSize(),
                transitionSpec = { Motion.screens<PayStep>(targetState.ordinal > initialState.ordinal)(this) },
                label = "pay",
            ) { shown ->
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 22.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    when (shown) {
                        PayStep.PLAN -> {
                            // The progress bar counts only the three paying steps, 0 to 2; SENT
                            // and QUOTE show none.
                            PayProgress(0)
                            PlanStep(plan, three, quote, { plan = it }, { step = PayStep.PAY }, { step = PayStep.QUOTE })
                        }
                        PayStep.PAY -> {
                            PayProgress(1)
                            // Both buttons in PayStepContent end here in CONFIRM. After the wallet
                            // app is opened, the resume observer can then paste the Ref No. that
                            // was copied.
                            PayStepContent(form, quote) { step = PayStep.CONFIRM }
                        }
                        PayStep.CONFIRM -> {
                            PayProgress(2)
                            ConfirmStep(app, form, quote) { step = PayStep.SENT }
                        }
                        PayStep.SENT -> SentStep(form, onClose)
                        PayStep.QUOTE -> QuoteForm(app, onClose)
                    }
                    VSpace(28.dp)
                }
            }
        }
    }
}

@Composable
private fun PlanStep(
    plan: Plan,
    three: ThreeYearOffer?,
    quote: Quote,
    pick: (Plan) -> Unit,
    next: () -> Unit,
    askQuote: () -> Unit,
) {
    val c = MaterialTheme.colorScheme
    Text("Go Premium", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    Text(PREMIUM_ADDS, color = c.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    // The 3-year launch price is there while spots are left.
    val threeOpen = three == null || three.left > 0
    for (p in Plan.entries) {
        val open = p != Plan.THREE_YEARS || threeOpen
        // A null onClick makes a closed plan's card, and its radio button below, unselectable.
        Card(onClick = if (open) ({ pick(p) }) else null) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                RadioButton(p == plan, if (open) ({ pick(p) }) else null, enabled = open)
                Column(Modifier.weight(1f)) {
                    Text(p.label, fontWeight = FontWeight.SemiBold)
                    Text(
                        "About ${peso(Pricing.monthly(Pricing.amount(p), p))} a month",
                        color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                    )
                    // The spots line appears only once the offer is known.
                    if (p == Plan.THREE_YEARS && three != null) {
                        Text(
                            if (three.left > 0) "Launch price: ${three.left} of ${three.spots} spots left" else "The launch price is taken",
                            color = lateColor, style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The price charged is shown above the regular price, which is struck through.
                    Text(peso(Pricing.amount(p)), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(
                        peso(Pricing.regular(p)), color = c.onSurfaceVariant,
                        textDecoration = TextDecoration.LineThrough, style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
    // quote.until comes from Pricing.base, so a renewal counts from the current end date rather
    // than from today.
    Hint("Premium until ${date(quote.until)}")
    // A 3-year choice made before its spots ran out stays selected, so the button itself is
    // disabled when that plan is closed.
    BigButton("Continue with ${plan.label} \u00b7 ${peso(quote.amount)}", next, enabled = plan != Plan.THREE_YEARS || threeOpen)
    TextButton(askQuote, Modifier.fillMaxWidth()) { Text("For a whole department? Ask for a quotation") }
}

@Composable
private fun PayStepContent(form: PayForm, quote: Quote, paid: () -> Unit) {
    val context = LocalContext.current
    val amount = peso(quote.amount)
    var saved by remember { mutableStateOf<String?>(null) }
    var opening by remember { mutableStateOf(false) }
    // Rebuilt only when the wallet or the amount changes; the bitmap below is re-keyed on the
    // payload at 12 pixels per module.
    val payload = remember(form.wallet, quote.amount) { qrPhPayload(form.wallet, quote.amount) }
    val qr = remember(payload) { qrBitmap(payload, 12) }
    // Builds the branded picture anew on each save. The file name carries the wallet code and the
    // amount, for example "presencia-<code>-1499".
    fun save() = saveToGallery(
        context, brandedQrBitmap(context, form.wallet, payload, quote), "presencia-${form.wallet.code}-${quote.amount}",
    )

    Text("Pay with", fontWeight = FontWeight.SemiBold)
    // Switching wallets clears the saved message, because that message was about the other
    // wallet's code.
    WalletPicker(form.wallet, { form.wallet = it; saved = null })
    BrandedQr(form.wallet, qr, amount, fixedAmount = true)
    PayGuide(form.wallet, amount)
    // Saves first, so the QR code is in the Gallery before the wallet app opens, then shows the
    // OpeningWallet dialog with the result.
    BigButton("Open ${form.wallet.label}", {
        saved = save()
        opening = true
    })
    GlassButton({ saved = save() }, Modifier.fillMaxWidth()) {
        Icon(painterResource(R.drawable.ic_export), null)
        Text("  Only save the QR code")
    }
    // Hidden while OpeningWallet is up, because that dialog is given the same message.
    saved?.takeIf { !opening }?.let { Hint(it) }
    TextButton(paid, Modifier.fillMaxWidth()) { Text("I've already paid") }

    if (opening) {
        // Dismissing only closes the dialog. Confirming opens the wallet and moves to CONFIRM,
        // where the resume observer fills in the Ref No.
        OpeningWallet(form.wallet, saved.orEmpty(), { opening = false }) {
            opening = false
            openWallet(context, form.wallet)
            paid()
        }
    }
}

@Composable
private fun ConfirmStep(app: PresenciaApp, form: PayForm, quote: Quote, sent: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val c = MaterialTheme.colorScheme
    // Plain MutableState holders, so submitPayment can set them from its coroutine.
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // A cancelled pick gives a null uri and changes nothing.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { readReceiptInto(form, quote, context, uri) }
    }
    // The normalised value is the one validated, shown on the sent screen, and sent; the raw text
    // stays in the field.
    val ref = Reference.normalise(form.reference)
    val refOk = Reference.valid(ref)

    Text("Confirm your payment", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    Text(
        "Add the Ref No. and the screenshot of your ${form.wallet.label} receipt for ${peso(quote.amount)}.",
        color = c.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
    )
    GlassButton({ pick.launch("image/*") }, Modifier.fillMaxWidth(), enabled = !form.reading) {
        Icon(painterResource(R.drawable.ic_import), null, Modifier.size(18.dp))
        Text(if (form.receipt == null) "  Add the receipt screenshot" else "  Use another screenshot")
    }
    if (form.reading) LinearProgressIndicator(Modifier.fillMaxWidth())
    form.receiptPreview?.let {
        Image(it.asImageBitmap(), "Your receipt", Modifier.fillMaxWidth().height(180.dp))
    }
    form.receiptNote?.let { Text(it, color = c.primary, style = MaterialTheme.typography.bodySmall) }
    form.receiptWarning?.let { Text(it, color = lateColor, style = MaterialTheme.typography.bodySmall) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Editing the field clears any paste note, which no longer applies to the new text.
        GlassField(
            form.reference, { form.reference = it; form.referenceNote = null }, "Ref No.", Modifier.weight(1f),
        )
        HSpace(6.dp)
        TextButton({
            val copied = copiedReference(context)
            if (copied != null) {
                form.reference = copied
                form.referenceNote = "Pasted. Check it matches your receipt."
            } else {
                form.referenceNote = "Nothing to paste: copy the Ref No. in ${form.wallet.label} first."
            }
        }) { Text("Paste") }
    }
    form.referenceNote?.let { Text(it, color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
    // The format error appears only once something has been entered, not on an empty field.
    if (form.reference.isNotBlank() && !refOk) {
        Text(
            "A Ref No. has 4 to 40 letters and digits. Check the one on your receipt.",
            color = c.error, style = MaterialTheme.typography.bodySmall,
        )
    }

    // Trimmed on every change, so leading and trailing spaces never stay in the field.
    GlassField(form.referrer, { form.referrer = it.trim() }, "Told about Presencia by a teacher? Their Gmail (optional)")
    error.value?.let { Text(it, color = c.error, style = MaterialTheme.typography.bodySmall) }
    // Sending needs a valid Ref No. and a receipt, and no receipt may still be being read.
    BusyButton("Send for checking", "Sending\u2026", busy.value, refOk && form.receipt != null && !form.reading) {
        scope.launch { submitPayment(app, quote, form, ref, sent, busy, error) }
    }
}

@Composable
private fun SentStep(form: PayForm, onClose: () -> Unit) {
    VSpace(20.dp)
    SuccessMark(if (form.autoApproved) MaterialTheme.colorScheme.primary else form.wallet.brand)
    Text(
        if (form.autoApproved) "Premium is on" else "Payment sent for checking",
        Modifier.fillMaxWidth(),
        fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall,
    )
    Hint(
        if (form.autoApproved) "Until ${date(form.approvedUntil)}. Staff still check every payment against their ${form.wallet.label} history."
        else "Staff check Ref No. ${Reference.normalise(form.reference)} in their ${form.wallet.label} history, usually within a day. " +
            "Premium turns on by itself once it's approved.",
    )
    VSpace(10.dp)
    BigButton("Done", onClose)
}

/** A department's request for a price for all its teachers, answered by email. */
@Composable
private fun QuoteForm(app: PresenciaApp, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val c = MaterialTheme.colorScheme
    // Name and email are prefilled from the Google account and school from the settings;
    // department and the counts start empty.
    val name = remember { mutableStateOf(app.cloud.googleName()) }
    val school = remember { mutableStateOf(app.settings.state.value.schoolName) }
    val department = remember { mutableStateOf("") }
    val teachers = remember { mutableStateOf("") }
    val semesters = remember { mutableStateOf("") }
    val email = remember { mutableStateOf(app.cloud.googleEmail().orEmpty()) }
    val phone = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val sent = remember { mutableStateOf(false) }

    // Once sent, the confirmation replaces the form, and the early return keeps the fields from
    // being drawn.
    if (sent.value) {
        VSpace(20.dp)
        SuccessMark()
        Text(
            "Quotation request sent", Modifier.fillMaxWidth(),
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall,
        )
        Hint("We'll email a price for ${department.value} to ${email.value}.")
        VSpace(10.dp)
        BigButton("Done", onClose)
        return
    }
    Text("A price for your department", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    Text(
        "Premium for every teacher in a department or school, paid once. We email you a price.",
        color = c.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
    )
    // A local composable for the one-line text fields, each bound to its own MutableState.
    @Composable
    fun field(state: MutableState<String>, label: String, keyboard: KeyboardType = KeyboardType.Text) =
        GlassField(state.value, { state.value = it }, label, keyboard = keyboard)
    field(name, "Your name")
    field(school, "School")
    field(department, "Department or college")
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Non-digits are dropped as they are typed, so these two fields hold only digits or
        // nothing.
        GlassField(teachers.value, { teachers.value = it.filter(Char::isDigit) }, "Teachers", Modifier.weight(1f), keyboard = KeyboardType.Number)
        GlassField(semesters.value, { semesters.value = it.filter(Char::isDigit) }, "Semesters", Modifier.weight(1f), keyboard = KeyboardType.Number)
    }
    field(email, "Email for the quotation", KeyboardType.Email)
    field(phone, "Phone (optional)", KeyboardType.Phone)
    // The note is cut to 500 characters on each change.
    GlassField(note.value, { note.value = it.take(500) }, "Anything else (optional)", multiline = true)
    error.value?.let { Text(it, color = c.error, style = MaterialTheme.typography.bodySmall) }
    // Only name, school, department and email are required; teachers, semesters, phone and note
    // may be empty.
    BusyButton(
        "Ask for a quotation", "Sending\u2026", busy.value,
        listOf(name, school, department, email).all { it.value.isNotBlank() },
    ) {
        // busy is set before the coroutine starts, so the button shows "Sending…" on the same
        // frame as the tap.
        busy.value = true
        scope.launch { sendQuote(app, name, school, department, teachers, semesters, email, phone, note, error, busy, sent) }
    }
}
