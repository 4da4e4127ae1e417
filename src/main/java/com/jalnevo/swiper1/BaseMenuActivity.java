/*
 * Provides the shared base for the app's full-screen activities. It builds one screen with a
 * sliding side menu, title and footer views, a loader and reusable popups, then hands the content
 * to subclasses through initializes() and loadData(). Activities close one another through
 * broadcasts: a receiver registered in onStart finishes this activity on the update action unless
 * it is marked home or keep-alive, and on the dashboard or menu action depending on mode flags
 * that must be set before onStart. Popup buttons pass their action string to onButtonYesClick or
 * onButtonNoClick, which subclasses can override. Much of the state lives in static SwiperAppUtils
 * fields, such as the user account, the AppPreferences object and transaction data, and these
 * methods reset them at logout, exit and the end of a transaction.
 */
package com.jalnevo.swiper1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.jalnevo.swiper1.common.CONSTANTOBJ;
import com.jalnevo.swiper1.cpevents.CPEventAutoAttendantSettings;
import com.jalnevo.swiper1.cpevents.CPEventsCheckInOutSettings;
import com.jalnevo.swiper1.cpevents.CPEventsSettings;
import com.jalnevo.swiper1.objects.Preauthorizationobj;
import com.jalnevo.swiper1.objects.TransactionItem;
import com.jalnevo.swiper1.shoutout.ShoutoutBaseActivity;
import com.jalnevo.swiper1.shoutout.ShoutoutSplashActivity;
import com.jalnevo.swiper1.store.AddCategory;
import com.jalnevo.swiper1.store.OptionsEntry;
import com.jalnevo.swiper1.widget.SlideHolder;

import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.AccountInfoDao;
import app.database.CPEventDao;
import app.database.CategoryDao;
import app.database.CheckInDao;
import app.database.CheckInRecordStore;
import app.database.EventAttendeeDao;
import app.database.ProductStoreDao;
import app.database.SettingsDao;
import app.database.SyncLogDao;
import app.database.TransactionDao;
import app.net.SalesForceClient;
import com.symevan.utils.NetUtils;
import app.payment.AdditionalPayment;
import app.payment.OrderSettings;
import app.payment.ReceiptSettings;
import app.payment.RecurringSettings;
import app.payment.ResponseFlags;
import app.payment.SmsReceiptSettings;
import app.payment.StoreSettings;
import app.payment.TermsSettings;
import app.shoutout.ShoutoutClient;
import timer.AppPreferences;
import timer.TimerListener;
import app.util.PopupDialog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply their screen through initializes(), which can run more than once, and
 * loadData(), which onCreate posts once. Everything else here is shared: the side menu, popups,
 * the loader and the broadcasts. SwiperAppUtils.userAccount must be set before creation, or the
 * activity finishes at once.
 */
@SuppressLint("Registered")
public abstract class BaseMenuActivity  extends Activity  implements SalesForceClient.ResponseCallback,TimerListener,SlideHolder.OnSlideListener{

    /**
     * Keeps the Bundle passed to onCreate so subclasses can read the restored state after
     * creation.
     */
    public Bundle gv;
    /**
     * Either flag stops the update broadcast from finishing this activity. homeScreen is set
     * through isHomeActivity(); keepAlive is a public field with no setter here.
     */
    public boolean homeScreen = false,keepAlive = false;
    /**
     * The value 123 marks dashboardMode and menuMode as unset. isDashboardActivity and
     * isMenuActivity change them to 0, and onStart reads them to choose which broadcasts finish
     * this activity. selectedHour, selectedMinute and isPm hold the time chosen in dialogDateTime.
     */
    public int dashboardMode = 123,menuMode = 123,selectedHour,selectedMinute,isPm;
    public LinearLayout middleLayout,subTitleLayout,cartLayout,cashRegLayout,saveChangesLayout,saveButtonLayout,footerLogoLayout,eventInfoLayout,menuLayout,subMenuLayout;
    public LinearLayout bodyLayout, homeMenuLayout,settingsMenuLayout,reportsMenuLayout,logOutMenuLayout,exitMenuLayout,shoutOutMenuLayout,shoutOutLibMenuLayout,
            profileMenuLayout,deviceManageMenuLayout,exportsMenuLayout,kioskMenuLayout,privacyMenuLayout,aboutMenuLayout;

    public boolean isDataLoaded = true;
    public SlideHolder slideHolder;
    public ScrollView mainScrollView;
    public PreferenceStore preferences;
    /**
     * Stays null until clearShoppingCartData runs, which rebuilds it on each call.
     */
    public File cartDirectory = null;
    /**
     * While this is true, every onResume empties middleLayout and bodyLayout and calls
     * initializes() again. A subclass that builds its content only once should set it to false.
     */
    public boolean reloadOnResume = true;
    public TextView itemCountView,subTitleView,subTitleTotalView,eventNameView,eventDateView,settingTitleView,helpButton;
    public Button btnCancelSave,btnContinueShopping,btnBack,btnNext;
    public ProgressDialog loaderDialog;
    public RelativeLayout mainTitleLayout;
    /**
     * Only one of each dialog is kept. Showing a new popup or exit-code dialog first dismisses the
     * one stored here and then replaces it.
     */
    public PopupDialog popupDialog,exitCodeDialog;
    public LayoutInflater layoutInflater;
    /**
     * Called from onCreate only when a user account exists, and again from each onResume while
     * reloadOnResume is true, after the two content layouts are emptied. Implementations must
     * rebuild their views from scratch every time.
     */
    public abstract void initializes();
    /**
     * Posted from onCreate to run 5 ms later on the main thread. It therefore runs after onCreate
     * has returned and after the layout lookups and initializes() have finished.
     */
    public abstract void loadData();
    public InputMethodManager inputMethodManager;


