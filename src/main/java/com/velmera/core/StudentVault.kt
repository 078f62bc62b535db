package com.velmera.core

import kotlinx.serialization.Serializable

/** What a student's phone keeps: the classes it joined and its check-ins, sent and waiting. */
@Serializable
data class StudentVault(
    val classes: List<LinkedClass> = emptyList(),
    val pending: List<PendingCheckIn> = emptyList(),
    val done: List<DoneCheckIn> = emptyList(),
)

/** A class this phone joined: [memberId] is the hex id the teacher's list gave it. */
@Serializable
data class LinkedClass(
    val classTag: Int,
    val className: String,
    val memberId: String,
    val displayName: String,
)

/** A signed check-in frame ([payload], Base64) not yet answered by the desk. */
@Serializable
data class PendingCheckIn(val classTag: Int, val sessionTag: Int, val payload: String)

@Serializable
data class DoneCheckIn(
    val classTag: Int,
    val sessionTag: Int,
    val mark: Mark,
    val atMillis: Long,
    val deliveredLater: Boolean,
)

/** What the student's phone does about a beacon it heard. */
sealed interface StudentStep {
    data class NeedsLink(val beacon: Beacon) : StudentStep
    data class AlreadyIn(val done: DoneCheckIn, val link: LinkedClass, val others: List<ByteArray>) : StudentStep
    data class Send(val vault: StudentVault, val link: LinkedClass, val payloads: List<ByteArray>) : StudentStep
}

/** One beacon reading of a class. */
data class Heard(val classTag: Int, val rssi: Int, val atMillis: Long)

/** A joined class heard nearby; [closest] when it clearly beats every other one. */
data class NearbyClass(val linked: LinkedClass, val rssi: Int, val closest: Boolean)
