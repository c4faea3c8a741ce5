/*
 * Streams adapter state codes to Flutter. onListen registers a listener on the shared BlueCore
 * that passes each code to the event sink, and onCancel clears it. Because BlueCore holds only one
 * listener, a later onListen replaces an earlier one.
 */
package com.belvetra.app.ppalarm.flutter;

import android.app.Activity;

import io.flutter.plugin.common.EventChannel;

public class BlueEvent implements EventChannel.StreamHandler {
    Activity activity;

    public BlueEvent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        BlueCore.instance.setInterBlueListener(new InterBlueListener() {
            @Override
            public void onState(int state) {
                events.success(state);
            }
        });
    }

    @Override
    public void onCancel(Object arguments) {
        BlueCore.instance.clearInterBlueListener();
    }
}
