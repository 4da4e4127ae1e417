package com.symevan.parser;

import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.symevan.SwipeHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// Decodes microphone samples from the card reader into data frames.
public class DataParser implements Runnable {

    private final static String TAG = "DataParser";

    // Key bytes XORed over the frame bytes; set to the reader's values.
    private static final int[] HEAD_KEY = { 0, 0, 0, 0, 0, 0, 0, 0 };

    private SwipeHandler handler = null;
    private int sampleRate = 0;

    private List<short[]> pending = null;
    private volatile boolean started = false;
    private volatile boolean runFinished = false;
    private Thread worker = null;
    private boolean complete = false;

    private String expectedChecksum = null;
    private int threshold = 0;

    private short upperLimit = 600;
    private short lowerLimit = -600;

    private boolean inFrame = false;
    private short lastSample = 0;
    private short prevSample = 0;

    private int readPos = 0;
    private int sampleCount = 0;
    private int matchCount = 0;
    private int[] durations = new int[1024 * 50];
    private StringBuffer bits = new StringBuffer();
    private List<String> frames = Collections.synchronizedList(new LinkedList<String>());

    private BufferedWriter logWriter;

    /**
     * amplitude sets a symmetric band; the signal counts as started only once 4 samples in a row
     * fall outside it.
     */
    public DataParser(SwipeHandler handler, int sampleRate, short amplitude, String device, int threshold) {
        this.handler = handler;
        this.sampleRate = sampleRate;
        upperLimit = amplitude;
        lowerLimit = (short) -amplitude;
        expectedChecksum = device;
        this.threshold = threshold;

        if (this.handler.isDebug()) {
            openLog(this.sampleRate);
        }

        pending = Collections.synchronizedList(new LinkedList<short[]>());
    }

    public static SwipeHandler getHandler(DataParser owner) {
        return owner.handler;
    }

