package com.velmera.core

/** What a school ID's QR code or barcode says: a student number, a name, or both. */
object IdCode {
    data class Read(val studentId: String, val name: String)

    private val idKeys = setOf("id", "studentid", "studentno", "studentnumber", "idno", "idnumber", "lrn", "no", "number")
    private val nameKeys = setOf("name", "fullname", "studentname", "learnername")

    fun parse(raw: String): Read {
        val text = raw.trim()
        // "key: value" lines, "key=value" pairs (a URL's query too) and JSON fields.
        val pairs = Regex("""["']?([A-Za-z][A-Za-z ._]*?)["']?\s*[:=]\s*["']?([^"'&\n\r,}|;]+(?:, ?[^"'&\n\r,}|;:=]+)?)""")
            .findAll(text).map { it.groupValues[1].lowercase().filter(Char::isLetter) to it.groupValues[2].trim() }
            .toList()
        val keyedId = pairs.firstOrNull { it.first in idKeys }?.second
        val keyedName = pairs.firstOrNull { it.first in nameKeys }?.second
        if (keyedId != null || keyedName != null) return Read(keyedId.orEmpty(), keyedName.orEmpty())

        val parts = text.split('|', ';', '\t', '\n', '\r').map { it.trim() }.filter { it.isNotEmpty() }
        val id = parts.firstOrNull(::looksLikeId).orEmpty()
        val name = parts.firstOrNull { p -> p.count(Char::isLetter) >= 2 && p.all { it.isLetter() || it in " ,.'-" } }.orEmpty()
        return Read(id, name)
    }

    /** A student number: has digits, no spaces, and mostly digits. */
    private fun looksLikeId(s: String): Boolean =
        s.length <= 24 && ' ' !in s && s.count(Char::isDigit) >= maxOf(3, s.count(Char::isLetter))
}
