package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** Stand-in for WeChat's SDK request; WXAPIFactory says how it travels. */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt("wx_type", getType());
		b.putString("wx_transaction", transaction);
	}
}
