/*
 * Base screen for the shoutout feature. It builds its menu inside the base menu layout and sends
 * the user to the QR scanner, the file library or manual entry. A scanned QR result for the
 * logged-in account opens the transaction detail screen. The internal-name popup, or
 * getSubmitFromLibrary, fills SwiperAppUtils.shoutoutTransaction and starts SubmitTask, which runs
 * runRecordingFetch in the background and then opens the upload or send screen. State is shared
 * through static SwiperAppUtils fields, and subclasses plug in through initializesSO and
 * loadDataSO. Dialogs and the loader are posted with runOnUiThread, so background code can raise
 * them.
 */
package com.jalnevo.swiper1.shoutout;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.ShoutoutTransactionObj;
import com.jalnevo.swiper1.scanner.CaptureActivity;

import app.Limits;
import app.PreferenceStore;
import app.SwiperAppUtils;
import app.payment.ShoutOutSettings;
import app.shoutout.ShoutoutClient;
import app.util.PopupDialog;

import com.symevan.utils.NetUtils;

import timer.TimerListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the base menu screen and receives timer callbacks through onFinish and onTimeChanged,
 * which work with SwiperAppUtils.appSettings.
 */
@SuppressLint("Registered")
public class ShoutoutBaseActivity extends BaseMenuActivity implements TimerListener {

    /**
     * Static, so it is shared by every instance: initializes sets it true and onDestroy sets it
     * false.
     */
    public static boolean isActive = false;

	/**
	 * Static flag read by SubmitTask and the record-again handler to pick the library path. None
	 * of the code here sets it.
	 */
	public static boolean isFileLibrary = false;

	/**
	 * Holds at most one common dialog; CustomDialogRunnable dismisses the old one before creating
	 * a new one.
	 */
	public PopupDialog commonPopup;

	/**
	 * Set and cleared only on the UI thread by LoaderRunnable and hideLoaderSO.
	 */
	public ProgressDialog pDialog;

	/**
	 * Static screen state, updated only by ScreenReceiver.
	 */
	public static boolean isScreenOn = true;

	public LinearLayout rootLayout;
	public LinearLayout middleMenu;
	public LinearLayout homeMenu;
	public LinearLayout trDetailMenu;

	public LinearLayout scanQrHeaderMenu;
	public LinearLayout scanQrMenu;
	public LinearLayout fileLibraryMenu;
	public LinearLayout manualEntryMenu;
	public LinearLayout filterListMenu;
	public LinearLayout searchTransactionMenu;

	public Button backButton;

	public RelativeLayout titleBar;

	public InputMethodManager inputMethodManager6;

	public PopupDialog internalNamePopup;

    /**
     * Once isHomeActivitySH sets this, onResume stops re-running initializesSO and a successful
     * scan no longer finishes this screen.
     */
    public boolean homeActivityOpened = false;

    /**
     * Compared with SwiperAppUtils.maxPinLength in onResume.
     */
    public int resumeCount = 0;

    public boolean isMenuClicked = false, isSubScreenOpen = false;

	@Override
	public void initializes(){

        // Marks a live shoutout screen; onDestroy clears it again.
        isActive = true;

		// Cleared on every build of the screen; only the scan menu sets it back to true before
		// opening the scanner.
		SwiperAppUtils.isOnline = false;

		// The base scroll view and title are hidden so the inflated shoutout layout fills
		// middleLayout.
		mainScrollView.setVisibility(View.GONE);

		middleLayout.setVisibility(View.VISIBLE);

		mainTitleLayout.setVisibility(View.GONE);

		middleLayout.removeAllViews();

		// layoutInflater is used here before the reassignment further down, so it must already be
		// set when initializes runs.
		rootLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.activity_shoutout_base, null);

