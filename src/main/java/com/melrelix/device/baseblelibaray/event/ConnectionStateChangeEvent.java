/*
 * Reports a connection change as the gatt, the callback's status and newState. Subscribers compare
 * newState with BluetoothProfile constants such as STATE_CONNECTED. All three fields are public
 * and final.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * Posted on the default EventBus by BaseBleManager when the connection to the remote device has changed state.
 */
public class ConnectionStateChangeEvent {
    public final BluetoothGatt gatt;
    public final int status;
    public final int newState;

    public ConnectionStateChangeEvent(BluetoothGatt gatt, int status, int newState) {
        this.gatt = gatt;
        this.status = status;
        this.newState = newState;
    }
}
