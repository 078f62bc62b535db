/*
 * Carries request and answer frames between a student's phone and a teacher's phone over Bluetooth
 * LE. The teacher side puts a beacon on air with BeaconAdvertiser and opens a DeskServer; the
 * student side hears beacons with BeaconScanner, then uses DeskLink to connect to the heard
 * address and exchange frames. Both sides split frames with Radio.chunks and rebuild them with
 * Radio.Assembler, so each piece's first byte tells whether it ends the frame. DeskLink runs one
 * connection at a time, while DeskServer keeps reassembly, MTU and send queue separately for each
 * connected phone address.
 */
package com.velmera.attendance.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import com.velmera.core.Beacon
import com.velmera.core.BeaconCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID

/**
 * The radio between the phones: the teacher's phone advertises a [Beacon] and runs a GATT server
 * with one characteristic; a student's phone writes a request frame to it and gets the answer
 * frame back as notifications. A frame longer than one write goes in pieces, each led by a byte
 * that is 1 on the last piece.
 */
object Radio {
    /**
     * Primary service the desk server publishes; DeskLink looks it up after service discovery and
     * treats its absence as a phone not taking attendance.
     */
    val SERVICE: UUID = UUID.fromString("5a1d0c3e-7b42-4f0e-9d61-2c8e4b7a9f10")
    /**
     * The single characteristic: students write request pieces to it, and the server notifies
     * answer pieces on it.
     */
    val FRAME: UUID = UUID.fromString("5a1d0c3f-7b42-4f0e-9d61-2c8e4b7a9f10")
    /**
     * Descriptor the student writes ENABLE_NOTIFICATION_VALUE to, so that answer pieces arrive as
     * notifications.
     */
    val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    /**
     * MTU the student requests; the value the stack reports back, raised to at least 23, sets the
     * student's piece size.
     */
    const val MTU = 185

    /** A write or notification carries MTU - 3 bytes; one of them is the piece's flag. */
    fun chunks(frame: ByteArray, mtu: Int): List<ByteArray> {
        // Data bytes per piece are mtu - 4: three for the ATT header and one for the flag. With
        // mtu 185 that is 181, so a 400-byte frame becomes pieces of 181, 181 and 38 bytes; with
        // 23 it is 19. The floor of 1 keeps chunked from getting a size of zero or less.
        val size = (mtu - 4).coerceAtLeast(1)
        // An empty frame still yields one piece, so the receiver gets a lone flag byte of 1 and
        // assembles an empty frame.
        val pieces = if (frame.isEmpty()) listOf(frame) else frame.toList().chunked(size).map { it.toByteArray() }
        // Only the last piece gets flag 1; the 400-byte example goes out flagged 0, 0, 1.
        return pieces.mapIndexed { i, p -> byteArrayOf(if (i == pieces.lastIndex) 1 else 0) + p }
    }

    /** Collects the pieces of one frame; [add] gives the frame once its last piece came. */
    class Assembler {
        /**
         * Holds the data bytes of the pieces received so far across calls, so one Assembler must
         * take one sender's pieces in order.
         */
        private val buffer = ByteArrayOutputStream()

        fun add(piece: ByteArray): ByteArray? {
            // An empty piece has no flag byte and is ignored rather than read past its end.
            if (piece.isEmpty()) return null
            // Skips the flag byte and keeps the rest of the piece.
            buffer.write(piece, 1, piece.size - 1)
            // Any flag other than 1 means more pieces follow.
            if (piece[0].toInt() != 1) return null
            // Resetting lets the same Assembler take the next frame from the same sender.
            return buffer.toByteArray().also { buffer.reset() }
        }
    }
}

/** The teacher's beacon on air, under [BeaconCodec.COMPANY_ID]. */
@SuppressLint("MissingPermission")
class BeaconAdvertiser(private val context: Context) {
    /**
     * Callback of what is on air; stopAdvertising needs this same object, so it is kept until
     * stop.
     */
    private var callback: AdvertiseCallback? = null

