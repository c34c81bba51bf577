/*
 * Stand-in for the Flutter DartExecutor, the messenger between the app and Dart. No Dart runs here:
 * the handlers the app sets are kept by channel name, so a test (or the host runner) calls them as
 * Dart would (methodCallFromDart, messageFromDart); what the app sends to Dart is kept in
 * sentToDart and answered with null, as when no Dart handler is listening.
 */
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    /** Every message the app sent to Dart, as "channel" -> message, in order. */
    public final List<Map.Entry<String, Object>> sentToDart = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Object> handlers = new ConcurrentHashMap<>();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        this.entrypoint = entrypoint;
    }

    public DartEntrypoint getEntrypoint() {
        return entrypoint;
    }

    @Override
    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void sendToDart(String channel, Object message, BasicMessageChannel.Reply<Object> reply) {
        sentToDart.add(new java.util.AbstractMap.SimpleEntry<>(channel, message));
        if (reply != null) {
            reply.reply(null);
        }
    }

    /** Calls the app's method handler on the channel as Dart's invokeMethod would. */
    public void methodCallFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            result.notImplemented();
            return;
        }
        ((MethodChannel.MethodCallHandler) handler).onMethodCall(call, result);
    }

    /** Hands a message to the app's message handler on the channel as Dart's send would. */
    @SuppressWarnings("unchecked")
    public void messageFromDart(String channel, Object message, BasicMessageChannel.Reply<Object> reply) {
        Object handler = handlers.get(channel);
        if (handler instanceof BasicMessageChannel.MessageHandler) {
            ((BasicMessageChannel.MessageHandler<Object>) handler).onMessage(message, reply);
        } else if (reply != null) {
            reply.reply(null);
        }
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }
}
