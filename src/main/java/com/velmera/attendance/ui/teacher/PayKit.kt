/*
 * Shared Compose pieces and helpers for paying with a mobile wallet: per-wallet brand colour, app
 * package, upload hint and logo, a wallet picker, an on-screen QR card, a 1080×1600 gallery
 * picture with the same layout, a numbered guide, step progress, and small animation widgets. The
 * `Wallet` extension properties feed every other piece, so adding a wallet means adding a branch
 * to each exhaustive `when` here. `openWallet` leaves the app for the wallet or its store page,
 * and `copiedReference` reads what the user copied there on return. The composables keep only
 * their own animation state; selection, busy flags and the saved-picture message come from
 * callers.
 */
package com.velmera.attendance.ui.teacher

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import com.velmera.attendance.R
import com.velmera.attendance.ui.BigButton
import com.velmera.attendance.ui.HSpace
import com.velmera.attendance.ui.Motion
import com.velmera.attendance.ui.PopIn
import com.velmera.attendance.ui.Ripple
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.pressScale
import com.velmera.core.Quote
import com.velmera.core.ReceiptText
import com.velmera.core.Wallet
import kotlinx.coroutines.delay

/** Brand accent colour per wallet. */
internal val Wallet.brand: Color
    get() = when (this) {
        // The Compose colour is reused on the canvas in `brandedQrBitmap`, which converts it to an
        // Android ARGB int.
        Wallet.GCASH -> Color(0xFF007CFF)
        Wallet.MARIBANK -> Color(0xFFE8650F)
    }

/** Package name of the wallet's Android app. */
internal val Wallet.appPackage: String
    get() = when (this) {
        // `openWallet` uses this package to look up a launch intent and to build both store-page
        // fallbacks, so it must match the installed app exactly.
        Wallet.GCASH -> "com.globe.gcash.android"
        Wallet.MARIBANK -> "ph.seabank.seabank"
    }

/** How to load the saved QR picture inside the wallet app. */
internal val Wallet.uploadHint: String
    get() = when (this) {
        // The same text appears as step 2 of `PayGuide` and under the logo in `OpeningWallet`.
        Wallet.GCASH -> "In GCash, tap QR, then Upload QR, and pick the newest picture."
        Wallet.MARIBANK -> "In MariBank, tap Scan, then the gallery button, and pick the newest picture."
    }

/** The wallet's logo at the given height. */
@Composable
internal fun WalletLogo(wallet: Wallet, height: Dp = 26.dp, modifier: Modifier = Modifier) {
    // The two wallets are drawn differently. The first branch is one wide image whose width
    // follows from a fixed aspect ratio, so height 26dp gives about 110dp. The second is a square
    // icon 1.25× the height plus text at 0.78× the height. At 26dp that is a 32.5dp icon and about
    // 20.3sp text.
    when (wallet) {
        Wallet.GCASH -> Image(
            painter = painterResource(R.drawable.ic_wallet_gcash),
            contentDescription = "GCash",
            modifier = modifier
                .height(height)
                .aspectRatio(4.2464457f),
        )
        // The icon carries no content description because the text beside it already names the
        // wallet for accessibility.
        Wallet.MARIBANK -> Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_wallet_maribank),
                contentDescription = null,
                modifier = Modifier.size(height * 1.25f),
            )
            HSpace(6.dp)
            Text(
                "MariBank",
                color = Color(0xFF1F2A44),
                fontSize = (height.value * 0.78f).sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
}

