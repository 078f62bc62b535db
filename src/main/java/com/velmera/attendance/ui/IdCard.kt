package com.velmera.attendance.ui

import android.app.Activity
import android.content.Context
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import com.velmera.core.Ids
import java.util.Locale

/** Whether the phone can read an ID card now: NFC on, NFC off in Settings, or no NFC at all. */
enum class NfcState { READY, OFF, MISSING }

/** What a tapped card gives: its chip's [uid] (hex, upper case) and the [text] of its NDEF records. */
data class CardRead(val uid: String, val text: String)

/** Current NFC hardware state. */
fun nfcState(context: Context): NfcState {
    val adapter = NfcAdapter.getDefaultAdapter(context) ?: return NfcState.MISSING
    return if (adapter.isEnabled) NfcState.READY else NfcState.OFF
}

/**
 * While composed, keeps NFC reader mode ([NfcAdapter.enableReaderMode]) enabled on the
 * current activity and reports each tag's UID plus the text of its NDEF records.
 * The callback is invoked on the main thread.
 */
@Composable
fun NfcCardReader(onCard: (CardRead) -> Unit) {
    val activity: Activity = LocalActivity.current ?: return
    // Keeps the latest onCard without restarting reader mode.
    val onCardState = rememberUpdatedState(onCard)
    DisposableEffect(activity) {
        val adapter = NfcAdapter.getDefaultAdapter(activity)
        val main = Handler(Looper.getMainLooper())
        if (adapter != null) {
            try {
                // The reader callback runs off the main thread, so the tag is read there and only
                // the result is posted to main.
                adapter.enableReaderMode(
                    activity,
                    { tag -> val read = readCard(tag); main.post { onCardState.value(read) } },
                    NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or
                        NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V or
                        NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                    null,
                )
            } catch (_: Exception) { }
        }
        onDispose {
            try { adapter?.disableReaderMode(activity) } catch (_: Exception) {}
        }
    }
}

/** Reads the tag's UID and the space-joined text of its cached NDEF records, if any. */
private fun readCard(tag: Tag): CardRead {
    // A tag without an id yields an empty UID.
    val uid = Ids.hex(tag.id ?: ByteArray(0)).uppercase(Locale.ROOT)
    val label = try {
        val ndef = Ndef.get(tag)
        val message = ndef?.cachedNdefMessage
        if (ndef == null || message == null || message.records == null) ""
        else message.records.mapNotNull { recordText(it) }.joinToString(" ")
    } catch (_: Exception) { "" }
    return CardRead(uid, label)
}

/** Returns the text of an NDEF Text record, or the URI a record resolves to, else null. */
private fun recordText(record: NdefRecord): String? = try {
    // A malformed record, such as an empty payload or a code length past the end, throws here and
    // becomes null, so mapNotNull drops it.
    when {
        record.tnf == NdefRecord.TNF_WELL_KNOWN && record.type.contentEquals(NdefRecord.RTD_TEXT) -> {
            val p = record.payload
            // The status byte's low six bits give the language-code length and bit 7 marks UTF-16.
            // Text starts after that byte and the code: status 0x02 with "en" puts the text at
            // index 3.
            val langLen = p[0].toInt() and 0x3F
            val isUtf16 = (p[0].toInt() and 0x80) != 0
            String(p, langLen + 1, p.size - langLen - 1, if (isUtf16) Charsets.UTF_16 else Charsets.UTF_8)
        }
        else -> record.toUri()?.toString()
    }
} catch (_: Exception) { null }
