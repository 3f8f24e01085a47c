/*
 * Sets up MainActivity's shared state in a fixed order: channels first, then the system-UI
 * listener, the speech engine and the WeChat session. The session must come after the channels
 * because it takes the WeChat channel from the map.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.briletec.app.MainActivity;

import java.util.HashMap;

/**
 * MainActivity's start-up. onCreate registers the app's channels by name, each served by the
 * PluginCallHandler whose type is its index in CHANNEL_NAMES, and the platform channel for
 * system-UI messages; it also creates the speech engine and the WeChat session.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Position i is the PluginCallHandler type for the name at i, so the WeChat channel is type 4
     * and the photo channel type 5. Reordering the array changes which handler type serves each
     * name.
     */
    public static final String[] CHANNEL_NAMES = {
            "briletec/tts", "briletec/audio", "briletec/sfx", "briletec/link", "briletec/wechat", "briletec/photo"
    };
    public static final String PLATFORM_CHANNEL = "flutter/platform";

    // Every channel by name; the host reads it to reach them.
    public final HashMap<String, MethodInvoker> channels = new HashMap<>();
    // Holds the platform channel's MethodInvoker.
    public ChannelHolder channel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means only MainActivity can extend this base; any other subclass fails here
        // with ClassCastException.
        MainActivity app = (MainActivity) this;
        for (int type = 0; type < CHANNEL_NAMES.length; type++) {
            channels.put(CHANNEL_NAMES[type], new MethodInvoker(CHANNEL_NAMES[type], new PluginCallHandler(app, type)));
        }
        // No handler, so calls from the Dart side on this channel answer notImplemented.
        MethodInvoker platform = new MethodInvoker(PLATFORM_CHANNEL, null);
        channels.put(PLATFORM_CHANNEL, platform);
        channel = new ChannelHolder(platform, null);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));

        app.tts = new TextToSpeech(this, app::onTtsInit);
        app.activeSession = new Session(channels.get("briletec/wechat"));
        // Publishes the session so WeChat auth outcomes are sent over this activity's channel.
        AppGlobals.currentSession = app.activeSession;
    }
}
