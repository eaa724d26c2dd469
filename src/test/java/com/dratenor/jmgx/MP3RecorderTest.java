/*
 * Checks the voice recorder that GameJniHelper drives through its record status. A start then a
 * stop must leave an MP3 in the card folder and hand its path to the native side. If the output
 * path cannot be written, the failure must be logged under the tag audiorecoder. A stop with no
 * start must do nothing.
 */
package com.dratenor.jmgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obranix.zjh.GameJniHelper;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.cpp.ShadowGameJniHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The game records the player's voice to an MP3 file. */
public class MP3RecorderTest extends GameTestBase {
	@Test
	public void recordingLeavesAnMp3AndHandsItsPathToTheGame() throws Exception {
		start();
		GameJniHelper.doSetRecordBRateAndQuality(24, 7);
		GameJniHelper.doSetRecordStatus(1);
		idle();
		// Recording runs in real time, so the 300 ms pause gives it some audio before the stop.
		Thread.sleep(300);
		GameJniHelper.doSetRecordStatus(0);
		idle();
		File mp3 = new File(card, "mp3Recorder.mp3");
		byte[] data = Files.readAllBytes(mp3.toPath());
		// 0xFF followed by a byte whose top three bits are set is the 11-bit MPEG frame sync, so
		// the file must begin directly with an audio frame.
		assertEquals((byte) 0xFF, data[0]);
		assertEquals(0xE0, data[1] & 0xE0);
		// MPEG 2.5 at 8 kHz: bit-rate index 3 of the header's third byte is 24 kbps.
		assertEquals(3, (data[2] & 0xF0) >> 4);
		assertEquals(mp3.getPath(), last("nativeSetMp3Path"));
	}

	@Test
	public void aFileThatCannotBeWrittenIsReportedToTheHandler() throws Exception {
		start();
		// A directory named like the output file makes opening that file fail, and the recorder
		// logs this as "error: -2".
		assertTrue(new File(card, "mp3Recorder.mp3").mkdir());
		GameJniHelper.doSetRecordStatus(1);
		idle();
		Thread.sleep(300);
		idle();
		assertEquals("error: -2", ShadowLog.getLogsForTag("audiorecoder").get(0).msg);
		GameJniHelper.doSetRecordStatus(0);
		idle();
		assertNull(ShadowGameJniHelper.last("nativeSetMp3Path"));
	}

	@Test
	public void stopWithoutRecordingChangesNothing() {
		start();
		GameJniHelper.doSetRecordStatus(0);
		idle();
		assertFalse(new File(card, "mp3Recorder.mp3").exists());
		assertNull(ShadowGameJniHelper.last("nativeSetMp3Path"));
		assertTrue(ShadowLog.getLogsForTag("audiorecoder").isEmpty());
	}
}
