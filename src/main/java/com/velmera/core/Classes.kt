package com.velmera.core

import kotlinx.serialization.Serializable

/** A student's mark in one session; no record at all means absent. */
enum class Mark { PRESENT, LATE }

/** How a record was made: the student's phone, or the teacher by hand. */
enum class Method { PHONE, MANUAL }

/** One row of an imported class list. */
data class RosterEntry(val studentId: String, val name: String, val sex: String, val cardUid: String = "")

/** A student on a teacher's class list; [publicKey] is the linked phone's key (Base64 SPKI). */
@Serializable
data class Member(
    val memberId: String,
    val studentId: String,
    val name: String,
    val sex: String = "",
    val courseYear: String = "",
    val cardUid: String = "",
    val publicKey: String = "",
    /** A phone that asked to join as this student and waits for the teacher's approval. */
    val pendingKey: String = "",
    /** When [publicKey] was linked. */
    val linkedAt: Long = 0,
    /** Phones the teacher didn't approve as this student; their requests stay refused. */
    val deniedKeys: List<String> = emptyList(),
) {
    val linked: Boolean get() = publicKey.isNotEmpty()
}

/** The marks written in exported files: late is always "L". */
@Serializable
data class MarkStyle(val present: String = "P", val absent: String = "A") {
    fun of(mark: Mark?): String = when (mark) {
        null -> absent
        Mark.PRESENT -> present
        Mark.LATE -> "L"
    }

    val legend: String get() = "$present = present · L = late · $absent = absent"
}

/** What the class record and the student's class card show about a class. */
@Serializable
data class ClassDetails(
    val courseYear: String = "",
    val courseCode: String = "",
    val schedule: String = "",
    val room: String = "",
    val office: String = "",
    val marks: MarkStyle = MarkStyle(),
    /** The format this class's records are exported in. */
    val export: ExportFormat = ExportFormat.PRESENCIA,
) {
    fun headerFacts(school: String, teacher: String, name: String, subject: String): List<Pair<String, String>> =
        listOf(
            "School" to school, "Teacher" to teacher, "Class" to name, "Subject" to subject,
            "Course & year" to courseYear, "Course code" to courseCode, "Schedule" to schedule,
            "Room" to room,
        )
}

@Serializable
data class SchoolClass(
    val id: String,
    val name: String,
    val subject: String = "",
    val members: List<Member> = emptyList(),
    val details: ClassDetails = ClassDetails(),
    /** The class's number in beacons and frames. */
    val classTag: Int = 0,
    /** Minutes after the start when a check-in counts as late. */
    val graceMinutes: Int = 15,
    /** Phone keys the teacher unlinked with a warning; those phones are told so. */
    val warnedKeys: List<String> = emptyList(),
)

/** One student's check-in (or hand mark) in a session. */
@Serializable
data class Record(
    val memberId: String,
    val mark: Mark,
    val atMillis: Long,
    val method: Method = Method.PHONE,
    val verified: Verified? = null,
    val deliveredLater: Boolean = false,
)

/** One attendance of a class; [secret] (Base64) keys the beacon's tokens while it is open. */
@Serializable
data class Session(
    val id: String,
    val classId: String,
    val startedAt: Long,
    val endedAt: Long? = null,
    val records: List<Record> = emptyList(),
    val sessionTag: Int = 0,
    val secret: String = "",
    /** Members the desk asked to confirm it's them. */
    val asked: List<String> = emptyList(),
)
