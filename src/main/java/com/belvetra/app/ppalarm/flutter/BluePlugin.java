package com.belvetra.app.ppalarm.flutter;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Routes Flutter method-channel calls by name to the BlueCore singleton.
 */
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
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);
                break;
            case "state":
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
                break;
            case "stopScan":
                BlueCore.instance.stopScan();
                break;
            case "getConnectedDevices":
                BlueCore.instance.getConnectedDevices(activity.getApplication());
                result.success(BlueCore.instance.con);
                break;
            case "getScanDevices":
                result.success(BlueCore.instance.scan);
                break;
            case "connect":
                // deviceId has to match an address found by a scan, otherwise connect ignores it.
                String deviceId = call.argument("deviceId");
                BlueCore.instance.connect(activity, deviceId);
                break;
            case "disconnect":
                // Only ids connected through connect have a GATT client to close.
                String deviceId2 = call.argument("deviceId");
                BlueCore.instance.disconnect(deviceId2);
                break;
            case "discoverServices":
                result.success(BlueCore.instance.discoverServices(call.argument("deviceId")));
                break;
            case "services":
                result.success(BlueCore.instance.services(call.argument("deviceId")));
                break;
            case "readCharacteristic":

                break;
            case "writeCharacteristic":

                break;
            case "readDescriptor":

                break;
            case "writeDescriptor":

                break;
            case "setNotification":

                break;
            default:

        }
    }
}
