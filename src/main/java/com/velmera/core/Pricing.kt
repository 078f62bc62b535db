/*
 * Holds the fixed plan prices, regular prices and plan lengths in months, and builds quotes whose
 * expiry is counted in calendar months in the Manila zone by default.
 */
package com.velmera.core

import java.time.Instant
import java.time.ZoneId

object Pricing {
    val ZONE: ZoneId = ZoneId.of("Asia/Manila")

    const val SEMESTER = 799
    const val YEAR = 1499
    const val THREE_YEARS = 3499
    const val THREE_YEAR_SPOTS = 20

    val AMOUNTS: List<Int> = listOf(799, 1499, 3499)

    fun months(plan: Plan): Int = when (plan) {
        Plan.SEMESTER -> 5
        Plan.YEAR -> 12
        Plan.THREE_YEARS -> 36
    }

    fun amount(plan: Plan): Int = when (plan) {
        Plan.SEMESTER -> 799
        Plan.YEAR -> 1499
        Plan.THREE_YEARS -> 3499
    }

    fun regular(plan: Plan): Int = when (plan) {
        Plan.SEMESTER -> 999
        Plan.YEAR -> 1999
        Plan.THREE_YEARS -> 3999
    }

    /**
     * The result is rounded to the nearest whole amount: 799 / 5 = 159.8 gives 160, and 1499 / 12
     * ≈ 124.9 gives 125.
     */
    fun monthly(amount: Int, plan: Plan): Int =
        Math.round(amount.toDouble() / months(plan)).toInt()

    /**
     * Only the exact current price for the plan is accepted.
     */
    fun validAmount(plan: Plan, amount: Int): Boolean =
        amount == amount(plan)

    /**
     * Returns whichever of the two times is later.
     */
    fun base(sentAt: Long, paidUntil: Long): Long =
        if (sentAt > paidUntil) sentAt else paidUntil

    /**
     * The months are added on the zoned calendar, so a Jan 31 start plus 5 months lands on Jun 30.
     */
    fun quote(plan: Plan, sentAt: Long, terms: Terms = Terms(), zone: ZoneId = ZONE): Quote =
        Quote(plan, amount(plan), Instant.ofEpochMilli(sentAt).atZone(zone).plusMonths(months(plan).toLong()).toInstant().toEpochMilli())
}
