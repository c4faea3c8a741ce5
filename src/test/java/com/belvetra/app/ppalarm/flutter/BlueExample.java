/*
 * Runs MainActivity under Robolectric and prints what Dart would see. It subscribes to
 * "blue_event" and switches the adapter on. It reports each address from the "devices" system
 * property, two by default, as found. It then calls seven "blue" methods with the first address
 * and prints each reply.
 */
package com.belvetra.app.ppalarm.flutter;

import android.bluetooth.BluetoothAdapter;

import io.flutter.plugin.common.EventChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: MainActivity under Robolectric, with BluePluginTest's helpers as Dart and the radio. */
@RunWith(RobolectricTestRunner.class)
public class BlueExample {
    @Test
    public void run() {
        BluePluginTest dart = new BluePluginTest();
        ((EventChannel.StreamHandler) dart.handler("blue_event")).onListen(null, e -> System.out.println("blue_event: " + e));
        dart.state(BluetoothAdapter.STATE_ON);
        String[] devices = System.getProperty("devices", "00:11:22:33:44:55,00:11:22:33:44:66").split(",");
        for (String address : devices) {
            dart.found(address);
        }
        // A method that does not answer before onMethodCall returns prints "no reply".
        for (String method : new String[]{"isAvailable", "isOn", "state", "getScanDevices", "connect", "disconnect", "getConnectedDevices"}) {
            System.out.println(method + ": " + dart.call(method, devices[0]));
        }
    }
}
