/*
 * Reads a byte stream on its own thread, picks out frames that begin with a '%' byte, and hands
 * each frame's payload to the SppHandler as a space-separated lower-case hex string. Bytes are
 * kept in a list as hex entries, each followed by a space entry, so byte n sits at index 2n. A
 * length field in bytes 1 to 3 decides when a frame is complete. start() sets the running flag and
 * launches the thread, stop() clears it and closes the stream, and an end of stream or read error
 * closes the handler.
 */
package com.symevan.spp;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SerialReader implements Runnable {
    private SppHandler handler;
    private InputStream in;
    private volatile boolean running = false;
    /**
     * Reused for each payload and touched only by the reader thread.
     */
    private StringBuffer tmp = new StringBuffer();
    /**
     * Holds the frame being assembled. Empty means no '%' has been seen yet, and any other byte
     * arriving then is dropped.
     */
    private List<String> data = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void run() {
        int count = -1;
        // Length of the frame under assembly; -1 or 0 means it is not yet known.
        int len = -1;
        // Reads take at most 8 bytes, so a frame may span many reads; its progress lives in data
        // and len between them.
        byte[] buf = new byte[8];
        String tempStr = "";
        InputStream in = this.in;
        List<String> data = this.data;
        if (in == null || data == null) {
            return;
        }

        while (running) {
            try {
                // Keep reading while bytes arrive; only pause once the stream returns nothing
                while ((count = in.read(buf)) > 0) {
                    for (int i = 0; i < count; i++) {
                        // '%' is 0x25, so entry 0 of every frame is "25".
                        if (buf[i] == '%' && data.isEmpty()) {
                            data.add(Integer.toHexString(buf[i]));
                            data.add(" ");
                        } else if (!data.isEmpty()) {
                            // toHexString sign-extends negative bytes, so 0xAA becomes "ffffffaa",
                            // which the last branch cuts to "aa"; 0x05 becomes "5" and is padded
                            // to "05".
                            tempStr = Integer.toHexString(buf[i]);
                            if (tempStr.length() == 1) {
                                data.add("0" + tempStr);
                            } else if (tempStr.length() == 2) {
                                data.add(tempStr);
                            } else {
                                data.add(tempStr.substring(tempStr.length() - 2, tempStr.length()));
                            }
                            data.add(" ");

                            // Three bytes (six entries) are needed before the length can be read.
                            // Byte 1 is the length; 255 in byte 1 adds byte 2, and 0 in byte 1
                            // means bytes 2 and 3 hold a 16-bit big-endian length.
                            if (len <= 0 && data.size() >= 6) {
                                len = Integer.parseInt(data.get(2), 16);
                                if (len == 255) {
                                    len += Integer.parseInt(data.get(4), 16);
                                }
                                // With a zero length byte only three bytes are in so far, so the
                                // checks are skipped and the length is recomputed on the next
                                // byte, since len stays 0.
                                if (len == 0 && data.size() < 7) {
                                    continue;
                                }
                                if (len == 0) {
                                    len += Integer.parseInt(data.get(4), 16) * 256;
                                    len += Integer.parseInt(data.get(6), 16);
                                }
                            }

                            // In every form the payload is len - 1 bytes, taken after the length
                            // field. For example, with % 03 AA BB, data holds 8 entries after BB,
                            // (8 - 2) / 2 = 3 = len, and the payload is "aa bb".
                            if ((len > 0) && (len < 255) && !"00".equals(data.get(2)) && (len == ((data.size() - 2) / 2))) {
                                tmp.setLength(0);
                                for (int k = 4; k < data.size(); k++) {
                                    tmp.append(data.get(k));
                                }
                                try {
                                    if (handler.isDebug())
                                        Log.i("SerialReader", tmp.toString().trim().replaceAll(" ", ""));
                                    handler.onParseData(tmp.toString().trim());
                                } catch (Exception e) {
                                    // Ignored.
                                }
                                // Clearing data and resetting len makes the next byte start a new
                                // search for '%', including bytes left later in the same read.
                                data.clear();
                                len = -1;

                            } else if ((len >= 255) && (len <= 510) && !"00".equals(data.get(2)) && (len == ((data.size() - 4) / 2))) {
                                tmp.setLength(0);
                                for (int k = 6; k < data.size(); k++) {
                                    tmp.append(data.get(k));
                                }
                                try {
                                    if (handler.isDebug())
                                        Log.i("SerialReader", tmp.toString().trim().replaceAll(" ", ""));
                                    handler.onParseData(tmp.toString().trim());
                                } catch (Exception e) {
                                    // Ignored.
                                }
                                data.clear();
                                len = -1;

                            } else if ((len > 0) && "00".equals(data.get(2)) && (len == ((data.size() - 6) / 2))) {
                                tmp.setLength(0);
                                for (int k = 8; k < data.size(); k++) {
                                    tmp.append(data.get(k));
                                }
                                try {
                                    if (handler.isDebug())
                                        Log.i("SerialReader", tmp.toString().trim().replaceAll(" ", ""));
                                    handler.onParseData(tmp.toString().trim());
                                } catch (Exception e) {
                                    // Ignored.
                                }
                                data.clear();
                                len = -1;
                            }
                        }
                    }
                }
                // The end of the stream or a read error stops the loop and, unless stop() asked
                // for it, closes the link so the handler reports the disconnect; the sleep below
                // still runs once.
                if (count < 0 && running) {
                    running = false;
                    handler.close();
                }
            } catch (IOException e) {
                // A read error while running also closes the handler. An error raised by stop()
                // closing the stream finds running false and just lets the loop exit.
                System.out.println("Read data fail! " + e.getMessage());
                if (running) {
                    running = false;
                    handler.close();
                }
            }

            try {
                // Pauses 20 ms between bursts of reads so the loop does not spin when read returns
                // without data.
                Thread.sleep(20);
            } catch (Exception e) {
                // Ignored.
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        // running is set before the thread starts, so the loop condition is true on entry.
        running = true;

        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Closing the stream is what unblocks a pending read; the worker keeps its own references to
     * the stream and list.
     */
    public void stop() {
        running = false;

        try {
            in.close();
        } catch (IOException e) {
            // Ignored.
        }
        in = null;

        data = null;
    }

    public SerialReader(SppHandler handler, InputStream in) {
        this.handler = handler;
        this.in = in;
    }

}
