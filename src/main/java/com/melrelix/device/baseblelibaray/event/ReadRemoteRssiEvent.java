/*
 * Carries a signal-strength reading with its gatt and status. rssi is the callback's value
 * unchanged, so a reading of -60 arrives as -60.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * Posted on the default EventBus by BaseBleManager when the remote device's RSSI has been read.
 */
public class ReadRemoteRssiEvent {
    public final BluetoothGatt gatt;
    public final int rssi;
    public final int status;

    public ReadRemoteRssiEvent(BluetoothGatt gatt, int rssi, int status) {
        this.gatt = gatt;
        this.rssi = rssi;
        this.status = status;
    }
}
