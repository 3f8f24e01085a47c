/*
 * Wraps a single MethodInvoker, which BaseActivity.onCreate takes from the WeChat channel.
 */
package unnamed;

/**
 * An activity's way to the Dart side of its WeChat channel. AppGlobals.currentSession holds the
 * live one, which WeChat auth outcomes are sent through.
 */
public final class Session {

    public final MethodInvoker channel;

    public Session(MethodInvoker channel) {
        this.channel = channel;
    }
}
