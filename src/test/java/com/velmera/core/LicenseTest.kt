/*
 * Checks License.access, which turns a stored grant, the signed-in account and the current time
 * into an Access level. Also checks LicenseList, which filters, sorts, counts and groups the staff
 * rows. Every time is an exact number of days from one fixed instant.
 */
package com.velmera.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LicenseTest {
    private val now = 1_800_000_000_000L
    private val day = 86_400_000L

    @Test
    fun accessFollowsTheGrantAndStaysGoodOfflineForSevenDays() {
        // The signed-in account differs from the stored one in letter case, dots, a plus suffix
        // and the mail domain alias, yet it still counts as the same account.
        val mine = License("ana.cruz@gmail.com", approved = true, checkedAt = now - day)
        assertEquals(License.Access.BASIC, License.access(mine, "AnaCruz+school@googlemail.com", now))
        // A paidUntil that is still ahead of now raises the level from BASIC to PREMIUM.
        assertEquals(License.Access.PREMIUM, License.access(mine.copy(paidUntil = now + day), "ana.cruz@gmail.com", now))
        assertTrue(License.Access.BASIC.opensTeacherMode)
        // The grant was checked one day before now, so now plus seven days is eight days since the
        // check. That is past the offline window, so it must be checked again.
        assertEquals(License.Access.NEEDS_CHECK, License.access(mine, "ana.cruz@gmail.com", now + 7 * day))
        assertEquals(License.Access.NEEDS_CHECK, License.access(mine, "ben@gmail.com", now))
        // A different account and a missing grant both need a check rather than being refused
        // outright.
        assertEquals(License.Access.NEEDS_CHECK, License.access(null, "ana.cruz@gmail.com", now))
    }

    @Test
    fun accessWithoutAGrantSaysWhereTheRequestStands() {
        val none = License("ana@school.edu.ph", checkedAt = now)
        assertEquals(License.Access.NOT_REQUESTED, License.access(none, "ana@school.edu.ph", now))
        assertEquals(License.Access.REQUESTED, License.access(none.copy(requested = true), "ana@school.edu.ph", now))
        assertEquals(License.Access.DECLINED, License.access(none.copy(declined = true), "ana@school.edu.ph", now))
        // An approved grant with phonesFull still does not open teacher mode.
        assertEquals(License.Access.PHONES_FULL, License.access(none.copy(approved = true, phonesFull = true), "ana@school.edu.ph", now))
        assertFalse(License.Access.PHONES_FULL.opensTeacherMode)
    }

    @Test
    fun theStaffListFiltersSortsCountsAndGroups() {
        val rows = listOf(
            LicenseList.Row("c@x.ph", "Carla", "Rizal High", "Math", paidUntil = now + 100 * day),
            LicenseList.Row("a@x.ph", "Ana", "rizal high", "English", paidUntil = now + 3 * day, plan = "trial"),
            LicenseList.Row("b@x.ph", "Ben", "Bonifacio Elem", paidUntil = now - day),
        )
        // Ending soon is counted apart from active. The row with three days left counts only as
        // ending soon, so the counts are 1, 1 and 1 out of 3.
        val summary = LicenseList.summary(rows, now)
        assertEquals(listOf(3, 1, 1, 1), listOf(summary.total, summary.active, summary.endingSoon, summary.ended))
        val all = LicenseList.apply(rows, "", LicenseList.Filter.ALL, LicenseList.Sort.SCHOOL, now)
        assertEquals(listOf("Ben", "Ana", "Carla"), all.map { it.name })
        // Each query word must match some field regardless of case. Here one word matches the
        // school and the other the department, so only one row matches.
        assertEquals(listOf("Ana"), LicenseList.apply(rows, "RIZAL eng", LicenseList.Filter.ALL, LicenseList.Sort.SCHOOL, now).map { it.name })
        assertEquals(listOf("Ana"), LicenseList.apply(rows, "", LicenseList.Filter.ENDING_SOON, LicenseList.Sort.SCHOOL, now).map { it.name })
        val groups = LicenseList.bySchool(all)
        // Grouping uses the exact school text, so the two spellings that differ only in case stay
        // as separate groups.
        assertEquals(listOf("Bonifacio Elem" to 1, "rizal high" to 1, "Rizal High" to 1), groups.map { it.school to it.count })
        // A row with no department is filed under a fixed placeholder label.
        assertEquals(listOf("No department given"), groups[0].departments.keys.toList())
    }
}
