package com.velmera.attendance.sync

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialOption
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.velmera.attendance.data.AppJson
import com.velmera.attendance.data.TeacherData
import com.velmera.core.Ids
import com.velmera.core.License
import com.velmera.core.LicenseList
import com.velmera.core.Plan
import com.velmera.core.Quote
import com.velmera.core.Reference
import com.velmera.core.Terms
import com.velmera.core.Wallet
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Missing, null or non-primitive values read as an empty string, 0 or false instead of throwing.
 */
internal fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull ?: ""
internal fun JsonObject.long(k: String) = (this[k] as? JsonPrimitive)?.longOrNull ?: 0L
internal fun JsonObject.bool(k: String) =
    (this[k] as? JsonPrimitive)?.booleanOrNull ?: false

/**
 * The client of the Presencia cloud at [API_BASE]: the Google sign-in and its session, the
 * teacher-access licence and request, the backup, Premium payments, quotations and the staff's
 * calls. A call that changes something gives null when it went through, else a message for the
 * user; a list read throws [ApiException].
 */
class CloudSync(internal val context: Context) {
    sealed interface Status {
        data object SignedOut : Status
        data class SignedIn(val email: String) : Status
    }

    /** Where a sign-in is: Google's account sheet, then the cloud checking the account. */
    enum class SignInStage { GOOGLE, PRESENCIA }

    /** Where the backup stands: done (or not tried), waiting offline to retry, or refused. */
    enum class Phase { IDLE, WAITING, FAILED }

    data class SyncState(val phase: Phase, val message: String?, val lastSyncAt: Long)

    /** A failed call: [code] is the HTTP status, or 0 when the server couldn't be reached. */
    class ApiException(val code: Int, message: String) : Exception(message)

    /** Who a teacher that staff add is. */
    data class Profile(val name: String, val school: String, val department: String, val subjects: String)

    @Serializable
    data class ModeratorEntry(val email: String = "", val addedAt: Long = 0, val addedByEmail: String = "", val note: String = "")

    /** How a payment went: an error, or whether it turned Premium on at once and until when. */
    class PaymentResult(val error: String?, val autoApproved: Boolean = false, val until: Long = 0)

    /** The teacher's own requests. */
    inner class Auth {
        /** Sends this account's request for teacher mode, in place of any earlier one. */
        suspend fun submitRequest(r: TeacherRequest): String? =
            change("POST", "/requests", AppJson.encodeToJsonElement(TeacherRequest.serializer(), r.copy(installId = installId)))
    }

    internal val prefs: SharedPreferences = context.getSharedPreferences("cloud", Context.MODE_PRIVATE)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** This phone, as the cloud counts an account's phones. */
    private val installId: String =
        prefs.getString("installId", null) ?: Ids.newId().also { prefs.edit().putString("installId", it).apply() }

    private val statusFlow = MutableStateFlow(prefs.getString("email", null)?.let(Status::SignedIn) ?: Status.SignedOut)
    val status: StateFlow<Status> = statusFlow.asStateFlow()

    // The last answer is kept, so teacher mode opens offline within License.OFFLINE_MILLIS.
    private val licenseFlow = MutableStateFlow(prefs.getString("license", null)?.let { AppJson.decodeFromString(License.serializer(), it) })
    val license: StateFlow<License?> = licenseFlow.asStateFlow()
    private val requestFlow = MutableStateFlow<TeacherRequest?>(null)
    val myRequest: StateFlow<TeacherRequest?> = requestFlow.asStateFlow()
    private val termsFlow = MutableStateFlow<Terms?>(null)
    val terms: StateFlow<Terms?> = termsFlow.asStateFlow()
    private val syncFlow = MutableStateFlow(SyncState(Phase.IDLE, null, prefs.getLong(lastSyncKey(), 0)))
    val sync: StateFlow<SyncState> = syncFlow.asStateFlow()

    val auth = Auth()

    /** Always true: a blank setting falls back to the product's own API base, so the gate always applies. */
    val configured: Boolean = API_BASE.isNotEmpty()

    /** Counts pushes, so that only the newest one's result is shown. */
    @Volatile
    internal var uploads = 0

    /** What the next retry uploads: the data of the newest push. */
    @Volatile
    private var latest: TeacherData? = null
    private var retry: Job? = null

    internal fun getToken(): String? = prefs.getString("token", null)

