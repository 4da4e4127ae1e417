/*
 * Each onResume calls initializesSO, which rebuilds the player layout, hides delete, relabels the
 * remaining buttons and hides Select when the FileLib extra is set. It then creates a new
 * MediaPlayer and prepares it asynchronously through playSong; audio starts only when play is
 * pressed. progressRunnable reposts itself on progressHandler every 100 ms to update the labels
 * and seek bar. Seek-bar drags stop that loop, seek the player and restart it. shoutoutInfo is
 * read here and never cleared.
 */
package com.jalnevo.swiper1.shoutout;

import android.media.MediaPlayer;
import android.net.Uri;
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

/**
 * Plays shoutout media from the URL in SwiperAppUtils.shoutoutInfo. Submit is relabelled Select,
 * and record-again is relabelled Cancel.
 */
public class ShoutoutAudioURLpalyActivity extends ShoutoutBaseActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	public ImageView playButton;
	public MediaPlayer mediaPlayer;
	public MediaTimeUtils progressHelper;
	public LinearLayout playerLayout, recordAgainButtonLayout,deleteButtonLayout,submitButtonLayout;
	public Handler progressHandler = new Handler();
	public TextView currentDurationLabel, totalDurationLabel;
	public SeekBar progressBar;
	/**
	 * Nulls the field so the click handlers' null checks skip a released player, and cancels the
	 * refresh; repeat calls do nothing.
	 */
	public final void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			progressHandler.removeCallbacks(progressRunnable);
		}
	}
	 /**
	  * Reposting from inside run keeps a 100 ms cycle, ten refreshes a second. While the player is
	  * null it keeps idling; any exception skips the repost and stops the loop until
	  * updateProgressBar posts again.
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
		// The field still points to the released player until onResume builds a new one in
		// initializesSO.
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
		// Setup runs before the base resume, so every return to this screen re-reads shoutoutInfo
		// and prepares a new player from position zero.
		initializesSO();
		super.onResume();
	}

	@Override public void initializesSO() {
		try{
			isFileLibrary = getIntent().getBooleanExtra("FileLib", false);
		}catch(Exception e){}
		resumeCount = 3;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Cleared first so the layout inflated on each resume replaces the old one rather than
		// stacking under it.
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
		// The activity-level lookup works because playerLayout was added to middleMenu above;
		// selected marks the paused state and shows the play icon.
		playButton =(ImageView)findViewById(R.id.ivPlay);
		playButton.setSelected(true);
		recordAgainButtonLayout = (LinearLayout) playerLayout.findViewById(R.id.llRecordAgain);
		deleteButtonLayout = (LinearLayout) playerLayout.findViewById(R.id.llDelete);
		submitButtonLayout = (LinearLayout) playerLayout.findViewById(R.id.llSubmit);
		// The index lookups below assume that child 0 of each button layout is the icon TextView
		// and child 1 is the label.
		deleteButtonLayout.setVisibility(View.GONE);
		((TextView) deleteButtonLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		((TextView) submitButtonLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		((TextView) recordAgainButtonLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		((TextView) submitButtonLayout.getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.shoutout_select_icon));
		((TextView) submitButtonLayout.getChildAt(1)).setText("Select");
		((TextView) recordAgainButtonLayout.getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.shoutout_cancel_icon));
		((TextView) recordAgainButtonLayout.getChildAt(1)).setText("Cancel");
		// Set from the FileLib extra, which defaults to false; when true, play and Cancel are left
		// as the actions.
		if(isFileLibrary){
			submitButtonLayout.setVisibility(View.GONE);
		}
		submitButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing before getSubmitFromLibrary stops the audio and leaves the button in its
				// paused look.
				if(mediaPlayer.isPlaying()){
					if(mediaPlayer!=null){
						mediaPlayer.pause();
						playButton.setSelected(true);
					}
				}
				getSubmitFromLibrary();
			}
		});
		recordAgainButtonLayout.setOnClickListener(new View.OnClickListener() {
			// Cancel finishes directly; onDestroy then releases the player.
			@Override public void onClick(View v) {finish();}});

		progressBar = (SeekBar)findViewById(R.id.songProgressBar); 
		currentDurationLabel = (TextView)findViewById(R.id.songCurrentDurationLabel); 
		totalDurationLabel = (TextView)findViewById(R.id.songTotalDurationLabel);

		currentDurationLabel.setTypeface(SwiperAppUtils.boldFont);
		totalDurationLabel.setTypeface(SwiperAppUtils.boldFont);

		mediaPlayer = new MediaPlayer();
		progressHelper = new MediaTimeUtils(); 
		progressBar.setOnSeekBarChangeListener(this); 
		mediaPlayer.setOnCompletionListener(this);
		// The argument is ignored. The source is taken from shoutoutInfo.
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
				// With a verified PIN the login alert is shown; otherwise the slide menu toggles
				// open on its main list with the submenu hidden.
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
		// Restores the play icon; start() from the completed state replays from the beginning.
		playButton.setSelected(true);
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromTouch) {}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the refresh so it does not pull the thumb back during a drag.
		progressHandler.removeCallbacks(progressRunnable);
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		progressHandler.removeCallbacks(progressRunnable);
		// The thumb position is converted to milliseconds against the full duration, the player
		// seeks there, and the refresh restarts.
		int totalDuration = mediaPlayer.getDuration(); 
		int currentPosition = progressHelper.progressToTimer(seekBar.getProgress(), totalDuration); 
		mediaPlayer.seekTo(currentPosition); 
		updateProgressBar();
	}

	public void playSong(int songIndex){
		try{
			if(progressRunnable!=null){
				progressHandler.removeCallbacks(progressRunnable);
			}
			// Reset returns the player to the idle state that setDataSource needs, and
			// prepareAsync returns at once without starting playback.
			mediaPlayer.reset();
			// With no shoutoutInfo, no data source is set. prepareAsync then throws
			// IllegalStateException, which is caught below, so the ticker never starts.
			if(SwiperAppUtils.shoutoutInfo!=null)
				mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(SwiperAppUtils.shoutoutInfo.getShoutoutMediaURL()));
			mediaPlayer.prepareAsync();
			progressBar.setProgress(0);
			progressBar.setMax(100);
			// Cleared again right before posting so only one refresh is pending; each run reposts
			// itself, so two posts would double the update rate.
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
