/*
 * Composes AdminScreen with fixed lists of licence rows, moderators, teacher requests, payments
 * and quote requests, under the CloudStandIn rule. show picks the starting tab and lets a test
 * narrow the requests and payments; the tabs used are 0, 1 and 2. The tests check the overview
 * counts and the inbox grouping. They also check filtering and sorting of teachers with the
 * profile dialog, and that two actions the server refuses leave the lists as they were.
 */
package com.velmera.attendance.ui.teacher

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.ThemeMode
import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.sync.PaymentRow
import com.velmera.attendance.sync.QuoteRequest
import com.velmera.attendance.sync.TeacherRequest
import com.velmera.attendance.ui.theme.PresenciaTheme
import com.velmera.core.LicenseList
import com.velmera.attendance.sync.CloudStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The staff screen composed with its lists given, as a moderator, against the cloud server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class AdminScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Uses the same email as the one entry in mods.
     */
    @get:Rule
    val cloudStandIn = CloudStandIn("mod@gmail.com")
    private lateinit var app: PresenciaApp
    /**
     * Fixed once per test instance, so every paidUntil and the moderator's start time are measured
     * from the same moment.
     */
    private val now = System.currentTimeMillis()
    /**
     * Milliseconds in one day.
     */
    private val day = 86_400_000L

    /**
     * Three rows expire 5, 200 and 100 days from now, and one row has no expiry. Only the 5-day
     * row passes the Soon filter, and the trial row is left out of the Premium count of 2.
     */
    private val rows = listOf(
        LicenseList.Row("ana@gmail.com", "Ana Cruz", "Rizal High", "Math", paidUntil = now + 5 * day, plan = "year", phones = 1, byPayment = "REF1"),
        LicenseList.Row("ben@gmail.com", "Ben Reyes", "Rizal High", "Science", paidUntil = now + 200 * day, plan = "semester"),
        LicenseList.Row("cara@gmail.com", "Cara Lim", "Bonifacio High", "English"),
        LicenseList.Row("dan@gmail.com", "Dan Uy", "Bonifacio High", "Math", paidUntil = now + 100 * day, plan = "trial"),
    )
    /**
     * Two pending requests and one declined; only the pending ones are counted and listed in To
     * do.
     */
    private val requests = listOf(
        TeacherRequest("Eva Santos", "Rizal High", "Math", email = "eva@gmail.com", status = "pending", installId = "i1", trialUsed = true),
        TeacherRequest("Fe Tan", "Bonifacio High", email = "fe@gmail.com", status = "pending", installId = "i2"),
        TeacherRequest("Gil Go", email = "gil@gmail.com", status = "declined", reason = "Please fill in your school"),
    )
    /**
     * The two pending payments and p3 are the three to check. p4's reference equals a licence
     * row's byPayment, so it is left out of To do but shows in that teacher's profile.
     */
    private val payments = listOf(
        PaymentRow("p1", "pending", 0, "1234567890123", "ana@gmail.com", wallet = "gcash", amount = 1499, plan = "year"),
        PaymentRow("p2", "pending", 0, "5550001112223", "ben@gmail.com", wallet = "maribank", amount = 3499, plan = "three_years"),
        PaymentRow("p3", "approved", 1, "7770001112223", "dan@gmail.com", wallet = "gcash", amount = 799, plan = "semester"),
        PaymentRow("p4", "approved", 0, "REF1", "ana@gmail.com", wallet = "gcash", amount = 1499, plan = "year"),
    )
    private val quotes = listOf(
        QuoteRequest("Hana Sy", "Rizal High", "Science", 8, 2, "sci@rizal.example", id = "q1", status = "new"),
    )
    private val mods = listOf(CloudSync.ModeratorEntry("mod@gmail.com", now - 30 * day, "owner@gmail.com"))

    @Before
    fun start() {
        app = ApplicationProvider.getApplicationContext<PresenciaApp>().apply { ensureStarted() }
    }

    private fun show(tab: Int, requests: List<TeacherRequest> = this.requests, payments: List<PaymentRow> = this.payments) =
        rule.setContent {
            PresenciaTheme(ThemeMode.LIGHT) {
                // showIntro is false, so each test starts on the tab content itself.
                AdminScreen(app, {}, rows, mods, tab, requests, payments, showIntro = false, initialQuotes = quotes)
            }
        }

    /**
     * Scrolls the one scrollable container until a node with the text is reached, failing if it is
     * never found. onNode also fails if more than one scrollable is on screen.
     */
    private fun seen(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test
    fun theOverviewCountsWhatWaitsAndOpensTheInboxCards() {
        show(0)
        // 2 requests and 2 teachers on Premium; 3 payments to check (2 sent, 1 approved by itself);
        // 1 Premium ending soon; 1 three-year payment, which a moderator can't approve.
        rule.onAllNodesWithText("2").assertCountEquals(2)
        rule.onNodeWithText("3").assertExists()
        rule.onNodeWithText("1").assertExists()
        rule.onNodeWithText("On Premium, of 4 teachers").assertExists()
        rule.onNodeWithText("1 3-year payments wait for the admin.").assertExists()
        // Inbox 6 is the 2 pending requests plus 3 payments to check plus 1 new quote.
        rule.onNodeWithText("Inbox 6").assertExists()

        // The card opens the inbox, and each heading and item below is scrolled to in turn to show
        // that it is listed.
        rule.onNodeWithText("Payments to check").performClick()
        for (heading in listOf("Messages", "Approved automatically", "Teacher requests", "Payments")) seen(heading)
        seen("sci@rizal.example")
        seen("Ref No. 7770001112223")
        seen("Eva Santos")
        seen("Ref No. 5550001112223")
        // For a moderator, the three-year payment is listed with this notice.
        rule.onNodeWithText("Only the admin can approve a 3-year plan.").assertExists()
        // Declined requests and decided payments are not in To do.
        rule.onNodeWithText("Gil Go").assertDoesNotExist()
        rule.onNodeWithText("Ref No. REF1").assertDoesNotExist()
    }

    @Test
    fun theTeacherListIsFilteredSortedBySchoolAndOpensAProfile() {
        show(2)
        seen("4 of 4 teachers \u00b7 tap one to see or change their access")
        // hasClickAction picks the filter chip rather than any row text that also says Soon.
        rule.onNode(hasText("Soon") and hasClickAction()).performClick()
        seen("1 of 4 teachers \u00b7 tap one to see or change their access")
        rule.onNodeWithText("Ana Cruz").assertExists()
        rule.onNodeWithText("Ben Reyes").assertDoesNotExist()

        rule.onNode(hasText("All") and hasClickAction()).performClick()
        // The search ignores case: math matches the two Math rows and skips Science and English,
        // giving 2 of 4.
        rule.onNodeWithText("Search name, school, department or Gmail").performTextInput("math")
        seen("2 of 4 teachers \u00b7 tap one to see or change their access")
        // By school: Bonifacio High before Rizal High.
        val dan = rule.onNodeWithText("Dan Uy").fetchSemanticsNode().boundsInRoot.top
        val ana = rule.onNodeWithText("Ana Cruz").fetchSemanticsNode().boundsInRoot.top
        assertTrue(dan < ana)
        rule.onNodeWithText("Cara Lim").assertDoesNotExist()

        rule.onNodeWithText("Ana Cruz").performClick()
        // The profile opens as a dialog, and the email is matched only inside it, since the list
        // may show it too.
        rule.onNode(hasText("ana@gmail.com") and hasAnyAncestor(isDialog())).assertExists()
        // The phones value of 1 is shown over 2, and the reference comes from the row's byPayment.
        rule.onNodeWithText("Phones 1/2 \u00b7 paid (ref REF1)").assertExists()
        // The profile lists the payments with this teacher's email, p1 and p4, and not another
        // teacher's p2.
        rule.onNodeWithText("Ref No. 1234567890123").assertExists()
        rule.onNodeWithText("Ref No. REF1").assertExists()
        rule.onNodeWithText("Ref No. 5550001112223").assertDoesNotExist()
    }

    @Test
    fun anApprovalAndAModeratorAddComeBackWithTheServersRefusal() {
        // signIn must return null before the screen is composed.
        assertNull(runBlocking { app.cloud.signIn(rule.activity) })
        // There is only one request and no payments, so the single Approve button belongs to that
        // request.
        show(1, requests = requests.filter { it.name == "Fe Tan" }, payments = emptyList())
        rule.onNodeWithText("Approve").performClick()
        // The second Approve is the confirm button inside the dialog.
        rule.onNode(hasText("Approve") and hasAnyAncestor(isDialog())).performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Only Presencia staff can do that.").fetchSemanticsNodes().isNotEmpty() }
        // The request is back in the list as it was.
        rule.onNodeWithText("Fe Tan").assertExists()

        rule.onNodeWithText("Staff").performClick()
        rule.onNodeWithText("Add").performClick()
        rule.onNodeWithText("Moderator's Gmail").performTextInput("new.mod@gmail.com")
        rule.onNode(hasText("Add moderator") and hasClickAction()).performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Only Presencia staff can do that.").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("newmod@gmail.com is now a moderator.").assertDoesNotExist()
        // The existing moderator is still listed after the refusal.
        rule.onNodeWithText("mod@gmail.com").assertExists()
    }
}
