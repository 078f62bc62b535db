package com.velmera.core

import kotlin.random.Random

/**
 * The teacher's front desk: the answer to each frame a student's phone sends while attendance is
 * open, as pure code over the class and its sessions. [StudentLogic] is the student's side.
 */
object Desk {
    /** "2021-00123" and "202100123" are one ID: letters upper-cased, separators dropped. */
    fun normalizeStudentId(raw: String): String = raw.uppercase().filter { it.isLetterOrDigit() }

    /** A card UID as upper-case hex with no separators; "" for a blank one. */
    fun normalizeUid(raw: String): String = raw.uppercase().filter { it in '0'..'9' || it in 'A'..'F' }

    /** What the teacher's phone knows besides the class. */
    class Context(
        val teacherName: String,
        val verifyMode: VerifyMode,
        val now: Long,
        val random: Random = Random.Default,
    )

    /** The reply to send, with the class and its sessions as they stand after the frame. */
    class Answer(val reply: Message, val cls: SchoolClass, val sessions: List<Session>)

    /** Students asked to confirm it's them who didn't use a fingerprint or face, with their answer. */
    fun unconfirmed(cls: SchoolClass, s: Session): List<Pair<Member, Verified?>> =
        s.asked.mapNotNull { id ->
            val member = cls.members.firstOrNull { it.memberId == id } ?: return@mapNotNull null
            val how = s.records.firstOrNull { it.memberId == id }?.verified
            if (how == Verified.BIOMETRIC) null else member to how
        }

    /**
     * Answer [frame] for [cls], whose sessions are [sessions] (the open one has no end). Null for a
     * frame that is not a request, or for another class's request other than a check-in.
     */
    fun answer(cls: SchoolClass, sessions: List<Session>, frame: Message, ctx: Context): Answer? {
        fun reply(m: Message, c: SchoolClass = cls, s: List<Session> = sessions) = Answer(m, c, s)
        return when (frame) {
            is ClassInfoRequest -> if (frame.classTag != cls.classTag) null else reply(ClassInfoResponse(
                cls.name, cls.subject, ctx.teacherName, cls.details.office, cls.details.courseCode,
                cls.details.schedule, cls.details.room, cls.details.courseYear,
            ))
            is NameSearchRequest -> if (frame.classTag != cls.classTag) null else {
                val names = cls.members.map { it.name }
                reply(NameSearchResponse(NameMatch.suggest(frame.text, names).map { names[it] }))
            }
            is PhoneNoticeRequest -> if (frame.classTag != cls.classTag) null
                else reply(PhoneNotice(Ids.b64(frame.publicKey) in cls.warnedKeys))
            is LinkRequest -> if (frame.classTag != cls.classTag) null else link(cls, frame, ctx.now)
                .let { (resp, c) -> reply(resp, c) }
            is CheckIn -> checkIn(cls, sessions, frame, ctx.now).let { (resp, s) -> reply(resp, s = s) }
            is VerifyAsk -> verifyAsk(cls, sessions, frame, ctx).let { (resp, s) -> reply(resp, s = s) }
            is VerifyProof -> verifyProof(cls, sessions, frame).let { (resp, s) -> reply(resp, s = s) }
            else -> null
        }
    }

    private fun link(cls: SchoolClass, req: LinkRequest, now: Long): Pair<LinkResponse, SchoolClass> {
        fun refuse(status: LinkStatus) = LinkResponse(status, null, cls.name, "") to cls
        val typed = req.studentId.trim()
        val id = normalizeStudentId(typed)
        val uid = normalizeUid(req.cardUid)
        val byCard = if (req.via == LinkVia.CARD && uid.isNotEmpty()) cls.members.filter { it.cardUid == uid } else emptyList()
        val byId = if (id.isNotEmpty()) cls.members.filter { normalizeStudentId(it.studentId) == id } else emptyList()
        val names = cls.members.map { it.name }
        val member = when {
            byCard.size == 1 -> byCard[0]
            byId.size == 1 -> byId[0]
            byCard.size > 1 || byId.size > 1 -> return refuse(LinkStatus.AMBIGUOUS)
            // An ID that matches no one falls back to the name the student checked on the form.
            else -> when (val found = NameMatch.find(typed, names)
                .takeUnless { it == NameMatch.Result.None && req.name.isNotBlank() } ?: NameMatch.find(req.name, names)) {
                is NameMatch.Result.Found -> cls.members[found.index]
                is NameMatch.Result.Ambiguous -> return refuse(LinkStatus.AMBIGUOUS)
                NameMatch.Result.None -> return refuse(LinkStatus.NOT_FOUND)
            }
        }
        val key = Ids.b64(req.publicKey)
        // One phone answers for one student only.
        if (cls.members.any { it.memberId != member.memberId && it.publicKey == key } || key in member.deniedKeys) {
            return refuse(LinkStatus.DENIED)
        }
        val updated = when (member.publicKey) {
            key -> member
            // The first phone links at once; another phone waits for the teacher.
            "" -> member.copy(publicKey = key, pendingKey = "", linkedAt = now)
            else -> member.copy(pendingKey = key)
        }
        val updatedClass = if (updated == member) cls else cls.copy(members = cls.members.map { if (it.memberId == member.memberId) updated else it })
        return if (updated.publicKey != key) LinkResponse(LinkStatus.WAITING, null, cls.name, "") to updatedClass
        else LinkResponse(LinkStatus.LINKED, Ids.unhex(member.memberId), cls.name, member.name) to updatedClass
    }

