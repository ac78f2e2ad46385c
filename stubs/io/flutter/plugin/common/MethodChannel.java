// Stand-in for the Flutter embedding's MethodChannel (the Flutter engine is not served): a method call is sent
// as the method name followed by its arguments, each in the standard message format.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        CODEC.writeValue(stream, method);
        CODEC.writeValue(stream, arguments);
        ByteBuffer message = ByteBuffer.allocateDirect(stream.size());
        message.put(stream.toByteArray());
        messenger.send(name, message, null);
    }

    private static final StandardMessageCodec CODEC = new StandardMessageCodec();
}
