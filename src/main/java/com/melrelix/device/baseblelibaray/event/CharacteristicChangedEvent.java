/*
 * Holds one notification from the remote device in two public final fields: the gatt it arrived on
 * and the characteristic carrying the new value, as the callback handed them over.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Posted on the default EventBus by BaseBleManager when the remote device notified a new characteristic value.
 */
public class CharacteristicChangedEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;

    public CharacteristicChangedEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
    }
}
