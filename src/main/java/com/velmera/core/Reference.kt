package com.velmera.core

/**
 * Reference normalisation: uppercase, keep only A-Z and 0-9.
 */
object Reference {
    /**
     * Uppercasing first keeps lowercase letters; all other characters, such as spaces and dashes,
     * are dropped.
     */
    fun normalise(raw: String): String =
        raw.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }

    /** A normalised reference is valid when it is 4 to 40 characters long. */
    fun valid(normalised: String): Boolean = normalised.length in 4..40
}
