package com.velmera.core

import com.velmera.core.xlsx.Parts
import com.velmera.core.xlsx.XlsxReader
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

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

    /**
     * Fill one month of [cls]'s attendance into the teacher's own SF2 workbook: an "x" for each
     * absence and an "L" for each late mark on the learner's row under the day's column, the
     * month's absences and tardies, and how many of each section came each day. Learners are
     * matched to the class list by name. The month is that of the first session.
     */
    fun fill(template: ByteArray, cls: SchoolClass, sessions: List<Session>, zone: ZoneId): ByteArray {
        val parts = Parts.unzip(template)
        val book = XlsxReader.read(template.inputStream())
        val sheet = detect(book.sheetNames) ?: book.sheetNames.lastOrNull()
            ?: throw IllegalArgumentException("That isn't an SF2 form: it has no sheets.")
        val rows = book.sheet(sheet).orEmpty()
        val form = parse(rows)
        if (form.headerRow < 0) throw IllegalArgumentException("That isn't an SF2 form: it has no LEARNER'S NAME heading.")

        fun day(s: Session) = Instant.ofEpochMilli(s.startedAt).atZone(zone).toLocalDate()
        val mine = sessions.filter { it.classId == cls.id }.sortedBy { it.startedAt }
        val month = mine.firstOrNull()?.let { day(it).withDayOfMonth(1) }
            ?: throw IllegalArgumentException("There is no class in that month to put on the form.")
        val ofMonth = mine.filter { day(it).withDayOfMonth(1) == month }

        val cells = LinkedHashMap<Pair<Int, Int>, String>()
        val near = (form.headerRow - 3).coerceAtLeast(0)..(form.headerRow + 3).coerceAtMost(rows.size - 1)
        val dayCol = dayColumns(rows, near, form.nameCol, month, cells)
        if (dayCol.isEmpty()) throw IllegalArgumentException("Couldn't find the date columns on that SF2 form.")

        // A learner's mark for a day is the best of that day's sessions; no record is an absence.
        val days = ofMonth.groupBy { day(it) }.filterKeys { it.dayOfMonth in dayCol }
        fun markOn(m: Member, d: LocalDate): Mark? =
            days.getValue(d).mapNotNull { s -> s.records.firstOrNull { it.memberId == m.memberId }?.mark }.minOrNull()

        fun headed(word: String) = near.asSequence().flatMap { r -> rows[r].indices.map { r to it } }
            .firstOrNull { (r, c) -> c > dayCol.values.max() && key(rows[r][c]).startsWith(word) }?.second
        val absentCol = headed("absent")
        val tardyCol = headed("tard")

        val present = HashMap<Pair<String, LocalDate>, Int>()
        for (learner in form.learners) {
            val m = cls.members.firstOrNull { Names.same(it.name, learner.name) } ?: continue
            var absent = 0
            var late = 0
            for (d in days.keys) {
                val mark = markOn(m, d)
                when (mark) {
                    null -> absent++
                    Mark.LATE -> late++
                    Mark.PRESENT -> Unit
                }
                cells[learner.row to dayCol.getValue(d.dayOfMonth)] = when (mark) { null -> "x"; Mark.LATE -> "L"; Mark.PRESENT -> "" }
                if (mark != null) present.merge(learner.sex to d, 1, Int::plus)
            }
            absentCol?.let { cells[learner.row to it] = absent.toString() }
            tardyCol?.let { cells[learner.row to it] = late.toString() }
        }
        // The rows that total each day: males, females, and both.
        for (r in form.headerRow + 1 until rows.size) {
            val line = key(rows[r].joinToString(" "))
            if ("total" !in line) continue
            val sexes = when {
                "combined" in line -> listOf("M", "F")
                "female" in line -> listOf("F")
                "male" in line -> listOf("M")
                else -> continue
            }
            for (d in days.keys) cells[r to dayCol.getValue(d.dayOfMonth)] = sexes.sumOf { present[it to d] ?: 0 }.toString()
        }

        val path = Parts.sheetPath(parts, sheet) ?: throw IllegalArgumentException("That SF2 form looks damaged.")
        parts[path] = Parts.setCells(parts.getValue(path), cells)
        Parts.dropCalcChain(parts)
        return Parts.zip(parts)
    }

    /**
     * Day of month → column. A row of day numbers right of the names gives them; else the row of
     * weekday letters (M T W TH F, week after week) gets the month's school days in order, and
     * their numbers are written into the row above it.
     */
    private fun dayColumns(
        rows: List<List<String>>, near: IntRange, nameCol: Int, month: LocalDate,
        cells: MutableMap<Pair<Int, Int>, String>,
    ): Map<Int, Int> {
        for (r in near) {
            val found = LinkedHashMap<Int, Int>()
            for (c in nameCol + 1 until rows[r].size) {
                val n = rows[r][c].trim().toIntOrNull() ?: continue
                if (n in 1..month.lengthOfMonth() && found.keys.all { it < n }) found[n] = c
            }
            if (found.size >= 3) return found
        }
        val letters = mapOf("m" to DayOfWeek.MONDAY, "t" to DayOfWeek.TUESDAY, "w" to DayOfWeek.WEDNESDAY,
            "th" to DayOfWeek.THURSDAY, "f" to DayOfWeek.FRIDAY)
        for (r in near) {
            val weekdayCols = (nameCol + 1 until rows[r].size).mapNotNull { c -> letters[key(rows[r][c])]?.let { c to it } }
            if (weekdayCols.size < 5 || weekdayCols[0].second != DayOfWeek.MONDAY) continue
            val found = LinkedHashMap<Int, Int>()
            // The first week starts on the Monday column; the month's first school day takes the
            // column of its weekday.
            var i = weekdayCols.indexOfFirst { it.second == month.dayOfWeek }.coerceAtLeast(0)
            var d = month
            while (d.month == month.month && i < weekdayCols.size) {
                if (d.dayOfWeek == weekdayCols[i].second) {
                    found[d.dayOfMonth] = weekdayCols[i].first
                    if (r > 0) cells[r - 1 to weekdayCols[i].first] = d.dayOfMonth.toString()
                    i++
                }
                d = d.plusDays(1)
            }
            return found
        }
        return emptyMap()
    }
}
