/*
 * Abstract base for full-screen activities that share a sliding side menu, settings sub-screens
 * drawn inside that menu, a progress loader, a common yes/no popup and a map placed in a list
 * footer. onCreate binds the shared views and menu listeners, requests the map, calls the
 * subclass's initializes and then posts loadData. onResume clears the body layouts, calls
 * initializes again, registers the finish receiver and replaces the timer held in
 * SwiperAppUtils.appSettings. Screens coordinate through broadcasts of updateAction,
 * dashboardAction and menuAction, and popup presses are routed by an action key to
 * onButtonYesClick, onButtonNoClick or onButtonSMSClick, which subclasses can override. Fonts,
 * card details, contacts, the timer and several flags are static in SwiperAppUtils, so every
 * instance reads and writes the same values.
 */
package com.jalnevo.swiper1;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnevo.swiper1.common.CONSTANTOBJ;
import com.jalnevo.swiper1.cpevents.CPEventAutoAttendantSettings;
import com.jalnevo.swiper1.cpevents.CPEventsCheckInOutSettings;
import com.jalnevo.swiper1.cpevents.CPEventsSettings;
import com.jalnevo.swiper1.store.AddCategory;
import com.jalnevo.swiper1.store.OptionsEntry;
import com.jalnevo.swiper1.widget.SlideHolder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Vector;

import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.AccountInfoDao;
import app.net.SalesForceClient;
import com.symevan.utils.NetUtils;
import app.util.PopupDialog;
import timer.AppPreferences;
import timer.TimerListener;

/**
 * Handles the TimerListener, OnMapReadyCallback and OnSlideListener callbacks here; being
 * abstract, it leaves initializes, loadData and any SalesForceClient.ResponseCallback methods to
 * subclasses.
 */
