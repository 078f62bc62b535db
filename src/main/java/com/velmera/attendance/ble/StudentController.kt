/*
 * Runs the student's side of attendance: beacons heard by a BeaconScanner lead to joining a class
 * and to signed check-ins sent through a DeskLink to the teacher's phone. onBeacon records each
 * reading and the sender's address, then either asks an unjoined class about itself or picks a
 * joined class to check in to; submitStudentId links the phone to a class and then checks in.
 * Progress and results are published as StateFlows, with phase driving the screen. One job at a
 * time does the link work, and check-ins are saved to the vault before they are sent, so a failed
 * delivery can go out again later.
 */
package com.velmera.attendance.ble

import android.content.Context
import com.velmera.attendance.data.JsonFile
import com.velmera.attendance.data.StudentPhase
import com.velmera.attendance.data.UnjoinedClass
import com.velmera.core.Backoff
import com.velmera.core.Beacon
import com.velmera.core.CheckIn
import com.velmera.core.CheckInResponse
import com.velmera.core.CheckInStatus
import com.velmera.core.ClassInfoRequest
import com.velmera.core.ClassInfoResponse
import com.velmera.core.Heard
import com.velmera.core.Ids
import com.velmera.core.LinkRequest
import com.velmera.core.LinkResponse
import com.velmera.core.LinkStatus
import com.velmera.core.LinkVia
import com.velmera.core.Mark
import com.velmera.core.Message
import com.velmera.core.Messages
import com.velmera.core.NameSearchRequest
import com.velmera.core.NameSearchResponse
import com.velmera.core.PhoneNotice
import com.velmera.core.PhoneNoticeRequest
import com.velmera.core.Signer
import com.velmera.core.StudentLogic
import com.velmera.core.StudentStep
import com.velmera.core.StudentVault
import com.velmera.core.Verified
import com.velmera.core.VerifyAsk
import com.velmera.core.VerifyAskBody
import com.velmera.core.VerifyBody
import com.velmera.core.VerifyNeeded
import com.velmera.core.VerifyProof
import com.velmera.core.clearlyClosest
import com.velmera.core.nearbyClasses
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

/**
 * The student's phone: hears the teachers' beacons, joins a class once, and checks in with a
 * signed frame. Check-ins that can't be delivered stay in the vault and go out again later.
 * State changes run on the main thread, where the scanner reports.
 */
