/*
 * Holds integer style indices that run from 0 to 20 with no gaps or duplicates, so each number
 * names exactly one style.
 */
package com.velmera.core.xlsx

/**
 * Named cell style indices of the xlsx report.
 */
object Style {
    const val NORMAL = 0
    const val BOLD = 1
    const val TITLE = 2
    const val BOXED = 3
    const val BOXED_BOLD = 4
    const val BOXED_CENTER = 5
    const val BOXED_BOLD_CENTER = 6
    const val FOOTNOTE = 7
    const val TABLE_HEAD = 8

    const val ABSENT = 9
    const val LATE = 10
    const val PRESENT = 11
    const val SECTION = 12
    const val LABEL = 13
    const val BIG = 14
    const val MUTED = 15

    const val BOXED_WRAP = 16

    const val FORM_HEAD = 17
    const val FORM_TITLE = 18
    const val FORM_NOTE = 19

    /**
     * This is the highest index, 20, so a new style would take 21 to keep the run unbroken.
     */
    const val TARDY_UPPER = 20
}
