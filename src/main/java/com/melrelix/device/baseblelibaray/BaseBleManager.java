package com.melrelix.device.baseblelibaray;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.melrelix.device.baseblelibaray.event.CharacteristicChangedEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicReadEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicWriteEvent;
import com.melrelix.device.baseblelibaray.event.ConnectionStateChangeEvent;
import com.melrelix.device.baseblelibaray.event.DescriptorReadEvent;
import com.melrelix.device.baseblelibaray.event.DescriptorWriteEvent;
import com.melrelix.device.baseblelibaray.event.ReadRemoteRssiEvent;
import com.melrelix.device.baseblelibaray.event.ReliableWriteCompletedEvent;
import com.melrelix.device.baseblelibaray.event.ServicesDiscoveredEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
*处理连接Gatt相关回调。（只用处理连接过程中，GattCallBack发过来的一些信息）
*
* 处理连接，读操作， 写操作回调，加入请求队列等。
**/

public class BaseBleManager {
	
	private static BaseBleManager instance;
	
	private BaseBleManager(){
		
	}
	
	/**
	 * Created lazily on first call. Every caller shares the one request queue and the one GATT
	 * callback.
	 */
	public static BaseBleManager getInstance(){
		if(instance==null){
			instance=new BaseBleManager();
		}
		return instance;
	}
	
	  /**
     * Multiple {@code BluetoothGatt} instance for multiple slots
     */
    public static HashMap<String,BluetoothGatt>connectedGatts = new HashMap<>();
	
	/**
	 * Selects which GATT call GattRequest.execute makes when the request reaches the head of the
	 * queue.
	 */
	public enum RequestType {
	        READ_CHARACTERISTIC,
	        READ_DESCRIPTOR,
	        WRITE_CHARACTERISTIC,
	        WRITE_DESCRIPTOR
	    }
	  
	// Create queue object to serve requests one by one
	private final Queue<GattRequest> requestQueue = new LinkedList<GattRequest>();
	
	  /**
	   * One callback serves every connection. Each event is reposted on the default EventBus with
	   * the gatt that raised it, so subscribers tell devices apart by that gatt.
	   */
	  BluetoothGattCallback gattCallback=new BluetoothGattCallback() {
		  
		  // Called when services have been discovered on the remote device.
		  @Override
		  public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		    	EventBus.getDefault().post(new ServicesDiscoveredEvent(gatt, status));
		    }
		 @Override
		 public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		        // This is the completion of a queued read or write. The event is posted first,
		        // then the finished request is dropped and the next one starts.
		        EventBus.getDefault().post(new DescriptorReadEvent(gatt, descriptor, status));

