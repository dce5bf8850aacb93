/*
 * Carries the gatt and the status code that ended a reliable write transaction, in public final
 * fields set once by the constructor.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * Posted on the default EventBus by BaseBleManager when a reliable write transaction has completed.
 */
public class ReliableWriteCompletedEvent {
    public final BluetoothGatt gatt;
    public final int status;

    public ReliableWriteCompletedEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