    private fun checkIn(cls: SchoolClass, sessions: List<Session>, frame: CheckIn, now: Long): Pair<CheckInResponse, List<Session>> {
        val body = frame.body
        fun status(s: CheckInStatus) = CheckInResponse(s, null, 0, false) to sessions
        if (body.classTag != cls.classTag) return status(CheckInStatus.WRONG_CLASS)
        val member = cls.members.firstOrNull { it.memberId == Ids.hex(body.memberId) && it.linked }
            ?: return status(CheckInStatus.NOT_LINKED)
        val session = sessions.firstOrNull { it.classId == cls.id && it.sessionTag == body.sessionTag }
            ?: return status(CheckInStatus.UNKNOWN_SESSION)
        if (!Crypto.verify(Ids.unb64(member.publicKey), body.bytes(), frame.signature)) return status(CheckInStatus.BAD_SIGNATURE)
        // The open session takes the current or the previous slot; a closed one any slot it ran.
        val ended = session.endedAt
        val slots = if (ended == null) Tokens.slotAt(now) - 1..Tokens.slotAt(now)
            else Tokens.slotAt(session.startedAt)..Tokens.slotAt(ended)
        if (body.slot !in slots || !Tokens.matches(Ids.unb64(session.secret), body.sessionTag, body.slot, body.token)) {
            return status(CheckInStatus.BAD_TOKEN)
        }
        session.records.firstOrNull { it.memberId == member.memberId }?.let {
            return CheckInResponse(CheckInStatus.DUPLICATE, it.mark, it.atMillis, it.deliveredLater) to sessions
        }
        // A check-in delivered after the session closed counts from when the beacon was heard.
        val at = if (ended == null) now else Tokens.slotStartMillis(body.slot).coerceIn(session.startedAt, ended)
        val mark = if (at > session.startedAt + cls.graceMinutes * 60_000L) Mark.LATE else Mark.PRESENT
        val record = Record(member.memberId, mark, at, Method.PHONE, deliveredLater = ended != null)
        return CheckInResponse(CheckInStatus.ACCEPTED, mark, at, ended != null) to
            sessions.map { if (it.id == session.id) it.copy(records = it.records + record) else it }
    }

    /** The open session of this class and the linked member a signed frame speaks for, if it verifies. */
    private fun signer(cls: SchoolClass, sessions: List<Session>, classTag: Int, sessionTag: Int, memberId: ByteArray,
                       signed: ByteArray, signature: ByteArray): Pair<Session, Member>? {
        if (classTag != cls.classTag) return null
        val session = sessions.firstOrNull { it.classId == cls.id && it.sessionTag == sessionTag && it.endedAt == null } ?: return null
        val member = cls.members.firstOrNull { it.memberId == Ids.hex(memberId) && it.linked } ?: return null
        return if (Crypto.verify(Ids.unb64(member.publicKey), signed, signature)) session to member else null
    }

    private fun verifyAsk(cls: SchoolClass, sessions: List<Session>, frame: VerifyAsk, ctx: Context): Pair<VerifyNeeded, List<Session>> {
        val b = frame.body
        val (session, member) = signer(cls, sessions, b.classTag, b.sessionTag, b.memberId, b.bytes(), frame.signature)
            ?: return VerifyNeeded(false) to sessions
        if (session.records.none { it.memberId == member.memberId }) return VerifyNeeded(false) to sessions
        if (member.memberId in session.asked) return VerifyNeeded(true) to sessions
        val need = when (ctx.verifyMode) {
            VerifyMode.OFF -> false
            VerifyMode.RANDOM -> ctx.random.nextInt(4) == 0
            VerifyMode.ALL -> true
        }
        val updated = if (need) session.copy(asked = session.asked + member.memberId)
            else session.copy(records = session.records.map { if (it.memberId == member.memberId) it.copy(verified = Verified.NONE) else it })
        return VerifyNeeded(need) to sessions.map { if (it.id == session.id) updated else it }
    }

    private fun verifyProof(cls: SchoolClass, sessions: List<Session>, frame: VerifyProof): Pair<VerifyAck, List<Session>> {
        val b = frame.body
        val (session, member) = signer(cls, sessions, b.classTag, b.sessionTag, b.memberId, b.bytes(), frame.signature)
            ?: return VerifyAck(false) to sessions
        if (member.memberId !in session.asked || session.records.none { it.memberId == member.memberId }) {
            return VerifyAck(false) to sessions
        }
        val updated = session.copy(records = session.records.map { if (it.memberId == member.memberId) it.copy(verified = b.how) else it })
        return VerifyAck(true) to sessions.map { if (it.id == session.id) updated else it }
    }
}
