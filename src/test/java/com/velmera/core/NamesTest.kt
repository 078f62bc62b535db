/*
 * Checks NameMatch.find, which returns one roster index, none or an ambiguous set for typed text.
 * Also checks NameMatch.suggest for partial input and Names.same for comparing two names.
 */
package com.velmera.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NamesTest {
    private val names = listOf("Cruz, Ana Maria", "Reyes, Ben Jr.", "Santos, Ana", "Gonzales, Mark")

    @Test
    fun findToleratesOrderTyposAndSuffixes() {
        // Word order, accents, case, a one-letter spelling slip and a suffix with or without its
        // dot all still find the intended entry.
        assertEquals(NameMatch.Result.Found(0), NameMatch.find("ana maría cruz", names))
        assertEquals(NameMatch.Result.Found(3), NameMatch.find("Mark Gonzalez", names))
        assertEquals(NameMatch.Result.Found(1), NameMatch.find("Ben Reyes Jr", names))
    }

    @Test
    fun findRefusesWhatIsNotEnoughOfAName() {
        // One given name, even with a number added, is too little to pick anyone.
        assertEquals(NameMatch.Result.None, NameMatch.find("Ana", names))
        assertEquals(NameMatch.Result.None, NameMatch.find("Ana 2021", names))
        // Given names alone never land on a surname position.
        assertEquals(NameMatch.Result.None, NameMatch.find("Maria Luz", listOf("Ana Maria Luz Cruz")))
        // When the same words fit two entries, both indexes come back instead of a guess.
        assertEquals(NameMatch.Result.Ambiguous(listOf(0, 1)), NameMatch.find("Ana Cruz", listOf("Cruz, Ana", "Ana Cruz")))
    }

    @Test
    fun suggestOffersPrefixesBestFirstAndAtMostThree() {
        assertEquals(listOf(2), NameMatch.suggest("ana san", names))
        assertEquals(3, NameMatch.suggest("ana", List(5) { "Ana Person$it" }).size)
        // Two letters are too short to suggest anything.
        assertEquals(emptyList<Int>(), NameMatch.suggest("an", names))
    }

    @Test
    fun sameNeedsTwoSharedWords() {
        assertTrue(Names.same("Ana Maria Cruz", "CRUZ, Ana"))
        assertTrue(Names.same("J. R. Smith-Lee", "Lee Smith"))
        assertFalse(Names.same("Cruz", "Ana Cruz"))
        assertFalse(Names.same("", ""))
    }
}
