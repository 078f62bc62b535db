/*
 * Builds, from session start timestamps converted to dates in the given zone, the periods that
 * contain at least one session, in ascending order. An empty session list gives an empty result.
 */
package com.velmera.core

import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

/** Enumerates the periods present in a dataset. */
object Periods {

    fun list(kind: PeriodKind, sessions: List<Session>, zone: ZoneId): List<Period> {
        val dates = sessions.map { Instant.ofEpochMilli(it.startedAt).atZone(zone).toLocalDate() }
        if (dates.isEmpty()) return emptyList()
        return when (kind) {
            // ALL yields a single period from the earliest to the latest session date.
            PeriodKind.ALL -> listOf(Period(kind, dates.min(), dates.max()))
            PeriodKind.MONTH -> dates.map { it.withDayOfMonth(1) }.distinct().sorted()
                .map { Period(kind, it, it.with(TemporalAdjusters.lastDayOfMonth())) }
            // Each date snaps back to its Monday, so Sunday Mar 9, 2025 falls in the week Mar 3–9;
            // duplicate weeks collapse into one.
            PeriodKind.WEEK -> dates.map { it.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) }.distinct().sorted()
                .map { Period(kind, it, it.plusDays(6)) }
        }
    }
}
