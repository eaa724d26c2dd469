package com.obranix.zjh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.dratenor.jmgx.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lets the player pick a picture from the album or take one with the camera, cuts it to a centred
 * square of AVATAR_SIZE pixels, saves it as PNG where GameJniHelper looks for it and tells the game
 * with nativeSetAvatar. There are three kinds of picture: the player's (getAvatarPath), the camera
 * one (getAvatarPathCamera) and the guild's (getAvatarPathGuildCamera).
 */
public class Avatar {
	private static final String TAG = "Avatar";
	private static final int AVATAR_SIZE = 128;
	private static final int KIND_PLAYER = 0;
	private static final int KIND_CAMERA = 1;
	private static final int KIND_GUILD = 2;
	private static final int SOURCE_ALBUM = 0;
	private static final int SOURCE_CAMERA = 1;
	// Each kind and source has its own request code: REQUEST_BASE + kind * 2 + source.
	private static final int REQUEST_BASE = 0x4100;

	private Activity mActivity;
	private int mPendingId;

	public void init(Handler handler, Activity activity) {
		mActivity = activity;
	}

	public void showAvatarDialog(int uid) {
		showDialog(KIND_PLAYER, uid);
	}

	public void showAvatarDialogCamera(int uid) {
		showDialog(KIND_CAMERA, uid);
	}

	public void showAvatarDialogGuildCamera(int guildId) {
		showDialog(KIND_GUILD, guildId);
	}

	private void showDialog(final int kind, final int id) {
		new AlertDialog.Builder(mActivity)
			.setTitle("设置头像")
			.setItems(new String[] { "相册", "拍照" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int source) {
					mPendingId = id;
					Intent intent;
					if (source == SOURCE_ALBUM) {
						intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
					} else {
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile()));
					}
					mActivity.startActivityForResult(intent, REQUEST_BASE + kind * 2 + source);
				}
			})
			.setNegativeButton("取消", null)
			.show();
	}

	private static File photoFile() {
		return new File(Environment.getExternalStorageDirectory(), "avatar_photo.jpg");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int request = requestCode - REQUEST_BASE;
		if (request < 0 || request > KIND_GUILD * 2 + SOURCE_CAMERA) {
			return;
		}
		int kind = request / 2;
		String path = kind == KIND_PLAYER ? GameJniHelper.getAvatarPath(mPendingId)
			: kind == KIND_CAMERA ? GameJniHelper.getAvatarPathCamera(mPendingId)
			: GameJniHelper.getAvatarPathGuildCamera(mPendingId);
		try {
			Bitmap picture;
			if (request % 2 == SOURCE_ALBUM) {
				InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
				picture = BitmapFactory.decodeStream(in);
				in.close();
			} else {
				picture = BitmapFactory.decodeFile(photoFile().getPath());
			}
			int size = Math.min(picture.getWidth(), picture.getHeight());
			Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2, (picture.getHeight() - size) / 2, size, size);
			FileOutputStream out = new FileOutputStream(path);
			out.write(Util.bmpToByteArray(Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true), true));
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "avatar not saved: " + e);
			return;
		}
		GameJniHelper.nativeSetAvatar(mPendingId);
	}
}
