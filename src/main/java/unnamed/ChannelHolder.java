/*
 * Acts as a plain two-slot carrier for three different uses. A reader must know which use it holds
 * before casting value or arguments.
 */
package unnamed;

import java.util.Map;

/**
 * Holds one value: a method call's name with its arguments, the app's AssetLoader (instance()),
 * or a channel's MethodInvoker (BaseActivity.channel).
 */
public final class ChannelHolder {

    private static final ChannelHolder INSTANCE = new ChannelHolder(new AssetLoader(), null);

    public final Object value;
    public final Object arguments;

    public ChannelHolder(Object value, Object arguments) {
        this.value = value;
        this.arguments = arguments;
    }

    public static ChannelHolder instance() {
        return INSTANCE;
    }

    /**
     * One entry of a call whose arguments are a map; null when there are no arguments.
     */
    public final Object argument(String key) {
        // Non-null arguments must be a Map, or this throws ClassCastException. A key that is
        // missing also gives null.
        return arguments == null ? null : ((Map) arguments).get(key);
    }
}
