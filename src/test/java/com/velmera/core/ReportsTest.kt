/*
 * Checks Periods, which lists the months, weeks or whole span that hold sessions, with their
 * labels and file tags. Checks PageFit, which works out the usable page height and whether a short
 * table should start a new page. Checks ProblemReport, which formats a plain-text support report.
 * Sessions sit at 09:00 in a UTC+8 zone, so calendar days are those of that zone.
 */
package com.velmera.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.ZoneOffset

class ReportsTest {
    private val zone = ZoneOffset.ofHours(8)
    private fun at(y: Int, m: Int, d: Int) = LocalDate.of(y, m, d).atTime(9, 0).toInstant(zone).toEpochMilli()
    private fun session(millis: Long) = Session("s$millis", "c", millis)

    @Test
    fun periodsListEachMonthAndWeekHoldingASession() {
        // The sessions are out of order, two in one month and one in the next.
        val sessions = listOf(session(at(2026, 3, 5)), session(at(2026, 3, 3)), session(at(2026, 4, 1)))
        val months = Periods.list(PeriodKind.MONTH, sessions, zone)
        assertEquals(listOf("March 2026", "April 2026"), months.map { it.label })
        assertEquals("2026-03", months[0].fileTag)
        assertEquals(2, months[0].filter(sessions, zone).size)
        val weeks = Periods.list(PeriodKind.WEEK, sessions, zone)
        // Weeks run Monday to Sunday. A week that crosses a month edge names both months in its
        // label.
        assertEquals(listOf("Mar 2 – 8, 2026", "Mar 30 – Apr 5, 2026"), weeks.map { it.label })
        // The week tag follows ISO week numbering.
        assertEquals("2026-W10", weeks[0].fileTag)
        // ALL gives one period from the first session to the last.
        assertEquals("Mar 3, 2026 – Apr 1, 2026", Periods.list(PeriodKind.ALL, sessions, zone).single().label)
        assertEquals(emptyList<Period>(), Periods.list(PeriodKind.MONTH, emptyList(), zone))
    }

    @Test
    fun pageFitScalesWideTablesAndKeepsShortOnesTogether() {
        // A narrow table gets the page height less 72 points of margin. A wider table is scaled
        // down by the usable width over its width, and the capacity grows by the inverse of that
        // factor.
        assertEquals(841.9 - 72.0, PageFit.capacity(Paper.A4, false, listOf(10.0)), 1e-9)
        assertEquals((841.9 - 72.0) / ((595.3 - 57.6) / 1075.4), PageFit.capacity(Paper.A4, false, listOf(1075.4 / 0.75 / 7 - 5.0 / 7)), 1e-6)
        // In landscape, the short side becomes the height.
        assertEquals(612.0 - 72.0, PageFit.capacity(Paper.LETTER, true, listOf(10.0)), 1e-9)
        // 500 placed and 180 to come pass 700 with the slack: the table moves.
        assertEquals(1, PageFit.keepTogether(13, mapOf(0 to 500.0), 1, 700.0, 20.0))
        // With only 100 placed, the same table fits, so there is no break.
        assertNull(PageFit.keepTogether(13, mapOf(0 to 100.0), 1, 700.0, 20.0))
        // Taller than a page: it spans pages anyway.
        assertNull(PageFit.keepTogether(60, mapOf(0 to 500.0), 1, 700.0, 20.0))
    }

    @Test
    fun problemReportListsRecentEventsOldestFirst() {
        val events = listOf(ProblemEvent(2_000, "ble", "scan\nfailed  twice"), ProblemEvent(1_000, "sync", "x".repeat(400)))
        // An empty description is shown as "(not said)".
        val text = ProblemReport.build("2.4.2", 42, "Android 15", "Pixel", "STUDENT", "", events, ZoneOffset.UTC, 3_000)
        val lines = text.lines()
        assertEquals("Version 2.4.2 (42) · Android 15 · Pixel", lines[1])
        assertTrue("What went wrong: (not said)" in lines)
        val at = lines.indexOf("Recent events (oldest first):")
        // Events come out oldest first. A long message is cut short and ends with an ellipsis.
        assertTrue(lines[at + 1].startsWith("1 Jan 00:00:01  sync: xxx") && lines[at + 1].endsWith("x…"))
        // Line breaks and runs of spaces inside a message are collapsed to single spaces.
        assertEquals("1 Jan 00:00:02  ble: scan failed twice", lines[at + 2])
        // With no events, the report says that no errors were noted.
        assertTrue("No errors were noted by the app." in ProblemReport.build("2.4.2", 1, "", "", "", "", emptyList()))
    }
}
