/*
 * start() runs record() on a new worker thread. The worker reads microphone samples, converts them
 * and feeds them to the encoder until mRecording drops, then flushes and closes the file. stop()
 * clears that flag and joins the worker, so when it returns the file is either finished or
 * abandoned. A failing step throws RecordError through check or write, and record() turns it into
 * one handler message. The worker reads the handler, bit rate and quality, so they need to be set
 * before start().
 */
package com.dratenor.jmgx;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.obranix.zjh.GameJniHelper;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as 16-bit mono PCM on its own thread and encodes it to an MP3 file as it
 * reads, with jump3r's LAME. stop() hands the file's path to the game. A failure ends the recording
 * and reaches the handler as one of these codes.
 */
public class MP3Recorder {
	/**
	 * Each failing step has its own code, and record() posts it as the message's what.
	 */
	public static final int ERROR_BUFFER_SIZE = -1;
	public static final int ERROR_FILE = -2;
	public static final int ERROR_START = -3;
	public static final int ERROR_READ = -4;
	public static final int ERROR_ENCODE = -5;
	public static final int ERROR_WRITE = -6;
	public static final int ERROR_CLOSE = -7;

	private final String mFilePath;
	private final int mSampleRate;
	private int mBitRate = 16; // kbps
	private int mQuality = 5; // LAME's, 0 best to 9 fastest
	private Handler mHandler;
	private Thread mThread;
	/**
	 * start() and stop() write it and the worker's loop reads it; volatile so the loop sees stop()
	 * clear it.
	 */
	private volatile boolean mRecording = false;
	/**
	 * The worker sets it only after the file is flushed and closed, and stop() reads it after
	 * join().
	 */
	private volatile boolean mSaved = false;

	private static class RecordError extends Exception {
		final int code;

		RecordError(int code) {
			this.code = code;
		}
	}

	public MP3Recorder(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public void setBitRateAndQuality(int bitRate, int quality) {
		mBitRate = bitRate;
		mQuality = quality;
	}

	public void start() {
		if (mRecording) {
			return;
		}
		mRecording = true;
		mSaved = false;
		mThread = new Thread(new Runnable() {
			public void run() {
				record();
			}
		});
		mThread.start();
	}

	public void stop() {
		// After a failure the worker has already cleared mRecording, so stop() returns here and no
		// path is reported.
		if (!mRecording) {
			return;
		}
		mRecording = false;
		try {
			// Waits until the worker has flushed and closed the file, so mSaved is final when read
			// below.
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (mSaved) {
			GameJniHelper.nativeSetMp3Path(mFilePath);
		}
	}

	private static void check(boolean ok, int code) throws RecordError {
		if (!ok) {
			throw new RecordError(code);
		}
	}

	private static void write(FileOutputStream out, byte[] mp3, int length) throws RecordError {
		// The encoder returns a negative count on error; zero is valid and writes nothing.
		check(length >= 0, ERROR_ENCODE);
		try {
			out.write(mp3, 0, length);
		} catch (IOException e) {
			throw new RecordError(ERROR_WRITE);
		}
	}

	private void record() {
		AudioRecord audio = null;
		FileOutputStream out = null;
		try {
			int bufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			check(bufferSize > 0, ERROR_BUFFER_SIZE);
			try {
				out = new FileOutputStream(mFilePath);
			} catch (IOException e) {
				throw new RecordError(ERROR_FILE);
			}
			try {
				audio = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
				audio.startRecording();
			} catch (RuntimeException e) {
				throw new RecordError(ERROR_START);
			}
			check(audio.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING, ERROR_START);

			ID3Tag id3 = new ID3Tag();
			Lame lame = newLame(id3);
			LameGlobalFlags flags = lame.lame_init();
			id3.id3tag_init(flags);
			flags.num_channels = 1;
			flags.in_samplerate = mSampleRate;
			flags.mode = MPEGMode.MONO;
			flags.brate = mBitRate;
			flags.quality = mQuality;
			check(lame.lame_init_params(flags) == 0, ERROR_ENCODE);

			// Each sample takes two bytes, so one read covers bufferSize bytes; e.g. a 1280-byte
			// minimum gives 640 samples and an mp3 buffer of 800 + 7200 = 8000 bytes.
			short[] pcm = new short[bufferSize / 2];
			int[] samples = new int[pcm.length];
			byte[] mp3 = new byte[(int) (1.25 * pcm.length) + 7200];
			while (mRecording) {
				int read = audio.read(pcm, 0, pcm.length);
				check(read >= 0, ERROR_READ);
				for (int i = 0; i < read; i++) {
					// The int input is full-scale 32-bit, so each 16-bit sample moves to the top
					// half; e.g. 1 becomes 65536 and -1 becomes -65536.
					samples[i] = pcm[i] << 16;
				}
				write(out, mp3, lame.lame_encode_buffer_int(flags, samples, samples, read, mp3, 0, mp3.length));
			}
			// Writes the frames still held inside the encoder; it has to come before lame_close.
			write(out, mp3, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
			lame.lame_close(flags);
			try {
				out.close();
			} catch (IOException e) {
				throw new RecordError(ERROR_CLOSE);
			}
			mSaved = true;
		} catch (RecordError e) {
			// Clearing the flag lets start() run again and turns a later stop() into a no-op.
			mRecording = false;
			mHandler.sendEmptyMessage(e.code);
		} finally {
			if (audio != null) {
				audio.release();
			}
			// On success the stream was closed above; on failure it is closed here and its close
			// error is ignored.
			if (out != null && !mSaved) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** LAME's modules, wired to each other as its encoder needs them (no decoder). */
	private static Lame newLame(ID3Tag id3) {
		Lame lame = new Lame();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets presets = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version version = new Version();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		lame.setModules(ga, bs, presets, qupvt, qu, vbr, version, id3, null);
		bs.setModules(ga, null, version, vbr);
		id3.setModules(bs, version);
		presets.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, version);
		return lame;
	}
}
