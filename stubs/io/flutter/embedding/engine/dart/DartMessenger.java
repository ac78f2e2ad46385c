// Stand-in for the Flutter engine's messenger (the Flutter engine is not served): an in-process BinaryMessenger.
// Host and Dart side share it: setMessageHandler stores a handler (null removes it), send calls the handler
// on the calling thread, and a message to a channel nobody handles is answered with null, as the engine does.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartMessenger implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (message != null) {
            message.flip();
        }
        if (handler != null) {
            handler.onMessage(message, reply -> {
                if (callback != null) {
                    callback.reply(reply == null ? null : (ByteBuffer) reply.flip());
                }
            });
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
