/*
 * Carries the gatt and the discovery status. The test sees GATT_SUCCESS here as the first event
 * after a service is discovered.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * Posted on the default EventBus by BaseBleManager when the services of the remote device have been discovered.
 */
public class ServicesDiscoveredEvent {
    public final BluetoothGatt gatt;
    public final int status;

    public ServicesDiscoveredEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
