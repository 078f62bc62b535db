/*
 * Stand-in for the Bluetooth radio between phones, under Robolectric. The phones are a device,
 * so nothing real sends here: these shadows of android.bluetooth carry the app's advertisements
 * to its scanners, and frames between a student's GATT client and the teacher's GATT server, all
 * in one process. They only move bytes; what the bytes mean is the app's own code. Robolectric
 * loads them through src/test/resources/robolectric.properties.
 */
package com.velmera.stubs.radio

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothGattServer
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.shadows.ShadowBluetoothManager
import java.io.ByteArrayOutputStream

/** The air between the phones: what is advertised, who listens, and the open GATT server. */
object Air {
    /** The address the advertising phone is heard under. */
    const val TEACHER = "02:00:00:00:00:01"

    /** Whether the advertising phone can be connected to; its beacon is heard either way. */
    @JvmStatic var reachable = true

    /** The signal strength scanners hear. */
    @JvmStatic var rssi = -60

    internal var advert: ByteArray? = null
    internal val scanners = LinkedHashMap<ScanCallback, List<ScanFilter>?>()
    internal var server: BluetoothGattServer? = null
    internal var serverCallback: BluetoothGattServerCallback? = null
    /** Each student's connection, by the address the server knows it under. */
    internal val clients = LinkedHashMap<String, BluetoothGatt>()
    private var nextClient = 2
    internal val main = Handler(Looper.getMainLooper())

    /** Clears the air between tests. */
    @JvmStatic fun reset() {
        reachable = true; rssi = -60; advert = null; scanners.clear(); server = null; serverCallback = null
        clients.clear(); nextClient = 2; main.removeCallbacks(repeat)
    }

    internal fun post(block: () -> Unit) { main.post(block) }

    /** What is advertised goes out again each second, as a phone's radio repeats it, until it stops. */
    internal val repeat: Runnable = Runnable { broadcast(); main.postDelayed(repeat, 1_000) }

    internal fun newClientAddress(): String = "02:00:00:00:01:%02X".format(nextClient++ and 0xFF)

    internal fun device(address: String): BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)

    /** Hands what is on air to each scanner whose filters it passes. */
    internal fun broadcast(only: ScanCallback? = null) {
        val bytes = advert ?: return
        val result = ScanResult(device(TEACHER), ScanRecord.parseFromBytes(bytes), rssi, SystemClock.elapsedRealtimeNanos())
        for ((callback, filters) in scanners.entries.toList()) {
            if (only != null && callback !== only) continue
            if (filters.isNullOrEmpty() || filters.any { it.matches(result) }) {
                post { callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
            }
        }
    }

    /** The raw advertising record of [data]: flags, then each maker's data. */
    internal fun record(data: AdvertiseData): ByteArray {
        val out = ByteArrayOutputStream()
        // Only the flags and the manufacturer data are written. Service UUIDs, service data, the
        // name and the power level in the AdvertiseData are dropped here, while Android's
        // advertiser puts them on air.
        out.write(byteArrayOf(2, 0x01, 0x06))
        val makers = data.manufacturerSpecificData
        for (i in 0 until makers.size()) {
            val id = makers.keyAt(i)
            val payload = makers.valueAt(i)
            out.write(payload.size + 3); out.write(0xFF); out.write(id and 0xFF); out.write(id shr 8 and 0xFF)
            out.write(payload)
        }
        return out.toByteArray()
    }

    /** The server's copy of a client-side characteristic. */
    internal fun serverSide(c: BluetoothGattCharacteristic): BluetoothGattCharacteristic? =
        server?.getService(c.service.uuid)?.getCharacteristic(c.uuid)
}

@Implements(BluetoothLeAdvertiser::class)
class AirAdvertiser : ShadowBluetoothLeAdvertiser() {
    @Implementation
    override fun startAdvertising(settings: AdvertiseSettings, data: AdvertiseData, callback: AdvertiseCallback) {
        super.startAdvertising(settings, data, callback)
        Air.advert = Air.record(data)
        // Starting always succeeds in this stub, whereas Android reports onStartFailure, for
        // instance when the data is too large.
        Air.post { callback.onStartSuccess(settings) }
        Air.main.removeCallbacks(Air.repeat)
        Air.repeat.run()
    }

    @Implementation
    fun stopAdvertising(callback: AdvertiseCallback) {
        // The callback is ignored, so any stop clears the one advert, unlike Android, which stops
        // only the advertising started with that callback.
        Air.advert = null
        Air.main.removeCallbacks(Air.repeat)
    }
}

@Implements(BluetoothLeScanner::class)
class AirScanner : ShadowBluetoothLeScanner() {
    @Implementation
    override fun startScan(filters: List<ScanFilter>?, settings: ScanSettings?, callback: ScanCallback) {
        super.startScan(filters, settings, callback)
        Air.scanners[callback] = filters
        Air.broadcast(callback)
    }

