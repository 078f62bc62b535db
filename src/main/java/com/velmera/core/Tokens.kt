/*
 * Maps times to 10-second slots and derives a per-slot token from a shared secret, so a token can
 * be recomputed and checked later.
 */
package com.velmera.core

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Tokens {
    const val SLOT_MILLIS = 10_000L
    const val TOKEN_BYTES = 8

    /**
     * floorDiv rounds negative times down, so -1 ms falls in slot -1, not 0.
     */
    fun slotAt(millis: Long): Long = Math.floorDiv(millis, SLOT_MILLIS)

    fun slotStartMillis(slot: Long): Long = slot * SLOT_MILLIS

    /** First [TOKEN_BYTES] bytes of HMAC-SHA256(secret) over the written sessionTag and slot. */
    fun token(secret: ByteArray, sessionTag: Int, slot: Long): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret, "HmacSHA256"))
        val msg = Wire.Writer().int(sessionTag).uint32(slot).bytes()
        return mac.doFinal(msg).copyOf(TOKEN_BYTES)
    }

    /**
     * Recomputes the token; MessageDigest.isEqual compares without stopping at the first differing
     * byte.
     */
    fun matches(secret: ByteArray, sessionTag: Int, slot: Long, token: ByteArray): Boolean =
        MessageDigest.isEqual(token(secret, sessionTag, slot), token)
}
