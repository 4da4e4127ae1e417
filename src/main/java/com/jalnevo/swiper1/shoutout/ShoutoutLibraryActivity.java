/*
 * Shows the account's shoutout list fetched from the server and lets the user narrow it by
 * sender-name search or by recipient category, then open an entry in a video or audio player. The
 * fetched entries live in allItems and the visible subset in filteredItems; both filters rebuild
 * filteredItems from allItems and hand one of the two lists to the adapter. initializesSO builds
 * the views, listeners and adapter first and only then starts ShoutoutLoadTask, whose completion
 * shows allItems. When started with the "FileLib" extra, an extra menu lets the user pick a local
 * mp3 or video. Videos are checked for size and duration, scaled, compressed to one output file
 * and opened in a player.
 */
package com.jalnevo.swiper1.shoutout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.mp4compose.VideoFormatMimeType;

import app.ImageLoader;
import app.SwiperAppUtils;
import app.payment.ShoutoutInfo;
import app.shoutout.ShoutoutClient;
import app.shoutout.ShoutoutFileParser;
import app.shoutout.ShoutoutListAdapter;
import session.ShoutoutSessionManager;
import session.ShoutoutApiConfig;
import session.ShoutoutSettings;
import video.VideoCompressor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoutoutLibraryActivity extends ShoutoutBaseActivity {

	/**
	 * Content URI returned by the file picker; for an mp3 it is handed on through
	 * SwiperAppUtils.imageUri.
	 */
	public Uri selectedUri;
	/**
	 * Set by compressAndOpenVideo from createOutputFilePath and read again in onCompleted to build
	 * the URI of the compressed file.
	 */
	public String outputPath = "";

	public ShoutoutListAdapter listAdapter;

	public EditText searchEditText;
	public ImageView clearSearchButton;
	public TextView newRecordingTextView;

	public RelativeLayout searchLayout;
	public RecyclerView recyclerView;
	public ViewParent libraryView;
	public LinearLayoutManager layoutManager;

	/**
	 * Full list shown by the adapter; filteredItems holds the current search or category subset
	 * and is emptied whenever the full list is shown.
	 */
	public List<ShoutoutInfo> allItems = new ArrayList<ShoutoutInfo>();
	public List<ShoutoutInfo> filteredItems = new ArrayList<ShoutoutInfo>();

	public TextView categoryTextView;
	/**
	 * Target size for the compressor; starts at 480x480 and is overwritten by getScaledDimension
	 * before each compression.
	 */
	public int videoWidth;
	public int videoHeight;

	public LinearLayout uploadFileMenu;
	public LinearLayout recordMsgMenu;
	public LinearLayout sendMsgMenu;
	public LinearLayout fileLibraryMenu2;

	/**
	 * True while a non-empty search text is applied; reset by the clear button, empty text and the
	 * end of each load.
	 */
	public boolean isSearchActive;

	public ShoutoutLibraryActivity() {
		new ShoutoutSessionManager(new ShoutoutApiConfig(), new ShoutoutSettings());
		videoWidth = 480;
		videoHeight = 480;
	}

	@Override
	public void onDestroy() {
		// Clears the file-library flag before the base class tears the activity down.
		isFileLibrary =  false;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isHomeActivitySH();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Picks the compressor's output path. With external storage "mounted" it is the fixed file
	 * swiper1/videocompress.mp4 under the directory from SwiperAppUtils.getExternalFilePath(this,
	 * 1); otherwise it is the cache directory itself. An existing file at the chosen path is
	 * deleted, and the external path is used from then on, so each compression rewrites the same
	 * name.
	 */
	public final String createOutputFilePath() {
		File mediaStorageDir = null;
		File file= null;

		if (Environment.getExternalStorageState().equals("mounted"))
		{
			mediaStorageDir = new File(SwiperAppUtils.getExternalFilePath(this, 1), "swiper1/videocompress.mp4");
			file = new File(mediaStorageDir.getPath());
		}else
		{
			mediaStorageDir =this.getCacheDir();
			file = new File(mediaStorageDir.getPath());
		}
		if(file.exists()) {
			file.delete();
			mediaStorageDir = new File(SwiperAppUtils.getExternalFilePath(this, 1), "swiper1/videocompress.mp4");
			file = new File(mediaStorageDir.getPath());
		}
		new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		return file.getAbsolutePath();
	}

	@Override
	public void onResume() {
		// Rebuilds the screen only while SwiperAppUtils.isDonation is set. File-library mode
		// clears that flag inside initializesSO, so a later resume does not rebuild unless
		// something else sets it again.
		if(SwiperAppUtils.isDonation) {
			initializesSO();
		}
		super.onResume();
	}

	@Override
	public void initializesSO() {

		// Any failure reading the extra is ignored and leaves isFileLibrary at its earlier value.
		try{
			isFileLibrary = getIntent().getBooleanExtra("FileLib", false);
		}
		catch(Exception e){

		}

		// Drops the previous selection; a tap on a row stores a new one.
		SwiperAppUtils.shoutoutInfo = null;
		reloadOnResume = false;
			// File-library mode sets maxPinLength 6, clears isDonation and sets resumeCount 0;
			// otherwise resumeCount is 2.
			if(isFileLibrary) {
				SwiperAppUtils.maxPinLength = 6;
				SwiperAppUtils.isDonation = false;
				resumeCount = 0;

			}else {
				resumeCount = 2;
			}

		// Removes views from an earlier call so only one library layout is inside middleMenu.
		middleMenu.removeAllViews();

		homeMenu.setVisibility(View.GONE);
		middleMenu.setVisibility(View.VISIBLE);
		trDetailMenu.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		
		libraryView = new LinearLayout(this);
		libraryView = (LinearLayout) layoutInflater.inflate(R.layout.layout_shoutout_library_list, null);
		// The inflated layout fills middleMenu in both directions.
		middleMenu.addView((View) libraryView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		searchLayout = (RelativeLayout) ((View) libraryView).findViewById(R.id.rlSearch);
		categoryTextView = (TextView) ((View) libraryView).findViewById(R.id.tvCategoryType);
		recyclerView = (RecyclerView) ((View) libraryView).findViewById(R.id.recyclerViewSOLibs);
		searchEditText = (EditText) ((View) libraryView).findViewById(R.id.etSearchList);
		clearSearchButton = (ImageView) ((View) libraryView).findViewById(R.id.ivClear);
		newRecordingTextView = (TextView) ((View) libraryView).findViewById(R.id.tvNewRecording);
		newRecordingTextView.setTypeface(SwiperAppUtils.boldFont);

		fileLibraryMenu2 = (LinearLayout) ((View) libraryView).findViewById(R.id.llFileLibraryMenu);
		recordMsgMenu = (LinearLayout) ((View) libraryView).findViewById(R.id.llMenuRecordMsg);
		uploadFileMenu = (LinearLayout) ((View) libraryView).findViewById(R.id.llMenuUploadFile);
		sendMsgMenu = (LinearLayout) ((View) libraryView).findViewById(R.id.llMenuSendMsg);

		((TextView) recordMsgMenu.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		((TextView) uploadFileMenu.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		((TextView) sendMsgMenu.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

		// Hidden by default, so the upload, record and send menu is visible and wired only in
		// file-library mode.
		fileLibraryMenu2.setVisibility(View.GONE);
		if (isFileLibrary)
		{
				fileLibraryMenu2.setVisibility(View.VISIBLE);
			uploadFileMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick (View arg0)
				{

					// The picker result comes back to onActivityResult with request code 1000.
					openFilePicker();
				}
			});
			recordMsgMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick (View v)
				{
					// Opens the recording screen and passes the file-library flag on.
					Intent intentS = new Intent(ShoutoutLibraryActivity.this,ShoutoutTransactionDetailActivity.class);
					intentS.putExtra("FileLib",isFileLibrary);
					startActivity(intentS);

				}
			});
			sendMsgMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick (View v)
				{
					// Send just closes this screen.
					ShoutoutLibraryActivity.this.finish();
				}
			});
		}


		
		searchEditText.setTypeface(SwiperAppUtils.boldFont);
		categoryTextView.setTypeface(SwiperAppUtils.boldFont);
		searchLayout.setVisibility(View.GONE);

		clearSearchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Setting empty text also fires onTextChanged's empty branch; the lines after it
				// repeat that reset.
				searchEditText.setText("");
				filteredItems.clear();
				listAdapter.refreshListView(allItems);
				isSearchActive = false;
				hideKeyboardSO(searchEditText);
			}
		});
		
		searchEditText.setText("");
		searchEditText.setSelection(0);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter or the search key only hides the keyboard and consumes the key; filtering
				// already happens in onTextChanged on every change.
				if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)	{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					
					return true;
				}
				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable inputData) 
			{
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}
			@Override
			public void onTextChanged(CharSequence event, int arg1, int arg2, int arg3) 
			{
				if (!event.toString().equals(""))
				{
					clearSearchButton.setVisibility(View.VISIBLE);
					isSearchActive = true;
				}
				else
					clearSearchButton.setVisibility(View.INVISIBLE);

				// Rebuilds filteredItems from allItems on every change, so deleting characters
				// widens the result. The match is a case-insensitive substring of senderName: "jo"
				// keeps "John" and "Marjorie". Because it starts from allItems, typing replaces
				// any category subset.
				if (!event.toString().equals(""))
				{
					String filterStr = event.toString().toLowerCase();
					
					filteredItems.clear();
					for(int i=0; i < allItems.size(); i++)
					{
						if(allItems.get(i).senderName.toLowerCase().contains(filterStr))
						{
							filteredItems.add(allItems.get(i));
						}
					}
					listAdapter.refreshListView(filteredItems);
					isSearchActive = true;
				}
				else {
					filteredItems.clear();
					listAdapter.refreshListView(allItems);
					isSearchActive = false;
				}
			}
		});
		
		// New lists are created before the adapter, so the adapter and the listeners, which read
		// the fields, all see the same allItems.
		allItems = new ArrayList<>();
		filteredItems = new ArrayList<>();
		recyclerView.setHasFixedSize(true);
		
		layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
	
		// The adapter starts with the still-empty allItems; ShoutoutLoadTask.onPostExecute
		// refreshes it once loading ends.
		listAdapter = new ShoutoutListAdapter(allItems, new ImageLoader(ShoutoutLibraryActivity.this));
		recyclerView.setAdapter(listAdapter);
		
		// ### loadShoutoutList
		loadShoutoutList();

		categoryTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				getCategoryPopup();
			}
		});
		
		// Taps arrive through RecyclerTouchListener with the adapter position of the touched row.
		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ItemClickListener() 
		{

            @Override
            public void onClick(View view, int position) 
            {

				ShoutoutInfo shoutoutInfo = null;
            	
				// filteredItems is used only when it is non-empty and holds this position.
				// Otherwise the position is read from allItems. filteredItems is emptied whenever
				// the full list is shown, so the non-empty test decides which list is used.
				if ((filteredItems.size() > 0) && (position < filteredItems.size()))
            		shoutoutInfo = filteredItems.get(position);
            	else 
            		shoutoutInfo = allItems.get(position);
            	
            	// Stores a new ShoutoutInfo filled by setValues from the tapped entry in the
            	// shared field for the player screens.
            	SwiperAppUtils.shoutoutInfo = new ShoutoutInfo();
           	 	SwiperAppUtils.shoutoutInfo.setValues(shoutoutInfo);

				Intent intent;
				// A mediaType of "Video", in any letter case, opens the video player; every other
				// value opens the audio player.
				if(shoutoutInfo.mediaType.equalsIgnoreCase("Video"))
				{
					SwiperAppUtils.isAudio = false;
					intent = new Intent(ShoutoutLibraryActivity.this, ShoutoutVideoURLplayActivity.class);
				}
				else
				{
					SwiperAppUtils.isAudio = true;
					intent = new Intent(ShoutoutLibraryActivity.this, ShoutoutAudioURLpalyActivity.class);
				}
				intent.putExtra("FileLib",isFileLibrary);
				startActivity(intent);
			}
            
            @Override
			public void onLongClick(View view, int position) 
            {
            }
        }));
	}
	
	/**
	 * Runs the fetch off the UI thread; results appear through ShoutoutLoadTask.onPostExecute.
	 */
	public final void loadShoutoutList(){
		new ShoutoutLoadTask().execute();
	}
	
	/**
	 * onPreExecute shows the loader before the fetch starts. doInBackground fetches only when the
	 * internet is available and swallows any exception, so onPostExecute always runs and hides the
	 * loader.
	 */
	public class ShoutoutLoadTask extends AsyncTask<String, Void, Void>
	{
		
		@Override
		public Void doInBackground(String... params) 
		{
			if (isInterNetAvailable())
			{
				try {
					fetchShoutoutList();
				}catch (Exception lde){
				}
			}
			return null;
		}

		@Override
		public void onPreExecute()
		{
			showLoaderSO(getResources().getString(R.string.pleaseWaitLoading));
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(Void result)
		{
			// Clears any search or category subset and shows the full list after each load.
			filteredItems.clear();
			listAdapter.refreshListView(allItems);
			isSearchActive = false;
			hideLoaderSO();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Callbacks for a tap or long press on a row, with the row's adapter position.
	 */
	public static interface ItemClickListener 
	{
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }
	
	/**
	 * Turns raw touches into row taps and long presses. onSingleTapUp returns true on a quick
	 * tap's up event, and onInterceptTouchEvent then reports the row under the touch. Intercept
	 * always returns false, so the RecyclerView keeps scrolling normally.
	 */
	public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener 
	{

        public GestureDetector gestureDetector;
        public ShoutoutLibraryActivity.ItemClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ShoutoutLibraryActivity.ItemClickListener listener)
        {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
			{
                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) 
                {
                    // Long presses are reported from the detector's own callback for the row under
                    // the press point.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null)
                    {
                        listener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
		{
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
        {
        }
    }

	/**
	 * Runs on the background thread from doInBackground. It requests the file list for
	 * SwiperAppUtils.accountId and gives the JSON object to a ShoutoutFileParser bound to this
	 * activity. A JSONException is only printed, and the list is left as it was.
	 */
	public final void fetchShoutoutList()
	{
		ShoutoutClient client = new ShoutoutClient();
		String url = null;
  		url = "https://api.donations.example/shoutout/GetShoutOutFileList/" + SwiperAppUtils.accountId;

		String shoutoutListStr = client.makeShoutoutServiceCall(url , "");
		ShoutoutFileParser parser = new ShoutoutFileParser(this);
		try
		{
			JSONObject shoutoutJson  = new JSONObject(shoutoutListStr);
			parser.parseShoutoutFile(shoutoutJson);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void loadDataSO() {

	}

	/**
	 * Uses ACTION_GET_CONTENT with EXTRA_MIME_TYPES, so mp3 audio and any video can be chosen even
	 * though setType names only mp3. Any exception while starting the chooser is ignored.
	 */
	public final void openFilePicker()
	{
		try
		{
			Intent intent = new Intent();
			intent.setType("audio/mp3");
			String[] mimetypes =
					{(String) "audio/mp3",
							(String) "video/*"};
			intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Video"),
					1000);
		}
		catch (Exception ex)
		{
			;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 1000:
				{
					showLoaderSO(getResources().getString(R.string.shoutout_uploadfileloader));
					selectedUri = data.getData();

					String ImageDecode = 	 SwiperAppUtils.getPath(getApplicationContext(), selectedUri);
					Log.e("path", ImageDecode+":"+selectedUri.getPathSegments().toString());
					if (ImageDecode != null && (ImageDecode.toLowerCase().contains(".mp4") || ImageDecode.toLowerCase().contains(".mov")) ) {
						File file = new File(ImageDecode);
						// Integer division to whole megabytes truncates: 524,288,000 bytes gives
						// 500 and passes, while 600 MB is rejected; anything under 501 MB passes.
						long file_size = file.length() / 1024 / 1024;
						if (file_size > 500) {
							hideLoaderSO();
							showDialogMessageOKSO("", getResources().getString(R.string.shoutout_maximumuploadfilesize));
						} else {
							try
							{
								final MediaMetadataRetriever retriever  = new MediaMetadataRetriever();

								retriever.setDataSource(ImageDecode);
								// Duration is in milliseconds; time < 61000 accepts clips up to
								// 60.999 s, and 61,000 ms or more shows the length alert.
								long time = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
								Bitmap imageBitmap      = retriever.getFrameAtTime();
								// Orientation comes from the first frame; a square frame counts as
								// portrait.
								boolean isLandscape = false;
								if(imageBitmap.getWidth()>imageBitmap.getHeight())
									isLandscape= true;

								int originalWidth = imageBitmap.getWidth();
								int originalHeight = imageBitmap.getHeight();
								// Sets videoWidth and videoHeight, which compressAndOpenVideo
								// passes to the compressor.
								getScaledDimension(originalWidth,originalHeight,!isLandscape);
								if(time<61000)
								{
									compressAndOpenVideo(ImageDecode,isLandscape);
								}
								else
								{
									hideLoaderSO();
									showDialogMessageOKSO("", getResources().getString(R.string.shoutout_maximumrecordingAlert));
								}

							}
							catch (Exception e)
							{
								// Any failure while reading the metadata or frame ends here with a
								// toast.
								hideLoaderSO();
								Toast.makeText(getApplicationContext(),
										"A playback error has occurred",
										Toast.LENGTH_LONG).show();
							}

						}



					} else if(ImageDecode != null && ImageDecode.toLowerCase().toString().contains(".mp3"))
					{


						// An mp3 skips compression: its URI goes to the audio player as chosen,
						// and both extras carry isFileLibrary.
						SwiperAppUtils.isAudio= true;
						SwiperAppUtils.imageUri = selectedUri;
						Intent intent = new Intent(this, ShoutoutAudioPlayerActivity.class);
						intent.putExtra("FileLib",isFileLibrary);
						intent.putExtra("isUploadLib",isFileLibrary);
						startActivity(intent);
						hideLoaderSO();
					}
					else {
						hideLoaderSO();
					}
				}

				break;
			}
		}
	}

	/**
	 * Compresses to createOutputFilePath at the current videoWidth x videoHeight, 2,500,000 bit/s
	 * AVC, with sound kept. On completion the output file becomes SwiperAppUtils.imageUri and the
	 * player opens; cancel or failure only hides the loader.
	 */
	public final void compressAndOpenVideo(String inputPath, final boolean isLandscape ) {
		outputPath = createOutputFilePath();

		VideoCompressor mVideoCompressor  = new VideoCompressor(inputPath, outputPath);

		mVideoCompressor .size(videoWidth,videoHeight);
		mVideoCompressor .mute(false);
		mVideoCompressor .videoBitrate(2500000);
		mVideoCompressor .videoFormatMimeType(VideoFormatMimeType.AVC);

		mVideoCompressor.listener(new VideoCompressor.VideoCompressListener() {
			@Override
			public void onCompleted() {
				Log.d("TAG", "onCompleted()");
				runOnUiThread(() -> {
				});
				File Fileobj = new File(outputPath);
				long outputFileSizeMb = Fileobj.length() / 1024 / 1024;
				String output = "Output video path : " + outputPath + "\n"
						+ "Output video size : " + outputFileSizeMb + "mb";
				SwiperAppUtils.isAudio = false;
				// The player reads the compressed file through this shared URI, not through an
				// intent extra.
				SwiperAppUtils.imageUri = Uri.fromFile(Fileobj);
				Intent intent = new Intent(ShoutoutLibraryActivity.this, ShoutoutVidoAudioPlayActivity.class);
				intent.putExtra("FileLib",isFileLibrary);
				intent.putExtra("isUploadLib",isFileLibrary);
				startActivity(intent);
				hideLoaderSO();
			}

			@Override
			public void onCanceled() {
				hideLoaderSO();
			}

			@Override
			public void onFailed(Exception e) {
				Log.e("TAG", "onFailed() " + e.getMessage());
				hideLoaderSO();
			}

			@Override
			public void onProgress(double v) {
				Log.d("TAG", "onProgress = " + v);
			}

			@Override
			public void onCurrentWrittenVideoTime(long timeUs) {
			}
		});
		mVideoCompressor.start();
	}


	/**
	 * Bounds are 480x640 for portrait and 640x480 for landscape, and only the long side is capped
	 * with the other scaled in proportion. Landscape 1920x1080 gives 640 x 640*1080/1920 =
	 * 640x360; portrait 1080x1920 gives 360x640. Square 1000x1000 counts as portrait and gives
	 * 640x640. Smaller inputs such as 320x240 keep their size.
	 */
	public void getScaledDimension(int imageWidth,int imageHeight,boolean isPortrate) {

		int outWidth = 480;
		int outHeight = 640;
		if(isPortrate)
			outWidth = 480;
		else
			outHeight= 480;
		if(isPortrate)
			outHeight = 640;
		else
			outWidth= 640;
		videoWidth = imageWidth;
		videoHeight = imageHeight;
		if (!isPortrate&&imageWidth >= outWidth) {
			videoWidth = outWidth;
			videoHeight= outWidth * imageHeight / imageWidth;

		}
		// videoHeight still equals imageHeight here, because the landscape branch cannot run when
		// isPortrate is true.
		if (isPortrate&&videoHeight >= outHeight) {
			videoHeight = outHeight;
			videoWidth= outHeight * imageWidth / imageHeight;
		}
		Log.e("width", videoWidth + " hight" + videoHeight);

	}
	
	/**
	 * Opens the category menu 35*screenScale pixels below the category label's screen position.
	 * Each option writes its own text into the label and calls filterByCategory with 0, 1 or 2.
	 * Focusable and outside-touchable let a tap outside close the popup.
	 */
	public void getCategoryPopup()
	{
    	int[] location = new int[2]; 
    	categoryTextView.getLocationOnScreen(location);

		float deviceScreenScale = SwiperAppUtils.screenScale;

		LayoutInflater inflater = layoutInflater;
		final View popupView = inflater.inflate(R.layout.shoutout_category_popup, null, false);
		final PopupWindow categoryPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		categoryPopup.setTouchable(true);
		categoryPopup.setFocusable(true);
		categoryPopup.setOutsideTouchable(true);
		int x = (int) (0);
		int y = (int) (35*deviceScreenScale);
    	categoryPopup.showAtLocation(popupView, Gravity.NO_GRAVITY, x + location[0], y+ location[1]);

    	TextView allCategory =  (TextView) popupView.findViewById(R.id.tvCategoryTypeAll);
    	TextView genericCategory =  (TextView) popupView.findViewById(R.id.tvCategoryType1);
    	TextView customCategory =  (TextView)popupView.findViewById(R.id.tvCategoryType2);
    	LinearLayout categoryLayout =  (LinearLayout)popupView.findViewById(R.id.llOptions);
    	
    	allCategory.setTypeface(SwiperAppUtils.regularFont);
    	genericCategory.setTypeface(SwiperAppUtils.regularFont);
    	customCategory.setTypeface(SwiperAppUtils.regularFont);
    	
    	allCategory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				categoryTextView.setText(((TextView)arg0).getText().toString());
				filterByCategory(0);
				categoryPopup.dismiss();
			}
		});
    	
    	genericCategory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				categoryTextView.setText(((TextView)arg0).getText().toString());
				filterByCategory(1);
				categoryPopup.dismiss();
			}
		});
    	
		customCategory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				filterByCategory(2);
				categoryTextView.setText(((TextView)arg0).getText().toString());
				categoryPopup.dismiss();
			}
		});
	}
	
	/**
	 * 0 shows allItems. 1 keeps entries whose trimmed, lowercased recipientName contains
	 * "generic", and 2 keeps all others: "Generic Shoutout" goes to 1 and "Anna" to 2. The search
	 * text is not touched, and the list scrolls to the top only after a subset is shown.
	 */
	public final void filterByCategory(int categoryType)
	{
		filteredItems.clear();
		
		if (categoryType == 0)
			listAdapter.refreshListView(allItems);
		else
		{
			for (int i = 0; i < allItems.size(); i++)
			{
				String tempStr = allItems.get(i).recipientName.trim().toLowerCase();
				if ((tempStr.contains("generic")) && (categoryType == 1))
					filteredItems.add(allItems.get(i));
				else if (!(tempStr.contains("generic")) && (categoryType == 2))
					filteredItems.add(allItems.get(i));
			}

			listAdapter.refreshListView(filteredItems);
			recyclerView.scrollToPosition(0);
		}
	}
	
}
