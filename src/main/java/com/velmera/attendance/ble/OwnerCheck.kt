package com.velmera.attendance.ble

import android.app.KeyguardManager
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.velmera.core.Verified
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Owner-presence gate. Before the phone signs a check-in it asks for the device owner's
 * OS-managed biometric or device credential — fingerprint or face, with a passcode
 * fallback. Only "yes, this is the device owner" comes back; Presencia never sees a
 * fingerprint or face.
 *
 * If the phone has neither a biometric nor a secure lock screen, the gate cannot run, so
 * it returns [Verified.NONE] and check-in stays possible, merely not owner-gated.
 */
object OwnerCheck {

    /**
     * Returns the strength of what just authenticated the owner, or [Verified.NONE] if the
     * prompt was cancelled or failed, or when the phone has no credential to ask with.
     */
    suspend fun ask(activity: FragmentActivity, className: String): Verified =
        withContext(Dispatchers.Main) { // OS auth UI must be shown from the main thread
            val mgr = BiometricManager.from(activity)
            // Weak biometrics count too, matching the authenticators the prompt allows.
            val canBio = mgr.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
                BiometricManager.BIOMETRIC_SUCCESS ||
                mgr.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
                BiometricManager.BIOMETRIC_SUCCESS
            // The gate can only run if the phone has a biometric or a secure lock screen.
            // If neither, we can't gate, so allow check-in ungated (NONE) rather than
            // blocking it.
            val kg = activity.getSystemService(KeyguardManager::class.java)
            // A missing KeyguardManager counts as not secure.
            val deviceSecure = kg?.isDeviceSecure == true
            if (!canBio && !deviceSecure) return@withContext Verified.NONE

            suspendCancellableCoroutine { cont ->
                val prompt = BiometricPrompt(
                    activity,
                    ContextCompat.getMainExecutor(activity),
                    object : BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            // The prompt can still call back after the coroutine is cancelled or
                            // already resumed; resuming twice throws, so only the first outcome
                            // counts.
                            if (cont.isActive) {
                                // Which factor cleared the gate — a biometric is stronger
                                // evidence than a passcode. authenticationType is 0x2
                                // (BIOMETRIC) for fingerprint/face, otherwise a credential.
                                val strength = if (result.authenticationType ==
                                    BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC
                                ) Verified.BIOMETRIC else Verified.PIN
                                cont.resume(strength)
                            }
                        }
                        // Any error, including the user cancelling or a lockout, reads as NONE. A
                        // single unrecognised attempt goes to onAuthenticationFailed, which is not
                        // overridden, so the prompt stays open for a retry.
                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                            if (cont.isActive) cont.resume(Verified.NONE)
                        }
                    },
                )
                val info = BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Check in to $className")
                    .setSubtitle("Confirm it's you: fingerprint or face")
                    .setDescription("Presencia never sees your fingerprint or face, only that it's you.")
                    // Fingerprint/face first, device credential (PIN/pattern/password)
                    // as the fallback.
                    .setAllowedAuthenticators(
                        BiometricManager.Authenticators.BIOMETRIC_STRONG or
                            BiometricManager.Authenticators.BIOMETRIC_WEAK or
                            BiometricManager.Authenticators.DEVICE_CREDENTIAL,
                    )
                    .setConfirmationRequired(false)
                    .build()
                prompt.authenticate(info)
                // Cancelling the coroutine dismisses the prompt; a failure while cancelling is
                // ignored because the caller is no longer waiting.
                cont.invokeOnCancellation { runCatching { prompt.cancelAuthentication() } }
            }
        }
}
