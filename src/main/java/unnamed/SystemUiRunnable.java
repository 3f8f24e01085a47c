/*
 * Sends a system UI visibility change over a method channel as SystemChrome.systemUIChange, with a
 * one-element Boolean list. The fullscreen bit of the stored visibility mask decides the value: a
 * mask of 0 sends [true], and a mask with SYSTEM_UI_FLAG_FULLSCREEN set sends [false]. The channel
 * is read from the listener's plugin each time the runnable runs.
 */
package unnamed;

import android.view.View;

import java.util.Arrays;

public final class SystemUiRunnable implements Runnable {

    public final SystemUiListener listener;
    public final int visibility;

    public SystemUiRunnable(SystemUiListener listener, int visibility) {
        this.listener = listener;
        this.visibility = visibility;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Reports true while the fullscreen flag is clear
        if ((this.visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            ChannelHolder channelHolder = this.listener.plugin.channel;
            ((MethodInvoker) channelHolder.value).invokeMethod("SystemChrome.systemUIChange", Arrays.asList(Boolean.TRUE), null);
        } else {
            ChannelHolder channelHolder = this.listener.plugin.channel;
            ((MethodInvoker) channelHolder.value).invokeMethod("SystemChrome.systemUIChange", Arrays.asList(Boolean.FALSE), null);
        }
    }
}
