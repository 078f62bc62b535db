package com.velmera.attendance.ble

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.velmera.core.Signer
import com.velmera.core.SoftwareKeys
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/**
 * The phone's device key: an EC (secp256r1) key pair held in the Android Keystore and
 * created on first use. [signer] signs data with its private key. A phone without the
 * Keystore gets a software pair instead, kept for as long as the app runs.
 */
object DeviceKey {
    private const val ALIAS = "presencia-device-key"
    private val software by lazy { SoftwareKeys.generate() }
    private val hasKeystore by lazy { runCatching { store() }.isSuccess }

    /**
     * load(null) must be called before an AndroidKeyStore instance can be queried.
     */
    private fun store(): KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    private fun ensure() {
        // Reuse an existing key so the public key stays the same across calls; generating again
        // would replace the pair and change publicKey().
        if (store().containsAlias(ALIAS)) return
        val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
        kpg.initialize(
            KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .build(),
        )
        kpg.generateKeyPair()
    }

    /** The device public key (X.509 SubjectPublicKeyInfo bytes). */
    fun publicKey(): ByteArray {
        if (!hasKeystore) return software.publicKey
        ensure()
        // The Keystore keeps the public key in a certificate made with the pair, so it is read
        // from there.
        return store().getCertificate(ALIAS).publicKey.encoded
    }

    /** A [Signer] backed by the Keystore key (SHA256withECDSA). */
    val signer: Signer = Signer { data ->
        if (!hasKeystore) return@Signer software.signer.sign(data)
        ensure()
        val key = store().getKey(ALIAS, null) as PrivateKey
        Signature.getInstance("SHA256withECDSA").apply {
            initSign(key)
            update(data)
        }.sign()
    }
}
