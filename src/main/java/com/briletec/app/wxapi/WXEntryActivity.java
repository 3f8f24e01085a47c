/*
 * Receives WeChat SDK callback intents and turns a login authorization response into one call to
 * AppGlobals.deliverAuthResult, then closes. The shared IWXAPI in AppGlobals is created and
 * registered when first needed, both on creation and on a new intent. handleIntent then routes the
 * intent to onReq or onResp here. Only a SendAuth response with ERR_OK and a non-empty code
 * succeeds; every other case reports failure with a message.
 */
package com.briletec.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.AppGlobals;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        IWXAPI api = AppGlobals.api;
        if (api == null) {
            IWXAPI newApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
            newApi.registerApp("YOUR_WECHAT_APP_ID");
            AppGlobals.api = newApi;
            api = newApi;
        }
        api.handleIntent(intent, this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        IWXAPI api = AppGlobals.api;
        if (api == null) {
            IWXAPI newApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
            newApi.registerApp("YOUR_WECHAT_APP_ID");
            AppGlobals.api = newApi;
            api = newApi;
        }
        api.handleIntent(intent, this);
    }

    /**
     * Incoming requests are only logged by type; nothing is delivered and the activity stays open.
     */
    @Override
    public final void onReq(BaseReq req) {
        StringBuilder sb = new StringBuilder();
        sb.append("onReq: ");
        String typeStr = req != null ? String.valueOf(req.getType()) : null;
        sb.append(typeStr);
        Log.d("BriletecWechat", sb.toString());
    }

    @Override
    public final void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            AppGlobals.deliverAuthResult(false, null, "微信返回了非授权响应");
        } else {
            SendAuth.Resp r = (SendAuth.Resp) resp;
            int errCode = r.errCode;
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK: {
                    String code = r.code;
                    // An OK response with a null or empty code is still reported as a failure.
                    if (code == null || code.length() == 0) {
                        AppGlobals.deliverAuthResult(false, null, "微信未返回授权码");
                    } else {
                        // Only the code's length is logged, never the code itself.
                        StringBuilder sb = new StringBuilder();
                        sb.append("已取到 code（长度 ");
                        sb.append(code.length());
                        sb.append("）");
                        Log.i("BriletecWechat", sb.toString());
                        AppGlobals.deliverAuthResult(true, code, null);
                    }
                    break;
                }
                case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                    AppGlobals.deliverAuthResult(false, null, "微信授权被拒绝");
                    break;
                }
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    AppGlobals.deliverAuthResult(false, null, "已取消微信授权");
                    break;
                }
                default: {
                    // Any other error code, such as ERR_SENT_FAILED, is reported with its number
                    // in the message.
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("微信授权失败（errCode=");
                    sb2.append(errCode);
                    sb2.append("）");
                    AppGlobals.deliverAuthResult(false, null, sb2.toString());
                }
            }
        }
        // Runs after every response path, so the activity closes once exactly one result has been
        // delivered.
        finish();
    }
}
