/*
 * Plays the shoutout media named by the shared SwiperAppUtils.shoutoutInfo inside the base
 * activity's middle menu, with Select and Cancel actions below the video. loadVideo is run both at
 * setup and on every onStart, setting the URI and the prepared and completion listeners again.
 * onStop hands off to stopVideo, which records the position in playTime before releasing the
 * player, so the next onPrepared can seek back to it. onSaveInstanceState writes that position
 * under "play_time", the same key setup reads back. A press on the play button, a MediaController
 * appearing, and Select all update the playing flag together with the button.
 */
package com.jalnevo.swiper1.shoutout;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnevo.swiper1.R;

import app.SwiperAppUtils;
import app.payment.ShoutoutInfo;

/**
 * Plays the shoutout media named by SwiperAppUtils.shoutoutInfo in a VideoView; playback state
 * lives in the playing flag and the play button's selected/visibility state, and every handler
 * below keeps the two in step.
 */
public class ShoutoutVideoURLplayActivity extends ShoutoutBaseActivity {

	private VideoView videoPreview;
	private ImageView playButton;
    private LinearLayout contentLayout;
    private TextView bufferingText;
    private LinearLayout deleteLayout,submitLayout,recordAgainLayout;
    private Handler myHandler = new Handler();
    private int playTime = 0;
    private boolean playing = false;

	@Override
	public void initializesSO() {

        try {
            // A missing or unreadable extra leaves isFileLibrary false, so the Select action stays
            // visible.
            isFileLibrary = getIntent().getBooleanExtra("FileLib", false);
        } catch (Exception e) {
        }

        isActive = true;
        reloadOnResume = false;
        resumeCount = 3;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clears whatever the base layout held in middleMenu before this screen's content is
        // added.
        middleMenu.removeAllViews();
        middleMenu.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeMenu.setVisibility(View.GONE);
        trDetailMenu.setVisibility(View.GONE);

        contentLayout = new LinearLayout(this);
        contentLayout  = (LinearLayout) layoutInflater.inflate(R.layout.layout_shoutout_videourl_play, null);
        middleMenu.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        videoPreview = (VideoView)contentLayout.findViewById(R.id.videoPreview);
        bufferingText = (TextView)contentLayout.findViewById(R.id.buffering_textview);
        // The play button is looked up across the activity's whole view tree rather than inside
        // contentLayout.
        playButton = (ImageView)findViewById(R.id.ivPlay);
        playButton.setOnClickListener(playClickListener);
        // Selected means "paused / ready to play"; the click listener clears it once playback
        // starts.
        playButton.setSelected(true);
        deleteLayout = (LinearLayout) contentLayout.findViewById(R.id.llDelete);
        submitLayout = (LinearLayout) contentLayout.findViewById(R.id.llSubmit);
        recordAgainLayout = (LinearLayout) contentLayout.findViewById(R.id.llRecordAgain);
        deleteLayout.setVisibility(View.GONE);
        ((TextView) deleteLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) submitLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) recordAgainLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

