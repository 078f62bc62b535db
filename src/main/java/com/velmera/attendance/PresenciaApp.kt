package com.velmera.attendance

import android.app.Application
import com.velmera.attendance.ble.StudentController
import com.velmera.attendance.ble.TeacherRadio
import com.velmera.attendance.data.ProblemLog
import com.velmera.attendance.data.SettingsStore
import com.velmera.attendance.data.TeacherStore
import com.velmera.attendance.data.UpdateChecker
import com.velmera.attendance.sync.Billing
import com.velmera.attendance.sync.CloudSync
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import java.io.File

/** The app: its stores and services, started once by [ensureStarted]. */
class PresenciaApp : Application() {
    lateinit var settings: SettingsStore
        private set
    lateinit var teacher: TeacherStore
        private set
    lateinit var updates: UpdateChecker
        private set
    lateinit var cloud: CloudSync
        private set
    lateinit var billing: Billing
        private set
    lateinit var student: StudentController
        private set
    /** The teacher's beacon and desk while attendance is open. */
    lateinit var radio: TeacherRadio
        private set
    private val scope = MainScope()
    private var started = false

    @Synchronized
    fun ensureStarted() {
        if (started) return
        started = true
        ProblemLog.install(this)
        settings = SettingsStore(this)
        teacher = TeacherStore(File(filesDir, "teacher.json"))
        updates = UpdateChecker(this)
        cloud = CloudSync(this)
        billing = Billing(this, cloud)
        student = StudentController(this, scope, File(filesDir, "student.json"))
        radio = TeacherRadio(this, scope, teacher, settings)
        // Each change of the classes and sessions goes to the backup.
        scope.launch { teacher.data.drop(1).collect { backUpAll() } }
        // The update banner shows what this check finds.
        scope.launch { updates.check() }
    }

    /** Backs up all the teacher's classes and sessions, in the background. */
    fun backUpAll() = cloud.push(teacher.data.value)

    companion object {
        const val VERSION = "2.4.2"
        const val BUILD = 242
    }
}