class StudentController(
    context: Context,
    private val scope: CoroutineScope,
    file: File,
    private val publicKey: () -> ByteArray = DeviceKey::publicKey,
    private val signer: Signer = DeviceKey.signer,
) {
    /**
     * Persists the vault as JSON; the lambda gives the empty StudentVault that JsonFile falls back
     * to.
     */
    private val store = JsonFile(file, StudentVault.serializer()) { StudentVault() }
    /**
     * Loaded once at construction; after that, save keeps the flow and the file in step.
     */
    private val vaultFlow = MutableStateFlow(store.load())
    private val phaseFlow = MutableStateFlow<StudentPhase>(StudentPhase.Idle)
    private val unjoinedFlow = MutableStateFlow<List<UnjoinedClass>>(emptyList())
    /**
     * Null when no join form is open; joinTarget then falls back to the only unjoined class heard.
     */
    private val joiningFlow = MutableStateFlow<Int?>(null)
    private val suggestionsFlow = MutableStateFlow<List<String>>(emptyList())
    /**
     * Filled from PhoneNotice answers in heardUnjoined.
     */
    private val warnedFlow = MutableStateFlow<Set<Int>>(emptySet())

    val phase: StateFlow<StudentPhase> = phaseFlow.asStateFlow()
    val vault: StateFlow<StudentVault> = vaultFlow.asStateFlow()
    /** Classes heard nearby that this phone hasn't joined. */
    val unjoined: StateFlow<List<UnjoinedClass>> = unjoinedFlow.asStateFlow()
    /** The class the join form is for. */
    val joining: StateFlow<Int?> = joiningFlow.asStateFlow()
    /** Names on the class list like what is being typed, at most three. */
    val suggestions: StateFlow<List<String>> = suggestionsFlow.asStateFlow()
    /** Classes whose teacher unlinked this phone with a warning. */
    val warned: StateFlow<Set<Int>> = warnedFlow.asStateFlow()

    /** Asks the phone's owner to confirm it's them; set by the activity while it is shown. */
    var confirmOwner: (suspend () -> Verified)? = null

    /**
     * Scan results arrive in onBeacon with the beacon, its RSSI and the sender's address.
     */
    private val scanner = BeaconScanner(context, ::onBeacon)
    private val link = DeskLink(context)
    /**
     * Latest reading per class tag; readings older than FRESH_MILLIS are pruned on each beacon.
     */
    private val heard = HashMap<Int, Heard>()
    /**
     * Last beacon and sender address per class tag; ask, heardUnjoined and checkIn connect to this
     * address.
     */
    private val beacons = HashMap<Int, Pair<Beacon, String>>()
    /**
     * The current link, info or check-in job; while it is active, onBeacon and heardUnjoined start
     * nothing new.
     */
    private var job: Job? = null
    private var searchJob: Job? = null
    /** Clears the classes heard nearby once nothing has been heard for a while; the join form then looks again. */
    private var quiet: Job? = null
    /**
     * Class the student chose from the Choose phase; onBeacon prefers it, and start clears it.
     */
    private var picked: Int? = null
    /**
     * Failed deliveries in a row, fed to Backoff.retryMillis; reset after any delivery that got
     * through.
     */
    private var attempt = 0
    /**
     * Until this time, a Saved phase doesn't retry on new beacons.
     */
    private var retryAt = 0L

    /** Starts listening for beacons. */
    fun start() {
        // A failed start leaves a problem phase for the screen to show.
        if (!scanner.start()) {
            phaseFlow.value = StudentPhase.Problem("Turn on Bluetooth, then try again.")
            return
        }
        picked = null
        // A running job keeps its own phase, such as Sending or Waiting.
        if (job?.isActive != true) phaseFlow.value = StudentPhase.Looking
    }

    fun stop() {
        scanner.stop()
        job?.cancel()
        searchJob?.cancel()
        // A finished check-in stays on screen after scanning stops.
        if (phaseFlow.value !is StudentPhase.Done) phaseFlow.value = StudentPhase.Idle
    }

    fun cancelWaiting() {
        // Ends the approval polling and returns the student to the join form.
        job?.cancel()
        phaseFlow.value = StudentPhase.NeedsId
    }

    /** The class the student picked among several nearby. */
    fun pick(classTag: Int) {
        // Kept so later beacons keep choosing this class over the others nearby.
        picked = classTag
        checkIn(classTag)
    }

    fun forget(classTag: Int) = save(StudentLogic.forget(vaultFlow.value, classTag))

    fun pickUnjoined(classTag: Int?) {
        joiningFlow.value = classTag
        // Suggestions belonged to the previously chosen class.
        suggestionsFlow.value = emptyList()
    }

    fun clearSuggestions() {
        searchJob?.cancel()
        suggestionsFlow.value = emptyList()
    }

    /** Looks up class-list names like [text] once typing pauses. */
    fun searchNames(text: String) {
        // Each call cancels the pending lookup, so only text left unchanged for
        // SEARCH_PAUSE_MILLIS is sent: two keystrokes 100 ms apart send one request.
        searchJob?.cancel()
        val tag = joinTarget()
        // Fewer than three characters after trimming, or no class to join, clears the list without
        // asking.
        if (tag == null || text.trim().length < 3) {
            suggestionsFlow.value = emptyList()
            return
        }
        searchJob = scope.launch {
            delay(SEARCH_PAUSE_MILLIS)
            val answer = try {
                ask(tag, NameSearchRequest(tag, text.trim()))
            } catch (e: IOException) {
                null
            }
            suggestionsFlow.value = (answer as? NameSearchResponse)?.names.orEmpty()
        }
    }

    /** Joins the class being joined as the student with this ID, typed name or card. */
    fun submitStudentId(id: String, via: LinkVia, cardUid: String = "", name: String = "") {
        // With no class to join the call does nothing, as it does when both the ID and the card
        // are blank.
        val tag = joinTarget() ?: return
        if (id.isBlank() && cardUid.isBlank()) return
        job?.cancel()
        phaseFlow.value = StudentPhase.Linking
        // The request carries this phone's public key with the trimmed ID and name; the same
        // request is resent on each poll.
        val request = LinkRequest(tag, id.trim(), publicKey(), via, cardUid, name.trim())
        job = scope.launch {
            try {
                while (true) {
                    // An answer that isn't a LinkResponse is treated like an unreachable phone.
                    val resp = ask(tag, request) as? LinkResponse ?: throw IOException("No answer.")
                    when (resp.status) {
                        LinkStatus.LINKED -> {
                            // Once the vault holds the link, the class leaves the unjoined list
                            // and the join form closes.
                            save(StudentLogic.onLinked(vaultFlow.value, tag, resp))
                            unjoinedFlow.value = unjoinedFlow.value.filter { it.classTag != tag }
                            joiningFlow.value = null
                            suggestionsFlow.value = emptyList()
                            phaseFlow.value = StudentPhase.Looking
                            break
                        }
                        // The teacher approves this phone; ask again until they have.
                        LinkStatus.WAITING -> {
                            phaseFlow.value = StudentPhase.Waiting
                            // Each poll opens a fresh connection after the delay.
                            delay(Backoff.pollMillis())
                        }
                        // Refusals end the job with a message; neither the loop nor the check-in
                        // runs again.
                        LinkStatus.NOT_FOUND -> return@launch problem(
                            "Your teacher's class list has no one by that name or ID. Check it, or ask your teacher to add you.")
                        LinkStatus.AMBIGUOUS -> return@launch problem(
                            "More than one student on the list matches. Type your whole name or your student ID.")
                        LinkStatus.DENIED -> return@launch problem(
                            "Your teacher didn't approve this phone for that student, or it is already joined as another student in this class.")
                    }
                }
            } catch (e: IOException) {
                return@launch problem("Couldn't reach your teacher's phone. Move closer and try again.")
            }
            // Reached only after LINKED, so the new link is used at once while the beacon's
            // address is still known.
            checkIn(tag)
        }
    }

    private fun problem(message: String) {
        phaseFlow.value = StudentPhase.Problem(message)
    }

    /**
     * Null when no form is open and zero or several unjoined classes are heard.
     */
    private fun joinTarget(): Int? = joiningFlow.value ?: unjoinedFlow.value.singleOrNull()?.classTag

    private fun save(v: StudentVault) {
        // The flow and the file get the same vault on every change made here.
        vaultFlow.value = v
        store.save(v)
    }

    /** One request to the teacher's phone whose beacon was last heard for [classTag]. */
    private suspend fun ask(classTag: Int, request: Message): Message? {
        // A class never heard has no address, which surfaces as an IOException like any failed
        // connection.
        val address = beacons[classTag]?.second ?: throw IOException("Not heard.")
        // Each request opens and closes its own connection.
        return link.session(address) { send -> Messages.decode(send(Messages.encode(request))) }
    }

    private fun onBeacon(beacon: Beacon, rssi: Int, address: String) {
        val now = System.currentTimeMillis()
        heard[beacon.classTag] = Heard(beacon.classTag, rssi, now)
        beacons[beacon.classTag] = beacon to address
        // Only recent readings count as nearby, as in nearbyClasses.
        heard.values.removeAll { now - it.atMillis > FRESH_MILLIS }
        // Unjoined classes no longer heard drop off the list.
        unjoinedFlow.value = unjoinedFlow.value.filter { it.classTag in heard }
        quiet?.cancel()
        // Restarted on every beacon, so it fires only after FRESH_MILLIS with no beacon at all; a
        // student at the join form then goes back to Looking.
        quiet = scope.launch {
            delay(FRESH_MILLIS)
            unjoinedFlow.value = emptyList()
            if (phaseFlow.value == StudentPhase.NeedsId) phaseFlow.value = StudentPhase.Looking
        }
        val v = vaultFlow.value
        // A class not in the vault goes down the join path.
        if (v.classes.none { it.classTag == beacon.classTag }) return heardUnjoined(beacon.classTag, rssi)

        val phase = phaseFlow.value
        // A running job, or a Saved check-in still inside its backoff window, skips this beacon;
        // phases such as Sending, Done or Problem are left as they are.
        if (job?.isActive == true) return
        if (phase is StudentPhase.Saved && now < retryAt) return
        if (phase !is StudentPhase.Looking && phase !is StudentPhase.NeedsId && phase !is StudentPhase.Saved &&
            phase !is StudentPhase.Choose) return
        // Classes in the vault heard within FRESH_MILLIS.
        val near = nearbyClasses(v, heard.values, now, FRESH_MILLIS)
        // The student's pick wins, then the only class nearby, then the one nearbyClasses marks
        // closest. With two classes nearby, none picked and none marked closest, the student is
        // asked to choose.
        val target = near.firstOrNull { it.linked.classTag == picked }
            ?: near.singleOrNull()
            ?: near.firstOrNull { it.closest }
        if (target == null) {
            if (near.size >= 2) phaseFlow.value = StudentPhase.Choose(near)
            return
        }
        checkIn(target.linked.classTag)
    }

    private fun heardUnjoined(tag: Int, rssi: Int) {
        val list = unjoinedFlow.value
        val known = list.firstOrNull { it.classTag == tag }
        // A new class is appended; a known one only gets its RSSI updated, keeping its info and
        // asked flag.
        unjoinedFlow.value = if (known == null) list + UnjoinedClass(tag, rssi = rssi)
            else list.map { if (it.classTag == tag) it.copy(rssi = rssi) else it }
        // The join form shows only when no joined class is heard nearby.
        if (phaseFlow.value == StudentPhase.Looking && vaultFlow.value.classes.none { it.classTag in heard }) {
            phaseFlow.value = StudentPhase.NeedsId
        }
        // Info is asked once per class, and not while another job runs.
        if (known?.asked == true || job?.isActive == true) return
        // Marked before the request so beacons arriving during it don't start another.
        unjoinedFlow.value = unjoinedFlow.value.map { if (it.classTag == tag) it.copy(asked = true) else it }
        // What the class is, and whether this phone was unlinked from it with a warning.
        job = scope.launch {
            try {
                val address = beacons[tag]?.second ?: return@launch
                // Both requests share one connection, and their answers come back as a pair.
                val (info, notice) = link.session(address) { send ->
                    Messages.decode(send(Messages.encode(ClassInfoRequest(tag)))) to
                        Messages.decode(send(Messages.encode(PhoneNoticeRequest(tag, publicKey()))))
                }
                unjoinedFlow.value = unjoinedFlow.value.map { if (it.classTag == tag) it.copy(info = info as? ClassInfoResponse) else it }
                if ((notice as? PhoneNotice)?.warned == true) warnedFlow.value = warnedFlow.value + tag
            } catch (e: IOException) {
                // A failed request clears asked, so the next beacon from this class tries again.
                unjoinedFlow.value = unjoinedFlow.value.map { if (it.classTag == tag) it.copy(asked = false) else it }
            }
        }
    }

    private fun checkIn(tag: Int) {
        // Without a known beacon for the class there is nothing to send.
        val (beacon, address) = beacons[tag] ?: return
        // StudentLogic decides from the vault: not linked, already checked in for this beacon, or
        // a new signed check-in to send.
        when (val step = StudentLogic.onBeacon(vaultFlow.value, beacon, signer)) {
            is StudentStep.NeedsLink -> Unit
            is StudentStep.AlreadyIn -> {
                phaseFlow.value = StudentPhase.Done(step.link.className, step.done.mark, step.done.atMillis, step.done.deliveredLater)
                // Other pending check-ins still go out in the background, and their failures are
                // swallowed.
                if (step.others.isNotEmpty()) job = scope.launch { runCatching { deliver(address, step.others) } }
            }
            is StudentStep.Send -> {
                // Saved before sending, so the check-in outlives a failed delivery or the app
                // stopping.
                save(step.vault)
                val name = step.link.className
                phaseFlow.value = StudentPhase.Sending(name)
                job = scope.launch {
                    val mine = try {
                        deliver(address, step.payloads, beacon, Ids.unhex(step.link.memberId), name)
                    } catch (e: IOException) {
                        // attempt is read before it is incremented, so the first failure waits
                        // Backoff.retryMillis(0) and each further failure passes a count one
                        // higher.
                        retryAt = System.currentTimeMillis() + Backoff.retryMillis(attempt++)
                        phaseFlow.value = StudentPhase.Saved(name)
                        return@launch
                    }
                    attempt = 0
                    phaseFlow.value = when (mine?.status) {
                        // ACCEPTED and DUPLICATE both count as checked in; a missing mark is shown
                        // as present.
                        CheckInStatus.ACCEPTED, CheckInStatus.DUPLICATE ->
                            StudentPhase.Done(name, mine.mark ?: Mark.PRESENT, mine.atMillis, mine.deliveredLater)
                        CheckInStatus.NOT_LINKED, CheckInStatus.WRONG_CLASS ->
                            StudentPhase.Problem("$name no longer has this phone on its list. Join the class again.")
                        CheckInStatus.UNKNOWN_SESSION -> StudentPhase.Problem("That attendance isn't open anymore.")
                        CheckInStatus.BAD_TOKEN -> StudentPhase.Problem("The class code changed before the check-in arrived. Try again.")
                        CheckInStatus.BAD_SIGNATURE -> StudentPhase.Problem("Your teacher's phone couldn't confirm this phone. Join the class again.")
                        // null means no answer matched this beacon's class and session.
                        null -> StudentPhase.Problem("Your teacher's phone didn't answer. Try again.")
                    }
                }
            }
        }
    }

    /**
     * Sends the check-in frames over one connection and applies each answer to the vault; the
     * answer for the beacon's own session comes back, after the owner check when the desk asks.
     */
    private suspend fun deliver(
        address: String, payloads: List<ByteArray>, beacon: Beacon? = null, memberId: ByteArray? = null, name: String = "",
    ): CheckInResponse? = link.session(address) { send ->
        var mine: CheckInResponse? = null
        // Payloads go in order over one connection; one that isn't a CheckIn, or whose answer
        // isn't a CheckInResponse, is skipped.
        for (payload in payloads) {
            val sent = Messages.decode(payload) as? CheckIn ?: continue
            val resp = Messages.decode(send(payload)) as? CheckInResponse ?: continue
            // Each answer goes into the vault as it arrives, so earlier deliveries count even if a
            // later send fails.
            save(StudentLogic.onAnswer(vaultFlow.value, sent, resp))
            // Only the answer for the beacon's own class and session is returned.
            if (beacon != null && sent.body.sessionTag == beacon.sessionTag && sent.body.classTag == beacon.classTag) mine = resp
        }
        // The owner check runs only for a fresh acceptance with a member ID; the background
        // delivery in checkIn passes neither.
        if (beacon != null && memberId != null && mine?.status == CheckInStatus.ACCEPTED) {
            val ask = VerifyAskBody(beacon.classTag, beacon.sessionTag, memberId)
            // The ask is signed with the device key; an answer that isn't VerifyNeeded counts as
            // not needed.
            val needed = Messages.decode(send(Messages.encode(VerifyAsk(ask, signer.sign(ask.bytes()))))) as? VerifyNeeded
            if (needed?.need == true) {
                phaseFlow.value = StudentPhase.Confirming(name)
                // With no activity there to ask, the proof says NONE.
                val how = confirmOwner?.invoke() ?: Verified.NONE
                val proof = VerifyBody(beacon.classTag, beacon.sessionTag, memberId, how)
                // send returns the desk's reply to the proof, which is not used.
                send(Messages.encode(VerifyProof(proof, signer.sign(proof.bytes()))))
            }
        }
        mine
    }

    private companion object {
        /**
         * Typing pause before a name lookup is sent.
         */
        const val SEARCH_PAUSE_MILLIS = 300L
        /**
         * How long a beacon counts as nearby, and how long without any beacon before the unjoined
         * list clears.
         */
        const val FRESH_MILLIS = 8_000L
    }
}
