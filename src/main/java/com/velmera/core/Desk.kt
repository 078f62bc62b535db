package com.velmera.core

/** The teacher's front desk: how it reads student IDs and card numbers. */
object Desk {
    /** "2021-00123" and "202100123" are one ID: letters upper-cased, separators dropped. */
    fun normalizeStudentId(raw: String): String = raw.uppercase().filter { it.isLetterOrDigit() }

    /** A card UID as upper-case hex with no separators; "" for a blank one. */
    fun normalizeUid(raw: String): String = raw.uppercase().filter { it in '0'..'9' || it in 'A'..'F' }
}
