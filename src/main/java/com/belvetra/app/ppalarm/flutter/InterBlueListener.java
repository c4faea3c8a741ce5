/*
 * Callback through which BlueCore hands adapter state codes to one subscriber.
 */
package com.belvetra.app.ppalarm.flutter;

public interface InterBlueListener {
    void onState(int state);
}
