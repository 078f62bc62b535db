package com.velmera.attendance.data

import android.content.Context
import com.velmera.core.VerifyMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import java.io.File

enum class Role { STUDENT, TEACHER }

enum class ThemeMode { SYSTEM, LIGHT, DARK }

enum class Accent(val label: String) {
    GREEN("Green"), OCEAN("Ocean"), VIOLET("Violet"), ROSE("Rose"), SUNSET("Sunset"), GRAPHITE("Graphite"),
}

enum class ButtonStyle { GLASS, SOLID }

/** How strongly a tap buzzes: the pulse's length and amplitude (1 to 255). */
enum class Vibration(val millis: Long, val amplitude: Int) {
    OFF(0, 1), LIGHT(12, 60), MEDIUM(20, 140), STRONG(30, 255),
}

/** The app's settings; a first run has no [role] yet. */
@Serializable
data class Settings(
    val role: Role? = null,
    val theme: ThemeMode = ThemeMode.SYSTEM,
    val accent: Accent = Accent.GREEN,
    val vibration: Vibration = Vibration.LIGHT,
    val buttonStyle: ButtonStyle = ButtonStyle.GLASS,
    val movingBackground: Boolean = true,
    /** The roles whose quick guide was seen. */
    val guidesSeen: Set<Role> = emptySet(),
    val schoolName: String = "",
    val teacherName: String = "",
    /** Minutes after the start when a check-in counts as late, for new classes. */
    val defaultGraceMinutes: Int = 15,
    val verifyMode: VerifyMode = VerifyMode.OFF,
)

/** The settings, kept in a JSON file; each [update] is saved at once. */
class SettingsStore(context: Context) {
    private val file = JsonFile(File(context.filesDir, "settings.json"), Settings.serializer()) { Settings() }
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val flow = MutableStateFlow(file.load())
    val state: StateFlow<Settings> = flow.asStateFlow()

    /** Applies [change] to the latest settings, so quick repeated taps each build on the last. */
    @Synchronized
    fun update(change: (Settings) -> Settings) {
        val next = change(flow.value)
        flow.value = next
        file.save(next)
    }

    /** The tier whose welcome was seen; only one key is kept. */
    var tierWelcomeSeen: String?
        get() = prefs.getString("tierWelcomeSeen", null)
        set(value) { prefs.edit().putString("tierWelcomeSeen", value).apply() }
}
