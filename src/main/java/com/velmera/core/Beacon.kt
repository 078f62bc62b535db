package com.velmera.core

/** What a teacher's phone advertises while attendance is open: [BeaconCodec] puts it on air. */
class Beacon(val classTag: Int, val sessionTag: Int, val slot: Long, val token: ByteArray) {
    override fun equals(other: Any?): Boolean = other is Beacon && classTag == other.classTag &&
        sessionTag == other.sessionTag && slot == other.slot && sameBytes(token, other.token)

    override fun hashCode(): Int = (classTag * 31 + sessionTag) * 31 + slot.hashCode()
}
