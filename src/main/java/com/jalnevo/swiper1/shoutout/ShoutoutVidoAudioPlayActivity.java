/*
 * Plays the local video at SwiperAppUtils.imageUri and offers submit, record-again and delete or
 * cancel actions depending on the "FileLib" and "isUploadLib" extras. The activity implements
 * MediaController.MediaPlayerControl: each method forwards to the VideoView, and start() also
 * updates the playing flag and the play button. Setup clears SwiperAppUtils.shoutoutInfo and, when
 * a thumbnail can be made from the video's file path, stores it as JPEG bytes in the static
 * thumbnailBytes. A press on the play button, a click on the video, and video completion keep the
 * playing flag and the button in step.
 */
package com.jalnevo.swiper1.shoutout;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnevo.swiper1.R;

import java.io.ByteArrayOutputStream;

import app.SwiperAppUtils;

public class ShoutoutVidoAudioPlayActivity extends ShoutoutBaseActivity implements MediaController.MediaPlayerControl {

    /**
     * Set only by getBytestreemBitmap; when no thumbnail is produced it keeps whatever value it
     * held before, null at first.
     */
    public static byte[] thumbnailBytes;
    private VideoView videoView;
    private ImageView playButton;
    private LinearLayout contentLayout;
    private MediaController mediaController;
    private LinearLayout deleteLayout,submitLayout,recordAgainLayout;
    private Handler myHandler = new Handler();
    private boolean isUploadLib = false;
    private boolean playing = false;

    @Override
    public void initializesSO() {


        try {
            isFileLibrary = getIntent().getBooleanExtra("FileLib", false);
        } catch (Exception e) {
        }

        try {
            isUploadLib = getIntent().getBooleanExtra("isUploadLib", false);
        } catch (Exception e) {
        }


        // Clears the shared shoutoutInfo; any later reader, such as the URL player's loadVideo,
        // then skips setting a URI.
        SwiperAppUtils.shoutoutInfo = null;
        resumeCount = 3;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        middleMenu.removeAllViews();
        middleMenu.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeMenu.setVisibility(View.GONE);
        trDetailMenu.setVisibility(View.GONE);
        // Stops the base activity's slide menu from responding while this screen is shown.
        setDisabledSlide();

        contentLayout = new LinearLayout(this);
        contentLayout  = (LinearLayout) layoutInflater.inflate(R.layout.layout_shoutout_videoaudio_play, null);
        middleMenu.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        videoView = (VideoView)contentLayout.findViewById(R.id.videoPreview);
        LinearLayout llAVTop = (LinearLayout)contentLayout.findViewById(R.id.llAVTop);
        playButton = (ImageView)findViewById(R.id.ivPlay);
        playButton.setOnClickListener(playClickListener);
        playButton.setSelected(true);
        deleteLayout = (LinearLayout) contentLayout.findViewById(R.id.llDelete);
        submitLayout = (LinearLayout) contentLayout.findViewById(R.id.llSubmit);
        recordAgainLayout = (LinearLayout) contentLayout.findViewById(R.id.llRecordAgain);
        ((TextView) deleteLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) submitLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) recordAgainLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);


        submitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses only if running, then forces the paused state on the flag and button
                // before the submit popup opens.
                if (videoView.isPlaying()) {
                    videoView.pause();
                }

                playing = false;
                playButton.setSelected(true);
                playButton.setVisibility(View.VISIBLE);
                getSubmitPopup();

            }
        });


        // In upload-library mode record-again is hidden and the delete slot becomes Cancel, which
        // behaves exactly like the back button.
        if (isUploadLib) {
            recordAgainLayout.setVisibility(View.GONE);
            ((TextView) deleteLayout.getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.shoutout_cancel_icon));
            ((TextView) deleteLayout.getChildAt(1)).setText(getResources().getString(R.string.cancel));
            deleteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    backButton.performClick();
                }
            });
        } else {

            deleteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves SwiperAppUtils.maxPinLength at 1 before the activity closes.
                    SwiperAppUtils.maxPinLength = 1;
                    finish();
                }
            });
        }

        recordAgainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              getRecordAgainAlert();
            }
        });

        mediaController = new MediaController(this);
        mediaController.setMediaPlayer(this);
        videoView.setMediaController(mediaController);
        // imageUri is the shared source for playback here and for the thumbnail path below.
        videoView.setVideoURI(SwiperAppUtils.imageUri);
        videoView.requestFocus();
        // VideoView keeps this 1 ms position and applies it once the player is prepared, before
        // any start.
        videoView.seekTo(1);

        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The help button does nothing while the media controls are on screen.
                if (mediaController == null || !mediaController.isShowing()) {

                    isMenuClicked = true;
                    if(SwiperAppUtils.isPinVerified == true) {

                        showalertforlogin();

                    } else {

                        slideHolder.toggle();
                        menuLayout.setVisibility(View.VISIBLE);
                        subMenuLayout.setVisibility(View.GONE);
                    }


                }

            }
        });


        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts playback only when stopped; a click while playing leaves it running and
                // keeps the button hidden.
                playButton.setSelected(true);
                playButton.setVisibility(View.GONE);
                if (!videoView.isPlaying()) {
                    playing = true;
                    videoView.start();
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets to the paused state so the next press on the play button starts playback
                // again.
                playing = false;
                playButton.setSelected(true);
                playButton.setVisibility(View.VISIBLE);

            }
        });

        // The URI is turned into a file path first; createVideoThumbnail returns null when no
        // frame can be extracted.
        Bitmap thumbNail = ThumbnailUtils.createVideoThumbnail(SwiperAppUtils.getPath(getApplicationContext(), SwiperAppUtils.imageUri), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        if (thumbNail != null) {
            Log.d("VideoAdapter", "video thumbnail found");
            getBytestreemBitmap(thumbNail);

            // Logs the array's type and identity hash, not its contents.
            Log.e("thumbnail", "" + thumbnailBytes.toString());
        } else {
            Log.d("VideoAdapter", "video thumbnail not found");
        }
    }

    @Override
    public void loadDataSO() {

    }


    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        // Toggles on the playing flag rather than on videoView.isPlaying(), so every path that
        // starts or stops playback must also set this flag.
        public void onClick(View view) {

            if (!playing) {
                videoView.start();
                playing = true;
                playButton.setSelected(false);
                playButton.setVisibility(View.GONE);
            } else {
                videoView.pause();
                playing = false;
                playButton.setSelected(true);
                playButton.setVisibility(View.VISIBLE);
            }

        }
    };

            @Override
    public void onPause(){
        // Playback is stopped only if it is running, and stopping releases the player, yet the
        // play button is shown in both cases.
        if(videoView != null && videoView.isPlaying()){
            videoView.stopPlayback();
        }
                playButton.setVisibility(View.VISIBLE);
        super.onPause();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        // A constant 0 leaves the controller's secondary (buffered) progress empty.
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void seekTo(int pos) {
        videoView.seekTo(pos);
    }

    @Override
    public void start() {
        playing = true;
        playButton.setSelected(false);
        playButton.setVisibility(View.GONE);
        videoView.start();
    }

    public void getBytestreemBitmap(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 60 and replaces any bytes held from a previous thumbnail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        thumbnailBytes = stream.toByteArray();
    }



}
