package com.velmera.attendance.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/*
 * What the student screen needs of the phone's radios and camera: the Bluetooth permissions and
 * switch, and whether there is a camera to scan an ID with.
 */

private fun adapter(context: Context): BluetoothAdapter? =
    context.getSystemService(BluetoothManager::class.java)?.adapter

/** Whether Bluetooth is on; false on a phone without it. */
fun bluetoothIsOn(context: Context): Boolean = adapter(context)?.isEnabled == true

/**
 * Switches Bluetooth off. From Android 13 apps may not do that any more, so the Bluetooth page of
 * Settings opens instead for the user to switch it off there.
 */
@SuppressLint("MissingPermission")
fun turnOffBluetooth(context: Context) {
    if (Build.VERSION.SDK_INT >= 33) {
        context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } else {
        @Suppress("DEPRECATION")
        adapter(context)?.disable()
    }
}

/** Whether the phone has a camera, front or back. */
fun hasCamera(context: Context): Boolean =
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

/**
 * Returns the gate in front of Bluetooth work: calling it asks for [permissions] where they are
 * not granted yet, then, when Bluetooth is off, asks the user to switch it on. [onReady] runs once
 * both are settled; [onDenied] when a permission is refused, Bluetooth stays off, or the phone has
 * no Bluetooth.
 */
@Composable
fun rememberBluetoothGate(
    permissions: Array<String>,
    onDenied: () -> Unit,
    onReady: () -> Unit,
): () -> Unit {
    val context = LocalContext.current
    val denied by rememberUpdatedState(onDenied)
    val ready by rememberUpdatedState(onReady)
    val wanted by rememberUpdatedState(permissions)
    val switchOn = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (bluetoothIsOn(context)) ready() else denied()
    }
    // Granted permissions come back at once, without a prompt.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        when {
            !results.values.all { it } -> denied()
            adapter(context) == null -> denied()
            bluetoothIsOn(context) -> ready()
            else -> switchOn.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }
    }
    return remember(ask) { { ask.launch(wanted) } }
}
