/*
 * Keeps the state that outlives any one activity: the live session and the shared WeChat API
 * object. Auth outcomes reach the Dart side only through currentSession.
 */
package unnamed;

import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * State shared by MainActivity, PluginCallHandler and WXEntryActivity.
 */
public final class AppGlobals {

    // The live activity's session; null once it is destroyed.
    public static Session currentSession = null;
    // Created on first use and shared by the WeChat channel and WXEntryActivity.
    public static IWXAPI api = null;

    /**
     * Sends a WeChat auth outcome to the Dart side as "onAuthResult" with {ok, code, message}. With
     * no live session it reaches nobody.
     */
    public static void deliverAuthResult(boolean ok, String code, String message) {
        // Reads the field once, so a session cleared after the check can't turn the send below
        // into a null dereference.
        Session session = currentSession;
        if (session == null) {
            Log.w("BriletecWechat", "授权结果无人接收（界面已关闭）");
            return;
        }
        // No callback is passed, so any answer from the Dart side is ignored.
        session.channel.invokeMethod("onAuthResult", Params.mapOf(
                new NamedValue("ok", ok),
                new NamedValue("code", code),
                new NamedValue("message", message)
        ), null);
    }
}
