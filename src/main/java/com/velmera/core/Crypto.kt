package com.velmera.core

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object Crypto {
    const val ALGORITHM = "SHA256withECDSA"

    /** [publicKey] is an X.509 `SubjectPublicKeyInfo` blob. */
    fun verify(publicKey: ByteArray, data: ByteArray, signature: ByteArray): Boolean = try {
        // A non-EC or malformed key throws here and ends as false.
        val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(publicKey))
        Signature.getInstance(ALGORITHM).run {
            initVerify(key)
            update(data)
            // The signature must be ASN.1 DER-encoded, since raw r||s bytes fail verification.
            verify(signature)
        }
    } catch (_: Exception) {
        // Any decode or verification failure must read as a rejected code, not a crash.
        false
    }
}