        ((TextView) submitLayout.getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.shoutout_select_icon));
        ((TextView) submitLayout.getChildAt(1)).setText("Select");

        ((TextView) recordAgainLayout.getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.shoutout_cancel_icon));
        ((TextView) recordAgainLayout.getChildAt(1)).setText("Cancel");

        submitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses only if running, then forces the paused state on the flag and button
                // before the library submit step runs.
                if (videoPreview.isPlaying()) {
                    videoPreview.pause();
                }

                playing = false;
                playButton.setSelected(true);
                playButton.setVisibility(View.VISIBLE);
                getSubmitFromLibrary();


            }
        });

        if (isFileLibrary) {
            submitLayout.setVisibility(View.GONE);
        }

        deleteLayout.setOnClickListener(new OnClickListener() {
            // Leaves SwiperAppUtils.maxPinLength at 1 before the activity closes.
            @Override
            public void onClick(View v) {
                SwiperAppUtils.maxPinLength = 1;
                finish();
            }
        });

        recordAgainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		if(gv != null) {
			// "play_time" is the key onSaveInstanceState writes, so a stored position such as
			// 12000 ms becomes the seek target in onPrepared.
			playTime  = gv.getInt("play_time");
		}

		MediaController controller = new MediaController(this) {
			
			@Override
			public void show() {

                playButton.setSelected(true);
                playButton.setVisibility(View.GONE);

                if (!videoPreview.isPlaying()) {
                    playing = true;
                    videoPreview.start();
                }


				super.show();
			}
		};

		controller.setMediaPlayer(videoPreview);
		videoPreview.setMediaController(controller);
        loadVideo();

        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                isMenuClicked = true;
                // With a verified PIN the login alert is shown; otherwise the slide menu is
                // toggled with the top menu visible and the submenu hidden.
                if(SwiperAppUtils.isPinVerified == true) {

                    showalertforlogin();

                } else {

                    slideHolder.toggle();
                    menuLayout.setVisibility(View.VISIBLE);
                    subMenuLayout.setVisibility(View.GONE);
                }




            }
        });
	}
	
	@Override
	public void loadDataSO() {
		
	}


    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        // Toggles on the playing flag rather than on videoPreview.isPlaying(), so any handler that
        // starts or stops playback must also update this flag.
        public void onClick(View view) {

            if (!playing) {
                videoPreview.start();
                playing = true;
                playButton.setSelected(false);
                playButton.setVisibility(View.GONE);
            } else {
                videoPreview.pause();
                playing = false;
                playButton.setSelected(true);
                playButton.setVisibility(View.VISIBLE);
            }

        }
    };


    @Override
    public void onPause() {
        super.onPause();
        // From API 24 a paused activity can still be visible in multi-window mode, so there
        // playback keeps running and is halted in onStop instead.
        if (Build.VERSION.SDK_INT < 24) {
            videoPreview.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current position in milliseconds for restoration under the same key.
        outState.putInt("play_time", videoPreview.getCurrentPosition());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs loadVideo again so the player released by stopPlayback in onStop is rebuilt from
        // the URI.
        loadVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopVideo();
    }

    private Uri parseVideoUri(String uri) {
        if (URLUtil.isValidUrl(uri)) {
            return Uri.parse(uri);
        } else {
            // not a URL: treat it as the name of a raw resource
            String vPath = "android.resource://" + getPackageName() + "/raw/" + uri;
            return Uri.parse(vPath);
        }
    }

    /**
     * Shows the buffering text and hides the play button until the player reports it is prepared.
     */
    private void loadVideo() {
        bufferingText.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);

        ShoutoutInfo info = SwiperAppUtils.shoutoutInfo;
        // With no shoutoutInfo the URI is left unchanged, though both listeners are still
        // installed.
        if (info != null) {
            Uri uri = parseVideoUri(info.getShoutoutMediaURL());
            videoPreview.setVideoURI(uri);
        }

        videoPreview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {

                playButton.setVisibility(View.VISIBLE);

                hideLoaderSO();


                bufferingText.setVisibility(View.INVISIBLE);

                // Resumes from the recorded position, e.g. 12000 ms after a stop; a playTime of 0
                // starts from the beginning.
                if (playTime > 0) {
                    videoPreview.seekTo(playTime);
                } else {
                    videoPreview.seekTo(0);
                }

            }
        });
        videoPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {

                playButton.setVisibility(View.VISIBLE);
                // Rewinds to the start so the next tap replays from zero; the playing flag is not
                // changed here.
                videoPreview.seekTo(0);
            }
        });
    }

    private void stopVideo() {

        // The position is read before stopPlayback releases the player, because the player is gone
        // once it is released.
        playTime = videoPreview.getCurrentPosition();
        if (videoPreview.isPlaying()) {
            playing = false;
            videoPreview.stopPlayback();
        }
    }
	
}
