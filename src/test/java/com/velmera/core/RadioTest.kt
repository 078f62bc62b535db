/*
 * Checks the radio layer: the fixed-size beacon, the slot-based tokens it carries, the message
 * frames, signing with SoftwareKeys and Crypto, and Backoff's retry timing. Most tests round-trip
 * a value through encode and decode. Then they change one byte or the length to show that decode
 * returns null instead of throwing.
 */
package com.velmera.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.random.Random

class RadioTest {
    /**
     * A fixed 8-byte token and 16-byte member id, reused by the beacon, frame and signature tests.
     */
    private val token = ByteArray(8) { it.toByte() }
    private val member = ByteArray(16) { (it * 3).toByte() }

    @Test
    fun beaconFitsALegacyAdvertAndRoundTrips() {
        // A count near the top of the unsigned 32-bit range checks that it survives encoding
        // without losing its sign.
        val beacon = Beacon(0x1234, -7, 0xFFFFFFF0L, token)
        val bytes = BeaconCodec.encode(beacon)
        // At 23 bytes the beacon fits inside a 31-byte legacy BLE advertising payload.
        assertEquals(23, bytes.size)
        assertEquals(beacon, BeaconCodec.decode(bytes))
        // A foreign payload, a short one and one with a tail are all dropped.
        assertNull(BeaconCodec.decode(bytes.copyOf().also { it[0] = 'X'.code.toByte() }))
        assertNull(BeaconCodec.decode(bytes.copyOf(22)))
        assertNull(BeaconCodec.decode(bytes + 0))
    }

    @Test
    fun tokensChangeWithTheSlotAndOnlyTheRightOneMatches() {
        // A time of 25 000 ms falls in slot 2. A negative time gives -1, so the slot uses floor
        // division rather than truncation toward zero.
        assertEquals(2L, Tokens.slotAt(25_000))
        assertEquals(-1L, Tokens.slotAt(-1))
        val secret = "secret".toByteArray()
        // The token depends on the secret and on both numeric arguments. Changing any one of them,
        // or cutting the token short, fails the match.
        val t = Tokens.token(secret, 5, 100)
        assertTrue(Tokens.matches(secret, 5, 100, t))
        assertFalse(Tokens.matches(secret, 5, 101, t))
        assertFalse(Tokens.matches(secret, 6, 100, t))
        assertFalse(Tokens.matches("other".toByteArray(), 5, 100, t))
        assertFalse(Tokens.matches(secret, 5, 100, t.copyOf(7)))
    }

    @Test
    fun everyFrameRoundTrips() {
        val frames = listOf(
            LinkRequest(9, "2021-01", byteArrayOf(1, 2, 3), LinkVia.CARD, "04A1"),
            LinkResponse(LinkStatus.LINKED, member, "Math 7", "Ana Cruz"),
            LinkResponse(LinkStatus.NOT_FOUND, null, "", ""),
            CheckIn(CheckInBody(9, 4, 77, token, member), byteArrayOf(9, 9)),
            CheckInResponse(CheckInStatus.ACCEPTED, Mark.LATE, 1_700_000_000_000, true),
            CheckInResponse(CheckInStatus.BAD_TOKEN, null, 0, false),
            ClassInfoRequest(9),
            ClassInfoResponse("Math 7", "Algebra", "Ms. Uy", "Rm 2", "M7", "MWF 8:00", "204", "BSEd 1"),
            NameSearchRequest(9, "ana c"),
            NameSearchResponse(listOf("Ana Cruz", "Ana Diaz")),
            PhoneNoticeRequest(9, byteArrayOf(5)),
            PhoneNotice(true),
            VerifyProof(VerifyBody(9, 4, member, Verified.PIN), byteArrayOf(1)),
            VerifyAck(true),
            VerifyAsk(VerifyAskBody(9, 4, member), byteArrayOf(2)),
            VerifyNeeded(false),
        )
        // Every frame type, including null and empty fields, must come back equal to the original.
        for (m in frames) assertEquals(m, Messages.decode(Messages.encode(m)))
        // Only the first three names go out.
        assertEquals(NameSearchResponse(listOf("a", "b", "c")),
            Messages.decode(Messages.encode(NameSearchResponse(listOf("a", "b", "c", "d")))))
    }

    @Test
    fun shortLongAndUnknownFramesDecodeToNull() {
        // A frame must have its exact length: one byte short or one byte extra both give null.
        val frame = Messages.encode(CheckIn(CheckInBody(9, 4, 77, token, member), byteArrayOf(9, 9)))
        assertNull(Messages.decode(frame.copyOf(frame.size - 1)))
        assertNull(Messages.decode(frame + 0))
        // An unknown type byte and an empty array also give null.
        assertNull(Messages.decode(byteArrayOf(99)))
        assertNull(Messages.decode(ByteArray(0)))
        // An out-of-range status or how code is not a message either.
        assertNull(Messages.decode(byteArrayOf(Messages.TYPE_CHECK_IN_RESPONSE, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)))
    }

    @Test
    fun signaturesVerifyOnlyForTheSignedBytesAndKey() {
        val keys = SoftwareKeys.generate()
        val body = CheckInBody(9, 4, 77, token, member)
        // The signature covers body.bytes(), so a body that differs in one field no longer
        // verifies.
        val sig = keys.signer.sign(body.bytes())
        assertTrue(Crypto.verify(keys.publicKey, body.bytes(), sig))
        assertFalse(Crypto.verify(keys.publicKey, CheckInBody(9, 4, 78, token, member).bytes(), sig))
        assertFalse(Crypto.verify(SoftwareKeys.generate().publicKey, body.bytes(), sig))
        // A key that cannot be parsed gives false instead of an exception.
        assertFalse(Crypto.verify(byteArrayOf(1, 2, 3), body.bytes(), sig))
    }

    @Test
    fun backoffGrowsWithAttemptsWithinItsJitter() {
        // A fixed seed makes the twenty draws repeatable. A negative attempt number falls in the
        // lowest range.
        val random = Random(1)
        repeat(20) {
            assertTrue(Backoff.retryMillis(-3, random) in 400L..600L)
            assertTrue(Backoff.retryMillis(2, random) in 1800L..2700L)
            assertTrue(Backoff.pollMillis(random) in 3000L..4000L)
        }
    }
}
