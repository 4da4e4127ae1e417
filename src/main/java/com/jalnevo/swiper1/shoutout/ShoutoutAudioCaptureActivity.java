/*
 * Records a voice clip from the microphone into an AAC (ADTS) file, showing a countdown of about a
 * minute and a background image chosen from the live amplitude, then opens
 * ShoutoutAudioPlayerActivity with the FileLib flag and finishes. A tap on the capture button
 * first prepares the recorder in startRecording, which also queues amplitudePoller, then starts it
 * and begins the countdown. A second tap stops it only once elapsedSeconds exceeds 2, and the
 * countdown's onFinish stops it automatically. The recording flag, the recorder, elapsedSeconds
 * and the Handler are shared by the click listener, the timer callbacks, the poller and the
 * lifecycle methods, which decide whether to keep the clip, open the player or just finish.
 */
package com.jalnevo.swiper1.shoutout;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.swiper1.MyApplication;
import com.jalnevo.swiper1.R;

import java.io.File;
import java.io.IOException;

import app.SwiperAppUtils;

public class ShoutoutAudioCaptureActivity extends ShoutoutBaseActivity
{
    public TextView timerText, tapToRecordText;
    /**
     * Created with the activity on the main thread, so the poller runs it receives happen on the
     * UI thread.
     */
    public Handler pollHandler = new Handler();
    public MediaRecorder recorder;
    public LinearLayout captureLayout;
    public ImageView audioBackground, captureButton;

    /**
     * Derived in onTick as 60 minus the remaining whole seconds; the stop paths require it to be
     * above 2.
     */
    public int elapsedSeconds = 0;
    public boolean recording = false, audioOnly = true;

