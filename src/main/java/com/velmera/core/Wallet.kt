package com.velmera.core

/** The e-wallets a teacher can pay Premium with; [code] is what the server stores. */
enum class Wallet(val code: String, val label: String) {
    GCASH("gcash", "GCash"),
    MARIBANK("maribank", "MariBank");

    companion object {
        fun of(code: String): Wallet? = entries.firstOrNull { it.code == code }
    }
}

/** Reading a wallet receipt's text, from a screenshot or the clipboard. */
object ReceiptText {
    private val refLabel = Regex(
        """(?i)\bref(?:erence)?\.?\s*(?:no\.?|number|#)?\s*[:.]?\s*([A-Z0-9](?:[A-Z0-9]| (?=[A-Z0-9])|-(?=[A-Z0-9])){3,50})""",
    )
    private val peso = Regex("""(?i)(?:₱|\bPHP|\bP(?=\s?\d)|\bamount\s*:?\s*(?:₱|PHP)?)\s?(\d{1,3}(?:,\d{3})+|\d+)(?:\.(\d{2}))?""")

    /** The normalised reference number after a "Ref No." label, or null. */
    fun reference(text: String): String? =
        refLabel.findAll(text).map { Reference.normalise(it.groupValues[1]) }
            .firstOrNull { Reference.valid(it) && it.any(Char::isDigit) }

    /** A reference number copied on its own or with its receipt text, or null. */
    fun fromClipboard(text: String?): String? {
        if (text.isNullOrBlank()) return null
        reference(text)?.let { return it }
        val alone = Reference.normalise(text)
        return alone.takeIf { text.trim().length <= 40 && Reference.valid(it) && it.any(Char::isDigit) }
    }

    /** The whole-peso amounts the text shows, in order, each once. */
    fun amounts(text: String): List<Int> =
        peso.findAll(text).mapNotNull { it.groupValues[1].replace(",", "").toIntOrNull() }.distinct().toList()
}
