/*
 * Both directions call straight through on the caller's thread, with no queueing. receive runs the
 * app's handler, and invokeMethod runs dartSide, which tests set through Dart.listen.
 */
package unnamed;

/**
 * One named channel between the app and the Dart side. receive hands a call from the Dart side to
 * the app's handler; invokeMethod sends a call to the Dart side, whose handler the host sets as
 * dartSide.
 */
public final class MethodInvoker {

    public final String name;
    public final CallHandler handler;
    /**
     * Whoever attaches the Dart side writes this field. Replacing it redirects only later calls.
     */
    public CallHandler dartSide = null;

    public MethodInvoker(String name, CallHandler handler) {
        this.name = name;
        this.handler = handler;
    }

    /**
     * A channel without a handler of its own answers notImplemented.
     */
    public final void receive(String method, Object arguments, CallResult result) {
        if (handler == null) {
            result.notImplemented();
            return;
        }
        // The method name goes in value and the raw arguments alongside, so handlers read them
        // back through ChannelHolder.argument.
        handler.onMethodCall(new ChannelHolder(method, arguments), result);
    }

    /**
     * With no Dart side attached the call is dropped. The callback may be null when no answer is
     * wanted.
     */
    public final void invokeMethod(String method, Object arguments, CallResult callback) {
        // Read once into a local, so the null check and the call see the same handler.
        CallHandler dart = dartSide;
        if (dart != null) {
            dart.onMethodCall(new ChannelHolder(method, arguments), callback);
        }
    }
}
