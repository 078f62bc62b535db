/*
 * Models an inclusive date range of one PeriodKind, giving it a display label and a filename tag,
 * and tests epoch-millisecond timestamps against it. The timestamp checks convert each instant to
 * a local date in the caller's zone before comparing it with the bounds, and filter applies that
 * same check to each session's startedAt.
 */
package com.velmera.core

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.IsoFields
import java.util.Locale

/** A calendar period of a given kind, from start to end inclusive. */
data class Period(val kind: PeriodKind, val start: LocalDate, val end: LocalDate) {

    val label: String
        get() = when (kind) {
            PeriodKind.ALL -> "${fmt(start, true)} – ${fmt(end, true)}"
            // The month label reads only start, so end does not affect it.
            PeriodKind.MONTH -> "${start.month.getDisplayName(TextStyle.FULL, Locale.US)} ${start.year}"
            // A week within one month prints the day alone at the end, as in "Mar 3 – 9, 2025";
            // across months it prints both, as in "Mar 31 – Apr 6, 2025". The year shown is always
            // end's.
            PeriodKind.WEEK -> if (start.month == end.month)
                "${md.format(start)} – ${end.dayOfMonth}, ${end.year}"
            else "${md.format(start)} – ${md.format(end)}, ${end.year}"
        }

    /** ISO-style tag for filenames: yyyy-MM for months, yyyy-Www for weeks, "all" otherwise. */
    val fileTag: String
        get() = when (kind) {
            PeriodKind.ALL -> "all"
            PeriodKind.MONTH -> "%04d-%02d".format(start.year, start.monthValue)
            // The ISO week-based year is used, so Monday Dec 30, 2024 yields "2025-W01", not a
            // 2024 tag.
            PeriodKind.WEEK -> "%04d-W%02d".format(start.get(IsoFields.WEEK_BASED_YEAR), start.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR))
        }

    fun contains(millis: Long, zone: ZoneId): Boolean {
        val d = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
        // Both bounds are inclusive by date, so any time of day on end still matches.
        return !d.isBefore(start) && !d.isAfter(end)
    }

    fun filter(sessions: List<Session>, zone: ZoneId): List<Session> =
        sessions.filter { contains(it.startedAt, zone) }

    private companion object {
        val md: DateTimeFormatter = DateTimeFormatter.ofPattern("MMM d", Locale.US)
        val full: DateTimeFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)
        /**
         * With year false, the short pattern without a year is used.
         */
        fun fmt(d: LocalDate, year: Boolean) = (if (year) full else md).format(d)
    }
}

enum class PeriodKind { ALL, MONTH, WEEK }