/** One bordered tile per wallet; the selected one gets the brand border and a check badge. */
@Composable
internal fun WalletPicker(selected: Wallet, pick: (Wallet) -> Unit, compact: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Every entry gets an equal-weight tile, so the row divides evenly however many wallets
        // exist. The animation states below are created per loop position.
        for (w in Wallet.entries) {
            val on = w == selected
            // The border colour, border width and scale all animate from the same `on` flag, so
            // selecting a tile and deselecting the other run together.
            val borderColor by animateColorAsState(
                if (on) w.brand else Color.Black.copy(alpha = 0.08f),
                tween(Motion.MEDIUM),
                label = "borderColor",
            )
            val borderWidth by animateDpAsState(if (on) 2.5.dp else 1.dp, tween(Motion.MEDIUM), label = "borderWidth")
            // Unselected tiles rest at 96% size. The spring with damping 0.5 overshoots slightly
            // when a tile grows back to full size.
            val lift by animateFloatAsState(
                if (on) 1f else 0.96f,
                spring(dampingRatio = 0.5f, stiffness = 1500f),
                label = "lift",
            )

            // One interaction source feeds both `pressScale` and `clickable`, so the press shrink
            // and the ripple react to the same touches.
            val interaction = remember { MutableInteractionSource() }
            val shape = RoundedCornerShape(20.dp)
            // `scale` is applied before `clip` and `border`, so the whole bordered tile shrinks,
            // not just its content.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(if (compact) 56.dp else 72.dp)
                    .scale(lift)
                    .pressScale(interaction, 0.96f)
                    .clip(shape)
                    .background(Color.White)
                    .border(borderWidth, borderColor, shape)
                    .clickable(interactionSource = interaction, indication = ripple()) { pick(w) },
                contentAlignment = Alignment.Center,
            ) {
                WalletLogo(w, if (compact) 20.dp else 24.dp)

                // The check badge only enters while the tile is selected. No exit transition is
                // given, so the default applies when selection moves away.
                androidx.compose.animation.AnimatedVisibility(
                    on,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp),
                    enter = fadeIn(tween(Motion.FAST)) + scaleIn(spring(dampingRatio = 0.5f)),
                ) {
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                            .background(w.brand),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_check),
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = Color.White,
                        )
                    }
                }
            }
        }
    }
}

