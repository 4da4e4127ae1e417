/*
 * Shows a live camera preview and records one video of at most about a minute with MediaRecorder,
 * then opens ShoutoutVidoAudioPlayActivity to play it. initializesSO builds the layout and a
 * CameraPreview with no camera yet, and onResume opens the back camera (or the front one if there
 * is no back camera) and hands it to the preview. A capture tap runs prepareRecorder, starts the
 * recorder on the UI thread and starts the countdown. A second tap, the timer's finish or
 * onRestart after an interrupted recording then passes the output to the play activity and
 * finishes. The recording flag, secondsLeft, camera and mediaRecorder fields, plus the statics on
 * SwiperAppUtils, are the state these methods share.
 */
package com.jalnevo.swiper1.shoutout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.ui.CameraPreview;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ImageLoader;
import app.SwiperAppUtils;

public class ShoutoutVideoCaptureActivity extends ShoutoutBaseActivity{

	public LinearLayout captureLayout;
	public LinearLayout cameraPreviewLayout;
	public Camera camera;
	public MediaRecorder mediaRecorder;
	public ImageView captureButton, changeCameraButton;
	public CameraPreview cameraPreview;
	public boolean useFrontCamera = false;
	public boolean audioOnly = false;
	public Context context;
	public Button closeButton;
	public TextView timerText;
	/**
	 * Derived as 60 minus the whole seconds left on the countdown, so it is -1 on the first tick
	 * and rises by one each second; the stop rules in the click listener, onPause and onRestart
	 * all compare against it.
	 */
	public int secondsLeft = 0;
	/**
	 * True only between a successful mediaRecorder.start() and a stop; while true, the close, back
	 * and switch-camera controls do nothing.
	 */
	public boolean recording = false;

