/*
 * Stand-in for Google sign-in on the phone: the Google account provider behind Credential Manager
 * (androidx.credentials), which Google Play services supplies on a real phone. It answers a
 * GetGoogleIdOption or GetSignInWithGoogleOption request as the Google account that the system
 * property "presencia.googleAccount" names (e.g. teacher@gmail.com), with an ID token that the cloud
 * server stand-in accepts. With no account named, the phone has no Google account.
 *
 * Credential Manager finds it the way it finds Play services' provider: where the platform has no
 * Credential Manager service of its own (below API 34, and under Robolectric), it makes the class
 * that a service's "androidx.credentials.CREDENTIAL_PROVIDER_KEY" meta-data names in the app's
 * manifest. stubs/AndroidManifest.xml holds that entry; src/build/android.sh merges it in.
 */
package com.velmera.stubs.signin

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.IBinder
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/** The setting that names the Google account on this phone. */
const val ACCOUNT_PROPERTY = "presencia.googleAccount"

/** Credential Manager makes it by reflection, with the context as the only argument. */
class GoogleSignInStandIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val email = System.getProperty(ACCOUNT_PROPERTY)?.trim().orEmpty()
        // The app's web client id, which Google puts in the token as its audience.
        val audience = request.credentialOptions.firstNotNullOfOrNull {
            (it as? GetGoogleIdOption)?.serverClientId ?: (it as? GetSignInWithGoogleOption)?.serverClientId
        }
        executor.execute {
            when {
                audience == null -> callback.onError(GetCredentialUnsupportedException("Only Google sign-in is offered here."))
                email.isEmpty() -> callback.onError(NoCredentialException("There is no Google account on this phone."))
                else -> {
                    val name = email.substringBefore('@')
                    val credential = GoogleIdTokenCredential.Builder()
                        .setId(email).setDisplayName(name).setIdToken(IdTokens.issue(email, name, audience)).build()
                    callback.onResult(GetCredentialResponse(credential))
                }
            }
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException("Google accounts aren't made here.")) }

    // Nothing is remembered between sign-ins, so there is nothing to clear.
    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }
}

/** Never started: only its manifest entry's meta-data, which names [GoogleSignInStandIn], is read. */
class GoogleSignInStandInHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}

/**
 * Google ID tokens as the two stand-ins make and check them: a JWT whose claims are the account's
 * email and name and the audience, signed with HS256 under a key they share (Google signs with its
 * own keys, which a server checks against Google's published ones).
 */
object IdTokens {
    private val key = SecretKeySpec("presencia-sign-in-stand-in".toByteArray(), "HmacSHA256")
    private val header = encode("""{"alg":"HS256","typ":"JWT"}""".toByteArray())

    fun issue(email: String, name: String, audience: String): String {
        val claims = buildJsonObject { put("email", email); put("name", name); put("aud", audience) }
        val signed = header + "." + encode(claims.toString().toByteArray())
        return signed + "." + encode(sign(signed))
    }

    /** The token's claims, or null when it isn't one this stand-in signed. */
    fun verify(token: String): JsonObject? {
        val signed = token.substringBeforeLast('.')
        val signature = token.substringAfterLast('.')
        if (!signed.startsWith("$header.") || encode(sign(signed)) != signature) return null
        val claims = Base64.getUrlDecoder().decode(signed.substringAfter('.')).decodeToString()
        return Json.parseToJsonElement(claims).jsonObject
    }

    private fun sign(text: String) = Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(text.toByteArray())

    private fun encode(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
