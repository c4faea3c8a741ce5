/*
 * Routes Flutter method-channel calls by name to the shared BlueCore and answers each call exactly
 * once, either with success or with notImplemented. Calls that act on a device take its address
 * from the deviceId argument. The device lists it returns are BlueCore's own live lists.
 */
package com.belvetra.app.ppalarm.flutter;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class BluePlugin implements MethodChannel.MethodCallHandler{
    private Activity activity;

    public BluePlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;

        switch (method){
            case "permission":
                Log.e("aaaa", "blue---aaaa");
                // The permission request runs asynchronously and its outcome is never passed back;
                // success(null) returns at once, whether or not the user grants anything.
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);
                result.success(null);
                break;
            case "state":
                // Returns 0, 1 or 2 for off, turning on or on, and -1 for any other state or when
                // there is no adapter.
                result.success(BlueCore.instance.getState());
                break;
            case "isAvailable":
                result.success(BlueCore.instance.isAvailable());
                break;
            case "isOn":
                result.success(BlueCore.instance.isOn());
                break;
            case "startScan":
                BlueCore.instance.startScan();
                result.success(null);
                break;
            case "stopScan":
                BlueCore.instance.stopScan();
                result.success(null);
                break;
            case "getConnectedDevices":
                // The lists are refreshed before returning con; because con only grows, devices
                // that have since disconnected stay in it.
                BlueCore.instance.getConnectedDevices(activity.getApplication());
                result.success(BlueCore.instance.con);
                break;
            case "getScanDevices":
                // Returns whatever addScan has added so far; startScan itself adds nothing to this
                // list.
                result.success(BlueCore.instance.scan);
                break;
            case "connect":
                // Answers success right away, even if the address was never scanned or the
                // connection has not yet formed.
                BlueCore.instance.connect(activity, call.argument("deviceId"));
                result.success(null);
                break;
            case "disconnect":
                BlueCore.instance.disconnect(call.argument("deviceId"));
                result.success(null);
                break;
            case "discoverServices":
                // True only means discovery started, so callers should ask for services
                // afterwards.
                result.success(BlueCore.instance.discoverServices(call.argument("deviceId")));
                break;
            case "services":
                result.success(BlueCore.instance.services(call.argument("deviceId")));
                break;
            case "readCharacteristic":
                // These names are answered exactly like an unknown method name.
                result.notImplemented();
                break;
            case "writeCharacteristic":
                result.notImplemented();
                break;
            case "readDescriptor":
                result.notImplemented();
                break;
            case "writeDescriptor":
                result.notImplemented();
                break;
            case "setNotification":
                result.notImplemented();
                break;
            default:
                result.notImplemented();
        }
    }
}
