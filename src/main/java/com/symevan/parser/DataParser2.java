/*
 * Decodes card-reader data carried in mono 16-bit PCM audio. addSamples queues chunks only after
 * start5 has started the background thread; run takes them in order and processSamples turns each
 * chunk into pulse widths in sampleBuf, the lengths of runs of non-positive and positive samples.
 * decodeMode1 or decodeMode2, chosen by mode, turns pairs or groups of widths into bits, and every
 * 8 bits go reversed to processFrame. processFrame collects bytes after a start frame, reads a
 * length byte, checks the last byte against checksumHex and passes the XOR-decoded hex line to
 * handleLine, which updates the handler's read and write flags. Widths of an unfinished frame stay
 * in sampleBuf, tracked by readPos and bufferLen, so the next chunk continues them.
 */
package com.symevan.parser;

import android.os.Environment;
import android.util.Log;

import com.symevan.SwipeHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class DataParser2 implements Runnable {
	/**
	 * MODE_ONE uses fixed width ranges between 0 and 8, while MODE_TWO derives its ranges from
	 * sampleRate.
	 */
	public static final int MODE_ONE = 1, MODE_TWO = 2;
	private static final String LOG_TAG = "DataParser";
	// 数据解码密钥
	private static final int[] CHECK_TABLE = new int[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private SwipeHandler handler = null;
	/**
	 * In mode 2 only 16000 and 22050 give non-zero width factors; any other rate yields 0 for
	 * both.
	 */
	private int mode, sampleRate = 0; // 模式：1，2
	/**
	 * run polls running and sets stopped when its loop ends; stop waits on stopped.
	 */
	private volatile boolean running = false, stopped = false;
	private boolean complete = false;// 读卡数据是否通过校验
	private String checksumHex = null;
	/**
	 * A signal starts after four consecutive samples at or beyond either bound; the constructor
	 * replaces both values.
	 */
	private short highThreshold = 600;
	private short lowThreshold = -600;
	/**
	 * The list also serves as the monitor that addSamples notifies and run waits on.
	 */
	private List<short[]> sampleQueue = Collections.synchronizedList(new LinkedList<short[]>());
	/**
	 * Set once a decoder finds the sync pattern; processSamples copies it into wasInCycle, so the
	 * next chunk skips the amplitude search.
	 */
	private boolean inSignal = false;
	/**
	 * The last two samples of the previous chunk decide which run a resumed width belongs to.
	 */
	private short lastSample = 0, prevSample = 0;
	/**
	 * readPos is where decoding resumes in sampleBuf, bufferLen is how many widths were kept from
	 * the previous chunk, and frameLength is the value of the length byte.
	 */
	private int readPos = 0, bufferLen = 0, frameLength = 0;
	/**
	 * Holds pulse widths with room for 51200; processSamples stops one slot before the end, and
	 * any remaining samples of that chunk are not counted.
	 */
	private int[] sampleBuf = new int[25600 * 2];
	private StringBuffer bitBuf = new StringBuffer();
	/**
	 * Bit strings received since the start frame; both decoders treat an empty list as no frame in
	 * progress and search for the start frame again.
	 */
	private List<String> frames = Collections.synchronizedList(new LinkedList<String>());
	private BufferedWriter logWriter;
	/**
	 * Static, so a value set through any instance applies to every instance.
	 */
	private static boolean versionCheck = false;

	/**
	 * Only for setVersionCheck; it decodes nothing.
	 */
	public DataParser2() {
	}

	/**
	 * 构造一个 DataParser
	 */
	public DataParser2(SwipeHandler handler, int mode, int sampleRate, short threshold, String checksumHex) {
		this.handler = handler;
		this.mode = mode;
		this.sampleRate = sampleRate;
		this.highThreshold = threshold;
		// The low bound mirrors the high one, so threshold 600 gives -600.
		this.lowThreshold = (short) (-threshold);
		this.checksumHex = checksumHex;

		// The sample log is opened only here, so the handler's debug flag is read once per parser.
		if (handler.isDebug()) {
			openLogFile();
		}
	}

	/**
	 * This method should be called after this parser has been de-referenced to
	 * free resources coupled to the parser.
	 */
	public void close() {
		// When the thread was running, stop returns only after run has left its loop, so nulling
		// the buffers below does not pull them from under processSamples. start5 and reset use
		// these fields, so a closed parser cannot be started again.
		this.stop();
		sampleQueue = null;
		sampleBuf = null;
		bitBuf = null;
		frames = null;
		// Errors while flushing or closing the log are ignored, and the writer is dropped either
		// way.
		try {
			if (logWriter != null) {
				logWriter.flush();
				logWriter.close();
			}
		} catch (Exception e) {
		}
		logWriter = null;
	}

	public void setVersionCheck(boolean check) {
		versionCheck = check;
	}

	public boolean isComplete() {
		return this.complete;
	}

	public void start5() {
		// A second call while running does nothing, so only one decoding thread exists per parser.
		if (this.running) {
			return;
		} else {
			this.running = true;
			// isComplete then reports only on this run, and reset makes sure no widths kept from
			// an earlier run are resumed.
			this.complete = false;
			this.reset();
			this.sampleQueue.clear();
			(new Thread(this)).start();
		}
	}

	/**
	 * This method should be called with samples read from the wave input to be
	 * decoded.
	 * 
	 * @param samples
	 *            audio data wave array consisting of a series of PCM signed
	 *            16-bit integer samples for a single (monaural) audio
	 *            channel
	 */
	public void addSamples(short[] samples) {
		// Samples that arrive before start5 or after stop are dropped.
		if (!running) {
			return;
		}

		synchronized (sampleQueue) {
			// The array reference itself is queued, so its contents are read later on the decoding
			// thread.
			sampleQueue.add(samples);
			sampleQueue.notifyAll();
		}
	}

	/**
	 * This method should be called at end of audio stream, or when the host
	 * Activity is being destroyed, paused, or stopped.
	 */
	public void stop() {
		if (!running) {
			return;
		}
		// run sees the cleared flag within its 10 ms wait timeout even if nothing is queued.
		running = false;
		// Loops until run sets stopped, then clears state that the thread would otherwise still be
		// using.
		while (!stopped) {
		}
		this.reset();
		this.sampleQueue.clear();
	}

	/**
	 * Decodes the buffered pulse widths in mode 1.
	 * 
	 * @param bitCount
	 */
	private synchronized void decodeMode1(int bitCount) {
		// Pattern of the start frame as received, with a leading 1 supplied by the sync pair;
		// reversed it reads 00100101, which processFrame accepts as a start frame.
		String nextBit = "10100100"; // 开始帧
		int p1 = readPos, cho = 0;

		for (; p1 < bitCount; p1++) {
			int start;

			// 尚未开始接收数据帧：查找开始帧
			if (bufferLen == 0 || (bufferLen > 0 && frames.isEmpty())) {
				// 查找开始帧同步信号: 4个0x00~0x04
				if (!inSignal && sampleBuf[p1] >= 0x00 && sampleBuf[p1] <= 0x04) {
					// cho counts consecutive short widths (0 to 4) while no signal has been found.
					cho++;
				} else {
					cho = 0;
				}

				// 找到开始帧同步信号，回到同步信号起点
				if (cho == 4) {
					// Steps back to the first of the four short widths, e.g. found at p1 = 10
					// gives p1 = 7, and that width is examined next.
					p1 = p1 - cho + 1;
					inSignal = true;
					cho = 0;
				} else if (sampleBuf[p1] < 0x00 || sampleBuf[p1] > 0x08) {
					inSignal = false;
				}

				if (!inSignal || sampleBuf[p1] < 0x00 || sampleBuf[p1] > 0x08) {
					continue;
				}

				// i is the first start-frame width after the two sync widths.
				int i = p1 + 2;

				// 收到的数据不够，保留剩余数据等待下次处理
				if ((i + 4) >= bitCount) {
					int j = 0;
					for (j = 0; (p1 + j) < bitCount; j++) {
						sampleBuf[j] = sampleBuf[p1 + j];
					}

					readPos = 0;
					bufferLen = bitCount - p1;
					return;
				}

				// 同步信号: 1个0x04~0x08、1个0x00~0x04，之后再跟一个0x00~0x04
				int u = p1;
				int oi = 0;
				while (u < i) {
					if (oi == 0 && sampleBuf[u] >= 0x04 && sampleBuf[u] <= 0x8) {
						oi++;
						u++;
					} else if (oi == 1 && sampleBuf[u] >= 0 && sampleBuf[u] <= 4) {
						oi++;
						u++;
					} else {
						oi = 0;
						break;
					}
				}

				// The sync must be one 4-to-8 width, one 0-to-4 width and then another 0-to-4
				// width at p1 + 2.
				if (oi != 2 || (sampleBuf[u] < 0 || sampleBuf[u] > 4)) {
					continue;
				}

				// The seven start-frame bits after the leading 1 take two widths each, 14 widths
				// starting at p1 + 2, so the frame ends at p1 + 16.
				int end = p1 + 16;
				// 收到的数据不够，保留剩余数据等待下次处理
				if ((end + 4) >= bitCount) {
					int j = 0;
					for (j = 0; (p1 + j) < bitCount; j++) {
						sampleBuf[j] = sampleBuf[p1 + j];
					}

					readPos = 0;
					bufferLen = bitCount - p1;
					return;
				}

				boolean isEnd = false;
				int mid = 0;
				bitBuf.setLength(0);
				bitBuf.append("1");
				// mid counts widths since the last bit: a long then a short width gives 1 and two
				// short widths give 0, and a width of exactly 4 fits either range.
				for (; i < end; i++) {
					mid++;
					// 高音节
					if (mid == 2 && sampleBuf[i] >= 0 && sampleBuf[i] <= 4 && sampleBuf[i - 1] >= 4
							&& sampleBuf[i - 1] <= 8) {
						bitBuf.append("1");
						mid = 0;
					}
					// 低音节
					else if (mid == 2 && sampleBuf[i] >= 0 && sampleBuf[i] <= 4 && sampleBuf[i - 1] >= 0
							&& sampleBuf[i - 1] <= 4) {
						bitBuf.append("0");
						mid = 0;
					}

					// 超出2个以上的误采样,或者出现未知的误采样
					if (mid > 2 || !nextBit.startsWith(bitBuf.toString())) {
						isEnd = true;
						break;
					}
				}

				if (isEnd || !nextBit.equals(bitBuf.toString())) {
					continue;
				}
				processFrame(bitBuf.reverse().toString()); // 反转

				// start remembers where the frame began so an incomplete or broken frame can be
				// decoded again from there.
				start = p1;
				p1 = end;
			} else {
				// Reached only when bufferLen is positive and frames still holds a frame in
				// progress; decoding continues at p1.
				start = p1;
			}

			// 读取数据帧，每8个bit一个字节
			bitBuf.setLength(0);
			int mid = 0, count = 0;
			// Same two-width bit rule as the start frame; count tracks widths since the last
			// complete byte.
			while (p1 < bitCount) {
				p1++;
				mid++;
				count++;

				if (mid == 2 && sampleBuf[p1 - 1] >= 0 && sampleBuf[p1 - 1] <= 4 && sampleBuf[p1 - 2] >= 4
						&& sampleBuf[p1 - 2] <= 8) {
					bitBuf.append("1");
					mid = 0;
				} else if (mid == 2 && sampleBuf[p1 - 1] >= 0 && sampleBuf[p1 - 1] <= 4 && sampleBuf[p1 - 2] >= 0
						&& sampleBuf[p1 - 2] <= 4) {
					bitBuf.append("0");
					mid = 0;
				}

				if (bitBuf.length() == 8 && p1 < bitCount) {
					processFrame(bitBuf.reverse().toString()); // 反转
					bitBuf.setLength(0);

					// 读卡结束
					if (frames.isEmpty()) {
						p1 += 16;
						reset();
						break;
					}
					count = 0;
				}

				// mid up to 2 means a pair is still open. If the widths run out, the whole frame
				// is dropped and readPos points back to start with bufferLen = bitCount, so the
				// next chunk re-decodes it from the start with more widths appended in place.
				if (mid <= 2 || p1 > bitCount) {
					// 数据不完整，保留等待下次处理
					if (p1 >= bitCount) {
						frames.clear();
						readPos = start;
						bufferLen = bitCount;
						return;
					}
					continue;
				}

				// 出现误采样，数据帧中断
				if (!frames.isEmpty()) {
					processFrame(null);
				}

				// If frames is still filled, it is cleared and the search resumes one width after
				// start through the loop's p1++; if it is empty, p1 steps back over the widths of
				// the unfinished byte.
				if (frames.isEmpty()) {
					p1 = p1 - count;
					reset();
					break;
				}
				this.frames.clear();
				p1 = start;
				break;
			}
		}

		// Every width has been consumed here, so nothing is kept for the next chunk; the returns
		// above are the only way to keep widths.
		reset();
	}

	/**
	 * 刷卡数据人口
	 */
	private void processFrame(String frame) {
		// 开始帧
		if ("00100101".equals(frame) && this.frames.isEmpty()) {
			// A start frame is taken only when no frame is in progress, so a repeated start
			// pattern mid-frame counts as data.
			frameLength = 0;
			frames.add(frame);
			handler.onReadData(frame);
		}
		// 数据帧
		else if (!this.frames.isEmpty()) {
			// 提交数据
			if (frame != null) {
				frames.add(frame);
				handler.onReadData(frame);
			}

			// 读取数据帧长度
			if (frameLength == 0 && this.frames.size() == 2) {
				// The first byte after the start frame is the length, e.g. 00000101 gives 5; it is
				// removed, so later bytes shift down by one index.
				frameLength = Integer.parseInt(frames.get(1), 2);

				frames.remove(1);
			}

			// 计算LRC校验
			int size = frames.size();
			long lrc = 0;
			boolean checksum = false;
			if (size >= 4) {
				long l1 = Long.parseLong(frames.get(1), 2);
				long l2 = Long.parseLong(frames.get(3), 2);
				// lrc multiplies the first and third bytes after the length byte, e.g. 3 and 5
				// give 15; values of 256 or more wrap modulo 256.
				lrc = (l1 * l2) % 256;

				// Long.toHexString writes no leading zero, e.g. 00001010 gives a, so checksumHex
				// must be written the same way to match.
				String lc = Long.toHexString(Long.parseLong(frames.get(size - 1), 2));
				if (checksumHex.equalsIgnoreCase(lc)) {
					checksum = true;
				}
			}

			// 刷卡结束
			if (frame == null || (frameLength > 0 && frameLength == (frames.size() - 3) && checksum)) {
				StringBuffer buf = new StringBuffer();

				if (size >= 4) {
					// Output covers index 2 up to the byte before the checksum; index 1 only feeds
					// lrc and index 3 is skipped as the word length.
					for (int i = 2; i < size - 1; i++) {
						long l = 0;
						int boot = CHECK_TABLE[(i - 2) % 8];
						if (i == 2) {
							boot = CHECK_TABLE[(i - 1) % 8];
						} else if (i == 3) {
							continue; // 字长度
						}

						l = Long.parseLong(frames.get(i), 2) ^ (boot + lrc);

						String s = Long.toHexString(l);
						// Pads single-digit values, e.g. 0xa becomes 0a, so each byte prints as
						// two characters.
						if (s.length() == 1) {
							buf.append("0");
						}
						buf.append(s).append(" ");
					}
				}

				// 读卡结束
				if (frame != null && (frameLength > 0 && frameLength == (this.frames.size() - 3))) {
					if (frameLength > 0 && frameLength == (this.frames.size() - 3)) {
						complete = true;
						this.frames.clear();
						String s = buf.append("00 00 00 00 00 00 00 00").toString().trim();
						handleLine(s);
					}
				} else {
					if (handler.isDebug()) {
						Log.d(LOG_TAG, "Final=>% " + buf.toString().trim() + "(interrupted) lrc=>" + lrc + " "
								+ frameLength + " " + (frames.size() - 3));
					}
				}
			}
		}
	}

	/**
	 * Decodes the buffered pulse widths in mode 2.
	 * 
	 * @param endPos
	 */
	private synchronized void decodeMode2(int endPos) {
		// At 16000 Hz a high-tone width lies between 3 and 6 and a low-tone width between 1 and 3;
		// at 22050 Hz the high range is 4 to 7.
		int choRate = this.getHighRateFactor(sampleRate);
		int factor = this.getLowRateFactor(sampleRate);
		String nextBit = "10100100"; // 开始帧
		int highCnt = 0, pos = readPos;

		for (; pos < endPos; pos++) {
			int startPos;

			// 尚未开始接收数据帧：查找开始帧
			if (bufferLen == 0 || (bufferLen > 0 && frames.isEmpty())) {
				// 查找开始帧同步信号: 4个高音
				if (!inSignal && (sampleBuf[pos] >= choRate - 1 && sampleBuf[pos] <= choRate + 1 + 1)) {
					highCnt += 1;
				} else {
					highCnt = 0;
				}

				// 找到开始帧同步信号，回到同步信号起点
				if (highCnt == 4) {
					pos = pos - highCnt + 1;
					inSignal = true;
					highCnt = 0;
				} else if (sampleBuf[pos] < factor - 1 || sampleBuf[pos] > choRate + 1 + 1) {
					inSignal = false;
				}

				if (!inSignal || sampleBuf[pos] < factor - 1 || sampleBuf[pos] > choRate + 1 + 1) {
					continue;
				}

				// The sync is four high-tone widths followed by four low-tone widths, so the start
				// frame begins at pos + 4.
				int i = pos + 4;

				// 收到的数据不够，保留剩余数据等待下次处理
				if ((i + 4) >= endPos) {
					int j = 0;
					for (j = 0; (pos + j) < endPos; j++) {
						sampleBuf[j] = sampleBuf[pos + j];
					}

					readPos = 0;
					bufferLen = endPos - pos;
					return;
				}

				// 同步信号: 4个低音
				int u = pos;
				int lowCnt = 0;
				for (; u < i; u++) {
					if (sampleBuf[u] < factor - 1 || sampleBuf[u] > factor + 1) {
						lowCnt = 0;
						break;
					}
					lowCnt++;
				}

				if (lowCnt != 4 || sampleBuf[u] < factor - 1 || sampleBuf[u] > choRate + 1 + 1) {
					continue;
				}

				// In the start frame's seven bits after the leading 1, the five zeros take two
				// high widths each and the two ones take four low widths each, 18 widths that end
				// at pos + 22 after the 4 sync widths.
				int end = pos + 22;
				// 收到的数据不够，保留剩余数据等待下次处理
				if ((end + 4) >= endPos) {
					int j = 0;
					for (j = 0; (pos + j) < endPos; j++) {
						sampleBuf[j] = sampleBuf[pos + j];
					}

					readPos = 0;
					bufferLen = endPos - pos;
					return;
				}

				// 低音x4代表1，高音x2代表0
				boolean isEnd = false;
				int bitCnt = 0;
				bitBuf.setLength(0);
				bitBuf.append("1");
				for (; i < end; i++) {
					// The next pattern bit decides which tone is expected, so a width of the other
					// tone ends the attempt at once.
					if (nextBit.charAt(bitBuf.length()) == '1' && sampleBuf[i] >= factor - 1
							&& sampleBuf[i] <= factor + 1) {
						bitCnt++;
						if (bitCnt == 4 && (sampleBuf[i - 1] >= factor - 1 && sampleBuf[i - 1] <= factor + 1
								&& sampleBuf[i - 2] >= factor - 1 && sampleBuf[i - 2] <= factor + 1
								&& sampleBuf[i - 3] >= factor - 1 && sampleBuf[i - 3] <= factor + 1)) {
							bitBuf.append("1");
							bitCnt = 0;
						}
					} else if (nextBit.charAt(bitBuf.length()) == '0' && sampleBuf[i] >= choRate - 1
							&& sampleBuf[i] <= choRate + 1 + 1) {
						bitCnt++;
						if (bitCnt == 2 && (sampleBuf[i - 1] >= choRate - 1 && sampleBuf[i - 1] <= choRate + 1 + 1)) {
							bitBuf.append("0");
							bitCnt = 0;
						}
					} else {
						isEnd = true;
						break;
					}

					// 超出4个以上的误采样,或者出现未知的误采样
					if (bitCnt > 4 || !nextBit.startsWith(bitBuf.toString())) {
						isEnd = true;
						break;
					}
				}

				if (isEnd || !nextBit.equals(bitBuf.toString())) {
					continue;
				}
				processFrame(bitBuf.reverse().toString()); // 反转

				startPos = pos;
				pos = end;
			} else {
				startPos = pos;
			}

			// 读取数据帧，每8个bit一个字节
			bitBuf.setLength(0);
			int count = 0, mid = 0;
			while (pos < endPos) {
				pos++;
				mid++;
				count++;

				// Two high-tone widths give 0 and four low-tone widths give 1, so mid can reach 4
				// before a bit is due.
				if (mid == 2 && sampleBuf[pos - 1] >= choRate - 1 && sampleBuf[pos - 1] <= choRate + 1 + 1
						&& sampleBuf[pos - 2] >= choRate - 1 && sampleBuf[pos - 2] <= choRate + 1 + 1) {
					bitBuf.append("0");
					mid = 0;
				} else if (mid == 4 && sampleBuf[pos - 1] >= factor - 1 && sampleBuf[pos - 1] <= factor + 1
						&& sampleBuf[pos - 2] >= factor - 1 && sampleBuf[pos - 2] <= factor + 1
						&& sampleBuf[pos - 3] >= factor - 1 && sampleBuf[pos - 3] <= factor + 1
						&& sampleBuf[pos - 4] >= factor - 1 && sampleBuf[pos - 4] <= factor + 1) {
					bitBuf.append("1");
					mid = 0;
				}

				if (bitBuf.length() == 8 && pos < endPos) {
					processFrame(bitBuf.reverse().toString()); // 反转
					bitBuf.setLength(0);

					// 读卡结束
					if (frames.isEmpty()) {
						reset();
						break;
					}
					count = 0;
				}

				// mid up to 4 means a group is still open; running out of widths drops the frame
				// and keeps everything from startPos, as in mode 1.
				if (mid <= 4 || pos > endPos) {
					// 数据不完整，保留等待下次处理
					if (pos >= endPos) {
						this.frames.clear();
						this.readPos = startPos;
						this.bufferLen = endPos;
						return;
					}
					continue;
				}

				// 出现误采样，数据帧中断
				if (!frames.isEmpty()) {
					processFrame(null);
				}

				if (frames.isEmpty()) {
					pos = pos - count;
					reset();
					break;
				}
				this.frames.clear();
				pos = startPos;
				break;
			}
		}

		// Reset state and bitstreams
		reset();
	}

	private int getHighRateFactor(int sampleRate) {
		int choRate = 0;

		switch (sampleRate) {
		case 16000:
			choRate = 4;
			break;
		case 22050:
			choRate = 5;
			break;
		default:
			break;
		}

		return choRate;
	}

	private int getLowRateFactor(int sampleRate) {
		int factor = 0;

		switch (sampleRate) {
		case 16000:
			factor = 2;
			break;
		case 22050:
			factor = 2;
			break;
		default:
			break;
		}

		return factor;
	}

	/**
	 * Reset parser state, bitstream, samples and buffers
	 */
	private void reset() {
		// sampleBuf and bitBuf contents are left alone; clearing frames ends any frame in
		// progress.
		this.inSignal = false;
		this.readPos = 0;
		this.bufferLen = 0;
		this.frames.clear();
	}

	private void handleLine(String byteString) {
		// Each decoded line marks the reader readable, whatever its content.
		handler.setReadable(true);
		// Block commands when this data arrives
		if (handler.isWritable() && (byteString.startsWith("32 3f 00 00") || byteString.startsWith("ff 3f 00 00"))) {
			handler.setWritable(false);
		}

		// 发送命令后是否写权限
		if (!handler.isWritable() && !byteString.toLowerCase().startsWith("ff 00")
				&& !byteString.toLowerCase().startsWith("32 3f 00") && !byteString.toLowerCase().startsWith("33 3f 00")
				&& !byteString.toLowerCase().startsWith("ff 3f 00") && byteString.length() > 47) {
			// 读卡器版本信息
			if (byteString.startsWith("69 4d 61 67 50 61 79 20 76")
					|| byteString.startsWith("69 4d 69 78 50 61 79 20 76")) {
				// Each hex pair becomes one char, so the eight appended 00 bytes end up as eight
				// char 0 values in the version string.
				String[] bytes = byteString.split(" ");
				StringBuffer buf = new StringBuffer();
				for (String s : bytes) {
					buf.append((char) Integer.parseInt(s, 16));
				}
				handler.setReaderVersion(buf.toString());
				handler.setWritable(true);
			} else if (byteString.length() <= 50) {
				handler.setWritable(true);
			}
		}

		// Push parsed sample data back to UI thread
		handler.onParseData(byteString);
	}

	// ---------RUNNABLE-------------------------------------
	/**
	 * This method is run by the started thread, and it decodes samples when
	 * they become available from incoming wave data
	 */
	@Override
	public void run() {

		// Start at high priority to keep CPU available
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// Cleared at start so stop waits for this run of the loop to end.
		this.stopped = false;

		short[] audioData = null;
		while (this.running) {
			audioData = null;

			synchronized (this.sampleQueue) {
				while (this.running && this.sampleQueue.isEmpty()) {

					try {
						// The timeout lets a cleared running flag end the loop even when no
						// samples arrive.
						this.sampleQueue.wait(10); // timeout
					} catch (InterruptedException e) {
						continue;
					}
				}

				if (!this.sampleQueue.isEmpty()) {
					// Chunks are taken from the head, so they are decoded in the order addSamples
					// queued them.
					audioData = this.sampleQueue.remove(0);
				}
			}

			if (audioData != null) {
				// Any decoding exception resets the parser state and loses that chunk, but the
				// thread keeps running.
				try { // 防止程序终止报错
					this.processSamples(audioData);
				} catch (Exception ex) {
					reset();
				}
			}
		}

		this.stopped = true;
	}

	/**
	 * This method is called by run() to convert incoming audio into pulse
	 * widths stored in sampleBuf and decode them.
	 * <p>
	 * 
	 * @param samples
	 *            PCM 16-bit audio samples
	 */
	private synchronized void processSamples(short[] samples) {
		int i = 0;
		boolean wasInCycle = false;

		// Count of positive samples
		int midCnt = 0;

		// Count of negative samples
		int choCnt = 0;

		boolean doingChoCount = false; // false = doing mid count

		int sampleIndex = 0; // The index of the next pulse width to be added

		// If sampleBuf has data, continue the last pulse width of the previous
		// iteration.
		if (this.bufferLen > 0) {
			// Widths were kept, so counting resumes in the last stored width instead of adding a
			// new one.
			sampleIndex = bufferLen - 1;

			// Uses the previous chunk's last two samples before they are cleared below: a negative
			// value, or a zero that follows a non-negative one, continues the negative count.
			if (this.lastSample <= 0 && (this.lastSample != 0 || this.prevSample >= 0)) {
				doingChoCount = true;
				choCnt = this.sampleBuf[sampleIndex];
			} else {
				doingChoCount = false;
				midCnt = this.sampleBuf[sampleIndex];
			}
		} else {
			this.reset();
		}
		wasInCycle = this.inSignal;

		i = 0;
		this.prevSample = 0;
		this.lastSample = 0;
		int syncCnt = 0;
		// Widths can only be stored up to the slot before the end of sampleBuf.
		while (i < samples.length && sampleIndex < this.sampleBuf.length - 1) {
			try {
				if (logWriter != null)
					logWriter.write(samples[i] + " ");
			} catch (IOException e) {
			}

			// 查找信号起点: 连续4个超过阈值的采样
			if (!wasInCycle && (samples[i] >= highThreshold || samples[i] <= lowThreshold)) {
				syncCnt++;
			} else {
				syncCnt = 0;
			}

			// 找到，返回标记点
			if (syncCnt == 4) {
				// Steps back to the first loud sample, e.g. found at i = 9 gives i = 6, so the
				// whole burst is counted; wasInCycle then stays true for the rest of the chunk.
				i = i - syncCnt + 1;
				wasInCycle = true;
				syncCnt = 0;
			}

			// 记录正负半周的采样数
			if (wasInCycle) {

				// A zero after a non-negative sample joins the negative run, while a zero after a
				// negative sample counts as positive.
				if (samples[i] <= 0 && (samples[i] != 0 || lastSample >= 0)) {

					// A sign change stores the finished opposite run, e.g. +, +, +, - stores 3 and
					// starts the negative count at 1.
					if (!doingChoCount && midCnt > 0) {
						this.sampleBuf[sampleIndex++] = midCnt;
						midCnt = 0;
					}

					choCnt += 1;
					doingChoCount = true;
				} else {

					if (doingChoCount && choCnt > 0) {
						this.sampleBuf[sampleIndex++] = choCnt;
						choCnt = 0;
					}

					midCnt += 1;
					doingChoCount = false;
				}
			}

			prevSample = lastSample;
			lastSample = samples[i];
			i++;
		}

		// Store the count of the last pulse
		if (wasInCycle && !doingChoCount && midCnt > 0) {
			this.sampleBuf[sampleIndex++] = midCnt;
		} else if (wasInCycle && doingChoCount && choCnt > 0) {
			this.sampleBuf[sampleIndex++] = choCnt;
		}

		// decode bits from pulse widths
		if (sampleIndex > 0) {
			if (mode == MODE_ONE) {
				decodeMode1(sampleIndex);
			} else if (mode == MODE_TWO) {
				decodeMode2(sampleIndex);
			}
		} else {
			reset();
		}

		try {
			if (logWriter != null)
				logWriter.flush();
		} catch (IOException e) {
		}
	}

	private void openLogFile() {
		// Without mounted external storage no log is written and logWriter stays null.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.d(LOG_TAG, "SD card is not avaiable/writeable right now.");
			return;
		}

		try {
			String pathName = Environment.getExternalStorageDirectory() + "/CardReader";
			File f = new File(pathName);
			if (!f.exists()) {
				Log.d(LOG_TAG, "Create the path:" + pathName);
				f.mkdir();
			}

			// FileWriter without the append flag truncates the file, so each debug parser starts a
			// fresh log.
			String fileName = "/CardReader-2" + ".log";
			f = new File(pathName + fileName);
			if (!f.exists()) {
				Log.d(LOG_TAG, "Create the file:" + fileName);
				f.createNewFile();
			}

			logWriter = new BufferedWriter(new FileWriter(f));
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error on createWriter.");
		}
	}

}
