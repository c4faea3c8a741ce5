/*
 * Holds one shared Bluetooth state object built over the default adapter. Devices from addScan and
 * from getConnectedDevices are each kept twice: as an address list in first-seen order with no
 * repeats, and as an address-to-device map. connect looks up a scanned address, opens a GATT
 * client for it and stores that client in gattMap. disconnect, discoverServices and services then
 * work only through that map. Adapter state codes pass through state to the single registered
 * listener, and every caller shares all of this through the static instance.
 */
package com.belvetra.app.ppalarm.flutter;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlueCore {
    /**
     * The constructor is private, so this is the only object, and all callers read and change the
     * same lists and maps.
     */
    public static BlueCore instance = new BlueCore();
    /**
     * This is null when the device has no Bluetooth adapter; isAvailable reports exactly that, and
     * getState and isOn check it before use.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Only one listener is held; setInterBlueListener replaces any earlier one.
     */
    private InterBlueListener mInterBlueListener;

    /**
     * Maps address to the latest device object passed to addScan; connect accepts only addresses
     * found here.
     */
    Map<String, BluetoothDevice> scanDevices = new HashMap<>();
    Map<String, BluetoothDevice> conDevices = new HashMap<>();
    /**
     * These lists are handed to Flutter as they are, so callers see later additions too.
     */
    public List<String> scan = new ArrayList();
    public List<String> con = new ArrayList();

    private BlueCore() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * A repeated address keeps its first place in scan, but its map entry is replaced by the newer
     * device object.
     */
    public void addScan(BluetoothDevice device){
        if(!scan.contains(device.getAddress())) {
            scan.add(device.getAddress());
        }
        scanDevices.put(device.getAddress(), device);
    }

    /**
     * Only codes 0, 1 and 2 reach the listener; any other value, or a call with no listener set,
     * is dropped. For example, code(STATE_TURNING_OFF) gives -1, which is not forwarded.
     */
    public void state(int st){
        if(mInterBlueListener != null){
            if(st == 0){
                //关
                Log.e("aaaa", "blue---4444");
                mInterBlueListener.onState(0);
            }else if(st == 1){
                //打开中
                mInterBlueListener.onState(1);
            }else if(st == 2){
                //打开
                mInterBlueListener.onState(2);
            }
        }
    }

    // Maps an adapter state to the code that state forwards: 0 off, 1 turning on, 2 on, -1 otherwise.
    public static int code(int state){
        return state == BluetoothAdapter.STATE_OFF ? 0 : state == BluetoothAdapter.STATE_TURNING_ON ? 1
                : state == BluetoothAdapter.STATE_ON ? 2 : -1;
    }

    /**
     * Also returns -1 when there is no adapter, the same value as an unrecognised adapter state.
     */
    public int getState(){
        return isAvailable() ? code(mBluetoothAdapter.getState()) : -1;
    }

    public void setInterBlueListener(InterBlueListener listener) {
        this.mInterBlueListener = listener;
    }

    public void clearInterBlueListener(){
        this.mInterBlueListener = null;
    }

    public boolean isAvailable() {
        if (mBluetoothAdapter != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOn() {
        return isAvailable() && mBluetoothAdapter.isEnabled();
    }

    public void startScan(){
        // A discovery already running is cancelled first, so the check below normally passes and
        // discovery restarts from scratch.
        stopScan();
        Log.e("aaaa", "blue---0000");
        if(!mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.startDiscovery();
            Log.e("aaaa", "blue---1111");
        }
    }
    public void stopScan(){
        if(mBluetoothAdapter.isDiscovering()){
            mBluetoothAdapter.cancelDiscovery();
        }
    }
    /**
     * Merges GATT-connected devices and then bonded devices into con and conDevices. A device in
     * both sets is listed once, and entries are never removed, so the list only grows across
     * calls.
     */
    public void getConnectedDevices(Application application){
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);

        List<BluetoothDevice> gattDevices = manager.getConnectedDevices(BluetoothProfile.GATT);
        if(gattDevices.size() > 0){
            Iterator<BluetoothDevice> it = gattDevices.iterator();
            while(it.hasNext()){
                BluetoothDevice device = it.next();

                if(!con.contains(device.getAddress())) {
                    con.add(device.getAddress());
                }
                conDevices.put(device.getAddress(), device);
            }
        }

        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        if(bondedDevices.size() > 0){
            Iterator<BluetoothDevice> it2 = bondedDevices.iterator();
            while (it2.hasNext()){
                BluetoothDevice device = it2.next();

                if(!con.contains(device.getAddress())) {
                    con.add(device.getAddress());
                }
                conDevices.put(device.getAddress(), device);
            }
        }
    }

    /**
     * Maps address to the client opened by connect; after disconnect the key stays, holding null.
     */
    Map<String, BluetoothGatt> gattMap = new HashMap<>();

    /**
     * An address that was never scanned is ignored without any error. autoConnect is true, so the
     * system keeps trying to connect in the background.
     */
    public void connect(Activity activity, String deviceId){
        if(scanDevices.containsKey(deviceId)){
            BluetoothDevice device = scanDevices.get(deviceId);
            // A client left open by an earlier connect to this address is closed first.
            disconnect(deviceId);

            BluetoothGatt bluetoothGatt = device.connectGatt(activity.getApplicationContext(), true, new BluetoothGattCallback() {
            });

            gattMap.put(device.getAddress(), bluetoothGatt);
        }
    }

    public void disconnect(String deviceId){
        BluetoothGatt bluetoothGatt = gattMap.get(deviceId);
        if(bluetoothGatt != null){

            bluetoothGatt.disconnect();

            // The cache refresh runs after disconnect and before close, while the client object is
            // still open.
            refreshDeviceCache(bluetoothGatt);

            bluetoothGatt.close();

            // Storing null keeps the key, so a second disconnect does nothing, discoverServices
            // returns false and services returns an empty list.
            gattMap.put(deviceId, null);
        }
    }

    // Clears the cached GATT services through the hidden BluetoothGatt.refresh() method
    private boolean refreshDeviceCache(BluetoothGatt bluetoothGatt){
        // Any reflection failure, including the method being absent, ends in false; disconnect
        // ignores the result anyway.
        try {
            Method refreshMethod = BluetoothGatt.class.getMethod("refresh");
            if (refreshMethod != null) {
                return (Boolean) refreshMethod.invoke(bluetoothGatt);
            }
        }catch (Exception e){

        }
        return false;
    }
    /**
     * True means only that discovery was started; the services appear later through services.
     */
    public boolean discoverServices(String deviceId){
        BluetoothGatt bluetoothGatt = gattMap.get(deviceId);
        return bluetoothGatt != null && bluetoothGatt.discoverServices();
    }
    /**
     * Returns whatever the client holds at call time, which is an empty list before discovery
     * finishes or when there is no client.
     */
    public List<String> services(String deviceId){
        List<String> list = new ArrayList<>();
        BluetoothGatt bluetoothGatt = gattMap.get(deviceId);
        if(bluetoothGatt != null){
            for(BluetoothGattService service : bluetoothGatt.getServices()){
                list.add(service.getUuid().toString());
            }
        }
        return list;
    }
    public void readCharacteristic(){

    }

    public void writeCharacteristic(){

    }

    public void setNotification(){

    }

    public void readDescriptor(){

    }

    public void writeDescriptor(){

    }
}
