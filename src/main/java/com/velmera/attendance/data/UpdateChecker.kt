package com.velmera.attendance.data

import android.content.Context
import com.velmera.attendance.PresenciaApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import java.net.HttpURLConnection
import java.net.URL

/**
 * Whether a newer version of the app is out, from the update manifest at [url]: a JSON object
 * with `version`, `pageUrl` and, when the app can be downloaded directly, `apkUrl`.
 */
class UpdateChecker(context: Context, private val url: String = MANIFEST_URL) {
    @Serializable
    data class Update(val version: String, val apkUrl: String? = null, val pageUrl: String)

    sealed interface State {
        data object Unknown : State
        data object Checking : State
        data object UpToDate : State
        data class Available(val update: Update) : State
        data class Failed(val message: String) : State
    }

    private val prefs = context.getSharedPreferences("updates", Context.MODE_PRIVATE)
    private val stateFlow = MutableStateFlow<State>(State.Unknown)
    private val dismissedFlow = MutableStateFlow(prefs.getString("dismissed", null))
    val state: StateFlow<State> = stateFlow.asStateFlow()
    /** The version whose banner was dismissed. */
    val dismissed: StateFlow<String?> = dismissedFlow.asStateFlow()

    fun dismiss(version: String) {
        dismissedFlow.value = version
        prefs.edit().putString("dismissed", version).apply()
    }

    fun undismiss() {
        dismissedFlow.value = null
        prefs.edit().remove("dismissed").apply()
    }

    /** Checks, unless a check ran within [RECHECK_MILLIS] and [force] is off; returns once the state is settled. */
    suspend fun check(force: Boolean = false) {
        if (stateFlow.value == State.Checking) return
        val last = prefs.getLong("checkedAt", 0)
        if (!force && stateFlow.value != State.Unknown && System.currentTimeMillis() - last < RECHECK_MILLIS) return
        stateFlow.value = State.Checking
        stateFlow.value = try {
            val update = withContext(Dispatchers.IO) {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.connectTimeout = 15_000
                conn.readTimeout = 15_000
                try {
                    if (conn.responseCode != 200) throw IllegalStateException("The update server answered ${conn.responseCode}.")
                    AppJson.decodeFromString(Update.serializer(), conn.inputStream.bufferedReader().readText())
                } finally {
                    conn.disconnect()
                }
            }
            prefs.edit().putLong("checkedAt", System.currentTimeMillis()).apply()
            if (newer(update.version, PresenciaApp.VERSION)) State.Available(update) else State.UpToDate
        } catch (e: java.io.IOException) {
            State.Failed("Couldn't check for updates. Connect to the internet and try again.")
        } catch (e: Exception) {
            State.Failed(e.message?.takeIf { it.startsWith("The update server") } ?: "The update information couldn't be read.")
        }
    }

    companion object {
        /**
         * Where the update manifest is; a system property of that name points it elsewhere. Read
         * for each checker made, so a property set before the app starts holds for that app.
         */
        val MANIFEST_URL: String
            get() = System.getProperty("presencia.updateUrl") ?: "https://www.site.example/app/version.json"
        const val RECHECK_MILLIS = 12 * 60 * 60 * 1000L

        /** Whether dotted version [a] is after [b], part by part as numbers. */
        fun newer(a: String, b: String): Boolean {
            val x = a.trim().split('.').map { it.toIntOrNull() ?: 0 }
            val y = b.trim().split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
                if (d != 0) return d > 0
            }
            return false
        }
    }
}
