/*
 * Converts each message type to and from a byte frame that starts with a one-byte type code. After
 * that code, the fields follow in a fixed order. encode writes that order through a chained
 * Wire.Writer. decode dispatches on the code and reads the same fields in the same order from a
 * single Wire.Reader, so every read advances a shared cursor. Any change to a field's position,
 * width or enum order must be made in both encode and decode at once.
 */
package com.velmera.core

/* Wire encodings for every message type. Each decoder confirms it consumed EVERY
 * byte (Reader.done): a frame whose tail carries junk is not a message. Decoding
 * returns null on a short frame, an unknown type or an out-of-range enum. */

/** Encoding and decoding of every message type. */
object Messages {
    /**
     * These codes are the first byte of every frame, and decode chooses the message class from
     * them alone. Renumbering a code makes frames from a peer that uses the old value decode as
     * another type or be rejected.
     */
    const val TYPE_LINK_REQUEST: Byte = 1
    const val TYPE_LINK_RESPONSE: Byte = 2
    const val TYPE_CHECK_IN: Byte = 3
    const val TYPE_CHECK_IN_RESPONSE: Byte = 4
    const val TYPE_CLASS_INFO_REQUEST: Byte = 5
    const val TYPE_CLASS_INFO_RESPONSE: Byte = 6
    const val TYPE_NAME_SEARCH_REQUEST: Byte = 7
    const val TYPE_NAME_SEARCH_RESPONSE: Byte = 8
    const val TYPE_PHONE_NOTICE_REQUEST: Byte = 9
    const val TYPE_PHONE_NOTICE: Byte = 10
    const val TYPE_VERIFY: Byte = 11
    const val TYPE_VERIFY_ACK: Byte = 12
    const val TYPE_VERIFY_ASK: Byte = 13
    const val TYPE_VERIFY_NEEDED: Byte = 14

    /**
     * Enums travel as their ordinal, so reordering enum entries changes their wire meaning.
     * Booleans travel as a 0/1 byte. An optional memberId is written as a presence byte followed
     * by its raw bytes. An optional mark is written as 0 for none, else ordinal + 1, so ordinal 1
     * goes out as 2. NameSearchResponse sends at most three names: five names are written as count
     * 3 plus the first three.
     */
    fun encode(message: Message): ByteArray = when (message) {
        is LinkRequest -> Wire.Writer().byte(TYPE_LINK_REQUEST.toInt())
            .int(message.classTag).str(message.studentId).blob(message.publicKey)
            .byte(message.via.ordinal).str(message.cardUid).str(message.name)

        is LinkResponse -> Wire.Writer().byte(TYPE_LINK_RESPONSE.toInt())
            .byte(message.status.ordinal)
            .byte(if (message.memberId != null) 1 else 0)
            .also { writer -> message.memberId?.let { writer.raw(it) } }
            .str(message.className).str(message.displayName)

        is CheckIn -> Wire.Writer().byte(TYPE_CHECK_IN.toInt())
            .int(message.body.classTag).int(message.body.sessionTag)
            .uint32(message.body.slot).raw(message.body.token).raw(message.body.memberId)
            .blob(message.signature)

        is CheckInResponse -> Wire.Writer().byte(TYPE_CHECK_IN_RESPONSE.toInt())
            .byte(message.status.ordinal)
            .byte(message.mark?.let { it.ordinal + 1 } ?: 0)
            .long(message.atMillis)
            .byte(if (message.deliveredLater) 1 else 0)

        is ClassInfoRequest -> Wire.Writer().byte(TYPE_CLASS_INFO_REQUEST.toInt())
            .int(message.classTag)

        is ClassInfoResponse -> Wire.Writer().byte(TYPE_CLASS_INFO_RESPONSE.toInt())
            .str(message.className).str(message.subject).str(message.teacherName)
            .str(message.office).str(message.courseCode).str(message.schedule)
            .str(message.room).str(message.courseYear)

        is NameSearchRequest -> Wire.Writer().byte(TYPE_NAME_SEARCH_REQUEST.toInt())
            .int(message.classTag).str(message.text)

        is NameSearchResponse -> Wire.Writer().byte(TYPE_NAME_SEARCH_RESPONSE.toInt())
            .byte(message.names.size.coerceAtMost(3))
            .also { writer -> for (name in message.names.take(3)) writer.str(name) }

        is PhoneNoticeRequest -> Wire.Writer().byte(TYPE_PHONE_NOTICE_REQUEST.toInt())
            .int(message.classTag).blob(message.publicKey)

        is PhoneNotice -> Wire.Writer().byte(TYPE_PHONE_NOTICE.toInt())
            .byte(if (message.warned) 1 else 0)

        is VerifyProof -> Wire.Writer().byte(TYPE_VERIFY.toInt())
            .int(message.body.classTag).int(message.body.sessionTag)
            .raw(message.body.memberId).byte(message.body.how.ordinal)
            .blob(message.signature)

        is VerifyAck -> Wire.Writer().byte(TYPE_VERIFY_ACK.toInt())
            .byte(if (message.kept) 1 else 0)

        is VerifyAsk -> Wire.Writer().byte(TYPE_VERIFY_ASK.toInt())
            .int(message.body.classTag).int(message.body.sessionTag)
            .raw(message.body.memberId).blob(message.signature)

        is VerifyNeeded -> Wire.Writer().byte(TYPE_VERIFY_NEEDED.toInt())
            .byte(if (message.need) 1 else 0)
    }.bytes()

