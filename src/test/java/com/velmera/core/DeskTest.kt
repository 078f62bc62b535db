/*
 * Exercises Desk.answer, which takes a class, its sessions, a request and a Desk.Context of
 * teacher name, verify mode, time and Random, and returns null or a result carrying a reply with
 * the updated class and sessions. Tests chain calls by feeding the returned sessions into the next
 * answer. checkIn() builds a signed CheckInBody from the shared secret's token for a slot, and
 * each of its parameters can be bent to produce one particular refusal. Attendance.summarize and
 * Desk.unconfirmed then read the resulting session records.
 */
package com.velmera.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.random.Random

class DeskTest {
    /**
     * Start time in epoch milliseconds; every other time here is an offset from it.
     */
    private val start = 1_000_000_000L
    private val secret = ByteArray(32) { 4 }
    private val ana = SoftwareKeys.generate()
    /**
     * The linked member's 32-character hex id, which is unhexed into request bodies.
     */
    private val anaId = "0a".repeat(16)
    /**
     * Requests must carry classTag 9, graceMinutes 10 sets where present turns into late, and only
     * the first member is linked.
     */
    private val cls = SchoolClass(
        "c", "Math 7", "Algebra", classTag = 9, graceMinutes = 10,
        details = ClassDetails(courseYear = "Grade 7", room = "204"),
        members = listOf(
            Member(anaId, "2021-01", "Cruz, Ana", publicKey = Ids.b64(ana.publicKey)),
            Member("0b".repeat(16), "2021-02", "Reyes, Ben"),
        ),
    )
    /**
     * The open session has tag 5; the earlier one, tag 4, started a day before (86,400,000 ms) and
     * has ended; both use the same secret.
     */
    private val open = Session("s", "c", start, sessionTag = 5, secret = Ids.b64(secret))
    private val earlier = Session("e", "c", start - 86_400_000, start - 80_000_000, sessionTag = 4, secret = Ids.b64(secret))
    private val sessions = listOf(earlier, open)
    /**
     * Random(3) makes the RANDOM pick repeatable, and the default time is one minute into the open
     * session.
     */
    private fun ctx(now: Long = start + 60_000, mode: VerifyMode = VerifyMode.OFF) = Desk.Context("Ms. Uy", mode, now, Random(3))

    /**
     * The defaults give a valid check-in; changing one parameter breaks exactly one part of it:
     * key, session tag, slot or class tag.
     */
    private fun checkIn(now: Long, keys: SoftwareKeys = ana, tag: Int = 5, slot: Long = Tokens.slotAt(now), classTag: Int = 9): CheckIn {
        val body = CheckInBody(classTag, tag, slot, Tokens.token(secret, tag, slot), Ids.unhex(anaId))
        // The signature covers body.bytes(), so signing with another key fails only the signature
        // check while the body itself stays valid.
        return CheckIn(body, keys.signer.sign(body.bytes()))
    }

    @Test
    fun classInfoAndNameSearchAnswerForThisClassOnly() {
        val info = Desk.answer(cls, sessions, ClassInfoRequest(9), ctx())!!.reply as ClassInfoResponse
        assertEquals(listOf("Math 7", "Algebra", "Ms. Uy", "204", "Grade 7"), listOf(info.className, info.subject, info.teacherName, info.room, info.courseYear))
        // The lowercase query matches the stored name, so the search ignores case.
        assertEquals(NameSearchResponse(listOf("Reyes, Ben")), Desk.answer(cls, sessions, NameSearchRequest(9, "reyes"), ctx())!!.reply)
        // For the wrong class tag 8, answer returns null rather than a reply.
        assertNull(Desk.answer(cls, sessions, ClassInfoRequest(8), ctx()))
    }

    @Test
    fun linkingTakesAFirstPhoneAndHoldsAnotherForApproval() {
        val phone = SoftwareKeys.generate()
        // "Ben Reyes", in first-last order, still finds the stored "Reyes, Ben".
        val linked = Desk.answer(cls, sessions, LinkRequest(9, "Ben Reyes", phone.publicKey), ctx())!!
        assertEquals(LinkResponse(LinkStatus.LINKED, Ids.unhex("0b".repeat(16)), "Math 7", "Reyes, Ben"), linked.reply)
        assertEquals(Ids.b64(phone.publicKey), linked.cls.members[1].publicKey)

        val other = SoftwareKeys.generate()
        // The first member already has a key, so the new key goes to pendingKey while publicKey
        // stays as it was.
        val waiting = Desk.answer(cls, sessions, LinkRequest(9, "2021-01", other.publicKey, LinkVia.SCANNED), ctx())!!
        assertEquals(LinkStatus.WAITING, (waiting.reply as LinkResponse).status)
        assertEquals(Ids.b64(other.publicKey), waiting.cls.members[0].pendingKey)
        assertEquals(Ids.b64(ana.publicKey), waiting.cls.members[0].publicKey)

        // DENIED when a key already linked to one member asks for another; NOT_FOUND when the name
        // matches no member.
        assertEquals(LinkStatus.DENIED, (Desk.answer(cls, sessions, LinkRequest(9, "2021-02", ana.publicKey), ctx())!!.reply as LinkResponse).status)
        assertEquals(LinkStatus.NOT_FOUND, (Desk.answer(cls, sessions, LinkRequest(9, "Dan Uy", other.publicKey), ctx())!!.reply as LinkResponse).status)
    }