    /** Signs out on this phone: no session, licence, request or terms are kept. */
    internal fun forgetSession() {
        prefs.edit().remove("token").remove("email").remove("name").remove("license").apply()
        statusFlow.value = Status.SignedOut
        licenseFlow.value = null
        requestFlow.value = null
        termsFlow.value = null
    }

    internal fun lastSyncKey() = "lastSync:" + prefs.getString("email", "")

    internal fun refresh(message: String? = null, phase: Phase = Phase.IDLE) {
        syncFlow.value = SyncState(phase, message, prefs.getLong(lastSyncKey(), 0))
    }

    /** One call to the cloud, off the main thread. */
    internal suspend fun api(
        method: String,
        path: String,
        body: JsonElement? = null,
        auth: Boolean = true,
        bearer: String? = null,
    ): JsonElement = withContext(Dispatchers.IO) { callApi(path, body, auth, bearer, method) }

    /** The signed-in account's Gmail; every session here comes from a Google sign-in. */
    fun googleEmail(): String? = (status.value as? Status.SignedIn)?.email

    /** The Google account's name, for the request form. */
    fun googleName(): String = prefs.getString("name", null).orEmpty()

    fun premium(): Boolean {
        val email = googleEmail() ?: return false
        return License.access(license.value, email, System.currentTimeMillis()) == License.Access.PREMIUM
    }

    /** Signs in with one of the phone's Google accounts (from Settings). */
    suspend fun signIn(activity: Activity, onStage: (SignInStage) -> Unit = {}): String? {
        val option = GetGoogleIdOption.Builder().setServerClientId(WEB_CLIENT_ID).setFilterByAuthorizedAccounts(false).build()
        return signInWith(activity, option, onStage)
    }

    /**
     * The "Continue with Google" button. [replacing] is the account of a session not made with
     * Google; once the Google one is in, that session is ended on the server too.
     */
    suspend fun signInWithGoogle(activity: Activity, replacing: String?, onStage: (SignInStage) -> Unit): String? {
        val old = if (replacing != null) getToken() else null
        val error = signInWith(activity, GetSignInWithGoogleOption.Builder(WEB_CLIENT_ID).build(), onStage)
        // A failed or cancelled sign-in leaves the old session as it was.
        if (old != null && old != getToken()) runCatching { api("DELETE", "/session", bearer = old) }
        return error
    }

    /** Asks Credential Manager for a Google ID token, and the cloud for a session from it. */
    private suspend fun signInWith(activity: Activity, option: CredentialOption, onStage: (SignInStage) -> Unit): String? {
        onStage(SignInStage.GOOGLE)
        val google = try {
            val answer = CredentialManager.create(activity).getCredential(activity, GetCredentialRequest(listOf(option)))
            GoogleIdTokenCredential.createFrom(answer.credential.data)
        } catch (_: GetCredentialCancellationException) {
            // Closing Google's sheet is no error.
            return null
        } catch (e: GetCredentialException) {
            return e.message ?: "Google sign-in didn't work. Try again."
        }
        onStage(SignInStage.PRESENCIA)
        val session = try {
            api("POST", "/session", buildJsonObject { put("idToken", google.idToken) }, auth = false).jsonObject
        } catch (e: ApiException) {
            return e.message
        }
        prefs.edit().putString("token", session.str("token")).putString("email", session.str("email"))
            .putString("name", google.displayName.orEmpty()).apply()
        statusFlow.value = Status.SignedIn(session.str("email"))
        refresh()
        return null
    }

    /** Signs out here at once; then the server's session and Google's sign-in state are cleared. */
    suspend fun signOut() {
        val old = getToken()
        forgetSession()
        signOutRequests(old)
    }

    /** Asks the cloud where this account stands; fills [license], [myRequest] and [terms]. */
    suspend fun checkLicense(): String? {
        val answer = try {
            api("GET", "/license?install=$installId").jsonObject
        } catch (e: ApiException) {
            return e.message
        }
        val found = answer.read("license", License.serializer())
        prefs.edit().putString("license", found?.let { AppJson.encodeToString(License.serializer(), it) }).apply()
        licenseFlow.value = found
        requestFlow.value = answer.read("request", TeacherRequest.serializer())
        termsFlow.value = answer.read("terms", Terms.serializer())
        return null
    }

    /** Moves the account onto this phone; the oldest of its phones stops. The check after it tells how it went. */
    suspend fun writeInstallId() {
        runCatching { api("POST", "/license/phones", buildJsonObject { put("installId", installId) }) }
    }

