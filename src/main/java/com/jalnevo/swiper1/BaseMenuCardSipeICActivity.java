/*
 * Supplies an abstract base Activity for payment screens: a slide-out menu with its settings
 * submenus, shared popup dialogs, the payment request with its local transaction record, and a
 * Bluetooth card reader that handles chip insertions and magnetic swipes. Subclasses fill in
 * initializes, loadData, initializesManualView and refreshEntryDetails. onCreate calls initializes
 * directly and posts loadData a few milliseconds later. Most payment state lives in static
 * SwiperAppUtils fields and in the static sppHandler, so screens pass data to each other through
 * them rather than through intents. A payment goes through paymentRequest, which stores a pending
 * row with saveTransaction on a worker thread, sends the request, then updates the row and shows a
 * result popup whose buttons lead to onButtonYesClick, onButtonNoClick or onButtonSMSClick. A card
 * event goes from onCardDetected to readCard or the swipe parser, then to getSwiperDetailsIMAG,
 * which stores the card and calls initializesManualView.
 */
package com.jalnevo.swiper1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.swiper1.common.CONSTANTOBJ;
import com.jalnevo.swiper1.cpevents.CPEventAutoAttendantSettings;
import com.jalnevo.swiper1.cpevents.CPEventsCheckInOutSettings;
import com.jalnevo.swiper1.cpevents.CPEventsSettings;
import com.jalnevo.swiper1.objects.Preauthorizationobj;
import com.jalnevo.swiper1.objects.TransactionItem;
import com.jalnevo.swiper1.objects.TransactionObject;
import com.jalnevo.swiper1.shoutout.ShoutoutBaseActivity;
import com.jalnevo.swiper1.shoutout.ShoutoutSplashActivity;
import com.jalnevo.swiper1.widget.SlideHolder;
import com.symevan.Settings;
import com.symevan.emv.EMVApp;
import com.symevan.emv.EMVCapk;
import com.symevan.emv.EMVConstants;
import com.symevan.emv.EMVListener;
import com.symevan.emv.EMVParam;
import com.symevan.emv.EMVResponse;
import com.symevan.emv.EMVRevoc;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;
import com.symevan.spp.SppHandler;
import com.symevan.spp.SppListener;
import com.symevan.utils.StringUtils;

import app.SwiperAppUtils;
import app.PreferenceStore;
import com.symevan.utils.NetUtils;
import app.database.AccountInfoDao;
import app.database.CPEventDao;
import app.database.CheckInDao;
import app.database.CheckInRecordStore;
import app.database.EventAttendeeDao;
import app.database.SettingsDao;
import app.database.SyncLogDao;
import app.database.TransactionDao;
import app.net.RequestBuilder;
import app.net.SalesForceClient;
import app.parser.OperationResultHandler;
import app.payment.AccountInfo;
import app.payment.CardDetails;
import app.payment.Contact;
import app.payment.ConnectCampaignForm;
import app.payment.ConnectCampaignInfo;
import app.payment.QuestionAnswer;
import app.payment.RecurringPlan;
import app.payment.ResponseFlags;
import app.payment.SmsSettings;
import app.payment.StoreSettings;
import app.shoutout.ShoutoutClient;
import timer.AppPreferences;
import timer.TimerListener;
import app.util.PaymentUtils;
import app.util.PopupDialog;
import app.util.ScreenUtils;

import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SalesForceClient response callback, the timer listener, the slide menu listener
 * and both reader listeners, so one instance receives network, timeout, menu and card events.
 * Subclasses must supply the four abstract methods, which the base class calls at fixed points in
 * its own flow.
 */
