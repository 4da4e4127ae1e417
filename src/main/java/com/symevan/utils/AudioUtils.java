package com.symevan.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Output side and volume for the audio-jack reader: the reader is powered and commanded on
 * separate stereo sides, at full volume while it is in use.
 */
public class AudioUtils {

	public static final int CHANNEL_LEFT = 1;
	public static final int CHANNEL_RIGHT = 2;

	/**
	 * -1 means no volume is saved, and restoreVolume then does nothing.
	 */
	private static int savedVolume = -1;

	public static void init(Context context) {
		savedVolume = getManager(context).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static void release(Context context) {
		restoreVolume(context, AudioManager.STREAM_MUSIC);
		// Reset so the next applyVolume saves the current level afresh.
		savedVolume = -1;
	}

	public static void applyVolume(Context context, int streamType) {
		AudioManager manager = getManager(context);
		// Only the first raise saves the level, so repeated calls still restore the user's level
		// rather than the maximum.
		if (savedVolume < 0) {
			savedVolume = manager.getStreamVolume(streamType);
		}
		manager.setStreamVolume(streamType, manager.getStreamMaxVolume(streamType), 0);
	}

	public static void restoreVolume(Context context, int streamType) {
		if (savedVolume >= 0) {
			getManager(context).setStreamVolume(streamType, savedVolume, 0);
		}
	}

	public static void adjustVolume(Context context, int streamType) {
		getManager(context).adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, 0);
	}

	/**
	 * Plays the track on one stereo side only.
	 */
	public static void setChannel(AudioTrack track, int channel) {
		float max = AudioTrack.getMaxVolume();
		if (channel == CHANNEL_LEFT) {
			// The right side is muted.
			track.setStereoVolume(max, 0f);
		} else {
			track.setStereoVolume(0f, max);
		}
	}

	/**
	 * A full-scale sine tone of a quarter second, interleaved on both sides when stereo.
	 */
	public static short[] generateWave(int toneHz, int sampleRate, boolean stereo) {
		// A quarter second: 44100 Hz gives 11025 frames, which is 22050 shorts in stereo.
		int frames = sampleRate / 4;
		int step = stereo ? 2 : 1;
		short[] wave = new short[frames * step];
		for (int i = 0; i < frames; i++) {
			// Scaled to Short.MAX_VALUE, so peaks reach full scale without overflowing.
			short value = (short) (Math.sin(2 * Math.PI * toneHz * i / sampleRate) * Short.MAX_VALUE);
			for (int j = 0; j < step; j++) {
				wave[i * step + j] = value;
			}
		}
		return wave;
	}

	private static AudioManager getManager(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
}
