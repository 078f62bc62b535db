package com.velmera.core

import kotlinx.serialization.Serializable

/** The staff's list of teachers with access: where each one's Premium stands, search and grouping. */
object LicenseList {
    const val ENDING_SOON_MILLIS = 14 * 24 * 60 * 60 * 1000L

    @Serializable
    data class Row(
        val email: String,
        val name: String = "",
        val school: String = "",
        val department: String = "",
        val subjects: String = "",
        val note: String = "",
        /** End of Premium; 0 when it was never set. */
        val paidUntil: Long = 0,
        /** "trial" or a [Plan.id]. */
        val plan: String = "",
        val phones: Int = 0,
        /** The payment that granted the current end, if one did. */
        val byPayment: String = "",
        val updatedByEmail: String = "",
        val updatedAt: Long = 0,
        val approvedAt: Long? = null,
    )

    enum class Status { ACTIVE, ENDING_SOON, ENDED }
    enum class Filter { ALL, ACTIVE, ENDING_SOON, ENDED }
    enum class Sort { SCHOOL }

    class Summary(val total: Int, val active: Int, val endingSoon: Int, val ended: Int)

    class SchoolGroup(val school: String, val count: Int, val departments: Map<String, List<Row>>)

    fun status(row: Row, now: Long): Status = when {
        row.paidUntil <= now -> Status.ENDED
        row.paidUntil - now <= ENDING_SOON_MILLIS -> Status.ENDING_SOON
        else -> Status.ACTIVE
    }

    fun summary(rows: List<Row>, now: Long): Summary {
        val counts = rows.groupingBy { status(it, now) }.eachCount()
        return Summary(rows.size, counts[Status.ACTIVE] ?: 0, counts[Status.ENDING_SOON] ?: 0, counts[Status.ENDED] ?: 0)
    }

    /** The rows whose text holds every word of [query] and whose status passes [filter], sorted. */
    fun apply(rows: List<Row>, query: String, filter: Filter, sort: Sort, now: Long): List<Row> {
        val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        return rows.filter { r ->
            val text = listOf(r.email, r.name, r.school, r.department, r.subjects, r.note).joinToString(" ").lowercase()
            words.all { it in text } && when (filter) {
                Filter.ALL -> true
                Filter.ACTIVE -> status(r, now) == Status.ACTIVE
                Filter.ENDING_SOON -> status(r, now) == Status.ENDING_SOON
                Filter.ENDED -> status(r, now) == Status.ENDED
            }
        }.sortedWith(when (sort) {
            Sort.SCHOOL -> compareBy({ it.school.trim().lowercase() }, { it.department.trim().lowercase() }, { it.name.lowercase() }, { it.email })
        })
    }

    /** The rows grouped by school, then department, in the order they come. */
    fun bySchool(rows: List<Row>): List<SchoolGroup> =
        rows.groupBy { it.school.trim().ifEmpty { "No school given" } }.map { (school, people) ->
            SchoolGroup(school, people.size, people.groupBy { it.department.trim().ifEmpty { "No department given" } })
        }
}
