package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/** Stand-in for WeChat's SDK web page object; WXAPIFactory says how it travels. */
public class WXWebpageObject implements WXMediaMessage.MediaObject {
	public String webpageUrl;

	public void toBundle(Bundle b) {
		b.putString("wx_webpage_url", webpageUrl);
	}
}
