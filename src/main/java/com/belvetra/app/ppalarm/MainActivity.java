/*
 * Connects Flutter's Dart side to the Android Bluetooth adapter. configureFlutterEngine runs
 * during onCreate and sends calls on "blue" to a BluePlugin and the "blue_event" stream to a
 * BlueEvent. It then registers a receiver that passes found devices and adapter state changes to
 * the shared BlueCore.instance. onDestroy unregisters that receiver.
 */
package com.belvetra.app.ppalarm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belvetra.app.ppalarm.flutter.BlueCore;
import com.belvetra.app.ppalarm.flutter.BlueEvent;
import com.belvetra.app.ppalarm.flutter.BluePlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * Opens the "blue" and "blue_event" channels and feeds found devices and adapter state to BlueCore.
 */
public class MainActivity extends FlutterActivity {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only ACTION_FOUND and ACTION_STATE_CHANGED, so every other intent
            // reaching this branch is a state change.
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BlueCore.instance.addScan(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else {
                // -1 is passed to BlueCore.code when the intent carries no EXTRA_STATE.
                BlueCore.instance.state(BlueCore.code(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)));
            }
        }
    };

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        new MethodChannel(flutterEngine.getDartExecutor(), "blue").setMethodCallHandler(new BluePlugin(this));
        new EventChannel(flutterEngine.getDartExecutor(), "blue_event").setStreamHandler(new BlueEvent(this));
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Every registration here needs the unregisterReceiver in onDestroy, or the receiver
        // outlives the activity.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
