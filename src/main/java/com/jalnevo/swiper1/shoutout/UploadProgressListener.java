/*
 * Counts the bytes S3 reports as sent for one upload part. After each event it hands itself to a
 * ProgressUpdateRunnable on the activity's UI thread, which reads the running total and the part
 * number.
 */
package com.jalnevo.swiper1.shoutout;

import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;

public class UploadProgressListener implements ProgressListener {
    final ShoutoutUploadAndUpdateRecordActivity activity;
    final int partType;
    int bytesUploaded;

    public UploadProgressListener(ShoutoutUploadAndUpdateRecordActivity activity, int filePart) {
        this.activity = activity;
        partType = filePart;
        bytesUploaded = 0;
    }

    @Override
    public void progressChanged(ProgressEvent progressEvent) {
        // Events report increments, not totals, so they are summed here.
        bytesUploaded += (int) progressEvent.getBytesTransferred();
        activity.runOnUiThread(new ProgressUpdateRunnable(this));
    }
}
