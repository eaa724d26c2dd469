/*
 * Drives the avatar flow through the real activity under Robolectric. Each flow test opens a
 * dialog through GameJniHelper, picks album or camera and feeds a picture back as the activity's
 * result. It then checks the saved PNG and the nativeSetAvatar call that the shadow recorded. The
 * other tests check the avatar paths, their age rules and the sweep of old files when the game
 * starts.
 */
package com.dratenor.jmgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.obranix.zjh.GameJniHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Choosing an avatar, its files and the clean-up of old ones. */
public class AvatarTest extends GameTestBase {
	/** A 300 x 100 picture, red at both sides and blue in the middle third. */
	private static byte[] widePicture() {
		Bitmap picture = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		for (int x = 100; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				picture.setPixel(x, y, Color.BLUE);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/**
	 * Calls the named dialog method by reflection and runs the looper so the dialog appears. It
	 * then taps item source (0 album, 1 camera) and returns the request that the activity started.
	 */
	private static ShadowActivity.IntentForResult choose(RRWMJ game, String dialogMethod, int id, int source) {
		ReflectionHelpers.callStaticMethod(GameJniHelper.class, dialogMethod, ClassParameter.from(int.class, id));
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		return shadowOf(game).getNextStartedActivityForResult();
	}

	/** The device's media provider, which the platform asks to scan the camera's file; it answers with the file's own Uri. */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The 300 x 100 picture gives a 100-pixel square cropped from x = (300 - 100) / 2 = 100, which
	 * is the all-blue third. After scaling to 128, an off-centre crop would put red at one corner,
	 * so two blue opposite corners show the centring.
	 */
	private static void assertCentredSquare(String path) {
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(128, saved.getWidth());
		assertEquals(128, saved.getHeight());
		assertEquals(Color.BLUE, saved.getPixel(0, 0));
		assertEquals(Color.BLUE, saved.getPixel(127, 127));
	}

	@Test
	public void albumPictureBecomesThePlayersAvatar() {
		RRWMJ game = start();
		ShadowActivity.IntentForResult picker = choose(game, "showAvatarDialog", 7, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		Uri chosen = Uri.parse("content://media/external/images/media/12");
		// Makes the content resolver hand out the wide picture for the chosen Uri, as an album
		// would.
		shadowOf(game.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(widePicture()));
		shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		assertCentredSquare(GameJniHelper.getAvatarPath(7));
		// A freshly written avatar is young enough for getAvatarFile to return its path.
		assertEquals(GameJniHelper.getAvatarPath(7), GameJniHelper.getAvatarFile(7));
		assertEquals(7, last("nativeSetAvatar"));
	}

	@Test
	public void cameraPictureBecomesTheGuildsPicture() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		RRWMJ game = start();
		ShadowActivity.IntentForResult camera = choose(game, "showAvatarDialogGuildCamera", 3, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera's part by writing the picture where EXTRA_OUTPUT points; the result
		// carries no data because the photo is read from that file.
		FileOutputStream out = new FileOutputStream(photo.getPath());
		out.write(widePicture());
		out.close();
		shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertCentredSquare(GameJniHelper.getAvatarPathGuildCamera(3));
		assertEquals(3, last("nativeSetAvatar"));
	}

	@Test
	public void avatarFilesExpireAfterFiveHoursAndAreDeleted() throws Exception {
		start();
		String path = GameJniHelper.getAvatarPath(5);
		// The first four digits of the MD5 of "image_5.png", 8325d47c..., name the folders.
		assertEquals(card + "/com.dratenor.jmgx/avatars/83/25/image_5.mypng", path);
		assertEquals("noFile", GameJniHelper.getAvatarFile(5));
		File avatar = new File(path);
		assertTrue(avatar.createNewFile());
		assertEquals(path, GameJniHelper.getAvatarFile(5));
		// Six hours back is past the five-hour limit, so getAvatarFile reports noFile while
		// getAvatarFile2 still returns the path.
		avatar.setLastModified(Instant.now().minusSeconds(6 * 3600).toEpochMilli());
		assertEquals("noFile", GameJniHelper.getAvatarFile(5));
		assertEquals(path, GameJniHelper.getAvatarFile2(5));
		GameJniHelper.setAvatarFileNull(5);
		assertFalse(avatar.exists());
		// The short path drops the card prefix and ends in .png rather than .mypng.
		assertEquals("/83/25/image_5.png", GameJniHelper.getAvatarShortPath(5));
		// With the card removed, both avatar paths come back as empty strings.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", GameJniHelper.getAvatarPath(5));
		assertEquals("", GameJniHelper.getAvatarPathCamera(5));
	}

	private File oldFile(String name, int days) throws Exception {
		File file = new File(card, "com.dratenor.jmgx/" + name);
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		// Ages the file by whole days plus one hour, e.g. 31 gives 31 days 1 hour, so 29 and 31
		// sit well clear of the thirty-day limit.
		file.setLastModified(Instant.now().minusSeconds(days * 86400L + 3600).toEpochMilli());
		return file;
	}

	@Test
	public void startDeletesAvatarsOverThirtyDaysOld() throws Exception {
		File old = oldFile("avatars/ab/cd/image_1.mypng", 31);
		File recent = oldFile("avatars/ab/cd/image_2.mypng", 29);
		File hidden = oldFile(".cache/image_3.mypng", 40);
		start();
		// The sweep can finish after start() returns, so the test polls up to 50 times 100 ms,
		// five seconds in all, for the file to go.
		for (int wait = 0; old.exists() && wait < 50; wait++) {
			Thread.sleep(100);
		}
		assertFalse(old.exists());
		// The 29-day file is kept, and the 40-day one survives because it lies outside the avatars
		// folder.
		assertTrue(recent.exists() && hidden.exists());
	}
}