		middleLayout.addView(rootLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		titleBar = (RelativeLayout) rootLayout.findViewById(R.id.rlTitleBar);

		middleMenu = (LinearLayout) rootLayout
				.findViewById(R.id.llMiddleShoutout);

		homeMenu = (LinearLayout) rootLayout
				.findViewById(R.id.llHomeMenu);

		trDetailMenu = (LinearLayout) rootLayout
				.findViewById(R.id.llTrDetailMenu);

		scanQrHeaderMenu = (LinearLayout) rootLayout
				.findViewById(R.id.llScanQR_H);

		scanQrMenu = (LinearLayout) rootLayout.findViewById(R.id.llScanQR);

		fileLibraryMenu = (LinearLayout) rootLayout
				.findViewById(R.id.llFileLibrary);

		manualEntryMenu = (LinearLayout) rootLayout
				.findViewById(R.id.llManalEntry);

		filterListMenu = (LinearLayout) rootLayout
				.findViewById(R.id.llFilterList);

		// Each of these five menus must have a TextView as its second child, because the following
		// lines cast getChildAt(1) and restyle it.
		searchTransactionMenu = (LinearLayout) rootLayout
				.findViewById(R.id.llSearchTransaction);

		((TextView) scanQrMenu.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

		((TextView) fileLibraryMenu.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

		((TextView) manualEntryMenu.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

		((TextView) filterListMenu.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

		((TextView) searchTransactionMenu.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

		preferences = new PreferenceStore(
				getApplicationContext());

		backButton = (Button) rootLayout
				.findViewById(R.id.btnBack);

		backButton.setTypeface(SwiperAppUtils.regularFont);

		// Back only closes this screen; onBackPressed also goes through this click.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		scanQrMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Set just before the scanner starts; the result comes back to onActivityResult
			    // under request code 333.
			    SwiperAppUtils.isOnline = true;
				Intent mIntent = new Intent(ShoutoutBaseActivity.this,
						CaptureActivity.class);
				startActivityForResult(mIntent, 333);
			}
		});

		// The library screen gets FileLib=true as an extra; the static isFileLibrary is left
		// unchanged.
		fileLibraryMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ShoutoutBaseActivity.this,ShoutoutLibraryActivity.class);
				mIntent.putExtra("FileLib",true);
				startActivity(mIntent);
			}
		});

		manualEntryMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh transaction replaces any earlier one, so the detail screen starts empty.
				SwiperAppUtils.shoutoutTransaction = new ShoutoutTransactionObj();
				Intent mIntent = new Intent(ShoutoutBaseActivity.this,ShoutoutTransactionDetailActivity.class);
				startActivity(mIntent);
			}
		});

		// The header entry reuses the scan menu's click, so both entries take the same path.
		scanQrHeaderMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scanQrMenu.performClick();
			}
		});

		// From here on, popups and dialogs inflate with this activity's own inflater.
		layoutInflater = this.getLayoutInflater();

		// The subclass hook runs at once. loadDataSO is posted with a 5 ms delay, so it runs after
		// initializes has returned and the current UI message has finished.
		initializesSO();

		//load data

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDataSO();
            }
        }, 5);

	}

	/**
	 * Empty hook for subclasses; onResume also calls it while homeActivityOpened is false.
	 */
	public void initializesSO(){

    }

	@Override
	public void loadData() {
	}

	/**
	 * Empty hook for subclasses, called once from the delayed post in initializes.
	 */
	public void loadDataSO(){

    }

	/*
	 *  Scan Shoutout QR
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {

		// Only request code 333, from the scan menu, is handled. resultCode is not checked, and a
		// null result intent does nothing.
		switch(requestCode) {

			case 333 : {

				if (result != null) {

					String qrData = result.getExtras().getString("data");

					if (qrData != null && !qrData.equalsIgnoreCase("")) {

						// Data without the "f1" key marker gets the not-found dialog. Data that
						// has the marker but is not valid JSON only logs the JSONException and
						// shows nothing.
						if (qrData.contains("\"f1\":")) {

							try {

								JSONObject object = new JSONObject(qrData);

								ShoutoutTransactionObj obj = new ShoutoutTransactionObj();

								obj.parse(object);

								// Only a code whose cNpAccountno matches the logged-in accountId,
								// ignoring case, is copied into the shared transaction and opens
								// the detail screen.
								if(obj.cNpAccountno.equalsIgnoreCase(SwiperAppUtils.accountId)){
									SwiperAppUtils.shoutoutTransaction = new ShoutoutTransactionObj();
									SwiperAppUtils.shoutoutTransaction.setValues(obj);
									Intent mIntent1 = new Intent(ShoutoutBaseActivity.this,ShoutoutTransactionDetailActivity.class);
									startActivity(mIntent1);
									// Unless the home screen flag is set, this screen closes
									// behind the detail screen.
									if(!homeActivityOpened){
										finish();
									}
								}else{
									showDialogMessageOKSO("", String.format("Scanned QR code is from account %s. You are currently logged into account %s. Please login under the same account.",obj.cNpAccountno,SwiperAppUtils.accountId) );
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {

							showDialogMessageOKSO(getResources().getString(R.string.shoutoutTransactionnotfound), getResources().getString(R.string.shoutoutnotfoundScanNote));
						}

					} else {

						showDialogMessageOKSO(getResources().getString(R.string.shoutoutTransactionnotfound), getResources().getString(R.string.shoutoutnotfoundScanNote));
					}
				}
			}
		}
	}

	/**
	 * Called to mark this screen as the home screen; see homeActivityOpened.
	 */
	public void isHomeActivitySH(){
		homeActivityOpened = true;
	}

	/*
	 *  Get Record Again
	 */

	public void getRecordAgainAlert(){

		// The labels are passed so the visible "Cancel" button reaches onButtonYesClickSH, which
		// ignores this tag, and the yes button reaches onButtonNoClickSH, which starts recording
		// again. See how CustomDialogRunnable stores its texts.
		showCustomDialogSH(ShoutoutBaseActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.shoutout_recordaginNote), "Cancel", getResources().getString(R.string.yesText), "shoutoutRecordAgain");
	}

	/*
	 *  get Submit from library
	 */

	public void getSubmitFromLibrary(){

		// In the library flow, sender and recipient names from shoutoutInfo become the internal
		// name values, and the duration is stored in Filesize.
		SwiperAppUtils.shoutoutTransaction.setInternalFileNameValues(SwiperAppUtils.shoutoutInfo.senderName, SwiperAppUtils.shoutoutInfo.recipientName);

		// Both shoutoutTransaction and shoutoutInfo are dereferenced here, so both must be
		// non-null when this is called.
		SwiperAppUtils.shoutoutTransaction.Filesize = SwiperAppUtils.shoutoutInfo.durationSeconds;

		SwiperAppUtils.shoutoutTransaction.RecordingId = "" + SwiperAppUtils.shoutoutInfo.fileName;

		// shoutoutInfo is non-null here, so the empty argument is never sent to the service.
		new SubmitTask().execute("");

	}

	/**
	 * Runs runRecordingFetch off the UI thread between showing and hiding the loader. onPreExecute
	 * and onPostExecute run on the UI thread.
	 */
	public class SubmitTask extends AsyncTask<String, Void, Void> {

		@Override
		public void onPostExecute(Void result) {

			// The loader is hidden first, so any error dialog that runRecordingFetch queued stays
			// on screen by itself.
			hideLoaderSO();

			// The next screen opens only if RecordingId is non-empty, whether it was set by the
			// service or copied from shoutoutInfo beforehand.
			if(!SwiperAppUtils.shoutoutTransaction.RecordingId.equalsIgnoreCase("")){

				Intent i = null;

				// The static isFileLibrary chooses the next screen: library uploads go to the
				// upload-and-update screen with FileLib passed on, and everything else goes to the
				// send screen.
				if(isFileLibrary){
					i = new Intent(ShoutoutBaseActivity.this,ShoutoutUploadAndUpdateRecordActivity.class);
					i.putExtra("FileLib",isFileLibrary);
				}else{
					i = new Intent(ShoutoutBaseActivity.this,ShoutoutSendMessageActivity.class);
				}

				startActivity(i);
			}

			super.onPostExecute(result);

		}

		@Override
		public void onPreExecute() {

			showLoaderSO(getResources().getString(R.string.pleaseWaitLoading));

			super.onPreExecute();

		}
		/**
		 * Any exception from the fetch is swallowed, so onPostExecute still runs and decides only
		 * by RecordingId.
		 */
		@Override
		public Void doInBackground(String... strings) {

			try {

				// When shoutoutInfo is set, the file-name service call is skipped and only the
				// settings are fetched. An empty strings[0] is only reached on that path.
				runRecordingFetch(strings[0], SwiperAppUtils.shoutoutInfo != null);

			} catch (Exception e) {
			}

			return null;
		}


	}

	/*
	 *  get internal name popup
	 */

	public void getSubmitPopup(){

		// Only one internal-name popup is kept; an open one is dismissed before a new one is
		// built.
		if(internalNamePopup!=null && internalNamePopup.isShowing()){
			internalNamePopup.dismiss();
		}

		View view = layoutInflater.inflate(R.layout.shoutout_internalfilename_popup, null);

		// The popup width is the smaller of screenWidth and screenHeight. Ninety percent of it
		// is used, for example 720 gives 720 - 72 = 648.
		int width = SwiperAppUtils.screenWidth <= SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth
				: SwiperAppUtils.screenHeight;

		TextView tvAlertTitle = (TextView) view.findViewById(R.id.tvAlertTitle);
		TextView tvAlertSubtitle = (TextView) view.findViewById(R.id.tvAlertSubtitle);
		final EditText etInternalName = (EditText) view.findViewById(R.id.etInternalName);
		tvAlertTitle.setTypeface(SwiperAppUtils.boldFont);
		if(SwiperAppUtils.isAudio){
			tvAlertTitle.setText(getResources().getString(R.string.shoutout_alrt2_titleaudio));
		}else{
			tvAlertTitle.setText(getResources().getString(R.string.shoutout_alrt2_titlevideo));
		}
		tvAlertSubtitle.setTypeface(SwiperAppUtils.boldFont);
		etInternalName.setTypeface(SwiperAppUtils.regularFont);

		final TextView tvCategoryType = (TextView) view.findViewById(R.id.tvCategoryType);

		final TextView tvCategoryType1 = (TextView) view.findViewById(R.id.tvCategoryType1);

		final TextView tvCategoryType2 = (TextView) view.findViewById(R.id.tvCategoryType2);

		final LinearLayout llOptions = (LinearLayout) view.findViewById(R.id.llOptions);

		tvCategoryType.setTypeface(SwiperAppUtils.regularFont);
		tvCategoryType1.setTypeface(SwiperAppUtils.regularFont);
		tvCategoryType2.setTypeface(SwiperAppUtils.regularFont);

		SwiperAppUtils.getFilterShoutoutJsonRistrictions(etInternalName, Limits.internalNameMaxLength, ShoutoutBaseActivity.this);

		// The category picker is a simple dropdown: tapping the field shows llOptions, and tapping
		// either option copies its text into the field and hides the list again.
		tvCategoryType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llOptions.setVisibility(View.VISIBLE);
			}
		});

		tvCategoryType1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llOptions.setVisibility(View.GONE);
				tvCategoryType.setText(((TextView)v).getText().toString());
			}
		});

		tvCategoryType2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llOptions.setVisibility(View.GONE);
				tvCategoryType.setText(((TextView)v).getText().toString());
			}
		});

		LinearLayout llPopupSubmit = (LinearLayout) view.findViewById(R.id.llPopupSubmit);

		TextView tvPopupSubmitLabel = (TextView) llPopupSubmit.getChildAt(0);
		tvPopupSubmitLabel.setTypeface(SwiperAppUtils.boldFont);

		// Built not cancelable, so only the cancel text or a successful submit closes it.
		internalNamePopup = new PopupDialog(ShoutoutBaseActivity.this, view,
				width - width / 10, LinearLayout.LayoutParams.WRAP_CONTENT, true);

		internalNamePopup.setCancelable(false);

		// An exception from show is ignored. The listeners below are still attached to the view.
		try {
			if (!internalNamePopup.isShowing()) {
				internalNamePopup.show();
			}
		} catch (Exception e) {

		}

		TextView tvCancel = (TextView) view.findViewById(R.id.tvcancel);

		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				internalNamePopup.dismiss();
			}
		});

		llPopupSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The submit area is made unclickable while the input is checked, which blocks a
				// second tap. Every branch below makes it clickable again.
				v.setClickable(false);
				hideKeyboardSO(etInternalName);
				if (!etInternalName.getText().toString()
						.equalsIgnoreCase("")) {

					if (!tvCategoryType.getText().toString().equalsIgnoreCase("")) {

						// When there is no network, isInterNetAvailable shows its own dialog and
						// the popup stays open with its input kept.
						boolean interNetAvailable = isInterNetAvailable();
						v.setClickable(true);
						if (interNetAvailable) {

							SwiperAppUtils.shoutoutTransaction.setInternalFileNameValues(etInternalName.getText().toString(),tvCategoryType.getText().toString());

							internalNamePopup.dismiss();

							// A pending library recording with a non-empty file name supplies the
							// id and duration. Otherwise shoutoutInfo is cleared, so SubmitTask
							// takes the service path.
							if (SwiperAppUtils.shoutoutInfo != null && !SwiperAppUtils.shoutoutInfo.fileName.equalsIgnoreCase("")) {
								SwiperAppUtils.shoutoutTransaction.RecordingId = "" + SwiperAppUtils.shoutoutInfo.fileName;
								SwiperAppUtils.shoutoutTransaction.Filesize = SwiperAppUtils.shoutoutInfo.durationSeconds;
							} else {
								SwiperAppUtils.shoutoutInfo = null;
							}

							// The request text comes from getRecordingIdInputRequest after the
							// internal name and category are set.
							new SubmitTask().execute(SwiperAppUtils.shoutoutTransaction.getRecordingIdInputRequest().toString());
						}

					} else {

						v.setClickable(true);

						showDialogMessageOKSO(getResources().getString(R.string.alert), getResources().getString(R.string.error_PleaseSelectCategory));
					}
				} else {
					v.setClickable(true);

					showDialogMessageOKSO(getResources().getString(R.string.alert),getResources().getString(R.string.error_Pleaseenterinternalname));

				}
			}
		});

	}

	/*
	 *  services
	 */

	public final void runRecordingFetch(String recordingId,boolean isFromLibrary) {

		ShoutoutClient client = new ShoutoutClient();

		// Starts as "error", so this text is what is shown later when no status could be read.
		String status = "error";

		String url = "";

		String errmsg = "";

		// The library path skips the file-name service and relies on a RecordingId that was
		// already set.
		if(!isFromLibrary){

			url = "https://api.shoutoutservice.example/shoutout/GetShoutOutFileName";

			String response = client.makeShoutoutServiceCall(url, recordingId);

			if (response != null && !response.equalsIgnoreCase("")) {

				JSONObject obj = null;

				try {

					obj = new JSONObject(response);

					try {
						status = obj.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The status is compared after trim and lower-casing, so for example " Success
					// " counts as success and " ERROR " as error.
					if (!status.equalsIgnoreCase("") && status.trim().toLowerCase().equalsIgnoreCase("success")) {

						try {

							SwiperAppUtils.shoutoutTransaction.RecordingId = obj.getString("RecordingId");

						} catch (JSONException e) {

							e.printStackTrace();
						}

					} else if (!status.equalsIgnoreCase("") && status.trim().toLowerCase().equalsIgnoreCase("error")) {

						try {

							errmsg = obj.getString("Message");

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

		// RecordingId is read from the shared transaction whatever set it, so a value set before
		// this call also leads to the settings fetch.
		if (!SwiperAppUtils.shoutoutTransaction.RecordingId.equalsIgnoreCase("")) {

			url = "https://api.shoutoutservice.example/shoutout/GetShoutOutSettingsDetails/" + SwiperAppUtils.accountId;

			String response = client.makeShoutoutServiceCall(url, "");

			// shoutOutSettings is replaced before parsing, so a parse failure leaves a fresh, unparsed
			// ShoutOutSettings instead of stale settings.
			SwiperAppUtils.shoutOutSettings = new ShoutOutSettings();

			try {

				JSONObject obj = new JSONObject(response);

				SwiperAppUtils.shoutOutSettings.parse(obj);

			} catch (JSONException e) {

				e.printStackTrace();

			}

		} else {

			// This runs on the background thread. It changes the shared dialogCancelable field,
			// which CustomDialogRunnable reads later on the UI thread, so this error dialog and
			// later ones cannot be cancelled.
			dialogCancelable = false;

			// Both error dialogs use the tag "recordingError" and pass an empty noText, so only
			// one button shows, and it leads to onButtonYesClickSH.
			if (!errmsg.equalsIgnoreCase("")) {

				showCustomDialogSH(ShoutoutBaseActivity.this, "", errmsg, getResources().getString(R.string.okalertbutton), "", "recordingError");

			} else {

				// With no "Message" in the response, the raw status text is shown. That text is
				// "error" when the body was empty or lacked a status field.
				showCustomDialogSH(ShoutoutBaseActivity.this, "", status, getResources().getString(R.string.okalertbutton), "", "recordingError");
			}

		}

	}

	/**
	 * Reached from the first popup button. Only "recordingError" acts: it sets maxPinLength to 1
	 * and closes the screen. Other tags, such as "ok", only dismiss.
	 */
	public void onButtonYesClickSH(String tag) {

		if(tag.equalsIgnoreCase("recordingError")){

			SwiperAppUtils.maxPinLength = 1;
			finish();
		}
	}

	/**
	 * Reached from the second popup button, which shows only when the caller passed a non-empty
	 * noText.
	 */
	public void onButtonNoClickSH(String tag) {

		if(tag.equalsIgnoreCase("recordingError")){
			SwiperAppUtils.maxPinLength = 1;
			finish();
		}else if(tag.equalsIgnoreCase("shoutoutRecordAgain")){

			Intent mIntent = null;

			// isAudio selects the audio or video recorder here, matching the popup title
			// choice.
			if(SwiperAppUtils.isAudio){
				mIntent = new Intent(ShoutoutBaseActivity.this,ShoutoutAudioCaptureActivity.class);
			}else{
				mIntent = new Intent(ShoutoutBaseActivity.this,ShoutoutVideoCaptureActivity.class);
			}

			mIntent.putExtra("FileLib",isFileLibrary);

			startActivity(mIntent);

			finish();

		}

	}

	/*
	 *  get two digit value
	 */

	public String gettwodigitValue(int value) {

		// Pads with one leading zero: 5 gives "05", 0 gives "00", and 12 gives "12". A negative
		// number such as -5 gives "0-5".
		return value > 9 ? "" + value : "0" + value;

	}

	/*
	 *  Show Alerts
	 */

	public void showDialogMessageOKSO(String title, String message) {

		// The tag "ok" matches neither button handler, so the button only closes the dialog.
		showCustomDialogSH(ShoutoutBaseActivity.this, title, message, getResources().getString(R.string.okalertbutton), "", "ok");
	}

	/*
	 *  Show Popup
	 */

	public void showCustomDialogSH(Context mContext, String title,String message, String yesText, String noText, String tag) {

		// The dialog is built on the UI thread, so this method can also be called from
		// doInBackground.
		runOnUiThread(new CustomDialogRunnable(mContext, title, message,yesText, noText,tag));
	}

	/**
	 * Builds and shows commonPopup on the UI thread. mContext is accepted but not used; the popup
	 * always uses this activity.
	 */
	public class CustomDialogRunnable implements Runnable {

		String title;
		String message;
		String noText;
		String yesText;
		String noTag;
		public CustomDialogRunnable(Context mContext, String title,String message, String yesText, String noText,String tag) {

			this.title = title;

			this.message = message;

			// The texts are stored crosswise: field noText holds the caller's yesText and labels
			// btnYesPopup, and field yesText holds the caller's noText and labels btnNoPopup. Each
			// button calls the handler that matches its own name.
			this.noText = yesText;

			this.yesText = noText;

			if(tag!=null){
				noTag = tag;
			}else{
				noTag = "";
			}


		}

		@Override
		public void run() {

			// Only one common dialog is open at a time; a newer one replaces the older one.
			if(commonPopup!=null && commonPopup.isShowing()){
				commonPopup.dismiss();
			}

			View view = layoutInflater.inflate(R.layout.custom_common_popup, null);

			// dialogCancelable is read when this runs, not when the runnable was created.
			commonPopup = new PopupDialog(ShoutoutBaseActivity.this, view,
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, dialogCancelable);

			commonPopup.setCancelable(dialogCancelable);

			TextView tvTitlePopup = (TextView) view.findViewById(R.id.tvTitlePopup);

			TextView tvMessagePopup = (TextView) view.findViewById(R.id.tvMessagePopup);

			Button btnYesPopup = (Button) view.findViewById(R.id.btnYesPopup);

			Button btnNoPopup = (Button) view.findViewById(R.id.btnNoPopup);

			tvTitlePopup.setTypeface(SwiperAppUtils.boldFont);
			tvMessagePopup.setTypeface(SwiperAppUtils.regularFont);
			btnYesPopup.setTypeface(SwiperAppUtils.regularFont);
			btnNoPopup.setTypeface(SwiperAppUtils.regularFont);

			// A null or empty title hides the title view and leaves only the message.
			if(title!=null && !title.equalsIgnoreCase("")){
				tvTitlePopup.setText("" + title);
			}else{
				tvTitlePopup.setVisibility(View.GONE);
			}
			tvMessagePopup.setText("" + message);

			btnYesPopup.setText("" + noText);

			// The second button is hidden when the caller's noText is empty.
			if(yesText!=null && !yesText.equalsIgnoreCase("")){
				btnNoPopup.setText("" + yesText);
			}else{
				btnNoPopup.setVisibility(View.GONE);
			}

			btnYesPopup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					commonPopup.dismiss();

					onButtonYesClickSH(noTag);
				}
			});

			btnNoPopup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					commonPopup.dismiss();

					onButtonNoClickSH(noTag);
				}
			});

			// An exception from show is ignored, so a dialog that cannot be shown is lost without
			// notice.
			try {
				if (!commonPopup.isShowing()) {
					commonPopup.show();
				}
			} catch (Exception e) {

			}
		}
	}

	public void hideKeyboardSO(View etInternalName) {

		// The manager is fetched each time and kept in inputMethodManager6. The view passed in
		// supplies the window token.
		inputMethodManager6 = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager6.hideSoftInputFromWindow(
				etInternalName.getWindowToken(), 0);

	}

	public boolean isInterNetAvailable() {

		if (NetUtils.isNetworkAvailable(ShoutoutBaseActivity.this)) {
			return true;
		} else {
			// This uses the base class dialog with a null title, not showDialogMessageOKSO.
			showDialogMessageOK(null, getResources().getString(R.string.noNetworkMsg));

			return false;
		}
	}
	
	/*
	 *  Show Loader
	 */
	
	public void showLoaderSO(String msg) {
		
		// The loader title is always empty here; only the message changes.
		runOnUiThread(new LoaderRunnable(msg, ""));
	}
	
	public class LoaderRunnable implements Runnable {
		
		String message;
		
		String title;
		
		public LoaderRunnable(String message, String title) {
			
			this.message = message;
			
			this.title = title;
		}
		
		@Override
		public void run() {
			try {
				
				// A new dialog is created only when none is showing, so repeated showLoaderSO
				// calls do not stack loaders.
				if (pDialog == null || (pDialog != null && !pDialog.isShowing())) {
					
					pDialog = ProgressDialog.show(ShoutoutBaseActivity.this, title, message);
				}
				
			} catch (Exception e) {
				
				// On failure the reference is cleared, so the next call tries again.
				pDialog = null;
			}
		}
	}

	public void hideLoaderSO() {

		runOnUiThread(new Runnable() {

			@SuppressWarnings("deprecation")
			public void run() {

				try {

					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}

					// Cleared even when the dialog was not showing, so the next showLoaderSO
					// always builds a new one.
					pDialog = null;

				} catch (Exception e) {
				}
			}
		});
	}

    @Override
    public void onDestroy() {

        // The static flag is cleared before the base teardown runs.
        isActive = false;

        super.onDestroy();
    }

    @Override
    public void onFinish() {

        // Delivered through TimerListener: cancels and drops the shared appSettings and closes
        // this screen.
        if (SwiperAppUtils.appSettings != null){
            SwiperAppUtils.appSettings.cancel();
        }

        SwiperAppUtils.appSettings = null;

        finish();

    }

	@Override
    public void onPause() {

        // appSettings is started when the screen goes to the background, and onResume cancels it
        // again.
        if (SwiperAppUtils.appSettings != null){
            SwiperAppUtils.appSettings.start();
        }

        super.onPause();
    }

    @Override
	public void onResume() {

        // finish() does not return early, so the rest of onResume still runs. The recordingError
        // handlers set this limit to 1.
        if(resumeCount > SwiperAppUtils.maxPinLength){
            finish();
        }

        if (SwiperAppUtils.appSettings != null){
            SwiperAppUtils.appSettings.cancel();
        }

        // The subclass hook runs again on every resume until isHomeActivitySH sets
        // homeActivityOpened.
        if(!homeActivityOpened){
            initializesSO();
        }

		super.onResume();
	}

    @Override
    public void onTimeChanged(long millis) {

    }

	@Override
	public void onStart() {
	isMenuActivity();
	super.onStart();
	}

	@Override
	public void onBackPressed() {
		// The back key first runs the back button's click, which calls finish(), and then the
		// default back handling.
		backButton.performClick();
		super.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	public class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the screen off and screen on actions change isScreenOn; any other action leaves
			// it as it is.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				isScreenOn = false;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				isScreenOn = true;
			}

		}

	}

}