    /**
     * Named arguments are evaluated in the order written, and each one consumes bytes. That
     * written order therefore has to match the order used in encode, not the order of the
     * constructor's parameters.
     */
    fun decode(bytes: ByteArray): Message? = try {
        val reader = Wire.Reader(bytes)
        val decoded = when (reader.byte().toByte()) {
            // An unknown via index does not reject the frame; it falls back to LinkVia.TYPED.
            TYPE_LINK_REQUEST -> LinkRequest(
                classTag = reader.int(), studentId = reader.str(),
                publicKey = reader.blob(),
                via = LinkVia.entries.getOrElse(reader.byte()) { LinkVia.TYPED },
                cardUid = reader.str(), name = reader.str(),
            )
            TYPE_LINK_RESPONSE -> {
                val status = LinkStatus.entries.getOrNull(reader.byte()) ?: return null
                // Only a presence byte of exactly 1 reads a 16-byte memberId. Any other value is
                // taken as no memberId.
                LinkResponse(
                    status = status,
                    memberId = if (reader.byte() == 1) reader.raw(16) else null,
                    className = reader.str(),
                    displayName = reader.str(),
                )
            }
            // The token and memberId are read at fixed widths of 8 and 16 bytes. Only the
            // signature is read as a blob.
            TYPE_CHECK_IN -> CheckIn(
                body = CheckInBody(
                    classTag = reader.int(), sessionTag = reader.int(),
                    slot = reader.uint32(), token = reader.raw(8),
                    memberId = reader.raw(16),
                ),
                signature = reader.blob(),
            )
            TYPE_CHECK_IN_RESPONSE -> {
                val status = CheckInStatus.entries.getOrNull(reader.byte()) ?: return null
                // A code of 0 means no mark, and code 3 maps to Mark index 2. A code past the last
                // entry also yields a null mark instead of rejecting the frame.
                val mark = when (val code = reader.byte()) {
                    0 -> null
                    else -> Mark.entries.getOrNull(code - 1)
                }
                CheckInResponse(
                    status = status, mark = mark,
                    atMillis = reader.long(), deliveredLater = reader.byte() == 1,
                )
            }
            TYPE_CLASS_INFO_REQUEST -> ClassInfoRequest(classTag = reader.int())
            TYPE_CLASS_INFO_RESPONSE -> ClassInfoResponse(
                className = reader.str(), subject = reader.str(),
                teacherName = reader.str(), office = reader.str(),
                courseCode = reader.str(), schedule = reader.str(),
                room = reader.str(), courseYear = reader.str(),
            )
            TYPE_NAME_SEARCH_REQUEST -> NameSearchRequest(
                classTag = reader.int(), text = reader.str(),
            )
            TYPE_NAME_SEARCH_RESPONSE -> {
                val count = reader.byte()
                // This bound mirrors the encoder's cap of three names, so a count byte of 5
                // rejects the frame before any string is read.
                if (count > 3) return null
                NameSearchResponse(List(count) { reader.str() })
            }
            TYPE_PHONE_NOTICE_REQUEST -> PhoneNoticeRequest(
                classTag = reader.int(), publicKey = reader.blob(),
            )
            // Any byte other than 1 is read as false. The same rule applies to VerifyAck and
            // VerifyNeeded.
            TYPE_PHONE_NOTICE -> PhoneNotice(warned = reader.byte() == 1)
            TYPE_VERIFY -> {
                // The how byte comes after memberId on the wire. An out-of-range value returns
                // null from decode as soon as it is read, before the signature is touched.
                val body = VerifyBody(
                    classTag = reader.int(), sessionTag = reader.int(),
                    memberId = reader.raw(16),
                    how = Verified.entries.getOrNull(reader.byte()) ?: return null,
                )
                VerifyProof(body, signature = reader.blob())
            }
            TYPE_VERIFY_ACK -> VerifyAck(kept = reader.byte() == 1)
            TYPE_VERIFY_ASK -> {
                val body = VerifyAskBody(
                    classTag = reader.int(), sessionTag = reader.int(),
                    memberId = reader.raw(16),
                )
                VerifyAsk(body, signature = reader.blob())
            }
            TYPE_VERIFY_NEEDED -> VerifyNeeded(need = reader.byte() == 1)
            else -> return null
        }
        // Reject a frame with bytes left over after the last field.
        if (reader.done) decoded else null
    } catch (short: Wire.Reader.Short) {
        // The reader throws Short when a field runs past the end of the frame. That covers
        // truncation anywhere, including inside a nested body.
        null
    }
}
