package com.velmera.attendance.ble

import android.Manifest
import android.os.Build

/** The runtime permissions each side of the radio asks for. */
object BlePermissions {
    /** Scanning for the teacher's beacon and talking to the teacher's phone. */
    fun student(): Array<String> =
        if (Build.VERSION.SDK_INT >= 31) arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /** Sending the beacon and answering the students' phones. */
    fun teacher(): Array<String> =
        if (Build.VERSION.SDK_INT >= 31) arrayOf(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
}
