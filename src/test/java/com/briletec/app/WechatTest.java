/*
 * Exercises the "briletec/wechat" channel together with the WXEntryActivity callback screen. Each
 * test clears AppGlobals.api, launches MainActivity and records every call the app sends to the
 * Dart side on that channel. Auth responses are fed in by building the callback screen and calling
 * onResp directly. Each response must finish that screen and produce an onAuthResult call whose
 * map carries ok, code or a message. A destroyed activity must stop outcomes from being delivered.
 */
package com.briletec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.briletec.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import unnamed.AppGlobals;
import unnamed.ChannelHolder;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private List<ChannelHolder> toDart;

    @Before
    public void launch() {
        // The api is a static global that outlives a test, so it is cleared before launch to make
        // each test start without one.
        AppGlobals.api = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        toDart = Dart.listen(activity, "briletec/wechat");
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    // The WeChat app starts the callback screen, then answers it.
    private Map respond(BaseResp resp) {
        // An empty Intent is enough here because onResp is invoked directly.
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get();
        screen.onResp(resp);
        assertTrue(screen.isFinishing());
        // Only the newest recorded call is checked, so earlier responses in the same test do not
        // interfere.
        ChannelHolder call = toDart.get(toDart.size() - 1);
        assertEquals("onAuthResult", call.value);
        return (Map) call.arguments;
    }

    @Test
    public void withoutTheWechatAppAuthFailsAndTellsTheDartSide() {
        // The test expects no WeChat app to be present, so the channel reports it unavailable;
        // this first call also leaves AppGlobals.api set.
        assertEquals(false, Dart.call(activity, "briletec/wechat", "available").value);
        IWXAPI api = AppGlobals.api;
        assertNotNull(api);
        assertEquals(false, Dart.call(activity, "briletec/wechat", "auth").value);
        // The failed auth reuses the existing api instead of replacing it, and sends exactly one
        // failure to the Dart side.
        assertSame(api, AppGlobals.api);
        assertEquals(1, toDart.size());
        Map failure = (Map) toDart.get(0).arguments;
        assertEquals(false, failure.get("ok"));
        assertEquals("未安装微信，请先安装微信后再绑定", failure.get("message"));
        // Creating the callback screen must not replace the shared api either.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create();
        assertSame(api, AppGlobals.api);
    }

    @Test
    public void eachResponseReachesTheDartSideWithItsOwnOutcome() {
        Map granted = respond(auth(0, "c0de"));
        assertEquals(true, granted.get("ok"));
        assertEquals("c0de", granted.get("code"));
        // An errCode of 0 with an empty code still counts as a failure, with its own message.
        assertEquals("微信未返回授权码", respond(auth(0, "")).get("message"));
        assertEquals("已取消微信授权", respond(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null)).get("message"));
        assertEquals("微信授权被拒绝", respond(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null)).get("message"));
        // An error code without its own message is reported with its number, here -5, inside the
        // message.
        assertEquals("微信授权失败（errCode=-5）", respond(auth(-5, null)).get("message"));
        // A response that is not a SendAuth.Resp is still answered as a failed onAuthResult.
        Map other = respond(new SendMessageToWX.Resp());
        assertEquals(false, other.get("ok"));
        assertEquals("微信返回了非授权响应", other.get("message"));
    }

    @Test
    public void outcomeAfterTheActivityIsDestroyedReachesNobody() {
        // After destroy, the response still finishes the screen, but no call reaches the listener.
        controller.destroy();
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get();
        screen.onResp(auth(0, "late"));
        assertTrue(screen.isFinishing());
        assertTrue(toDart.isEmpty());
    }
}
