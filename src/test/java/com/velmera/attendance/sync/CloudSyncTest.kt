package com.velmera.attendance.sync

import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.TeacherData
import com.velmera.core.License
import com.velmera.core.Plan
import com.velmera.core.Pricing
import com.velmera.core.SchoolClass
import com.velmera.core.Session
import com.velmera.core.Wallet
import com.velmera.stubs.signin.ACCOUNT_PROPERTY
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    private val email = "Ana.Reyes@gmail.com"
    @get:Rule
    val cloudStandIn = CloudStandIn(email)
    private val server get() = cloudStandIn.server
    private lateinit var app: PresenciaApp
    private val cloud get() = app.cloud
    /**
     * The activity is built lazily, only when a sign-in needs one to host the credential request.
     */
    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }

    @Before
    fun start() {
        app = ApplicationProvider.getApplicationContext()
        app.ensureStarted()
    }

    /**
     * signIn returns null on success, so the assertion fails with nothing to go on if sign-in
     * returns a message instead.
     */
    private fun signIn() = assertNull(runBlocking { cloud.signIn(activity) })

    @Test
    fun signsInWithThePhonesGoogleAccountAndOut() = runBlocking {
        val stages = mutableListOf<CloudSync.SignInStage>()
        assertNull(cloud.signInWithGoogle(activity, null) { stages += it })
        // The callback reports the GOOGLE stage and then the PRESENCIA stage, in that order.
        assertEquals(listOf(CloudSync.SignInStage.GOOGLE, CloudSync.SignInStage.PRESENCIA), stages)
        assertEquals(CloudSync.Status.SignedIn(email), cloud.status.value)
        assertEquals(email, cloud.googleEmail())
        // The name is the part of the account's address before the @, with its dot and capitals
        // kept.
        assertEquals("Ana.Reyes", cloud.googleName())

        cloud.signOut()
        assertEquals(CloudSync.Status.SignedOut, cloud.status.value)
        assertEquals("You're signed out. Sign in again.", cloud.checkLicense())

        // A phone with no Google account gets Google's answer, and stays signed out.
        System.clearProperty(ACCOUNT_PROPERTY)
        assertEquals("There is no Google account on this phone.", cloud.signIn(activity))
        assertEquals(CloudSync.Status.SignedOut, cloud.status.value)
    }

    @Test
    fun theBackupIsRestoredIntoWhatThePhoneHas() {
        signIn()
        val math = app.teacher.createClass("Math 7", "Algebra", 10)
        app.teacher.change { it.copy(sessions = listOf(Session("s1", math, 1))) }
        cloud.backUpFromAnotherPhone(app.teacher.data.value)

        // The backup holds Math 7 and session s1. The phone then deletes Math 7 and creates Art
        // before restoring.
        app.teacher.deleteClass(math)
        val art = app.teacher.createClass("Art", "", 15)
        val merged = runBlocking { cloud.restore(app.teacher.data.value) }!!
        // Restore merges: Art from the phone stays first, and Math 7 from the backup is added
        // after it, along with its session.
        assertEquals(listOf("Art", "Math 7"), app.teacher.ordered(merged).map { it.name })
        assertEquals(listOf(art, math), merged.order)
        assertEquals(listOf("s1"), merged.sessions.map { it.id })

        runBlocking { cloud.signOut() }
        // Once signed out, restore returns null instead of data.
        assertNull(runBlocking { cloud.restore(merged) })
    }

    @Test
    fun theLicenceCheckLeavesTeacherModeClosed() = runBlocking {
        signIn()
        assertNull(cloud.checkLicense())
        val license = cloud.license.value!!
        // A freshly signed-in account has a licence that isn't approved. Its access is
        // NOT_REQUESTED, which does not open teacher mode.
        assertFalse(license.approved)
        val access = License.access(license, email, System.currentTimeMillis())
        assertEquals(License.Access.NOT_REQUESTED, access)
        assertFalse(access.opensTeacherMode)
        assertFalse(cloud.premium())
    }

    @Test
    fun aTeacherRequestIsSentAndItsStatusReadBack() = runBlocking {
        signIn()
        val sent = TeacherRequest(name = "Ana Reyes", school = "Rizal High", department = "Math", subjects = "Algebra", note = "")
        assertNull(cloud.auth.submitRequest(sent))
        assertNull(cloud.checkLicense())
        // The server fills in email, a pending status and installId. installId is copied from the
        // answer because the test does not choose it.
        assertEquals(sent.copy(email = email, status = "pending", installId = cloud.myRequest.value!!.installId), cloud.myRequest.value)
        assertEquals(License.Access.REQUESTED, License.access(cloud.license.value, email, System.currentTimeMillis()))
    }

    @Test
    fun staffCallsAreRefusedWithAMessage() = runBlocking {
        signIn()
        // setAutoApprove returns the refusal as a message, while adminLicenses throws it with code
        // 403.
        assertEquals("Only Presencia staff can do that.", cloud.setAutoApprove(true))
        try {
            cloud.adminLicenses()
            fail()
        } catch (e: CloudSync.ApiException) {
            assertEquals(403, e.code)
            assertEquals("Only Presencia staff can do that.", e.message)
        }
    }

    @Test
    fun aPaymentIsRecordedAndStaysUnchecked() = runBlocking {
        signIn()
        val result = cloud.submitPayment(Plan.THREE_YEARS, Pricing.THREE_YEARS, Wallet.GCASH, "ref 1234-5678", null, null, null, null)
        assertNull(result.error)
        assertFalse(result.autoApproved)
        // A payment being checked takes one of the launch-price spots.
        assertEquals(ThreeYearOffer(Pricing.THREE_YEAR_SPOTS, 1, Pricing.THREE_YEAR_SPOTS - 1), cloud.threeYearOffer())
        app.billing.restore(showNothing = true)
        // The payment is not yet approved, so restoring finds no Premium and premium stays false.
        assertFalse(cloud.premium())
        assertEquals("No Premium was found for this account.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aQuotationIsSent() = runBlocking {
        signIn()
        assertNull(cloud.askQuote(QuoteRequest("Ana Reyes", "Rizal High", "Math", 12, 2, "math@rizal.example", "", "")))
    }

    @Test
    fun theAccountIsDeletedWithItsBackup() {
        signIn()
        cloud.backUpFromAnotherPhone(TeacherData(classes = listOf(SchoolClass("c", "Math 7", "Algebra"))))
        // Deleting the account signs it out and removes its backup. After signing in again,
        // restoring into empty data adds no classes.
        assertNull(runBlocking { cloud.deleteAccount() })
        assertEquals(CloudSync.Status.SignedOut, cloud.status.value)

        signIn()
        assertEquals(emptyList<Any>(), runBlocking { cloud.restore(TeacherData()) }!!.classes)
    }

    @Test
    fun offlineEveryCallSaysSo() {
        signIn()
        // Binds a free port and closes it at once, so the API base points at a port with nothing
        // listening.
        val nothing = ServerSocket(0).use { it.localPort }
        System.setProperty("presencia.apiBase", "http://127.0.0.1:$nothing")
        val offline = "No internet. Connect and try again."
        runBlocking {
            assertEquals(offline, cloud.checkLicense())
            assertEquals(offline, cloud.askQuote(QuoteRequest("Ana Reyes", "Rizal High", "Math", 12, 2, "", "", "")))
            assertEquals(offline, cloud.submitPayment(Plan.YEAR, Pricing.YEAR, Wallet.MARIBANK, "1234", null, null, null, null).error)
            try {
                cloud.allPayments()
                fail()
            } catch (e: CloudSync.ApiException) {
                // A connection that fails outright is reported with code 0, because no HTTP status
                // came back.
                assertEquals(0, e.code)
                assertEquals(offline, e.message)
            }
        }
    }
}
