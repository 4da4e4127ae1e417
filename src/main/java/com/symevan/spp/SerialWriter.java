/*
 * Sends hex strings as raw bytes over an output stream, splitting large messages into fixed-size
 * chunks with a short pause between them. The running flag is only set by start() and stop();
 * stop() also closes the stream.
 */
package com.symevan.spp;

import android.util.Log;

import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.OutputStream;

public class SerialWriter {
    private OutputStream out;
    private SppHandler handler;

    private boolean running = false;
    private int buffer = 128;

    public boolean isRunning() {
        return running;
    }

    public void send(String data) {
        if (handler.isDebug())
            Log.i("SerialWriter", data);
        try {
            byte[] sendBytes = StringUtils.convertHexToBytes(data);
            // Messages over buffer bytes go out in full chunks with a 10 ms pause after each, then
            // the remainder. For example, 300 bytes give times = 2: two 128-byte writes and a
            // final 44-byte write.
            if (sendBytes.length <= buffer) {
                out.write(sendBytes);
            } else {
                byte[] temp = new byte[buffer];
                int times = sendBytes.length / buffer;
                for (int pos = 0; pos < times; pos++) {
                    System.arraycopy(sendBytes, pos * buffer, temp, 0, buffer);
                    out.write(temp);
                    Thread.sleep(10);
                }

                if (sendBytes.length % buffer != 0) {
                    temp = new byte[sendBytes.length % buffer];
                    System.arraycopy(sendBytes, times * buffer, temp, 0, sendBytes.length % buffer);
                    out.write(temp);
                }
            }
        } catch (Exception e) {
            // Conversion or write errors, including a write after stop() has set out to null, are
            // printed and not thrown to the caller.
            System.out.println("Write data fail! " + e.getMessage());
        }
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;

        try {
            out.close();
        } catch (IOException e) {
            // Ignored.
        }
        out = null;
    }

    public SerialWriter(SppHandler handler, OutputStream out) {
        this.handler = handler;
        this.out = out;
    }
}