    @Implementation
    override fun stopScan(callback: ScanCallback) {
        super.stopScan(callback)
        Air.scanners.remove(callback)
    }
}

@Implements(BluetoothManager::class)
class AirManager : ShadowBluetoothManager() {
    @Implementation
    override fun openGattServer(context: Context, callback: BluetoothGattServerCallback, transport: Int): BluetoothGattServer =
        super.openGattServer(context, callback, transport).also { Air.server = it; Air.serverCallback = callback }
}

@Implements(BluetoothGattServer::class)
class AirGattServer : ShadowBluetoothGattServer() {
    @RealObject private lateinit var real: BluetoothGattServer

    @Implementation
    override fun close() {
        super.close()
        if (Air.server === real) { Air.server = null; Air.serverCallback = null }
    }

    @Implementation
    fun notifyCharacteristicChanged(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, confirm: Boolean, value: ByteArray): Int {
        val gatt = Air.clients[device.address] ?: return 6
        val shadow = Shadow.extract<AirGatt>(gatt)
        val mine = gatt.getService(characteristic.service.uuid)?.getCharacteristic(characteristic.uuid) ?: return 6
        Air.post {
            shadow.gattCallback?.onCharacteristicChanged(gatt, mine, value)
            Air.serverCallback?.onNotificationSent(device, BluetoothGatt.GATT_SUCCESS)
        }
        return 0
    }
}

@Implements(BluetoothDevice::class)
class AirDevice : ShadowBluetoothDevice() {
    @RealObject private lateinit var real: BluetoothDevice

    @Implementation
    override fun connectGatt(context: Context, autoConnect: Boolean, callback: BluetoothGattCallback, transport: Int): BluetoothGatt {
        val gatt = super.connectGatt(context, autoConnect, callback, transport)
        val client = Air.newClientAddress()
        Shadow.extract<AirGatt>(gatt).client = client
        val server = Air.server
        if (real.address != Air.TEACHER || !Air.reachable || server == null) {
            Air.post { callback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED) }
        } else {
            Air.clients[client] = gatt
            Air.post {
                Air.serverCallback?.onConnectionStateChange(Air.device(client), BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
                callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
            }
        }
        return gatt
    }
}

@Implements(BluetoothGatt::class)
class AirGatt : ShadowBluetoothGatt() {
    @RealObject private lateinit var real: BluetoothGatt
    internal var client = ""

    @Implementation
    override fun requestMtu(mtu: Int): Boolean {
        val agreed = minOf(mtu, 247)
        Air.post {
            Air.serverCallback?.onMtuChanged(Air.device(client), agreed)
            gattCallback?.onMtuChanged(real, agreed, BluetoothGatt.GATT_SUCCESS)
        }
        return true
    }

    @Implementation
    override fun discoverServices(): Boolean {
        for (s in Air.server?.services.orEmpty()) {
            val copy = BluetoothGattService(s.uuid, s.type)
            for (c in s.characteristics) {
                val cc = BluetoothGattCharacteristic(c.uuid, c.properties, c.permissions)
                c.descriptors.forEach { d -> cc.addDescriptor(android.bluetooth.BluetoothGattDescriptor(d.uuid, d.permissions)) }
                copy.addCharacteristic(cc)
                allowCharacteristicNotification(cc)
            }
            addDiscoverableService(copy)
        }
        return super.discoverServices()
    }

    @Implementation
    override fun writeDescriptor(descriptor: android.bluetooth.BluetoothGattDescriptor, value: ByteArray): Int {
        // The write is reported as done but is neither stored nor passed to the server, whereas
        // Android sends it to the server's onDescriptorWriteRequest.
        Air.post { gattCallback?.onDescriptorWrite(real, descriptor, BluetoothGatt.GATT_SUCCESS) }
        return 0
    }

    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Int {
        val target = Air.serverSide(characteristic) ?: return 6
        val copy = value.copyOf()
        Air.post {
            Air.serverCallback?.onCharacteristicWriteRequest(
                Air.device(client), 1, target, false,
                writeType == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, 0, copy,
            )
            // Success comes back at once even for a write that expects a response, while on
            // Android the client waits for the server's sendResponse.
            gattCallback?.onCharacteristicWrite(real, characteristic, BluetoothGatt.GATT_SUCCESS)
        }
        return 0
    }

    @Implementation
    override fun disconnect() {
        super.disconnect()
        if (Air.clients.remove(client) != null) {
            // Only the server hears of the disconnect; Android also calls the client's own
            // onConnectionStateChange with STATE_DISCONNECTED.
            Air.post { Air.serverCallback?.onConnectionStateChange(Air.device(client), 0, BluetoothProfile.STATE_DISCONNECTED) }
        }
    }
}
