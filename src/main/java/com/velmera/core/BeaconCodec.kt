package com.velmera.core

object BeaconCodec {
    const val COMPANY_ID = 0xFFFF
    private const val MAGIC_0 = 'P'.code
    private const val MAGIC_1 = 'B'.code
    const val VERSION = 1
    val PREFIX = byteArrayOf(MAGIC_0.toByte(), MAGIC_1.toByte(), VERSION.toByte())

    /** Manufacturer data payload, excluding the 2-byte company identifier. */
    fun encode(b: Beacon): ByteArray =
        Wire.Writer().byte(MAGIC_0).byte(MAGIC_1).byte(VERSION)
            .int(b.classTag).int(b.sessionTag).uint32(b.slot).raw(b.token).bytes()

    /** Null on any shape mismatch — lets the scanner drop foreign beacons silently. */
    fun decode(bytes: ByteArray): Beacon? = try {
        val r = Wire.Reader(bytes)
        // || stops reading at the first wrong byte. A payload too short to fill every field throws
        // Short, which is caught below.
        if (r.byte() != MAGIC_0 || r.byte() != MAGIC_1 || r.byte() != VERSION) null
        else Beacon(r.int(), r.int(), r.uint32(), r.raw(8)).takeIf { r.done }
    } catch (e: Wire.Reader.Short) { null }
}
