/*
 * Checks Roster's import path. parseCsv splits raw text into rows, and fromRows finds a header and
 * turns rows into RosterEntry values. merge folds entries into existing members and calls the
 * given id factory only for entries that match no one.
 */
package com.velmera.core

import org.junit.Assert.assertEquals
import org.junit.Test

class RosterTest {
    @Test
    fun parseCsvHandlesQuotesDelimitersAndLineBreaks() {
        // The byte-order mark is dropped, both line-ending styles end a row, and doubled quotes
        // become one. Comma, semicolon and tab all split fields, even within one line.
        val rows = Roster.parseCsv("\uFEFFID,Name\r\n\"1\",\"Cruz, Ana \"\"Annie\"\"\"\n2;Bo\tLi\n")
        assertEquals(listOf(listOf("ID", "Name"), listOf("1", "Cruz, Ana \"Annie\""), listOf("2", "Bo", "Li")), rows)
    }

    @Test
    fun fromRowsFindsTheHeaderAndSkipsDuplicatesAndBlanks() {
        val rows = listOf(
            listOf("Class list"),
            listOf("Sex", "Student No.", "Full Name", "Card UID"),
            listOf("f", "2021-01", "Ana   Cruz", "04:a1"),
            listOf("M", "202101", "Ana again", ""),
            listOf("M", "", "No id", ""),
            listOf("M", "", "Card only", "ff"),
        )
        // Sex is upper-cased, card UIDs lose their colons and are upper-cased, and extra spaces in
        // names collapse. An ID that differs only by punctuation counts as a duplicate. A row with
        // neither an ID nor a card is skipped.
        assertEquals(
            listOf(RosterEntry("2021-01", "Ana Cruz", "F", "04A1"), RosterEntry("", "Card only", "M", "FF")),
            Roster.fromRows(rows),
        )
        // Without a header the first column is the ID and the second the name.
        assertEquals(listOf(RosterEntry("7", "Ben Reyes", "")), Roster.fromRows(listOf(listOf("7", "Ben Reyes"))))
        // A heading with names but no ID column gives nothing; a lone name heading is passed over.
        assertEquals(emptyList<RosterEntry>(), Roster.fromRows(listOf(listOf("Name", "Sex"), listOf("Ben Reyes", "M"))))
        assertEquals(listOf(RosterEntry("7", "Ben Reyes", "")), Roster.fromRows(listOf(listOf("", "Name"), listOf("7", "Ben Reyes"))))
    }

    @Test
    fun mergeMatchesByIdThenCardThenName() {
        val existing = listOf(
            Member("a", "2021-01", "Ana Cruz", "F"),
            Member("b", "", "Ben Reyes", cardUid = "04A1"),
            Member("c", "", "Carla Diaz"),
        )
        // The first entry matches by an ID that ignores the hyphen, the second by card UID and the
        // third by name regardless of case. The fourth matches nothing and takes its id from the
        // factory.
        val merged = Roster.merge(existing, listOf(
            RosterEntry("202101", "Ana M. Cruz", ""),
            RosterEntry("", "Benjamin Reyes", "M", "04A1"),
            RosterEntry("", "CARLA DIAZ", "F", "99"),
            RosterEntry("2021-09", "Dan Uy", "M"),
        )) { "new" }
        // Matched members keep their own id and stored ID but take the entry's name, sex and card.
        // A blank sex in the entry leaves the old one.
        assertEquals(listOf(
            Member("a", "2021-01", "Ana M. Cruz", "F"),
            Member("b", "", "Benjamin Reyes", "M", cardUid = "04A1"),
            Member("c", "", "CARLA DIAZ", "F", cardUid = "99"),
            Member("new", "2021-09", "Dan Uy", "M"),
        ), merged)
    }
}
