/*
 * Plays back a recorded shoutout from SwiperAppUtils.imageUri and offers submit, delete or cancel,
 * and record-again actions. Each onResume calls initializesSO, which rebuilds the layout, wires
 * the buttons, creates a new MediaPlayer and calls playSong to prepare it asynchronously. Audio
 * starts only when play is pressed. progressRunnable then reposts itself on progressHandler every
 * 100 ms to refresh the time labels and seek bar. Seek-bar touches stop that loop, seek the player
 * and restart it, and callers clear pending callbacks before each post so that only one refresh
 * chain runs.
 */
package com.jalnevo.swiper1.shoutout;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnevo.swiper1.R;

import java.io.IOException;

import app.shoutout.MediaTimeUtils;

import app.SwiperAppUtils;

public class ShoutoutAudioPlayerActivity extends ShoutoutBaseActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	public ImageView playButton;
	public MediaPlayer mediaPlayer;
	public MediaTimeUtils progressHelper;
	public LinearLayout playerLayout, recordAgainButtonLayout,deleteButtonLayout,submitButtonLayout;
	public boolean isUploadLib = false;
	public Handler progressHandler = new Handler();
	public TextView currentDurationLabel, totalDurationLabel;
	public SeekBar progressBar;
	/**
	 * Nulls the field so later null checks skip the player, and stops the refresh loop; a second
	 * call does nothing.
	 */
	public final void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			progressHandler.removeCallbacks(progressRunnable);
		}
	}
	 /**
	  * Refreshes about ten times a second on the handler's thread. With no player it still reposts
	  * and idles; an exception before the repost ends the loop until updateProgressBar posts it
	  * again.
	  */
	 public Runnable progressRunnable = new Runnable() { 
		 public void run() { 
			 try{ 
				 if(mediaPlayer!=null){
					 long totalDuration = mediaPlayer.getDuration(); 
					 long currentDuration = mediaPlayer.getCurrentPosition(); 			    // Displaying Total Duration time 
					 totalDurationLabel.setText(""+progressHelper.milliSecondsToTimer(totalDuration)); // Displaying time completed playing 
					 currentDurationLabel.setText(""+ progressHelper.milliSecondsToTimer(currentDuration)); // Updating progress bar 
					 int progress = progressHelper.getProgressPercentage(currentDuration,totalDuration);	
					 progressBar.setProgress(progress);
				 }
				 // Running this again after 100 milliseconds 
				 progressHandler.postDelayed(this, 100); 
			 } catch (Exception e) { } 
		 } 
	 };
	@Override
	public void onPause() {
		if(mediaPlayer!=null){mediaPlayer.release();}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}
	@Override
	public void onResume () {
		// Setup runs before the base resume, so each return to the screen gets a freshly prepared
		// player at position zero.
		initializesSO();
		super.onResume();
	}

	@Override public void initializesSO() {
		try{
			isFileLibrary = getIntent().getBooleanExtra("FileLib", false);
		}catch(Exception e){}
		try{
			isUploadLib = getIntent().getBooleanExtra("isUploadLib", false);
		}catch(Exception e){}
		SwiperAppUtils.shoutoutInfo=null;
		resumeCount = 3;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Emptied first so that the layout inflated on each resume replaces the previous one
		// instead of stacking on it.
		middleMenu.removeAllViews();
		middleMenu.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		homeMenu.setVisibility(View.GONE);
		trDetailMenu.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				releasePlayer();
				finish();
			}
		});
		playerLayout = new LinearLayout(this);
		playerLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_shoutout_audio_play, null);
		middleMenu.addView(playerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Found through the activity only because playerLayout was attached just above. Selected
		// means paused, so the play icon shows.
		playButton =(ImageView)findViewById(R.id.ivPlay);
		playButton.setSelected(true);
		recordAgainButtonLayout = (LinearLayout) playerLayout.findViewById(R.id.llRecordAgain);
		deleteButtonLayout = (LinearLayout) playerLayout.findViewById(R.id.llDelete);
		// The index lookups below rely on each button layout holding an icon TextView at child 0
		// and a label TextView at child 1.
		submitButtonLayout = (LinearLayout) playerLayout.findViewById(R.id.llSubmit);
		((TextView) deleteButtonLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		((TextView) submitButtonLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		((TextView) recordAgainButtonLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		submitButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mediaPlayer.isPlaying()){
					if(mediaPlayer!=null){
						mediaPlayer.pause();
						playButton.setSelected(true);
					}
				}
				getSubmitPopup();
			}
		});
		if(isUploadLib){
			// In upload mode the delete button becomes Cancel and forwards to the back button,
			// which releases the player before finishing.
			recordAgainButtonLayout.setVisibility(View.GONE);
			((TextView) deleteButtonLayout.getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.shoutout_cancel_icon));
			((TextView) deleteButtonLayout.getChildAt(1)).setText(getResources().getString(R.string.cancel));
			deleteButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {backButton.performClick();}});
		}else{
			deleteButtonLayout.setOnClickListener(new View.OnClickListener() {
			// Finishes without releasing here; onDestroy releases the player.
			@Override public void onClick(View v) {SwiperAppUtils.maxPinLength = 1;finish();}});
		}
		recordAgainButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {getRecordAgainAlert();}});
		progressBar = (SeekBar)findViewById(R.id.songProgressBar); 
		currentDurationLabel = (TextView)findViewById(R.id.songCurrentDurationLabel); 
		totalDurationLabel = (TextView)findViewById(R.id.songTotalDurationLabel);

		currentDurationLabel.setTypeface(SwiperAppUtils.boldFont);
		totalDurationLabel.setTypeface(SwiperAppUtils.boldFont);

		mediaPlayer = new MediaPlayer();
		progressHelper = new MediaTimeUtils(); 
		progressBar.setOnSeekBarChangeListener(this); 
		mediaPlayer.setOnCompletionListener(this);
		playSong(0);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mediaPlayer.isPlaying()){
					if(mediaPlayer!=null){
						mediaPlayer.pause();
						playButton.setSelected(true);
					}
				}else{
					if(mediaPlayer!=null){
						mediaPlayer.start();
						playButton.setSelected(false);
					}
				}
			}
		});
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isActive=true;
				if(SwiperAppUtils.isPinVerified){
					showalertforlogin();
				}else{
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
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Shows the play icon again; start() from the completed state replays from the beginning.
		playButton.setSelected(true);
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromTouch) {}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the refresh so it does not move the thumb during a drag.
		progressHandler.removeCallbacks(progressRunnable);
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		progressHandler.removeCallbacks(progressRunnable);
		// The bar position is converted back to milliseconds against the full duration, the player
		// seeks there, and the refresh restarts.
		int totalDuration = mediaPlayer.getDuration(); 
		int currentPosition = progressHelper.progressToTimer(seekBar.getProgress(), totalDuration); 
		mediaPlayer.seekTo(currentPosition); 
		updateProgressBar();
	}

	/**
	 * songIndex is unused. Reset puts the player back in the idle state that setDataSource
	 * requires; prepareAsync returns at once and no start follows. If any caught exception is
	 * thrown, the remaining steps are skipped, so the bar is not reset and the refresh never
	 * starts.
	 */
	public void playSong(int songIndex){
		try{
			if(progressRunnable!=null){
				progressHandler.removeCallbacks(progressRunnable);
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(getApplicationContext(), SwiperAppUtils.imageUri);
			mediaPlayer.prepareAsync();
			progressBar.setProgress(0);
			progressBar.setMax(100);
			// Cleared again right before posting so exactly one refresh is pending; two posts
			// would run two self-reposting chains.
			if(progressHandler!=null){
				progressHandler.removeCallbacks(progressRunnable);
			}
			updateProgressBar();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	public void updateProgressBar() { 
		progressHandler.postDelayed(progressRunnable, 100); 
	}
}
