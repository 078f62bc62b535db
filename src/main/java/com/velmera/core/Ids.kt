package com.velmera.core

import java.security.SecureRandom
import java.util.Base64

object Ids {
    private val rng = SecureRandom()

    fun random(size: Int): ByteArray = ByteArray(size).also(rng::nextBytes)
    fun randomInt(): Int = rng.nextInt()
    /**
     * 16 random bytes become 32 lowercase hex characters.
     */
    fun newId(): String = hex(random(16))

    /**
     * %02x formats a negative Byte as unsigned, so -1 becomes "ff".
     */
    fun hex(b: ByteArray): String = b.joinToString("") { "%02x".format(it) }
    fun unhex(s: String): ByteArray {
        require(s.length % 2 == 0) { "odd hex" }
        return ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
    fun b64(b: ByteArray): String = Base64.getEncoder().encodeToString(b)
    /**
     * Invalid Base64 throws IllegalArgumentException.
     */
    fun unb64(s: String): ByteArray = Base64.getDecoder().decode(s)
}
