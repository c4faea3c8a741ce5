// Stand-in for Flutter's MethodChannel: it registers its handler on the DartExecutor under its name.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel {
    private final DartExecutor messenger;
    private final String name;

    public MethodChannel(DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Flutter's Result also declares error; none default.
     */
    public interface Result {
        void success(Object result);

        // Flutter turns this into Dart's MissingPluginException; this stand-in only drops it.
        default void notImplemented() {
        }
    }
}