    /** Replaces what is on air with [beacon]; [onFailure] gets the reason when it can't go out. */
    fun advertise(beacon: Beacon, onFailure: (String) -> Unit) {
        // Stopping first leaves at most one advertisement from this object on air.
        stop()
        // A missing adapter, Bluetooth being off or no LE advertiser all end in the same failure
        // message, and nothing starts.
        val advertiser = context.bluetoothAdapter()?.takeIf { it.isEnabled }?.bluetoothLeAdvertiser
            ?: return onFailure("Bluetooth is off.")
        // Connectable, so a student who hears the beacon can open a GATT connection to this phone.
        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
            .setConnectable(true)
            .build()
        // The device name is left out; the payload is the encoded beacon under the company ID the
        // scanner filters on.
        val data = AdvertiseData.Builder()
            .setIncludeDeviceName(false)
            .addManufacturerData(BeaconCodec.COMPANY_ID, BeaconCodec.encode(beacon))
            .build()
        // Only failure is reported; a successful start gives the caller no callback.
        val cb = object : AdvertiseCallback() {
            override fun onStartFailure(errorCode: Int) = onFailure("The beacon couldn't start (error $errorCode).")
        }
        // Stored before starting, so a later stop still cancels it even when the start fails
        // through onStartFailure.
        callback = cb
        try {
            advertiser.startAdvertising(settings, data, cb)
        } catch (e: SecurityException) {
            // startAdvertising throws SecurityException when the runtime permission is missing;
            // that goes to the same onFailure path.
            onFailure("Presencia needs the Nearby devices permission.")
        }
    }

    fun stop() {
        // Without a stored callback nothing was started here, so repeat calls do nothing.
        val cb = callback ?: return
        callback = null
        try {
            context.bluetoothAdapter()?.bluetoothLeAdvertiser?.stopAdvertising(cb)
        } catch (_: SecurityException) {
            // Nothing is on air without the permission anyway.
        }
    }
}

/** Listens for teachers' beacons: each one heard goes to [onBeacon] with its signal and sender. */
@SuppressLint("MissingPermission")
class BeaconScanner(private val context: Context, private val onBeacon: (Beacon, Int, String) -> Unit) {
    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Each result must carry manufacturer data under the company ID and decode as a
            // beacon; anything else is dropped silently.
            val payload = result.scanRecord?.getManufacturerSpecificData(BeaconCodec.COMPANY_ID) ?: return
            val beacon = BeaconCodec.decode(payload) ?: return
            // The device address is passed on so the student can connect to this sender later.
            onBeacon(beacon, result.rssi, result.device.address)
        }
    }
    /**
     * Guards start and stop, so repeated calls neither start a second scan with the same callback
     * nor stop one that isn't running.
     */
    private var scanning = false

    /** False when Bluetooth is off or scanning isn't allowed. */
    fun start(): Boolean {
        if (scanning) return true
        // False when there is no adapter, it is off, or it has no LE scanner.
        val scanner = context.bluetoothAdapter()?.takeIf { it.isEnabled }?.bluetoothLeScanner ?: return false
        // The all-ones mask makes the system pass only advertisements whose manufacturer data
        // under the company ID starts with the same three bytes as BeaconCodec.PREFIX.
        val filter = ScanFilter.Builder()
            .setManufacturerData(BeaconCodec.COMPANY_ID, BeaconCodec.PREFIX, byteArrayOf(-1, -1, -1))
            .build()
        // Low-latency scanning hears beacons sooner.
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        return try {
            scanner.startScan(listOf(filter), settings, callback)
            // The flag is set only once startScan returned without throwing.
            true.also { scanning = true }
        } catch (e: SecurityException) {
            false
        }
    }

    fun stop() {
        if (!scanning) return
        // Cleared before the call, so a failing stopScan still leaves the scanner ready for start.
        scanning = false
        try {
            context.bluetoothAdapter()?.bluetoothLeScanner?.stopScan(callback)
        } catch (_: SecurityException) {
            // Scanning stopped with the permission.
        }
    }
}

/**
 * The teacher's side of the frame exchange: a GATT server that hands each request frame to
 * [answer] and sends back what it returns.
 */
