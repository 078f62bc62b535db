package com.velmera.core

/** DepEd's School Form 2, the daily attendance grid: finding it and reading its learners. */
object Sf2 {
    /** A learner as the form lists them; [row] is the 0-based row on its sheet. */
    data class Learner(val name: String, val sex: String, val row: Int)

    /** The learners under the name heading at [headerRow], in column [nameCol]. */
    data class Parsed(val learners: List<Learner>, val headerRow: Int, val nameCol: Int)

    private fun key(s: String) = s.lowercase().filter(Char::isLetterOrDigit)

    /** The name of the SF2 sheet among [sheetNames], or null. */
    fun detect(sheetNames: List<String>): String? =
        sheetNames.firstOrNull { key(it).let { k -> "sf2" in k || "schoolform2" in k } }

    /** Males come first on the form, up to their total row; females follow, up to theirs. */
    fun parse(rows: List<List<String>>): Parsed {
        var headerRow = -1
        var nameCol = -1
        for ((r, row) in rows.withIndex()) {
            val c = row.indexOfFirst { key(it).let { k -> "learner" in k && "name" in k } }
            if (c >= 0) { headerRow = r; nameCol = c; break }
        }
        if (headerRow < 0) return Parsed(emptyList(), -1, -1)
        val learners = ArrayList<Learner>()
        var sex = "M"
        for (r in headerRow + 1 until rows.size) {
            val line = key(rows[r].joinToString(" "))
            if ("total" in line || "combined" in line) {
                if ("female" in line || "combined" in line) break
                if ("male" in line) { sex = "F"; continue }
                continue
            }
            val name = rows[r].getOrNull(nameCol).orEmpty().trim()
            if (name.count(Char::isLetter) >= 2) learners.add(Learner(name.replace(Regex("\\s+"), " "), sex, r))
        }
        return Parsed(learners, headerRow, nameCol)
    }
}
