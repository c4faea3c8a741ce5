/*
 * Tests MainActivity's "blue" and "blue_event" handlers by calling them directly, as Dart would,
 * while Robolectric's Bluetooth shadows play the radio. handler fetches what a channel registered,
 * and call runs a method and captures its synchronous reply. broadcast, found and state fake
 * discovery and adapter changes through the activity's receiver. Each test gets a new activity,
 * but BlueCore.instance and its lists persist across tests, so tests use their own addresses and
 * check only their own entries.
 */
package com.belvetra.app.ppalarm.flutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.belvetra.app.ppalarm.MainActivity;

import java.util.*;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Drives MainActivity's channels as Dart would, and Robolectric's Bluetooth shadows as the radio. */
@RunWith(RobolectricTestRunner.class)
public class BluePluginTest {
    // BlueCore keeps the adapter of the first test, and Robolectric makes a new default one for each.
    final BluetoothAdapter adapter = ReflectionHelpers.getField(BlueCore.instance, "mBluetoothAdapter");
    /**
     * Building and setting up the activity runs configureFlutterEngine, which registers new
     * handlers and a new receiver for this test.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    Object handler(String channel) {
        return activity.getFlutterEngine().getDartExecutor().handlers.get(channel);
    }

    Object call(String method, String deviceId) {
        // The array lets the lambda write the reply. It stays "no reply" when the handler answers
        // later or calls notImplemented, which records nothing.
        Object[] reply = {"no reply"};
        ((MethodChannel.MethodCallHandler) handler("blue"))
                .onMethodCall(new MethodCall(method, Collections.singletonMap("deviceId", deviceId)), r -> reply[0] = r);
        return reply[0];
    }

    void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper. Idling it makes the receiver run
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void found(String address) {
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address)));
    }

    void state(int state) {
        // The shadow's state is set before the broadcast, so reads of the adapter during or after
        // delivery agree with the intent's EXTRA_STATE.
        shadowOf(adapter).setState(state);
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    @Test
    public void isAvailable() {
        assertEquals(true, call("isAvailable", null));
    }

    @Test
    public void isOnReportsAndChangesNothing() {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        assertEquals(false, call("isOn", null));
        // isOn must only read the adapter, never switch it.
        assertEquals(BluetoothAdapter.STATE_OFF, adapter.getState());
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        assertEquals(true, call("isOn", null));
        // With no adapter, isOn answers false and state answers -1. The finally block restores the
        // field because BlueCore.instance outlives this test.
        ReflectionHelpers.setField(BlueCore.instance, "mBluetoothAdapter", null);
        try {
            assertEquals(false, call("isOn", null));
            assertEquals(-1, call("state", null));
        } finally {
            ReflectionHelpers.setField(BlueCore.instance, "mBluetoothAdapter", adapter);
        }
    }

    @Test
    public void permissionAsksThroughTheActivity() {
        // permission replies null and asks the activity for fine location, scan and connect
        // permissions, in that order.
        assertNull(call("permission", null));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void stateChangesReachDartWhileListening() {
        EventChannel.StreamHandler stream = (EventChannel.StreamHandler) handler("blue_event");
        List<Object> events = new ArrayList<>();
        stream.onListen(null, events::add);
        state(BluetoothAdapter.STATE_TURNING_ON);
        state(BluetoothAdapter.STATE_ON);
        state(BluetoothAdapter.STATE_TURNING_OFF);
        state(BluetoothAdapter.STATE_OFF);
        stream.onCancel(null);
        // The four changes made while listening yield three events. The STATE_ON sent after
        // onCancel adds none, yet state still reports 2, so the state is tracked without a
        // listener.
        state(BluetoothAdapter.STATE_ON);
        assertEquals(Arrays.asList(1, 2, 0), events);
        assertEquals(2, call("state", null));
    }

    @Test
    public void scanListsFoundDevicesOnceInFirstSeenOrder() {
        // Each test uses addresses of its own because devices found in earlier tests stay in
        // BlueCore's scan list.
        String a = "00:00:00:00:01:01", b = "00:00:00:00:01:02";
        assertNull(call("startScan", null));
        assertTrue(adapter.isDiscovering());
        found(a);
        found(b);
        found(a);
        List<?> scan = (List<?>) call("getScanDevices", null);
        // Entries from earlier tests may come first, so only the tail from a's first position is
        // compared. Finding a again must neither add nor move it.
        assertEquals(Arrays.asList(a, b), scan.subList(scan.indexOf(a), scan.size()));
        assertNull(call("stopScan", null));
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void connectOnlyFoundDevicesAndDisconnect() {
        String a = "00:00:00:00:02:01", unknown = "00:00:00:00:02:09";
        // An address never found by a scan must not be connected or put into gattMap.
        call("connect", unknown);
        assertFalse(BlueCore.instance.gattMap.containsKey(unknown));
        found(a);
        assertNull(call("connect", a));
        BluetoothGatt gatt = BlueCore.instance.gattMap.get(a);
        assertEquals(a, gatt.getDevice().getAddress());
        assertNull(call("disconnect", a));
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(BlueCore.instance.gattMap.get(a));
        call("disconnect", a);
    }

    @Test
    public void connectedDevicesAreCollectedAtTheCall() {
        BluetoothDevice both = adapter.getRemoteDevice("00:00:00:00:03:01");
        BluetoothDevice bonded = adapter.getRemoteDevice("00:00:00:00:03:02");
        shadowOf(activity.getSystemService(BluetoothManager.class))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, both);
        shadowOf(adapter).setBondedDevices(Set.of(both, bonded));
        List<?> con = (List<?>) call("getConnectedDevices", null);
        // A device that is both GATT-connected and bonded must appear once, and a device that is
        // only bonded must still be listed.
        assertEquals(1, Collections.frequency(con, both.getAddress()));
        assertEquals(1, Collections.frequency(con, bonded.getAddress()));
    }

    @Test
    public void servicesOfAConnectedDevice() {
        String a = "00:00:00:00:04:01", unknown = "00:00:00:00:04:09";
        found(a);
        call("connect", a);
        // A random UUID keeps this service distinct. discoverServices answers true and services
        // lists it for a connected device, while an unknown address gets false and an empty list.
        UUID uuid = UUID.randomUUID();
        shadowOf(BlueCore.instance.gattMap.get(a))
                .addDiscoverableService(new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        assertEquals(true, call("discoverServices", a));
        assertEquals(Arrays.asList(uuid.toString()), call("services", a));
        assertEquals(false, call("discoverServices", unknown));
        assertEquals(Collections.emptyList(), call("services", unknown));
    }
}
