/*
 * Forwards an upload listener's running byte count to its activity on the UI thread. For audio
 * part 2 it adds the first part's size, so the bar continues from where part 1 ended. Both parts
 * read the same file, so Filesize equals either part's length.
 */
package com.jalnevo.swiper1.shoutout;

import app.SwiperAppUtils;

public class ProgressUpdateRunnable implements Runnable {
    private final UploadProgressListener listener;

    public ProgressUpdateRunnable(UploadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        UploadProgressListener uploadProgressListener = listener;
        // The second audio part counts on top of the first part's size
        if (uploadProgressListener.partType > 1) {
            uploadProgressListener.activity.updateProgress(
                    SwiperAppUtils.shoutoutTransaction.Filesize + uploadProgressListener.bytesUploaded, false);
        } else {
            uploadProgressListener.activity.updateProgress(uploadProgressListener.bytesUploaded, false);
        }
    }
}
