package com.velmera.attendance.data

import com.velmera.core.ClassInfoResponse
import com.velmera.core.Mark
import com.velmera.core.NearbyClass

/** Where the student's check-in stands; the screen shows one view per phase. */
sealed interface StudentPhase {
    data object Idle : StudentPhase
    data object Looking : StudentPhase
    /** A class's beacon was heard that this phone hasn't joined: the join form shows. */
    data object NeedsId : StudentPhase
    data object Linking : StudentPhase
    /** The teacher has to approve this phone first. */
    data object Waiting : StudentPhase
    data class Confirming(val className: String) : StudentPhase
    data class Sending(val className: String) : StudentPhase
    data class Done(val className: String, val mark: Mark, val atMillis: Long, val deliveredLater: Boolean) : StudentPhase
    /** The check-in is kept on the phone and goes out when the teacher's phone is in reach. */
    data class Saved(val className: String) : StudentPhase
    data class Problem(val message: String) : StudentPhase
    /** Several joined classes are near: the student picks one. */
    data class Choose(val options: List<NearbyClass>) : StudentPhase
}

/** A class heard nearby that this phone hasn't joined; [info] once the teacher's phone sent it. */
data class UnjoinedClass(
    val classTag: Int,
    val info: ClassInfoResponse? = null,
    val asked: Boolean = false,
    val rssi: Int = 0,
)
