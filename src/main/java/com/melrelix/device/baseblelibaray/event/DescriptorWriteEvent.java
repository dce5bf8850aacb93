/*
 * Reports the end of one queued descriptor write: the gatt, the descriptor that was written and
 * the status code from the callback, all kept in public final fields.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Posted on the default EventBus by BaseBleManager when a queued descriptor write has completed.
 */
public class DescriptorWriteEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattDescriptor descriptor;
    public final int status;

    public DescriptorWriteEvent(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.gatt = gatt;
        this.descriptor = descriptor;
        this.status = status;
    }
}