    /** Uploads [d] as a Premium account's backup, in the background; offline, it waits and tries again. */
    fun push(d: TeacherData) {
        if (getToken() == null || !premium()) return
        latest = d
        val mine = ++uploads
        scope.launch {
            val error = try {
                api("PUT", "/backup", AppJson.encodeToJsonElement(TeacherData.serializer(), d))
                null
            } catch (e: ApiException) {
                e
            }
            finishPush(mine, error)
        }
    }

    /** One retry of the newest push after [RETRY_MILLIS]; a later failure schedules the next. */
    internal fun scheduleRetry() {
        retry?.cancel()
        retry = scope.launch {
            delay(RETRY_MILLIS)
            latest?.let { retryPush(it) }
        }
    }

    /**
     * The account's backup merged into [local]: the classes and sessions missing on this phone are
     * added back, and what the phone has stays as it is. Null when no one is signed in.
     */
    suspend fun restore(local: TeacherData): TeacherData? {
        if (getToken() == null) return null
        val saved = AppJson.decodeFromJsonElement(TeacherData.serializer(), api("GET", "/backup"))
        val classes = local.classes.map { it.id }.toSet()
        val sessions = local.sessions.map { it.id }.toSet()
        return local.copy(
            classes = local.classes + saved.classes.filter { it.id !in classes },
            sessions = local.sessions + saved.sessions.filter { it.id !in sessions },
            order = local.order + saved.order.filter { it !in local.order },
        )
    }

    /** Deletes the account and its backup in the cloud, then signs out. */
    suspend fun deleteAccount(): String? {
        try {
            deleteAccountRequest()
        } catch (e: ApiException) {
            return e.message
        }
        signOut()
        return null
    }

    /** Sends a payment for checking; [receipt] is the screenshot in base64, [receiptText] its text as read. */
    suspend fun submitPayment(
        plan: Plan,
        amount: Int,
        wallet: Wallet,
        reference: String,
        receipt: String?,
        referrer: String?,
        receiptText: String?,
        receiptMeta: String?,
    ): PaymentResult {
        val body = buildJsonObject {
            put("plan", plan.id); put("amount", amount); put("wallet", wallet.code)
            put("reference", Reference.normalise(reference)); put("receipt", receipt); put("referrer", referrer)
            put("receiptText", receiptText); put("receiptMeta", receiptMeta)
        }
        val answer = try {
            api("POST", "/payments", body).jsonObject
        } catch (e: ApiException) {
            return PaymentResult(e.message)
        }
        return PaymentResult(null, answer.bool("autoApproved"), answer.long("until"))
    }

    suspend fun askQuote(q: QuoteRequest): String? = change("POST", "/quotes", AppJson.encodeToJsonElement(QuoteRequest.serializer(), q))

    suspend fun threeYearOffer(): ThreeYearOffer =
        AppJson.decodeFromJsonElement(ThreeYearOffer.serializer(), api("GET", "/offers/three-year"))

    // Staff calls: admins and moderators only.

    suspend fun adminLicenses(): List<LicenseList.Row> = list("/admin/licenses", LicenseList.Row.serializer())
    suspend fun moderators(): List<ModeratorEntry> = list("/admin/moderators", ModeratorEntry.serializer())
    suspend fun allRequests(): List<TeacherRequest> = list("/admin/requests", TeacherRequest.serializer())
    suspend fun allPayments(): List<PaymentRow> = list("/admin/payments", PaymentRow.serializer())
    suspend fun allQuotes(): List<QuoteRequest> = list("/admin/quotes", QuoteRequest.serializer())
    suspend fun autoApprove(): Boolean = api("GET", "/admin/settings/auto-approve").jsonObject.bool("on")

    suspend fun setAutoApprove(on: Boolean): String? =
        change("PUT", "/admin/settings/auto-approve", buildJsonObject { put("on", on) })

    suspend fun setThreeYearSpots(n: Int): String? =
        change("PUT", "/admin/settings/three-year-spots", buildJsonObject { put("spots", n) })

    suspend fun answerQuote(q: QuoteRequest): String? = change("POST", "/admin/quotes/${enc(q.id)}/answer")

    /** Gives [email] teacher mode: Basic when [basic], else Premium until [until], on top of any time left. */
    suspend fun addTeacher(email: String, until: Long, memo: String, basic: Boolean, profile: Profile): String? =
        change("POST", "/admin/licenses", buildJsonObject {
            put("email", email); put("paidUntil", until); put("note", memo); put("basic", basic)
            put("name", profile.name); put("school", profile.school); put("department", profile.department)
            put("subjects", profile.subjects)
        })