    @Test
    fun phoneNoticeTellsAWarnedPhone() {
        val warned = cls.copy(warnedKeys = listOf(Ids.b64(byteArrayOf(1, 2))))
        // Warned keys are kept as base64, while the request carries raw bytes.
        assertEquals(PhoneNotice(true), Desk.answer(warned, sessions, PhoneNoticeRequest(9, byteArrayOf(1, 2)), ctx())!!.reply)
        assertEquals(PhoneNotice(false), Desk.answer(warned, sessions, PhoneNoticeRequest(9, byteArrayOf(3)), ctx())!!.reply)
    }

    @Test
    fun checkInsArePresentThenLateAndOnlyOnce() {
        val early = Desk.answer(cls, sessions, checkIn(start + 60_000), ctx())!!
        // Accepted at one minute, within the 10-minute grace: PRESENT, with the time it was heard.
        assertEquals(CheckInResponse(CheckInStatus.ACCEPTED, Mark.PRESENT, start + 60_000, false), early.reply)
        // Fed the returned sessions, a second check-in is DUPLICATE and keeps the first mark and
        // time.
        val again = Desk.answer(cls, early.sessions, checkIn(start + 120_000), ctx(start + 120_000))!!
        assertEquals(CheckInResponse(CheckInStatus.DUPLICATE, Mark.PRESENT, start + 60_000, false), again.reply)

        // At 11 minutes, past the 10-minute grace, the mark is LATE.
        val late = Desk.answer(cls, sessions, checkIn(start + 11 * 60_000), ctx(start + 11 * 60_000))!!
        assertEquals(Mark.LATE, (late.reply as CheckInResponse).mark)
        val summary = Attendance.summarize(cls, late.sessions[1])
        // No one present, one late, one absent, one in the room (the late student) and two members
        // in all.
        assertEquals(listOf(0, 1, 1, 1, 2), listOf(summary.present.size, summary.late.size, summary.absent.size, summary.inRoom, summary.total))
        assertEquals("Reyes, Ben", summary.absent.single().name)
    }

    @Test
    fun aCheckInOfAnEarlierSessionIsDeliveredLater() {
        val heardAt = earlier.startedAt + 30_000
        val answer = Desk.answer(cls, sessions, checkIn(heardAt, tag = 4), ctx())!!
        // Tag 4 targets the ended session: the accepted time is the start of the heard slot, not
        // now, and the last field is true.
        assertEquals(CheckInResponse(CheckInStatus.ACCEPTED, Mark.PRESENT, Tokens.slotStartMillis(Tokens.slotAt(heardAt)), true), answer.reply)
        assertEquals(listOf("Cruz, Ana"), Attendance.summarize(cls, answer.sessions[0]).deliveredLater.map { it.name })
    }

    @Test
    fun badCheckInsAreRefusedWithTheirReason() {
        val now = start + 60_000
        fun status(frame: CheckIn, c: SchoolClass = cls) = (Desk.answer(c, sessions, frame, ctx(now))!!.reply as CheckInResponse).status
        assertEquals(CheckInStatus.WRONG_CLASS, status(checkIn(now, classTag = 8)))
        assertEquals(CheckInStatus.UNKNOWN_SESSION, status(checkIn(now, tag = 77)))
        assertEquals(CheckInStatus.BAD_SIGNATURE, status(checkIn(now, keys = SoftwareKeys.generate())))
        // A slot five steps behind now gives BAD_TOKEN even though its token is correct for that
        // slot.
        assertEquals(CheckInStatus.BAD_TOKEN, status(checkIn(now, slot = Tokens.slotAt(now) - 5)))
        // With publicKey empty on every member, even a valid signature gets NOT_LINKED.
        assertEquals(CheckInStatus.NOT_LINKED, status(checkIn(now), cls.copy(members = cls.members.map { it.copy(publicKey = "") })))
    }

    @Test
    fun ownerChecksFollowTheVerifyModeAndListWhoDidNotUseABiometric() {
        val now = start + 60_000
        val checked = Desk.answer(cls, sessions, checkIn(now), ctx(now))!!.sessions
        val askBody = VerifyAskBody(9, 5, Ids.unhex(anaId))
        val ask = VerifyAsk(askBody, ana.signer.sign(askBody.bytes()))
        // OFF answers no; ALL answers yes and records the member as asked with no proof yet, so
        // unconfirmed pairs that member with null.
        assertEquals(VerifyNeeded(false), Desk.answer(cls, checked, ask, ctx(now, VerifyMode.OFF))!!.reply)
        val asked = Desk.answer(cls, checked, ask, ctx(now, VerifyMode.ALL))!!
        assertEquals(VerifyNeeded(true), asked.reply)
        assertEquals(listOf(cls.members[0] to null), Desk.unconfirmed(cls, asked.sessions[1]))

        val proofBody = VerifyBody(9, 5, Ids.unhex(anaId), Verified.PIN)
        val proof = Desk.answer(cls, asked.sessions, VerifyProof(proofBody, ana.signer.sign(proofBody.bytes())), ctx(now))!!
        assertEquals(VerifyAck(true), proof.reply)
        // A PIN proof is acknowledged, but the member still counts as unconfirmed, now paired with
        // PIN.
        assertEquals(listOf(cls.members[0] to Verified.PIN), Desk.unconfirmed(cls, proof.sessions[1]))
        // A proof signed by another key is not kept.
        val forged = VerifyProof(proofBody, SoftwareKeys.generate().signer.sign(proofBody.bytes()))
        assertEquals(VerifyAck(false), Desk.answer(cls, asked.sessions, forged, ctx(now))!!.reply)
        // About one in four is asked at random.
        val picked = (1..400).count { i ->
            Desk.answer(cls, checked, ask, Desk.Context("", VerifyMode.RANDOM, now, Random(i)))!!.reply == VerifyNeeded(true)
        }
        // With 400 seeds at one in four, about 100 are expected; 60..140 allows for the spread.
        assertTrue(picked in 60..140)
    }
}
