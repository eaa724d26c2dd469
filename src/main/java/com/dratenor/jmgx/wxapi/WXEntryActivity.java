/*
 * Receives WeChat SDK callbacks by passing each launch or new intent to the shared RRWMJ.app.api
 * with this activity as handler; onResp reports the outcome to native code through GameJniHelper,
 * then closes the activity.
 */
package com.dratenor.jmgx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obranix.zjh.GameJniHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dratenor.jmgx.RRWMJ;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String tag = "WXEntryActivity";
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RRWMJ.app.api.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the new intent so later getIntent calls return it, not the one the activity
		// started with.
		setIntent(intent);

		RRWMJ.app.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(tag, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(tag, "onResp");

		// Login states passed to native code are 1 success, 2 user cancelled, 3 auth denied and 4
		// any other error.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Only auth responses carry a code, so other successful responses just close the
			// activity.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp sResp = (SendAuth.Resp) resp;
				GameJniHelper.nativeSetPToken(sResp.code);
				GameJniHelper.nativeSetPUid("000");
				GameJniHelper.nativeSetPName("000");
				GameJniHelper.nativeSetPLogin(1);
				Log.d(tag, "sResp.code "+sResp.code);
			}

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			GameJniHelper.nativeSetPLogin(2);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "取消操作", Toast.LENGTH_SHORT).show();
			GameJniHelper.nativeSetPLogin(3);
			break;
		default:
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			GameJniHelper.nativeSetPLogin(4);
			break;
		}

		// Runs for every outcome, so this layout-less activity never stays open.
		this.finish();
	}
}