    /**
     * Taps toggle recording. The view is made unclickable first so a second tap cannot arrive
     * while a start or stop is in progress, and every path except a successful stop makes it
     * clickable again.
     */
    public View.OnClickListener recordClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            view.setClickable(false);
            if (recording)
            {
                // A stop tapped before about three seconds is ignored: the tap only re-enables the
                // button and recording continues.
                if (elapsedSeconds > 2)
                {
                    if (recorder != null)
                    {
                        recorder.stop();
                    }
                    releaseRecorder();
                    pollHandler.removeCallbacks(amplitudePoller);
                    captureButton.setSelected(true);
                    audioBackground.setSelected(true);
                    backButton.setClickable(true);
                    audioBackground.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    // The player is opened with the same FileLib flag this activity received, and
                    // this activity then finishes instead of staying behind it.
                    Intent audioPreview = new Intent(ShoutoutAudioCaptureActivity.this, ShoutoutAudioPlayerActivity.class);
                    audioPreview.putExtra("FileLib",isFileLibrary);
                    startActivity(audioPreview);
                    finish();
                }
                else
                {
                    view.setClickable(true);
                }
            }
            else
            {
                // Prepares the recorder and queues the amplitude poller; false means prepare
                // failed and the recorder was already released.
                boolean canRecord = startRecording();

                // When prepare fails the UI is reset and the button is enabled again without
                // starting.
                if (!canRecord)
                {
                    recording = false;
                    captureButton.setSelected(true);
                    audioBackground.setSelected(true);
                    backButton.setClickable(true);
                    audioBackground.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    view.setClickable(true);
                    return;
                }
                // onClick already runs on the UI thread, so this runnable executes at once, before
                // the poller queued by startRecording gets its first turn.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try
                        {
                            captureButton.setSelected(false);
                            backButton.setVisibility(View.GONE);
                            // start recording
                            recorder.start();
                            // Set only after start succeeds, so on failure the poller stops at its
                            // first run and no countdown starts.
                            recording = true;

                            startCountdown();
                            view.setClickable(true);
                        }
                        catch (Exception exception)
                        {
                            // Restores the idle screen and frees the prepared recorder when start
                            // throws.
                            recording = false;
                            releaseRecorder();
                            captureButton.setSelected(true);
                            audioBackground.setSelected(true);
                            backButton.setClickable(true);
                            audioBackground.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            timerText.setVisibility(View.INVISIBLE);
                            tapToRecordText.setVisibility(View.VISIBLE);
                            view.setClickable(true);
                            Toast.makeText(ShoutoutAudioCaptureActivity.this, "Unable to start recording", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Also runs from onResume, so each call resets the button, background and labels to the idle
     * look. middleMenu is cleared before the capture layout is inflated so repeated calls do not
     * stack copies. A missing FileLib extra defaults to false.
     */
    @Override
    public void initializesSO()
    {
        try
        {
            isFileLibrary = getIntent().getBooleanExtra("FileLib", false);

        }
        catch (Exception e)
        {
        }
        // Clears the static thumbnail held by ShoutoutVidoAudioPlayActivity and marks the session
        // as audio in SwiperAppUtils before capture begins.
        ShoutoutVidoAudioPlayActivity.thumbnailBytes = null;
        setDisabledSlide();
        footerLogoLayout.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);

        resumeCount = 2;

        SwiperAppUtils.isAudio = true;
        // Keeps the display awake while this window is visible, so the screen timing out does not
        // pause the activity mid-recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        middleMenu.removeAllViews();
        middleMenu.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        homeMenu.setVisibility(View.GONE);
        trDetailMenu.setVisibility(View.GONE);

        captureLayout = new LinearLayout(this);
        // Inflated without a parent, so addView supplies the layout parameters; the findViewById
        // calls below find these views only after it is attached to middleMenu.
        captureLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_shoutout_audio_capture, null);
        middleMenu.addView(captureLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // field map
        timerText = (TextView) findViewById(R.id.tvTimer);
        audioBackground = (ImageView) findViewById(R.id.ivAudioBG);
        captureButton = (ImageView) findViewById(R.id.button_capture);
        tapToRecordText = (TextView) findViewById(R.id.tvTapToRecord);

        // Font
        tapToRecordText.setTypeface(SwiperAppUtils.boldFont);
        timerText.setTypeface(SwiperAppUtils.boldFont);

        // label, images, listener
        audioBackground.setVisibility(View.VISIBLE);
        captureButton.setOnClickListener(recordClickListener);
        captureButton.setSelected(true);
        audioBackground.setSelected(true);

        timerText.setVisibility(View.INVISIBLE);
        tapToRecordText.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadDataSO()
    {
    }

    /**
     * Does nothing when no recorder exists, so every stop path can call it; nulling the field
     * makes the later null checks skip a released recorder.
     */
    public final void releaseRecorder()
    {
        if (recorder != null)
        {
            recorder.reset();        // clear recorder configuration
            recorder.release();      // release the recorder object
            recorder = null;
        }
    }

    /**
     * 61 000 ms: the extra second makes the first ticks report 61 and 60 s, both shown as 00:60,
     * before counting down 59, 58 and on to 0.
     */
    public long recordDurationMillis = 60 * 1000 + 1000;
    public CountDownTimer countDownTimer = null;
    /**
     * Prefix of the mipmap names chosen by amplitudePoller; appending an id from 50 to 73 gives
     * names such as soa_0050.
     */
    public String drawablePrefix = "soa_00";

    public final void startCountdown()
    {
        // Cancels any earlier timer so only one countdown drives the label and onFinish.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(recordDurationMillis, 1000)
        {
            @Override
            public void onTick(final long millisUntilFinished)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Example: 45 300 ms left gives second 45, elapsedSeconds 15 and minute 0,
                        // so the label is built from 0 minutes and 45 seconds and turns green.
                        int second = (int) (millisUntilFinished / 1000);
                        elapsedSeconds = 60 - second;

                        int minute = second / 60;

                        if (recording && minute==0)
                        {
                            timerText.setText(gettwodigitValue(minute) + ":" + gettwodigitValue(second % 60));
                        }
                        else if (recording)
                        {
                            timerText.setText("00:60");
                        }

                        // Colour bands by remaining seconds: 30 and up is green, 15 to 29 yellow,
                        // 0 to 14 red.
                        if (second >= 30)
                        {
                            timerText.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                        }
                        else if (second >= 15)
                        {
                            timerText.setTextColor(getResources().getColor(R.color.payYellow));
                        }
                        else if (second >= 0)
                        {
                            timerText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        }
                        else
                        {
                            return;
                        }
                    }
                });
            }

            @Override
            public void onFinish()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // stop recording and release the recorder
                        if (recording)
                        {
                            if (recorder != null)
                            {
                                recorder.stop();  // stop the recording
                            }
                            releaseRecorder(); // release the MediaRecorder object
                            Toast.makeText(ShoutoutAudioCaptureActivity.this, "Audio captured!", Toast.LENGTH_LONG).show();
                            captureButton.setSelected(true);
                            audioBackground.setSelected(true);
                            backButton.setClickable(true);
                            recording = false;
                            pollHandler.removeCallbacks(amplitudePoller);

                            Intent audioPreview = new Intent(ShoutoutAudioCaptureActivity.this, ShoutoutAudioPlayerActivity.class);
                            audioPreview.putExtra("FileLib",isFileLibrary);
                            startActivity(audioPreview);
                            finish();
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * Returns the target file for the recording. With external storage mounted, the name is
     * shoutoutPrefix plus video_audio.mp3, or .mp4 when audioOnly is false; otherwise the cache
     * directory is chosen first. If the chosen path exists it is deleted and the file object is
     * rebuilt from the external path, so that branch always returns the external file.
     */
    public final File createOutputFile()
    {

        File mediaStorageDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            if (audioOnly)
            {
                mediaStorageDir = new File(SwiperAppUtils.getExternalFilePath(ShoutoutAudioCaptureActivity.this, 3), SwiperAppUtils.shoutoutPrefix + "video_audio.mp3");
            }
            else
            {
                mediaStorageDir = new File(SwiperAppUtils.getExternalFilePath(ShoutoutAudioCaptureActivity.this, 3), SwiperAppUtils.shoutoutPrefix + "video_audio.mp4");
            }

        }
        else
        {
            //get from internal storage
            mediaStorageDir = this.getCacheDir();
        }

        if(mediaStorageDir.exists()==true)
        {
            mediaStorageDir.delete();
            if (audioOnly)
            {
                mediaStorageDir = new File(SwiperAppUtils.getExternalFilePath(ShoutoutAudioCaptureActivity.this, 3), SwiperAppUtils.shoutoutPrefix + "video_audio.mp3");
            }
            else
            {
                mediaStorageDir = new File(SwiperAppUtils.getExternalFilePath(ShoutoutAudioCaptureActivity.this, 3), SwiperAppUtils.shoutoutPrefix + "video_audio.mp4");
            }
        }

        return mediaStorageDir;
    }

    public Runnable amplitudePoller = new Runnable()
    {
        @Override
        public void run()
        {
            if (recording)
            {
                // getMaxAmplitude returns the peak since the previous call; times 10, mod 24, plus
                // 50 maps it to 50 to 73, for example a peak of 7 gives 70 % 24 + 50 = 72 and the
                // image soa_0072.
                int id = recorder.getMaxAmplitude() * 10 % 24 + 50;
                audioBackground.setBackground(getDrawable(drawablePrefix + id));
                // Reschedules itself every 100 ms; it stops once recording is false or
                // removeCallbacks is called.
                pollHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Switches the UI to the recording look before preparing; on failure it undoes only the
     * labels, and the caller restores the rest.
     */
    public final boolean startRecording()
    {
        backButton.setClickable(false);
        timerText.setVisibility(View.VISIBLE);
        tapToRecordText.setVisibility(View.GONE);

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // AAC audio in an ADTS stream, written to the path from getOutputMediaFileUri.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        Uri fileUri = getOutputMediaFileUri(); // create a file to save the audio
        // The file URI is also published in the shared SwiperAppUtils.imageUri field.
        SwiperAppUtils.imageUri = fileUri;
        recorder.setOutputFile(fileUri.getPath());

        try
        {
            recorder.prepare();
            // The poller is queued only after a successful prepare; it runs after the caller's
            // start block and checks recording itself.
            pollHandler.post(amplitudePoller);
            return true;
        }
        catch (IllegalStateException e)
        {
            releaseRecorder();
            timerText.setVisibility(View.INVISIBLE);
            tapToRecordText.setVisibility(View.VISIBLE);
            return false;
        }
        catch (IOException e)
        {
            timerText.setVisibility(View.INVISIBLE);
            tapToRecordText.setVisibility(View.VISIBLE);
            releaseRecorder();
            return false;
        }
    }

    /**
     * Looks a name up among the app's mipmap resources through the application context; a name
     * with no match yields id 0, which getDrawable rejects with an exception.
     */
    public static Drawable getDrawable(String fileName)
    {
        Context con = MyApplication.getInstance();
        int drawableResourceId = con.getResources().getIdentifier(fileName, "mipmap", con.getPackageName());
        Drawable drawable = con.getResources().getDrawable(drawableResourceId);

        return drawable; 
    }

    @Override
    public void onPause()
    {
        // Leaving after more than two seconds keeps the clip and restores the idle controls but
        // leaves recording true, which onRestart uses to open the player; any shorter or idle
        // visit just finishes.
        if (recording && elapsedSeconds > 2)
        {
            if (recorder != null)
            {
                recorder.stop();
            }
            releaseRecorder();
            pollHandler.removeCallbacks(amplitudePoller);
            captureButton.setSelected(true);
            audioBackground.setSelected(true);
            backButton.setClickable(true);
            audioBackground.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
        else
            finish();

        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Any leftover recorder is freed before the idle screen is rebuilt.
        releaseRecorder();
        initializesSO();
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while recording, so a clip ends only through the button, the timer or
        // the lifecycle methods.
        if (!recording)
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy()
    {
        pollHandler.removeCallbacks(amplitudePoller);
        if (recorder != null)
        {
            try
            {
                // stop throws a RuntimeException when the recorder was never started or captured
                // no data, so the error is swallowed and release still runs.
                recorder.stop();
            }
            catch (RuntimeException e)
            {
            }
        }
        releaseRecorder();
        recorder = null;

        if (countDownTimer != null)
        {
            // Cancelling keeps onFinish from stopping a recorder or starting the player after
            // destruction.
            countDownTimer.cancel();
        }

        super.onDestroy();
    }

    // create file url
    public Uri getOutputMediaFileUri()
    {
        // startRecording uses this URI's path as the recorder's output file.
        return Uri.fromFile(createOutputFile());
    }

    @Override
    public void onRestart()
    {
        // Coming back after a kept clip opens the player; either way this capture screen finishes.
        if (recording)
        {
            Intent audioPreview = new Intent(ShoutoutAudioCaptureActivity.this, ShoutoutAudioPlayerActivity.class);
            audioPreview.putExtra("FileLib",isFileLibrary);
            startActivity(audioPreview);
        }
        finish();
        super.onRestart();
    }
}
