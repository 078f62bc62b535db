/*
 * Drives the Premium banner's payment and quotation flows under Robolectric and checks what the
 * cloud server records. start() signs the account in through app.cloud. It then composes
 * PremiumBanner under an ActivityResultRegistryOwner whose registry answers every launch with
 * whatever Uri the picked field holds at that moment, so a test sets picked before it taps the
 * receipt button. receipt() draws lines of text into a PNG for that picker, and toConfirm() walks
 * the banner to the confirm step that two of the tests share.
 */
package com.velmera.attendance.ui.teacher

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.ThemeMode
import com.velmera.attendance.ui.theme.PresenciaTheme
import com.velmera.core.Pricing
import com.velmera.attendance.sync.CloudStandIn
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Premium flow from the home banner, against the cloud server and sign-in stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    /**
     * Hosts a bare ComponentActivity; start() sets the banner as its content.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Built with the account email that the quotation test later expects in its confirmation text.
     */
    @get:Rule
    val cloudStandIn = CloudStandIn("ana.reyes@gmail.com")
    private lateinit var app: PresenciaApp

    /** The picture the phone's picker hands back. */
    private var picked: Uri? = null

    @Before
    fun start() {
        // ensureStarted() runs before any cloud call or composition touches the app.
        app = ApplicationProvider.getApplicationContext<PresenciaApp>().apply { ensureStarted() }
        // The setup expects signIn to return null; any other result fails every test before the
        // banner is shown.
        assertNull(runBlocking { app.cloud.signIn(rule.activity) })
        // No real picker ever opens: onLaunch dispatches picked back under the same requestCode,
        // whatever the contract or input, so a null picked delivers a null result.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, picked)
            }
        }
        // Wraps the registry so that it can be supplied through LocalActivityResultRegistryOwner.
        val owner = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = registry
        }
        rule.setContent {
            // Any launcher the banner registers through Compose's activity-result API resolves
            // this owner, so it uses the registry above rather than the activity's own.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) {
                PresenciaTheme(ThemeMode.LIGHT) { PremiumBanner(app) }
            }
        }
    }

    /** A receipt screenshot with these lines of text on it. */
    private fun receipt(vararg lines: String): Uri {
        // The height is an 80-pixel margin plus 60 pixels per line, so a four-line receipt is 900
        // by 320.
        val picture = BufferedImage(900, 80 + 60 * lines.size, BufferedImage.TYPE_INT_RGB)
        val g = picture.createGraphics()
        // Antialiased 34-point black text on a white fill keeps the glyphs smooth and high in
        // contrast.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.color = Color.WHITE
        g.fillRect(0, 0, picture.width, picture.height)
        g.color = Color.BLACK
        g.font = Font(Font.SANS_SERIF, Font.PLAIN, 34)
        // Baselines start at y = 70 and step by 60, so the fourth line sits at 250, inside the
        // 320-pixel image.
        lines.forEachIndexed { i, line -> g.drawString(line, 40, 70 + 60 * i) }
        g.dispose()
        // The temp file is removed when the JVM exits, and Uri.fromFile turns it into a file Uri
        // that the picker result can carry.
        val file = File.createTempFile("receipt", ".png").apply { deleteOnExit() }
        ImageIO.write(picture, "png", file)
        return Uri.fromFile(file)
    }

    /**
     * Scrolls to the node before tapping, since it may lie below the visible part of the banner.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Polls for up to 30 seconds, for steps that finish off the UI thread, such as reading the
     * receipt or the server call.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** From the banner through a plan and a wallet to the confirm step. */
    private fun toConfirm(plan: String?) {
        // With plan null no plan is tapped, so the default selection stays; "Continue with" is
        // matched by substring because only the start of its label is fixed here.
        rule.onNodeWithText("See Premium").performClick()
        if (plan != null) click(plan)
        rule.onNodeWithText("Continue with", substring = true).performScrollTo().performClick()
        click("MariBank")
        click("I've already paid")
    }

    @Test
    fun aPaymentGoesThroughWalletReferenceAndReceiptToChecking() {
        // Picks the three-year plan, which the offer counts at the end of this test depend on.
        toConfirm("3 years")
        // The typed reference uses dashes while the receipt prints it with spaces, so for the
        // expected match message to appear those separators must be ignored in the comparison.
        rule.onNodeWithText("Ref No.").performTextInput("1234-567-890123")
        // Set before the tap, because the registry hands back whatever picked holds at launch
        // time.
        picked = receipt("MariBank", "Transfer successful", "Amount PHP 3,499.00", "Ref No. 1234 567 890123")
        rule.onNodeWithText("Add the receipt screenshot", substring = true).performScrollTo().performClick()
        waitFor("Receipt added. Its Ref No. matches.")
        // Fails unless the button is enabled once a valid reference and a matching receipt are in.
        rule.onNodeWithText("Send for checking").performScrollTo().assertIsEnabled().performClick()
        waitFor("Payment sent for checking")

        // The server has it as sent and unchecked: it holds a launch-price spot, and Premium stays off.
        val offer = runBlocking { app.cloud.threeYearOffer() }
        // taken and left move together: one sent payment leaves Pricing.THREE_YEAR_SPOTS - 1
        // spots.
        assertEquals(1, offer.taken)
        assertEquals(Pricing.THREE_YEAR_SPOTS - 1, offer.left)
        // checkLicense returns null and premium() is false, since nothing has approved the payment
        // yet.
        assertNull(runBlocking { app.cloud.checkLicense() })
        assertFalse(app.cloud.premium())
    }

    @Test
    fun theFormRefusesAShortReferenceAndWarnsOfAReceiptThatDiffers() {
        // No plan is tapped, so the amount compared below is the default plan's ₱1,499.
        toConfirm(null)
        // This receipt has a different amount and a different reference from the other test's
        // receipt.
        picked = receipt("GCash", "Amount PHP 799.00", "Ref No. 9999 888 777666")
        rule.onNodeWithText("Add the receipt screenshot", substring = true).performScrollTo().performClick()
        // With nothing typed, the Ref No. read from the screenshot fills the field.
        waitFor("Receipt added. We found its Ref No.")
        // The filled-in value is the receipt's reference with its spaces removed.
        rule.onNodeWithText("9999888777666").assertExists()
        // The warning names both the amount on the receipt and the price of the selected plan.
        rule.onNodeWithText("This receipt shows \u20b1799, not \u20b11,499. Make sure it's the right one.").assertExists()

        // Two characters is below the four-character minimum that the error text states.
        rule.onNodeWithText("Ref No.").performTextReplacement("12")
        rule.onNodeWithText("A Ref No. has 4 to 40 letters and digits. Check the one on your receipt.").assertExists()
        // While the reference is invalid, the send button is disabled.
        rule.onNodeWithText("Send for checking").performScrollTo().assertIsNotEnabled()
    }

    @Test
    fun aDepartmentAsksForAQuotation() {
        rule.onNodeWithText("See Premium").performClick()
        click("For a whole department? Ask for a quotation")
        rule.onNodeWithText("School").performTextInput("Rizal High")
        rule.onNodeWithText("Department or college").performTextInput("Math")
        // The teacher count is typed into the field as text.
        rule.onNodeWithText("Teachers").performTextInput("12")
        // With school, department and teacher count filled in, the request button must be enabled.
        rule.onNodeWithText("Ask for a quotation").performScrollTo().assertIsEnabled().performClick()
        waitFor("Quotation request sent")
        // The confirmation names the department typed above and the email the cloud rule was built
        // with.
        rule.onNodeWithText("We'll email a price for Math to ana.reyes@gmail.com.").assertExists()
    }
}