public abstract class BaseMapMenuActivity extends Activity implements
		SalesForceClient.ResponseCallback, TimerListener, OnMapReadyCallback,
		SlideHolder.OnSlideListener {

	/**
	 * Bound in onCreate from base_activity_screen; the show*Screen methods switch between
	 * menuLayout and subMenuLayout, and onResume empties bodyLayout and middleLayout before
	 * initializes refills them.
	 */
	public LinearLayout bodyLayout, middleLayout, eventNameDateLayout,
			subTitleLayout, menuLayout, subMenuLayout, settingsMenuLayout,
			reportsMenuLayout, homeMenuLayout, logOutMenuLayout,
			exitMenuLayout, profileMenuLayout, deviceMenuLayout,
			exportsMenuLayout, kioskMenuLayout, privacyMenuLayout,
			aboutMenuLayout, saveButtonLayout;

	public TextView eventNameView, eventDateView, subTitleView,
			settingTitleView, helpButton;

	public ProgressDialog loader;

	public ViewGroup mapViewFooter, attendeesStatusView;
	public LayoutInflater inflater;
	public Button backButton, nextButton, cancelButton;
	public ScrollView mainScrollView;
	public PopupDialog popupDialog;
	public SlideHolder slideHolder;
	public ListView listView;

	public GoogleMap googleMap;
	public RelativeLayout mapLayout;

	/**
	 * While either flag is true, an updateAction broadcast no longer finishes this activity; a
	 * dashboardAction broadcast still does.
	 */
	public boolean menuLocked = false, sessionLocked = false;
	public InputMethodManager inputMethodManager;
	/**
	 * onResume adds dashboardAction to the receiver's filter only while this is 123; any other
	 * value set before onResume leaves this activity listening to updateAction alone.
	 */
	public int receiverMode = 123;
	/**
	 * Registered in every onResume and unregistered in onDestroy; menuAction is never in its
	 * filter, so this receiver ignores FinishMenuActivity broadcasts, including the ones this
	 * activity sends itself.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The update broadcast is honoured only when the screen is neither menu-locked nor
			// session-locked.
			if (intent.getAction().equalsIgnoreCase(
					SwiperAppUtils.updateAction)
					&& !menuLocked && !sessionLocked) {
				finish();
			}
			if (intent.getAction().equalsIgnoreCase(
					SwiperAppUtils.dashboardAction)) {
				finish();
			}
		}
	};

	/**
	 * Broadcasts the menu action so that open menu screens finish
	 */
	public void FinishMenuActivity() {
		// The broadcast carries no extras; only receivers registered for menuAction react to it.
		Intent i = new Intent();
		i.setAction(SwiperAppUtils.menuAction);
		sendBroadcast(i);
	}

	/**
	 * Resets the shared transaction state and closes this screen; the sync flag is raised so other
	 * code can pick up the finished transaction.
	 */
	public void finishTransaction() {

		SwiperAppUtils.isSyncRequired = true;

		SwiperAppUtils.cardDetails = null;
		// A fresh empty Vector replaces the old list rather than clearing it, so any code still
		// holding the previous list keeps its contents.
		SwiperAppUtils.contacts = new Vector<>();
		// For a reversal no dashboardAction is broadcast, so other open screens stay alive and
		// only this activity finishes; otherwise every receiver listening for dashboardAction,
		// this one included when receiverMode is 123, finishes too.
		if (!SwiperAppUtils.isReversal) {
			Intent i = new Intent();
			i.setAction(SwiperAppUtils.dashboardAction);
			sendBroadcast(i);
		}
		this.finish();
	}

	/**
	 * Called from onCreate after all shared views are bound and again from every onResume after
	 * bodyLayout and middleLayout are emptied, so an implementation must tolerate repeated calls.
	 */
	public abstract void initializes();

	/**
	 * Called once, from a Handler post at the end of onCreate, never from onResume.
	 */
	public abstract void loadData();

	/* Settings>>Settings options screen */

	public final void showAddOptionsScreen() {
		// Every in-menu screen follows the same steps: hide the top menu, show and empty the
		// sub-menu container, inflate the screen, add it at full size and slide it in; the empty
		// step keeps only one sub-screen in the container.
		menuLayout.setVisibility(View.GONE);
		subMenuLayout.setVisibility(View.VISIBLE);
		subMenuLayout.removeAllViews();
		LinearLayout llScreen = (LinearLayout) inflater.inflate(
				R.layout.activity_menu_settings_addoptions_screen, null);
		subMenuLayout.addView(llScreen, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// inFromAnimation(false) is used when entering a screen and inFromAnimation(true) when its
		// close button steps back, giving the two directions of the slide.
		Animation rightInAnim = SwiperAppUtils.inFromAnimation(false);
		subMenuLayout.setAnimation(rightInAnim);

		TextView closeTextView = (TextView) llScreen
				.findViewById(R.id.crossBtn);

		closeTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the options screen goes back one level to the settings screen, not to
				// the top menu.
				Animation rightInAnim = SwiperAppUtils.inFromAnimation(true);
				subMenuLayout.setAnimation(rightInAnim);
				showSettingsScreen();
			}
		});

		// Each row is a LinearLayout whose child at index 1 must be a TextView, because the
		// typeface calls below cast it without checking.
		LinearLayout llGeneral = (LinearLayout) llScreen
				.findViewById(R.id.llSettingsaddoptionsGeneral);
		LinearLayout llDefaultOptions = (LinearLayout) llScreen
				.findViewById(R.id.llSettingsaddoptionsDefaultProduct);
		LinearLayout llAdditionalOptions = (LinearLayout) llScreen
				.findViewById(R.id.llSettingsaddoptionsAdditionalPayments);
		LinearLayout llRecurringOptions = (LinearLayout) llScreen
				.findViewById(R.id.llSettingsaddoptionsRecurringoptions);
		LinearLayout llReceiptSettings = (LinearLayout) llScreen
				.findViewById(R.id.llSettingsaddoptionsReceiptsettings);
		LinearLayout llTermsandCondition = (LinearLayout) llScreen
				.findViewById(R.id.llSettingsaddoptionsQuestionsandTerms);

		TextView tvTitle = (TextView) llScreen
				.findViewById(R.id.tvMenuViewTitle);

		tvTitle.setTypeface(SwiperAppUtils.boldFont);
		((TextView) llGeneral.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) llDefaultOptions.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) llAdditionalOptions.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) llRecurringOptions.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) llReceiptSettings.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) llTermsandCondition.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		llGeneral.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Broadcasting menuAction before starting the target lets open screens that listen
				// for it close, so the new settings activity does not stack on top of them.
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsOptionsGeneralActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		llDefaultOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsOptionsDefaultproductActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		llAdditionalOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsOptionsAdditionalPaymentsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		llRecurringOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsOptionsRecurringOptionsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		// Receipt settings open as another in-menu screen, so no broadcast is sent and no activity
		// is started here.
		llReceiptSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showReceiptScreen();
			}
		});

		llTermsandCondition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsOptionsTermsandConditionsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});
	}

	/* Settings Screen */
	public final void showSettingsScreen() {
		// Top level of the in-menu settings tree: settings leads to options, which leads to
		// receipts, and settings also leads to the events screen; each close button steps back one
		// level.
		menuLayout.setVisibility(View.GONE);
		subMenuLayout.setVisibility(View.VISIBLE);
		subMenuLayout.removeAllViews();
		LinearLayout llScreen = (LinearLayout) inflater.inflate(
				R.layout.activity_menu_settings_screen, null);

		subMenuLayout.addView(llScreen, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		Animation rightInAnim = SwiperAppUtils.inFromAnimation(false);
		subMenuLayout.setAnimation(rightInAnim);

		TextView closeTextView = (TextView) llScreen
				.findViewById(R.id.crossBtn);
		closeTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// From the settings root, closing returns to the top menu and drops the sub-screen
				// views instead of animating back.
				menuLayout.setVisibility(View.VISIBLE);
				subMenuLayout.setVisibility(View.GONE);
				subMenuLayout.removeAllViews();
			}
		});

		LinearLayout llSettingsOptions = (LinearLayout) llScreen
				.findViewById(R.id.llSettingsOptions);
		LinearLayout llSettingsStoreoptions = (LinearLayout) llScreen
				.findViewById(R.id.llStoreOptions);
		LinearLayout llEventSettings = (LinearLayout) llScreen
				.findViewById(R.id.llEventSettings);

		TextView tvTitle = (TextView) llScreen
				.findViewById(R.id.tvMenuViewTitle);
		tvTitle.setTypeface(SwiperAppUtils.boldFont);

		((TextView) llSettingsOptions.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) llEventSettings.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) llSettingsStoreoptions.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		llSettingsOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddOptionsScreen();
			}
		});

		llSettingsStoreoptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						TransactionStoreActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		// The event settings row is made visible only when both instanceUrl and authCode are
		// non-empty; otherwise it keeps the visibility given in the layout.
		// SwiperAppUtils.userAccount and both fields must be non-null here or this call throws.
		if (!SwiperAppUtils.userAccount.instanceUrl.equalsIgnoreCase("")
				&& !SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("")) {
			llEventSettings.setVisibility(View.VISIBLE);
		}
		llEventSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCpEventsScreen();
			}
		});
	}

	/* Settings>>Settings>>Receipt settings */
	public final void showReceiptScreen() {
		// Receipt settings screen, reached from the options screen; its close button returns to
		// showAddOptionsScreen.
		menuLayout.setVisibility(View.GONE);
		subMenuLayout.setVisibility(View.VISIBLE);
		subMenuLayout.removeAllViews();
		LinearLayout llScreen = (LinearLayout) inflater.inflate(
				R.layout.activity_menu_settings_receiptoptions_screen, null);

		subMenuLayout.addView(llScreen, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		Animation rightInAnim = SwiperAppUtils.inFromAnimation(false);
		subMenuLayout.setAnimation(rightInAnim);

		TextView closeTextView = (TextView) llScreen
				.findViewById(R.id.crossBtn);
		closeTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation rightInAnim = SwiperAppUtils.inFromAnimation(true);
				subMenuLayout.setAnimation(rightInAnim);
				showAddOptionsScreen();
			}
		});

		LinearLayout llEmailReceipt = (LinearLayout) llScreen
				.findViewById(R.id.llReceiptEmail);
		LinearLayout llPrintReceipt = (LinearLayout) llScreen
				.findViewById(R.id.llReceiptPrint);
		LinearLayout llSMSReceipt = (LinearLayout) llScreen
				.findViewById(R.id.llReceiptSms);

		TextView tvTitle = (TextView) llScreen
				.findViewById(R.id.tvMenuViewTitle);
		TextView tveMailReceipt = (TextView) llScreen
				.findViewById(R.id.tvReceiptEmailtitle);
		TextView tvSMSReceipt = (TextView) llScreen
				.findViewById(R.id.tvReceiptSmstitle);
		TextView tvPrintReceipt = (TextView) llScreen
				.findViewById(R.id.tvReceiptPrinttitle);

		// Each of the three receipt rows closes menu screens through FinishMenuActivity and then
		// opens its own settings activity with the same slide transition.
		llEmailReceipt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsOptionsReceiptsettingsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		llPrintReceipt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsOptionsPrintReceiptActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		llSMSReceipt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsOptionsSmsReceiptActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		// Fonts are applied after the listeners; the order has no effect since both happen before
		// the screen is drawn.
		tvTitle.setTypeface(SwiperAppUtils.boldFont);
		tveMailReceipt.setTypeface(SwiperAppUtils.regularFont);
		tvSMSReceipt.setTypeface(SwiperAppUtils.regularFont);
		tvPrintReceipt.setTypeface(SwiperAppUtils.regularFont);
	}

	/* CPEvents Screen */
	public final void showCpEventsScreen() {
		// Events settings screen, reached from the settings screen only when the account has an
		// instance URL and auth code; close steps back to settings.
		menuLayout.setVisibility(View.GONE);
		subMenuLayout.setVisibility(View.VISIBLE);
		subMenuLayout.removeAllViews();

		LinearLayout llScreen = (LinearLayout) inflater.inflate(
				R.layout.activity_menu_settings_cpevents_screen, null);
		subMenuLayout.addView(llScreen, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		Animation rightInAnim = SwiperAppUtils.inFromAnimation(false);
		subMenuLayout.setAnimation(rightInAnim);

		TextView closeTextView = (TextView) llScreen
				.findViewById(R.id.crossBtn);
		closeTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation rightInAnim = SwiperAppUtils.inFromAnimation(true);
				subMenuLayout.setAnimation(rightInAnim);
				showSettingsScreen();
			}
		});

		// Device registration row; the bold title and regular row fonts follow the same pattern as
		// the other sub-screens.
		LinearLayout llCheckInDeviceReg = (LinearLayout) llScreen
				.findViewById(R.id.llSettingscpeventsdeviceregistration);

		TextView tvTitle = (TextView) llScreen
				.findViewById(R.id.tvMenuViewTitle);
		TextView tvCheckInDeviceReg = (TextView) llScreen
				.findViewById(R.id.tvCpeventsdeviceregistrationtitle);

		tvTitle.setTypeface(SwiperAppUtils.boldFont);
		tvCheckInDeviceReg.setTypeface(SwiperAppUtils.regularFont);

		llCheckInDeviceReg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						CPEventsSettings.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		// Check-in and check-out row, wired the same way as the device registration row above.
		LinearLayout llCheckInCheckOut = (LinearLayout) llScreen
				.findViewById(R.id.llSettingscpeventsCheckInOut);

		TextView tvCheckInCheckOut = (TextView) llScreen
				.findViewById(R.id.tvCpeventsCheckInOut);

		tvCheckInCheckOut.setTypeface(SwiperAppUtils.regularFont);

		llCheckInCheckOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						CPEventsCheckInOutSettings.class);
				startActivity(i);

				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

	}

	/**
	 * hide Keyboard
	 * 
	 * @param currentview
	 */
	public void hideKeyboard(View currentview) {
		// Looks up the input method service on each call and keeps it in the field; the token
		// comes from the given view, so it must be attached to a window for the hide to apply.
		inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				currentview.getApplicationWindowToken(), 0);
	}

	/**
	 * hide loader
	 */
	public void hideLoader() {
		// Posted to the UI thread so it may be called from network or timer callbacks; loader is
		// set to null even when it was not showing, and any exception from dismiss is ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (loader != null && loader.isShowing()) {
						loader.dismiss();
					}
					loader = null;
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Creates the loader on the UI thread; ProgressDialog.show builds and displays the dialog in
	 * one call, with an empty title.
	 */
	public class LoaderRunnable implements Runnable {
		public String loadingMessage;

		public LoaderRunnable(String message) {
			loadingMessage = message;
		}

		@Override
		public void run() {
			try {
				// If the dialog cannot be shown, the exception is swallowed and loader stays null,
				// which hideLoader already handles.
				loader = ProgressDialog.show(BaseMapMenuActivity.this, "",
						loadingMessage);
			} catch (Exception e) {
				loader = null;
			}
		}
	}

	/**
	 * show Loader
	 * 
	 * @param message
	 */
	public void showLoader(String message) {
		// Safe to call from a background thread, since the dialog is created only inside the
		// posted Runnable.
		runOnUiThread(new LoaderRunnable(message));
	}

	/**
	 * show Error Dialog
	 * 
	 * @param title
	 * @param message
	 */
	public void showDialogMessageOK(String title, String message) {
		// Shows a one-button popup: nobutton is empty so the second button is hidden, and the
		// action key "ok" matches no branch in onButtonYesClick, so pressing OK only dismisses the
		// popup.
		String okText = getResources().getString(R.string.okalertbutton);
		showCustomDialog(BaseMapMenuActivity.this, title, message, okText, "",
				"ok", false);
	}

	/**
	 * Builds and shows the shared popup on the UI thread; the button pressed, the yesFirst flag,
	 * the context type and the action key decide which callback runs.
	 */
	public class PopupRunnable implements Runnable {

		public String popupTitle, popupMessage;
		public String yesText;
		public String noText;
		public Context popupContext;
		public boolean yesFirst = false;
		public String actionKey;

		public PopupRunnable(Context context, String title, String message,
				String yesbutton, String nobutton, String action,
				boolean yesFirststatus) {
			popupContext = context;
			popupTitle = title;
			popupMessage = message;
			yesFirst = yesFirststatus;
			// With yesFirst true the labels swap: the left button shows the nobutton text and the
			// right one the yesbutton text. For the exit dialog ("Yes", "No", "Exit", true), the
			// left button reads "No" and calls onButtonNoClick("Exit"), while the right reads
			// "Yes" and reaches onButtonYesClick("Exit").
			if (yesFirst) {
				yesText = nobutton;
				noText = yesbutton;
			} else {
				yesText = yesbutton;
				noText = nobutton;
			}
			// A null action becomes "", so later equalsIgnoreCase and contains calls on actionKey
			// never see null.
			if (action != null) {
				actionKey = action;
			} else {
				actionKey = "";
			}
		}

		@Override
		public void run() {

			// Only one popup is tracked at a time: an open one is dismissed and the field is
			// replaced by the new dialog.
			if (popupDialog != null && popupDialog.isShowing()) {
				popupDialog.dismiss();
			}
			View container = inflater.inflate(R.layout.custom_common_popup,
					null);

			popupDialog = new PopupDialog(BaseMapMenuActivity.this, container,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			// Cancelable means back or outside touches close the popup without calling any button
			// callback.
			popupDialog.setCancelable(true);
			TextView tvTitle = (TextView) container
					.findViewById(R.id.tvTitlePopup);
			TextView tvMessage = (TextView) container
					.findViewById(R.id.tvMessagePopup);
			Button yesButton = (Button) container.findViewById(R.id.btnYesPopup);
			Button noButton = (Button) container.findViewById(R.id.btnNoPopup);
			Button btnSendMsg = (Button) container.findViewById(R.id.btnSendMsg);

			tvTitle.setTypeface(SwiperAppUtils.boldFont);
			tvMessage.setTypeface(SwiperAppUtils.regularFont);
			yesButton.setTypeface(SwiperAppUtils.regularFont);
			noButton.setTypeface(SwiperAppUtils.regularFont);

			// An empty or null title hides the title view instead of showing a blank line.
			if (popupTitle != null && !popupTitle.equalsIgnoreCase("")) {
				tvTitle.setText("" + popupTitle);
			} else {
				tvTitle.setVisibility(View.GONE);
			}

			tvMessage.setText("" + popupMessage);
			yesButton.setText("" + yesText);
			// An empty second label hides that button, which is how single-button popups are
			// produced.
			if (noText != null && !noText.equalsIgnoreCase("")) {
				noButton.setText("" + noText);
			} else {
				noButton.setVisibility(View.GONE);
			}

			// Left button: when yesFirst is false it is the confirming button, handled by the
			// branches below; when yesFirst is true it carries the "no" label and goes to
			// onButtonNoClick.
			yesButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!yesFirst) {// for No First
						// Store item detail screens and store option screens refresh their data
						// instead of calling onButtonYesClick; both branches reach the dismiss
						// after this if-chain.
						if (popupContext instanceof Transactionstoreitemdetails) {
							((Transactionstoreitemdetails) popupContext)
									.getRefreshData(true);
						} else if (popupContext instanceof OptionsEntry
								&& actionKey != null
								&& actionKey.equalsIgnoreCase("StoreOptions")) {
							((OptionsEntry) popupContext).getRefreshData();
						} else {
							// Every other context dismisses first and then dispatches the action
							// key through onButtonYesClick, returning so the dismiss after the
							// chain is not repeated.
							popupDialog.dismiss();
							// An action key such as "result:3" gives split[1] = "3", so
							// adapter.getResultList(3) runs on the context, which must then be a
							// TransactionResultActivity whose second field is an integer.
							if (actionKey.contains(":")) {
								String[] split = actionKey.split(":");
								if (split != null && split.length > 1) {
									((TransactionResultActivity) popupContext).adapter
											.getResultList(Integer
													.parseInt(split[1]));
								}
							}
							onButtonYesClick(actionKey);
							return;
						}
						popupDialog.dismiss();
					} else {// For Yes First
						// With yesFirst true this button carries the "no" label, so it only
						// dismisses and calls onButtonNoClick.
						popupDialog.dismiss();
						onButtonNoClick(actionKey);
					}

				}
			});

			noButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Right button: with yesFirst false it is the plain "no" button; with yesFirst
					// true it carries the confirming label and follows the same dispatch as the
					// left button.
					if (!yesFirst) {// for No first
						popupDialog.dismiss();
						onButtonNoClick(actionKey);
					} else {
						// Store item detail screens refresh instead of confirming, except for the
						// "Exit" action, which falls through to onButtonYesClick so exiting still
						// works from those screens.
						if (popupContext instanceof Transactionstoreitemdetails
								&& !actionKey.equalsIgnoreCase("Exit")) {
							((Transactionstoreitemdetails) popupContext)
									.getRefreshData(true);
							popupDialog.dismiss();
							return;
						} else {
							popupDialog.dismiss();
							if (actionKey.contains(":")) {
								String[] split = actionKey.split(":");
								if (split != null && split.length > 1) {
									((TransactionResultActivity) popupContext).adapter
											.getResultList(Integer
													.parseInt(split[1]));
								}
							}
							onButtonYesClick(actionKey);
						}
					}

				}
			});

			// The send-message button's parent row is made visible only for the customer signature
			// popup when SMS receipts are on; otherwise that row keeps its layout visibility.
			if (actionKey.equalsIgnoreCase("CustomerSign")
					&& SwiperAppUtils.smsReceiptSettings.smsReceiptOn) {
				((LinearLayout) btnSendMsg.getParent())
						.setVisibility(View.VISIBLE);
			}
			btnSendMsg.setTypeface(SwiperAppUtils.regularFont);
			// Sending a message dismisses the popup first and then runs onButtonSMSClick, which
			// ends the transaction.
			btnSendMsg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupDialog.dismiss();
					onButtonSMSClick();

				}
			});
			// If the popup cannot be shown, for example after the activity window is gone, the
			// exception is ignored and no callback will ever run for it.
			try {
				if (!popupDialog.isShowing()) {
					popupDialog.show();
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * show Custom Dialog
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param yesbutton
	 * @param nobutton
	 * @param action
	 * @param yesFirststatus
	 */
	public void showCustomDialog(Context context, String title, String message,
			String yesbutton, String nobutton, String action,
			boolean yesFirststatus) {
		// Posting to the UI thread lets callers show a popup from any thread; context is used only
		// for the instanceof checks and casts in the button handlers, while the dialog itself is
		// always built on this activity.
		runOnUiThread(new PopupRunnable(context, title, message, yesbutton,
				nobutton, action, yesFirststatus));
	}

	/**
	 * Default handling of a confirmed popup by action key; keys not listed here are ignored, and
	 * subclasses can override to add their own.
	 */
	public void onButtonYesClick(String action) {
		if (action.equalsIgnoreCase("Exit")) {
			Intent i = new Intent();
			i.setAction(SwiperAppUtils.updateAction);
			// Broadcasting updateAction finishes every listening screen that is not locked; this
			// activity then finishes itself in any case.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			sendBroadcast(i);
			finish();
			// Set after finish, which only schedules the close, so the flag is in place before any
			// other screen resumes.
			SwiperAppUtils.isTestMode = true;
		} else if (action.equalsIgnoreCase("newTransaction")) {
			finish();
		} else if (action.equalsIgnoreCase("CustomerSign")) {
			finishTransaction();
		} else if (action.equalsIgnoreCase("Store")) {
			startActivity(new Intent(BaseMapMenuActivity.this,
					AddCategory.class));
			overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
		}
	}

	/**
	 * on button NO clicked
	 */
	public void onButtonNoClick(String action) {

		// Declining a new transaction does nothing; for a customer signature, declining starts the
		// printer screen marked as called from a new transaction and then ends the transaction.
		if (action.equalsIgnoreCase("newTransaction")) {

		} else if (action.equalsIgnoreCase("CustomerSign")) {
			Intent i = new Intent(BaseMapMenuActivity.this,
					ZenratoPrinterActivity.class);
			i.putExtra("CALLFROM", CONSTANTOBJ.NEWTRANSACTION);
			startActivity(i);
			overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			// finishTransaction runs after startActivity, so the printer screen is already
			// launched when the dashboard broadcast closes the other screens.
			finishTransaction();
		}
	}

	public void onButtonSMSClick() {

		Intent i = new Intent(BaseMapMenuActivity.this,
				SendSMSActivity.class);
		// The total is computed at click time and passed as a string extra, before
		// finishTransaction clears the card details and contacts.
		i.putExtra("titleAmount", "" + SwiperAppUtils.getTotalAmount(BaseMapMenuActivity.this));
		startActivity(i);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
		finishTransaction();

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which is why the title and
		// fullscreen flags come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.base_activity_screen);
		// The loader is shown before any views are bound; onResume calls hideLoader, so it is
		// dismissed once the activity resumes.
		showLoader("pleas wait..");
		// The slide listener is set so onSlideCompleted can reset the menu to its top level
		// whenever the panel closes.
		slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		slideHolder.setOnSlideListener(this);
		menuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenu);
		subMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llSubMenu);

		// / set up menu click event start
		homeMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuHome);
		settingsMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuSettings);
		reportsMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuReports);
		logOutMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuLogOut);
		exitMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuExit);
		profileMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuProfile);
		deviceMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuDevicemanage);
		exportsMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuExports);
		kioskMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuKiosk);
		privacyMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuPrivacy);
		aboutMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuAboutOptions);

		((TextView) settingsMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) reportsMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) homeMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) logOutMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) exitMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) profileMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) deviceMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) exportsMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) kioskMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) privacyMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) aboutMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		// Home broadcasts updateAction, closing every unlocked screen including this one, then
		// brings the dashboard forward with CLEAR_TOP so activities above an existing dashboard
		// are removed.
		homeMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(SwiperAppUtils.updateAction);
				sendBroadcast(i);
				Intent i1 = new Intent(BaseMapMenuActivity.this,
						DashBoardActivity.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i1);
			}
		});

		profileMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsProfileActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		deviceMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsDeviceManage.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		settingsMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingsScreen();
			}
		});
		// Reports closes menu screens through a menuAction broadcast and opens the report activity
		// with CLEAR_TOP.
		reportsMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(SwiperAppUtils.menuAction);
				sendBroadcast(i);
				Intent i1 = new Intent(BaseMapMenuActivity.this,
						TransactionReportActivity.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i1);

			}
		});
		exportsMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exports needs a network connection; without one only an OK popup is shown and no
				// activity is started.
				if(NetUtils.isNetworkAvailable(BaseMapMenuActivity.this)){
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						TransactionBackupActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			} else
				showDialogMessageOK(
						"",
						" A connection to the Internet could not be established. Please check your settings.");
			}
		});
		kioskMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						CPEventAutoAttendantSettings.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});
		privacyMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsPrivacyActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		aboutMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();
				Intent i = new Intent(BaseMapMenuActivity.this,
						MenuSettingsAboutActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});

		// Log out deletes every stored account row before broadcasting updateAction and returning
		// to the login screen with CLEAR_TOP, then finishes this screen.
		logOutMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountInfoDao infoTable = new AccountInfoDao();
				infoTable.DeleteAll();
				Intent i = new Intent();
				i.setAction(SwiperAppUtils.updateAction);
				sendBroadcast(i);
				Intent i1 = new Intent(BaseMapMenuActivity.this,
						LoginActivity.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i1);
				finish();
			}
		});

		exitMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is toggled closed before the popup so the dialog is not covered by the
				// open panel; the popup uses yesFirst true, as traced in PopupRunnable.
				slideHolder.toggle();
				showCustomDialog(
						BaseMapMenuActivity.this,
						getResources().getString(R.string.alertExit),
						getResources().getString(R.string.areyousure), "Yes",
						"No", "Exit", true);
			}
		});

		/* ///////////// Timer function */
		if (SwiperAppUtils.appSettings != null) {
			// The timer is global: any timer left by a previous screen is cancelled before this
			// activity installs its own, with itself as listener for onFinish and onTimeChanged.
			SwiperAppUtils.appSettings.cancel();
		}
		SwiperAppUtils.appSettings = new AppPreferences(18000000L, 50000L, this);
		new PreferenceStore(this.getApplicationContext());

		mainScrollView = (ScrollView) findViewById(R.id.svMain);
		bodyLayout = (LinearLayout) findViewById(R.id.llBody);
		middleLayout = (LinearLayout) findViewById(R.id.llMiddle);
		listView = (ListView) findViewById(R.id.listView);
		backButton = (Button) findViewById(R.id.btnBack);
		nextButton = (Button) findViewById(R.id.btnNext);
		backButton.setTypeface(SwiperAppUtils.regularFont);
		nextButton.setTypeface(SwiperAppUtils.regularFont);
		helpButton = (TextView) findViewById(R.id.btnHelp);
		helpButton.setVisibility(View.VISIBLE);
		helpButton.setBackgroundResource(R.drawable.menubutton);
		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SwiperAppUtils.isPinVerified) {
					showalertforlogin();
				} else {
					slideHolder.toggle();
					menuLayout.setVisibility(View.VISIBLE);
					subMenuLayout.setVisibility(View.GONE);
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		eventNameDateLayout = (LinearLayout) findViewById(R.id.llEventNameandDate);
		eventNameView = (TextView) findViewById(R.id.tvEventName);
		eventDateView = (TextView) findViewById(R.id.tvEventDate);

		subTitleLayout = (LinearLayout) findViewById(R.id.llSubTitle);
		subTitleView = (TextView) findViewById(R.id.tvSubTitle);

		LinearLayout llCartLayout = (LinearLayout) findViewById(R.id.llCart);
		LinearLayout llCaseRegLayout = (LinearLayout) findViewById(R.id.llCashReg);
		TextView tvNoOfitems = (TextView) findViewById(R.id.tvNoOfitems);
		settingTitleView = (TextView) findViewById(R.id.tvsettingTitle);

		LinearLayout mSaveLayout = (LinearLayout) findViewById(R.id.llsavechanges);
		saveButtonLayout = (LinearLayout) findViewById(R.id.llbtnSaveinsavechnges);
		cancelButton = (Button) findViewById(R.id.btncancelinsavechnges);

		subTitleView.setTypeface(SwiperAppUtils.boldFont);
		settingTitleView.setTypeface(SwiperAppUtils.boldFont);
		cancelButton.setTypeface(SwiperAppUtils.boldFont);
		eventNameView.setTypeface(SwiperAppUtils.boldFont);
		eventDateView.setTypeface(SwiperAppUtils.regularFont);
		((TextView) saveButtonLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.boldFont);

		// The inflater must be set before any of the show*Screen methods, PopupRunnable or
		// showalertforlogin run, as all of them inflate through this field.
		inflater = getLayoutInflater();

		mapLayout = (RelativeLayout) inflater.inflate(R.layout.activity_map,
				null);

		// Requests the GoogleMap from the map fragment
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		// The map arrives asynchronously through onMapReady; until then googleMap is null and
		// setUpMap does nothing.
		mapFragment.getMapAsync(this);

		mapViewFooter = (ViewGroup) inflater.inflate(R.layout.activity_mapview,
				listView, false);
		attendeesStatusView = (ViewGroup) inflater.inflate(
				R.layout.event_attendeesstatus, listView, false);
		// The attendee status header and the map footer are added as non-selectable rows, so they
		// never trigger the list's item click handling.
		listView.addHeaderView(attendeesStatusView, null, false);
		listView.addFooterView(mapViewFooter, null, false);

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel behaves exactly like back, which finishes this activity.
				backButton.performClick();
			}
		});

		// initializes runs here with all shared views bound, and runs again in onResume after the
		// body layouts are emptied.
		initializes();
		Handler handler = new Handler();
		// Posting loadData to the main thread Handler makes it run on a later pass of the message
		// loop, after onCreate has returned, rather than inside it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 5);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering a receiver that was never registered throws, so the exception is
			// caught and printed instead of crashing onDestroy.
			unregisterReceiver(finishReceiver);
		} catch (Exception ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Timer expiry: cancels and clears the shared timer, closes unlocked screens through
	 * updateAction, finishes this one and sets the test-mode flag, the same end state as
	 * confirming Exit.
	 */
	@Override
	public void onFinish() {
		if (SwiperAppUtils.appSettings != null) {
			SwiperAppUtils.appSettings.cancel();
		}
		SwiperAppUtils.appSettings = null;
		Intent i = new Intent();
		i.setAction(SwiperAppUtils.updateAction);
		sendBroadcast(i);
		finish();
		SwiperAppUtils.isTestMode = true;
	}

	/**
	 * Left empty; no countdown display is driven by the timer here.
	 */
	@Override
	public void onTimeChanged(long timeLeftInMilliseconds) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the side menu, or the auto-attendant exit prompt when a PIN
		// has been verified; returning true consumes the key either way.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (SwiperAppUtils.isPinVerified) {
				showalertforlogin();
			} else {
				slideHolder.open();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Called by the map fragment once the map exists, and called again from getMapView to redraw
	 * with new coordinates.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		this.googleMap = map;
		setUpMap();

	}

	/**
	 * Written by getMapView and read by setUpMap; while latitude is still 0, setUpMap draws
	 * nothing.
	 */
	public double latitude = 0, longitude = 0;
	public String markerTitle = "";

	/**
	 * Stores the location, moves the single inflated mapLayout into the footer container and
	 * redraws the marker.
	 */
	public void getMapView(double lati, double longi, String Title) {

		this.latitude = lati;
		this.longitude = longi;
		this.markerTitle = Title;

		LinearLayout mapFilterLayout = (LinearLayout) mapViewFooter
				.findViewById(R.id.llmapcont);
		// Removing all views first detaches mapLayout from this container, so calling getMapView
		// again does not add a view that already has a parent.
		mapFilterLayout.removeAllViews();
		mapFilterLayout.addView(mapLayout);

		ImageView iv = (ImageView) mapLayout.findViewById(R.id.transparent_image);
		// Keeps the list from scrolling while the map is being dragged
		iv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {

				// On down and move the list is told not to intercept, and returning false passes
				// the touch on so the map underneath receives the drag.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					listView.requestDisallowInterceptTouchEvent(true);
					return false;
				// On release the list may intercept again; returning true consumes the up event
				// and any other action.
				case MotionEvent.ACTION_UP:
					listView.requestDisallowInterceptTouchEvent(false);
					return true;
				default:
					return true;
				}
			}
		});
		// If the map has not arrived yet, googleMap is null and setUpMap skips drawing; the later
		// async onMapReady then draws the stored location.
		onMapReady(googleMap);

	}

	/**
	 * Adds the marker and moves the camera to it
	 */
	public void setUpMap() {
		// A latitude of exactly zero is treated as "no location", so points on the equator are
		// never drawn; the null check covers calls made before getMapAsync has
		// delivered the map.
		if (latitude != 0 && googleMap != null) {
			// Clearing first keeps only one marker on the map when the location changes.
			googleMap.clear();

			googleMap.setMapType(4);

			LatLng latLng = new LatLng(latitude, longitude);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.title(markerTitle);
			markerOptions.icon(BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.ico_carte_pin)));
			googleMap.addMarker(markerOptions);
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setAllGesturesEnabled(true);
			googleMap.setTrafficEnabled(true);
			// Centres on the marker at zoom 16 with zero tilt and bearing, and animates the camera
			// there rather than jumping.
			CameraPosition cameraPosition = new CameraPosition(latLng, 16, 0, 0);

			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
	}

	/**
	 * When the panel finishes closing, the menu is reset to its top level so the next open never
	 * shows a stale sub-screen.
	 */
	@Override
	public void onSlideCompleted(boolean opened) {
		if (!opened && menuLayout != null) {
			menuLayout.setVisibility(View.VISIBLE);
			subMenuLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		// Emptying both layouts before initializes keeps views added on an earlier resume from
		// being duplicated.
		middleLayout.removeAllViews();
		bodyLayout.removeAllViews();
		initializes();
		hideLoader();
		IntentFilter filter = new IntentFilter();

		filter.addAction(SwiperAppUtils.updateAction);
		// Only the default receiverMode also closes this screen on dashboard broadcasts.
		if (receiverMode == 123)
			filter.addAction(SwiperAppUtils.dashboardAction);
		registerReceiver(finishReceiver, filter);
		// A new timer replaces any shared one on every resume, and onPause calls start on it; when
		// screen A pauses and screen B resumes, A's started timer is cancelled and B installs a
		// fresh one.
		if (SwiperAppUtils.appSettings != null) {
			SwiperAppUtils.appSettings.cancel();
		}
		SwiperAppUtils.appSettings = new AppPreferences(18000000L, 50000L, this);

		super.onResume();
	}

	/* Call On Pause Function */
	@Override
	public void onPause() {
		// Starts the shared timer only if one exists; after onFinish has cleared it, nothing is
		// started until the next resume creates one.
		if (SwiperAppUtils.appSettings != null) {
			SwiperAppUtils.appSettings.start();
		}

		super.onPause();
	}

	/**
	 * Confirmation shown instead of the menu once a PIN has been verified; it builds its own
	 * Dialog rather than using popupDialog, so it never replaces or is replaced by the shared
	 * popup.
	 */
	public void showalertforlogin() {
		final Dialog dialog = new Dialog(BaseMapMenuActivity.this);

		LinearLayout llLayout = (LinearLayout) inflater.inflate(
				R.layout.custom_common_popup, null);
		llLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The no-title feature must be requested before setContentView on the dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(llLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
		final TextView tvTitle = (TextView) llLayout
				.findViewById(R.id.tvTitlePopup);
		final TextView tvMessage = (TextView) llLayout
				.findViewById(R.id.tvMessagePopup);
		Button yesbutton = (Button) llLayout.findViewById(R.id.btnYesPopup);
		Button nobutton = (Button) llLayout.findViewById(R.id.btnNoPopup);

		tvTitle.setText(getResources().getString(R.string.exitautoattendant));
		tvMessage.setText(getResources().getString(R.string.areyousure));

		// Confirming dismisses the dialog and opens the auto-attendant login screen without
		// finishing this activity.
		yesbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(BaseMapMenuActivity.this,
						LoginAutoAttendyActivity.class);
				startActivity(i);
			}
		});

		nobutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
}
