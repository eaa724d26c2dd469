package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for WeChat's open SDK (a sign-in and share service; WeChat itself is another app and is
 * not rebuilt here). It does the SDK's work on this side with Android's own calls:
 * - WeChat is installed when the PackageManager knows the package com.tencent.mm; the API level it
 *   supports is the integer meta-data "wx_api_level" of that package's application (0 without).
 * - sendReq starts an activity of that package with the action ACTION_REQUEST; its extras carry
 *   "wx_app_id", "wx_type" (1 auth, 2 message), "wx_transaction" and the request's own fields:
 *   "wx_scope", "wx_state" for auth; "wx_scene", "wx_title", "wx_description", "wx_thumb" and the
 *   media object's "wx_webpage_url" or "wx_image" (PNG bytes) for a message.
 * - WeChat answers by starting the app's wxapi.WXEntryActivity with the extras "wx_type",
 *   "wx_err_code" (int), "wx_code" (the auth code) and "wx_transaction"; handleIntent reads them
 *   and calls onResp, or returns false when the intent carries no "wx_type".
 */
public class WXAPIFactory {
	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String ACTION_REQUEST = "com.tencent.mm.sdk.REQUEST";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			this.appId = appId;
			Log.d("WXApi", "registerApp " + appId);
			return true;
		}

		private ApplicationInfo weChat() {
			try {
				return context.getPackageManager().getApplicationInfo(WX_PACKAGE, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		public boolean isWXAppInstalled() {
			return weChat() != null;
		}

		public int getWXAppSupportAPI() {
			ApplicationInfo info = weChat();
			return info == null || info.metaData == null ? 0 : info.metaData.getInt("wx_api_level");
		}

		public boolean sendReq(BaseReq req) {
			Bundle extras = new Bundle();
			extras.putString("wx_app_id", appId);
			req.toBundle(extras);
			Intent intent = new Intent(ACTION_REQUEST).setPackage(WX_PACKAGE).putExtras(extras);
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey("wx_type")) {
				return false;
			}
			BaseResp resp = new BaseResp();
			if (extras.getInt("wx_type") == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = extras.getString("wx_code");
				resp = auth;
			}
			resp.errCode = extras.getInt("wx_err_code");
			resp.transaction = extras.getString("wx_transaction");
			handler.onResp(resp);
			return true;
		}
	}
}