		        // Request has been completed. Remove it from the queue
		        processNext();
		    }
		 @Override
	    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
	        EventBus.getDefault().post(new DescriptorWriteEvent(gatt, descriptor, status));
	        // Request has been completed. Remove it from the queue
	        processNext();
	    }
		 @Override
	    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	        EventBus.getDefault().post(new CharacteristicReadEvent(gatt, characteristic, status));

	        // Request has been completed. Remove it from the queue
	        processNext();
	    }
		 @Override
	    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	        EventBus.getDefault().post(new CharacteristicWriteEvent(gatt, characteristic, status));

	        // Request has been completed. Remove it from the queue
	        processNext();
	    }
		 @Override
	    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			 Log.e("tag", "onCharacteristicChanged");
	        // Notifications, RSSI, connection state and reliable-write events are not queued
	        // requests, so they never advance the queue.
	        EventBus.getDefault().post(new CharacteristicChangedEvent(gatt, characteristic));
	    }
		 @Override
	    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
	        EventBus.getDefault().post(new ReadRemoteRssiEvent(gatt, rssi, status));
	    }
		 @Override
	    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
	        EventBus.getDefault().post(new ConnectionStateChangeEvent(gatt, status, newState));
	    }
		 @Override
	    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
	        EventBus.getDefault().post(new ReliableWriteCompletedEvent(gatt, status));
	    }
	    };
	    
	    //Enqueue a new {@link GattRequest}
	    private synchronized void enqueue(GattRequest request) {
	    	//添加请求到请求队列
	        requestQueue.add(request);
	        //当队列长度只有1的时候，执行操作请求
	        if (requestQueue.size() == 1) {
	            // execute this request
	        	GattRequest r = requestQueue.peek();
	            // A size of 1 means nothing was in flight, so the new head runs at once. Otherwise
	            // it waits until a completion callback reaches processNext.
	            r.execute(connectedGatts.get(r.address));
	        }
	    }
    //Process next {@link GattRequest}
    private synchronized void processNext() {
        // The head is the request that just completed. A callback arriving while the queue is
        // empty throws here.
        if (requestQueue.isEmpty()) {
           throw new RuntimeException("No active request in processNext()");
        }
        // remove previous request
        requestQueue.remove();

        // The next request runs against the gatt stored for its own address, which need not be the
        // device that just answered.
        if (!requestQueue.isEmpty()) {
            // execute next request
        	GattRequest r = requestQueue.peek();
            r.execute(connectedGatts.get(r.address));
        }
    }
    
    /**
     * call connect
     * @param mContext context used to connect
     * @param address address of the device
     */
    public void connect(Context mContext,String address){
    	 // A gatt kept from an earlier connect to this address is disconnected and closed first.
    	 disconnect(address);
    	 // This drops pending requests for every device, not just this address. The request in
    	 // flight stays at the head, where its completion callback looks for it.
    	 synchronized (this) {
    		 GattRequest current = requestQueue.peek();
    		 requestQueue.clear();
    		 if (current != null) {
    			 requestQueue.add(current);
    		 }
    	 }
    	 BluetoothDevice device =  BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);//根据地址来获取相应device
    	 // With autoConnect false this is a direct attempt. The gatt is stored right away, before
    	 // any connection state event reports it connected.
    	 BluetoothGatt gatt=device.connectGatt(mContext, false,gattCallback);//连接该device，获取到对应的gatt
    	  if (gatt!=null) {
    		  connectedGatts.put(address, gatt);
    	  }
        
    }
    /**
     * Convenience function to enqueue a {@link GattRequest}
     * @param type {@link RequestType}
     * @param characteristic to read or write
     * @param address address of the device
     */
    public void addRequest(RequestType type, BluetoothGattCharacteristic characteristic,String address) {
        enqueue(new GattRequest(type, characteristic,address));
    }
    
    /**
     * Disconnect to the remote device gives a specific address.
     *
     * @param address Address of the slot you want to disconnect.
     */
    public void disconnect(String address){
        // An unknown address is a no-op. The gatt is closed and then removed, so it cannot be
        // reused and a new connect is needed. A closed gatt sends no more callbacks, so a request
        // of this device still in flight is finished here and the next one starts.
        BluetoothGatt g = connectedGatts.get(address);
        if (g == null) {
            return;
        }
        g.disconnect();
        g.close();
        connectedGatts.remove(address);
        synchronized (this) {
            GattRequest current = requestQueue.peek();
            if (current != null && address.equals(current.address)) {
                processNext();
            }
        }
    }
    /**
     * Function to read a characteristic from a remote GATT server.
     *
     * @param address               //Address of the slot you want to access
     * @param serviceUuid           //Uuid of characteristic's service
     * @param characteristicUuid    //Uuid of the characteristic you want to read
     */
    public void readCharacteristic(String address, UUID serviceUuid, UUID characteristicUuid) {
        // A missing gatt, service or characteristic silently drops the read: nothing is queued and
        // no event is posted.
        BluetoothGatt g = connectedGatts.get(address);
        if (g == null) {
            return;
        }
        BluetoothGattService service = g.getService(serviceUuid);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic readCharacteristic = service.getCharacteristic(characteristicUuid);
        if (readCharacteristic == null) {
            return;
        }
        addRequest(RequestType.READ_CHARACTERISTIC, readCharacteristic,address);
    }
    
    
    /**
     * Function to write a characteristic to a remote GATT server.
     *
     * @param address             //Address of the slot you want to access
     * @param serviceUuid         //Uuid of characteristic's service
     * @param characteristicUuid  //Uuid of the characteristic you want to write
     * @param data                //byte array you want to write to the server
     */
    public void writeCharacteristic(String address, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        BluetoothGatt g = connectedGatts.get(address);
        if (g == null) {
            return;
        }
        BluetoothGattService service = g.getService(serviceUuid);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(characteristicUuid);
        if (writeCharacteristic == null) {
            return;
        }
        // The bytes go with the request and are set on the characteristic only when it executes,
        // so a second write to the same characteristic queued behind it cannot replace them.
        GattRequest request = new GattRequest(RequestType.WRITE_CHARACTERISTIC, writeCharacteristic,address);
        request.value = data;
        enqueue(request);
    }
        // Local helper class to store data in a structured way
        public class GattRequest {
            final RequestType type;
            BluetoothGattCharacteristic characteristic;
            BluetoothGattDescriptor descriptor;
            byte[] value;
            private String address;

            /**
             * The address selects the gatt from connectedGatts only when execute is called, not at
             * construction.
             */
            public GattRequest(RequestType type, BluetoothGattCharacteristic characteristic,String address) {
                this.type = type;
                this.characteristic = characteristic;
                this.address = address;
            }
            
            public void execute(BluetoothGatt bluetoothGatt) {
                // The device was disconnected after this request was queued: skip it.
                if (bluetoothGatt == null) {
                    processNext();
                    return;
                }
                switch (type) {
                    // Read characteristic
                    case READ_CHARACTERISTIC:
                        // On a false return the operation never started, so no callback will
                        // arrive to advance the queue. The request completes here with
                        // GATT_FAILURE, which posts its event and starts the next one.
                        if (!bluetoothGatt.readCharacteristic(characteristic)) {
                            gattCallback.onCharacteristicRead(bluetoothGatt, characteristic, BluetoothGatt.GATT_FAILURE);
                        }
                        break;

                    // Read descriptor
                    case READ_DESCRIPTOR:
                        if (!bluetoothGatt.readDescriptor(descriptor)) {
                            gattCallback.onDescriptorRead(bluetoothGatt, descriptor, BluetoothGatt.GATT_FAILURE);
                        }
                        break;

                    // Write characteristic
                    case WRITE_CHARACTERISTIC:
                        if (value != null) {
                            characteristic.setValue(value);
                        }
                        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
                            gattCallback.onCharacteristicWrite(bluetoothGatt, characteristic, BluetoothGatt.GATT_FAILURE);
                        }
                        break;

                    // Write descriptor
                    case WRITE_DESCRIPTOR:
                        if (!bluetoothGatt.writeDescriptor(descriptor)) {
                            gattCallback.onDescriptorWrite(bluetoothGatt, descriptor, BluetoothGatt.GATT_FAILURE);
                        }
                        break;
                }
            }
        }
        
}
