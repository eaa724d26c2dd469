package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/** Stand-in for WeChat's SDK message; WXAPIFactory says how it travels. */
public class WXMediaMessage {
	/** What a message shows: a web page or a picture. */
	public interface MediaObject {
		void toBundle(Bundle b);
	}

	public MediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(MediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	void toBundle(Bundle b) {
		b.putString("wx_title", title);
		b.putString("wx_description", description);
		b.putByteArray("wx_thumb", thumbData);
		mediaObject.toBundle(b);
	}
}