	public OnClickListener switchCameraListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switching is refused while recording because the recorder holds the unlocked camera.
			if(!recording){
				if(Camera.getNumberOfCameras() > 1){
					// The open camera is released before the other one is opened, and chooseCamera
					// reads useFrontCamera to pick which side to open next.
					releaseCamera();
					chooseCamera();
				}else{
					Toast.makeText(context, "Sorry, your phone has only one camera!", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Returns the index of the first back-facing camera, or -1 when none exists, and mirrors it
	 * into SwiperAppUtils.cameraId.
	 */
	public final int findBackCamera() {
		// Reset first so that a search that finds nothing leaves -1 in the shared id as well as in
		// the return value.
		SwiperAppUtils.cameraId = -1;
		int cameraCount = 0;
		int cameraId = -1;
		Camera.CameraInfo cam = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();

		for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
			Camera.getCameraInfo( camIdx, cam );
			if ( cam.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = camIdx;
				SwiperAppUtils.cameraId = camIdx;
				// Recorded so chooseCamera knows the back camera is current and opens the front
				// one on the next switch.
				useFrontCamera = false;
				break;
			}
		}

		return cameraId;
	}

	/**
	 * Same search as findBackCamera but for the first front-facing camera; on success it sets
	 * useFrontCamera to true, and on failure both the result and SwiperAppUtils.cameraId are -1.
	 */
	public final int findFrontCamera(){
		SwiperAppUtils.cameraId = -1;
		int cameraCount = 0;
		int cameraId = -1;
		Camera.CameraInfo cam = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();

		for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
			Camera.getCameraInfo( camIdx, cam );
			if ( cam.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
				cameraId = camIdx;
				SwiperAppUtils.cameraId = camIdx;
				useFrontCamera = true;
				break;
			}
		}

		return cameraId;
	}

	public final File getOutputFile() {
		File mediaFile = null;
		// The file name is fixed, so each recording overwrites the previous one; audioOnly only
		// changes the extension between .mp3 and .mp4.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if(audioOnly)
				mediaFile = new File(SwiperAppUtils.getExternalFilePath(this,3), SwiperAppUtils.shoutoutPrefix + "video_audio.mp3");
			else
				mediaFile = new File(SwiperAppUtils.getExternalFilePath(this,3), SwiperAppUtils.shoutoutPrefix + "video_audio.mp4");
		} else {
			mediaFile = getCacheDir();
		}
		// Any existing file at the path is deleted so the recorder starts with an empty file.
		if (mediaFile.exists()) {
			mediaFile.delete();
			if(audioOnly)
				mediaFile = new File(SwiperAppUtils.getExternalFilePath(this,3), SwiperAppUtils.shoutoutPrefix + "video_audio.mp3");
			else
				mediaFile = new File(SwiperAppUtils.getExternalFilePath(this,3), SwiperAppUtils.shoutoutPrefix + "video_audio.mp4");
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

		return mediaFile;
	}

	public Uri getOutputMediaFileUri(){
		return Uri.fromFile(getOutputFile());
	}

	/**
	 * FEATURE_CAMERA_ANY is true if the device has a camera facing either way.
	 */
	public final boolean hasCamera(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("SourceLockedOrientationActivity")
	public final void lockOrientation(boolean lock) {
		int currentOrientation = getResources().getConfiguration().orientation;
		// Locking keeps the current orientation family and lets the sensor flip it by 180 degrees;
		// unlocking returns to full sensor rotation.
		if (lock) {
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	public final boolean prepareRecorder() {
		// The close and switch controls are hidden before anything can fail; a caller that gets
		// false back must show them again.
		closeButton.setClickable(false);
		closeButton.setVisibility(View.GONE);
		changeCameraButton.setVisibility(View.GONE);
		// Orientation is locked so the screen cannot rotate while the recording runs.
		lockOrientation(true);
		mediaRecorder = new MediaRecorder();
		// The camera must be unlocked before setCamera so MediaRecorder can use it;
		// releaseRecorder locks it again afterwards.
		camera.unlock();
		mediaRecorder.setCamera(camera);
		// Audio and video sources have to be set before setProfile, which fixes the output format
		// and encoders.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		mediaRecorder.setOrientationHint(CameraPreview.orientationHint);

		CamcorderProfile profile =  CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
		Log.e("video frame rate", profile.videoFrameRate + ":" + profile.videoBitRate);
		// The profile's 480p bit rate is overridden to 2,500,000 bits per second both in the
		// profile and on the recorder.
		profile.videoBitRate = 2500000;
		mediaRecorder.setVideoEncodingBitRate(2500000);
		mediaRecorder.setProfile(profile);

		// The output Uri is also stored on SwiperAppUtils.imageUri.
		Uri uri = SwiperAppUtils.imageUri = getOutputMediaFileUri();
		mediaRecorder.setOutputFile(uri.getPath());
		mediaRecorder.setVideoSize(640,480);

		try {
			mediaRecorder.prepare();
		

		} catch (IllegalStateException e) {
			// On a prepare failure the recorder is reset and released and the camera relocked, so
			// the caller can simply retry later.
			releaseRecorder();
			return false;
		} catch (IOException e) {
			releaseRecorder();
			return false;
		}
		return true;
	}

	public final void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public final void releaseRecorder() {
		if (mediaRecorder != null) {
			
			// Does nothing when no recorder exists, so it can be called more than once.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			// Returns the camera to this activity after prepareRecorder unlocked it.
			camera.lock();
		}
	}

	/**
	 * 61 seconds rather than 60, so the first tick (61 whole seconds left) shows "00:60" before
	 * counting down from 59.
	 */
	public long maxDurationMillis = 61000;
	public CountDownTimer countDownTimer = null;

	public final void startCountdown(){
		// Any earlier timer is cancelled so only one countdown drives the display and the
		// automatic stop.
		if(countDownTimer != null)
			countDownTimer.cancel();
		countDownTimer = new CountDownTimer(maxDurationMillis, 1000) {
			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					// The finished timer only acts if recording is still on; a pause may already
					// have ended the recorder.
					if(recording){
						if(mediaRecorder != null)
							mediaRecorder.stop();
						releaseRecorder();
						Toast.makeText(ShoutoutVideoCaptureActivity.this, "Video captured!", Toast.LENGTH_LONG).show();
						captureButton.setSelected(true);
						closeButton.setClickable(true);
						closeButton.setVisibility(View.VISIBLE);
						changeCameraButton.setVisibility(View.VISIBLE);
						
						recording = false;
													
						//as soon as video is finished relaunch play activity
						Intent i = new Intent(ShoutoutVideoCaptureActivity.this,ShoutoutVidoAudioPlayActivity.class);
						i.putExtra("FileLib", isFileLibrary);
						startActivity(i);
						finish();
					}
				}
				});
			}

			@Override
			public void onTick(long millisUntilFinished) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Example: 61000 ms gives duration 61, mins 1 and secondsLeft -1, so
						// "00:60" is shown; 45500 ms gives duration 45, mins 0, secondsLeft 15 and
						// a "00:45" reading.
						int duration = (int)(millisUntilFinished/1000);						
						secondsLeft =  60 - duration;
						int mins = duration / 60;
						if(recording && mins == 0 ) {
							timerText.setText(gettwodigitValue(mins) + ":" + gettwodigitValue(duration % 60));
						} else if (recording){
							timerText.setText("00:60");
						}
						
						// Green from 30 seconds left, payYellow from 15 to 29, red below 15.
						if(duration >= 30){
							timerText.setTextColor(getResources().getColor(android.R.color.holo_green_light));
						}else if(duration >= 15){
							timerText.setTextColor(getResources().getColor(R.color.payYellow));
						}else if(duration >= 0){
							timerText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
						}
					}
				});
			}
		}.start();
	}

	public void chooseCamera() {

		// Open the next camera.
		int cameraId = useFrontCamera ? findBackCamera() : findFrontCamera();

		SwiperAppUtils.cameraId = cameraId;

		if (cameraId < 0)
			return;

		camera = Camera.open(cameraId);

		cameraPreview.refreshCamera(camera);
	}

	@Override
	public void loadDataSO() {
		
	}
	/**
	 * Get used to initializes SO
	 */
	@Override
	public void initializesSO() {
		 // isFileLibrary is forwarded unchanged as the "FileLib" extra to the play activity.
		 try {
		        isFileLibrary = getIntent().getBooleanExtra("FileLib", false); 
		    }catch(Exception e) {}
		new ImageLoader(this);
		// Clears the previous thumbnail so the play activity does not show stale data for this new
		// recording.
		ShoutoutVidoAudioPlayActivity.thumbnailBytes = null;
		setDisabledSlide();
		scanQrHeaderMenu.setVisibility(View.GONE);
		lockOrientation(false);
		resumeCount = 2;	
		titleBar.setVisibility(View.GONE);
		SwiperAppUtils.isAudio = false;	
		// Keeps the screen on so it does not sleep during a recording.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		middleMenu.removeAllViews();
		middleMenu.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE); //back button to be visible
		homeMenu.setVisibility(View.GONE); //home menu to be gone
		trDetailMenu.setVisibility(View.GONE); // transaction menu to be gone
		
		captureLayout = new LinearLayout(ShoutoutVideoCaptureActivity.this);
		captureLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_shoutout_video_capture, null);
		middleMenu.addView(captureLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		context = this;
		timerText = (TextView) findViewById(R.id.tvTimer);
		cameraPreviewLayout = (LinearLayout) findViewById(R.id.camera_preview);
		// The camera field is still null here; onResume opens a camera and passes it in through
		// refreshCamera.
		cameraPreview = new CameraPreview(this,camera);
		cameraPreviewLayout.addView(cameraPreview);

		captureButton = (ImageView) findViewById(R.id.button_capture);
		captureButton.setOnClickListener(captureClickListener);
		changeCameraButton = (ImageView) findViewById(R.id.button_ChangeCamera);
		closeButton = (Button) findViewById(R.id.btnCloseCam);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!recording)
					finish();
			}
		});
		changeCameraButton.setOnClickListener(switchCameraListener);
		// Selected means idle (ready to record); the button is unselected only while recording
		// runs.
		captureButton.setSelected(true);
		// The timer stays hidden until a recording has started.
		timerText.setVisibility(View.GONE);
		timerText.setTypeface(SwiperAppUtils.boldFont);
		boolean taxExempt = SwiperAppUtils.isLandscape;
	}
	
	/**
	 * Back is ignored while recording
	 */
	@Override
	public void onBackPressed() {
		if(!recording){
			super.onBackPressed();
		}
	}

	public OnClickListener captureClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {

			// Disabled at once to block repeated taps; every path except a successful stop enables
			// it again.
			v.setClickable(false);
			if(recording) {
				// A stop is accepted only from secondsLeft 2 on, about two seconds in; at 59500 ms
				// left secondsLeft is 1 and the tap is ignored, while at 58500 ms it is 2 and
				// recording stops.
				if(secondsLeft > 1){
				if(mediaRecorder != null) {
					mediaRecorder.stop();
				}
					
				// inform the user that recording has stopped
				releaseRecorder();
				captureButton.setSelected(true);
				closeButton.setClickable(true);
				closeButton.setVisibility(View.VISIBLE);
				changeCameraButton.setVisibility(View.VISIBLE);
				SwiperAppUtils.isRecordingVideo=false;
				Intent i = new Intent(ShoutoutVideoCaptureActivity.this,ShoutoutVidoAudioPlayActivity.class);
				i.putExtra("FileLib", isFileLibrary);
				startActivity(i);
				finish();
				}else{
					v.setClickable(true);
				}
			} else {
				// On failure the recorder is already released, so only the controls hidden by
				// prepareRecorder need restoring.
				if (!prepareRecorder()) {
					closeButton.setClickable(true);
					closeButton.setVisibility(View.VISIBLE);
					changeCameraButton.setVisibility(View.VISIBLE);
					recording = false;
					captureButton.setSelected(true);
					v.setClickable(true);
					return;
				}
				// start and the countdown run on the UI thread; recording is set only once the
				// recorder has started.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// work on UI
							captureButton.setSelected(false);
							mediaRecorder.start();
							recording = true;
							startCountdown();
							timerText.setVisibility(View.VISIBLE);	
							v.setClickable(true);
						}catch (Exception e) {
							// A failed start releases the recorder and puts every control back
							// into the idle state.
							releaseRecorder();
							captureButton.setSelected(true);
							closeButton.setClickable(true);
							closeButton.setVisibility(View.VISIBLE);
							changeCameraButton.setVisibility(View.VISIBLE);
							recording = false;
							v.setClickable(true);
						}
					}	
				});			
			}
		}
	};

	@Override
	public void onPause() {
		// recording stays true after this block, which lets onRestart see that the activity was
		// left mid-recording.
		if(recording) {
			
			// secondsLeft is below 0 only during the first second; then the recorder is released
			// without keeping a file and the activity finishes.
			if(secondsLeft > -1){
				if(mediaRecorder!=null) {
					mediaRecorder.stop();
				}
				releaseRecorder();
				captureButton.setSelected(true);
				closeButton.setClickable(true);
				closeButton.setVisibility(View.VISIBLE);
				changeCameraButton.setVisibility(View.VISIBLE);
				SwiperAppUtils.isRecordingVideo=false;
			}else{
				releaseRecorder();
				finish();
			}

		}
		super.onPause();
		// The camera is released on every pause, so onResume reopens one because the field is null
		// again.
		releaseCamera();
	}

	@Override
	public void onRestart() {
		if(recording) {
			// With secondsLeft 0 or -1, the recording is not passed to the play activity and the
			// activity only finishes.
			if(secondsLeft > 0){
				
				SwiperAppUtils.isRecordingVideo=false;
				Intent i = new Intent(this,ShoutoutVidoAudioPlayActivity.class);
				i.putExtra("FileLib", isFileLibrary);
				startActivity(i);
			}
			finish();
		}
		
		super.onRestart();

	}

	@Override
	public void onResume() {
		context = this;
		super.onResume();
		

		if (!hasCamera(context)) {
			Toast.makeText(context, "Sorry, your phone does not have a camera!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if (camera == null) {

			// if the front facing camera does not exist
			if (findFrontCamera() < 0) {
				Toast.makeText(this, "No front facing camera found.", Toast.LENGTH_LONG).show();
				changeCameraButton.setVisibility(View.GONE);
			}

			// The back camera is preferred and the front one is the fallback; with neither, the
			// activity finishes.
			int cameraId = findBackCamera();
			if (cameraId < 0)
				cameraId = findFrontCamera();
			if (cameraId < 0) {
				finish();
				return;
			}
			camera = Camera.open(cameraId);
			cameraPreview.refreshCamera(camera);
		}
	}

	@Override
	public void onDestroy() {
		// A recorder still present here is stopped before release.
		if(mediaRecorder != null){
			mediaRecorder.stop();
		}
		releaseRecorder();
		mediaRecorder = null;
		// Cancelling the timer stops onFinish from acting on this activity after it is destroyed.
		if(countDownTimer != null)
			countDownTimer.cancel();
		super.onDestroy();
	}
}
