/*
 * Exercises StudentLogic step by step over StudentVault values. Each call takes a vault plus a
 * beacon, link response or answer, and gives back a new vault or a StudentStep carrying one, so
 * the tests feed the returned vault into the next call. One set of software keys signs throughout,
 * so check-ins can be verified against keys.publicKey.
 */
package com.velmera.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StudentLogicTest {
    private val keys = SoftwareKeys.generate()
    private val memberId = ByteArray(16) { 7 }
    private val beacon = Beacon(9, 4, 77, ByteArray(8) { 1 })
    /**
     * Built through onLinked with a LINKED response, so most tests start from a vault that already
     * holds class 9 under a member id of sixteen 7s.
     */
    private val linked = StudentLogic.onLinked(
        StudentVault(), 9, LinkResponse(LinkStatus.LINKED, memberId, "Math 7", "Ana Cruz"),
    )

    @Test
    fun aBeaconOfAnUnlinkedClassAsksToLink() {
        // An empty vault knows no class 9, so the beacon comes back inside NeedsLink instead of
        // producing a check-in.
        assertEquals(StudentStep.NeedsLink(beacon), StudentLogic.onBeacon(StudentVault(), beacon, keys.signer))
        // A refused link leaves the vault as it was.
        assertEquals(StudentVault(), StudentLogic.onLinked(StudentVault(), 9, LinkResponse(LinkStatus.WAITING, null, "", "")))
    }

    @Test
    fun aCheckInIsSignedQueuedAndAnsweredOnce() {
        val send = StudentLogic.onBeacon(linked, beacon, keys.signer) as StudentStep.Send
        assertEquals(LinkedClass(9, "Math 7", Ids.hex(memberId), "Ana Cruz"), send.link)
        assertEquals(1, send.vault.pending.size)
        val sent = Messages.decode(send.payloads.single()) as CheckIn
        // The signed body takes class 9, session 4, 77 and the token from the beacon, and the
        // member id from the link.
        assertEquals(CheckInBody(9, 4, 77, beacon.token, memberId), sent.body)
        // Verifying over body.bytes() shows the signer signed exactly these encoded bytes.
        assertTrue(Crypto.verify(keys.publicKey, sent.body.bytes(), sent.signature))

        // A retry before the answer sends the very same bytes.
        val again = StudentLogic.onBeacon(send.vault, beacon, keys.signer) as StudentStep.Send
        // contentEquals is needed because arrays compare by identity with ==.
        assertTrue(again.payloads.single().contentEquals(send.payloads.single()))

        // An ACCEPTED answer empties pending, and a later beacon for the same class and session
        // then gives AlreadyIn with the recorded LATE mark instead of a new send.
        val answered = StudentLogic.onAnswer(send.vault, sent, CheckInResponse(CheckInStatus.ACCEPTED, Mark.LATE, 5, false))
        assertEquals(emptyList<PendingCheckIn>(), answered.pending)
        val done = DoneCheckIn(9, 4, Mark.LATE, 5, false)
        assertEquals(StudentStep.AlreadyIn(done, send.link, emptyList()), StudentLogic.onBeacon(answered, beacon, keys.signer))
    }

    @Test
    fun answersDropOrForgetWhatCanNoLongerSucceed() {
        val send = StudentLogic.onBeacon(linked, beacon, keys.signer) as StudentStep.Send
        val sent = Messages.decode(send.payloads.single()) as CheckIn
        val badToken = StudentLogic.onAnswer(send.vault, sent, CheckInResponse(CheckInStatus.BAD_TOKEN, null, 0, false))
        // BAD_TOKEN drops only the pending check-in and gives back exactly the linked vault, while
        // NOT_LINKED forgets the class altogether, the same as forget.
        assertEquals(linked, badToken)
        val notLinked = StudentLogic.onAnswer(send.vault, sent, CheckInResponse(CheckInStatus.NOT_LINKED, null, 0, false))
        assertEquals(StudentVault(), notLinked)
        assertEquals(StudentVault(), StudentLogic.forget(send.vault, 9))
    }

    @Test
    fun pendingCheckInsOfEarlierSessionsGoAlong() {
        val first = StudentLogic.onBeacon(linked, beacon, keys.signer) as StudentStep.Send
        // A session 5 beacon while session 4 is still pending sends both, with the older payload
        // first and byte for byte unchanged.
        val next = StudentLogic.onBeacon(first.vault, Beacon(9, 5, 90, beacon.token), keys.signer) as StudentStep.Send
        assertEquals(2, next.payloads.size)
        assertTrue(next.payloads.first().contentEquals(first.payloads.single()))
    }

    @Test
    fun nearbyClassesFlagOnlyAClearlyClosestOne() {
        val vault = StudentVault(classes = listOf(
            LinkedClass(1, "Science", "00", "A"), LinkedClass(2, "art", "00", "A"), LinkedClass(3, "Math", "00", "A"),
        ))
        val heard = listOf(
            Heard(1, -80, 1_000), Heard(1, -50, 9_000), Heard(2, -70, 9_500),
            Heard(3, -40, 500), Heard(4, -30, 9_000),
        )
        // With now at 10_000, the readings at 1_000 and 500 do not appear in the result, and class
        // 4 is left out because it is not linked. Class 1 is flagged closest because its -50
        // stands ahead of art's -70.
        val near = nearbyClasses(vault, heard, now = 10_000)
        assertEquals(listOf(2 to false, 1 to true), near.map { it.linked.classTag to it.closest })
        assertEquals(listOf(-70, -50), near.map { it.rssi })
        // clearlyClosest gives an index only when one value clearly leads: -60 against -65 gives
        // null, a single reading gives null, and -50 against -70 gives index 0.
        assertNull(clearlyClosest(listOf(-60, -70, -65)))
        assertNull(clearlyClosest(listOf(-60)))
        assertEquals(0, clearlyClosest(listOf(-50, -70)))
    }
}
