// Stand-in for Flutter's DartExecutor: no Dart runs; a test or the example, in the Dart code's
// place, finds the handler registered under a channel's name in handlers.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor {
    public final Map<String, Object> handlers = new HashMap<>();
}
