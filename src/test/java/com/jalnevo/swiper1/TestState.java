package com.jalnevo.swiper1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import app.SwiperAppUtils;
import app.db.DatabaseHelper;
import app.net.SalesForceClient;

import java.util.Map;
import java.util.Vector;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

// What every job test starts from, whatever ran before it in this JVM: the stand-in server up; the
// threads an earlier test started have ended and what they posted to the main looper is dropped; no
// account, an empty cart, a new database, and FileProvider's folders, the session counters and the
// campaign cache as a fresh start has them.
public class TestState {

    public static void reset() throws Exception {
        StandInServer.start();
        // Waits up to 750 × 20 ms, about 15 s, for threads from earlier tests to end. After that
        // it goes on regardless.
        for (int i = 0; i < 750 && busy(); i++)
            Thread.sleep(20);
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        DatabaseHelper.database = null;
        SwiperAppUtils.userAccount = null;
        SwiperAppUtils.cartItems.clear();
        NewTransactionActivity.cartViewVisible = false;
        SwiperAppUtils.retryAttempts = SwiperAppUtils.swipeCount = SalesForceClient.sessionRetryCount = 0;
        SwiperAppUtils.campaignInfoList = new Vector<>();
        SwiperAppUtils.campaignForms.clear();
        // FileProvider keeps the folders it resolved in a static cache; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    // Runs the main looper until the screens' background work has ended and its results are shown.
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            boolean working = busy();
            shadowOf(Looper.getMainLooper()).idle();
            // Done only when no app thread was busy both before and after idling. Running posted
            // work can start new background work.
            if (!working && !busy())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("background work still running");
    }

    // A thread in the app's code, other than a reader waiting on a device's socket or an idle looper.
    static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean app = false, waiting = false;
            for (StackTraceElement frame : thread.getValue()) {
                // A thread counts as the app's if any frame is in one of these packages. The test
                // classes match com.jalnevo, hence the current-thread check below.
                app |= frame.getClassName().matches("(com\\.jalnevo|com\\.symevan|com\\.zenrato|app|camera|session|timer|video)\\..*");
                // A thread parked in MessageQueue.next or reading a PipedInputStream is waiting,
                // not working.
                waiting |= frame.getMethodName().equals("next") && frame.getClassName().equals("android.os.MessageQueue")
                        || frame.getClassName().equals("java.io.PipedInputStream");
            }
            if (app && !waiting && thread.getKey() != Thread.currentThread())
                return true;
        }
        return false;
    }
}
