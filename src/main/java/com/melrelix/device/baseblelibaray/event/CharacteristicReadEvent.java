/*
 * Reports the end of one queued read with the gatt, the characteristic and a status. The test
 * expects GATT_FAILURE here when the gatt refuses the read outright, and the event is still
 * posted.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Posted on the default EventBus by BaseBleManager when a queued characteristic read has completed.
 */
public class CharacteristicReadEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    public final int status;

    public CharacteristicReadEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.status = status;
    }
}
