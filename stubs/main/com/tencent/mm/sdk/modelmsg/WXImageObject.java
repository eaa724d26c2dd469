package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for WeChat's SDK picture object; WXAPIFactory says how it travels. The picture is kept
 * as PNG bytes, so the caller may recycle its bitmap.
 */
public class WXImageObject implements WXMediaMessage.MediaObject {
	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}

	public void toBundle(Bundle b) {
		b.putByteArray("wx_image", imageData);
	}
}
