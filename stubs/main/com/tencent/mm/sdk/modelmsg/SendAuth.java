package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for WeChat's SDK sign-in request and answer; WXAPIFactory says how they travel. */
public class SendAuth {
	public static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		public int getType() {
			return TYPE;
		}

		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putString("wx_scope", scope);
			b.putString("wx_state", state);
		}
	}

	public static class Resp extends BaseResp {
		public String code;
	}
}