@SuppressWarnings("unchecked")
public  abstract class BaseMenuCardSipeICActivity extends Activity implements SalesForceClient.ResponseCallback,
		TimerListener,SlideHolder.OnSlideListener,
		SppListener, EMVListener {
	/**
	 * Reader popup built by showPopupIMAG. A successful read or the cancel button dismisses it,
	 * and connectToDevice shows its failure message only while this popup is on screen.
	 */
	public PopupDialog imagDialog = null;
	public PopupWindow popupWindow=null;
	 /**
	  * Set on the UI thread by ProgressRunnable and cleared by hideLoader. It stays null when
	  * ProgressDialog.show throws, and hideLoader checks for that before dismissing.
	  */
	 public ProgressDialog loaderDialog;
	 public InputMethodManager inputMethodManager;
	 public LinearLayout bodyLayout;
	 public  SlideHolder slideHolder;
	 /**
	  * Filled in onCreate from the slideHolder view tree. Each row is a LinearLayout whose child
	  * at index 1 is the label TextView that gets the regular font.
	  */
	 public  LinearLayout menuLayout, subMenuLayout, homeMenuLayout,
	 settingsMenuLayout, reportsMenuLayout, logOutMenuLayout,
	 exitMenuLayout, shoutOutMenuLayout, shoutOutLibMenuLayout,
	 profileMenuLayout, deviceManageMenuLayout, exportsMenuLayout,
	 kioskMenuLayout, privacyMenuLayout, aboutMenuLayout;
	 /**
	  * commonDialog is one slot shared by CommonPopupRunnable, PaymentPopupRunnable and
	  * showExitCodeDialog. Each of them dismisses whatever is showing in it before building its
	  * own, so only one of these popups is visible at a time. sharePopupDialog is used by
	  * showPreAuthorizedPopup alone.
	  */
	 public PopupDialog commonDialog,   sharePopupDialog;
	 /**
	  * Built by the field initializer while the Activity is constructed on the main thread, so it
	  * posts to the main looper; readCard uses it to clear isReading 200 ms after a failed chip
	  * read.
	  */
	 public Handler delayHandler = new Handler();
	 /**
	  * Bound in onCreate to the looper of the calling thread, which for an Activity is the main
	  * one; readCard posts its tag parsing here so views and dialogs are touched on that thread.
	  */
	 public Handler uiHandler;
	 /**
	  * Static, so every screen of this type shares one reader connection. The first onCreate
	  * creates it; each instance adds itself as a listener in onCreate and removes itself in
	  * onDestroy. The connection is closed before each reconnect and before the device management
	  * screen opens.
	  */
	 public static SppHandler sppHandler;
	 /**
	  * Created per activity around the shared sppHandler; connectToDevice calls its writeGetSN
	  * once a connection succeeds.
	  */
	 public Settings swiperSettings;
	 public boolean isScanning = false;
	 public View imagPopupView;
	 public ScrollView mainScrollView;
	 public TextView subTitle, subTitleTotal;
	 public LinearLayout subTitleLayout;
	 public LinearLayout swiperStartLayout, saveChangesLayout,
	 saveChangesButtonLayout;
	 public Button cancelSaveButton, backButton, nextButton, popupCancelButton;
	 public LinearLayout swipeLayout,   cartLayout,  scanLayout,cardOnFileLayout;
	 public ImageView swiperIcon;
	 public TextView helpButton;
	 public LinearLayout optionsLayout;

	 public LayoutInflater inflater;
	 /**
	  * saveTransaction stores this value as the transactionId of a row saved before any result
	  * exists, and getTransactionUpdateID passes it to UpdateTransactionResult as the second
	  * argument.
	  */
	 public static String defaultPin = "123456";
	 /**
	  * One DAO per activity: saveTransaction inserts through it and getTransactionUpdateID updates
	  * the same record through it.
	  */
	 public TransactionDao transactionRepository = new TransactionDao();
	 /**
	  * Guard so readCard starts one chip read at a time. readCard sets it; getSwiperDetailsIMAG
	  * clears it, and a read with no usable PAN clears it 200 ms later through delayHandler.
	  */
	 public boolean  isReading;
	 /**
	  * Cancelable setting that CommonPopupRunnable applies to every action except the two success
	  * actions, which are never cancelable. Its default of false keeps those popups non-cancelable
	  * unless a subclass changes it.
	  */
	 public boolean cancelableFlag = false;
	/**
	 * Set by onPause and cleared by onResume; onCardDetected drops reader events while it is true,
	 * so a card used while another screen is in front is not read by this one.
	 */
	public boolean isPaused;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Gives each new screen of this type fresh campaign info and form objects before anything
		// else in onCreate reads them.
		SwiperAppUtils.campaignInfo.setConnectCampaign(new ConnectCampaignInfo());
		SwiperAppUtils.campaignForm.setConnectCampaignForm(new ConnectCampaignForm());
		
		// Window features must be requested before setContentView, otherwise Android throws when
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.base_activity_screen);	
		// Registering this activity as the slide listener sends menu open and close events to
		// onSlideCompleted, which resets the menu to its top level after a close.
		slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		slideHolder.setOnSlideListener(this);
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		// The typeface calls below cast child 1 of each menu row to TextView, so every row layout
		// needs its label at that index or onCreate fails with a ClassCastException.
		menuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenu);
		subMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llSubMenu);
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

		shoutOutMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuShoutOut);
		shoutOutLibMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuShoutOutLib);
		profileMenuLayout = (LinearLayout) slideHolder
				.findViewById(R.id.llMenuProfile);

		deviceManageMenuLayout = (LinearLayout) slideHolder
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
		((TextView) deviceManageMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) exportsMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) kioskMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		((TextView) privacyMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) aboutMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) shoutOutMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		((TextView) shoutOutLibMenuLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		// Home sends updateAction first, then opens the dashboard with FLAG_ACTIVITY_CLEAR_TOP, so
		// when a dashboard is already in the task it comes back to the top and the activities
		// above it, this one included, are finished.
		homeMenuLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setAction(SwiperAppUtils.updateAction);
				sendBroadcast(mIntent);

				Intent intent = new Intent(BaseMenuCardSipeICActivity.this, DashBoardActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// Most menu rows call FinishMenuActivity before starting their screen, so the menuAction
		// broadcast goes out ahead of the new activity; the receivers of that broadcast are
		// registered outside this class.
		profileMenuLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				FinishMenuActivity();
				Intent Intent = new Intent(BaseMenuCardSipeICActivity.this,
						MenuSettingsProfileActivity.class);
				startActivity(Intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});
		// Closes the shared reader connection before opening device management, so that screen
		// starts without an open link on the static handler.
		deviceManageMenuLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				SppHandler temp = sppHandler;
				if(temp!=null)
					sppHandler.close();
				 
				FinishMenuActivity();

				Intent intent = new Intent(BaseMenuCardSipeICActivity.this,
						MenuSettingsDeviceManage.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});
		// Settings swaps the contents of the slide menu in place through showSettingsMenu instead
		// of starting an activity.
		settingsMenuLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSettingsMenu();
			}
		});
		// Reports mirror Home: the menuAction broadcast goes out, then the report screen opens
		// with FLAG_ACTIVITY_CLEAR_TOP.
		reportsMenuLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent mIntent = new Intent();
				mIntent.setAction(SwiperAppUtils.menuAction);
				sendBroadcast(mIntent);

				Intent intent = new Intent(BaseMenuCardSipeICActivity.this,TransactionReportActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		// The backup screen opens only when NetUtils reports a network; otherwise a plain OK popup
		// is shown and the menu stays where it is.
		exportsMenuLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				if (NetUtils
						.isNetworkAvailable(BaseMenuCardSipeICActivity.this)) {
					FinishMenuActivity();
					Intent intent = new Intent(BaseMenuCardSipeICActivity.this,TransactionBackupActivity.class);
					startActivity(intent);					
					overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
					
				} else {					
					showDialogMessageOK(
							"",
							" A connection to the Internet could not be established. Please check your settings.");
				}
			}
		});

		

		// When ShoutoutBaseActivity.isActive is already set the menu just closes. Otherwise a
		// network is required, and ShoutoutTask loads the account's shoutout config in the
		// background and decides in onPostExecute whether to open the splash screen.
		shoutOutMenuLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (!ShoutoutBaseActivity.isActive) {
					if (NetUtils
							.isNetworkAvailable(BaseMenuCardSipeICActivity.this)) {
						slideHolder.close();
						BaseMenuCardSipeICActivity.this.new ShoutoutTask().execute(SwiperAppUtils.accountId);
					} else {
						showDialogMessageOK("",
								" A connection to the Internet could not be established. Please check your settings.");
					}
				} else
					slideHolder.close();
			}
		});

		kioskMenuLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				FinishMenuActivity();

				Intent intent = new Intent(BaseMenuCardSipeICActivity.this,
						CPEventAutoAttendantSettings.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});
		privacyMenuLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				FinishMenuActivity();

				Intent intent = new Intent(BaseMenuCardSipeICActivity.this,
						MenuSettingsPrivacyActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});
		aboutMenuLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				FinishMenuActivity();

				Intent intent = new Intent(BaseMenuCardSipeICActivity.this,
						MenuSettingsAboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});
		// Log out deletes every stored account row, broadcasts updateAction, turns test mode back
		// on and opens the login screen as a new task with no history. finishTransaction then
		// resets the shared card, pre-authorization and contacts and finishes this activity.
		logOutMenuLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Clear User table details
				AccountInfoDao repository = new AccountInfoDao();
				repository.DeleteAll();

				Intent mIntent = new Intent();
				mIntent.setAction(SwiperAppUtils.updateAction);
				sendBroadcast(mIntent);

				SwiperAppUtils.isTestMode = true;
				Intent loginIntent = new Intent(BaseMenuCardSipeICActivity.this,
						LoginActivity.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(loginIntent);

				finishTransaction();

			}
		});
		// Closes the menu and asks for confirmation with swapButtons true. Tracing
		// CommonPopupRunnable: yesText becomes "No" and noText becomes "Yes", so the "Yes" label
		// lands on the no button view, whose listener sees the swap and calls
		// onButtonYesClick("Exit").
		exitMenuLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slideHolder.toggle();
				showCustomDialog(BaseMenuCardSipeICActivity.this, getResources()
						.getString(R.string.alertExit), getResources()
						.getString(R.string.areyousure), "Yes", "No", "Exit",
						true);

			}
		});
		
		// SwiperAppUtils.appSettings holds one timer for the whole app, so any timer left by an
		// earlier screen is cancelled before it is replaced. The first argument is 1000*60*300 =
		// 18,000,000, and this activity, a TimerListener, is passed as the third.
		if(SwiperAppUtils.appSettings!=null)
			SwiperAppUtils.appSettings.cancel();
	     SwiperAppUtils.appSettings = new AppPreferences(1000*60*300, 50000,BaseMenuCardSipeICActivity.this);
		// preferences must be set here because onResume, showPopupIMAG, getSwiperDetailsIMAG and
		// the exit code check all read the saved reader address, reader name or code from it.
		preferences = new PreferenceStore(getApplicationContext());	
		mainScrollView = (ScrollView) findViewById(R.id.svMain);
		bodyLayout = (LinearLayout) findViewById(R.id.llBody);
		LinearLayout middleLayout = (LinearLayout) findViewById(R.id.llMiddle);	
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		backButton = (Button) findViewById(R.id.btnBack);
		nextButton = (Button) findViewById(R.id.btnNext);
		helpButton = (TextView) findViewById(R.id.btnHelp);
		scanLayout=(LinearLayout) findViewById(R.id.btnScan);
		swipeLayout=(LinearLayout) findViewById(R.id.btnswipe);
		cardOnFileLayout=(LinearLayout) findViewById(R.id.btnCardOnFile);
		swiperStartLayout = (LinearLayout) findViewById(R.id.llstartswiper);	
		//Help Button
		helpButton.setVisibility(View.VISIBLE);	
		helpButton.setBackgroundResource(R.drawable.menubutton);
		// While isPinVerified is set, help asks for the exit code instead of opening the menu.
		// Otherwise it toggles the menu and resets it to the top level, hiding any submenu left
		// open from before.
		helpButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (SwiperAppUtils.isPinVerified) {
					showExitCodeDialog();
				} else {
					slideHolder.toggle();
					menuLayout.setVisibility(View.VISIBLE);
					subMenuLayout.setVisibility(View.GONE);
				}

			}
		});

		// First slide menu should be closed
		slideHolder.close();
		//SlideHolder on touch to close.
		slideHolder.setOnTouchListener(new View.OnTouchListener() {

			// Closes an open menu on any touch and returns false, so the touch still reaches
			// normal handling such as scrolling or button clicks.
			public boolean onTouch(View v, MotionEvent arg1) {
				if (slideHolder.isOpened()) {
					slideHolder.close();
				}
				return false;

			}
		});
		// Same close-on-touch rule for the scroll area that holds the screen body.
		mainScrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent arg1) {
				if (slideHolder.isOpened()) {
					slideHolder.close();
				}

				return false;

			}
		});
		
		// With a verified PIN, SlideHolder's touch interception is turned off; the help button and
		// the menu key then lead to showExitCodeDialog rather than the menu.
		if (SwiperAppUtils.isPinVerified) {
			slideHolder.setAllowInterceptTouch(false);
		}
		// Navigation Buttons
		backButton.setTypeface(SwiperAppUtils.regularFont);
		nextButton.setTypeface(SwiperAppUtils.regularFont);
		// Back clears the shared card and pre-authorization before finishing, so those fields are
		// empty for whichever screen comes next.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SwiperAppUtils.cardDetails = null;
				SwiperAppUtils.preAuthorization = new Preauthorizationobj();
				finish();
			}
		});

		// Subtitle

		subTitleLayout = (LinearLayout) findViewById(R.id.llSubTitle);
		subTitle = (TextView) findViewById(R.id.tvSubTitle);		
		subTitleTotal = (TextView) findViewById(R.id.tvSubTitleTotal);

		cartLayout = (LinearLayout) findViewById(R.id.llCart);

		TextView settingTitle = (TextView) findViewById(R.id.tvsettingTitle);

		swiperStartLayout = (LinearLayout) findViewById(R.id.llstartswiper);
		saveChangesLayout = (LinearLayout) findViewById(R.id.llsavechanges);
		saveChangesButtonLayout = (LinearLayout) findViewById(R.id.llbtnSaveinsavechnges);
		cancelSaveButton = (Button) findViewById(R.id.btncancelinsavechnges);
		subTitleTotal.setTypeface(SwiperAppUtils.boldFont);
		subTitleTotal.setVisibility(View.VISIBLE);
		subTitle.setVisibility(View.GONE);

		subTitle.setTypeface(SwiperAppUtils.boldFont);
		cancelSaveButton.setTypeface(SwiperAppUtils.boldFont);
		((TextView) saveChangesButtonLayout.getChildAt(1))
				.setTypeface(SwiperAppUtils.boldFont);
		((TextView) scanLayout.getChildAt(1))
		.setTypeface(SwiperAppUtils.boldFont);
		
		((TextView) swipeLayout.getChildAt(1))
		.setTypeface(SwiperAppUtils.boldFont);
		
		((TextView) cardOnFileLayout.getChildAt(1))
		.setTypeface(SwiperAppUtils.boldFont);	
		
		// The cart area shows the card icon as a background, with the child views of that icon
		// container removed.
		cartLayout.setVisibility(View.VISIBLE);
		((LinearLayout) cartLayout.getChildAt(0))
				.setBackgroundResource(R.drawable.payment_credit_card_icon);
		((LinearLayout) cartLayout.getChildAt(0)).removeAllViews();

		inflater = getLayoutInflater();
		// Cancel reuses Back, so it clears the same shared card state before finishing.
		cancelSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backButton.performClick();
				
			}
		});

		// initializes runs now, after the base views are bound and before the reader handler is
		// set up. loadData is posted with a 5 ms delay, so it runs in a later main-thread message
		// after onCreate has returned.
		initializes();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 5);
		
		// The handler is static and built with the application object, so it outlives any single
		// screen and is created once per process; debug output and APDU display are off and
		// Bluetooth mode is on.
		if(sppHandler == null){
	        sppHandler = new SppHandler(MyApplication.getInstance());
	        sppHandler.setDebug(false);
	        sppHandler.setShowAPDU(false);
	        sppHandler.setBlueTooth(true);
	    }
	    
	    // Each activity builds its own Settings wrapper around the shared handler.
	    swiperSettings = new Settings(sppHandler);
	    uiHandler = new Handler(Looper.myLooper());

	    
	    // Each instance registers for reader and EMV events here; onDestroy removes both
	    // registrations again.
	    sppHandler.addSppListener(this);
	    sppHandler.addEMVListener(this);	
	    
	}

	/**
	 * Store for the saved reader address and name and the exit code, keyed by user and account;
	 * assigned in onCreate.
	 */
	public PreferenceStore preferences;
	@Override
	public void onPause() {
		// Marks the screen paused so onCardDetected ignores the reader, then starts the shared
		// timer. onResume cancels it and builds a new one, which is started again at the next
		// onPause.
		isPaused=true;
		if(SwiperAppUtils.appSettings!=null)
			SwiperAppUtils.appSettings.start();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Reconnects the reader only when the chosen reader type matches the Bluetooth string
		// resource, compared ignoring case.
		isPaused=false;
		if(SwiperAppUtils.readerType.equalsIgnoreCase(getResources().getString(R.string.swiperBlueTooth)))
		bluetoothconnectDirectly();
		// Only one timer exists at a time: the old one is cancelled before the new one is made.
		if(SwiperAppUtils.appSettings!=null)
			SwiperAppUtils.appSettings.cancel();
		SwiperAppUtils.appSettings = new AppPreferences(1000*60*300, 50000,BaseMenuCardSipeICActivity.this);
		super.onResume();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
	}
	
	/**
	 * Broadcasts menuAction. Menu handlers send it before opening a settings or menu screen, and
	 * ShoutoutTask sends it before the splash screen.
	 */
	public void FinishMenuActivity() {
		Intent mIntent = new Intent();
		mIntent.setAction(SwiperAppUtils.menuAction);
		sendBroadcast(mIntent);
	}

	/**
	 * Unregisters this screen from the shared handler but leaves the connection open, since other
	 * screens use the same static handler. Exceptions here are swallowed so onDestroy still
	 * reaches super.
	 */
	@Override
	public void onDestroy() {
		try {
			if( sppHandler!=null){
				sppHandler.removeSppListener(this);
				sppHandler.removeEMVListener(this);
			}
		} catch(Exception e) {}
		super.onDestroy();
	}

	/**
	 * Returns "fullName;email;phone" for the selected contact, or "" when none is selected. Every
	 * contact is checked, so with several selected the last one wins; an exception while building
	 * the string keeps the earlier value. A contact named A B gives "A B;email;phone".
	 */
	public String getSelectedSalesForceContactInfo() {

		String info = "";
		if (SwiperAppUtils.contacts != null
				&& SwiperAppUtils.contacts.size() > 0)
			for (int i = 0; i < SwiperAppUtils.contacts.size(); i++) {

				if (SwiperAppUtils.contacts.get(i).selected) {

					try {

						info = SwiperAppUtils.contacts.get(i)
								.getFullname()
								+ ";"
								+ SwiperAppUtils.contacts.get(i).email
								+ ";"
								+ SwiperAppUtils.contacts.get(i).phone;

					} catch (Exception ex) {		

					}

				}

			}
		return info;
	}

	/**
	 * Ends the current payment flow. The dashboard broadcast is skipped during a reversal; in
	 * every case sync is flagged as needed, the shared card, pre-authorization and contacts are
	 * reset, and the activity finishes.
	 */
	public void finishTransaction() {
		if(!SwiperAppUtils.isReversal){
		Intent mIntent = new Intent();
		mIntent.setAction(SwiperAppUtils.dashboardAction);
		sendBroadcast(mIntent);
		}

		SwiperAppUtils.isSyncRequired = true;

		SwiperAppUtils.cardDetails = null;
		SwiperAppUtils.preAuthorization = new Preauthorizationobj();

		SwiperAppUtils.contacts = new Vector<Contact>();		

		finish();
	}

	/**
	 * Returns ", " after a non-empty first name and "" otherwise, so callers can join name parts
	 * without a stray comma. Example: "A" gives ", " while null or "" gives "".
	 */
	public String getCommaSeparater(String firstName) {
		if (firstName != null && !firstName.equalsIgnoreCase(""))
			return ", ";
		else
			return "";
	}

	/**
	 * Called by paymentRequest when the error message contains "decline", so a subclass can reset
	 * its entry fields for another try.
	 */
	public abstract void refreshEntryDetails();

	/**
	 * Hides the soft keyboard for the window that v belongs to.
	 */
	public void hideKeyboard(View v) {
		// hide keyboard
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Called once from onCreate after the base views are found and before the reader handler is
	 * set up, so subclass views exist but sppHandler may still be null on the first launch.
	 */
	public abstract void initializes();

	/**
	 * Runs from a Handler post 5 ms after onCreate, on the main thread.
	 */
	public abstract void loadData();
	
	/**
	 * Called after a card is read successfully and when the reader popup is cancelled, so the
	 * subclass can show the read card or switch to manual entry.
	 */
	public abstract void initializesManualView();

	/**
	 * Shows the progress dialog through runOnUiThread, so a worker thread may call it; if showing
	 * fails, loaderDialog stays null.
	 */
	public void showLoader(String message) {
		runOnUiThread(new ProgressRunnable(message));
	}

	/**
	 * Dismisses and drops the loader on the UI thread; a dialog that is already gone or a
	 * torn-down window is ignored.
	 */
	public void hideLoader() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (loaderDialog != null && loaderDialog.isShowing())
						loaderDialog.dismiss();

					loaderDialog = null;
				} catch (Exception ex) {
					
				}
			}
		});
	}

	
	/**
	 * Refreshes the shared currentTransactionObject after a response. With a result it takes the
	 * transaction number and result data; without one the id becomes "" and the status "Pending "
	 * plus lastStatus when set. Example: no result and lastStatus "Timeout" give "Pending
	 * Timeout".
	 */
	public void getTransactionUpdateID() {
		if (SwiperAppUtils.lastOperationResult != null) {
			SwiperAppUtils.currentTransactionObject.transactionId = SwiperAppUtils.lastOperationResult.TransactionNumber;

			SwiperAppUtils.currentTransactionObject.paymentStatus = SwiperAppUtils.lastOperationResult.ResultData;
		} else {
			SwiperAppUtils.currentTransactionObject.transactionId = "";

			if (SwiperAppUtils.lastStatus != null
					&& !SwiperAppUtils.lastStatus.equalsIgnoreCase(""))
				SwiperAppUtils.currentTransactionObject.paymentStatus = "Pending "
						+ SwiperAppUtils.lastStatus;

			else
				SwiperAppUtils.currentTransactionObject.paymentStatus = "Pending ";
		}
		
		// In the Test environment "Test" is appended with no space, so no result and no status
		// give "Pending Test", and result data "Approved" gives "ApprovedTest". Outside Test, a cc
		// or ec payment code stores the vault GUID ("" without a result) and any other code stores
		// "custom"; cardDetails must be set there. In Test vaultguid is left as it was.
		if (SwiperAppUtils.environmentName.equalsIgnoreCase("Test"))
			SwiperAppUtils.currentTransactionObject.paymentStatus += "Test";

		// Vault Methods
		if (!SwiperAppUtils.environmentName.equalsIgnoreCase("Test")
				&& (SwiperAppUtils.cardDetails.paymentCode
						.equalsIgnoreCase("cc") || SwiperAppUtils.cardDetails.paymentCode
						.equalsIgnoreCase("ec")))
			SwiperAppUtils.currentTransactionObject.vaultguid = (SwiperAppUtils.lastOperationResult != null ? SwiperAppUtils.lastOperationResult.VaultGUID
					: "");
		else if (!SwiperAppUtils.environmentName.equalsIgnoreCase("Test"))
			SwiperAppUtils.currentTransactionObject.vaultguid = "custom";

		// DB Update
		transactionRepository.UpdateTransactionResult(
				SwiperAppUtils.currentTransactionObject, defaultPin);
	}

	/**
	 * Action "ok" matches no branch in onButtonYesClick, so OK only dismisses the popup.
	 */
	public void showDialogMessageOK(String title, String errorMessage) {

		showCustomDialog(BaseMenuCardSipeICActivity.this, title, errorMessage,
				getResources().getString(R.string.okalertbutton), "", "ok",
				false);

	}

	/**
	 * The "finishEventList" action makes the OK button click Home first; onButtonYesClick is still
	 * called afterwards but has no branch for that action.
	 */
	public void showDialogMessageOKToEventList(String title, String errorMessage) {

		showCustomDialog(BaseMenuCardSipeICActivity.this, title, errorMessage,
				getResources().getString(R.string.okalertbutton), "",
				"finishEventList", false);

	}


	/**
	 * These SppListener and EMVListener callbacks do nothing here; the chip read is driven from
	 * readCard through kernelInit, icReset and process, and swipes arrive through onCardDetected.
	 */
	@Override
	public void onParseData(String arg0){
	}
	@Override
	public void onConfirmData() {
	}
	@Override
	public EMVResponse onSubmitData() {
		return null;
	}
	@Override
	public void onReversalData() {
	}
	@Override
	public boolean onFindReader(BluetoothDevice arg0) {
		return false;
	}
	@Override
	public String onReadPin(int arg0, int arg1) {
		return "4315";
	}
	@Override
	public void onPinPad(PinPadEvent arg0) {
	}

	/**
	 * Runs a payment. The loader appears first; a worker thread stores the pending row, sends the
	 * request, then posts the result handling back to the UI thread.
	 */
	public void paymentRequest(final String paymentData) {
		showLoader(getResources().getString(R.string.pleaseWaitLoading));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Results from an earlier payment are cleared first, so the checks below only see
				// what this request left in these shared fields.
				SwiperAppUtils.lastOperationResult = null;
				SwiperAppUtils.paymentErrorMessage = null;
				// The pending row is written before the request, so a record exists even when the
				// request fails.
				saveTransaction();
				// OperationResultHandler is given this activity; the UI step afterwards reads the
				// shared lastOperationResult, paymentErrorMessage and lastStatus.
				OperationResultHandler resultHandler = new OperationResultHandler(
						BaseMenuCardSipeICActivity.this);
				// The outcome is read right after this call returns, so the request completes
				// inside it on this worker thread rather than on the main thread.
				new SalesForceClient(BaseMenuCardSipeICActivity.this).sendRequest(
						RequestBuilder.paymentRequest(paymentData), resultHandler,
						"IAuth/Swiper1Login", "payment");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// ResultCode "0" marks success; any other code, or no result at all, goes
						// to the failure branch.
						if (SwiperAppUtils.lastOperationResult != null
								&& SwiperAppUtils.lastOperationResult.ResultCode.equalsIgnoreCase("0")) {
							hideLoader();
							// Worked case of the signature rule below: signOn true, limit "25.00"
							// and a total of 30 give 25 < 30, so a signature is required; a limit
							// of "50.00" skips it, and signOn false never asks.
							StoreSettings settings = SwiperAppUtils.storeSettings;
							String signatureLimit = settings.requiredAmountForSignature;
							// A signature is needed when no limit is set or the total exceeds it
							boolean isSignatureRequired = settings.signOn
									&& (signatureLimit == null
											|| signatureLimit.equalsIgnoreCase("")
											|| signatureLimit.equalsIgnoreCase("(null)")
											|| Double.parseDouble(signatureLimit) < SwiperAppUtils.totalAmount
													.doubleValue());
							// The row is updated with the id and status before this screen can be
							// finished or left.
							getTransactionUpdateID();
							// Pre-authorized payments never go to the signature screen; otherwise
							// a required signature opens CustomerSignActivity and this screen
							// finishes.
							if (isSignatureRequired && !SwiperAppUtils.isPreAuthorized) {
								Intent intent = new Intent(BaseMenuCardSipeICActivity.this,
										CustomerSignActivity.class);
								intent.putExtra("selectedAccount", "");
								startActivity(intent);
								overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
								finish();
							} else {
								// The frequency line names the selected plan only when recurring
								// payments are on and a plan exists; otherwise it reads "One
								// time".
								RecurringPlan plan = SwiperAppUtils.selectedInstallment;
								String frequency;
								if (SwiperAppUtils.recurringSettings.recurringPaymentOn && plan != null)
									frequency = plan.planName;
								else
									frequency = "One time";
								String message = SwiperAppUtils
										.getTotalAmount(BaseMenuCardSipeICActivity.this)
										+ "\nFrequency: " + frequency;
								if (SwiperAppUtils.isPreAuthorized) {
									showPreAuthorizedPopup(message);
								} else {
									// Print is offered as the second button only when receipt
									// printing is on. OK leads to onButtonYesClick and
									// finishTransaction; Print leads to onButtonNoClick and the
									// printer screen.
									showCustomDialogPayment(BaseMenuCardSipeICActivity.this,
											getResources().getString(R.string.tran_alertTitle), message,
											getResources().getString(R.string.okalertbutton),
											SwiperAppUtils.receiptSettings.printReceiptOn ? "Print" : "",
											"transactionSuccess", false, 0);
								}
							}
						} else {
							// Failure has three cases checked in order: an error message, then a
							// non-empty lastStatus, then neither. Each updates the row and shows a
							// popup with action "", so OK only dismisses and the user stays on
							// this screen.
							hideLoader();
							if (SwiperAppUtils.paymentErrorMessage != null) {
								getTransactionUpdateID();
								// An error exactly equal to "decline", ignoring case, is replaced
								// by the resource text asking for valid payment details; other
								// messages are shown as received. Mode 1 styles the popup as
								// Declined.
								String message = SwiperAppUtils.paymentErrorMessage.toLowerCase()
										.equalsIgnoreCase("decline")
										? getResources().getString(
												R.string.error_Pleaseentervalidpaymentinformation)
										: SwiperAppUtils.paymentErrorMessage;
								showCustomDialogPayment(BaseMenuCardSipeICActivity.this,
										getResources().getString(R.string.tran_alertTitle), message,
										getResources().getString(R.string.okalertbutton), "", "", false, 1);
								// Any message containing "decline" also lets the subclass reset
								// its entry through refreshEntryDetails.
								if (SwiperAppUtils.paymentErrorMessage.toLowerCase().contains("decline")) {
									refreshEntryDetails();
								}
							} else if (!SwiperAppUtils.lastStatus.equalsIgnoreCase("")) {
								getTransactionUpdateID();
								showCustomDialogPayment(BaseMenuCardSipeICActivity.this,
										getResources().getString(R.string.tran_alertTitle),
										SwiperAppUtils.lastStatus,
										getResources().getString(R.string.okalertbutton), "", "", false, 2);
								// lastStatus is cleared after it is shown so the next payment does
								// not report it again.
								SwiperAppUtils.lastStatus = "";
							} else {
								// With no message and no status an Error popup (mode 2) is still
								// shown, with an empty message.
								getTransactionUpdateID();
								showCustomDialogPayment(BaseMenuCardSipeICActivity.this,
										getResources().getString(R.string.tran_alertTitle), "",
										getResources().getString(R.string.okalertbutton), "", "", false, 2);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Builds a new TransactionObject from the shared payment state, publishes it as
	 * currentTransactionObject and inserts it. getTransactionUpdateID later changes that same
	 * object, so the two must run in this order.
	 */
	public final void saveTransaction() {
		String transactionDate = PaymentUtils.currentDateReport();
		// The chained assignment makes transaction and SwiperAppUtils.currentTransactionObject the
		// same instance.
		TransactionObject transaction = SwiperAppUtils.currentTransactionObject = new TransactionObject();
		// paymentRequest nulls lastOperationResult just before calling this, so on that path the
		// pending branch below is taken.
		if (SwiperAppUtils.lastOperationResult != null) {
			transaction.transactionId = SwiperAppUtils.lastOperationResult.TransactionNumber;
			transaction.paymentStatus = SwiperAppUtils.lastOperationResult.ResultData;
		} else {
			// Unlike getTransactionUpdateID, the pending status here has no trailing space: an
			// empty lastStatus gives "Pending", and in Test "PendingTest".
			transaction.transactionId = defaultPin;
			transaction.paymentStatus = "Pending";
			if (SwiperAppUtils.lastStatus != null
					&& !SwiperAppUtils.lastStatus.equalsIgnoreCase(""))
				transaction.paymentStatus = "Pending " + SwiperAppUtils.lastStatus;
		}
		if (SwiperAppUtils.environmentName.equalsIgnoreCase("Test"))
			transaction.paymentStatus = transaction.paymentStatus + "Test";

		// Vault Methods
		if (!SwiperAppUtils.environmentName.equalsIgnoreCase("Test")
				&& (SwiperAppUtils.cardDetails.paymentCode.equalsIgnoreCase("cc")
						|| SwiperAppUtils.cardDetails.paymentCode.equalsIgnoreCase("ec")))
			transaction.vaultguid = SwiperAppUtils.lastOperationResult != null
					? SwiperAppUtils.lastOperationResult.VaultGUID : "";
		else if (!SwiperAppUtils.environmentName.equalsIgnoreCase("Test"))
			transaction.vaultguid = "custom";

		transaction.transactionDate = transactionDate;
		transaction.loginAccount = SwiperAppUtils.userAccount.accountId;
		transaction.loginEmailId = SwiperAppUtils.userAccount.userId;

		CardDetails card = SwiperAppUtils.cardDetails;
		// Card type: no number with a custom name gives "", no number with a company gives
		// paymentTypeNames[4], and otherwise the type is derived from the number; a
		// pre-authorization with a card type then overrides all three.
		if (card.cardNumber.equalsIgnoreCase("") && !card.customName.equalsIgnoreCase(""))
			transaction.cardType = "";
		else if (card.cardNumber.equalsIgnoreCase("") && !card.company.equalsIgnoreCase(""))
			transaction.cardType = SwiperAppUtils.paymentTypeNames[4];
		else
			transaction.cardType = PaymentUtils.getCreditCardType(card.cardNumber);

		if (SwiperAppUtils.preAuthorization != null
				&& !SwiperAppUtils.preAuthorization.cardType.equalsIgnoreCase(""))
			transaction.cardType = SwiperAppUtils.preAuthorization.cardType;

		// Name and campaign share one field, split by "~": "Name~Campaign", or just the name when
		// no campaign is set.
		transaction.customerNameAndCampign = card.getFullName2()
				+ (!SwiperAppUtils.campaignInfo.campaignName.equalsIgnoreCase("")
						? "~" + SwiperAppUtils.campaignInfo.campaignName : "");
		transaction.customerEmailId = card.email;
		// Only the last four digits of the card number are kept.
		transaction.cardNumber = card.getLastFour();
		// For e-checks the check number (maskedNumber) fills the expiry column; otherwise the
		// expiryDate is stored.
		if (!card.maskedNumber.equalsIgnoreCase(""))
			transaction.cardExpDate = card.maskedNumber;
		else
			transaction.cardExpDate = card.expiryDate;
		// Contact string in "name;email;phone" form, or "" when no contact is selected.
		transaction.contactInSalesForce = getSelectedSalesForceContactInfo();
		transaction.billingaddressinfo = SwiperAppUtils.billingAddress;

		// Payment type precedence: pre-authorized, then custom name, then company
		// (paymentTypeNames[4]), then paymentTypeNames[0]. A pre-authorization with a vault GUID
		// replaces the result with its own type name.
		if (SwiperAppUtils.isPreAuthorized)
			transaction.paymentType = SwiperAppUtils.paymentTypeNames[1];
		else if (!card.customName.equalsIgnoreCase(""))
			transaction.paymentType = card.customName;
		else if (!card.company.equalsIgnoreCase(""))
			transaction.paymentType = SwiperAppUtils.paymentTypeNames[4];
		else
			transaction.paymentType = SwiperAppUtils.paymentTypeNames[0];

		if (SwiperAppUtils.preAuthorization != null
				&& !SwiperAppUtils.preAuthorization.vaultguid.equalsIgnoreCase(""))
			transaction.paymentType = SwiperAppUtils.preAuthorization.preauthorization_type_name;

		// Installment plans store their text plus "~" and the per-installment total; other plans
		// store the text alone, and no plan leaves recurringText as the new object set it.
		RecurringPlan plan = SwiperAppUtils.selectedInstallment;
		if (plan != null) {
			if (plan.planName.equalsIgnoreCase("Installment"))
				transaction.recurringText = plan.recurringText + "~"
						+ SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.recurringTotal);
			else
				transaction.recurringText = plan.recurringText;
		}

		// Installment totals are the per-installment values times plan.quantity, formatted by
		// getStrFormat2Floor. Example: recurringTotal 25 with quantity 4 gives 100 before
		// formatting.
		if (plan != null && plan.planName.equalsIgnoreCase("Installment")) {
			int count = plan.quantity;
			transaction.totalAmount = "" + SwiperAppUtils.getStrFormat2Floor(SwiperAppUtils.recurringTotal * count);
			transaction.totalTax = "" + SwiperAppUtils.getStrFormat2Floor(SwiperAppUtils.recurringTax * count);
			transaction.totalTaxDeductible = ""
					+ SwiperAppUtils.getStrFormat2Floor(SwiperAppUtils.recurringTaxDeductible * count);
			// The additional payment counts only when both the base amount and the per-installment
			// base amount are above zero.
			if (SwiperAppUtils.additionalPayment.paymentOn
					&& SwiperAppUtils.baseAmount > 0.0
					&& SwiperAppUtils.recurringBaseAmount > 0.0) {
				Double amount = SwiperAppUtils.getStringFormat2Floor(SwiperAppUtils.recurringBaseAmount * count);
				// Tax is worked out per installment, rounded to two places, then multiplied by the
				// count. Example: recurringBaseAmount 10 at a taxAmount of 7.5 gives 0.75, and
				// quantity 3 gives 2.25.
				Double tax = SwiperAppUtils.getStringFormat2Floor(count * Double.parseDouble(
						SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.recurringBaseAmount
								* (Double.parseDouble("" + SwiperAppUtils.additionalPayment.taxAmount) / 100.0))));
				Double taxDeductible = SwiperAppUtils.getStringFormat2Floor(count * Double.parseDouble(
						SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.recurringBaseAmount
								* (Double.parseDouble("" + SwiperAppUtils.additionalPayment.taxDedAmount) / 100.0))));
				// Stored as "title;;amount;;tax;;taxDeductible;;sku". Tax becomes "0" and tax
				// deductible "0.0" when those store settings are off, and an empty SKU becomes
				// "000".
				transaction.additionalPayment = SwiperAppUtils.additionalPayment.title + ";;"
						+ SwiperAppUtils.getTwoDecimalPlacesValue(amount.doubleValue()) + ";;"
						+ (SwiperAppUtils.storeSettings.salesTaxOn
								? SwiperAppUtils.getTwoDecimalPlacesValue(tax.doubleValue()) : "0")
						+ ";;"
						+ (SwiperAppUtils.storeSettings.salesTaxDedOn
								? SwiperAppUtils.getTwoDecimalPlacesValue(taxDeductible.doubleValue()) : "0.0")
						+ ";;"
						+ (!SwiperAppUtils.additionalPayment.sku.equalsIgnoreCase("")
								? SwiperAppUtils.additionalPayment.sku : "000");
				transaction.addContributionPrice = "" + SwiperAppUtils.getTwoDecimalPlacesValue(amount);
			}
			// A surcharge not shown as an item is appended to additionalPayment as "~fee"; with no
			// additional payment the field starts as "No", giving for example "No~6.00". This
			// relies on additionalPayment starting as a non-null string.
			if (SwiperAppUtils.additionalPayment.surchargeOn
					&& SwiperAppUtils.recurringFee.doubleValue() != 0.0
					&& !SwiperAppUtils.additionalPayment.surchargeItemOn) {
				if (transaction.additionalPayment.equalsIgnoreCase(""))
					transaction.additionalPayment = "No";
				transaction.additionalPayment = transaction.additionalPayment + "~"
						+ SwiperAppUtils.getStrFormat2Floor(SwiperAppUtils.recurringFee * count);
			}
			transaction.products = getRecurringProductsString(count);
			// A surcharge shown as an item is instead added as one more product entry, built by
			// getCustomAmountProduct(true).
			if (SwiperAppUtils.additionalPayment.surchargeOn
					&& SwiperAppUtils.recurringFee.doubleValue() != 0.0
					&& SwiperAppUtils.additionalPayment.surchargeItemOn)
				transaction.products = transaction.products + ";;" + getCustomAmountProduct(true);
		} else {
			// One-time payments store the totals as they are, formatted to two places.
			transaction.totalAmount = "" + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalAmount);
			transaction.totalTax = "" + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalTax);
			transaction.totalTaxDeductible = ""
					+ SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalTaxDeductible);
			if (SwiperAppUtils.additionalPayment.paymentOn && SwiperAppUtils.baseAmount > 0.0) {
				Double amount = SwiperAppUtils.baseAmount;
				// Tax and tax deductible come from the base amount and the additional payment's
				// percentages. Example: baseAmount 20 with taxAmount 5 gives 20 × 0.05 = 1.0.
				Double tax = SwiperAppUtils.getStringFormat2(amount
						* (Double.parseDouble("" + SwiperAppUtils.additionalPayment.taxAmount) / 100.0));
				Double taxDeductible = SwiperAppUtils.getStringFormat2(SwiperAppUtils.baseAmount
						* (Double.parseDouble("" + SwiperAppUtils.additionalPayment.taxDedAmount) / 100.0));
				transaction.additionalPayment = SwiperAppUtils.additionalPayment.title + ";;"
						+ SwiperAppUtils.getTwoDecimalPlacesValue(amount.doubleValue()) + ";;" + tax + ";;"
						+ taxDeductible + ";;"
						+ (!SwiperAppUtils.additionalPayment.sku.equalsIgnoreCase("")
								? SwiperAppUtils.additionalPayment.sku : "000");
				transaction.addContributionPrice = "" + SwiperAppUtils.getTwoDecimalPlacesValue(amount);
			}
			// Same surcharge rule as for installments, using feeAmount once instead of a
			// per-installment fee.
			if (SwiperAppUtils.additionalPayment.surchargeOn
					&& SwiperAppUtils.feeAmount.doubleValue() != 0.0
					&& !SwiperAppUtils.additionalPayment.surchargeItemOn) {
				if (transaction.additionalPayment.equalsIgnoreCase(""))
					transaction.additionalPayment = "No";
				transaction.additionalPayment = transaction.additionalPayment + "~"
						+ SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.feeAmount);
			}
			// Products are the cart items joined with ";;", each in the "~~" field form from
			// getProductString.
			transaction.products = getProductsString();
			if (SwiperAppUtils.additionalPayment.surchargeOn
					&& SwiperAppUtils.feeAmount.doubleValue() != 0.0
					&& SwiperAppUtils.additionalPayment.surchargeItemOn)
				transaction.products = transaction.products + ";;" + getCustomAmountProduct(false);
		}
		// Both flags are stored as the strings "true" and "false"; the signature flag starts as
		// "false".
		transaction.isPrintReceipt = SwiperAppUtils.receiptSettings.printReceiptOn ? "true" : "false";
		transaction.isSignAvailable = "false";
		// Custom question answers are skipped for pre-authorized payments.
		if (!SwiperAppUtils.isPreAuthorized)
			transaction.strCustumQuAns = getCustomQuestionAnswers();
		// The location is used once: it is copied when present and cleared either way, so the next
		// transaction starts without it.
		if (SwiperAppUtils.locationAddress != null
				&& !SwiperAppUtils.locationAddress.equalsIgnoreCase(""))
			transaction.trLocation = SwiperAppUtils.locationAddress;
		SwiperAppUtils.locationAddress = "";
		transactionRepository.InsertTransaction(transaction);
		// Fills customerName for the receipt printed next, as TransactionDao does for the rows it reads.
		transaction.getCustomerNameCampaign();
	}

	/**
	 * Builds the surcharge as a product entry in the same "~~" form as cart items: title, amount,
	 * quantity 1, tax, tax deductible, the amount again as unit price, SKU and source "Cash
	 * Register". Example: a fee of 2.00 at surchargeTax 10 with sales tax on gives tax 0.2.
	 */
	public final String getCustomAmountProduct(boolean isInstallment) {
		String sku = "000";
		StringBuilder builder = new StringBuilder();
		if (isInstallment) {
			// For installments the fee is recurringFee times the plan quantity, so
			// selectedInstallment must be set before this branch runs.
			double amount = SwiperAppUtils.getStringFormat2(SwiperAppUtils.recurringFee
					* SwiperAppUtils.selectedInstallment.quantity);
			builder.append(SwiperAppUtils.additionalPayment.surchargeTitle);
			builder.append("~~");
			builder.append(SwiperAppUtils.getTwoDecimalPlacesValue(amount));
			builder.append("~~1~~");
			builder.append(SwiperAppUtils.storeSettings.salesTaxOn
					? (Object) SwiperAppUtils.getStringFormat2(SwiperAppUtils.additionalPayment.surchargeTax / 100.0 * amount)
					: "0");
			builder.append("~~");
			builder.append(SwiperAppUtils.storeSettings.salesTaxDedOn
					? (Object) SwiperAppUtils.getStringFormat2(SwiperAppUtils.additionalPayment.surchargeTaxDed / 100.0 * amount)
					: "0");
			builder.append("~~");
			builder.append(SwiperAppUtils.getTwoDecimalPlacesValue(amount));
			builder.append("~~");
		} else {
			double amount = SwiperAppUtils.feeAmount.doubleValue();
			builder.append(SwiperAppUtils.additionalPayment.surchargeTitle);
			builder.append("~~");
			builder.append(SwiperAppUtils.getTwoDecimalPlacesValue(amount));
			builder.append("~~1~~");
			builder.append(SwiperAppUtils.storeSettings.salesTaxOn
					? (Object) SwiperAppUtils.getStringFormat2(amount * (SwiperAppUtils.additionalPayment.surchargeTax / 100.0))
					: "0");
			builder.append("~~");
			builder.append(SwiperAppUtils.storeSettings.salesTaxDedOn
					? (Object) SwiperAppUtils.getStringFormat2(amount * (SwiperAppUtils.additionalPayment.surchargeTaxDed / 100.0))
					: "0");
			builder.append("~~");
			builder.append(SwiperAppUtils.getTwoDecimalPlacesValue(amount));
			builder.append("~~");
		}
		// An empty surcharge SKU falls back to "000".
		if (!SwiperAppUtils.additionalPayment.surchargeSku.equalsIgnoreCase(""))
			sku = SwiperAppUtils.additionalPayment.surchargeSku;
		return builder.append(sku).append("~~Cash Register").toString();
	}

	/**
	 * Joins each question's getResult with "\r\n" and nothing after the last; two answers give
	 * "a\r\nb", and no questions give "".
	 */
	public final String getCustomQuestionAnswers() {
		Vector<QuestionAnswer> answers = SwiperAppUtils.termsSettings.questions;
		String result = "";
		if (answers != null && answers.size() > 0) {
			for (int i = 0; i < SwiperAppUtils.termsSettings.questions.size(); i++) {
				result = result + SwiperAppUtils.termsSettings.questions.get(i).getResult()
						+ (i == SwiperAppUtils.termsSettings.questions.size() - 1 ? "" : "\r\n");
			}
		}
		return result;
	}

	/**
	 * Eight fields joined by "~~": name, total without tax, quantity, tax, tax deductible, unit
	 * price, SKU and source. Tax fields show "0" when their store setting is off, an empty SKU
	 * becomes "000" and an empty source becomes "Cash Register".
	 */
	public final String getProductString(TransactionItem item) {
		return item.getItemName() + "~~"
				+ SwiperAppUtils.getTwoDecimalPlacesValue(item.getTotalWithoutTax()) + "~~" + item.qty
				+ "~~" + (SwiperAppUtils.storeSettings.salesTaxOn ? (Object) item.tax : "0") + "~~"
				+ (SwiperAppUtils.storeSettings.salesTaxDedOn ? (Object) item.taxDeductible : "0") + "~~"
				+ SwiperAppUtils.getTwoDecimalPlacesValue(item.untPrice) + "~~"
				+ (item.getItemSKU().equalsIgnoreCase("") ? "000" : item.getItemSKU()) + "~~"
				+ (item.source.equalsIgnoreCase("") ? "Cash Register" : item.source);
	}

	/**
	 * Same field order as getProductString, with amounts scaled by installmentCount through the
	 * item's recurring methods; a disabled tax deductible is written as "0.0" here rather than
	 * "0".
	 */
	public final String getRecurringProductString(TransactionItem item, int installmentCount) {
		return new StringBuilder().append(item.getItemName()).append("~~")
				.append(item.totalPriceRecuring(installmentCount)).append("~~").append(item.qty).append("~~")
				.append(SwiperAppUtils.storeSettings.salesTaxOn ? item.taxRecurring(installmentCount) : "0")
				.append("~~")
				.append(SwiperAppUtils.storeSettings.salesTaxDedOn
						? item.taxDeductibleRecurring(installmentCount) : "0.0")
				.append("~~").append(item.untPriceRecuring(installmentCount)).append("~~")
				.append(item.getItemSKU().equalsIgnoreCase("") ? "000" : item.getItemSKU()).append("~~")
				.append(item.source.equalsIgnoreCase("") ? "Cash Register" : item.source).toString();
	}

	/**
	 * Joins every cart item with ";;" and no separator after the last; a null or empty cart gives
	 * "". Three items give "a;;b;;c".
	 */
	public final String getProductsString() {
		Vector<TransactionItem> items = SwiperAppUtils.cartItems;
		int size = items != null ? items.size() : 0;
		String products = "";
		for (int i = 0; i < size; i++) {
			products = products + getProductString(SwiperAppUtils.cartItems.get(i))
					+ (i == size - 1 ? "" : ";;");
		}
		return products;
	}

	/**
	 * Recurring form of getProductsString, with the same separators and null handling.
	 */
	public final String getRecurringProductsString(int installmentCount) {
		Vector<TransactionItem> items = SwiperAppUtils.cartItems;
		int size = items != null ? items.size() : 0;
		String products = "";
		for (int i = 0; i < size; i++) {
			products = products + getRecurringProductString(SwiperAppUtils.cartItems.get(i), installmentCount)
					+ (i == size - 1 ? "" : ";;");
		}
		return products;
	}

	/**
	 * Success popup for pre-authorized payments. The no button is hidden; "Share QR-Pay" opens the
	 * PreAuthorization screen and finishes this one, while the send button, relabelled "Ok",
	 * resets the shared state and finishes through finishTransaction.
	 */
	public final void showPreAuthorizedPopup(String message) {
		if (sharePopupDialog != null && sharePopupDialog.isShowing())
			sharePopupDialog.dismiss();

		View layout = inflater.inflate(R.layout.custom_common_popup, null);
		// Popup width is the smaller of screenWidth and screenHeight, minus 40. For example,
		// min(720, 1280) − 40 = 680.
		int width = SwiperAppUtils.screenWidth <= SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth
				: SwiperAppUtils.screenHeight;
		sharePopupDialog = new PopupDialog(BaseMenuCardSipeICActivity.this,
				layout, width - 40, LinearLayout.LayoutParams.WRAP_CONTENT, false);

		TextView titleText = (TextView) layout.findViewById(R.id.tvTitlePopup);
		TextView iconText = (TextView) layout.findViewById(R.id.tvResultIcon);
		TextView messageTitleText = (TextView) layout.findViewById(R.id.tvMessagePopupTitle);
		TextView messageText = (TextView) layout.findViewById(R.id.tvMessagePopup);
		Button yesBtn = (Button) layout.findViewById(R.id.btnYesPopup);
		Button noBtn = (Button) layout.findViewById(R.id.btnNoPopup);
		Button sendBtn = (Button) layout.findViewById(R.id.btnSendMsg);

		messageText.setText(message);
		messageTitleText.setText("Authorized");
		titleText.setTypeface(SwiperAppUtils.boldFont);
		messageTitleText.setTypeface(SwiperAppUtils.boldFont);
		messageText.setTypeface(SwiperAppUtils.regularFont);
		titleText.setBackgroundResource(R.drawable.paygreen_bg);
		titleText.setText(getResources().getString(R.string.tran_alertTitle));
		iconText.setVisibility(View.VISIBLE);
		messageTitleText.setVisibility(View.VISIBLE);
		yesBtn.setTypeface(SwiperAppUtils.regularFont);
		noBtn.setTypeface(SwiperAppUtils.regularFont);
		yesBtn.setText("Share QR-Pay");
		noBtn.setVisibility(View.GONE);
		sendBtn.setVisibility(View.VISIBLE);
		((LinearLayout) sendBtn.getParent()).setVisibility(View.VISIBLE);
		sendBtn.setText("Ok");
		sendBtn.setTypeface(SwiperAppUtils.regularFont);

		yesBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BaseMenuCardSipeICActivity.this, PreAuthorization.class);
				startActivity(intent);
				finish();
			}
		});

		sendBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				SwiperAppUtils.cardDetails = null;
				SwiperAppUtils.preAuthorization = new Preauthorizationobj();
				SwiperAppUtils.contacts = new Vector<Contact>();
				finishTransaction();
			}
		});

		try {
			if (!sharePopupDialog.isShowing()) {
				sharePopupDialog.show();
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Builds the generic popup on the UI thread after showCustomDialog posts it. Button clicks
	 * dismiss the popup and report the action to onButtonYesClick or onButtonNoClick, honouring
	 * swapButtons.
	 */
	public class CommonPopupRunnable implements Runnable {
		public String message, title, yesText, noText,action;
		public boolean swapButtons;

		/**
		 * With swaptButtons true the two labels trade places and the click handlers trade targets
		 * as well, so each label keeps its meaning. A null action becomes "", so the
		 * equalsIgnoreCase calls on it in run cannot throw.
		 */
		public CommonPopupRunnable(Context context, String headerText,
				String msg, String yesText, String noText, String action,
				boolean swaptButtons) {
			title = headerText;
			message = msg;
			this.yesText = yesText;
			this.noText = noText;
			this.swapButtons = swaptButtons;
			if (swaptButtons) {
				this.yesText = noText;
				this.noText = yesText;
			} else {
				this.yesText = yesText;
				this.noText = noText;				
			}
			if (action != null)
				this.action = action;
			else
				this.action = "";

		}

		@Override
		public void run() {

			// commonDialog holds one popup at a time, so a showing one is dismissed before the
			// reference is replaced.
			if (commonDialog != null && commonDialog.isShowing())
				commonDialog.dismiss();

			View layout = inflater.inflate(R.layout.custom_common_popup, null);

			int width = SwiperAppUtils.screenWidth <= SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth
					: SwiperAppUtils.screenHeight;
			// Width is the shorter screen side minus 40, the same rule as showPreAuthorizedPopup.
			commonDialog = new PopupDialog(BaseMenuCardSipeICActivity.this,
					layout, width - 40, LinearLayout.LayoutParams.WRAP_CONTENT, true);

			// Success popups cannot be cancelled, so the user must pick one of the offered
			// buttons; other actions follow cancelableFlag.
			if (action.equalsIgnoreCase("transactionSuccess")||action.equalsIgnoreCase("eventtransactionSuccess")){
				commonDialog.setCancelable(false);
			}else{
				commonDialog.setCancelable(cancelableFlag);
			}
			
			TextView titleText = (TextView) layout
					.findViewById(R.id.tvTitlePopup);
			TextView messageText = (TextView) layout
					.findViewById(R.id.tvMessagePopup);
			Button yesBtn = (Button) layout.findViewById(R.id.btnYesPopup);
			Button noBtn = (Button) layout.findViewById(R.id.btnNoPopup);
			Button sendBtn = (Button) layout.findViewById(R.id.btnSendMsg);

			titleText.setTypeface(SwiperAppUtils.boldFont);
			messageText.setTypeface(SwiperAppUtils.regularFont);
			yesBtn.setTypeface(SwiperAppUtils.regularFont);
			noBtn.setTypeface(SwiperAppUtils.regularFont);

			// A null or empty title hides the title bar, and an empty noText further down hides
			// the second button, leaving a single-button popup.
			if (title != null && !title.equalsIgnoreCase(""))
				titleText.setText(title + "");
			else
				titleText.setVisibility(View.GONE);

			messageText.setText(message + "");
			yesBtn.setText(yesText + "");

			if (noText != null && !noText.equalsIgnoreCase(""))
				noBtn.setText(noText + "");
			else
				noBtn.setVisibility(View.GONE);

			yesBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// "finishEventList" first clicks Home, then still falls through to the normal
					// dispatch below.
					if (action!=null&&action.equalsIgnoreCase("finishEventList")){
						commonDialog.dismiss();
						homeMenuLayout.performClick();
					}						
						
					// Without a swap the yes button reports yes; with a swap its label came from
					// noText, so it reports no.
					if (!swapButtons) {
						commonDialog.dismiss();
						onButtonYesClick(action);
					} else {
						commonDialog.dismiss();
						onButtonNoClick(action);
					}

				}
			});

			// Mirror of the yes button: with a swap this button carries the yes label and reports
			// yes.
			noBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					if (swapButtons) {
						commonDialog.dismiss();
						onButtonYesClick(action);
					} else {
						commonDialog.dismiss();
						onButtonNoClick(action);
					}

			
				}
			});

			// The SMS row appears only on success dialogs when SMS receipts are on. Its
			// button leads to onButtonSMSClick.
			if (action.equalsIgnoreCase("transactionSuccess")) {
				if (SwiperAppUtils.smsReceiptSettings.smsReceiptOn)
					((LinearLayout) sendBtn.getParent())
							.setVisibility(android.view.View.VISIBLE);
			}
			sendBtn.setTypeface(SwiperAppUtils.regularFont);
			sendBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					commonDialog.dismiss();
					onButtonSMSClick();
				}
			});

			try {
				if (!commonDialog.isShowing()) {
					commonDialog.show();
				}
			} catch (Exception e) {
				
			}
		}
	}

	
	

	/**
	 * Payment result variant of CommonPopupRunnable with a result banner styled by buttonMode: 0
	 * keeps the layout's colours with "Authorized", 1 shows red "Declined" and 2 shows yellow
	 * "Error".
	 */
	public class PaymentPopupRunnable implements Runnable {
		public String message, title, yesText, noText, action;
		public boolean swapButtons;
		// Mode 0 - Success, 1 - failure, 2- error
		public int buttonMode = 0;

		/**
		 * Same label swap and null action rule as CommonPopupRunnable; mode only selects the
		 * styling.
		 */
		public PaymentPopupRunnable(Context context, String headerText,
				String msg, String yesText, String noText, String action,
				boolean swaptButtons, int mode) {
			this.buttonMode = mode;
			title = headerText;
			message = msg;
			this.yesText = yesText;
			this.noText = noText;
			this.swapButtons = swaptButtons;
			if (swaptButtons) {
				this.yesText = noText;
				this.noText = yesText;
			} else {
				this.yesText = yesText;
				this.noText = noText;
			}

			if (action != null)
				this.action = action;
			else
				this.action = "";

		}

		@Override
		public void run() {

			if (commonDialog != null && commonDialog.isShowing())
				commonDialog.dismiss();

			// Uses the payment layout, which adds the icon and result title rows to the common
			// popup.
			View layout = inflater.inflate(R.layout.custom_payment_popup, null);

			int width = SwiperAppUtils.screenWidth <= SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth
					: SwiperAppUtils.screenHeight;
			commonDialog = new PopupDialog(BaseMenuCardSipeICActivity.this,
					layout, width - 40, LinearLayout.LayoutParams.WRAP_CONTENT, true);

			// Success actions are non-cancelable; every other payment popup is cancelable,
			// whatever cancelableFlag holds.
			if (action.equalsIgnoreCase("transactionSuccess")||action.equalsIgnoreCase("eventtransactionSuccess")){
				commonDialog.setCancelable(false);
			}else{
				commonDialog.setCancelable(true);
			}
			
			TextView titleText = (TextView) layout
					.findViewById(R.id.tvTitlePopup);
			TextView iconText = (TextView) layout
					.findViewById(R.id.tvResultIcon);
			TextView messageTitleText = (TextView) layout
					.findViewById(R.id.tvMessagePopupTitle);
			TextView messageText = (TextView) layout
					.findViewById(R.id.tvMessagePopup);
			String canceltext = "Authorized";
			if (buttonMode == 1) {
				canceltext = "Declined";
				iconText.setBackgroundResource(R.drawable.decline_icon);
				titleText.setBackgroundResource(R.drawable.payred_bg);
				titleText.setTextColor(getResources().getColor(R.color.white));
				messageTitleText.setBackgroundResource(R.drawable.payred_bg);
				messageTitleText.setTextColor(getResources().getColor(
						R.color.white));
				messageText.setBackgroundResource(R.drawable.payred_bg);
				messageText.setTextColor(getResources().getColor(R.color.white));
			} else if (buttonMode == 2) {
				canceltext = "Error";
				iconText.setBackgroundResource(R.drawable.error_icon);
				titleText.setBackgroundResource(R.drawable.payyellow_bg);
				titleText.setTextColor(getResources().getColor(R.color.black));
				messageTitleText.setTextColor(getResources().getColor(
						R.color.black));

				messageText.setTextColor(getResources().getColor(R.color.black));
			}
			messageTitleText.setText(canceltext);
			Button yesBtn = (Button) layout.findViewById(R.id.btnYesPopup);
			Button noBtn = (Button) layout.findViewById(R.id.btnNoPopup);
			Button sendBtn = (Button) layout.findViewById(R.id.btnSendMsg);

			titleText.setTypeface(SwiperAppUtils.boldFont);
			messageTitleText.setTypeface(SwiperAppUtils.boldFont);
			messageText.setTypeface(SwiperAppUtils.regularFont);
			yesBtn.setTypeface(SwiperAppUtils.regularFont);
			noBtn.setTypeface(SwiperAppUtils.regularFont);
			if (title != null && !title.equalsIgnoreCase(""))
				titleText.setText(title + "");
			else
				titleText.setVisibility(View.GONE);

			// "Pending " is stripped for display, so a status of "Pending Timeout" shows as
			// "Timeout"; message must not be null here.
			messageText.setText(message.replace("Pending ","") + "");
			yesBtn.setText(yesText + "");

			if (noText != null && !noText.equalsIgnoreCase(""))
				noBtn.setText(noText + "");
			else
				noBtn.setVisibility(View.GONE);

			yesBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (!swapButtons) {
						commonDialog.dismiss();
						onButtonYesClick(action);
					} else {
						commonDialog.dismiss();
						onButtonNoClick(action);
					}

				}
			});

			noBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					if (swapButtons) {
						commonDialog.dismiss();
						onButtonYesClick(action);
					} else {
						commonDialog.dismiss();
						onButtonNoClick(action);
					}

				

				}
			});

			if (action.equalsIgnoreCase("transactionSuccess")) {

				if (SwiperAppUtils.smsReceiptSettings.smsReceiptOn)
					((LinearLayout) sendBtn.getParent())
							.setVisibility(android.view.View.VISIBLE);
			}

			sendBtn.setTypeface(SwiperAppUtils.regularFont);
			sendBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					commonDialog.dismiss();
					onButtonSMSClick();
				}
			});

			try {
				if (!commonDialog.isShowing()) {
					commonDialog.show();
				}
			} catch (Exception e) {
				
			}
		}
	}

	

	/**
	 * Creates the loader dialog when run; showLoader posts it to the UI thread.
	 */
	public class ProgressRunnable implements Runnable {
		public String message;

		public ProgressRunnable(String msg) {
			this.message = msg;

		}

		@Override
		public void run() {
			// ProgressDialog.show can throw when the activity window is gone; loaderDialog is then
			// left null so hideLoader skips it.
			try {
				loaderDialog = ProgressDialog.show(BaseMenuCardSipeICActivity.this,
						"", message);
			} catch (Exception ex) {
				loaderDialog = null;

			}
		}
	}

	/**
	 * Shows a toast from any thread by posting to the UI thread; readCard calls it from its worker
	 * thread.
	 */
	public final void showStatusMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseMenuCardSipeICActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Handles the yes button for the popup actions used here; other actions, such as "ok" or "",
	 * do nothing beyond the dismiss the popup already did.
	 */
	public void onButtonYesClick(String action) {
		// transactionSuccess and deletetransaction reset the card and contacts and end the flow
		// through finishTransaction.
		if (action.equalsIgnoreCase("transactionSuccess")
				|| action.equalsIgnoreCase("deletetransaction")) {
			finish();
			SwiperAppUtils.cardDetails = null;
			SwiperAppUtils.contacts = new Vector<Contact>();
			finishTransaction();
		} else if(action.equalsIgnoreCase("eventtransactionSuccess")){
			
			// Event payments reset the same shared state plus the account info, set landscape mode
			// and finish without the dashboard broadcast.
			SwiperAppUtils.isSyncRequired = true;

			SwiperAppUtils.cardDetails = null;
			SwiperAppUtils.preAuthorization = new Preauthorizationobj();
			SwiperAppUtils.contacts = new Vector<Contact>();
			SwiperAppUtils.accountInfo = new AccountInfo();
			SwiperAppUtils.isLandscape = true;
			finish();
		} 
		// Exit the App
		else if (action.equalsIgnoreCase("Exit")) {
			Intent mIntent = new Intent();
			mIntent.setAction(SwiperAppUtils.updateAction);
			// Exit broadcasts updateAction, finishes this screen and turns test mode back on.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			sendBroadcast(mIntent);
			finish();
			SwiperAppUtils.isTestMode = true;
		}
	}

	/**
	 * Print on the success popup opens the printer screen marked as a new transaction, then
	 * finishTransaction resets the shared card state and finishes this screen.
	 */
	public void onButtonNoClick(String action) {
		if (action.equalsIgnoreCase("transactionSuccess")) {
			Intent intent = new Intent(BaseMenuCardSipeICActivity.this,
					ZenratoPrinterActivity.class);
			intent.putExtra("CALLFROM", CONSTANTOBJ.NEWTRANSACTION);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			finishTransaction();
		}

	}

	/**
	 * SMS receipt: finishes this screen and opens SendSMSActivity with the total amount text.
	 * Unlike OK and Print it skips finishTransaction, so the shared card, contacts and
	 * pre-authorization are still set when the SMS screen starts.
	 */
	public void onButtonSMSClick() {

		finish();
		Intent intent = new Intent(BaseMenuCardSipeICActivity.this,
				SendSMSActivity.class);
		intent.putExtra("titleAmount",
				""
						+ SwiperAppUtils
								.getTotalAmount(BaseMenuCardSipeICActivity.this));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

	}

	/**
	 * Posts the popup to the UI thread; when called on the UI thread, runOnUiThread runs it at
	 * once.
	 */
	public void showCustomDialog(Context context, String headerText,
			String msg, String yesText, String noText, String action,
			boolean swapButtons) {
		runOnUiThread(new CommonPopupRunnable(context, headerText, msg,
				yesText, noText, action, swapButtons));
	}

	/**
	 * Same for the payment popup; mode is 0, 1 or 2 as PaymentPopupRunnable expects.
	 */
	public void showCustomDialogPayment(Context context, String headerText,
			String msg, String yesText, String noText, String action,
			boolean swapButtons, int mode) {
		runOnUiThread(new PaymentPopupRunnable(context, headerText, msg,
				yesText, noText, action, swapButtons, mode));
	}

	/**
	 * Exit code prompt used while isPinVerified is set. It takes the full shorter screen side as
	 * width, cannot be cancelled, and offers log out, cancel and continue.
	 */
	public final void showExitCodeDialog() {
		if (commonDialog != null && commonDialog.isShowing())
			commonDialog.dismiss();

		int width = SwiperAppUtils.screenWidth <= SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth
				: SwiperAppUtils.screenHeight;

		View autoAttendantexitCode = inflater.inflate(
				R.layout.autoattendant_exitcode, null);

		commonDialog = new PopupDialog(BaseMenuCardSipeICActivity.this,
				autoAttendantexitCode, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		commonDialog.setCancelable(false);
		try {
			if (!commonDialog.isShowing()) {
				commonDialog.show();
			}
		} catch (Exception ex) {
			
		}

		final EditText exitCodeEtxt = (EditText) autoAttendantexitCode
				.findViewById(R.id.etExitCode);
		LinearLayout autoAttendantBtn = (LinearLayout) autoAttendantexitCode
				.findViewById(R.id.llbtnContinue);
		TextView eventListTitleTxt = (TextView) autoAttendantexitCode
				.findViewById(R.id.tvExitCodeTitle);

		eventListTitleTxt.setTypeface(SwiperAppUtils.regularFont);
		Button cancelButton = (Button) autoAttendantexitCode
				.findViewById(R.id.btncancel);
		cancelButton.setTypeface(SwiperAppUtils.boldFont);
		Button backbtnTxt = (Button) autoAttendantexitCode
				.findViewById(R.id.btnlogOut);
		backbtnTxt.setTypeface(SwiperAppUtils.boldFont);
		// Log out clears PIN mode first, then reuses the menu's log out handler.
		backbtnTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
				SwiperAppUtils.isPinVerified = false;
				logOutMenuLayout.performClick();

			}
		});

		exitCodeEtxt.setTypeface(SwiperAppUtils.regularFont);

		((TextView) autoAttendantBtn.getChildAt(1)).setTypeface(
				SwiperAppUtils.boldFont);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		});

		// Auto Attendant Exit Code Button code
		autoAttendantBtn.setOnClickListener(new View.OnClickListener() {
			// The entry is trimmed and lowercased, then compared ignoring case with the code saved
			// under autoAttendantCodeKey plus the account id. A match clears PIN mode, clicks Home
			// and finishes; otherwise an empty entry and a wrong code get different messages.
			@Override
			public void onClick(View v) {
				String codeEntered;
				if (exitCodeEtxt.getText() != null)
					codeEntered = exitCodeEtxt.getText().toString().trim()
							.toLowerCase();
				else
					codeEntered = "";

				if (codeEntered
						.equalsIgnoreCase(preferences
								.getStringFromPreference(
										PreferenceStore.autoAttendantCodeKey
												+ SwiperAppUtils.userAccount.accountId,
										""))) {
					SwiperAppUtils.isPinVerified = false;
					homeMenuLayout.performClick();
					finish();

				} else if (codeEntered.equalsIgnoreCase("")) {
					showDialogMessageOK(
							null,
							getResources()
									.getString(
											R.string.alertPleaseEnterAutoAttendantExitCode));
				} else
					showDialogMessageOK(null, getResources().getString(
							R.string.autoAttendantCodeDoesNotMatch));
			}

		});
	}

	/**
	 * Replaces the slide menu with the settings submenu. Each submenu method clears subMenuLayout
	 * before inflating its own layout, so one level is attached at a time; the cross button here
	 * goes back to the main menu.
	 */
	public final void showSettingsMenu() {

		menuLayout.setVisibility(View.GONE);
		subMenuLayout.setVisibility(View.VISIBLE);

		subMenuLayout.removeAllViews();

		LinearLayout settingsLayout = (LinearLayout) inflater.inflate(
				R.layout.activity_menu_settings_screen, null);

		subMenuLayout.addView(settingsLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(false));

		TextView crossBtn = (TextView) settingsLayout
				.findViewById(R.id.crossBtn);

		crossBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuLayout.setVisibility(View.VISIBLE);
				subMenuLayout.setVisibility(View.GONE);
				subMenuLayout.removeAllViews();
			}
		});

		LinearLayout addoptionsmenuItem = (LinearLayout) settingsLayout
				.findViewById(R.id.llSettingsOptions);
		LinearLayout transactionstoreMenuItem = (LinearLayout) settingsLayout
				.findViewById(R.id.llStoreOptions);
		LinearLayout eventSettingsMenuItem = (LinearLayout) settingsLayout
				.findViewById(R.id.llEventSettings);
		// Load the Fonts
		TextView title = ((TextView) settingsLayout
				.findViewById(R.id.tvMenuViewTitle));
		title.setTypeface(SwiperAppUtils.boldFont);

		((TextView) addoptionsmenuItem.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		((TextView) eventSettingsMenuItem.getChildAt(1))
		.setTypeface(SwiperAppUtils.regularFont);

		((TextView) transactionstoreMenuItem.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		addoptionsmenuItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showAddOptionsMenu();

			}
		});
		
		// Event settings open a further submenu, while transaction store starts its activity
		// directly.
		eventSettingsMenuItem
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCpEventsMenu();
			}
		});

		transactionstoreMenuItem
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						FinishMenuActivity();

						Intent transactionToreintent = new Intent(
								BaseMenuCardSipeICActivity.this,
								TransactionStoreActivity.class);
						startActivity(transactionToreintent);
						overridePendingTransition(R.anim.slide_left,
								R.anim.slide_right);

					}
				});
		// Event settings are shown only when the user is logged in to Salesforce.
		if(!SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("")&&!SwiperAppUtils.userAccount.instanceUrl.equalsIgnoreCase(""))
			eventSettingsMenuItem.setVisibility(View.VISIBLE);
	}

	/**
	 * Second level under settings; its cross plays the reverse animation and rebuilds the settings
	 * level. Rows for general, default product, additional payments, recurring and terms start
	 * activities, while receipts open a third level.
	 */
	public final void showAddOptionsMenu() {
		menuLayout.setVisibility(View.GONE);
		subMenuLayout.setVisibility(View.VISIBLE);
		subMenuLayout.removeAllViews();
		LinearLayout addoptionsLayout = (LinearLayout) inflater.inflate(
				R.layout.activity_menu_settings_addoptions_screen, null);

		subMenuLayout.addView(addoptionsLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(false));
		TextView crossBtn = (TextView) addoptionsLayout
				.findViewById(R.id.crossBtn);
		crossBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(true));
				showSettingsMenu();

			}
		});

		LinearLayout generalMenuItem = (LinearLayout) addoptionsLayout
				.findViewById(R.id.llSettingsaddoptionsGeneral);
		LinearLayout defaultproductMenuItem = (LinearLayout) addoptionsLayout
				.findViewById(R.id.llSettingsaddoptionsDefaultProduct);
		LinearLayout additionalpaymentsMenuItem = (LinearLayout) addoptionsLayout
				.findViewById(R.id.llSettingsaddoptionsAdditionalPayments);
		LinearLayout recurringoptionsMenuItem = (LinearLayout) addoptionsLayout
				.findViewById(R.id.llSettingsaddoptionsRecurringoptions);
		LinearLayout receiptsettingsMenuItem = (LinearLayout) addoptionsLayout
				.findViewById(R.id.llSettingsaddoptionsReceiptsettings);
		LinearLayout questionandtermsMenuItem = (LinearLayout) addoptionsLayout
				.findViewById(R.id.llSettingsaddoptionsQuestionsandTerms);

		// Load the Fonts

		TextView title = ((TextView) addoptionsLayout
				.findViewById(R.id.tvMenuViewTitle));
		title.setTypeface(SwiperAppUtils.boldFont);

		((TextView) generalMenuItem.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		((TextView) defaultproductMenuItem.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		((TextView) additionalpaymentsMenuItem.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		((TextView) recurringoptionsMenuItem.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		((TextView) receiptsettingsMenuItem.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);

		((TextView) questionandtermsMenuItem.getChildAt(1))
				.setTypeface(SwiperAppUtils.regularFont);
		// Click Events

		generalMenuItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FinishMenuActivity();

				Intent generaloptionsintent = new Intent(
						BaseMenuCardSipeICActivity.this,
						MenuSettingsOptionsGeneralActivity.class);
				startActivity(generaloptionsintent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});

		defaultproductMenuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();

				Intent defaultproductsintent = new Intent(
						BaseMenuCardSipeICActivity.this,
						MenuSettingsOptionsDefaultproductActivity.class);
				startActivity(defaultproductsintent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});

		additionalpaymentsMenuItem
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						FinishMenuActivity();

						Intent additionalpaymentintent = new Intent(
								BaseMenuCardSipeICActivity.this,
								MenuSettingsOptionsAdditionalPaymentsActivity.class);
						startActivity(additionalpaymentintent);
						overridePendingTransition(R.anim.slide_left,
								R.anim.slide_right);

					}
				});

		recurringoptionsMenuItem
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						FinishMenuActivity();

						Intent recurringoptionsIntent = new Intent(
								BaseMenuCardSipeICActivity.this,
								MenuSettingsOptionsRecurringOptionsActivity.class);
						startActivity(recurringoptionsIntent);
						overridePendingTransition(R.anim.slide_left,
								R.anim.slide_right);

					}
				});

		receiptsettingsMenuItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showReceiptOptionsMenu();

			}
		});

		questionandtermsMenuItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				FinishMenuActivity();

				Intent questionandtermsIntent = new Intent(
						BaseMenuCardSipeICActivity.this,
						MenuSettingsOptionsTermsandConditionsActivity.class);
				startActivity(questionandtermsIntent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});

	}

	/**
	 * Third level for receipt settings; the cross goes back to the add options level. Each row
	 * starts its settings activity after the menuAction broadcast.
	 */
	public final void showReceiptOptionsMenu() {
		menuLayout.setVisibility(View.GONE);
		subMenuLayout.setVisibility(View.VISIBLE);

		subMenuLayout.removeAllViews();
		LinearLayout receiptoptionsLayout = (LinearLayout) inflater.inflate(
				R.layout.activity_menu_settings_receiptoptions_screen, null);

		subMenuLayout.addView(receiptoptionsLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(false));

		TextView crossBtn = (TextView) receiptoptionsLayout
				.findViewById(R.id.crossBtn);

		crossBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(true));

				showAddOptionsMenu();

			}
		});

		LinearLayout emailMenuItem = (LinearLayout) receiptoptionsLayout
				.findViewById(R.id.llReceiptEmail);
		LinearLayout printMenuItem = (LinearLayout) receiptoptionsLayout
				.findViewById(R.id.llReceiptPrint);
		LinearLayout smsMenuItem = (LinearLayout) receiptoptionsLayout
				.findViewById(R.id.llReceiptSms);

		// Load the Fonts

		TextView title = ((TextView) receiptoptionsLayout
				.findViewById(R.id.tvMenuViewTitle));

		TextView emailtitle = ((TextView) receiptoptionsLayout
				.findViewById(R.id.tvReceiptEmailtitle));

		TextView smstitle = ((TextView) receiptoptionsLayout
				.findViewById(R.id.tvReceiptSmstitle));

		TextView printtitle = ((TextView) receiptoptionsLayout
				.findViewById(R.id.tvReceiptPrinttitle));

		title.setTypeface(SwiperAppUtils.boldFont);

		emailtitle.setTypeface(SwiperAppUtils.regularFont);

		smstitle.setTypeface(SwiperAppUtils.regularFont);

		printtitle.setTypeface(SwiperAppUtils.regularFont);

		// Click Events

		emailMenuItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FinishMenuActivity();

				Intent emailMenuItemintent = new Intent(
						BaseMenuCardSipeICActivity.this,
						MenuSettingsOptionsReceiptsettingsActivity.class);
				startActivity(emailMenuItemintent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});
		printMenuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishMenuActivity();

				Intent printMenuItemintent = new Intent(
						BaseMenuCardSipeICActivity.this,
						MenuSettingsOptionsPrintReceiptActivity.class);
				startActivity(printMenuItemintent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});
		smsMenuItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				FinishMenuActivity();

				Intent smsMenuItemintent = new Intent(
						BaseMenuCardSipeICActivity.this,
						MenuSettingsOptionsSmsReceiptActivity.class);
				startActivity(smsMenuItemintent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});

	}

	/**
	 * Event submenu reached from settings, with rows for device registration and check-in/out
	 * settings; the cross returns to the settings level.
	 */
	public final void showCpEventsMenu() {
		menuLayout.setVisibility(View.GONE);
		subMenuLayout.setVisibility(View.VISIBLE);

		subMenuLayout.removeAllViews();
		LinearLayout cpeventsLayout = (LinearLayout) inflater.inflate(
				R.layout.activity_menu_settings_cpevents_screen, null);

		subMenuLayout.addView(cpeventsLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(false));

		TextView crossBtn = (TextView) cpeventsLayout
				.findViewById(R.id.crossBtn);

		crossBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(true));

				showSettingsMenu();

			}
		});

		LinearLayout deviceRegistrationMenuItem = (LinearLayout) cpeventsLayout
				.findViewById(R.id.llSettingscpeventsdeviceregistration);

		TextView title = ((TextView) cpeventsLayout
				.findViewById(R.id.tvMenuViewTitle));

		TextView deviceRegistrationTitle = ((TextView) cpeventsLayout
				.findViewById(R.id.tvCpeventsdeviceregistrationtitle));

		title.setTypeface(SwiperAppUtils.boldFont);

		deviceRegistrationTitle.setTypeface(SwiperAppUtils.regularFont);

		deviceRegistrationMenuItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FinishMenuActivity();

				Intent deviceRegistrationIntent = new Intent(
						BaseMenuCardSipeICActivity.this,
						CPEventsSettings.class);
				startActivity(deviceRegistrationIntent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});

		LinearLayout checkInOutMenuItem = (LinearLayout) cpeventsLayout
				.findViewById(R.id.llSettingscpeventsCheckInOut);

		((TextView) cpeventsLayout.findViewById(R.id.tvCpeventsCheckInOut))
				.setTypeface(SwiperAppUtils.regularFont);

		checkInOutMenuItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FinishMenuActivity();

				Intent checkInOutIntent = new Intent(
						BaseMenuCardSipeICActivity.this,
						CPEventsCheckInOutSettings.class);
				startActivity(checkInOutIntent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			}
		});

	}
		 

	/**
	 * Loads the shoutout config off the main thread. The loader shows before and hides after;
	 * onPostExecute opens the splash screen when the account's shoutout status is on and shows the
	 * enable-permission message otherwise.
	 */
	public class ShoutoutTask extends AsyncTask<String, Void, Void> {
		@Override
		public void onPreExecute() {
			showLoader(getResources().getString(
					R.string.pleaseWaitLoading));
			super.onPreExecute();
		}

		@Override
		public Void doInBackground(String... params) {
			// Any exception is swallowed, so onPostExecute decides on whatever config userAccount
			// already holds.
			try {
				fetchShoutoutConfig(params[0]);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideLoader();
			// A null userAccount also leads to the message branch.
			if (SwiperAppUtils.userAccount != null
					&& SwiperAppUtils.userAccount.getShoutoutStatus()) {
				Intent mIntent = new Intent();
				mIntent.setAction(SwiperAppUtils.menuAction);
				sendBroadcast(mIntent);

				Intent intent = new Intent(
						BaseMenuCardSipeICActivity.this,
						ShoutoutSplashActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			} else
				showDialogMessageOK(
						"",
						getResources().getString(
								R.string.enablepermistioninConnect));
		}
	}

	/**
	 * Fetches the config for accId with ShoutoutClient and parses the reply into userAccount. It
	 * runs on the ShoutoutTask worker thread; a reply that is not valid JSON is logged and leaves
	 * the config unchanged.
	 */
	public final void fetchShoutoutConfig(String accId) {
		String url = "https://api.donations.example/shoutout/ShoutOutConfig/" + accId;

		ShoutoutClient clien = new ShoutoutClient();
		String response = clien.makeShoutoutServiceCall(url, "");
		try {
			JSONObject jsonObjectResponse = new JSONObject(response);
			SwiperAppUtils.userAccount
					.parseShoutoutConfig(jsonObjectResponse);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After the menu closes it is reset to the top level, so the next open does not show a
	 * leftover submenu.
	 */
	@Override
	public void onSlideCompleted(boolean opened) {

		if (!opened && menuLayout != null) {
			menuLayout.setVisibility(View.VISIBLE);
			subMenuLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onFinishedDiscovery() {		
		
	}
	@Override
	public void onStartedDiscovery() {		
		
	}	
	@Override
	public void onConnected() {
		
	}
	/**
	 * A disconnect is only logged; reconnection happens in onResume or when the reader popup
	 * opens.
	 */
	@Override
	public void onDisconnect() {
		Log.e("imag", "disconnect......");
	}
	 
	/**
	 * Runs on a worker thread from bluetoothconnectDirectly or showPopupIMAG. On failure it
	 * re-registers the device manager's Bluetooth receiver, reports the error while the reader
	 * popup shows and clicks its cancel button on the UI thread, which closes the popup and
	 * switches to manual entry. On success it waits 500 ms and asks for the serial number through
	 * writeGetSN.
	 */
	public final void connectToDevice(BluetoothDevice dev) {
        if (sppHandler == null || !sppHandler.connect(dev)) {
            MenuSettingsDeviceManage.btReceiver.registerReceiver();
            if ((imagDialog != null) && imagDialog.isShowing())
                showDialogMessageOK(getResources().getString(R.string.alert), getResources().getString(R.string.error_PleaseSelectBluletooth));
            if (popupCancelButton != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popupCancelButton.performClick();
                    }
                });
            }
            return;
        }
		// The 500 ms pause comes between connecting and writeGetSN; an interrupt just ends the
		// wait early.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {}
        swiperSettings.writeGetSN();
    }
	
	 
	/**
	 * Reads a chip card on a worker thread started by onCardDetected, keeping the reader calls off
	 * the main thread. It builds the EMV parameters, resets the card, runs the kernel when the
	 * reset answers, powers the card off and then parses the stored tags on the UI thread.
	 */
	public final void readCard() {
		
		// isReading drops a second insert event while a read is still running.
		if (!isReading) {
			isReading = true;
			showStatusMessage("Reading...");

			// Slot 0 in read-only mode; the apps, keys and revocation entries added next are what
			// kernelInit receives.
			EMVParam tmpParam = new EMVParam();
			tmpParam.setSlot((byte) 0);
			tmpParam.setReadOnly(true);

			addMasterCardApps(tmpParam);
			addMasterCardKeys(tmpParam);
			addMasterCardRevocation(tmpParam);

			addVisaApps(tmpParam);
			addVisaKeys(tmpParam);
			addVisaRevocation(tmpParam);

			addAmexApp(tmpParam);
			addDiscoverApp(tmpParam);


			sppHandler.kernelInit(tmpParam);
			// icReset returns null when the card gives no answer; process runs only on an answer,
			// and icOff runs in both cases.
			String icdata = sppHandler.icReset();
			if (icdata != null) {
				sppHandler.process();
			}
			
			sppHandler.icOff();
			// Parsing is posted to uiHandler so the CardDetails work, popups and
			// initializesManualView run on the main thread.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// Tag 0x005a is read as the PAN; none, or fewer than eleven characters, counts
					// as a failed read.
					String pan = sppHandler.getTLVData(0x005a);
					if (pan != null && pan.length() > 10) {

						CardDetails obj = new CardDetails();
						obj.cardNumber = pan;
						// Every lowercase "f" is removed from the stored number, while trackData
						// and extraText keep the raw value; for example "1234f" gives "1234".
						if (pan.contains("f"))
							obj.cardNumber = obj.cardNumber.replace("f", "");

						obj.trackData = pan;
						obj.extraText = pan;
						// The name tag arrives as hex, is turned into bytes and then into a String
						// with the platform charset, before getuserNameToFullName uses it.
						String userName = sppHandler.getTLVData(0x5f20);
						if (userName != null) {
							userName = new String(StringUtils.convertHexToBytes(userName));
							obj.userName = userName;
							obj.getuserNameToFullName();
						}

						// Code 120 with a card stores it; a missing expiry reports code 555, which
						// getSwiperDetailsIMAG handles as a failed read.
						String expdate = sppHandler.getTLVData(0x5f24);
						if (expdate != null) {
							obj.getExpiryDate(expdate);
							getSwiperDetailsIMAG(obj, 120);
						} else
							getSwiperDetailsIMAG(null, 555);

					} else {
						// No usable PAN: show the not-inserted message and allow the next read
						// after 200 ms.
						showDialogMessageOK("", getResources()
								.getString(R.string.error_notinsertedBluletooth));
						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								isReading = false;
							}
						}, 200);
					}
				}
			});
		}
	}

	/**
	 * Entry point for reader events. Insertions start readCard on a new thread, removals are
	 * ignored, and swipes are parsed from the magnetic data with the result handled on the UI
	 * thread.
	 */
	@Override
	public void onCardDetected(CardDetected arg0) {
		// Events that arrive while this screen is paused are dropped, not queued.
		if( isPaused)return;
		if (arg0 == CardDetected.INSERTED) {
			
			new Thread(new Runnable() {
		        @Override
		        public void run() {
		        		readCard();		        	
		        }
		    }).start();
			
		} else if (arg0 == CardDetected.REMOVED) {
		} else if (arg0 == CardDetected.SWIPED) {
			
			// The magnetic fields are read here and captured in final locals for the UI runnable
			// below.
			final String track12 = sppHandler.getMagAllData();
			String fullName = "";
	        String t1_name = "";
	        // The holder name is the text between the first and last "^" of the combined track
	        // data, trimmed; "X^NAME^Y" gives "NAME". Data without "^" leaves the name "".
	        if(track12 != null && track12.contains("^")) {
	            t1_name = track12.trim().substring(track12.indexOf("^") + 1, track12.lastIndexOf("^"));
	            fullName = t1_name.trim();
	        }
		 
			 final String holderName = fullName;
	        final String pan = sppHandler.getMagPan();
	        final String expDate = sppHandler.getMagExpDate();
		   
		    
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// With both tracks empty the swipe is reported as code 555, a failed read.
					if(sppHandler.getTrack1Data().equalsIgnoreCase("")&&sppHandler.getTrack2Data().equalsIgnoreCase("")){
						getSwiperDetailsIMAG(null, 555);
						
						return;
					}
					 
					CardDetails obj = new CardDetails();
	                obj.userName = holderName;                
	                obj.getExpiryDate(expDate);
	                obj.cardNumber = pan;
	                obj.extraText = obj.cardNumber;
	                
	                // Track 1 is preferred, and setDetailsIMAG fills more fields from it;
	                // otherwise track 2 becomes the track data.
	                if(!sppHandler.getTrack1Data().equalsIgnoreCase("")){
	                //track 1
	                obj.trackData = sppHandler.getTrack1Data();
	               obj.setDetailsIMAG();
	                	
	                }else if (!sppHandler.getTrack2Data().equalsIgnoreCase("")){
	                	// track 2
	                	obj.trackData = sppHandler.getTrack2Data();

	                }
	              
	                // A non-empty expiry from getExpiryDate is required; without it the swipe is
	                // reported as failed with code 555. This relies on expiryDate being non-null
	                // after getExpiryDate.
	                if(!obj.expiryDate.equalsIgnoreCase(""))
	                	getSwiperDetailsIMAG(obj, 120);    
	                else
	                	getSwiperDetailsIMAG(null, 555);
	                
			        
				}
			});
		}
	}
	
	/**
	 * Nothing happens when no reader address is saved for this user and account. Otherwise the
	 * shared handler is closed and a worker thread connects through connectToDevice, which
	 * includes a 500 ms pause on success.
	 */
	public void bluetoothconnectDirectly() {
        if (preferences.getStringFromPreference(PreferenceStore.bluetoothSwiperKey + SwiperAppUtils.userAccount.getUserIDandAcc(), "").equalsIgnoreCase(""))
            return;

        // Reconnect to the saved Bluetooth swiper.
        SppHandler temp = BaseMenuCardSipeICActivity.sppHandler;
        if (temp != null)
        	BaseMenuCardSipeICActivity.sppHandler.close();

        new Thread(new Runnable() {
            public void run() {
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice dev = bt.getRemoteDevice(preferences.getStringFromPreference(PreferenceStore.bluetoothSwiperKey + SwiperAppUtils.userAccount.getUserIDandAcc(), ""));
                connectToDevice(dev);
            }
        }).start();
    }

	@Override
	public boolean onReadData() {
		return true;
	}

	/**
	 * Each entry is cast to String and parsed as JSON with errors ignored; the method returns 0
	 * whatever the list holds.
	 */
	@Override
	public int onSelectApp(List applist) {
		for (Object item : applist) {

			String jsonData = (String) item;
			try {
				new JSONObject(jsonData);
			} catch (JSONException e) {
			}

		}
		return 0;
	}

	@Override
	public void onTimeChanged(long arg0) {
	}
	
	/**
	 * Timer callback: drops the shared timer, broadcasts updateAction through the application
	 * context, finishes and turns test mode back on. In this class the timer is started only in
	 * onPause and replaced in onResume, so its countdown runs while the screen is in the
	 * background.
	 */
	@Override
	public void onFinish() {
		if (SwiperAppUtils.appSettings != null)
			SwiperAppUtils.appSettings.cancel();
		
			SwiperAppUtils.appSettings = null;
			
			Intent mIntent = new Intent();
			mIntent.setAction(SwiperAppUtils.updateAction);
			getApplicationContext().sendBroadcast(mIntent);
			finish();
			SwiperAppUtils.isTestMode = true;
	}
	
	/**
	 * The hardware menu key follows the help button's rule: exit code prompt while isPinVerified,
	 * otherwise open the menu. The key still goes on to super in both cases.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// check if the event is a user pressing the phone's menu button
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (SwiperAppUtils.isPinVerified) {
				showExitCodeDialog();
			}else
				slideHolder.open();
		}
		return super.onKeyDown(keyCode, event);
	}
 
	
	/**
	 * Outcome handler for every read path. isReading is cleared first, so even an exception lets
	 * the next read start.
	 */
	public void getSwiperDetailsIMAG(CardDetails _currentTransaction, int requestCode) {

		try {
			isReading=false;
			if (requestCode == 120 && _currentTransaction != null) {
				
				// The reader name comes from preferences keyed by user and account, with
				// "Swiper1-Bluetooth" as the default.
				SwiperAppUtils.readerName = preferences.getStringFromPreference(PreferenceStore.bluetoothSwiperNameKey + SwiperAppUtils.userAccount.getUserIDandAcc(),"Swiper1-Bluetooth");
	
				// Only a successful read (code 120 with a card) replaces cardDetails and
				// closes the reader popup. Any other code only clears isReading.
				SwiperAppUtils.cardDetails = _currentTransaction;
				initializesManualView();

				if (imagDialog != null && imagDialog.isShowing()) {
					imagDialog.dismiss();
				}

			}

		} catch (Exception ex) {

			// An exception, for example from initializesManualView, still closes the reader popup.
			if (imagDialog!= null && imagDialog.isShowing()) {
				imagDialog.dismiss();
				
			}

		}
	}
	
	/**
	 * Opens the reader popup and starts connecting. The popup is built, shown and wired before the
	 * connection starts, because a failed connectToDevice clicks popupCancelButton to close it.
	 */
	public void showPopupIMAG(View anchorView) {
		if (imagDialog != null && imagDialog.isShowing()) {
			imagDialog.dismiss();
		}
		imagPopupView = inflater.inflate(R.layout.imag_payment_popup, null);

		int width = SwiperAppUtils.screenWidth <= SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth
				: SwiperAppUtils.screenHeight;
		// width is the smaller of screenWidth and screenHeight, and height is the larger. Only
		// phones in landscape swap them, so a 720 by 1280 pair becomes 1280 by 720.
		int height = SwiperAppUtils.screenWidth >= SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth : SwiperAppUtils.screenHeight;
		if (!ScreenUtils.isTablet(BaseMenuCardSipeICActivity.this) && SwiperAppUtils.isLandscape){
			int wid = width;
			width = height;
			height = wid;
		}
		
		// Non-cancelable, so only the cancel button or a successful read closes it; if showing
		// fails, the loader is hidden instead.
		imagDialog = new PopupDialog(BaseMenuCardSipeICActivity.this,  imagPopupView, width, height, true);
		imagDialog.setCancelable(false);
		 
		try	{
			if (!imagDialog.isShowing()) {
				imagDialog.show();
			}

		
		} catch	(Exception ex) {
			hideLoader();
		}

		 // The options row is hidden and the Bluetooth swipe image is shown.
		 optionsLayout = (LinearLayout) imagPopupView.findViewById(R.id.llOptions);
		 optionsLayout.setVisibility(View.GONE);
		 swiperIcon = (ImageView) imagPopupView.findViewById(R.id.imgSwiperIcon);
		 swiperIcon.setBackgroundResource(R.drawable.img_swipe_card_bluetooth);
		 swiperIcon.setVisibility(View.VISIBLE);
		
		//Buttons
	    popupCancelButton = (Button) imagPopupView.findViewById(R.id.btncancelanimate);
		popupCancelButton.setTypeface(SwiperAppUtils.boldFont);
		 
		// Cancel acts only while the popup is showing: it switches to offline mode, clears the
		// card and pre-authorization and lets the subclass show manual entry.
		popupCancelButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (imagDialog != null && imagDialog.isShowing())	{
					imagDialog.dismiss();
					SwiperAppUtils.isOfflineMode = true;
					SwiperAppUtils.cardDetails = null;
					SwiperAppUtils.preAuthorization = new Preauthorizationobj();
					initializesManualView();
				}
			}
		});
		// Any open connection is closed before a fresh one is attempted.
		SppHandler temp = BaseMenuCardSipeICActivity.sppHandler;
        if (temp != null)
        	BaseMenuCardSipeICActivity.sppHandler.close();
                
        // With no saved reader the error is reported and the popup cancelled at once. Otherwise
        // the connection runs on a worker thread that swallows any exception, such as one from a
        // bad saved address.
        if (preferences.getStringFromPreference(
				PreferenceStore.bluetoothSwiperKey + SwiperAppUtils.userAccount.getUserIDandAcc(), "")
				.equalsIgnoreCase("")) {
			if (imagDialog != null && imagDialog.isShowing()) {
				showDialogMessageOK(getResources().getString(R.string.alert), getResources()
						.getString(R.string.error_PleaseSelectBluletooth));
			}
			if (popupCancelButton != null) {
				popupCancelButton.performClick();
			}
		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
						BluetoothDevice dev = bt.getRemoteDevice(preferences
								.getStringFromPreference(
										PreferenceStore.bluetoothSwiperKey + SwiperAppUtils.userAccount.getUserIDandAcc(), ""));
						connectToDevice(dev);

					} catch (Exception e) {}
				}
			}).start();
		}		
		 
	}
	
	/**
	 * Clears the kiosk event id preference, saves the account's current SF details and event
	 * settings as they are, deletes every row from the event, attendee, check-in record and
	 * check-in tables, and removes this account's event sync log entry.
	 */
	public   void clearAllEventDataBase() {
		if (preferences != null) {
			preferences.saveStringInPreference(PreferenceStore.kioskEventIdKey
					+ SwiperAppUtils.userAccount.accountId, "");
			preferences.commitPreference();
		}

		AccountInfoDao eventAccountRepository = new AccountInfoDao();
		eventAccountRepository.UpdateSFDetails(SwiperAppUtils.userAccount);

		SettingsDao settingsRepository = new SettingsDao();
		settingsRepository.setEventSettings(SwiperAppUtils.eventManager);

		CPEventDao cpEventsRepository = new CPEventDao();
		cpEventsRepository.DeleteAll();

		EventAttendeeDao eventAttentendeeRepository = new EventAttendeeDao();
		eventAttentendeeRepository.DeleteAll();

		CheckInRecordStore checkInRecordRepository = new CheckInRecordStore();
		checkInRecordRepository.DeleteAll();

		CheckInDao checkInDao = new CheckInDao();
		checkInDao.DeleteAll();

		SyncLogDao synclogdao = new SyncLogDao();
		synclogdao.deleteEventSync("EventTable"
				+ SwiperAppUtils.userAccount.accountId);

	}
	
	
	/**
	 * Same clean-up as clearAllEventDataBase, but authCode is blanked before the account is saved
	 * and eventManager is replaced by a new ResponseFlags before it is saved; the kiosk event id
	 * preference is left alone.
	 */
	public void clearAllEventData() {
		SmsSettings account = SwiperAppUtils.userAccount;
		account.authCode = "";

		AccountInfoDao eventAccountRepository = new AccountInfoDao();
		eventAccountRepository.UpdateSFDetails(account);
		
		ResponseFlags settings = SwiperAppUtils.eventManager = new ResponseFlags();
		

		SettingsDao settingsRepository = new SettingsDao();
		settingsRepository.setEventSettings(settings);

		CPEventDao cpEventsRepository = new CPEventDao();
		cpEventsRepository.DeleteAll();

		EventAttendeeDao eventAttentendeeRepository = new EventAttendeeDao();
		eventAttentendeeRepository.DeleteAll();

		CheckInRecordStore checkInRecordRepository = new CheckInRecordStore();
		checkInRecordRepository.DeleteAll();
		
		CheckInDao checkInDao = new CheckInDao();
		checkInDao.DeleteAll();
		
		SyncLogDao synclogdao = new SyncLogDao();
		synclogdao.deleteEventSync("EventTable" + SwiperAppUtils.userAccount.accountId);
		
		
	}

 	/**
 	 * Adds one EMVApp with partial-match selection. Its priority, floor limit, TAC, acquirer id,
 	 * DDOL, TDOL and version values are the same as in every other add...App method here; only the
 	 * AID differs.
 	 */
 	public final void addAmexApp(EMVParam tmpParam) {
		EMVApp params = new EMVApp();
		params.setAppName("");
		params.setAID("A00000002501");
		params.setSelFlag(EMVConstants.PART_MATCH);
		params.setPriority((byte) 0);
		params.setTargetPer((byte) 0);
		params.setMaxTargetPer((byte) 0);
		params.setFloorLimitCheck((byte) 1);
		params.setFloorLimit(2000);
		params.setThreshold(0);
		params.setTACDenial("0000000000");
		params.setTACOnline("0000001000");
		params.setTACDefault("0000000000");
		params.setAcquierId("000000123456");
		params.setDDOL("039F3704");
		params.setTDOL("0F9F02065F2A029A039C0195059F3704");
		params.setVersion("008C");
		tmpParam.addApp(params);
	}

	/**
	 * Same template as addAmexApp with a different AID.
	 */
	public final void addDiscoverApp(EMVParam tmpParam) {
		EMVApp params = new EMVApp();
		params.setAppName("");
		params.setAID("A0000001523010");
		params.setSelFlag(EMVConstants.PART_MATCH);
		params.setPriority((byte) 0);
		params.setTargetPer((byte) 0);
		params.setMaxTargetPer((byte) 0);
		params.setFloorLimitCheck((byte) 1);
		params.setFloorLimit(2000);
		params.setThreshold(0);
		params.setTACDenial("0000000000");
		params.setTACOnline("0000001000");
		params.setTACDefault("0000000000");
		params.setAcquierId("000000123456");
		params.setDDOL("039F3704");
		params.setTDOL("0F9F02065F2A029A039C0195059F3704");
		params.setVersion("008C");
		tmpParam.addApp(params);
	}

	/**
	 * Adds three EMVApp entries that differ only in AID, each with the shared template values.
	 */
	public final void addMasterCardApps(EMVParam tmpParam) {
		EMVApp params = new EMVApp();
		params.setAppName("");
		params.setAID("A0000000041010");
		params.setSelFlag(EMVConstants.PART_MATCH);
		params.setPriority((byte) 0);
		params.setTargetPer((byte) 0);
		params.setMaxTargetPer((byte) 0);
		params.setFloorLimitCheck((byte) 1);
		params.setFloorLimit(2000);
		params.setThreshold(0);
		params.setTACDenial("0000000000");
		params.setTACOnline("0000001000");
		params.setTACDefault("0000000000");
		params.setAcquierId("000000123456");
		params.setDDOL("039F3704");
		params.setTDOL("0F9F02065F2A029A039C0195059F3704");
		params.setVersion("008C");
		tmpParam.addApp(params);

		EMVApp param2 = new EMVApp();
		param2.setAppName("");
		param2.setAID("A0000000043060");
		param2.setSelFlag(EMVConstants.PART_MATCH);
		param2.setPriority((byte) 0);
		param2.setTargetPer((byte) 0);
		param2.setMaxTargetPer((byte) 0);
		param2.setFloorLimitCheck((byte) 1);
		param2.setFloorLimit(2000);
		param2.setThreshold(0);
		param2.setTACDenial("0000000000");
		param2.setTACOnline("0000001000");
		param2.setTACDefault("0000000000");
		param2.setAcquierId("000000123456");
		param2.setDDOL("039F3704");
		param2.setTDOL("0F9F02065F2A029A039C0195059F3704");
		param2.setVersion("008C");
		tmpParam.addApp(param2);

		EMVApp param3 = new EMVApp();
		param3.setAppName("");
		param3.setAID("A0000000046000");
		param3.setSelFlag(EMVConstants.PART_MATCH);
		param3.setPriority((byte) 0);
		param3.setTargetPer((byte) 0);
		param3.setMaxTargetPer((byte) 0);
		param3.setFloorLimitCheck((byte) 1);
		param3.setFloorLimit(2000);
		param3.setThreshold(0);
		param3.setTACDenial("0000000000");
		param3.setTACOnline("0000001000");
		param3.setTACDefault("0000000000");
		param3.setAcquierId("000000123456");
		param3.setDDOL("039F3704");
		param3.setTDOL("0F9F02065F2A029A039C0195059F3704");
		param3.setVersion("008C");
		tmpParam.addApp(param3);
	}

	/**
	 * Adds six EMVCapk entries under one RID. Each has a key index, modulus, exponent "03", expiry
	 * date and checksum, and kernelInit receives them with the rest of tmpParam.
	 */
	public final void addMasterCardKeys(EMVParam tmpParam) {
		EMVCapk capk = new EMVCapk();
		capk.setRID("A000000004");
		capk.setKeyID((byte) 0xFE);
		capk.setModul("A653EAC1C0F786C8724F737F172997D63D1C3251C44402049B865BAE877D0F398CBFBE8A6035E24AFA086BEFDE9351E54B95708EE672F0968BCD50DCE40F783322B2ABA04EF137EF18ABF03C7DBC5813AEAEF3AA7797BA15DF7D5BA1CBAF7FD520B5A482D8D3FEE105077871113E23A49AF3926554A70FE10ED728CF793B62A1");
		capk.setExponent("03");
		capk.setExpDate("491231");
		capk.setCheckSum("9A295B05FB390EF7923F57618A9FDA2941FC34E0");
		tmpParam.addCapk(capk);

		EMVCapk capk2 = new EMVCapk();
		capk2.setRID("A000000004");
		capk2.setKeyID((byte) 0xF3);
		capk2.setModul("98F0C770F23864C2E766DF02D1E833DFF4FFE92D696E1642F0A88C5694C6479D16DB1537BFE29E4FDC6E6E8AFD1B0EB7EA0124723C333179BF19E93F10658B2F776E829E87DAEDA9C94A8B3382199A350C077977C97AFF08FD11310AC950A72C3CA5002EF513FCCC286E646E3C5387535D509514B3B326E1234F9CB48C36DDD44B416D23654034A66F403BA511C5EFA3");
		capk2.setExponent("03");
		capk2.setExpDate("491231");
		capk2.setCheckSum("A69AC7603DAF566E972DEDC2CB433E07E8B01A9A");
		tmpParam.addCapk(capk2);

		EMVCapk capk3 = new EMVCapk();
		capk3.setRID("A000000004");
		capk3.setKeyID((byte) 0xF8);
		capk3.setModul("A1F5E1C9BD8650BD43AB6EE56B891EF7459C0A24FA84F9127D1A6C79D4930F6DB1852E2510F18B61CD354DB83A356BD190B88AB8DF04284D02A4204A7B6CB7C5551977A9B36379CA3DE1A08E69F301C95CC1C20506959275F41723DD5D2925290579E5A95B0DF6323FC8E9273D6F849198C4996209166D9BFC973C361CC826E1");
		capk3.setExponent("03");
		capk3.setExpDate("491231");
		capk3.setCheckSum("F06ECC6D2AAEBF259B7E755A38D9A9B24E2FF3DD");
		tmpParam.addCapk(capk3);

		EMVCapk capk4 = new EMVCapk();
		capk4.setRID("A000000004");
		capk4.setKeyID((byte) 0xFA);
		capk4.setModul("A90FCD55AA2D5D9963E35ED0F440177699832F49C6BAB15CDAE5794BE93F934D4462D5D12762E48C38BA83D8445DEAA74195A301A102B2F114EADA0D180EE5E7A5C73E0C4E11F67A43DDAB5D55683B1474CC0627F44B8D3088A492FFAADAD4F42422D0E7013536C3C49AD3D0FAE96459B0F6B1B6056538A3D6D44640F94467B108867DEC40FAAECD740C00E2B7A8852D");
		capk4.setExponent("03");
		capk4.setExpDate("491231");
		capk4.setCheckSum("5BED4068D96EA16D2D77E03D6036FC7A160EA99C");
		tmpParam.addCapk(capk4);

		EMVCapk capk5 = new EMVCapk();
		capk5.setRID("A000000004");
		capk5.setKeyID((byte) 0xEF);
		capk5.setModul("A191CB87473F29349B5D60A88B3EAEE0973AA6F1A082F358D849FDDFF9C091F899EDA9792CAF09EF28F5D22404B88A2293EEBBC1949C43BEA4D60CFD879A1539544E09E0F09F60F065B2BF2A13ECC705F3D468B9D33AE77AD9D3F19CA40F23DCF5EB7C04DC8F69EBA565B1EBCB4686CD274785530FF6F6E9EE43AA43FDB02CE00DAEC15C7B8FD6A9B394BABA419D3F6DC85E16569BE8E76989688EFEA2DF22FF7D35C043338DEAA982A02B866DE5328519EBBCD6F03CDD686673847F84DB651AB86C28CF1462562C577B853564A290C8556D818531268D25CC98A4CC6A0BDFFFDA2DCCA3A94C998559E307FDDF915006D9A987B07DDAEB3B7DEC40FAAECD740C00E2B7A8852D");
		capk5.setExponent("03");
		capk5.setExpDate("491231");
		capk5.setCheckSum("21766EBB0EE122AFB65D7845B73DB46BAB65427A");
		tmpParam.addCapk(capk5);

		EMVCapk capk6 = new EMVCapk();
		capk6.setRID("A000000004");
		capk6.setKeyID((byte) 0xF1);
		capk6.setModul("A0DCF4BDE19C3546B4B6F0414D174DDE294AABBB828C5A834D73AAE27C99B0B053A90278007239B6459FF0BBCD7B4B9C6C50AC02CE91368DA1BD21AAEADBC65347337D89B68F5C99A09D05BE02DD1F8C5BA20E2F13FB2A27C41D3F85CAD5CF6668E75851EC66EDBF98851FD4E42C44C1D59F5984703B27D5B9F21B8FA0D93279FBBF69E090642909C9EA27F898959541AA6757F5F624104F6E1D3A9532F2A6E51515AEAD1B43B3D7835088A2FAFA7BE7");
		capk6.setExponent("03");
		capk6.setExpDate("491231");
		capk6.setCheckSum("D8E68DA167AB5A85D8C3D55ECB9B0517A1A5B4BB");
		tmpParam.addCapk(capk6);

	}

	/**
	 * One revocation entry made of RID, key index and certificate serial number.
	 */
	public final void addMasterCardRevocation(EMVParam tmpParam) {
		EMVRevoc revoc = new EMVRevoc();
		revoc.setUCRID("A000000004");
		revoc.setUCIndex((byte) 0xFE);
		revoc.setUCCertSn("082355");
		tmpParam.addRecov(revoc);
	}

	/**
	 * Three EMVApp entries, again differing only in AID.
	 */
	public final void addVisaApps(EMVParam tmpParam) {
		EMVApp params = new EMVApp();
		params.setAppName("");
		params.setAID("A0000000031010");
		params.setSelFlag(EMVConstants.PART_MATCH);
		params.setPriority((byte) 0);
		params.setTargetPer((byte) 0);
		params.setMaxTargetPer((byte) 0);
		params.setFloorLimitCheck((byte) 1);
		params.setFloorLimit(2000);
		params.setThreshold(0);
		params.setTACDenial("0000000000");
		params.setTACOnline("0000001000");
		params.setTACDefault("0000000000");
		params.setAcquierId("000000123456");
		params.setDDOL("039F3704");
		params.setTDOL("0F9F02065F2A029A039C0195059F3704");
		params.setVersion("008C");
		tmpParam.addApp(params);

		EMVApp param2 = new EMVApp();
		param2.setAppName("");
		param2.setAID("A0000000032010");
		param2.setSelFlag(EMVConstants.PART_MATCH);
		param2.setPriority((byte) 0);
		param2.setTargetPer((byte) 0);
		param2.setMaxTargetPer((byte) 0);
		param2.setFloorLimitCheck((byte) 1);
		param2.setFloorLimit(2000);
		param2.setThreshold(0);
		param2.setTACDenial("0000000000");
		param2.setTACOnline("0000001000");
		param2.setTACDefault("0000000000");
		param2.setAcquierId("000000123456");
		param2.setDDOL("039F3704");
		param2.setTDOL("0F9F02065F2A029A039C0195059F3704");
		param2.setVersion("008C");
		tmpParam.addApp(param2);

		EMVApp param3 = new EMVApp();
		param3.setAppName("");
		param3.setAID("A0000000038010");
		param3.setSelFlag(EMVConstants.PART_MATCH);
		param3.setPriority((byte) 0);
		param3.setTargetPer((byte) 0);
		param3.setMaxTargetPer((byte) 0);
		param3.setFloorLimitCheck((byte) 1);
		param3.setFloorLimit(2000);
		param3.setThreshold(0);
		param3.setTACDenial("0000000000");
		param3.setTACOnline("0000001000");
		param3.setTACDefault("0000000000");
		param3.setAcquierId("000000123456");
		param3.setDDOL("039F3704");
		param3.setTDOL("0F9F02065F2A029A039C0195059F3704");
		param3.setVersion("008C");
		tmpParam.addApp(param3);
	}

	/**
	 * Seven EMVCapk entries under one RID, in the same form as addMasterCardKeys.
	 */
	public final void addVisaKeys(EMVParam tmpParam) {

		EMVCapk capk = new EMVCapk();
		capk.setRID("A000000003");
		capk.setKeyID((byte) 0x01);
		capk.setModul("C696034213D7D8546984579D1D0F0EA519CFF8DEFFC429354CF3A871A6F7183F1228DA5C7470C055387100CB935A712C4E2864DF5D64BA93FE7E63E71F25B1E5F5298575EBE1C63AA617706917911DC2A75AC28B251C7EF40F2365912490B939BCA2124A30A28F54402C34AECA331AB67E1E79B285DD5771B5D9FF79EA630B75");
		capk.setExponent("03");
		capk.setExpDate("491231");
		capk.setCheckSum("D34A6A776011C7E7CE3AEC5F03AD2F8CFC5503CC");
		tmpParam.addCapk(capk);

		EMVCapk capk2 = new EMVCapk();
		capk2.setRID("A000000003");
		capk2.setKeyID((byte) 0x07);
		capk2.setModul("A89F25A56FA6DA258C8CA8B40427D927B4A1EB4D7EA326BBB12F97DED70AE5E4480FC9C5E8A972177110A1CC318D06D2F8F5C4844aC5FA79A4DC470BB11ED635699C17081B90F1B984F12E92C1C529276D8AF8EC7F28492097D8CD5BECEA16FE4088F6CFAB4A1B42328A1B996F9278B0B7E3311CA5EF856C2F888474B83612A82E4E00D0CD4069A6783140433D50725F");
		capk2.setExponent("03");
		capk2.setExpDate("491231");
		capk2.setCheckSum("B4BC56CC4E88324932CBC643D6898F6FE593B172");
		tmpParam.addCapk(capk2);

		EMVCapk capk3 = new EMVCapk();
		capk3.setRID("A000000003");
		capk3.setKeyID((byte) 0x08);
		capk3.setModul("D9FD6ED75D51D0E30664BD157023EAA1FFA871E4DA65672B863D255E81E137A51DE4F72BCC9E44ACE12127F87E263D3aF9DD9CF35CA4A7B01E907000BA85D24954C2FCA3074825DDD4C0C8F186CB020F683E02F2DEAD3969133F06F7845166ACEB57CA0FC2603445469811D293BFEFBAFAB57631B3DD91E796BF850A25012F1AE38F05AA5C4D6D03B1DC2E568612785938BBC9B3CD3A910C1DA55A5A9218ACE0F7A21287752682F15832A678D6E1ED0B");
		capk3.setExponent("03");
		capk3.setExpDate("491231");
		capk3.setCheckSum("20D213126955DE205ADC2FD2822BD22DE21CF9A8");
		tmpParam.addCapk(capk3);

		EMVCapk capk4 = new EMVCapk();
		capk4.setRID("A000000003");
		capk4.setKeyID((byte) 0x09);
		capk4.setModul("9D912248DE0A4E39C1A7DDE3F6D2588992C1A4095AFBD1824D1BA74847F2BC4926D2EFD904B4B54954CD189A54C5D1179654F8F9B0D2AB5F0357EB642FEDA95D3912C6576945FAB897E7062CAA44A4AA06B8FE6E3DBA18AF6aE3738E30429EE9BE03427C9D64F695FA8CAB4BFE376853EA34AD1D76BFCAD15908C077FFE6DC5521ECEF5D278A96E26F57359FFAEDA19434B937F1AD999DC5C41EB11935B44C18100E857F431A4A5A6BB65114F174C2D7B59FDF237D6BB1DD0916E644D709DED56481477C75D95CDD68254615F7740EC07F330AC5D67BCD75BF23D28a140826C026DBDE971A37CD3EF9B8DF644AC385010501EFC6509D7A41");
		capk4.setExponent("03");
		capk4.setExpDate("491231");
		capk4.setCheckSum("1FF80A40173F52D7D27E0F26A146A1C8CCB29046");
		tmpParam.addCapk(capk4);

		EMVCapk capk5 = new EMVCapk();
		capk5.setRID("A000000003");
		capk5.setKeyID((byte) 0x92);
		capk5.setModul("996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9F");
		capk5.setExponent("03");
		capk5.setExpDate("491231");
		capk5.setCheckSum("429C954A3859CEF91295F663C963E582ED6EB253");
		tmpParam.addCapk(capk5);

		EMVCapk capk6 = new EMVCapk();
		capk6.setRID("A000000003");
		capk6.setKeyID((byte) 0x94);
		capk6.setModul("ACD2B12302EE644F3F835ABD1FC7A6F62CCE48FFEC622AA8EF062BEF6FB8BA8BC68BBF6AB5870EED579BC3973E121303D34841A796D6DCBC41DBF9E52C4609795C0CCF7EE86FA1D5CB041071ED2C51D2202F63F1156C58A92D38BC60BDF424E1776E2BC9648078A03B36FB554375FC53D57C73F5160EA59F3AFC5398EC7B67758D65C9BFF7828B6B82D4BE124A416AB7301914311EA462C19F771F31B3B57336000DFF732D3B83DE07052D730354D297BEC72871DCCF0E193F171ABA27EE464C6A97690943D59BDABB2A27EB71CEEBDAFA1176046478FD62FEC452D5CA393296530AA3F41927ADFE434A2DF2AE3054F8840657A26E0FC617");
		capk6.setExponent("03");
		capk6.setExpDate("491231");
		capk6.setCheckSum("C4A3C43CCF87327D136B804160E47D43B60E6E0F");
		tmpParam.addCapk(capk6);

		EMVCapk capk7 = new EMVCapk();
		capk7.setRID("A000000003");
		capk7.setKeyID((byte) 0x95);
		capk7.setModul("BE9E1FA5E9A803852999C4AB432DB28600DCD9DAB76DFAAA47355A0FE37B1508AC6BF38860D3C6C2E5B12A3CAAF2A7005A7241EBAA7771112C74CF9A0634652FBCA0E5980C54A64761EA101A114E0F0B5572ADD57D010B7C9C887E104CA4EE1272DA66D997B9A90B5A6D624AB6C57E73C8F919000EB5F684898EF8C3DBEFB330C62660BED88EA78E909AFF05F6DA627B");
		capk7.setExponent("03");
		capk7.setExpDate("491231");
		capk7.setCheckSum("EE1511CEC71020A9B90443B37B1D5F6E703030F6");
		tmpParam.addCapk(capk7);

	}

	/**
	 * One revocation entry in the same form as addMasterCardRevocation.
	 */
	public final void addVisaRevocation(EMVParam tmpParam) {
		EMVRevoc revoc = new EMVRevoc();
		revoc.setUCRID("A000000003");
		revoc.setUCIndex((byte) 0x50);
		revoc.setUCCertSn("024455");
		tmpParam.addRecov(revoc);
	}
}