    /**
     * Static, so every instance of every subclass sees the same value.
     */
    public static boolean isSessionExpired = false;
    /**
     * Registered in onStart with a filter built from the mode flags, and unregistered in
     * onDestroy. Each branch below can fire only for an action that is in that filter.
     */
    public BroadcastReceiver commandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.jalnevo.swiper1.REFRESHED")) {

            }

            // The update action closes every registered screen except those flagged home or
            // keep-alive. The home row, logout, exit and onFinish send it.
            if (intent.getAction().equalsIgnoreCase(SwiperAppUtils.updateAction)) {
                if (!homeScreen && !keepAlive)
                    finish();
            }
            // Reaches only activities that never called isDashboardActivity(), because onStart
            // adds this action only while dashboardMode is still 123. finishTransaction sends it
            // to close the open screens when a transaction ends.
            if (intent.getAction().equalsIgnoreCase(SwiperAppUtils.dashboardAction)) {
                finish();
            }
            // Reaches only activities that called isMenuActivity(). FinishMenuActivity, the
            // reports row and the Shoutout task send it.
            if (intent.getAction().equalsIgnoreCase(SwiperAppUtils.menuAction)) {
                finish();
            }
        }
    };


    /**
     * Broadcasts the menu action, so every started activity that opted in through isMenuActivity()
     * finishes, this one included if it opted in. The menu handlers call it just before starting
     * the next settings screen, which leaves the earlier menu screens closed behind it.
     */
    public void FinishMenuActivity() {
        final Intent intent = new Intent();
        intent.setAction(SwiperAppUtils.menuAction);
        sendBroadcast(intent);
    }

    /**
     * Has effect only if called before onStart, for example inside initializes(), because onStart
     * reads dashboardMode when it builds the receiver's filter. After the call, dashboard
     * broadcasts no longer finish this activity.
     */
    public void isDashboardActivity() {
        dashboardMode = 0;
    }

    /**
     * Like isDashboardActivity, this works only if called before onStart. It makes menu broadcasts
     * finish this activity.
     */
    public void isMenuActivity() {
        menuMode = 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        gv = savedInstanceState;
        super.onCreate(savedInstanceState);
        // The title-less and full-screen window features are requested before setContentView,
        // which Android requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        // base_activity_screen supplies the slide holder, the menu rows, and every title, footer
        // and button view looked up below.
        setContentView(R.layout.base_activity_screen);

        slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
        slideHolder.setOnSlideListener(this);

        // menuLayout holds the main rows and subMenuLayout holds the inflated settings submenus.
        // The show...Menu methods, the cross buttons, the help button and onSlideCompleted keep
        // one of the two visible and the other gone.
        menuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenu);
        subMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llSubMenu);

        // Each menu row is a LinearLayout whose second child (index 1) is its label TextView. The
        // typeface calls below depend on that child order and throw ClassCastException if it
        // changes.
        homeMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuHome);
        settingsMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuSettings);
        reportsMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuReports);
        logOutMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuLogOut);
        exitMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuExit);
        shoutOutMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuShoutOut);
        shoutOutLibMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuShoutOutLib);

        profileMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuProfile);
        deviceManageMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuDevicemanage);
        exportsMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuExports);
        kioskMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuKiosk);
        privacyMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuPrivacy);
        aboutMenuLayout = (LinearLayout) slideHolder.findViewById(R.id.llMenuAboutOptions);

        ((TextView)settingsMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)reportsMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)homeMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)logOutMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)exitMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

        ((TextView)profileMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)deviceManageMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)exportsMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)kioskMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)privacyMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)aboutMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)shoutOutMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)shoutOutLibMenuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

        // Home first broadcasts the update action so open screens close, except home or keep-alive
        // ones. It then brings the dashboard forward with FLAG_ACTIVITY_CLEAR_TOP, which drops any
        // activities stacked above an existing dashboard instance.
        homeMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(SwiperAppUtils.updateAction);
                sendBroadcast(intent);
                Intent intentDashboard = new Intent(BaseMenuActivity.this,
                        DashBoardActivity.class);
                intentDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentDashboard);
            }
        });

        // Profile opens on top of the current screen. Unlike most other rows, it does not call
        // FinishMenuActivity first.
        profileMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseMenuActivity.this, MenuSettingsProfileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        });

        // If the static sppHandler of BaseMenuCardSipeICActivity exists, it is closed. Menu
        // screens are then finished by broadcast before the device management screen opens.
        deviceManageMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(BaseMenuCardSipeICActivity.sppHandler!=null){
                    BaseMenuCardSipeICActivity.sppHandler.close();
                }
                FinishMenuActivity();
                Intent deviceManageIntent = new Intent(BaseMenuActivity.this, MenuSettingsDeviceManage.class);
                startActivity(deviceManageIntent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        });
        // Settings does not leave the activity; it swaps the side panel over to the settings
        // submenu.
        settingsMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSettingsMenu();
            }
        });



        // Reports sends the menu broadcast directly rather than calling FinishMenuActivity, which
        // does the same thing. It then opens the transaction report with CLEAR_TOP.
        reportsMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.setAction(SwiperAppUtils.menuAction);
                sendBroadcast(intent1);
                Intent intent = new Intent(BaseMenuActivity.this, TransactionReportActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // If a Shoutout screen is already active, the row only closes the panel. Otherwise it
        // needs a network connection and runs ShoutoutConfigTask to fetch the account's Shoutout
        // configuration before anything opens.
        shoutOutMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ShoutoutBaseActivity.isActive) {
                    if (NetUtils.isNetworkAvailable(BaseMenuActivity.this)) {
                        slideHolder.close();
                        new ShoutoutConfigTask().execute(SwiperAppUtils.accountId);

                    }
                    else {
                        showDialogMessageOK("", " A connection to the Internet could not be established. Please check your settings.");
                    }
                }
                else {
                    slideHolder.close();
                }
            }
        });

        // Export needs a network connection before it closes the menu screens and opens the backup
        // screen. Without one, an OK dialog appears and nothing else changes.
        exportsMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetUtils.isNetworkAvailable(BaseMenuActivity.this)) {

                    FinishMenuActivity();
                    Intent exportIntent = new Intent(BaseMenuActivity.this, TransactionBackupActivity.class);
                    startActivity(exportIntent);
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                } else {
                    showDialogMessageOK("", " A connection to the Internet could not be established. Please check your settings.");
                }
            }
        });

        // Kiosk closes the menu screens and then opens the auto-attendant settings.
        kioskMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this, CPEventAutoAttendantSettings.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        });

        privacyMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent aboutSettingsIntent = new Intent(BaseMenuActivity.this, MenuSettingsPrivacyActivity.class);
                startActivity(aboutSettingsIntent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        });

        aboutMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent aboutSettingsIntent = new Intent(BaseMenuActivity.this, MenuSettingsAboutActivity.class);
                startActivity(aboutSettingsIntent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        });

        // Logout deletes every stored account row and closes the static sppHandler. It then sets
        // isTestMode, broadcasts the update action so non-home screens close, and brings the login
        // screen forward with CLEAR_TOP.
        logOutMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AccountInfoDao().DeleteAll();
                if(BaseMenuCardSipeICActivity.sppHandler!=null){
                    BaseMenuCardSipeICActivity.sppHandler.close();
                }
                Intent intent = new Intent();
                SwiperAppUtils.isTestMode = true;
                intent.setAction(SwiperAppUtils.updateAction);
                sendBroadcast(intent);
                Intent intentLogin = new Intent(BaseMenuActivity.this,
                        LoginActivity.class);
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentLogin);
            }
        });

        // Exit shows a confirmation with buttonsSwapped set to true, so CommonPopup puts "No" on
        // the yes button and "Yes" on the no button. Tapping "Yes" takes the swapped no-button
        // path and calls onButtonYesClick("Exit"), which ends the process. Tapping "No" calls
        // onButtonNoClick("Exit"), which has no branch for that action here, so only the dialog
        // closes.
        exitMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slideHolder.toggle();
                showCustomDialog(BaseMenuActivity.this,getResources().getString(R.string.alertExit),
                        getResources().getString(R.string.areyousure),"Yes","No","Exit",true);
            }
        });
        // The field is static, so an earlier AppPreferences object may have been left by another
        // activity. It is cancelled before a new one is created.
        if(SwiperAppUtils.appSettings !=null){
            SwiperAppUtils.appSettings.cancel();
        }
        // Built with 300 * 60 * 1000 = 18,000,000 ms (300 minutes), 50 * 1000 = 50,000 ms, and
        // this activity as the third argument. The activity implements TimerListener, whose
        // onTimeChanged and onFinish callbacks are below. onResume replaces this object again.
        SwiperAppUtils.appSettings = new AppPreferences(300 * 60 * 1000,
                50 * 1000, this);
        preferences = new PreferenceStore(getApplicationContext());
        mainScrollView = (ScrollView) findViewById(R.id.svMain);
        bodyLayout = (LinearLayout) findViewById(R.id.llBody);
        middleLayout = (LinearLayout) findViewById(R.id.llMiddle);
        mainTitleLayout = (RelativeLayout) findViewById(R.id.rlMainTitle);
        footerLogoLayout = (LinearLayout) findViewById(R.id.llFooterMenuLogo);
        btnBack = (Button)findViewById(R.id.btnBack);
        btnNext = (Button)findViewById(R.id.btnNext);
        btnBack.setTypeface(SwiperAppUtils.regularFont);
        btnNext.setTypeface(SwiperAppUtils.regularFont);
         // The help button also acts as the menu button: onKeyDown routes the hardware menu key to
         // a click on it.
         helpButton = (TextView) findViewById(R.id.btnHelp);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setBackgroundResource(R.drawable.menubutton);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a PIN is verified, the button asks for the exit code instead of opening
                // the side menu. Otherwise it toggles the panel and always resets it to the main
                // rows.
                if(SwiperAppUtils.isPinVerified){
                    showalertforlogin();
                }else {
                    slideHolder.toggle();
                    menuLayout.setVisibility(View.VISIBLE);
                    subMenuLayout.setVisibility(View.GONE);
                }
            }
        });

        // The panel starts closed. The two touch listeners below close it again whenever the user
        // touches the holder or the scroll view while it is open.
        slideHolder.close();
        slideHolder.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(slideHolder.isOpened()){
                    slideHolder.close();
                }
                // Returning false leaves the touch unconsumed, so the view still handles it
                // normally after the panel closes.
                return false;
            }
        });
        mainScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(slideHolder.isOpened()){
                    slideHolder.close();
                }
                return false;
            }
        });

        // setAllowInterceptTouch(false) is applied only if a PIN is verified at creation; this
        // class does not check it again later.
        if(SwiperAppUtils.isPinVerified){
            slideHolder.setAllowInterceptTouch(false);
        }

        /**
         * Click event of back button
         */
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back closes the menu screens by broadcast and then finishes this activity
                // directly, which also covers activities that did not opt in through
                // isMenuActivity.
                FinishMenuActivity();
                finish();
            }
        });

        eventInfoLayout = (LinearLayout) findViewById(R.id.llEventNameandDate);
        eventNameView = (TextView) findViewById(R.id.tvEventName);
        eventDateView = (TextView) findViewById(R.id.tvEventDate);

        subTitleLayout = (LinearLayout) findViewById(R.id.llSubTitle);
        subTitleView = (TextView) findViewById(R.id.tvSubTitle);
        subTitleTotalView = (TextView) findViewById(R.id.tvSubTitleTotal);
        cartLayout = (LinearLayout) findViewById(R.id.llCart);
        cashRegLayout = (LinearLayout) findViewById(R.id.llCashReg);
         itemCountView = (TextView) findViewById(R.id.tvNoOfitems);
        settingTitleView=(TextView) findViewById(R.id.tvsettingTitle);

        saveChangesLayout=(LinearLayout) findViewById(R.id.llsavechanges);
        saveButtonLayout=(LinearLayout) findViewById(R.id.llbtnSaveinsavechnges);
        btnCancelSave=(Button) findViewById(R.id.btncancelinsavechnges);
        btnContinueShopping=(Button) findViewById(R.id.btnContinueShopping);


        subTitleView.setTypeface(SwiperAppUtils.boldFont);
        subTitleTotalView.setTypeface(SwiperAppUtils.boldFont);
        settingTitleView.setTypeface(SwiperAppUtils.boldFont);
        btnCancelSave.setTypeface(SwiperAppUtils.boldFont);
        btnContinueShopping.setTypeface(SwiperAppUtils.boldFont);
        eventNameView.setTypeface(SwiperAppUtils.boldFont);
        eventDateView.setTypeface(SwiperAppUtils.boldFont);
        ((TextView) saveButtonLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);

        layoutInflater = getLayoutInflater();

        // Cancel and continue-shopping both reuse the back button's handler through performClick,
        // so changing btnBack's listener changes all three.
        btnCancelSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnBack.performClick();
            }
        });

        btnContinueShopping.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnBack.performClick();
            }
        });

        // The client's static session retry counter goes back to 0 each time one of these
        // activities is created.
        SalesForceClient.sessionRetryCount = 0;
        // Without a user account, initializes() is skipped and the activity finishes. loadData is
        // still posted below, whichever branch runs.
        if (SwiperAppUtils.userAccount != null)
            initializes();
        else {
            finish();
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        }, 5);
    }


    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
     * example if onStart never ran. The catch keeps that from stopping super.onDestroy().
     */
    @Override
    public void onDestroy() {
        if (commandReceiver != null)
            try {
                unregisterReceiver(commandReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        super.onDestroy();
    }


    /**
     * TimerListener callback. It cancels and clears the shared AppPreferences object, and the
     * update broadcast closes all non-home, non-keep-alive screens. It then finishes this activity
     * and sets isTestMode.
     */
    @Override
    public void onFinish() {
        if (SwiperAppUtils.appSettings !=null)
            SwiperAppUtils.appSettings.cancel();
        SwiperAppUtils.appSettings  = null;
        Intent intent = new Intent();
        intent.setAction(SwiperAppUtils.updateAction);
        sendBroadcast(intent);
        finish();
        SwiperAppUtils.isTestMode = true;
    }

    /**
     * start() is called only here, while the activity is pausing. onResume cancels the object and
     * creates a new one, so each return to the foreground begins with a fresh object.
     */
    @Override
    public void onPause() {
        if (SwiperAppUtils.appSettings != null) {
            SwiperAppUtils.appSettings.start();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // On the first resume after onCreate, this empties and rebuilds the content again. While
        // reloadOnResume is true, initializes() therefore runs twice at startup.
        if (reloadOnResume) {
            middleLayout.removeAllViews();
            bodyLayout.removeAllViews();
            initializes();
        }
        if (SwiperAppUtils.appSettings != null) {
            SwiperAppUtils.appSettings.cancel();
        }
        SwiperAppUtils.appSettings = new AppPreferences(300 * 60 * 1000,
                50 * 1000, this);
        super.onResume();
    }

    @Override
    public void onTimeChanged(long mSecondsRemaining) {

    }

    /**
     * The receiver is registered on every start, and the filter always includes the update action.
     * The dashboard and menu actions are added according to the mode flags. Example: an activity
     * that called only isMenuActivity() has dashboardMode 123 and menuMode 0, so all three actions
     * finish it.
     */
    @Override
    public void onStart() {
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(SwiperAppUtils.updateAction);
        if (dashboardMode == 123) {
            filter1.addAction(SwiperAppUtils.dashboardAction);
        }
        if (menuMode == 0) {
            filter1.addAction(SwiperAppUtils.menuAction);
        }
        registerReceiver(commandReceiver, filter1);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Marks the activity as home, so the update broadcast no longer finishes it. Dashboard and
     * menu broadcasts still apply according to the mode flags.
     */
    public void isHomeActivity() {
        homeScreen = true;
    }

    /**
     * A Runnable run through runOnUiThread. It first calls hideLoader, whose runOnUiThread work
     * runs at once when already on the UI thread. Any loader already showing is therefore
     * dismissed before the new one is stored.
     */
    public class ShowLoaderTask implements Runnable {
        public String message;

        public ShowLoaderTask(String message) {
            this.message = message;
        }

        public void run() {
            try {
                hideLoader();
                loaderDialog = ProgressDialog.show(BaseMenuActivity.this, "", message);

            } catch (Exception es) {
                // If ProgressDialog.show throws, for example when the activity window is gone, the
                // field stays null and hideLoader has nothing to dismiss.
                loaderDialog = null;
            }
        }
    }

    /**
     * Can be called from any thread, such as AsyncTask.onPreExecute or the worker in the
     * clearDatabase path, because the dialog work moves to the UI thread.
     */
    public void showLoader(String message) {
        runOnUiThread(new ShowLoaderTask(message));
    }

    public void hideLoader() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loaderDialog != null) {
                        if (loaderDialog.isShowing())
                            loaderDialog.dismiss();
                    }
                    // The field is cleared whether or not a dialog was showing. Exceptions from
                    // dismiss are caught and ignored.
                    loaderDialog = null;
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * A single-button dialog: noText is empty, so the second button is hidden. The action "ok"
     * matches no branch in onButtonYesClick here, so tapping OK just closes it, unless a subclass
     * handles "ok" or the context is a Transactionstoreitemdetails, which refreshes its data
     * instead.
     */
    public void showDialogMessageOK(String title, String messageText) {

        showCustomDialog(BaseMenuActivity.this, title, messageText,
                getResources().getString(R.string.okalertbutton), "", "ok",false);
    }

    /**
     * The same OK dialog with the action finishEventList. Its yes handler dismisses the dialog and
     * clicks the home row, which brings the dashboard forward.
     */
    public void showDialogMessageOKToEventList(String title, String messageText) {

        showCustomDialog(BaseMenuActivity.this, title, messageText,
                getResources().getString(R.string.okalertbutton), "", "finishEventList",false);
    }



    /**
     * Builds and shows the shared popup on the UI thread. The action string decides whether the
     * dialog can be cancelled, which built-in steps run on each button, and what the outer
     * activity's onButtonYesClick or onButtonNoClick receives. A null action becomes "".
     */
    public class CommonPopup implements Runnable {
        public String title;
        public String message;
        public String yesText;
        public String noText;
        public String action;
        public Context context;
        public boolean buttonsSwapped;


        /**
         * When buttonsSwapped is true, the labels trade places here and the click handlers below
         * trade roles. The button labelled with the original yesText still leads to
         * onButtonYesClick. Example: yesText "Yes" and noText "No", swapped, shows "No" on the
         * first button and "Yes" on the second.
         */
        public CommonPopup(Context context, String title, String message, String yesText, String noText, String action,boolean buttonsSwapped) {

            this.context = context;
            this.title = title;
            this.message = message;
            this.buttonsSwapped = buttonsSwapped;
            // When swapped, the positive label goes on the second button and vice versa
            if (buttonsSwapped) {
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


        /**
         * dialogCancelable and leftAlignMessage are read from the outer activity when this
         * runnable executes on the UI thread, not when the popup is constructed.
         */
        public void run() {

            if (popupDialog != null) {
                if (popupDialog.isShowing())
                    popupDialog.dismiss();
            }

            // The layout is inflated without a parent. The previous popupDialog, if it was
            // showing, was dismissed just above, and the field now points to the new dialog, which
            // every click handler below dismisses.
            View layout = layoutInflater.inflate(R.layout.custom_common_popup, null);
            popupDialog = new PopupDialog(BaseMenuActivity.this, layout,
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, dialogCancelable);

            // These four actions always give a dialog that cannot be cancelled with the back key,
            // whatever dialogCancelable says. All other actions follow that flag, which defaults
            // to false.
            if (action != null && (action.equalsIgnoreCase("CardPay") || action.equalsIgnoreCase("AddAnotherOrFinish") ||
                    action.equalsIgnoreCase("eventtransactionSuccess") || action.equalsIgnoreCase("ManualCaptureToCart"))) {
                popupDialog.setCancelable(false);
            } else {
                if (dialogCancelable)
                {
                    popupDialog.setCancelable(true);
                }
                else {
                    popupDialog.setCancelable(false);
                }
            }

            TextView titleTV = (TextView) layout.findViewById(R.id.tvTitlePopup);
            TextView messageTV = (TextView) layout.findViewById(R.id.tvMessagePopup);
            Button yesButton = (Button) layout.findViewById(R.id.btnYesPopup);
            Button noButton = (Button) layout.findViewById(R.id.btnNoPopup);
            Button btnSendMsg = (Button) layout.findViewById(R.id.btnSendMsg);

            titleTV.setTypeface(SwiperAppUtils.boldFont);

            messageTV.setTypeface(SwiperAppUtils.regularFont);


            yesButton.setTypeface(SwiperAppUtils.regularFont);
            noButton.setTypeface(SwiperAppUtils.regularFont);

            // A null or empty title hides the title view completely.
            if (title != null && !title.equalsIgnoreCase("")) {
                titleTV.setText("" + title);
            } else {
                titleTV.setVisibility(View.GONE);
            }

            // Concatenating with "" turns a null message into the text "null" rather than
            // throwing.
            messageTV.setText("" + message);

            if(leftAlignMessage) {
                messageTV.setGravity(Gravity.LEFT);
            }
            yesButton.setText("" + yesText);
            // An empty or null noText hides the second button; this is how the single-button OK
            // dialogs are made.
            if (noText != null && !noText.equalsIgnoreCase("")) {
                noButton.setText("" + noText);
            } else {
                noButton.setVisibility(View.GONE);
            }
            yesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The action-specific steps below are separate ifs, not else-ifs, so the
                    // general dispatch further down still runs after any of them. For example,
                    // FinishActivity dismisses and finishes, and then, with the buttons not
                    // swapped and a plain context, onButtonYesClick("FinishActivity") is also
                    // called.
                    if (action != null && action.equalsIgnoreCase("FinishActivity")) {
                        popupDialog.dismiss();
                        finish();
                    }
                    if (action != null && action.equalsIgnoreCase("finishEventList")) {
                        popupDialog.dismiss();
                        homeMenuLayout.performClick();
                    }
                    // EventSessionTimeOut wipes the event data, including the stored auth code
                    // (see clearAllEventData), and then finishes. The AutoAttendent variant wipes
                    // the same data but keeps the activity open.
                    if (action != null && action.equalsIgnoreCase("EventSessionTimeOut")) {
                        clearAllEventData();
                        popupDialog.dismiss();
                        finish();
                    }
                    if (action != null && action.equalsIgnoreCase("EventSessionTimeOutSettings")) {
                        popupDialog.dismiss();
                        homeMenuLayout.performClick();
                    }
                    if (action != null && action.equalsIgnoreCase("EventSessionTimeOutAutoAttendent")) {
                        clearAllEventData();
                        popupDialog.dismiss();
                    }

                    // When not swapped, this is the real yes button. A Transactionstoreitemdetails
                    // context refreshes its data (except for Exit), and an OptionsEntry context
                    // refreshes for StoreOptions; in both cases the dialog is dismissed without
                    // calling onButtonYesClick. Every other case reaches onButtonYesClick and
                    // returns.
                    if (!CommonPopup.this.buttonsSwapped) {

                        if (context instanceof Transactionstoreitemdetails && !action.equalsIgnoreCase("Exit")) {
                            ((Transactionstoreitemdetails) context).getRefreshData(true);
                        } else if (context instanceof OptionsEntry && action != null && action.equalsIgnoreCase("StoreOptions")) {
                            ((OptionsEntry) context).getRefreshData();
                        } else {
                            popupDialog.dismiss();
                            // An action of the form "name:number" makes a
                            // TransactionResultActivity context reload its results with that
                            // number. Example: "Refresh:3" splits into "Refresh" and "3" and calls
                            // getResultList(3). The cast requires the context to be a
                            // TransactionResultActivity whenever the action contains a colon.
                            if (action.contains(":")) {
                                String[] tempArrya = action.split(":");
                                if (tempArrya != null && tempArrya.length > 1) {
                                    ((TransactionResultActivity) context).adapter.getResultList(Integer.parseInt(tempArrya[1]));
                                }
                            }
                            getOuterActivity().onButtonYesClick(action);
                            return;
                        }
                        popupDialog.dismiss();

                    } else {
                        // When swapped, this first button carries the original noText label, so it
                        // reports a no.
                        popupDialog.dismiss();
                        getOuterActivity().onButtonNoClick(action);
                    }
                }
            });

            // The no button mirrors the yes button's logic, with the roles reversed when
            // buttonsSwapped is true.
            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // On this button, finishEventList finishes the activity, while its yes button
                    // goes home. This step runs before, and in addition to, the dispatch below.
                    if (action != null && action.equalsIgnoreCase("finishEventList")) {
                        popupDialog.dismiss();
                        finish();
                    }

                    if (!CommonPopup.this.buttonsSwapped) {
                        popupDialog.dismiss();
                        getOuterActivity().onButtonNoClick(action);

                    } else {
                        // When swapped, this button carries the original yes label, so it runs the
                        // yes-side checks. StoreProdectPriceDelete is also excluded from the
                        // Transactionstoreitemdetails refresh here, so that action reaches
                        // onButtonYesClick from this button.
                        if (context instanceof Transactionstoreitemdetails && !action.equalsIgnoreCase("Exit") && !action.equalsIgnoreCase("StoreProdectPriceDelete")) {
                            ((Transactionstoreitemdetails) context).getRefreshData(true);
                        } else if (context instanceof OptionsEntry && action != null && action.equalsIgnoreCase("StoreOptions")) {
                            ((OptionsEntry) context).getRefreshData();
                        } else {
                            popupDialog.dismiss();
                            if (action.contains(":")) {
                                String[] tempArrya = action.split(":");
                                if (tempArrya != null && tempArrya.length > 1) {
                                    ((TransactionResultActivity) context).adapter.getResultList(Integer.parseInt(tempArrya[1]));
                                }
                            }
                            getOuterActivity().onButtonYesClick(action);
                            return;
                        }
                        popupDialog.dismiss();
                    }
                }
            });


            // The send-message row appears only for the CustomerSign action and only when SMS
            // receipts are switched on. Its click dismisses the dialog and calls onButtonSMSClick.
            if (action.equalsIgnoreCase("CustomerSign") && SwiperAppUtils.smsReceiptSettings.smsReceiptOn) {
                ((LinearLayout) btnSendMsg.getParent()).setVisibility(View.VISIBLE);
            }

            btnSendMsg.setTypeface(SwiperAppUtils.regularFont);
            btnSendMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                    onButtonSMSClick();
                }
            });

            // show() can throw when the activity's window is no longer valid. The exception is
            // swallowed and the popup is simply not shown.
            try {
                if (!popupDialog.isShowing()) {
                    popupDialog.show();
                }
            } catch (Exception e) {

            }

        }

        /**
         * Gives the click listeners the enclosing activity, so the actual subclass's overridable
         * onButtonYesClick and onButtonNoClick receive the action.
         */
        private BaseMenuActivity getOuterActivity() {
            return BaseMenuActivity.this;
        }
    }

    /**
     * Payment-result version of CommonPopup, using custom_payment_popup. It has the same label
     * swapping and yes/no dispatch, but no action-specific steps and no context checks, and
     * messageType chooses a coloured style.
     */
    public class CustomPaymentPopup implements Runnable {
        public String title;
        public String message;
        public String yesText;
        public String noText;
        /**
         * 0 keeps the default "Authorized" style, 1 selects the red "Declined" style and 2 the
         * yellow "Error" style. Any other value keeps the default.
         */
        public int messageType = 0;
        public String action;
        public boolean buttonsSwapped;


        public CustomPaymentPopup(Context context, String title, String message, String yesText, String noText, String action,boolean buttonsSwapped,int messageType) {

            this.messageType = messageType;
            this.title = title;
            this.message = message;
            this.buttonsSwapped = buttonsSwapped;
            if (buttonsSwapped) {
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


        public void run() {

            if (popupDialog != null) {
                if (popupDialog.isShowing())
                    popupDialog.dismiss();
            }

            View layout = layoutInflater.inflate(R.layout.custom_payment_popup, null);
            // The dialog width is the shorter screen side minus 40, so it fits in either
            // orientation. Example: a 1080 by 1920 screen gives 1080, and a width of 1040.
            int mWidth = SwiperAppUtils.screenWidth <= SwiperAppUtils.screenHeight?SwiperAppUtils.screenWidth:SwiperAppUtils.screenHeight;
            popupDialog = new PopupDialog(BaseMenuActivity.this, layout,
                    mWidth - 40, LinearLayout.LayoutParams.WRAP_CONTENT, true);

            // Successful-transaction results cannot be cancelled with the back key. All other
            // payment results can, unlike CommonPopup, where dialogCancelable defaults to false.
            if (action.equalsIgnoreCase("transactionSuccess") || action.equalsIgnoreCase("eventtransactionSuccess")) {
                popupDialog.setCancelable(false);
            } else {
                popupDialog.setCancelable(true);
            }
            TextView titleTV = (TextView) layout.findViewById(R.id.tvTitlePopup);
            TextView tvResultIcon = (TextView) layout.findViewById(R.id.tvResultIcon);
            TextView messageResultTV = (TextView) layout.findViewById(R.id.tvMessagePopupTitle);
            TextView messageTV = (TextView) layout.findViewById(R.id.tvMessagePopup);
            // The result line starts as "Authorized" and changes only for types 1 and 2. For type
            // 2, only the title background changes; the result and message texts are just
            // recoloured black.
            String resultTitle = "Authorized";
            if(messageType == 1){
                tvResultIcon.setBackgroundResource(R.drawable.decline_icon);
                titleTV.setBackgroundResource(R.drawable.payred_bg);
                titleTV.setTextColor(getResources().getColor(R.color.white));
                messageResultTV.setBackgroundResource(R.drawable.payred_bg);
                messageResultTV.setTextColor(getResources().getColor(R.color.white));
                messageTV.setBackgroundResource(R.drawable.payred_bg);
                messageTV.setTextColor(getResources().getColor(R.color.white));
                resultTitle = "Declined";
            }else if(messageType == 2){
                tvResultIcon.setBackgroundResource(R.drawable.error_icon);
                titleTV.setBackgroundResource(R.drawable.payyellow_bg);
                titleTV.setTextColor(getResources().getColor(R.color.black));
                messageResultTV.setTextColor(getResources().getColor(R.color.black));
                messageTV.setTextColor(getResources().getColor(R.color.black));
                resultTitle = "Error";
            }

            messageResultTV.setText(resultTitle);
            Button yesButton = (Button) layout.findViewById(R.id.btnYesPopup);
            Button noButton = (Button) layout.findViewById(R.id.btnNoPopup);
            Button btnSendMsg = (Button) layout.findViewById(R.id.btnSendMsg);

            titleTV.setTypeface(SwiperAppUtils.boldFont);
            messageResultTV.setTypeface(SwiperAppUtils.boldFont);
            messageTV.setTypeface(SwiperAppUtils.regularFont);
            yesButton.setTypeface(SwiperAppUtils.regularFont);
            noButton.setTypeface(SwiperAppUtils.regularFont);

            if (this.title != null && !this.title.equalsIgnoreCase("")) {
                titleTV.setText("" + this.title);
            } else {
                titleTV.setVisibility(View.GONE);
            }

            // The substring "Pending " is removed wherever it appears, so a message "Pending
            // Approval" shows as "Approval".
            messageTV.setText("" + message.replace("Pending ",""));

            yesButton.setText("" + yesText);
            if (noText != null && !noText.equalsIgnoreCase("")) {
                noButton.setText("" + noText);
            } else {
                noButton.setVisibility(View.GONE);
            }
            // Without swapping, the first button reports yes and the second reports no; with
            // swapping, both reverse to match the swapped labels. Each handler dismisses the
            // dialog before dispatching.
            yesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!CustomPaymentPopup.this.buttonsSwapped) {

                        popupDialog.dismiss();

                        getOuterActivity().onButtonYesClick(action);

                    } else {
                        popupDialog.dismiss();
                        getOuterActivity().onButtonNoClick(action);
                    }
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (CustomPaymentPopup.this.buttonsSwapped) {
                        popupDialog.dismiss();
                        getOuterActivity().onButtonYesClick(action);
                    } else {
                        popupDialog.dismiss();
                        getOuterActivity().onButtonNoClick(action);
                    }
                }
            });


            // The send-message row appears only for transactionSuccess with SMS receipts on;
            // eventtransactionSuccess does not show it.
            if (action.equalsIgnoreCase("transactionSuccess") && SwiperAppUtils.smsReceiptSettings.smsReceiptOn) {
                ((LinearLayout) btnSendMsg.getParent()).setVisibility(View.VISIBLE);
            }

            btnSendMsg.setTypeface(SwiperAppUtils.regularFont);
            btnSendMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                    onButtonSMSClick();
                }
            });

            try {
                if (!popupDialog.isShowing()) {
                    popupDialog.show();
                }
            } catch (Exception e) {

            }

        }

        private BaseMenuActivity getOuterActivity() {
            return BaseMenuActivity.this;
        }
    }

    /**
     * Both show methods queue their popup on the UI thread, so worker threads can call them. The
     * popup is built when the runnable runs, not before this method returns.
     */
    public void showCustomDialog(Context context, String title, String message, String yesText, String noText, String action,boolean buttonsSwapped) {
        runOnUiThread(new CommonPopup(context, title, message, yesText, noText, action,buttonsSwapped));
    }

    public void showCustomDialogPayment(Context context, String title, String message, String yesText, String noText, String action,boolean buttonsSwapped, int messageType) {
        runOnUiThread(new CustomPaymentPopup(context, title, message, yesText, noText, action,buttonsSwapped,messageType));
    }

    /**
     * Default handling of popup confirmations. A subclass can override it and call super for the
     * shared actions. An action with no matching branch has no effect here.
     */
    public void onButtonYesClick(String action) {
        // Exit broadcasts the update action, finishes, sets isTestMode and then kills the process,
        // so nothing after killProcess runs.
        if (action.equalsIgnoreCase("Exit")) {
            final Intent intent = new Intent();
            intent.setAction(SwiperAppUtils.updateAction);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sendBroadcast(intent);
            finish();
            SwiperAppUtils.isTestMode = true;
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (action.equalsIgnoreCase("TandCCancel") || action.equalsIgnoreCase("CustomerSign")) {
            finishTransaction();
        } else if (action.equalsIgnoreCase("newTransaction")) {
            finish();
        } else if (action.equalsIgnoreCase("ManualCaptureToCart")) {
            ProductStoreDao productStoreDao = new ProductStoreDao();
            // An itemID of -1 skips the delete. Any other id removes that item from the product
            // store before the screen closes.
            if (SwiperAppUtils.currentItem.itemID != -1) {
                productStoreDao.Delete(SwiperAppUtils.currentItem);
            }
            finish();
        } else if (action.equalsIgnoreCase("clearLocalData")) {
            resetDefault();
        } else if (action.equalsIgnoreCase("clearDatabase")) {
            // The clearing runs on a new thread, so the file and database deletion stay off the UI
            // thread. The loader shown here is dismissed by clearShoppingCartData when it
            // finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showLoader(getResources().getString(R.string.pleaseWaitLoading));
                    clearShoppingCartData();
                }
            }).start();
        } else if (action.equalsIgnoreCase("Store")) {
            // Store opens the category screen without finishing the current one.
            Intent storeIntent = new Intent(BaseMenuActivity.this, AddCategory.class);
            startActivity(storeIntent);
            overridePendingTransition(R.anim.slide_left,R.anim.slide_right);
        }else if (action.equalsIgnoreCase("singleOpenField")){
            finish();
        }
    }


    /**
     * Default handling of popup refusals. Only ManualCaptureToCart and CustomerSign change
     * anything here.
     */
    public void onButtonNoClick(String action) {
        if (action.equalsIgnoreCase("newTransaction")) {

        } else if (action.equalsIgnoreCase("ManualCaptureToCart")) {
            // Refusing to add the manual item discards it by replacing the shared current item
            // with an empty TransactionItem.
            SwiperAppUtils.currentItem = new TransactionItem();
        }else if (action.equalsIgnoreCase("CustomerSign")){
            // Declining CustomerSign opens the printer screen with CALLFROM set to
            // CONSTANTOBJ.NEWTRANSACTION, then ends the transaction, which finishes this activity.
            Intent intent = new Intent(BaseMenuActivity.this, ZenratoPrinterActivity.class);
            intent.putExtra("CALLFROM", CONSTANTOBJ.NEWTRANSACTION);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            finishTransaction();

        }
    }

    /**
     * Opens the SMS screen with the current total as a string extra, then clears the same
     * transaction state as finishTransaction. Unlike finishTransaction, it sends no dashboard
     * broadcast, so only this activity finishes.
     */
    public void onButtonSMSClick() {
        Intent intent = new Intent(BaseMenuActivity.this, SendSMSActivity.class);
        intent.putExtra("titleAmount", "" + SwiperAppUtils.getTotalAmount(this));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
        SwiperAppUtils.isSyncRequired = true;
        SwiperAppUtils.cardDetails = null;
        SwiperAppUtils.preAuthorization = new Preauthorizationobj();
        SwiperAppUtils.contacts = new Vector<>();
        finish();
    }

    /**
     * Clears the card details, pre-authorisation and contacts, flags a sync, and closes the
     * transaction screens. The reset list here and in onButtonSMSClick must stay in step if either
     * changes.
     */
    public void finishTransaction() {
        SwiperAppUtils.isSyncRequired = true;
        SwiperAppUtils.cardDetails = null;
        SwiperAppUtils.preAuthorization = new Preauthorizationobj();
        SwiperAppUtils.contacts = new Vector<>();

        // For a reversal the dashboard broadcast is skipped, so only this activity finishes and
        // the screens under it stay open.
        if (!SwiperAppUtils.isReversal) {
            final Intent intent1 = new Intent();
            intent1.setAction(SwiperAppUtils.dashboardAction);
            sendBroadcast(intent1);
        }
        finish();
    }

    /**
     * Hides the soft keyboard using the window token of the window that the given view belongs to.
     */
    public void hideKeyboard(View view) {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * value chooses the mode: 0 picks a date and time, 1 hides the time picker to pick a date
     * only. The result is written to target twice: its text in month-day-year order and its tag in
     * year-month-day order.
     */
    public void dialogDateTime(final TextView target, final int value) {
            final Dialog dialog = new Dialog(BaseMenuActivity.this);
            dialog.setContentView(R.layout.custom_datetime_dialog);
            dialog.setCancelable(true);
            dialog.setTitle(value == 0 ? "Select Date/Time" : "Select Date");

            dialog.show();

        // In date-time mode, the stored hour and minute start at the current time, because the
        // listener below updates them only when the user changes the picker.
        if (value == 0) {
            Calendar cal = Calendar.getInstance();
            selectedHour = cal.get(Calendar.HOUR_OF_DAY);
            selectedMinute = cal.get(Calendar.MINUTE);
        }

            // The time picker is looked up in both modes; date-only mode just hides it.
            TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
            if (value == 1) {
                timePicker.setVisibility(View.GONE);
            }
            timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // Hours 13 to 23 set isPm to 1, and hours 0 to 12 set it to 0.
                    if (hourOfDay > 12) {
                        isPm = 1;
                    } else {
                        isPm = 0;
                    }
                    selectedHour = hourOfDay;
                    selectedMinute = minute;
                }
            });


            // The picker is kept in a field, and the confirm listener reads it from there when
            // clicked.
            datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);

            Button btnDatetime = (Button) dialog.findViewById(R.id.btnDatetime);
            btnDatetime.setTypeface(SwiperAppUtils.boldFont);
            btnDatetime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getMonth() is zero-based, so 1 is added before padding; month index 0
                    // becomes "01".
                    String dateTemp = datePicker.getYear() + "-" + padNumber(datePicker.getMonth() + 1) + "-"
                            + padNumber(datePicker.getDayOfMonth());
                    target.setText(padNumber(datePicker.getMonth() + 1) + "-"
                            + padNumber(datePicker.getDayOfMonth()) + "-" + datePicker.getYear());
                    // In date-time mode, both strings end with " HH:mm:00" built from the stored
                    // values; hour 9 and minute 5 give " 09:05:00". Date-only mode adds nothing to
                    // the text and " 00:00:00" to the tag.
                    if (value == 0) {
                        target.append(
                                " " + padNumber(selectedHour) + ":" + padNumber(selectedMinute) + ":00");

                        dateTemp += " " + padNumber(selectedHour) + ":" + padNumber(selectedMinute) + ":00";
                    } else {
                        dateTemp += " 00:00:00";
                    }
                    target.setTag(dateTemp);

                    dialog.cancel();
                }
            });
        }

    /**
     * Adds one leading zero to values below 10: 7 becomes "07", and 12 stays "12".
     */
    public final String padNumber(int number) {
        String value = "";
        if ((number) < 10) {
            value = "0" + number;
        } else {
            value += number;
        }
        return value;
    }
    public DatePicker datePicker = null;

    /**
     * Replaces the submenu with the receipt options. Its cross button returns to the add-options
     * submenu with the reverse animation, and each row closes the menu screens and opens the
     * matching receipt settings screen.
     */
    public final void showReceiptOptionsScreen() {
        menuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.removeAllViews();
        LinearLayout includeView = (LinearLayout) layoutInflater.inflate(R.layout.activity_menu_settings_receiptoptions_screen, null);
        subMenuLayout.addView(includeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(false));
        TextView crossBtn = (TextView) includeView.findViewById(R.id.crossBtn);
        crossBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(true));
                showAddOptionsMenu();
            }
        });
        LinearLayout llReceiptSettings_Email = (LinearLayout) includeView.findViewById(R.id.llReceiptEmail);
        LinearLayout llReceiptSettings_Print = (LinearLayout) includeView.findViewById(R.id.llReceiptPrint);
        LinearLayout llReceiptSettings_Sms = (LinearLayout) includeView.findViewById(R.id.llReceiptSms);

        TextView tvMenuViewTitle = (TextView)includeView.findViewById(R.id.tvMenuViewTitle);
        TextView tvReceiptSettings_EmailTitle = (TextView)includeView.findViewById(R.id.tvReceiptEmailtitle);
        TextView tvReceiptSettings_SmsTitle = (TextView)includeView.findViewById(R.id.tvReceiptSmstitle);
        TextView tvReceiptSettings_PrintTitle = (TextView)includeView.findViewById(R.id.tvReceiptPrinttitle);

        llReceiptSettings_Email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this, MenuSettingsOptionsReceiptsettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }

        });

        llReceiptSettings_Print.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this, MenuSettingsOptionsPrintReceiptActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }

        });

        llReceiptSettings_Sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this, MenuSettingsOptionsSmsReceiptActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }

        });


        tvMenuViewTitle.setTypeface(SwiperAppUtils.boldFont);
        tvReceiptSettings_EmailTitle.setTypeface(SwiperAppUtils.regularFont);
        tvReceiptSettings_SmsTitle.setTypeface(SwiperAppUtils.regularFont);
        tvReceiptSettings_PrintTitle.setTypeface(SwiperAppUtils.regularFont);

    }

    /**
     * Top of the submenu chain: settings leads to add options, which leads to receipt options, and
     * each cross button goes up one level. This submenu's cross returns to the main rows and
     * empties the submenu.
     */
    public final void showSettingsMenu() {
        menuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.removeAllViews();
        LinearLayout includeView = (LinearLayout) layoutInflater.inflate(R.layout.activity_menu_settings_screen, null);
        subMenuLayout.addView(includeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(false));
        TextView crossBtn = (TextView) includeView.findViewById(R.id.crossBtn);
        crossBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.VISIBLE);
                subMenuLayout.setVisibility(View.GONE);
                subMenuLayout.removeAllViews();
            }
        });

        // As in the main menu, each row's label is its second child.
        final LinearLayout llSettingsOptions = (LinearLayout) includeView.findViewById(R.id.llSettingsOptions);
        final LinearLayout llStore = (LinearLayout) includeView.findViewById(R.id.llStoreOptions);
        final LinearLayout llCpEvents = (LinearLayout) includeView.findViewById(R.id.llEventSettings);
        TextView tvSettingsTitle = (TextView)includeView.findViewById(R.id.tvMenuViewTitle);

        ((TextView) llSettingsOptions.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) llCpEvents.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) llStore.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

        llSettingsOptions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddOptionsMenu();
            }
        });

        llStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this, TransactionStoreActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        });

        // The events row is made visible only when the account has both a non-empty auth code and
        // a non-empty instance URL. Otherwise it keeps the visibility it was inflated with.
        if(!SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("") && !SwiperAppUtils.userAccount.instanceUrl.equalsIgnoreCase("")){
            llCpEvents.setVisibility(View.VISIBLE);
        }

        llCpEvents.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCpEventsMenu();
            }
        });

        tvSettingsTitle.setTypeface(SwiperAppUtils.boldFont);

    }

    /**
     * Every row except receipt settings closes the menu screens and opens one settings activity.
     * Receipt settings stays in the panel and opens the next submenu level.
     */
    public final void showAddOptionsMenu() {
        menuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.removeAllViews();
        LinearLayout includeView = (LinearLayout) layoutInflater.inflate(R.layout.activity_menu_settings_addoptions_screen, null);
        subMenuLayout.addView(includeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(false));
        TextView crossBtn = (TextView) includeView.findViewById(R.id.crossBtn);
        // The cross goes back to the settings submenu, which is rebuilt from scratch.
        crossBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(true));
                showSettingsMenu();
            }
        });

        LinearLayout llSettingsAddOptions_General = (LinearLayout) includeView.findViewById(R.id.llSettingsaddoptionsGeneral);
        LinearLayout llSettingsAddOptions_DefaultProduct = (LinearLayout) includeView.findViewById(R.id.llSettingsaddoptionsDefaultProduct);
        LinearLayout llSettingsAddOptions_AdditionalPayments = (LinearLayout) includeView.findViewById(R.id.llSettingsaddoptionsAdditionalPayments);
        LinearLayout llSettingsAddOptions_RecurringOptions = (LinearLayout) includeView.findViewById(R.id.llSettingsaddoptionsRecurringoptions);
        LinearLayout llSettingsAddOptions_ReceiptSettings = (LinearLayout) includeView.findViewById(R.id.llSettingsaddoptionsReceiptsettings);
        LinearLayout llSettingsAddOptions_QuestionsAndTerms = (LinearLayout) includeView.findViewById(R.id.llSettingsaddoptionsQuestionsandTerms);

        TextView tvMenuViewTitle = (TextView) includeView.findViewById(R.id.tvMenuViewTitle);
        tvMenuViewTitle.setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llSettingsAddOptions_General.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) llSettingsAddOptions_DefaultProduct.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) llSettingsAddOptions_AdditionalPayments.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) llSettingsAddOptions_RecurringOptions.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) llSettingsAddOptions_ReceiptSettings.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) llSettingsAddOptions_QuestionsAndTerms.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

        llSettingsAddOptions_General.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this, MenuSettingsOptionsGeneralActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

            }
        });

        llSettingsAddOptions_DefaultProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this, MenuSettingsOptionsDefaultproductActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

            }
        });

        llSettingsAddOptions_AdditionalPayments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this, MenuSettingsOptionsAdditionalPaymentsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

            }
        });



        llSettingsAddOptions_RecurringOptions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this, MenuSettingsOptionsRecurringOptionsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        });

        llSettingsAddOptions_ReceiptSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showReceiptOptionsScreen();
            }
        });

        llSettingsAddOptions_QuestionsAndTerms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this, MenuSettingsOptionsTermsandConditionsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        });

    }

    /**
     * Events submenu with device registration and check-in/out rows. Both rows close the menu
     * screens before opening their settings activity, and the cross returns to the settings
     * submenu.
     */
    public final void showCpEventsMenu() {
        menuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.removeAllViews();
        LinearLayout includeView = (LinearLayout) layoutInflater.inflate(R.layout.activity_menu_settings_cpevents_screen, null);
        subMenuLayout.addView(includeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(false));
        TextView crossBtn = (TextView) includeView.findViewById(R.id.crossBtn);
        crossBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subMenuLayout.setAnimation(SwiperAppUtils.inFromAnimation(true));
                showSettingsMenu();
            }
        });

        LinearLayout llDeviceRegistration = (LinearLayout) includeView.findViewById(R.id.llSettingscpeventsdeviceregistration);

        TextView tvMenuViewTitle = (TextView) includeView.findViewById(R.id.tvMenuViewTitle);
        TextView tvCpeventsDeviceRegistration = (TextView) includeView.findViewById(R.id.tvCpeventsdeviceregistrationtitle);

        tvMenuViewTitle.setTypeface(SwiperAppUtils.boldFont);
        tvCpeventsDeviceRegistration.setTypeface(SwiperAppUtils.regularFont);

        llDeviceRegistration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this,CPEventsSettings.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        });

        LinearLayout llCpEventsCheckInOut = (LinearLayout) includeView.findViewById(R.id.llSettingscpeventsCheckInOut);
        TextView tvCpeventsCheckInOut = (TextView) includeView.findViewById(R.id.tvCpeventsCheckInOut);
        tvCpeventsCheckInOut.setTypeface(SwiperAppUtils.regularFont);

        llCpEventsCheckInOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinishMenuActivity();
                Intent intent = new Intent(BaseMenuActivity.this, CPEventsCheckInOutSettings.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        });

    }

    /**
     * Restricts an amount EditText. It clears a lone "." and zero-like inputs, cuts input to two
     * decimal places, and records the last accepted text in the view's tag. The tag must already
     * hold a value before the first empty or overlong input, because that branch calls
     * getTag().toString().
     */
    public class AmountTextWatcher implements TextWatcher {

        public View view;

        /**
         * The view must be the EditText this watcher is attached to, since every correction is
         * written back through a cast.
         */
        public AmountTextWatcher(View viewId) {
            this.view = viewId;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Only non-empty text shorter than 18 characters is accepted. Anything else restores
            // the last accepted value from the tag.
            if (text != null && !text.equalsIgnoreCase("") && text.length() < 18) {
                // A lone decimal point is cleared. setText("") triggers this watcher again with
                // empty text, which goes to the restore branch.
                if (text.equalsIgnoreCase(".")) {
                    ((EditText) view).setText("");
                    text = "";
                } else {
                    double amount = Double.parseDouble(text);
                }

                // "0.00" and "00" are cleared the same way.
                if (text.equalsIgnoreCase("0.00") || text.equalsIgnoreCase("00")) {
                    ((EditText) view).setText("");
                    text = "";
                }

                // Example: "12.345" splits into "12" and "345". The fraction has more than two
                // digits, so "12.34" is parsed and written back with the cursor at the end.
                // Because the text is rebuilt from a double, "1.500" becomes "1.5".
                if (text.contains(".")) {
                    String[] tempText = text.replace(".", ",").split(",");
                    // Keep at most two decimal places
                    if (tempText.length > 1 && tempText[1].length() > 2) {
                        String tempVal = tempText[0] + "." + tempText[1].substring(0, 2);
                        double amounttemp = Double.parseDouble(tempVal);
                        ((EditText) view).setText("" + amounttemp);
                        ((EditText) view).setSelection(((EditText) view).getText().length());
                    }
                }
                // Stores the accepted text so a later rejected edit can be rolled back to it.
                view.setTag(text);

            } else {
                // Example: with tag "25" and the field cleared, the text is empty, so "25" is
                // written back and the cursor is placed at its end. When the tag already equals
                // the text nothing is written, which stops the watcher from looping.
                String previous = view.getTag().toString();
                if (!previous.equals(text)) {
                    ((EditText) view).setText(previous);
                    ((EditText) view).setSelection(((EditText) view).getText().length());
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }

    /**
     * Restores the order and app settings to defaults for the current user. The stored
     * OrderSettings row is deleted, a new OrderSettings supplies the values copied into
     * SwiperAppUtils, and the per-account preferences are rewritten. userAccount and preferences
     * must both be set.
     */
    public void resetDefault() {

        /**
         * Reset default values
         */
        SettingsDao dao = new SettingsDao();
        dao.Delete(new OrderSettings(SwiperAppUtils.userAccount.getUserIDandAcc()));
        // settings comes from the no-argument constructor, and its fields supply the global values
        // assigned below.
        OrderSettings settings = new OrderSettings();


        SwiperAppUtils.isTestMode = false;
        SwiperAppUtils.appVersionName = SwiperAppUtils.getVersionName(this);
        SwiperAppUtils.additionalPayment = new AdditionalPayment();
        SwiperAppUtils.storeSettings = new StoreSettings();
        SwiperAppUtils.environmentName = settings.baseOrderMode;
        SwiperAppUtils.customPayments = settings.getCustomPayment();
        SwiperAppUtils.eCheckStatus = settings.orderOption1;
        SwiperAppUtils.customPaymentStatus = settings.orderOption2;
        SwiperAppUtils.readerType = settings.deviceType;
        SwiperAppUtils.bChangeCardReaderType(this);
        // A non-empty merchantName is parsed into a new selected item, which is dropped again if
        // isEmptyObjectNew() reports it empty. selectedItem ends up either null or an item that
        // passed that check.
        if (!settings.merchantName.equalsIgnoreCase("")) {
            SwiperAppUtils.selectedItem = new TransactionItem();
            SwiperAppUtils.selectedItem.setStoreResponse(settings.merchantName);
            if (SwiperAppUtils.selectedItem != null && SwiperAppUtils.selectedItem.isEmptyObjectNew()) {
                SwiperAppUtils.selectedItem = null;
            }
        } else {
            SwiperAppUtils.selectedItem = null;
        }

        SwiperAppUtils.termsSettings = new TermsSettings();
        SwiperAppUtils.recurringSettings = new RecurringSettings();
        SwiperAppUtils.receiptSettings = new ReceiptSettings();
        SwiperAppUtils.smsReceiptSettings = new SmsReceiptSettings();

        // The category list is reloaded from the database rather than cleared.
        CategoryDao categoryDao = new CategoryDao();
        SwiperAppUtils.categories = categoryDao.SelectAll();
        SwiperAppUtils.isPrinting=false;

        // Each preference key carries a suffix: some use accountId, others getUserIDandAcc(), and
        // each must keep its suffix to match where it is read. For example, showalertforlogin
        // reads the auto-attendant code written here with the same accountId suffix. The
        // check-in/out position is written as 7, and each write is committed at once.
        preferences.saveIntInPreference(PreferenceStore.checkInOutPositionKey + SwiperAppUtils.userAccount.accountId,7);
        preferences.commitPreference();
        preferences.saveBooleanInPreference(PreferenceStore.cashRegisterEnableKey + SwiperAppUtils.userAccount.accountId, true);
        preferences.commitPreference();
        preferences.saveBooleanInPreference(PreferenceStore.allowContactLookupKey + SwiperAppUtils.userAccount.getUserIDandAcc(), true);
        preferences.commitPreference();
        preferences.saveStringInPreference(PreferenceStore.bluetoothSwiperKey + SwiperAppUtils.userAccount.getUserIDandAcc(), "");
        preferences.commitPreference();
        preferences.saveStringInPreference(PreferenceStore.skuKey + SwiperAppUtils.userAccount.getUserIDandAcc(), "");
        preferences.commitPreference();
        preferences.saveStringInPreference(PreferenceStore.autoAttendantCodeKey + SwiperAppUtils.userAccount.accountId, "");
        preferences.commitPreference();
        preferences.saveStringInPreference(PreferenceStore.kioskEventIdKey + SwiperAppUtils.userAccount.accountId, "");
        preferences.commitPreference();
        preferences.saveBooleanInPreference(PreferenceStore.kioskCatalogKey + SwiperAppUtils.userAccount.accountId, false);
        preferences.commitPreference();
    }

    /**
     * If external storage is mounted, deletes the cart directory there. It then deletes all
     * products, categories and transactions from the database and hides the loader. In the
     * clearDatabase path it runs on a worker thread.
     */
    public final void clearShoppingCartData() {

        /** Clear shopping cart directory */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cartDirectory = new File(SwiperAppUtils.getExternalFilePath(BaseMenuActivity.this,0), SwiperAppUtils.getshopingCartDir());
            if (null != cartDirectory && cartDirectory.exists()) {
                try {
                    SwiperAppUtils.delete(cartDirectory);
                    SwiperAppUtils.isEmailReceipt = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException from the delete prints its stack trace and exits the process
                    // with status 0.
                    System.exit(0);
                } finally {
                    // On success, cartDirectory is recreated as a File object for the same path;
                    // this does not create the directory on disk.
                    cartDirectory = new File(SwiperAppUtils.getExternalFilePath(BaseMenuActivity.this,0), SwiperAppUtils.getshopingCartDir());
                }
            }
        }
        ProductStoreDao productDb = new ProductStoreDao();
        CategoryDao categoryDb = new CategoryDao();

        productDb.DeleteAll();
        categoryDb.DeleteAll();

        TransactionDao transactionDb = new TransactionDao();
        transactionDb.DeleteAll();

        // hideLoader moves its work to the UI thread, so it can be called from this worker.
        hideLoader();
    }

    /**
     * The hardware menu key is consumed and passed to the help button, which gives it the same PIN
     * check or panel toggle.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                helpButton.performClick();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * These turn the whole slide holder view off and on through View.setEnabled.
     */
    public void setDisabledSlide(){
        slideHolder.setEnabled(false);
    }

    public void setEnabledSlide(){
        slideHolder.setEnabled(true);
    }

    /**
     * When the panel finishes closing, it resets to the main rows, so the next opening starts
     * there. The submenu's views stay in place until the next show...Menu call empties it.
     */
    @Override
    public void onSlideCompleted(boolean isOpen) {
        if(!isOpen) {
            menuLayout.setVisibility(View.VISIBLE);
            subMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * CommonPopup reads both fields when it runs: leftAlignMessage left-aligns the message, and
     * dialogCancelable decides cancelability for actions that are not forced to be non-cancelable.
     * Set them before calling showCustomDialog.
     */
    public boolean leftAlignMessage = false;
    public boolean dialogCancelable = false;


    /**
     * Clears the event data while keeping the session. The kiosk event id is blanked, the current
     * account and eventManager are written back as they are, and the event, attendee, check-in and
     * event sync-log records are deleted.
     */
    public void clearAllEventDataBase(){
        if(preferences != null) {
            preferences.saveStringInPreference(PreferenceStore.kioskEventIdKey + SwiperAppUtils.userAccount.accountId, "");
            preferences.commitPreference();

        }
        AccountInfoDao accountInfoDao = new AccountInfoDao();
        accountInfoDao.UpdateSFDetails(SwiperAppUtils.userAccount);


        SettingsDao settingsDao = new SettingsDao();
        settingsDao.setEventSettings(SwiperAppUtils.eventManager);
        CPEventDao eventsDao = new CPEventDao();
        eventsDao.DeleteAll();
        EventAttendeeDao attendeeDao = new EventAttendeeDao();
        attendeeDao.DeleteAll();
        CheckInRecordStore checkInRecordStore = new CheckInRecordStore();
        checkInRecordStore.DeleteAll();
        CheckInDao checkInDao = new CheckInDao();
        checkInDao.DeleteAll();
        SyncLogDao syncDao = new SyncLogDao();
        syncDao.deleteEventSync("EventTable"+SwiperAppUtils.userAccount.accountId);

    }

    /**
     * Does the same cleanup as clearAllEventDataBase, but first blanks the account's authCode and
     * replaces eventManager with a new ResponseFlags, so the saved account and event settings are
     * reset too. The EventSessionTimeOut popup actions call it.
     */
    public void clearAllEventData(){

        if(preferences != null) {
            preferences.saveStringInPreference(PreferenceStore.kioskEventIdKey + SwiperAppUtils.userAccount.accountId, "");
            preferences.commitPreference();

        }
        SwiperAppUtils.userAccount.authCode="";
        AccountInfoDao accountInfoDao = new AccountInfoDao();
        accountInfoDao.UpdateSFDetails(SwiperAppUtils.userAccount);

        SwiperAppUtils.eventManager = new ResponseFlags();

        SettingsDao settingsDao = new SettingsDao();
        settingsDao.setEventSettings(SwiperAppUtils.eventManager);
        CPEventDao eventsDao = new CPEventDao();
        eventsDao.DeleteAll();
        EventAttendeeDao attendeeDao = new EventAttendeeDao();
        attendeeDao.DeleteAll();
        CheckInRecordStore checkInRecordStore = new CheckInRecordStore();
        checkInRecordStore.DeleteAll();
        CheckInDao checkInDao = new CheckInDao();
        checkInDao.DeleteAll();
        SyncLogDao syncDao = new SyncLogDao();
        syncDao.deleteEventSync("EventTable"+SwiperAppUtils.userAccount.accountId);

    }

    /**
     * Exit-code dialog, shown when the help button or menu key is pressed while a PIN is verified.
     * It cannot be cancelled with back: the user must log out, cancel, or enter the stored
     * auto-attendant code.
     */
    public void showalertforlogin() {
        if (exitCodeDialog != null) {
            if (exitCodeDialog.isShowing())
                exitCodeDialog.dismiss();
        }
        // The width is the shorter screen side, as in CustomPaymentPopup, but without subtracting
        // 40.
        int mWidth = SwiperAppUtils.screenWidth <= SwiperAppUtils.screenHeight?SwiperAppUtils.screenWidth:SwiperAppUtils.screenHeight;
        View view = layoutInflater.inflate(R.layout.autoattendant_exitcode, null);
        exitCodeDialog = new PopupDialog(this, view, mWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        exitCodeDialog.setCancelable(false);
        try {
            if (!exitCodeDialog.isShowing())
                exitCodeDialog.show();
        } catch (Exception e) {

        }

        final EditText etExitCode = (EditText) view.findViewById(R.id.etExitCode);
        LinearLayout llbtnContine = (LinearLayout) view.findViewById(R.id.llbtnContinue);
        TextView tvExitCodeTitle = (TextView) view.findViewById(R.id.tvExitCodeTitle);
        tvExitCodeTitle.setTypeface(SwiperAppUtils.regularFont);


        Button btncancel = (Button) view.findViewById(R.id.btncancel);
        btncancel.setTypeface(SwiperAppUtils.boldFont);
        Button btnlogOut = (Button) view.findViewById(R.id.btnlogOut);

        btnlogOut.setTypeface(SwiperAppUtils.boldFont);
        // Logging out clears the verified flag and kiosk mode for this account, then reuses the
        // logout row's handler.
        btnlogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitCodeDialog.dismiss();
                SwiperAppUtils.isPinVerified = false;
                preferences.saveBooleanInPreference(PreferenceStore.kioskModeKey + SwiperAppUtils.userAccount.accountId, false);
                preferences.commitPreference();
                logOutMenuLayout.performClick();

            }
        });
        etExitCode.setTypeface(SwiperAppUtils.regularFont);
        ((TextView) llbtnContine.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitCodeDialog.dismiss();

            }
        });

        llbtnContine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String exitCode = "";
                if (etExitCode.getText() != null) {
                    exitCode = etExitCode.getText().toString().trim().toLowerCase();
                }

                // The entry is trimmed and lower-cased, then compared, ignoring case, with the
                // stored code for this account. On a match, the verified flag and kiosk mode are
                // cleared, the home row is clicked and this activity finishes.
                if (exitCode != null && exitCode.equalsIgnoreCase(preferences.getStringFromPreference(PreferenceStore.autoAttendantCodeKey + SwiperAppUtils.userAccount.accountId,""))) {
                    SwiperAppUtils.isPinVerified = false;
                    preferences.saveBooleanInPreference(PreferenceStore.kioskModeKey + SwiperAppUtils.userAccount.accountId, false);
                    preferences.commitPreference();
                    homeMenuLayout.performClick();
                    finish();
                } else {
                    // Empty and wrong entries get different messages. The field is cleared in both
                    // cases, and the exit-code dialog stays open.
                    if (exitCode.equalsIgnoreCase("")) {
                        showDialogMessageOK(null, getResources().getString(R.string.alertPleaseEnterAutoAttendantExitCode));
                    } else {
                        showDialogMessageOK(null, getResources().getString(R.string.autoAttendantCodeDoesNotMatch));
                    }
                    if (etExitCode != null) {
                        etExitCode.setText("");
                    }

                }
            }
        });
    }

    /**
     * Runs on a background thread with the account id as its one parameter. Any exception during
     * loading is swallowed, so onPostExecute decides only from the account's Shoutout status.
     */
    public class ShoutoutConfigTask extends AsyncTask<String, Void, Void> {

        @Override
        public Void doInBackground(String... params) {
            try {
                loadShoutoutConfig(params[0]);
            } catch (Exception es) {

            }
            return null;
        }

        /**
         * Back on the UI thread, the loader is hidden. With Shoutout enabled, the menu screens are
         * closed by broadcast and the splash opens with CLEAR_TOP; otherwise an OK dialog shows
         * the enablepermistioninConnect string.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideLoader();
            if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.getShoutoutStatus()) {
                Intent intent1 = new Intent();
                intent1.setAction(SwiperAppUtils.menuAction);
                sendBroadcast(intent1);
                Intent intent = new Intent(BaseMenuActivity.this, ShoutoutSplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {

                showDialogMessageOK("", getResources().getString(R.string.enablepermistioninConnect));
            }
        }

        /**
         * The loader is shown before the background work starts; showLoader moves its work to the
         * UI thread.
         */
        @Override
        public void onPreExecute() {
            showLoader(getResources().getString(R.string.pleaseWaitLoading));
            super.onPreExecute();
        }

    }

    /**
     * Makes the service request synchronously, and ShoutoutConfigTask calls it from its background
     * thread. The response text is parsed as JSON and passed to the account. If parsing throws a
     * JSONException, it is only printed and parseShoutoutConfig is not called.
     */
    public final void loadShoutoutConfig(String accountId) {
        ShoutoutClient client = new ShoutoutClient();
        JSONObject jsonObject;
        // The account id is appended to the configuration endpoint path, and the second argument
        // is an empty string.
        String responseObject = client.makeShoutoutServiceCall("https://api.donations.example/shoutout/ShoutOutConfig/" + accountId, "");
        try {
            jsonObject = new JSONObject(responseObject);
            SwiperAppUtils.userAccount.parseShoutoutConfig(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


}
