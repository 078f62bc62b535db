package com.velmera.core

/** Who is in, late or missing in one session of a class. */
object Attendance {
    class Summary(
        val present: List<Member>,
        val late: List<Member>,
        val absent: List<Member>,
        val deliveredLater: List<Member>,
    ) {
        val inRoom: Int get() = present.size + late.size
        val total: Int get() = inRoom + absent.size
    }

    /** One live check-in: [newPhone] when the phone was linked during this session. */
    data class Entry(val record: Record, val member: Member, val newPhone: Boolean)

    fun summarize(cls: SchoolClass, s: Session): Summary {
        val byMember = s.records.associateBy { it.memberId }
        val marked = cls.members.filter { it.memberId in byMember }
            .sortedBy { byMember.getValue(it.memberId).atMillis }
        return Summary(
            present = marked.filter { byMember.getValue(it.memberId).mark == Mark.PRESENT },
            late = marked.filter { byMember.getValue(it.memberId).mark == Mark.LATE },
            absent = cls.members.filter { it.memberId !in byMember }.sortedBy { it.name.lowercase() },
            deliveredLater = marked.filter { byMember.getValue(it.memberId).deliveredLater },
        )
    }

    /** The session's check-ins of members still on the list, newest first. */
    fun entries(cls: SchoolClass, s: Session): List<Entry> {
        val members = cls.members.associateBy { it.memberId }
        return s.records.sortedByDescending { it.atMillis }.mapNotNull { r ->
            members[r.memberId]?.let { Entry(r, it, it.linked && it.linkedAt >= s.startedAt) }
        }
    }
}
