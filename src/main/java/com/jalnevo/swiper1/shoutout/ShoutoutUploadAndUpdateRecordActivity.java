/*
 * Uploads a recorded shoutout file to an S3 bucket, then reports the new file to the shoutout
 * service and shows progress, success or failure on screen. initializesSO builds the view and
 * calls startUploadTask, which runs UploadTask in the background. The task calls upload once for
 * video (part 0) or twice for audio (parts 1 and 2, the second only if the first did not fail).
 * Each S3 put gets an UploadProgressListener whose events reach updateProgress on the UI thread,
 * scaled against totalBytes. After the last part, the service call ends in updateProgress(100,
 * true) or showResult. The flags errorShown, canRetry, partFailed and cancelled are shared between
 * the background and UI threads and decide which later steps still run.
 */
package com.jalnevo.swiper1.shoutout;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.jalnevo.swiper1.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.SwiperAppUtils;
import app.shoutout.ShoutoutClient;
import app.util.AwsS3Client;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoutoutUploadAndUpdateRecordActivity extends ShoutoutBaseActivity {
    LinearLayout rootLayout3;
    String bucketName = "uploads.bucket.example";

    private LinearLayout llSendMessage, llSendMessageView;
    private RelativeLayout rlProgressBarView;
    private ProgressBar progressBar;
    private TextView tvProcessingText, tvProgressCount;

    /**
     * Set by showResult; together with canRetry it decides whether upload still transfers a part.
     */
    private boolean errorShown = false;
    /**
     * Mirrors showResult's allowRetry argument: true for read or transfer failures, false for
     * failures reported by the service.
     */
    private boolean canRetry = false;
    /**
     * Guards the video thumbnail so it is sent at most once per activity instance.
     */
    private boolean thumbnailUploaded = false;
    /**
     * True from task start until onPostExecute; while set, the back key is ignored.
     */
    private boolean uploading = false;
    /**
     * Set by showResult so that progress callbacks still queued from the background thread do not
     * overwrite the failure screen; startUploadTask resets it.
     */
    private boolean cancelled = false;
    /**
     * Set when a part could not be read or sent; it stops the audio task from sending part 2 after
     * part 1 failed, and is cleared at the start of each task run.
     */
    private boolean partFailed = false;

    /**
     * Denominator for updateProgress percentages: the file length for video, and twice the file
     * length for audio because both parts read the same file.
     */
    private int totalBytes = 0;

    /**
     * Background task that takes a single file path; parts run one after another on its worker
     * thread, and failures reach the UI thread through runOnUiThread.
     */
    public class UploadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            try {
                partFailed = false;
                // Audio is uploaded as two parts, video as a single one
                if (SwiperAppUtils.isAudio){
                    if (!errorShown || canRetry){
                        upload(strings[0], 1);
                    }
                    if (!partFailed) {
                        upload(strings[0], 2);
                    }
                } else{
                    upload(strings[0], 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(true, "");
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears the flag only after both audio parts and the service call have finished,
            // since they all run inside doInBackground.
            uploading = false;
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Keeps the screen awake and blocks touches for the whole upload; the finish path of
            // updateProgress and showResult both clear the touch block.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            super.onPreExecute();
        }
    }

    /**
     * Reads one part from disk, sends it to S3 with a public-read ACL and, for parts 0 and 2,
     * reports the file to the shoutout service. It runs on the worker thread and touches views
     * only via runOnUiThread. filePart 0 is video; 1 and 2 are the audio parts.
     */
    public void upload(String fileName, int filePart) {
        boolean uploaded = false;
        // Once showResult has run with allowRetry false, the transfer is skipped and the else
        // branch marks the part as uploaded.
        if (!errorShown || canRetry) {
            File objFile = new File(fileName);

            // A missing file fails the part as retryable and returns before any size bookkeeping.
            if (!objFile.exists()) {
                partFailed = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShoutoutUploadAndUpdateRecordActivity.this, "File Not Found!", Toast.LENGTH_SHORT).show();
                        showResult(true, "");
                    }
                });
                return;
            }
            int imageLength = 0;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String currentDateandTime = simpleDateFormat.format(new Date());

            // The object key is built from the media type, recording id and part number.
            String strKeyName = SwiperAppUtils.getShoutoutVedioAudioAWSFileName(SwiperAppUtils.isAudio, SwiperAppUtils.shoutoutTransaction.RecordingId, filePart);

            byte[] byteArray = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(objFile);
                imageLength = (int) objFile.length();
                // Example: a 1,000-byte audio file gives totalBytes 2,000 for both parts, so part
                // 2's offset progress runs from 1,000 to 2,000; for video, 1,000 is added to the
                // running total.
                if (filePart == 0) {
                    totalBytes += imageLength;
                } else {
                    totalBytes = imageLength * 2;
                }

                // ProgressUpdateRunnable adds this value to part 2's byte count.
                SwiperAppUtils.shoutoutTransaction.Filesize = imageLength;
                byteArray = new byte[(int) imageLength];
                fileInputStream.read(byteArray);
                fileInputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // byteArray stays null only when opening the file threw, in which case the else branch
            // reports a retryable failure.
            if (byteArray != null) {
                try {
                    InputStream objInputStream = new ByteArrayInputStream(byteArray);
                    ObjectMetadata objectMetaDataPdf = new ObjectMetadata();
                    objectMetaDataPdf.setContentLength(imageLength);

                    if (SwiperAppUtils.isAudio) {
                        // Audio part 2 is labelled Ogg and part 1 MPEG; the content length comes
                        // from the file length read above.
                        objectMetaDataPdf.setContentType(filePart == 2 ? "audio/ogg" : "audio/mpeg");
                    } else {
                        objectMetaDataPdf.setContentType("video/mp4");
                    }

                    PutObjectRequest objPutObjectRequest = new PutObjectRequest(bucketName, strKeyName, objInputStream, objectMetaDataPdf);

                    // Each part gets a fresh listener whose count starts at zero, which is why
                    // part 2 needs the Filesize offset in ProgressUpdateRunnable.
                    objPutObjectRequest.setProgressListener(new UploadProgressListener(this, filePart));
                    // putObject blocks until the body is sent; the ACL call afterwards makes the
                    // object public-read, and a failure in either goes to the catch below.
                    AwsS3Client.getInstance().putObject(objPutObjectRequest);
                    AwsS3Client.getInstance().setObjectAcl(bucketName, strKeyName, CannedAccessControlList.PublicRead);
                    objInputStream.close();
                    byteArray.clone();
                    uploaded = true;
                } catch (final Exception ex) {
                    partFailed = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A message with this text is mapped to the no-internet screen,
                            // because showResult matches on the same phrase.
                            if (ex.getMessage() != null && ex.getMessage().contains("Unable to execute HTTP request")) {
                                showResult(true, "Having difficulty reaching the server");
                            } else {
                                showResult(true, "");
                            }
                        }
                    });
                }
            } else {
                partFailed = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(true, "");
                    }
                });
            }
        } else {
            uploaded = true;
        }
        // The video thumbnail is uploaded only once
        if (!SwiperAppUtils.isAudio && uploaded && ShoutoutVidoAudioPlayActivity.thumbnailBytes != null && !thumbnailUploaded) {
            thumbnailUploaded = true;
            String strKeyName = SwiperAppUtils.getShoutoutVedioAudioAWSThumbnailPath(SwiperAppUtils.shoutoutTransaction.RecordingId);
            AwsS3Client.createObjectForBucket(bucketName, strKeyName, ShoutoutVidoAudioPlayActivity.thumbnailBytes, "image");
        }

        // The service is told about the file once per recording: after part 0 for video and after
        // part 2 for audio, never after part 1.
        if (uploaded && filePart != 1) {
            ShoutoutClient shoutoutClient = new ShoutoutClient();
            String url = "https://api.shoutout.example/shoutout/UpdateShoutOutFileDetails";

            // The request body comes from shoutoutTransaction, which startUploadTask prepared with
            // setupdateFileObj.
            String strRequest = SwiperAppUtils.shoutoutTransaction.getUpdateShoutOutFileDetailsInputRequest().toString();
            Log.e("Request messagesend", strRequest);

            String sendMessageResponse = shoutoutClient.makeShoutoutServiceCall(url, strRequest);

            // A null, empty or literal "null" body counts as no reply and shows a non-retryable
            // failure with empty text.
            if (sendMessageResponse != null && !sendMessageResponse.equalsIgnoreCase("") && !sendMessageResponse.trim().equalsIgnoreCase("null")) {
                String strErrorMessage = "";
                try {
                    JSONObject jResponse = new JSONObject(sendMessageResponse);
                    try {
                        // Only a "status" of success, in any letter case, completes the upload;
                        // updateProgress with isComplete true forces 100% and starts the finish
                        // path.
                        boolean requestStatus = jResponse.getString("status").equalsIgnoreCase("success");
                        if (requestStatus) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgress(100.0f, true);
                                }
                            });
                        } else {
                            try {
                                // A missing Message key leaves the text empty, so showResult shows
                                // a blank failure line.
                                strErrorMessage = jResponse.getString("Message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            final String errorMessage = strErrorMessage;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResult(false, errorMessage);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResult(false, "Having difficulty reaching the server");
                        }
                    });
                    e.printStackTrace();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(false, "");
                    }
                });
            }
        }
    }

    /**
     * Converts a byte count into a percentage of totalBytes and draws it; it must run on the UI
     * thread. Calls that arrive after showResult are dropped because cancelled is then true.
     */
    public void updateProgress(float prog, boolean isComplete) {
        if (!cancelled) {
            setDisabledSlide();
            llSendMessageView.setVisibility(View.GONE);
            rlProgressBarView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            scanQrHeaderMenu.setVisibility(View.GONE);
            // A report of zero bytes switches the view to the processing look.
            if (prog == 0) {
                progressBar.setBackground(getResources().getDrawable(R.drawable.shoutout_circlbarbg));
                tvProgressCount.setBackground(null);
                tvProcessingText.setText(getResources().getString(R.string.shoutout_processing));
                tvProcessingText.setTextColor(getResources().getColor(R.color.white));
            }
            // Example: totalBytes 2,000 and prog 1,500 give 75, which is shown as 74 below.
            float percentComplete = ((float) prog / (float) totalBytes) * 100.0f;
            // While prog does not exceed totalBytes, in-progress values are lowered by one so they
            // stay at most 99; only isComplete true, sent after the service accepts the file,
            // reaches 100.
            if (!isComplete) {
                if (percentComplete > 0) {
                    percentComplete = percentComplete - 1;
                }
            } else {
                percentComplete = 100.0f;
            }
            // Finish path: shows the done state, re-enables touches and arms the back button to
            // reset shared shoutout state and close; the handler presses it automatically after
            // 3,000 ms.
            if (percentComplete > 99) {
                ShoutoutVidoAudioPlayActivity.thumbnailBytes = null;
                progressBar.setProgress(0);
                progressBar.setBackground(getResources().getDrawable(R.drawable.shoutout_circlbarprogress_finish));
                tvProgressCount.setText("");
                tvProgressCount.setBackground(getResources().getDrawable(R.drawable.shoutout_coplete));
                tvProcessingText.setText("File uploaded");
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                backButton.setClickable(true);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SwiperAppUtils.maxPinLength = 0;
                        SwiperAppUtils.isDonation = true;
                        SwiperAppUtils.shoutoutInfo = null;
                        finish();
                    }
                });
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backButton.performClick();
                    }
                }, 3000);
            } else {
                // The back button stays disabled while the percentage is below the finish
                // threshold.
                backButton.setClickable(false);
                int currentProgress = (int) percentComplete;
                progressBar.setProgress(currentProgress);
                tvProgressCount.setText(currentProgress + "%");
            }
        }
    }

    /**
     * Shows the failure screen and ends progress drawing by setting cancelled. allowRetry true
     * keeps the thumbnail bytes and sets canRetry, so a later upload call still transfers.
     * allowRetry false drops the thumbnail and makes later upload calls skip the transfer.
     */
    protected void showResult(boolean allowRetry, String strErrorMessage) {
        cancelled = true;
        if (!allowRetry) {
            ShoutoutVidoAudioPlayActivity.thumbnailBytes = null;
        }
        setEnabledSlide();
        errorShown = true;
        canRetry = allowRetry;
        llSendMessageView.setVisibility(View.GONE);
        rlProgressBarView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The phrase that upload's HTTP check passes in selects the no-internet look instead of
        // the failed bar.
        if (strErrorMessage.contains("Having difficulty reaching the server")) {
            progressBar.setVisibility(View.INVISIBLE);
            tvProgressCount.setText("");
            tvProgressCount.setBackground(getResources().getDrawable(R.drawable.shoutout_nointernet));
            tvProcessingText.setText(getResources().getString(R.string.shoutout_nointernettext));
        } else {
            progressBar.setProgress(0);
            progressBar.setBackground(getResources().getDrawable(R.drawable.shoutout_circlbarprogress_fail));
            tvProgressCount.setText("");
            tvProgressCount.setBackground(getResources().getDrawable(R.drawable.shoutout_failed));
            // Retryable failures always read "Upload failed."; otherwise the service's message is
            // shown as given, even when empty.
            tvProcessingText.setText(allowRetry ? "Upload failed." : strErrorMessage.equalsIgnoreCase("") ? "" : strErrorMessage);
        }
        // Undoes the touch block from onPreExecute; the back button now just closes the activity,
        // replacing any finish listener.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the task runs, so the activity stays open until the task has
        // finished.
        if (!uploading) {
            super.onBackPressed();
        }
    }

    @Override
    public void loadDataSO() {

    }

    @Override
    public void initializesSO() {
        reloadOnResume = false;
        resumeCount = 4;
        isHomeActivitySH();
        middleMenu.removeAllViews();
        middleMenu.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeMenu.setVisibility(View.GONE);
        trDetailMenu.setVisibility(View.GONE);
        rootLayout3 = new LinearLayout(ShoutoutUploadAndUpdateRecordActivity.this);
        rootLayout3 = (LinearLayout) layoutInflater.inflate(R.layout.activity_shoutout_sendmessage, null);
        middleMenu.addView(rootLayout3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        llSendMessageView = (LinearLayout) rootLayout3.findViewById(R.id.llSendMessageView);
        rlProgressBarView = (RelativeLayout) rootLayout3.findViewById(R.id.rlProgressBarView);
        progressBar = (ProgressBar) rootLayout3.findViewById(R.id.progressBar);
        tvProcessingText = (TextView) rootLayout3.findViewById(R.id.tvProcessingText);
        tvProgressCount = (TextView) rootLayout3.findViewById(R.id.tvProgressCount);
        tvProcessingText.setTypeface(SwiperAppUtils.boldFont);
        tvProgressCount.setTypeface(SwiperAppUtils.boldFont);

        llSendMessage = (LinearLayout) rootLayout3.findViewById(R.id.llSendMessage);
        llSendMessageView.setVisibility(View.GONE);
        rlProgressBarView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        scanQrHeaderMenu.setVisibility(View.GONE);

        applyMessageTypeface();
        // The upload starts as soon as the views exist, with the progress view already showing.
        startUploadTask();
    }

    private void startUploadTask() {
        cancelled = false;
        // Without a connection no task starts and the screen keeps the view set up in
        // initializesSO.
        if (isInterNetAvailable()) {
            uploading = true;
            // Prepares the transaction whose request upload later sends to the service.
            SwiperAppUtils.shoutoutTransaction.setupdateFileObj();
            // With no selected uri an empty path is passed, which upload reports as a missing
            // file.
            new UploadTask().execute(SwiperAppUtils.imageUri != null ? SwiperAppUtils.getPath(getApplicationContext(), SwiperAppUtils.imageUri) : "");
        } else {
            uploading = false;
        }
    }

    private void applyMessageTypeface() {
        // Expects the first child of llSendMessage to be a TextView.
        TextView tv = (TextView) llSendMessage.getChildAt(0);
        tv.setTypeface(SwiperAppUtils.boldFont);
    }
}
