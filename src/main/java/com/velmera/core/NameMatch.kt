package com.velmera.core

import java.text.Normalizer

/** Matches a typed name against a list of full names, tolerating typos, initials,
 *  word order and generational suffixes.
 *
 *  Both sides are split into accent-free, lower-case words. Each typed word must
 *  match a distinct listed word. [find] only resolves a typing with at least two
 *  words longer than one letter, where every word has a letter, and where some
 *  typed word lands on a surname position of the listed name. When [find] gives
 *  nothing, [suggest] offers up to [SUGGEST_LIMIT] looser candidates. */
object NameMatch {

    const val SUGGEST_LIMIT = 3

    sealed interface Result {
        /** Exactly one name has the best fit: its index. */
        data class Found(val index: Int) : Result
        /** Several names share the best fit: their indices. */
        data class Ambiguous(val indices: List<Int>) : Result
        /** No name fits. */
        data object None : Result
    }

    /** Lower-case words of letters and digits, with accents stripped. */
    fun words(name: String): List<String> =
        Normalizer.normalize(name, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .lowercase()
            .split(Regex("[^\\p{L}\\p{N}]+"))
            .filter { it.isNotEmpty() }

    /** Words of a listed name and the positions among them that count as surname:
     *  with a comma ("Surname, Given") every word before the comma; otherwise the
     *  first word and the last word longer than one letter. */
    private class Listed(val words: List<String>, val surname: Set<Int>)

    private fun listed(name: String): Listed {
        val comma = name.indexOf(',')
        // Generational suffixes are not names: they match nothing.
        val withoutSuffixes = { list: List<String> -> list.filter { it !in SUFFIXES } }
        if (comma >= 0) {
            val family = withoutSuffixes(words(name.substring(0, comma)))
            val given = withoutSuffixes(words(name.substring(comma + 1)))
            // The family words come first in the list, so their indices are exactly the surname
            // positions.
            return Listed(family + given, family.indices.toSet())
        }
        val list = withoutSuffixes(words(name))
        // Last word that is not an initial.
        val lastWord = list.indices.reversed().find { list[it].length > 1 }
        /**
         * Example: "Ana M. Ruiz" gives words ana, m, ruiz and surname positions {0, 2}. A single
         * word gives {0}; if every word is an initial, only position 0 counts.
         */
        return Listed(list, if (list.isEmpty()) emptySet() else setOfNotNull(0, lastWord))
    }

    /** Generational suffixes, ignored on both sides. */
    private val SUFFIXES = setOf("jr", "sr", "ii", "iii", "iv")

    fun find(typed: String, names: List<String>): Result {
        val words = words(typed).filter { it !in SUFFIXES }
        // This also returns None when the typed text holds only suffixes.
        if (words.isEmpty()) return Result.None
        // A word without any letter means this is not a name.
        if (words.any { w -> w.none { it.isLetter() } }) return Result.None
        // Require at least two words longer than one letter.
        if (words.count { it.length > 1 } < 2) return Result.None

        // The best fit wins; several names sharing it make the result ambiguous.
        val scored = names.withIndex()
            .mapNotNull { (i, n) -> fit(words, listed(n))?.let { i to it } }
        if (scored.isEmpty()) return Result.None
        val best = scored.minOf { it.second }
        // Fit compares every field, so a tie here means the fits are identical.
        val winners = scored.filter { it.second.compareTo(best) == 0 }.map { it.first }
        return if (winners.size == 1) Result.Found(winners[0]) else Result.Ambiguous(winners)
    }

    /** Up to [SUGGEST_LIMIT] indices of names that fit loosely, best fit first and
     *  then alphabetically. Only when some typed word has at least three letters. */
    fun suggest(typed: String, names: List<String>): List<Int> {
        val words = words(typed).filter { it !in SUFFIXES }
        if (words.isEmpty() || words.any { w -> w.none { it.isLetter() } }) return emptyList()
        if (!words.any { it.length >= 3 }) return emptyList()
        return names.withIndex()
            .mapNotNull { (i, n) -> fit(words, listed(n), strict = false)?.let { i to it } }
            .sortedWith(compareBy<Pair<Int, Fit>> { it.second }.thenBy { words(names[it.first]).joinToString(" ") })
            .take(SUGGEST_LIMIT)
            .map { it.first }
    }

    /** How well typed words fit a listed name, each typed word on a distinct listed
     *  word: more exact matches is better, then fewer typos, then fewer listed words
     *  longer than one letter left unmatched. */
    private data class Fit(val exact: Int, val typos: Int, val leftOver: Int) : Comparable<Fit> {
        /**
         * exact is negated so that more exact matches sort as smaller, and minOf picks them.
         */
        override fun compareTo(other: Fit) = compareValuesBy(this, other,
            { -it.exact }, { it.typos }, { it.leftOver })
    }

    private fun fit(typed: List<String>, listed: Listed, strict: Boolean = true): Fit? {
        // Each typed word needs its own listed word, so more typed than listed words can never
        // fit.
        if (typed.size > listed.words.size) return null
        var best: Fit? = null
        val used = BooleanArray(listed.words.size)

        // Tries every assignment of typed words to unused listed words.
        fun search(i: Int, exact: Int, typo: Int, solid: Int, onSurname: Boolean) {
            if (i == typed.size) {
                /* Strict: at least two solid matches (both words longer than one
                   letter) and some typed word on a surname position. Loose: at
                   least one solid match. */
                if (strict && (solid < 2 || !onSurname)) return
                if (!strict && solid < 1) return
                // Example: "Ana Ruiz" against "Ana María Ruiz Pérez" leaves two unmatched words,
                // so leftOver is 2.
                val leftOver = listed.words.indices.count { !used[it] && listed.words[it].length > 1 }
                val candidate = Fit(exact, typo, leftOver)
                // best is a captured var reassigned inside search, so it cannot be smart-cast and
                // needs the non-null assertion.
                if (best == null || candidate < best!!) best = candidate
                return
            }
            val e = typed[i]
            for (j in listed.words.indices) {
                if (used[j]) continue
                // Loose mode also accepts a typed prefix of three or more letters, as one typo.
                val c = cost(e, listed.words[j])
                    ?: if (!strict && e.length >= 3 && listed.words[j].length > e.length &&
                        listed.words[j].startsWith(e)) 1 else null
                    ?: continue
                used[j] = true
                // A match involving an initial never counts as exact or solid, even at cost 0.
                val solidMatch = e.length > 1 && listed.words[j].length > 1
                search(i + 1, exact + (if (solidMatch && c == 0) 1 else 0), typo + c,
                    solid + (if (solidMatch) 1 else 0), onSurname || j in listed.surname)
                // Frees the listed word again so later branches can use it; every assignment is
                // tried and only the best Fit is kept.
                used[j] = false
            }
        }
        search(0, 0, 0, 0, false)
        return best
    }

    /** Typos between a typed word and a listed word, or null if they don't match.
     *  A one-letter word is an initial: it matches any word starting with it, at no
     *  cost. */
    private fun cost(typed: String, listed: String): Int? {
        if (typed.length == 1) return if (listed.startsWith(typed)) 0 else null
        if (listed.length == 1) return if (typed.startsWith(listed)) 0 else null
        if (typed == listed) return 0
        // Words under five letters must be exact; five to eight allow one edit, longer two.
        val tolerance = when {
            minOf(typed.length, listed.length) >= 9 -> 2
            // Uses the shorter length: "gonzalez" vs "gonzales" allows one edit and costs 1, while
            // "ana" vs "anna" must be exact and fails.
            minOf(typed.length, listed.length) >= 5 -> 1
            else -> 0
        }
        if (tolerance == 0) return null
        val d = distance(typed, listed, tolerance)
        return if (d <= tolerance) d else null
    }

    /** Levenshtein distance; gives up with max + 1 once it must exceed [max]. */
    private fun distance(a: String, b: String, max: Int): Int {
        // The length difference is a lower bound on the distance, so no table is needed when it
        // already exceeds max.
        if (kotlin.math.abs(a.length - b.length) > max) return max + 1
        var prev = IntArray(b.length + 1) { it }
        for (i in 1..a.length) {
            val cur = IntArray(b.length + 1)
            cur[0] = i
            var rowMin = i
            for (j in 1..b.length) {
                val substitution = if (a[i - 1] == b[j - 1]) 0 else 1
                val v = minOf(prev[j] + 1, cur[j - 1] + 1, prev[j - 1] + substitution)
                cur[j] = v
                if (v < rowMin) rowMin = v
            }
            // Row minima never decrease from one row to the next, so once a whole row exceeds max
            // the final distance must too.
            if (rowMin > max) return max + 1
            prev = cur
        }
        return prev[b.length]
    }
}
