package com.velmera.core

import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/**
 * Software ECDSA P-256 keypair for devices without secure hardware. No
 * attestation blob — receipts signed with it still verify, just without a
 * hardware-backed proof.
 */
class SoftwareKeys private constructor(
    val publicKey: ByteArray,
    val signer: Signer,
) {
    companion object {
        @Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class)
        fun generate(): SoftwareKeys {
            val gen = KeyPairGenerator.getInstance("EC")
            gen.initialize(ECGenParameterSpec("secp256r1"))
            val pair = gen.generateKeyPair()
            // The private key stays inside the signer closure; only the encoded public key is
            // exposed.
            return SoftwareKeys(
                publicKey = pair.public.encoded, // X.509 SPKI
                signer = Signer { data ->
                    val sig = Signature.getInstance("SHA256withECDSA")
                    sig.initSign(pair.private)
                    sig.update(data)
                    // JCA returns the signature DER-encoded, so its length varies by a few bytes.
                    sig.sign()
                },
            )
        }
    }
}
