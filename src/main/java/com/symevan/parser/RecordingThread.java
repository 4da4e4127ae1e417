package com.symevan.parser;

import android.os.Process;

/**
 * Reads the recorder on an audio-priority thread and hands copies of each buffer to whichever
 * decoders remain.
 */
public class RecordingThread implements Runnable {

	public final AudioRecorder owner;

	public RecordingThread(AudioRecorder owner) {
		this.owner = owner;
	}

	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		int bufferSize = AudioRecorder.getBufferSize(owner);
		short[] tmpbuf = new short[bufferSize];

		// State 1 is AudioRecord.STATE_INITIALIZED; without an initialized recorder nothing runs,
		// and only loopExited is set.
		if (AudioRecorder.getRecorder(owner) != null && AudioRecorder.getRecorder(owner).getState() == 1) {

			if (AudioRecorder.getDecoder(owner) != null) {
				AudioRecorder.getDecoder(owner).start5();
			}
			if (AudioRecorder.getParser(owner) != null) {
				AudioRecorder.getParser(owner).start4();
			}

			AudioRecorder.getRecorder(owner).startRecording();
			while (AudioRecorder.isRunning(owner)) {
				try {
					// Once one decoder has parsed data, the other one is dropped.
					if (AudioRecorder.getDecoder(owner) != null && AudioRecorder.getDecoder(owner).isComplete() && AudioRecorder.getParser(owner) != null) {
						AudioRecorder.getParser(owner).release();
						AudioRecorder.setParser(owner, null);

					} else if (AudioRecorder.getParser(owner) != null && AudioRecorder.getParser(owner).isComplete() && AudioRecorder.getDecoder(owner) != null) {
						AudioRecorder.getDecoder(owner).close();
						AudioRecorder.setDecoder(owner, null);
					}

					int ret = AudioRecorder.getRecorder(owner).read(tmpbuf, 0, bufferSize);
					if (ret > 0) {
						// Each decoder gets its own array of exactly the samples read, because
						// tmpbuf is overwritten on the next read.
						short[] rawbuf = new short[ret];

						for (int i = 0; i < ret; i++) {
							rawbuf[i] = tmpbuf[i];
						}

						if (AudioRecorder.getDecoder(owner) != null) {
							AudioRecorder.getDecoder(owner).addSamples(rawbuf);
						}
						if (AudioRecorder.getParser(owner) != null) {
							AudioRecorder.getParser(owner).feed(rawbuf);
						}
					}
					AudioRecorder.setReading(owner, true);
				} catch (Exception e) {
					// An error is skipped while the recorder is still initialized; otherwise the
					// loop ends and cleanup runs.
					if (AudioRecorder.getRecorder(owner) != null && AudioRecorder.getRecorder(owner).getState() == 1) {
						continue;
					} else {
						break;
					}
				}
			}
			AudioRecorder.setReading(owner, false);
			try {
				if (AudioRecorder.getRecorder(owner) != null) {
					AudioRecorder.getRecorder(owner).stop();
				}
			} catch (Exception e1) {
			}
			try {
				if (AudioRecorder.getParser(owner) != null) {
					AudioRecorder.getParser(owner).stop();
				}
			} catch (Exception e1) {
			}
			try {
				if (AudioRecorder.getDecoder(owner) != null) {
					AudioRecorder.getDecoder(owner).stop();
				}
			} catch (Exception e1) {
			}

		}
		// Set on every exit path, including when the recorder was never usable.
		AudioRecorder.setLoopExited(owner, true);
	}
}
