/*
 * Defines the frames a student's phone and the teacher's desk exchange: requests for class info,
 * name search, phone notice, linking, check-in and the owner check, each paired with a reply that
 * Desk.answer builds. The three signed bodies turn themselves into bytes headed by a type byte,
 * and the desk checks the student's signature over exactly those bytes. Classes holding byte
 * arrays override equals to compare array contents, and their hashCode uses only fields that
 * equals also compares.
 */
package com.velmera.core

/** One frame between a student's phone and the teacher's desk; [Messages] encodes and decodes it. */
sealed interface Message

/**
 * Desk.link gives LINKED for the member's own key, WAITING when another key becomes pendingKey,
 * DENIED for a key held by another member or refused, AMBIGUOUS for several matches and NOT_FOUND
 * for none.
 */
enum class LinkStatus { LINKED, WAITING, NOT_FOUND, AMBIGUOUS, DENIED }

/**
 * Desk.checkIn tests these in the order WRONG_CLASS, NOT_LINKED, UNKNOWN_SESSION, BAD_SIGNATURE,
 * BAD_TOKEN, DUPLICATE, and gives ACCEPTED only after all pass.
 */
enum class CheckInStatus {
    ACCEPTED, DUPLICATE, NOT_LINKED, WRONG_CLASS, UNKNOWN_SESSION, BAD_TOKEN, BAD_SIGNATURE,
}

/** How a student named themself when joining a class. */
enum class LinkVia { TYPED, SCANNED, CARD }

/** How strongly the phone's owner was confirmed. */
enum class Verified { NONE, BIOMETRIC, PIN, UNMATCHED, FAILED }

class LinkRequest(
    val classTag: Int,
    val studentId: String,
    val publicKey: ByteArray,
    val via: LinkVia = LinkVia.TYPED,
    val cardUid: String = "",
    /** The name the student checked on the form; matched when the ID matches no one. */
    val name: String = "",
) : Message {
    /**
     * ByteArray's own equals compares identity, so the key is compared by content through
     * sameBytes.
     */
    override fun equals(other: Any?): Boolean = other is LinkRequest && classTag == other.classTag &&
        studentId == other.studentId && sameBytes(publicKey, other.publicKey) &&
        via == other.via && cardUid == other.cardUid && name == other.name

    /**
     * Only classTag and studentId are hashed; both are in equals, so equal requests always hash
     * alike.
     */
    override fun hashCode(): Int = classTag * 31 + studentId.hashCode()
}

class LinkResponse(
    val status: LinkStatus,
    val memberId: ByteArray?,
    val className: String,
    val displayName: String,
) : Message {
    /**
     * memberId is null on every refusal and on WAITING; only LINKED carries the member's ID bytes.
     */
    override fun equals(other: Any?): Boolean = other is LinkResponse && status == other.status &&
        sameBytes(memberId, other.memberId) && className == other.className &&
        displayName == other.displayName

    override fun hashCode(): Int = status.hashCode() * 31 + className.hashCode()
}

/** The signed part of a check-in. */
class CheckInBody(
    val classTag: Int,
    val sessionTag: Int,
    val slot: Long,
    val token: ByteArray,
    val memberId: ByteArray,
) {
    /**
     * The layout is type byte, classTag, sessionTag, slot as unsigned 32 bits, token and memberId,
     * with no length fields; changing the order breaks signatures made over the old layout.
     */
    fun bytes(): ByteArray = Wire.Writer().byte(Messages.TYPE_CHECK_IN.toInt())
        .int(classTag).int(sessionTag).uint32(slot).raw(token).raw(memberId).bytes()

    /**
     * Two bodies are equal exactly when their encoded bytes are.
     */
    override fun equals(other: Any?): Boolean = other is CheckInBody && sameBytes(bytes(), other.bytes())
    override fun hashCode(): Int = bytes().contentHashCode()
}

class CheckIn(val body: CheckInBody, val signature: ByteArray) : Message {
    override fun equals(other: Any?): Boolean =
        other is CheckIn && body == other.body && sameBytes(signature, other.signature)

    override fun hashCode(): Int = body.hashCode()
}

/**
 * Refusals carry a null mark and atMillis 0; DUPLICATE repeats the earlier record's mark and time.
 */
data class CheckInResponse(
    val status: CheckInStatus,
    val mark: Mark?,
    val atMillis: Long,
    val deliveredLater: Boolean,
) : Message

data class ClassInfoRequest(val classTag: Int) : Message

data class ClassInfoResponse(
    val className: String,
    val subject: String,
    val teacherName: String,
    val office: String,
    val courseCode: String,
    val schedule: String,
    val room: String,
    val courseYear: String,
) : Message

data class NameSearchRequest(val classTag: Int, val text: String) : Message

data class NameSearchResponse(val names: List<String>) : Message

class PhoneNoticeRequest(val classTag: Int, val publicKey: ByteArray) : Message {
    override fun equals(other: Any?): Boolean = other is PhoneNoticeRequest &&
        classTag == other.classTag && sameBytes(publicKey, other.publicKey)

    /**
     * Hashing classTag alone stays consistent with equals.
     */
    override fun hashCode(): Int = classTag
}

data class PhoneNotice(val warned: Boolean) : Message

/** The signed part of an owner check's answer. */
class VerifyBody(val classTag: Int, val sessionTag: Int, val memberId: ByteArray, val how: Verified) {
    /**
     * how is written as its ordinal, so reordering Verified changes both the signed bytes and
     * their meaning.
     */
    fun bytes(): ByteArray = Wire.Writer().byte(Messages.TYPE_VERIFY.toInt())
        .int(classTag).int(sessionTag).raw(memberId).byte(how.ordinal).bytes()

    override fun equals(other: Any?): Boolean = other is VerifyBody && sameBytes(bytes(), other.bytes())
    override fun hashCode(): Int = bytes().contentHashCode()
}

class VerifyProof(val body: VerifyBody, val signature: ByteArray) : Message {
    override fun equals(other: Any?): Boolean =
        other is VerifyProof && body == other.body && sameBytes(signature, other.signature)

    override fun hashCode(): Int = body.hashCode()
}

/**
 * kept is true only when the member was asked and already has a record in the open session.
 */
data class VerifyAck(val kept: Boolean) : Message

/** The signed part of a student's question whether the desk wants an owner check. */
class VerifyAskBody(val classTag: Int, val sessionTag: Int, val memberId: ByteArray) {
    fun bytes(): ByteArray = Wire.Writer().byte(Messages.TYPE_VERIFY_ASK.toInt())
        .int(classTag).int(sessionTag).raw(memberId).bytes()

    override fun equals(other: Any?): Boolean = other is VerifyAskBody && sameBytes(bytes(), other.bytes())
    override fun hashCode(): Int = bytes().contentHashCode()
}

class VerifyAsk(val body: VerifyAskBody, val signature: ByteArray) : Message {
    override fun equals(other: Any?): Boolean =
        other is VerifyAsk && body == other.body && sameBytes(signature, other.signature)

    override fun hashCode(): Int = body.hashCode()
}

/**
 * need is true when the member was already asked or the verify mode picks them; it is false for an
 * unverified frame.
 */
data class VerifyNeeded(val need: Boolean) : Message
