package com.velmera.core

/**
 * Pure, Android-free CSV reader: turns teacher roster/import files into entries.
 *
 * Handles quoted fields with embedded commas and newlines, `""` escapes, and a
 * leading UTF-8 BOM; comma, semicolon and tab all act as delimiters. The header
 * row is detected by its "ID"/"Student No./LRN" or card UID column plus a
 * "Name"/"Full Name" column. Without a recognizable header, the first column
 * is the ID and the second the name.
 */
object Roster {
    private val idHeaders = setOf("id", "studentid", "studentno", "studentnumber",
        "idnumber", "idno", "lrn", "number", "no")
    private val nameHeaders = setOf("name", "fullname", "studentname", "learner",
        "learnername", "learnersname")
    private val sexHeaders = setOf("sex", "gender", "mf")
    private val uidHeaders = setOf("uid", "carduid", "card", "cardid", "nfc", "nfcuid", "rfid")

    private fun key(s: String) = s.lowercase().filter { it.isLetterOrDigit() }

    /** Parse [text] into rows of cells. Honors quotes + embedded newlines. */
    fun parseCsv(text: String): List<List<String>> {
        val rows = mutableListOf<List<String>>()
        var row = mutableListOf<String>()
        val field = StringBuilder()
        var inQuotes = false
        var i = 0
        val s = text.removePrefix("\uFEFF")
        while (i < s.length) {
            val c = s[i]
            when {
                // A doubled quote inside quotes yields one literal quote; i++ skips the second.
                inQuotes && c == '"' && i + 1 < s.length && s[i + 1] == '"' -> {
                    field.append('"'); i++
                }
                // Any other quote toggles quoting, even mid-field, so delimiters and line breaks
                // inside quotes stay in the cell.
                c == '"' -> inQuotes = !inQuotes
                !inQuotes && (c == ',' || c == ';' || c == '\t') -> {
                    row.add(field.toString()); field.clear()
                }
                !inQuotes && (c == '\n' || c == '\r') -> {
                    // CRLF is one break; without the skip the \n would add an empty row.
                    if (c == '\r' && i + 1 < s.length && s[i + 1] == '\n') i++
                    row.add(field.toString()); field.clear()
                    rows.add(row); row = mutableListOf()
                }
                else -> field.append(c)
            }
            i++
        }
        // Flushes a last row lacking a line break; after a trailing newline both are empty, so no
        // empty row appears.
        if (field.isNotEmpty() || row.isNotEmpty()) {
            row.add(field.toString()); rows.add(row)
        }
        return rows
    }

    /** Extract roster entries from parsed CSV [rows]. */
    fun fromRows(rows: List<List<String>>): List<RosterEntry> {
        var idCol = 0
        var nameCol = 1
        var uidCol = -1
        var sexCol = -1
        var dataStart = 0
        var named = false
        // Look for a header row in the first few rows.
        for (ri in 0 until minOf(5, rows.size)) {
            val keys = rows[ri].map { key(it) }
            val id = keys.indexOfFirst { it in idHeaders }
            val n = keys.indexOfFirst { it in nameHeaders }
            val u = keys.indexOfFirst { it in uidHeaders }
            // Needs a name column plus an ID or UID column; with only UID, idCol is -1 and every
            // ID reads empty.
            if (n >= 0 && (id >= 0 || u >= 0)) {
                idCol = id
                nameCol = n
                uidCol = u
                sexCol = keys.indexOfFirst { it in sexHeaders }
                dataStart = ri + 1
                break
            }
            named = named || (n >= 0 && keys.count { it.isNotEmpty() } > 1)
        }
        // A heading row with a name column among others but no ID or card column: nothing can be
        // read, and the heading is no student. A lone name heading (a picture's line) is skipped.
        if (dataStart == 0 && named) return emptyList()
        val seen = HashSet<String>()
        val out = mutableListOf<RosterEntry>()
        for (row in rows.drop(dataStart)) {
            val id = row.getOrNull(idCol)?.trim().orEmpty()
            val uid = Desk.normalizeUid(row.getOrNull(uidCol).orEmpty())
            val name = row.getOrNull(nameCol)?.trim().orEmpty().replace(Regex("\\s+"), " ")
            val sex = row.getOrNull(sexCol)?.trim()?.uppercase()?.firstOrNull()
                ?.takeIf { it == 'F' || it == 'M' }?.toString().orEmpty()
            if (name.isEmpty()) continue
            if (id.isEmpty() && uid.isEmpty()) continue
            // The first row per key wins; a present ID is the key, so same-ID rows with different
            // UIDs collapse.
            val dedupeKey = if (id.isNotEmpty()) "id:${Desk.normalizeStudentId(id)}" else "uid:${uid}"
            if (seen.add(dedupeKey)) out.add(RosterEntry(id, name, sex, uid))
        }
        return out
    }

    /**
     * Merge [incoming] roster entries into [existing] members (non-destructive).
     * A row carrying a student ID matches only an existing member with the same
     * normalized ID. A row without an ID matches by card UID when it has one,
     * else (or when no UID matches) by normalized name. Matched members take
     * the row's name and fill in sex, ID and card UID; unmatched rows become
     * new members whose ids are minted via [newId].
     */
    fun merge(
        existing: List<Member>,
        incoming: List<RosterEntry>,
        newId: () -> String = Ids::newId,
    ): List<Member> {
        val out = existing.toMutableList()
        // New members land in out immediately, so a later row matching one of them updates it
        // rather than adding another.
        for (e in incoming) {
            val eid = Desk.normalizeStudentId(e.studentId)
            val i = when {
                // An entry with an ID never falls back to UID or name; without an ID match it
                // becomes a new member.
                eid.isNotEmpty() -> out.indexOfFirst { Desk.normalizeStudentId(it.studentId) == eid }
                // NFC import: match pre-registered members by scanned UID.
                e.cardUid.isNotEmpty() ->
                    out.indexOfFirst { it.cardUid == e.cardUid }.takeIf { it >= 0 }
                        ?: out.indexOfFirst { nameKey(it.name) == nameKey(e.name) }
                else -> out.indexOfFirst { nameKey(it.name) == nameKey(e.name) }
            }
            // Name is always overwritten; sex and UID only when the row has them; an existing
            // student ID is kept.
            if (i >= 0) {
                val m = out[i]
                out[i] = m.copy(
                    name = e.name,
                    sex = e.sex.ifEmpty { m.sex },
                    studentId = m.studentId.ifEmpty { e.studentId.trim() },
                    cardUid = e.cardUid.ifEmpty { m.cardUid },
                )
            } else {
                out.add(Member(newId(), e.studentId.trim(), e.name, e.sex, cardUid = e.cardUid))
            }
        }
        return out
    }

    private fun nameKey(s: String) = s.lowercase().filter { it.isLetterOrDigit() }
}
