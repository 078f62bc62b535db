package com.velmera.core

/** Names compared as sets of words: lowercased, split on anything that is not a
 * letter or digit, single characters dropped. */
object Names {
    /**
     * For example, "J. R. Smith-Lee" gives {"smith", "lee"}. The single letters are dropped.
     */
    fun words(name: String): Set<String> =
        name.lowercase()
            .split(Regex("[^\\p{L}\\p{N}]+"))
            .filter { it.length > 1 }
            .toSet()

    /** Whether two names may be the same person. Exact word sets always match.
     *
     * Otherwise the smaller set, with at least two words, must lie inside the
     * bigger one. A name with no words matches nothing. */
    fun same(a: String, b: String): Boolean {
        val left = words(a)
        val right = words(b)
        if (left.isEmpty() || right.isEmpty()) return false
        if (left == right) return true
        val (small, big) = if (left.size <= right.size) left to right else right to left
        // A single shared word never matches. {"ana", "cruz"} inside {"ana", "maria", "cruz"}
        // matches, but {"cruz"} inside {"ana", "cruz"} does not.
        return small.size >= 2 && big.containsAll(small)
    }
}