    suspend fun setPremiumEnd(row: LicenseList.Row, end: Long): String? =
        change("PUT", teacher(row), buildJsonObject { put("paidUntil", end) })

    suspend fun endPremium(row: LicenseList.Row): String? = change("POST", teacher(row) + "/end-premium")
    suspend fun resetPhones(row: LicenseList.Row): String? = change("POST", teacher(row) + "/reset-phones")
    suspend fun removeTeacher(row: LicenseList.Row): String? = change("DELETE", teacher(row))

    suspend fun addModerator(email: String, note: String): String? =
        change("POST", "/admin/moderators", buildJsonObject { put("email", email); put("note", note) })

    suspend fun removeModerator(m: ModeratorEntry): String? = change("DELETE", "/admin/moderators/" + enc(m.email))

    /** Approves a request: Basic, with the free trial when [trial], and Premium as [quote] says when one is given. */
    suspend fun approveRequest(r: TeacherRequest, trial: Boolean, quote: Quote?): String? =
        change("POST", request(r) + "/approve", buildJsonObject {
            put("trial", trial)
            put("quote", quote?.let { AppJson.encodeToJsonElement(Quote.serializer(), it) } ?: JsonNull)
        })

    suspend fun declineRequest(r: TeacherRequest, reason: String): String? =
        change("POST", request(r) + "/decline", buildJsonObject { put("reason", reason) })

    /** What approving [p] would grant, or null when that can't be had. */
    suspend fun quoteFor(p: PaymentRow): Quote? =
        runCatching { AppJson.decodeFromJsonElement(Quote.serializer(), api("GET", payment(p) + "/quote")) }.getOrNull()

    /** [bonus] gives the payer and the referrer a month each. */
    suspend fun approvePayment(p: PaymentRow, bonus: Boolean): String? =
        change("POST", payment(p) + "/approve", buildJsonObject { put("bonus", bonus) })

    suspend fun rejectPayment(p: PaymentRow, reason: String): String? =
        change("POST", payment(p) + "/reject", buildJsonObject { put("reason", reason) })

    /** Confirms a payment that was approved automatically; its receipt picture is deleted. */
    suspend fun confirmPayment(p: PaymentRow, bonus: Boolean): String? =
        change("POST", payment(p) + "/confirm", buildJsonObject { put("bonus", bonus) })

    /** Takes back the Premium that a payment turned on automatically. */
    suspend fun reversePayment(p: PaymentRow, reason: String): String? =
        change("POST", payment(p) + "/reverse", buildJsonObject { put("reason", reason) })

    suspend fun reopenPayment(p: PaymentRow): String? = change("POST", payment(p) + "/reopen")
    suspend fun deletePayment(p: PaymentRow): String? = change("DELETE", payment(p))

    /** The receipt picture in base64, or null when there is none or it can't be had. */
    suspend fun receiptOf(p: PaymentRow): String? =
        runCatching { api("GET", payment(p) + "/receipt").jsonObject.str("receipt").ifEmpty { null } }.getOrNull()

    /** Runs one change: null when it went through, else the server's or the connection's message. */
    private suspend fun change(method: String, path: String, body: JsonElement? = null): String? = try {
        api(method, path, body)
        null
    } catch (e: ApiException) {
        e.message
    }

    private suspend fun <T> list(path: String, item: KSerializer<T>): List<T> =
        AppJson.decodeFromJsonElement(ListSerializer(item), api("GET", path))

    /** The value at [k], or null when it is missing or null. */
    private fun <T : Any> JsonObject.read(k: String, serializer: KSerializer<T>): T? =
        AppJson.decodeFromJsonElement(serializer.nullable, this[k] ?: JsonNull)

    private fun teacher(row: LicenseList.Row) = "/admin/licenses/" + enc(row.email)
    private fun request(r: TeacherRequest) = "/admin/requests/" + enc(r.email)
    private fun payment(p: PaymentRow) = "/admin/payments/" + enc(p.id)
    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    companion object {
        /** The cloud; the system property of that name points the app elsewhere, e.g. at the stand-in. */
        val API_BASE: String
            get() = System.getProperty("presencia.apiBase")?.takeIf { it.isNotBlank() } ?: "https://api.site.example"

        /** The app's OAuth web client id: Google issues the sign-in's ID token for it. */
        const val WEB_CLIENT_ID = "presencia-web.apps.googleusercontent.com"

        /** How long an offline push waits before it tries again. */
        const val RETRY_MILLIS = 5_000L
    }
}
