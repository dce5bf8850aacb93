/*
 * Exercises BaseBleManager under Robolectric. Shadow gatts answer connect and discover calls, the
 * tests fire GATT callbacks by hand, and an Events subscriber on the default EventBus records
 * every posted event. The tests pin down the request queue: one read or write is in flight at a
 * time, refused or impossible requests never block later ones, and a disconnect releases whatever
 * its gatt was holding. Tests clear seen after setup because discovery posts events too.
 */
package com.melrelix.device.baseblelibaray;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.melrelix.device.baseblelibaray.event.CharacteristicChangedEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicReadEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicWriteEvent;
import com.melrelix.device.baseblelibaray.event.ConnectionStateChangeEvent;
import com.melrelix.device.baseblelibaray.event.ReadRemoteRssiEvent;
import com.melrelix.device.baseblelibaray.event.ServicesDiscoveredEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BaseBleManagerTest {

    /**
     * Two device addresses; OTHER serves both as an unconnected address and as a second connected
     * device.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String OTHER = "66:77:88:99:AA:BB";
    /**
     * These ids only need to match between the built service and the requests.
     */
    private static final UUID SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("00002a2a-0000-1000-8000-00805f9b34fb");

    /** Records every event the manager posts, in order (EventBus delivers each event to Object subscribers too). */
    public static class Events {
        final List<Object> seen = new ArrayList<>();
        /**
         * Each write event's characteristic value as it was on delivery. Both writes go to one
         * characteristic object, so reading it afterwards would show only the last value.
         */
        final List<byte[]> written = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            seen.add(event);
            if (event instanceof CharacteristicWriteEvent) {
                written.add(((CharacteristicWriteEvent) event).characteristic.getValue());
            }
        }
    }

    /**
     * The shared singleton, so its static connectedGatts map outlives each test.
     */
    private final BaseBleManager manager = BaseBleManager.getInstance();
    private final Events events = new Events();
    /**
     * Set by connectWithService so tests can compare event payloads by identity.
     */
    private BluetoothGattCharacteristic read;
    private BluetoothGattCharacteristic write;

    @Before
    public void register() {
        EventBus.getDefault().register(events);
    }

    @After
    public void cleanUp() {
        EventBus.getDefault().unregister(events);
        // Without this, a gatt left from one test would still answer lookups by address in the
        // next.
        BaseBleManager.connectedGatts.clear();
    }

    /** Connects and discovers a service whose read characteristic has no value, so its read holds the queue. */
    private BluetoothGatt connectWithService(String address) {
        // connect is expected to put the new gatt into connectedGatts under its address, which is
        // how the shadow gatt is found here.
        manager.connect(RuntimeEnvironment.getApplication(), address);
        BluetoothGatt gatt = BaseBleManager.connectedGatts.get(address);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        read = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        write = new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(read);
        service.addCharacteristic(write);
        // The shadow hands this service out on discoverServices, which runs onServicesDiscovered
        // and so posts a ServicesDiscoveredEvent.
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();
        return gatt;
    }

    @Test
    public void connectKeepsGattAndDisconnectClosesAndForgetsIt() {
        // The device's shadow lists the gatt it created, and the manager must hold that same
        // object.
        manager.connect(RuntimeEnvironment.getApplication(), ADDRESS);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        assertSame(gatt, BaseBleManager.connectedGatts.get(ADDRESS));

        // Disconnecting an address with no gatt leaves the existing one open.
        manager.disconnect(OTHER);
        assertFalse(shadowOf(gatt).isClosed());

        manager.connect(RuntimeEnvironment.getApplication(), ADDRESS);
        assertTrue("a second connect closes the earlier gatt", shadowOf(gatt).isClosed());
        BluetoothGatt again = BaseBleManager.connectedGatts.get(ADDRESS);
        // Disconnect must both close the gatt and drop it from the map.
        manager.disconnect(ADDRESS);
        assertTrue(shadowOf(again).isClosed());
        assertFalse(BaseBleManager.connectedGatts.containsKey(ADDRESS));
    }

    @Test
    public void queuedReadAndWriteRunOneAfterTheOther() {
        BluetoothGatt gatt = connectWithService(ADDRESS);
        // Drops the discovery event so the indices below count only the requests' events.
        events.seen.clear();

        // The read gets no answer until onCharacteristicRead fires, so both writes stay queued
        // behind it.
        manager.readCharacteristic(ADDRESS, SERVICE, READ);
        manager.writeCharacteristic(ADDRESS, SERVICE, WRITE, new byte[]{1, 2});
        manager.writeCharacteristic(ADDRESS, SERVICE, WRITE, new byte[]{3});
        assertTrue("the writes wait for the read", events.seen.isEmpty());

        // Firing the read's callback posts its event and lets the queue run both writes in order:
        // the read, then write {1, 2}, then write {3}.
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, read, BluetoothGatt.GATT_SUCCESS);
        assertEquals(3, events.seen.size());
        CharacteristicReadEvent readEvent = (CharacteristicReadEvent) events.seen.get(0);
        assertSame(read, readEvent.characteristic);
        assertSame(gatt, readEvent.gatt);
        CharacteristicWriteEvent writeEvent = (CharacteristicWriteEvent) events.seen.get(1);
        assertSame(write, writeEvent.characteristic);
        assertArrayEquals(new byte[]{1, 2}, events.written.get(0));
        assertArrayEquals(new byte[]{3}, events.written.get(1));
    }

    @Test
    public void refusedRequestsReportFailureAndTheQueueMovesOn() {
        BluetoothGatt gatt = connectWithService(ADDRESS);
        events.seen.clear();

        // With result 1 the gatt refuses the write, and the manager is expected to post a
        // GATT_FAILURE event at once instead of waiting for a callback.
        shadowOf(gatt).setWriteCharacteristicResult(1);
        manager.writeCharacteristic(ADDRESS, SERVICE, WRITE, new byte[]{1});
        // Reading WRITE, which has only PROPERTY_WRITE, is also expected to fail at once.
        manager.readCharacteristic(ADDRESS, SERVICE, WRITE);
        shadowOf(gatt).setWriteCharacteristicResult(0);
        // Restoring result 0 lets the last write through, which shows the two failures left
        // nothing stuck in the queue.
        manager.writeCharacteristic(ADDRESS, SERVICE, WRITE, new byte[]{2});

        assertEquals(BluetoothGatt.GATT_FAILURE, ((CharacteristicWriteEvent) events.seen.get(0)).status);
        assertEquals(BluetoothGatt.GATT_FAILURE, ((CharacteristicReadEvent) events.seen.get(1)).status);
        assertEquals(BluetoothGatt.GATT_SUCCESS, ((CharacteristicWriteEvent) events.seen.get(2)).status);
    }

    @Test
    public void connectAndDisconnectKeepTheQueueMoving() {
        BluetoothGatt other = connectWithService(OTHER);
        connectWithService(ADDRESS);
        events.seen.clear();

        // ADDRESS's read never gets an answer, so it holds the queue for every request after it.
        manager.readCharacteristic(ADDRESS, SERVICE, READ);
        // A connect to a third device while the read is pending must not disturb the queue.
        manager.connect(RuntimeEnvironment.getApplication(), "12:34:56:78:9A:BC");
        manager.writeCharacteristic(OTHER, SERVICE, WRITE, new byte[]{1});
        manager.writeCharacteristic(ADDRESS, SERVICE, WRITE, new byte[]{2});
        assertTrue("the read is still in flight", events.seen.isEmpty());

        // The closed gatt never answers its read; the other device's write runs, this device's is skipped.
        manager.disconnect(ADDRESS);
        // Exactly one event is posted: neither the abandoned read nor ADDRESS's write produces
        // one.
        assertEquals(1, events.seen.size());
        assertSame(other, ((CharacteristicWriteEvent) events.seen.get(0)).gatt);
    }

    @Test
    public void missingConnectionServiceOrCharacteristicQueuesNothing() {
        connectWithService(ADDRESS);
        events.seen.clear();

        // The same address as OTHER, which this test never connects.
        manager.readCharacteristic("66:77:88:99:AA:BB", SERVICE, READ);
        // An unknown service, then an unknown characteristic, for reads and for a write; none of
        // them may post or queue anything.
        manager.readCharacteristic(ADDRESS, UUID.randomUUID(), READ);
        manager.readCharacteristic(ADDRESS, SERVICE, UUID.randomUUID());
        manager.writeCharacteristic(ADDRESS, SERVICE, UUID.randomUUID(), new byte[]{9});

        // Had any bad request been queued, this write would wait behind it and no event would
        // appear.
        manager.writeCharacteristic(ADDRESS, SERVICE, WRITE, new byte[]{3});
        assertEquals(1, events.seen.size());
        assertSame(write, ((CharacteristicWriteEvent) events.seen.get(0)).characteristic);
    }

    @Test
    public void gattNoticesArePostedWithTheirValues() {
        BluetoothGatt gatt = connectWithService(ADDRESS);
        // Discovery's event is the first one posted after connect, and it carries GATT_SUCCESS.
        assertEquals(BluetoothGatt.GATT_SUCCESS, ((ServicesDiscoveredEvent) events.seen.get(0)).status);
        events.seen.clear();

        // Each callback fired by hand must post its event with the callback's own arguments, in
        // firing order.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(gatt).getGattCallback().onReadRemoteRssi(gatt, -60, BluetoothGatt.GATT_SUCCESS);

        assertSame(read, ((CharacteristicChangedEvent) events.seen.get(0)).characteristic);
        assertEquals(BluetoothProfile.STATE_CONNECTED, ((ConnectionStateChangeEvent) events.seen.get(1)).newState);
        assertEquals(-60, ((ReadRemoteRssiEvent) events.seen.get(2)).rssi);
    }
}
