package com.velmera.core

/** Signs with the phone's own key: ECDSA P-256, DER-encoded, as [Crypto.verify] reads it. */
fun interface Signer {
    fun sign(data: ByteArray): ByteArray
}
