package com.velmera.attendance.data

import com.velmera.core.Desk
import com.velmera.core.Ids
import com.velmera.core.Mark
import com.velmera.core.Member
import com.velmera.core.Message
import com.velmera.core.Method
import com.velmera.core.Record
import com.velmera.core.SchoolClass
import com.velmera.core.Session
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import java.io.File

/** Everything a teacher keeps: the classes in the teacher's own [order], and their sessions. */
@Serializable
data class TeacherData(
    val classes: List<SchoolClass> = emptyList(),
    val sessions: List<Session> = emptyList(),
    val order: List<String> = emptyList(),
) {
    /** The attendance now open, if any. */
    val active: Session? get() = sessions.firstOrNull { it.endedAt == null }

    fun cls(id: String): SchoolClass? = classes.firstOrNull { it.id == id }

    /** The class's sessions, newest first. */
    fun sessionsOf(classId: String): List<Session> =
        sessions.filter { it.classId == classId }.sortedByDescending { it.startedAt }
}

/** The teacher's classes and sessions, kept in a JSON file; each change is saved at once. */
class TeacherStore(file: File) {
    private val json = JsonFile(file, TeacherData.serializer()) { TeacherData() }
    private val flow = MutableStateFlow(json.load())
    val data: StateFlow<TeacherData> = flow.asStateFlow()

    @Synchronized
    fun change(f: (TeacherData) -> TeacherData) {
        val next = f(flow.value)
        flow.value = next
        json.save(next)
    }

    /** The classes in the teacher's order; classes the order doesn't name yet come last. */
    fun ordered(data: TeacherData): List<SchoolClass> {
        val at = data.order.withIndex().associate { it.value to it.index }
        return data.classes.sortedBy { at[it.id] ?: Int.MAX_VALUE }
    }

    fun reorder(ids: List<String>) = change { it.copy(order = ids) }

    /** A new class with a class tag no other class has; returns its id. */
    fun createClass(name: String, subject: String, graceMinutes: Int): String {
        val id = Ids.newId()
        change { d ->
            var tag: Int
            do tag = Ids.randomInt() while (tag == 0 || d.classes.any { it.classTag == tag })
            val cls = SchoolClass(id, name.trim(), subject.trim(), classTag = tag, graceMinutes = graceMinutes)
            d.copy(classes = d.classes + cls, order = ordered(d).map { it.id } + id)
        }
        return id
    }

    fun updateClass(id: String, f: (SchoolClass) -> SchoolClass) =
        change { d -> d.copy(classes = d.classes.map { if (it.id == id) f(it) else it }) }

    /** Removes the class with its sessions. */
    fun deleteClass(id: String) = change { d ->
        d.copy(classes = d.classes.filter { it.id != id }, sessions = d.sessions.filter { it.classId != id }, order = d.order - id)
    }

    /** Marks a student by hand; null marks them absent. */
    fun mark(sessionId: String, memberId: String, mark: Mark?) = change { d ->
        d.copy(sessions = d.sessions.map { s ->
            if (s.id != sessionId) s
            else s.copy(records = s.records.filter { it.memberId != memberId } +
                listOfNotNull(mark?.let { Record(memberId, it, System.currentTimeMillis(), Method.MANUAL) }))
        })
    }

    fun replaceAll(d: TeacherData) = change { d }

    /** Opens attendance for the class, with a session tag and secret of its own; returns the session id. */
    fun open(classId: String): String {
        val id = Ids.newId()
        change { d ->
            var tag: Int
            do tag = Ids.randomInt() while (tag == 0 || d.sessions.any { it.classId == classId && it.sessionTag == tag })
            d.copy(sessions = d.sessions + Session(id, classId, System.currentTimeMillis(), sessionTag = tag, secret = Ids.b64(Ids.random(32))))
        }
        return id
    }

    fun close(sessionId: String) = change { d ->
        d.copy(sessions = d.sessions.map { if (it.id == sessionId && it.endedAt == null) it.copy(endedAt = System.currentTimeMillis()) else it })
    }

    /** Changes one student of a class. */
    fun member(classId: String, memberId: String, f: (Member) -> Member) =
        updateClass(classId) { c -> c.copy(members = c.members.map { if (it.memberId == memberId) f(it) else it }) }

    /** The new phone waiting for this student replaces the old one. */
    fun approve(classId: String, memberId: String) = member(classId, memberId) {
        if (it.pendingKey.isEmpty()) it else it.copy(publicKey = it.pendingKey, pendingKey = "", linkedAt = System.currentTimeMillis())
    }

    fun deny(classId: String, memberId: String) = member(classId, memberId) {
        if (it.pendingKey.isEmpty()) it else it.copy(pendingKey = "", deniedKeys = it.deniedKeys + it.pendingKey)
    }

    /** Unlinks the student's phone; with [warn], that phone is told so when it asks. */
    fun unlink(classId: String, memberId: String, warn: Boolean) = updateClass(classId) { c ->
        val key = c.members.firstOrNull { it.memberId == memberId }?.publicKey.orEmpty()
        c.copy(
            members = c.members.map { if (it.memberId == memberId) it.copy(publicKey = "", linkedAt = 0) else it },
            warnedKeys = if (warn && key.isNotEmpty()) c.warnedKeys + key else c.warnedKeys,
        )
    }

    /** The desk's answer to a student's frame for the open attendance, with what it wrote kept. */
    fun answer(frame: Message, ctx: Desk.Context): Message? {
        var reply: Message? = null
        change { d ->
            val active = d.active ?: return@change d
            val cls = d.cls(active.classId) ?: return@change d
            val a = Desk.answer(cls, d.sessions.filter { it.classId == cls.id }, frame, ctx) ?: return@change d
            reply = a.reply
            d.copy(
                classes = d.classes.map { if (it.id == cls.id) a.cls else it },
                sessions = d.sessions.map { s -> a.sessions.firstOrNull { it.id == s.id } ?: s },
            )
        }
        return reply
    }
}