/** A QR Ph code framed in the chosen wallet's colour, on white. */
@Composable
internal fun BrandedQr(wallet: Wallet, bitmap: Bitmap?, amountText: String, fixedAmount: Boolean) {
    // Keyed on the wallet, so switching wallets animates the whole card out and in rather than
    // just recolouring it.
    AnimatedContent(
        targetState = wallet,
        modifier = Modifier.fillMaxWidth(),
        transitionSpec = Motion.popIn(),
        contentAlignment = Alignment.Center,
        label = "qr",
    ) { w ->
        val shape = RoundedCornerShape(28.dp)
        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .clip(shape)
                .background(Color.White)
                .border(2.dp, w.brand, shape),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header strip: the wallet logo and the QR Ph mark.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                WalletLogo(w, 24.dp)
                Spacer(Modifier.weight(1f))
                Text(
                    "QR Ph",
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Color(0xFFEEF1F6))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = Color(0xFF3B4558),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // While the bitmap is still null the card shows only the header and the amount band,
            // so its height grows once the QR arrives.
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "${w.label} payment QR code for $amountText",
                    modifier = Modifier
                        .padding(horizontal = 18.dp)
                        .size(240.dp),
                )
            }
            VSpace(12.dp)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(w.brand)
                    .padding(vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(amountText, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Black)
                // `fixedAmount` only changes this caption. It tells the payer either that the
                // amount is in the code or that they must type it.
                Text(
                    if (fixedAmount) "Amount is already in the code"
                    else "Type this amount when ${w.label} asks",
                    color = Color.White.copy(alpha = 0.9f),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * Step progress drawn as filling bars; the active label is bold.
 */
@Composable
internal fun PayProgress(index: Int, labels: List<String> = listOf("Plan", "Pay", "Confirm")) {
    // Colours are read once here so every step in the loop uses the same scheme.
    val colors = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A bar is filled when its position is at or before `index`, so `index` = 1 fills the
        // first two of three bars and bolds only the second label. An `index` of -1 fills none. An
        // `index` at or past the list size fills all bars and bolds none.
        labels.forEachIndexed { i, label ->
            val done = i <= index
            // The fill fraction drives `fillMaxWidth` on the inner bar, so the coloured bar grows
            // from the left over 560ms.
            val fill by animateFloatAsState(
                if (done) 1f else 0f,
                tween(560, easing = Motion.EaseOut),
                label = "fill",
            )
            val colour by animateColorAsState(
                if (done) colors.primary else colors.onSurfaceVariant,
                tween(Motion.MEDIUM),
                label = "colour",
            )
            Column(Modifier.weight(1f)) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(5.dp)
                        .clip(RoundedCornerShape(50))
                        .background(colors.onSurface.copy(alpha = 0.1f)),
                ) {
                    Box(
                        Modifier
                            .fillMaxWidth(fill)
                            .height(5.dp)
                            .clip(RoundedCornerShape(50))
                            .background(colors.primary),
                    )
                }
                Text(
                    "${i + 1}  $label",
                    modifier = Modifier.padding(top = 4.dp),
                    color = colour,
                    fontWeight = if (i == index) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/** One numbered instruction, faded in after a delay. */
@Composable
internal fun GuideStep(n: Int, text: String, accent: Color, delayMs: Int = 0, strong: Boolean = false) {
    // `shown` starts false so the step first composes invisible, then fades in once the delay
    // passes.
    var shown by remember { mutableStateOf(false) }
    // Keyed on `Unit`, this runs once per entry into composition. A later change to `delayMs` does
    // not restart it.
    LaunchedEffect(Unit) {
        delay(delayMs.toLong())
        shown = true
    }
    val alpha by animateFloatAsState(if (shown) 1f else 0f, tween(Motion.MEDIUM, easing = Motion.EaseOut), label = "alpha")
    // Alpha is applied through `graphicsLayer`, so hidden steps still take their space and the
    // list does not shift as steps appear.
    Row(
        modifier = Modifier
            .padding(vertical = 5.dp)
            .graphicsLayer { this.alpha = alpha },
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .size(26.dp)
                .clip(CircleShape)
                .background(accent),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "$n",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        HSpace(12.dp)
        Text(
            text,
            modifier = Modifier.weight(1f).padding(top = 3.dp),
            fontWeight = if (strong) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Step-by-step payment instructions for the chosen wallet.
 */
@Composable
internal fun PayGuide(wallet: Wallet, amountText: String) {
    val brand = wallet.brand
    // Steps fade in one after another.
    Column(Modifier.fillMaxWidth()) {
        Text(
            "How to pay (about a minute)",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        VSpace(6.dp)
        // The delays step by 90ms (0, 90, 180, 270, 360), so the five steps fade in one after
        // another within about half a second.
        GuideStep(1, "Tap Open ${wallet.label}. The QR code is saved to your Gallery first.", brand)
        GuideStep(2, wallet.uploadHint, brand, delayMs = 90)
        GuideStep(3, "Pay $amountText. Don't change the amount.", brand, delayMs = 180)
        // Only this step is bold: it asks for both a screenshot and the copied reference, which
        // the later steps rely on.
        GuideStep(
            4,
            "On the receipt: take a screenshot, then tap and hold the Ref No. and copy it. You'll need both.",
            brand,
            delayMs = 270,
            strong = true,
        )
        GuideStep(5, "Come back to Presencia. We'll paste the Ref No. and you add the screenshot.", brand, delayMs = 360)
    }
}

/**
 * Opens the wallet app, or its store page when it isn't installed.
 * Returns true only when the app itself was opened.
 */
internal fun openWallet(context: Context, wallet: Wallet): Boolean {
    // A launch intent exists only when the app is installed and has a launcher entry. Otherwise
    // the code falls through to the store.
    val direct = context.packageManager.getLaunchIntentForPackage(wallet.appPackage)
    if (direct != null) {
        // `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work from a non-activity context. Any
        // exception from the launch turns into false instead of a crash.
        return runCatching {
            context.startActivity(direct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.isSuccess
    }
    // The store link is tried first. The web page is tried only if that launch throws, for example
    // when no app handles it.
    val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${wallet.appPackage}"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (runCatching { context.startActivity(store) }.isFailure) {
        // The store app couldn't be opened, so fall back to the web store page.
        runCatching {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${wallet.appPackage}"),
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
    // Every store path ends here, so callers get false whether or not a store page opened.
    return false
}

/** Pull a reference number from whatever is on the clipboard, or null. */
internal fun copiedReference(context: Context): String? = runCatching {
    // The whole body sits inside `runCatching`, so a missing service, cast failure or parser
    // exception all yield null.
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Only the first clip item is read. `coerceToText` also turns non-text items such as URIs into
    // text, and an empty clipboard gives null text.
    val text = cm.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString()
    ReceiptText.fromClipboard(text)
}.getOrNull()

/**
 * A button that shows a progress indicator inside itself while busy.
 */
@Composable
internal fun BusyButton(text: String, busyText: String, busy: Boolean, enabled: Boolean, onClick: () -> Unit) {
    Box(Modifier.fillMaxWidth()) {
        // The button is disabled while busy regardless of `enabled`, which blocks repeat taps
        // during the work. Its label swaps to `busyText` at the same time.
        BigButton(if (busy) busyText else text, onClick, enabled = enabled && !busy)
        // The spinner sits over the button's start edge inside the same box rather than replacing
        // it, so the button keeps its size.
        AnimatedVisibility(
            visible = busy,
            modifier = Modifier.align(Alignment.CenterStart).padding(start = 22.dp),
            enter = fadeIn(tween(Motion.FAST)),
        ) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp))
        }
    }
}

/** A soft loading block shaped like the content it stands in for. */
@Composable
internal fun Skeleton(modifier: Modifier = Modifier, height: Dp = 56.dp) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    // Alpha moves between 0.05 and 0.13 of the surface text colour, taking 900ms each way and
    // reversing, for a slow pulse.
    val alpha by transition.animateFloat(
        initialValue = 0.05f,
        targetValue = 0.13f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "alpha",
    )
    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(18.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = alpha)),
    )
}

/**
 * A tick that fades and scales in on a springy disc, inside a ripple.
 */
@Composable
internal fun SuccessMark(color: Color = MaterialTheme.colorScheme.primary, size: Dp = 112.dp) {
    // Flipping `on` in a launched effect lets both animations start from their initial values on
    // the first frame instead of appearing already finished.
    var on by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { on = true }
    // The disc springs from 40% to full size. Damping 0.5 makes it overshoot briefly before
    // settling.
    val disc by animateFloatAsState(
        if (on) 1f else 0.4f,
        spring(dampingRatio = 0.5f, stiffness = 200f),
        label = "disc",
    )
    // The tick waits 160ms, then grows and fades in over 420ms, so it appears after the disc has
    // mostly popped.
    val mark by animateFloatAsState(if (on) 1f else 0f, tween(420, 160, Motion.EaseOut), label = "mark")
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The ripple area is 1.6× the disc size, leaving room around the disc.
        Ripple(Modifier.size(size * 1.6f), color, 2) {
            Box(
                Modifier
                    .size(size)
                    .scale(disc)
                    .clip(CircleShape)
                    .background(color),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_check),
                    contentDescription = null,
                    modifier = Modifier
                        .size(size * 0.5f)
                        .graphicsLayer { alpha = mark; scaleX = mark; scaleY = mark },
                    tint = Color.White,
                )
            }
        }
    }
}

/**
 * Reveal content after a delay.
 */
@Composable
internal fun RiseIn(delayMs: Int, content: @Composable () -> Unit) {
    // Content is kept out until the delay passes, then fades in while scaling from 98%. As in
    // `GuideStep`, the delay is read once.
    var shown by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        delay(delayMs.toLong())
        shown = true
    }
    AnimatedVisibility(
        visible = shown,
        enter = fadeIn(tween(Motion.MEDIUM)) + scaleIn(tween(Motion.MEDIUM, easing = Motion.EaseOut), initialScale = 0.98f),
    ) { content() }
}

/** A line of soft, centred explanatory text. */
@Composable
internal fun Hint(text: String, modifier: Modifier = Modifier, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    // Full width is required for `TextAlign.Center` to centre the line within its parent.
    Text(
        text,
        modifier = modifier.fillMaxWidth(),
        color = color,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * A QR picture for the gallery: the wallet's logo on top, the QR in the middle
 * and the amount on a band of the wallet colour.
 */
internal fun brandedQrBitmap(
    context: Context,
    wallet: Wallet,
    payload: String,
    quote: Quote,
): Bitmap {
    // The picture has a fixed pixel size regardless of the screen. Every coordinate below is
    // absolute within 1080×1600.
    val w = 1080
    val h = 1600
    val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(out)
    canvas.drawColor(AndroidColor.WHITE)
    // Text is centred on its x coordinate by default. Each `drawText` y below is a baseline, not a
    // top edge.
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.textAlign = Paint.Align.CENTER

    // The logo artwork, drawn at its brand proportions.
    val brand = wallet.brand
    // Compose colour channels are 0–1 floats and become 0–255 ints here, truncating, so 0.5
    // becomes 127. Alpha is forced to opaque.
    val brandColor = AndroidColor.argb(255, (brand.red * 255).toInt(), (brand.green * 255).toInt(), (brand.blue * 255).toInt())
    when (wallet) {
        Wallet.GCASH -> {
            ContextCompat.getDrawable(context, R.drawable.ic_wallet_gcash)?.apply {
                // The bounds are 560×131 px, centred on x = 540. That ratio is close to the
                // on-screen logo's ratio, so the artwork is not visibly stretched.
                setBounds(260, 90, 820, 221)
                draw(canvas)
            }
        }
        Wallet.MARIBANK -> {
            ContextCompat.getDrawable(context, R.drawable.ic_wallet_maribank)?.apply {
                // A 170×170 square icon, followed by text starting at x = 440 to leave a 20px gap
                // after the icon's right edge at 420.
                setBounds(250, 70, 420, 240)
                draw(canvas)
            }
            paint.color = AndroidColor.rgb(0x1F, 0x2A, 0x44)
            paint.textSize = 104f
            paint.typeface = Typeface.DEFAULT_BOLD
            // The wallet name is anchored at its left edge. Alignment is then restored to centre
            // because all later text relies on it.
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText("MariBank", 440f, 192f, paint)
            paint.textAlign = Paint.Align.CENTER
        }
    }
    paint.color = AndroidColor.rgb(0x5B, 0x64, 0x75)
    paint.textSize = 40f
    paint.typeface = Typeface.DEFAULT
    canvas.drawText("Scan to pay Presencia · QR Ph", w / 2f, 320f, paint)

    // The QR itself, kept crisp (no bitmap filtering).
    val qr = qrBitmap(payload, 12)
    val qrRect = Rect(130, 370, w - 130, 1190)
    canvas.drawBitmap(qr, null, qrRect, Paint().apply { isFilterBitmap = false })

    // Amount panel in the wallet colour.
    val panel = Paint().apply { color = brandColor }
    // The band runs from y 1230 to 1490. The amount (baseline 1370) and plan line (baseline 1445)
    // are drawn inside it in white.
    canvas.drawRect(0f, 1230f, w.toFloat(), 1490f, panel)
    paint.color = AndroidColor.WHITE
    paint.textSize = 132f
    paint.typeface = Typeface.DEFAULT_BOLD
    // `%,d` inserts the default locale's grouping separators, so 1500 prints as 1,500. It requires
    // an integral amount.
    canvas.drawText("₱${"%,d".format(quote.amount)}", w / 2f, 1370f, paint)
    paint.textSize = 44f
    paint.typeface = Typeface.DEFAULT
    canvas.drawText("Presencia Premium · ${quote.plan.label}", w / 2f, 1445f, paint)

    paint.color = AndroidColor.rgb(0x5B, 0x64, 0x75)
    paint.textSize = 36f
    // The footer repeats each wallet's upload path in short form under the band, at baseline 1560.
    canvas.drawText(
        "In ${if (wallet == Wallet.GCASH) "GCash: QR › Upload QR › pick this picture" else "MariBank: Scan › gallery › pick this picture"}",
        w / 2f,
        1560f,
        paint,
    )
    return out
}

/**
 * Dialog shown after saving the QR; opens the wallet once the progress bar fills.
 */
@Composable
internal fun OpeningWallet(wallet: Wallet, saved: String, onCancel: () -> Unit, onOpen: () -> Unit) {
    // Success is judged only by whether the message contains "Saved". Any other text is treated as
    // the failure reason and shown below the title.
    val ok = saved.contains("Saved")
    val progress = remember { Animatable(0f) }
    // The bar fills linearly over 3.2 seconds, then `onOpen` runs. If this composable leaves
    // composition first, the effect is cancelled and `onOpen` is not called from here.
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(3200, easing = LinearEasing))
        onOpen()
    }
    Dialog(onDismissRequest = onCancel) {
        val colors = MaterialTheme.colorScheme
        PopIn {
            Column(
                Modifier
                    .clip(RoundedCornerShape(28.dp))
                    .background(colors.surface)
                    .padding(22.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // On failure the mark turns neutral grey instead of the wallet colour. The
                // countdown still runs either way.
                SuccessMark(if (ok) wallet.brand else colors.onSurfaceVariant, size = 64.dp)
                VSpace(6.dp)
                Text(
                    if (ok) "QR saved to your Gallery" else "Couldn't save the QR",
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge,
                )
                if (!ok) Hint(saved, Modifier.padding(top = 4.dp))

                VSpace(14.dp)
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White)
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                ) { WalletLogo(wallet, 22.dp) }

                VSpace(12.dp)
                Text(
                    wallet.uploadHint,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Hint("Then pay, screenshot the receipt and copy the Ref No.", Modifier.padding(top = 4.dp))

                VSpace(16.dp)
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(50))
                        .background(colors.onSurface.copy(alpha = 0.1f)),
                ) {
                    // The inner bar's width is the animation's current value, so it redraws each
                    // frame as the countdown advances.
                    Box(
                        Modifier
                            .fillMaxWidth(progress.value)
                            .height(6.dp)
                            .clip(RoundedCornerShape(50))
                            .background(wallet.brand),
                    )
                }
                Hint("Opening ${wallet.label}…", Modifier.padding(top = 6.dp))

                VSpace(14.dp)
                // The button calls the same `onOpen` as the timer, so the user can skip the wait.
                // Cancel and dismissing the dialog both call `onCancel`.
                BigButton("Open ${wallet.label} now", onOpen)
                TextButton(onClick = onCancel) { Text("Cancel") }
            }
        }
    }
}
