/*
 * Checks Pricing's quotes and price rules, and how Reference cleans up and length-checks payment
 * references.
 */
package com.velmera.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.ZonedDateTime

class PricingTest {
    @Test
    fun quoteAddsThePlansMonthsInManila() {
        // A quote sent on the last day of a 31-day month runs five months, to day 30 of the
        // shorter month, at the same wall time in Pricing.ZONE.
        val sent = ZonedDateTime.of(2026, 1, 31, 10, 0, 0, 0, Pricing.ZONE).toInstant().toEpochMilli()
        val q = Pricing.quote(Plan.SEMESTER, sent)
        assertEquals(Plan.SEMESTER, q.plan)
        assertEquals(799, q.amount)
        assertEquals(ZonedDateTime.of(2026, 6, 30, 10, 0, 0, 0, Pricing.ZONE).toInstant().toEpochMilli(), q.until)
        // 799 spread over five months is 159.8, which is rounded up to 160.
        assertEquals(160, Pricing.monthly(799, Plan.SEMESTER))
        // Given an earlier existing end, base starts from the send time instead.
        assertEquals(sent, Pricing.base(sent, sent - 1))
    }

    @Test
    fun onlyTheCurrentPricePasses() {
        assertTrue(Pricing.validAmount(Plan.YEAR, 1499))
        // Only the current price passes, and the regular price of the same plan is refused.
        assertFalse(Pricing.validAmount(Plan.YEAR, Pricing.regular(Plan.YEAR)))
        assertEquals(Plan.THREE_YEARS, Plan.of(Plan.THREE_YEARS.id))
    }

    @Test
    fun referenceIsNormalisedThenLengthChecked() {
        // Spaces, hyphens and dots are dropped and the letters are upper-cased.
        assertEquals("AB12CD", Reference.normalise(" ab-12 cd."))
        assertTrue(Reference.valid("AB12"))
        // After cleanup, a reference must be 4 to 40 characters long.
        assertFalse(Reference.valid("AB1"))
        assertFalse(Reference.valid("A".repeat(41)))
    }
}
