package com.velmera.attendance.ble

import android.content.Context
import com.velmera.attendance.data.SettingsStore
import com.velmera.attendance.data.TeacherStore
import com.velmera.core.Beacon
import com.velmera.core.Desk
import com.velmera.core.Ids
import com.velmera.core.Messages
import com.velmera.core.Tokens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The teacher's phone while attendance is open: the class's beacon, with a new token each
 * [Tokens] slot, and the desk that answers the students' phones.
 */
class TeacherRadio(
    private val context: Context,
    private val scope: CoroutineScope,
    private val store: TeacherStore,
    private val settings: SettingsStore,
) {
    private val advertiser = BeaconAdvertiser(context)
    private val server = DeskServer(context) { frame ->
        Messages.decode(frame)?.let { request ->
            val s = settings.state.value
            store.answer(request, Desk.Context(s.teacherName, s.verifyMode, System.currentTimeMillis()))
        }?.let(Messages::encode)
    }
    private var job: Job? = null
    private val runningFlow = MutableStateFlow(false)
    private val problemFlow = MutableStateFlow<String?>(null)

    /** Whether the beacon is on air. */
    val running: StateFlow<Boolean> = runningFlow.asStateFlow()
    /** Why the beacon stopped, if it did. */
    val problem: StateFlow<String?> = problemFlow.asStateFlow()

    /** Puts the open attendance on air; false when none is open or Bluetooth can't. */
    fun start(): Boolean {
        stop()
        val d = store.data.value
        val session = d.active ?: return false
        val cls = d.cls(session.classId) ?: return false
        if (!server.open()) {
            problemFlow.value = "Turn on Bluetooth and allow Nearby devices, then try again."
            return false
        }
        problemFlow.value = null
        runningFlow.value = true
        val secret = Ids.unb64(session.secret)
        job = scope.launch {
            while (store.data.value.active?.id == session.id) {
                val now = System.currentTimeMillis()
                val slot = Tokens.slotAt(now)
                advertiser.advertise(Beacon(cls.classTag, session.sessionTag, slot, Tokens.token(secret, session.sessionTag, slot))) { why ->
                    problemFlow.value = why
                    stop()
                }
                delay(Tokens.slotStartMillis(slot + 1) - now)
            }
            stop()
        }
        return true
    }

    fun stop() {
        job?.cancel()
        job = null
        advertiser.stop()
        server.close()
        runningFlow.value = false
    }
}