    public void start4() {
        if (started) {
            return;
        }

        started = true;
        complete = false;
        resetState();
        pending.clear();
        runFinished = false;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Buffers fed before start4 or after stop are dropped.
     */
    public void feed(short[] samples) {
        if (!started) {
            return;
        }

        synchronized (pending) {
            pending.add(samples);
            pending.notifyAll();
        }
    }

    public void stop() {
        if (!started) {
            return;
        }

        started = false;
        synchronized (this) {
            while (!runFinished && Thread.currentThread() != worker) {
                try {
                    wait(10);
                } catch (InterruptedException e) {
                    // Ignored.
                }
            }
        }

        resetState();
        pending.clear();
    }

    /**
     * Synchronized so the buffers are not cleared while processSamples or decodeRuns is running.
     */
    public synchronized void release() {
        stop();

        pending = null;
        durations = null;
        bits = null;
        frames = null;
        try {
            if (logWriter != null) {
                logWriter.flush();
                logWriter.close();
            }
        } catch (Exception e) {
        }
        logWriter = null;
    }

    public boolean isComplete() {
        return complete;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        runFinished = false;

        while (started) {
            short[] rawbuf = null;
            synchronized (pending) {
                // The wait times out every 10 ms so the loop notices a cleared started flag even
                // without new data.
                while (started && pending != null && pending.isEmpty()) {
                    try {
                        pending.wait(10);
                    } catch (InterruptedException e) {
                        // Ignored.
                    }
                }
                if (pending != null && !pending.isEmpty()) {
                    rawbuf = pending.remove(0);
                }
            }
            if (rawbuf == null) {
                continue;
            }

            try {
                processSamples(rawbuf);
            } catch (Exception e) {
                resetState();
            }
        }

        runFinished = true;
    }

    // Turns the samples into lengths of runs of equal sign.
    private synchronized void processSamples(short[] samples) {
        int idx = 0;
        int upperSum = 0;
        int lowerSum = 0;
        int pos = 0;

        if (sampleCount > 0) {
            // Continues the last run of the previous buffer.
            idx = sampleCount - 1;
            if (lastSample > 0 || (lastSample == 0 && prevSample < 0)) {
                upperSum = durations[idx];
                lowerSum = 0;
                pos = 0;

            } else {
                lowerSum = durations[idx];
                upperSum = 0;
                pos = 1;
            }
        } else {
            resetState();
            idx = 0;
            upperSum = 0;
            lowerSum = 0;
            pos = 0;
        }

        boolean tmpInFrame = inFrame;
        int tmpLen = samples.length;
        prevSample = 0;
        lastSample = 0;
        int diff = 0;

        for (int tmpLogIdx = 0; tmpLogIdx < tmpLen; tmpLogIdx++) {
            // One slot is kept free so the final run can still be stored after the loop.
            if (idx >= (durations.length - 1)) {
                break;
            }

            if (logWriter != null) {
                try {
                    logWriter.write(samples[tmpLogIdx] + " ");
                } catch (IOException e1) {
                }
            }

            if (tmpInFrame || samples[tmpLogIdx] < upperLimit && samples[tmpLogIdx] > lowerLimit) {
                diff = 0;
            } else {
                diff++;
            }

            if (diff == 4) {
                // Steps back to the first of the 4 loud samples so they are counted in the first
                // run.
                tmpLogIdx = tmpLogIdx - diff + 1;
                tmpInFrame = true;
                diff = 0;
            }

            if (tmpInFrame) {
                if (samples[tmpLogIdx] > 0 || samples[tmpLogIdx] == 0 && lastSample < 0) {
                    if (pos == 1 && lowerSum > 0) {
                        durations[idx++] = lowerSum;
                        lowerSum = 0;
                    }
                    upperSum++;
                    pos = 0;

                } else {
                    if (pos == 0 && upperSum > 0) {
                        durations[idx++] = upperSum;
                        upperSum = 0;
                    }
                    lowerSum++;
                    pos = 1;
                }
            }

            prevSample = lastSample;
            lastSample = samples[tmpLogIdx];
        }

        if (tmpInFrame && pos == 0 && upperSum > 0) {
            durations[idx++] = upperSum;
        } else if (tmpInFrame && pos == 1 && lowerSum > 0) {
            durations[idx++] = lowerSum;
        }

        if (idx > 0) {
            decodeRuns(idx);
        } else {
            resetState();
        }

        try {
            if (logWriter != null) {
                logWriter.flush();
            }
        } catch (IOException e) {
        }
    }

    // Converts run lengths into bits: finds the sync runs and the header, then decodes the frame bytes.
    private synchronized void decodeRuns(int count) {
        // period is the run total for one bit, 2 samples per kHz of rate: 8000 gives 16, so a sync
        // run falls near 4 and a short run near 2, within the rate tolerance.
        int period = sampleRate / 1000 * 2;
        int leftRange = period / 4;
        int rightRange = period / 8;
        int tolerance = getTolerance(sampleRate);
        int bitWidth = getBitWidth(sampleRate);
        int i = readPos;
        int syncRuns = 0;

        for (; i < count; i++) {
            int frameStart = i;

            // Looks for a header only while no frame has started; once a frame is open the run
            // goes straight to byte decoding.
            if (sampleCount == 0 || sampleCount > 0 && frames.isEmpty()) {
                boolean headerFound = false;

                if (!inFrame && durations[i] >= (leftRange - tolerance) && durations[i] <= (leftRange + tolerance)) {
                    syncRuns++;
                } else {
                    syncRuns = 0;
                }
                // Four sync-length runs in a row mark a preamble, and i moves back to the first of
                // them.
                if (syncRuns == 4) {
                    i = i - syncRuns + 1;
                    inFrame = true;
                    syncRuns = 0;
                } else if (durations[i] < (rightRange - tolerance) || durations[i] > (leftRange + tolerance + 1)) {
                    inFrame = false;
                }

                if (inFrame) {
                    int minRun = rightRange - tolerance;
                    if (durations[i] >= minRun && durations[i] <= (leftRange + tolerance + 1)) {
                        int bitEnd = i + 8;
                        // Too few runs remain to test the sync bits, so the unread runs move to
                        // the front and wait for more samples.
                        if (bitEnd + 4 >= count) {
                            // Keeps the unread runs for the next buffer.
                            for (int k = 0; k < count - i; k++) {
                                durations[k] = durations[i + k];
                            }
                            readPos = 0;
                            sampleCount = count - i;
                            return;
                        }

                        int j = i;
                        int shortRuns = 0;
                        int shortSum = 0;
                        for (; j < bitEnd; j++) {
                            if (durations[j] < minRun || durations[j] > (rightRange + tolerance + 1)) {
                                shortRuns = 0;
                                shortSum = 0;
                                break;
                            }
                            shortRuns++;
                            shortSum += durations[j];
                        }

                        // Eight short runs that add up to about one bit period form the leading 1
                        // bit of the header.
                        if (shortRuns == 8) {
                            int minBit = period - 1;
                            if (shortSum >= minBit) {
                                int maxBit = period + bitWidth + 1;
                                if (shortSum > maxBit || durations[j] < (rightRange + tolerance)) {
                                    continue;
                                }

                                // 44 runs cover the header; 4 runs make a 0 bit and 8 runs a 1
                                // bit.
                                int headerEnd = i + 4 * 11;
                                if (headerEnd + 4 >= count) {
                                    // Keeps the unread runs for the next buffer.
                                    for (int k = 0; k < count - i; k++) {
                                        durations[k] = durations[i + k];
                                    }
                                    readPos = 0;
                                    sampleCount = count - i;
                                    return;
                                }

                                bits.setLength(0);
                                bits.append("1");

                                int headerSum = 0;
                                int headerRuns = 0;
                                boolean broken = false;
                                while (bitEnd < headerEnd) {
                                    headerSum += durations[bitEnd];
                                    headerRuns++;

                                    if (headerRuns % 4 == 0 && headerSum >= minBit && headerSum <= maxBit) {
                                        if (headerRuns == 4) {
                                            bits.append("0");
                                        } else if (headerRuns == 8) {
                                            bits.append("1");
                                        }
                                        headerSum = 0;
                                        headerRuns = 0;
                                    }

                                    // Reading continues only while the bits read so far can still
                                    // become the pattern 10100100.
                                    if (headerSum <= maxBit && headerRuns <= 8 && "10100100".startsWith(bits.toString())) {
                                        bitEnd++;
                                        continue;
                                    }
                                    broken = true;
                                    break;
                                }

                                if (!broken && "10100100".equals(bits.toString())) {
                                    // The header is handed over bit-reversed and opens the frame
                                    // in handleFrame.
                                    handleFrame(bits.reverse().toString());
                                    frameStart = i;
                                    i = headerEnd;
                                    headerFound = true;
                                }
                            }
                        }
                    }
                }

                if (!headerFound) {
                    continue;
                }
            }

            // A bit period made of 4 runs reads as 0, one made of 8 shorter runs as 1.
            bits.setLength(0);
            int sum = 0;
            int diff = 0;
            int byteRuns = 0;

            while (true) {
                if (i >= count) {
                    i = frameStart;
                    break;
                }

                int next = i + 1;
                sum += durations[i];
                diff++;
                byteRuns++;

                // The span is 2 samples wider on the short side than in the header check.
                if (diff % 4 == 0 && sum >= (period - 1 - 2) && sum <= (period + bitWidth + 1) && next < count) {
                    if (diff == 4) {
                        bits.append("0");
                    } else if (diff == 8) {
                        bits.append("1");
                    }
                    sum = 0;
                    diff = 0;

                } else if (diff % 4 == 0 && matchCount >= this.threshold && bits.length() == 7 && sum > (period + bitWidth + 1) && (sum - durations[next - 2]) < (period - 1 - 1) && next < count) {
                    // The last bit of a byte may run into the gap after it.
                    if (diff == 4) {
                        bits.append("0");
                    } else if (diff == 8) {
                        bits.append("1");
                    }
                    sum = 0;
                    diff = 0;
                }

                // Each byte is bit-reversed before it is handed over.
                if (bits.length() == 8 && next < count) {
                    handleFrame(bits.reverse().toString());
                    bits.setLength(0);
                    byteRuns = 0;
                }

                if (sum <= (period + bitWidth + 1) && diff <= 8 || next > count) {
                    // The runs ran out partway through a byte, so the frame is dropped and
                    // decoding starts again from frameStart after the next buffer.
                    if (next >= count) {
                        matchCount = 0;
                        frames.clear();
                        readPos = frameStart;
                        sampleCount = count;
                        return;
                    }
                    i = next;
                    continue;
                }

                if (!frames.isEmpty()) {
                    // A run that fits no bit ends the frame; the null call decodes what was
                    // collected.
                    handleFrame(null);
                }

                if (frames.isEmpty()) {
                    resetState();
                    // With no frame open, the search goes back to where this byte started.
                    i = next - byteRuns;
                    break;
                }
                matchCount = 0;
                frames.clear();
                i = frameStart;
                break;
            }
        }

        resetState();
    }

    // Collects the bytes of a frame; a null byte ends the frame and decodes it.
    private void handleFrame(String bits) {
        if ("00100101".equals(bits) && frames.isEmpty()) {
            matchCount = 0;
            frames.add(bits);
            handler.onReadData(bits);
        } else if (!frames.isEmpty()) {
            if (bits != null) {
                frames.add(bits);
                handler.onReadData(bits);
            }

            long lrc = 0;
            int size = frames.size();

            if (size >= 4) {
                long num1 = Long.parseLong(frames.get(1), 2);
                long num2 = Long.parseLong(frames.get(3), 2);

                lrc = ((num1 * num2) % 256);

                // A byte counts toward matchCount only when its value XOR (key entry + checksum),
                // as hex, equals the expected string; a mismatch sets the count back to 0.
                if (bits != null && matchCount < threshold) {
                    long key = Long.parseLong(frames.get(size - 1), 2);

                    String hex1 = Long.toHexString((key) ^ (HEAD_KEY[(size - 3) % HEAD_KEY.length] + lrc));

                    if (expectedChecksum.equals(hex1)) {
                        matchCount++;
                    } else {
                        matchCount = 0;
                    }
                }
            }

            if (bits == null) {
                String data = null;
                StringBuffer tmpb = new StringBuffer();

                if (size >= 4) {
                    String hex3 = "";
                    long key = 0;

                    for (int i = 2; i < size; i++) {
                        // Frame 3 only seeds the key and is skipped.
                        if (i != 2 && i == 3) {
                            continue;

                        } else if (i == 2) {
                            key = lrc + HEAD_KEY[(i - 1) % HEAD_KEY.length];
                        } else {
                            key = lrc + HEAD_KEY[(i - 2) % HEAD_KEY.length];
                        }

                        hex3 = Long.toHexString(key ^ Long.parseLong(frames.get(i), 2));

                        if (hex3.length() == 1) {
                            tmpb.append("0");
                        }
                        tmpb.append(hex3);
                        tmpb.append(" ");
                    }
                }

                // With fewer matches than the threshold the frame is dropped, and complete stays
                // false so the recorder keeps both decoders.
                if (matchCount < threshold) {
                    if (handler.isDebug()) {
                        Log.d(TAG, "Final=>% " + tmpb.toString().trim() + "(interrupted) lrc=>" + lrc + " " + matchCount);
                    }

                } else {
                    complete = true;

                    frames.clear();
                    data = tmpb.toString().trim();

                    handler.setReadable(true);
                    if (handler.isWritable() && data.startsWith("32 3f 00 00")) {
                        handler.setWritable(false);
                    }
                    // Only data longer than 47 characters, about 16 bytes, can change the writable
                    // state, and replies starting with the listed prefixes never do.
                    if (!handler.isWritable() && !data.toLowerCase().startsWith("ff 00") && !data.toLowerCase().startsWith("32 3f 00") && !data.toLowerCase().startsWith("33 3f 00") && !data.toLowerCase().startsWith("ff 3f 00") && data.length() > 47) {
                        if (data.startsWith("69 4d 61 67 50 61 79 20 76") || data.startsWith("69 4d 69 78 50 61 79 20 76")) {
                            // Each hex byte is turned into one character to form the version
                            // string.
                            String[] stones = data.split(" ");
                            StringBuffer buff = new StringBuffer();
                            for (String stone : stones) {
                                int c = Integer.parseInt(stone, 16);
                                buff.append((char) c);
                            }
                            handler.setReaderVersion(buff.toString());
                            handler.setWritable(true);
                        } else if (data.length() <= 50) {
                            handler.setWritable(true);
                        }
                    }

                    // Passed to the handler on a new thread so decoding is not held up.
                    new Thread(new ParseTask(this, data)).start();
                }
            }
        }
    }

    // Run-length tolerance and the extra span allowed per bit, by sample rate.
    private int getTolerance(int sampleRate) {
        if (sampleRate == 8000) {
            return 1;
        } else if (sampleRate == 11025) {
            return 2;
        } else if (sampleRate == 16000) {
            return 2;
        } else if (sampleRate == 22050) {
            return 3;
        } else {
            return 5;
        }
    }

    private int getBitWidth(int sampleRate) {
        if (sampleRate == 8000) {
            return 2;
        } else if (sampleRate == 11025) {
            return 4;
        } else if (sampleRate == 16000) {
            return 4;
        } else if (sampleRate == 22050) {
            return 5;
        } else {
            return 7;
        }
    }

    private void openLog(int sampleRate) {
        // Without mounted external storage logWriter stays null and no samples are written.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d(TAG, "SD card is not avaiable/writeable right now.");
            return;
        }

        try {
            String pathName = Environment.getExternalStorageDirectory() + "/" + "ReaderLog";
            String fileName = "/" + "ReaderLog" + "-" + "1" + "-" + sampleRate + ".log";
            File path = new File(pathName);
            if (!path.exists()) {
                Log.d(TAG, "Create the path:" + pathName);
                path.mkdir();
            }
            File file = new File(pathName + fileName);
            if (!file.exists()) {
                Log.d(TAG, "Create the file:" + fileName);
                file.createNewFile();
            }

            logWriter = new BufferedWriter(new FileWriter(file));
        } catch (Exception e) {
            Log.e(TAG, "Error on createWriter.");
        }
    }

    /**
     * Clears the open frame and any runs kept from earlier buffers, so the next buffer starts a
     * new search.
     */
    private void resetState() {
        inFrame = false;
        readPos = 0;
        sampleCount = 0;
        matchCount = 0;
        frames.clear();
    }
}
