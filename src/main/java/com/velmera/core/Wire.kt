package com.velmera.core

import java.io.ByteArrayOutputStream

/**
 * The byte layout of frames and beacons: big-endian integers, raw bytes of a known width with no
 * prefix, and strings and blobs behind a 2-byte length.
 */
object Wire {
    private const val MAX_FIELD = 0xFFFF

    class Writer {
        private val out = ByteArrayOutputStream()

        fun byte(v: Int): Writer = apply { out.write(v and 0xFF) }
        fun int(v: Int): Writer = apply { for (shift in 24 downTo 0 step 8) out.write((v ushr shift) and 0xFF) }
        fun uint32(v: Long): Writer = int(v.toInt())
        fun long(v: Long): Writer = int((v ushr 32).toInt()).int(v.toInt())
        fun raw(b: ByteArray): Writer = apply { out.write(b) }
        fun blob(b: ByteArray): Writer {
            require(b.size <= MAX_FIELD) { "field too long" }
            return byte(b.size ushr 8).byte(b.size).raw(b)
        }
        fun str(s: String): Writer = blob(s.toByteArray(Charsets.UTF_8))
        fun bytes(): ByteArray = out.toByteArray()
    }

    class Reader(private val b: ByteArray) {
        /** Thrown when a field runs past the end of the frame. */
        class Short : Exception("frame too short")

        private var at = 0
        val done: Boolean get() = at == b.size

        fun byte(): Int {
            if (at >= b.size) throw Short()
            return b[at++].toInt() and 0xFF
        }
        fun int(): Int = (byte() shl 24) or (byte() shl 16) or (byte() shl 8) or byte()
        fun uint32(): Long = int().toLong() and 0xFFFFFFFFL
        fun long(): Long = (int().toLong() shl 32) or uint32()
        fun raw(n: Int): ByteArray {
            if (n < 0 || b.size - at < n) throw Short()
            return b.copyOfRange(at, at + n).also { at += n }
        }
        fun blob(): ByteArray = raw((byte() shl 8) or byte())
        fun str(): String = blob().toString(Charsets.UTF_8)
    }
}