@SuppressLint("MissingPermission")
class DeskServer(private val context: Context, private val answer: (ByteArray) -> ByteArray?) {
    /**
     * Null until open succeeds and again after close; sendNext and the write responses do nothing
     * while it is null.
     */
    private var server: BluetoothGattServer? = null
    /**
     * Writable by clients and able to notify; it has no read property, so answers travel only as
     * notifications.
     */
    private val frame = BluetoothGattCharacteristic(
        Radio.FRAME,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_WRITE,
    ).apply {
        // The configuration descriptor students write to enable notifications; the server
        // acknowledges that write without storing it.
        addDescriptor(BluetoothGattDescriptor(Radio.CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    /**
     * Per phone address, the partly received request frame.
     */
    private val incoming = HashMap<String, Radio.Assembler>()
    /**
     * Per phone address, the MTU that phone negotiated; it sizes the answer pieces.
     */
    private val mtu = HashMap<String, Int>()
    /** Pieces still to notify, per phone: the next goes out when the last was sent. */
    private val outgoing = HashMap<String, ArrayDeque<ByteArray>>()

    /**
     * Every callback that touches the three maps locks the DeskServer itself, the same lock
     * sendNext and close use.
     */
    private val callback = object : BluetoothGattServerCallback() {
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            // A disconnect drops all state for that address, including answer pieces not yet sent.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) synchronized(this@DeskServer) {
                incoming.remove(device.address); mtu.remove(device.address); outgoing.remove(device.address)
            }
        }

        override fun onMtuChanged(device: BluetoothDevice, value: Int) {
            synchronized(this@DeskServer) { mtu[device.address] = value }
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor,
            preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray?,
        ) {
            // Any descriptor write is acknowledged as a success, which is what lets DeskLink's
            // notification setup finish.
            if (responseNeeded) server?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null)
        }

        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic,
            preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray?,
        ) {
            // Each piece is acknowledged before it is assembled; the student waits for this
            // response before writing its next piece.
            if (responseNeeded) server?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null)
            val request = synchronized(this@DeskServer) {
                // A null value returns from the whole callback; until the last piece arrives, add
                // gives null and the callback returns here too.
                incoming.getOrPut(device.address) { Radio.Assembler() }.add(value ?: return)
            } ?: return
            // answer runs outside the lock; a null answer is sent as an empty frame, which is a
            // single piece with flag 1.
            val reply = answer(request) ?: ByteArray(0)
            val wasIdle = synchronized(this@DeskServer) {
                val queue = outgoing.getOrPut(device.address) { ArrayDeque() }
                val idle = queue.isEmpty()
                // Without a reported MTU the default 23 is assumed, giving 19 data bytes per
                // piece.
                queue.addAll(Radio.chunks(reply, mtu[device.address] ?: 23))
                // Whether the queue was empty tells if a notification chain is already running for
                // this phone.
                idle
            }
            // Only an idle queue starts sending here; otherwise onNotificationSent keeps the chain
            // going, so one piece per phone is in flight at a time.
            if (wasIdle) sendNext(device)
        }

        override fun onNotificationSent(device: BluetoothDevice, status: Int) {
            // The head stays queued until its notification is reported sent; only then is it
            // removed and the next one sent.
            synchronized(this@DeskServer) { outgoing[device.address]?.removeFirstOrNull() }
            sendNext(device)
        }
    }

    private fun sendNext(device: BluetoothDevice) {
        // Peeks without removing; onNotificationSent pops the piece.
        val piece = synchronized(this) { outgoing[device.address]?.firstOrNull() } ?: return
        val s = server ?: return
        // Notifications without confirmation; API 33 takes the value as an argument, while older
        // versions read it from the characteristic.
        if (Build.VERSION.SDK_INT >= 33) s.notifyCharacteristicChanged(device, frame, false, piece)
        else @Suppress("DEPRECATION") { frame.value = piece; s.notifyCharacteristicChanged(device, frame, false) }
    }

    /** False when Bluetooth is off or the server isn't allowed. */
    fun open(): Boolean {
        // Opening again while a server exists just reports success.
        if (server != null) return true
        val manager = context.getSystemService(BluetoothManager::class.java) ?: return false
        if (manager.adapter?.isEnabled != true) return false
        return try {
            // The service and its one characteristic are added to each newly opened server.
            val s = manager.openGattServer(context, callback) ?: return false
            s.addService(BluetoothGattService(Radio.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(frame) })
            // Stored only after the service is added.
            server = s
            true
        } catch (e: SecurityException) {
            false
        }
    }

    fun close() {
        try {
            server?.close()
        } catch (_: SecurityException) {
            // Closing needs no more than opening had.
        }
        server = null
        // All per-phone state is cleared, so a reopened server starts with no partial frames or
        // queues.
        synchronized(this) { incoming.clear(); mtu.clear(); outgoing.clear() }
    }
}

/**
 * The student's side of the frame exchange: one connection to the teacher's phone at a time,
 * in which each request frame gets its answer.
 */
@SuppressLint("MissingPermission")
class DeskLink(private val context: Context) {
    /**
     * Serialises sessions: a second session call suspends until the first one's connection is
     * closed.
     */
    private val busy = Mutex()

    /**
     * What the GATT callbacks report, funnelled into one channel so session can wait for the
     * callbacks in order; Done carries the MTU or a status, depending on which step is waiting.
     */
    private sealed interface Event {
        data class State(val status: Int, val state: Int) : Event
        data object Ready : Event
        data class Piece(val bytes: ByteArray) : Event
        data class Done(val value: Int) : Event
    }

