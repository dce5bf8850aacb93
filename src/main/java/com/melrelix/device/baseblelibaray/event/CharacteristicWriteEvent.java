/*
 * Reports the end of one queued write with the gatt, the characteristic and a status. The test
 * reads the written bytes from the characteristic as each event arrives, and expects GATT_FAILURE
 * when the gatt refuses.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Posted on the default EventBus by BaseBleManager when a queued characteristic write has completed.
 */
public class CharacteristicWriteEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    public final int status;

    public CharacteristicWriteEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.status = status;
    }
}
