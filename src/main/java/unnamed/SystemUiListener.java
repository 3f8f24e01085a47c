/*
 * Moves the window's visibility callback onto the main thread. Each change creates a new Handler
 * and posts one SystemUiRunnable that carries the visibility flags and this listener, through
 * which it reaches plugin.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The window's system-UI visibility listener: each change is posted to the main thread as a
 * SystemUiRunnable, which tells the Dart side over plugin's platform channel.
 */
public final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final BaseActivity plugin;

    public SystemUiListener(BaseActivity plugin) {
        this.plugin = plugin;
    }

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int visibility) {
        new Handler(Looper.getMainLooper()).post(new SystemUiRunnable(this, visibility));
    }
}