    /**
     * Connects to [address] and runs [talk], which sends frames and reads their answers;
     * IOException when the phone can't be reached or stops answering.
     */
    suspend fun <T> session(address: String, talk: suspend (send: suspend (ByteArray) -> ByteArray) -> T): T = busy.withLock {
        val adapter = context.bluetoothAdapter()?.takeIf { it.isEnabled } ?: throw IOException("Bluetooth is off.")
        // Unlimited, so trySend from the callbacks never fails for lack of capacity.
        val events = Channel<Event>(Channel.UNLIMITED)
        val callback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) { events.trySend(Event.State(status, newState)) }
            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) { events.trySend(Event.Done(mtu)) }
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) { events.trySend(Event.Done(status)) }
            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) { events.trySend(Event.Ready) }
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) { events.trySend(Event.Done(status)) }
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
                events.trySend(Event.Piece(value))
            }
            @Deprecated("Before API 33")
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                // On API 33 and later, pieces arrive through the three-argument overload above;
                // this one forwards only on older versions, and a null value becomes an empty
                // piece, which the Assembler ignores.
                @Suppress("DEPRECATION")
                if (Build.VERSION.SDK_INT < 33) events.trySend(Event.Piece(characteristic.value ?: ByteArray(0)))
            }
        }
        // Events that came before the step that waits for them, such as an answer's first piece
        // before the write's own callback.
        val early = ArrayList<Event>()
        // Takes the next event of the type, first from events set aside earlier. Each call has its
        // own STEP_MILLIS limit; a disconnect seen while waiting throws IOException, and events of
        // other types are kept in early for a later step.
        suspend fun <E : Event> next(type: Class<E>): E {
            early.firstOrNull { type.isInstance(it) }?.let { early.remove(it); return type.cast(it) }
            return withTimeout(STEP_MILLIS) {
                var found: E? = null
                while (found == null) {
                    val e = events.receive()
                    if (e is Event.State && e.state == BluetoothProfile.STATE_DISCONNECTED) throw IOException("The teacher's phone is out of reach.")
                    if (type.isInstance(e)) found = type.cast(e) else early.add(e)
                }
                found
            }
        }
        // autoConnect false asks for a direct connection over the LE transport.
        val gatt = try {
            adapter.getRemoteDevice(address).connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
        } catch (e: SecurityException) {
            throw IOException("Presencia needs the Nearby devices permission.")
        } ?: throw IOException("Couldn't connect.")
        try {
            // The first connection-state event; a disconnect would already have thrown inside
            // next.
            next(Event.State::class.java)
            gatt.requestMtu(Radio.MTU)
            // Done here is the negotiated MTU; a value under 23 is raised to the Bluetooth LE
            // minimum.
            val mtu = next(Event.Done::class.java).value.coerceAtLeast(23)
            gatt.discoverServices()
            // Done here is the discovery status, which is not checked; a missing service is caught
            // just below.
            next(Event.Done::class.java)
            val frame = gatt.getService(Radio.SERVICE)?.getCharacteristic(Radio.FRAME)
                ?: throw IOException("That phone isn't taking attendance.")
            // Enables delivery of notifications on this side; the descriptor write below tells the
            // server.
            gatt.setCharacteristicNotification(frame, true)
            val cccd = frame.getDescriptor(Radio.CCCD) ?: throw IOException("That phone isn't taking attendance.")
            if (Build.VERSION.SDK_INT >= 33) gatt.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            else @Suppress("DEPRECATION") { cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE; gatt.writeDescriptor(cccd) }
            // Pieces the server sends before this point wait in the channel or in early, so none
            // are lost.
            next(Event.Ready::class.java)
            talk { request ->
                for (piece in Radio.chunks(request, mtu)) {
                    // Pieces go one at a time: each waits for its own write callback, and any
                    // status other than success ends the session.
                    if (Build.VERSION.SDK_INT >= 33) gatt.writeCharacteristic(frame, piece, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                    else @Suppress("DEPRECATION") { frame.value = piece; gatt.writeCharacteristic(frame) }
                    if (next(Event.Done::class.java).value != BluetoothGatt.GATT_SUCCESS) throw IOException("The teacher's phone didn't take the check-in.")
                }
                val answer = Radio.Assembler()
                var reply: ByteArray? = null
                // Reads notifications until a piece flagged 1 completes the answer.
                while (reply == null) reply = answer.add(next(Event.Piece::class.java).bytes)
                reply
            }
        } catch (e: TimeoutCancellationException) {
            // A step that ran past STEP_MILLIS reaches callers as IOException, the same type as
            // every other failure here.
            throw IOException("The teacher's phone stopped answering.")
        } finally {
            // The connection is released on success, failure and cancellation alike, before the
            // lock passes to the next session.
            try { gatt.disconnect(); gatt.close() } catch (_: SecurityException) { }
        }
    }

    private companion object {
        /**
         * Each awaited step gets this long, not the session as a whole.
         */
        const val STEP_MILLIS = 10_000L
    }
}
