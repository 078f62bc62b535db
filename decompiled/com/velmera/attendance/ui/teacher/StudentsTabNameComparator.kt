package com.velmera.attendance.ui.teacher

import com.velmera.core.Member

import java.util.Comparator
import java.util.Locale

import kotlin.comparisons.compareValues

/**
 * Orders [Member] rows by their lower-cased name, lower-casing with the root locale.
 */
internal class StudentsTabNameComparator : Comparator<Member> {
    /**
     * Locale.ROOT keeps the order independent of the device language. "ali" and "Ali" compare
     * equal and return 0, so a stable sort keeps their input order.
     */
    override fun compare(o: Member, o1: Member): Int {
        val compareToInvariantCaseInsensitive =
            o.name.lowercase(Locale.ROOT)

        return compareValues(
            compareToInvariantCaseInsensitive,
            o1.name.lowercase(Locale.ROOT)
        )
    }
}
