/*
 * Builds the main dashboard screen: four actions (new transaction, events, pre-authorization and
 * kiosk), each shown as a grid tile and as a list row, with visibility chosen from the signed-in
 * account, stored preferences and the event authorization answers. initializes does all setup: it
 * resets shared transaction state in SwiperAppUtils, wires every row to click its matching tile,
 * and routes each tile to dispatchAction with a code from 1 to 4. The busy flag and the clickable
 * state keep one action from starting twice. When no address is cached, initializes also starts a
 * location request whose coordinates gotLocation stores and lookupAddress turns into text. A
 * DirectoryLoadTask copies an older shopping-cart folder into app storage once, recording
 * completion in a preference.
 */
package com.jalnevo.swiper1;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.swiper1.cpevents.CPEventAutoattendant;
import com.jalnevo.swiper1.cpevents.CPEventListActivity;
import com.jalnevo.swiper1.objects.TransactionItem;

import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.database.ProductStoreDao;
import app.util.AwsS3Client;
import app.util.LocationTracker;
import app.util.PopupDialog;
import app.util.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * The activity is also its own LocationTracker listener, so fixes from locationTracker come back
 * through gotLocation.
 */
public class DashBoardActivity extends BaseMenuActivity implements LocationTracker.LocationListener {

    public LinearLayout dashboardView;
    public LinearLayout newTransactionButton,newTransactionListItem,eventsButton,eventsListItem,preAuthorizeListItem,kioskListItem ,kioskButton, preAuthorizeButton;
    public TextView accountNumberText;
    public GridLayout gridContainer;
    public LinearLayout listToggle,listContainer;
    /**
     * Sent as the "selectedAccount" extra when opening NewTransactionActivity; nothing here
     * assigns it a value other than "".
     */
    public String selectedAccount = "";
    public Button rotateButton;
    public File externalCartDir;
    public File localCartDir;
    /**
     * Set true when dispatchAction accepts a tap, and reset to false by initializes, by showdialog
     * and by the two failure branches of actions 1 and 2.
     */
    public boolean busy;

    /**
     * instance of LocationTracker to get device's current location
     */
    public LocationTracker locationTracker = new LocationTracker();

    /**
     * Recursively copies a file or directory tree. Files are streamed through a 1 KB buffer, and
     * any file already at the target is overwritten. A directory target is made with mkdir, which
     * creates one level only, so the target's parent has to exist already.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {

            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            // Each child name from list() is joined to both the source and target directories, so
            // the target tree mirrors the source names.
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            }
        } else {
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. Only positive counts are
            // written.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void initializes() {

        // Each time the dashboard is built, per-session state is cleared: retry count, e-mail
        // receipt flag, message alignment and the busy guard.
        SwiperAppUtils.retryAttempts = 0;
        if (SwiperAppUtils.userAccount != null) SwiperAppUtils.accountId = SwiperAppUtils.userAccount.accountId;
        SwiperAppUtils.isEmailReceipt = false;
        leftAlignMessage = false;
        busy = false;
        if(SwiperAppUtils.isTestMode){
            SwiperAppUtils.isTestMode = false;
            // When test mode was on, the flag is cleared before the back button is clicked, so the
            // next pass through here does not click it again.
            btnBack.performClick();
        }

        subTitleLayout.setVisibility(View.GONE);
        // The back button's container is hidden two parents up, yet btnBack stays wired, because
        // onBackPressed and the missing-account path both click it.
        RelativeLayout rlBack = (RelativeLayout) ((LinearLayout) btnBack.getParent()).getParent();
        rlBack.setVisibility(View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ends the whole app process, not only this screen, so a back press from the
                // dashboard quits the app.
                android.os.Process.killProcess(android.os.Process.myPid());
                DashBoardActivity.this.finish();

            }
        });

        // inflate dashboard view
        slideHolder.setBackgroundColor(getResources().getColor(R.color.mainbg));

        mainScrollView.setVisibility(View.GONE);
        middleLayout.setVisibility(View.VISIBLE);

        dashboardView = (LinearLayout) layoutInflater.inflate(R.layout.activity_dashboard_screen, null);
        middleLayout.addView(dashboardView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Called again in onStart, so the dashboard state is reapplied whenever the activity comes
        // back to the foreground.
        isDashboardActivity();


        newTransactionButton = (LinearLayout) dashboardView.findViewById(R.id.btnNewTransaction);
        eventsButton = (LinearLayout) dashboardView.findViewById(R.id.btnEvents);

        newTransactionListItem  = (LinearLayout) dashboardView.findViewById(R.id.btnNewTransactioninlist);
        eventsListItem           = (LinearLayout) dashboardView.findViewById(R.id.btnEventsinlist);

        accountNumberText = (TextView) dashboardView.findViewById(R.id.tvaccountnumber);
        listToggle       = (LinearLayout) dashboardView.findViewById(R.id.lllistviewclick);
        preAuthorizeButton = (LinearLayout) dashboardView.findViewById(R.id.llpreauthorize);
        preAuthorizeListItem= (LinearLayout) dashboardView.findViewById(R.id.llpreauthorizeinlist);
        kioskButton         = (LinearLayout) dashboardView.findViewById(R.id.btnKiosk);
        kioskListItem       = (LinearLayout) dashboardView.findViewById(R.id.llKiosklist);
        listContainer      = (LinearLayout) dashboardView.findViewById(R.id.lllist);
        gridContainer     = (GridLayout) dashboardView.findViewById(R.id.llgrid);
        rotateButton     = (Button) dashboardView.findViewById(R.id.btnRotate);

        // show orientation button
        if(!ScreenUtils.isTablet(this)){
            rotateButton.setVisibility(View.VISIBLE);
        }

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLandscape is the stored landscape flag. Each tap flips it, saves
                // it under "TABORIENTATION" and applies the matching orientation.
                if(SwiperAppUtils.isLandscape){
                    SwiperAppUtils.isLandscape = false;
                }else{
                    SwiperAppUtils.isLandscape = true;
                }
                preferences.saveBooleanInPreference("TABORIENTATION", SwiperAppUtils.isLandscape);
                preferences.commitPreference();

                if(SwiperAppUtils.isLandscape){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
        });

        accountNumberText.setTypeface(SwiperAppUtils.boldFont);
        ((TextView)newTransactionButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView)newTransactionListItem.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView)eventsButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView)eventsListItem.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView)preAuthorizeButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView)preAuthorizeListItem.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView)kioskButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView)kioskListItem.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);

        // With no account id the user sees a toast, and the back click ends the process through
        // the listener set above.
        if (SwiperAppUtils.userAccount == null || SwiperAppUtils.userAccount.accountId == null) {
            Toast.makeText(DashBoardActivity.this, getResources().getString(R.string.outofmemory),Toast.LENGTH_SHORT).show();
            btnBack.performClick();
        }else {
            accountNumberText.setText(getResources().getString(R.string.accountTitle) + SwiperAppUtils.userAccount.accountId);
        }


        // The tag records the current view: 1 means the grid is showing and 0 means the list is
        // showing. Each click checks the tag and swaps to the other view.
        listToggle.setTag(1);
        listToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v.getTag().equals(0)) {
                    gridContainer.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);

                    ((TextView) listToggle.getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_click));
                    listToggle.setTag(1);
                    // isAutoPrint carries the grid or list choice across dashboard rebuilds: true
                    // for grid, false for list.
                    SwiperAppUtils.isAutoPrint = true;
                } else {
                    gridContainer.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);

                    ((TextView) listToggle.getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.gridview_click));
                    listToggle.setTag(0);
                    SwiperAppUtils.isAutoPrint = false;
                }


            }

        });

        // The tag starts at 1, so when isAutoPrint is false a single simulated click takes the
        // else branch and switches to the list view. isAutoPrint stays false.
        if (!SwiperAppUtils.isAutoPrint) {
            listToggle.performClick();
        }

        newTransactionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchAction(1);
            }
        });

        newTransactionListItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every list row only clicks its grid tile, so each action's logic lives in one
                // place.
                newTransactionButton.performClick();
            }
        });

        // Column count starts at 3 and changes with what is hidden. Events hidden gives 4, and
        // pre-authorization hidden gives 4. No stored auto-attendant code forces it back to 3. For
        // example, events hidden, pre-authorization shown and a code stored gives 4.
        gridContainer.setColumnCount(3);
        // Events need a non-empty auth code, a non-empty instance URL and an unexpired
        // authorization from isAuthorizationActive.
        if (SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("") || SwiperAppUtils.userAccount.instanceUrl.equalsIgnoreCase("") || !isAuthorizationActive()) {
            eventsButton.setVisibility(View.GONE);
            eventsListItem.setVisibility(View.GONE);
            gridContainer.setColumnCount(4);
        }else{
            eventsButton.setVisibility(View.VISIBLE);
            eventsListItem.setVisibility(View.VISIBLE);
        }

        // Disable preauthorization button for test merchants
        if (SwiperAppUtils.storeSettings.preauthorization && !SwiperAppUtils.environmentName.equalsIgnoreCase("Test")) {
            preAuthorizeButton.setVisibility(View.VISIBLE);
            preAuthorizeListItem.setVisibility(View.VISIBLE);
        } else {
            preAuthorizeButton.setVisibility(View.GONE);
            preAuthorizeListItem.setVisibility(View.GONE);
            gridContainer.setColumnCount(4);
        }

        kioskButton.setVisibility(View.GONE);
        kioskListItem.setVisibility(View.GONE);
        // The kiosk starts hidden. It appears only when an auto-attendant code is stored for this
        // account and either the kiosk catalog preference is on or a kiosk event id is stored.
        if(!preferences.getStringFromPreference(PreferenceStore.autoAttendantCodeKey + SwiperAppUtils.userAccount.accountId, "").equalsIgnoreCase("")) {
            if (isKioskEnabled() || hasStoredAccount()) {
                kioskButton.setVisibility(View.VISIBLE);
                kioskListItem.setVisibility(View.VISIBLE);
            }
        }else{
            gridContainer.setColumnCount(3);
        }


        eventsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchAction(2);
            }
        });

        eventsListItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                eventsButton.performClick();
            }
        });

        preAuthorizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchAction(3);
            }
        });

        preAuthorizeListItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                preAuthorizeButton.performClick();
            }
        });

        kioskButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchAction(4);
            }
        });

        kioskListItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                kioskButton.performClick();
            }
        });

        // Transaction fields are reset to defaults before any action can start a new flow.
        SwiperAppUtils.setDefaultTransactionFields();

        // Credentials are loaded only while no S3 client instance exists. A failure to open the
        // asset is only printed, and startup continues.
        if (AwsS3Client.getInstance() == null) {
            try {
                // Load AWS Credentials
                AwsS3Client.loadCredentials(getAssets().open("AwsCredentials.properties"));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Reset installment object
        SwiperAppUtils.selectedInstallment = null;

        // The location lookup runs only while no address text is cached in locationAddress.
        // latitude and longitude are set by gotLocation.
        if (SwiperAppUtils.locationAddress == null || (SwiperAppUtils.locationAddress != null && SwiperAppUtils.locationAddress.equalsIgnoreCase(""))) {

            // Initialize locationTracker to get device's current location
            locationTracker.getLocation(this, this);

            // Runs 5 ms later on the UI thread. It looks up an address only if latitude and
            // longitude are both already non-zero, for example from an earlier gotLocation. A fix
            // that arrives later does not trigger a lookup here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(SwiperAppUtils.latitude != 0 && SwiperAppUtils.longitude != 0){
                        // Look up the address for the stored coordinates
                        lookupAddress(SwiperAppUtils.latitude, SwiperAppUtils.longitude);
                    }
                }
            }, 5);
        }

        // Initially item selection will be first index
        NewTransactionActivity.selectedCategoryIndex    = 0;
        TransactionStoreActivity.activeCategoryPos      = 0;

        // The cart is emptied and the total recomputed, so each return to the dashboard starts
        // from an empty, zero-total cart.
        SwiperAppUtils.cartItems.clear();
        // Reset total - cart is empty
        SwiperAppUtils.getReceiptTotalAmount(false);

        SwiperAppUtils.isPreAuthorized = false;

        // The cart-folder migration runs off the UI thread, with a loading indicator shown until
        // it ends.
        DirectoryLoadTask loadTask = new DirectoryLoadTask();
        loadTask.execute();

    }

    /**
     * Action codes: 1 opens a new transaction, 2 the event list, 3 a pre-authorization and 4 the
     * kiosk prompt. Any other value only runs enableButtons. Taps made while busy is true only
     * close the slide menu.
     */
    public final void dispatchAction(final int action){

        if (slideHolder.isOpened()) {
            slideHolder.close();
        }

        if (!busy) {

            SwiperAppUtils.isSyncRequired = false;
            busy = true;
            // All eight tiles and rows are made unclickable so that no second tap lands during the
            // 100 ms delay below.
            preAuthorizeButton.setClickable(false);
            eventsButton.setClickable(false);
            newTransactionButton.setClickable(false);
            newTransactionListItem.setClickable(false);
            eventsListItem.setClickable(false);
            preAuthorizeListItem.setClickable(false);
            kioskButton.setClickable(false);
            kioskListItem.setClickable(false);

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(SwiperAppUtils.dashboardAction);
            // Sends the dashboardAction broadcast before any action runs.
            sendBroadcast(broadcastIntent);

            Handler handler = new Handler();
            // The chosen action runs 100 ms later on the UI thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (action == 1) {

                        // The register opens when active category items exist or when the
                        // cash-register preference is on. That preference reads as true when it is
                        // missing, so an account that never set it can still open a transaction.
                        if (new CategoryDao().isActiveItemsAvailable() || preferences.getbooleanFromPreference(PreferenceStore.cashRegisterEnableKey+ SwiperAppUtils.userAccount.accountId, true)) {

                            Intent intent = new Intent(DashBoardActivity.this,NewTransactionActivity.class);
                            intent.putExtra("selectedAccount", selectedAccount);
                            startActivity(intent);

                            overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

                            SwiperAppUtils.isPreAuthorized = false;
                            SwiperAppUtils.isReversal = false;

                        }else{

                            leftAlignMessage = true;
                            // On this branch busy is cleared, so the user can tap again after
                            // dismissing the alert.
                            busy = false;
                            newTransactionButton.setClickable(true);
                            eventsButton.setClickable(true);
                            preAuthorizeButton.setClickable(true);
                            newTransactionListItem.setClickable(true);
                            eventsListItem.setClickable(true);
                            preAuthorizeListItem.setClickable(true);
                            kioskButton.setClickable(true);
                            kioskListItem.setClickable(true);
                            showDialogMessageOK(getResources().getString(R.string.alert),getResources().getString(R.string.noRegisterStoreHint));

                        }

                    } else if (action == 2) {

                        if (isAuthorizationActive()) {
                            Intent intent = new Intent(DashBoardActivity.this, CPEventListActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                            SwiperAppUtils.isPreAuthorized = false;
                        } else {
                            showDialogMessageOK("","Device requires authorization.");
                            // busy is cleared only when authorization fails. After a successful
                            // start busy stays true until initializes runs again.
                            busy = false;
                        }
                        SwiperAppUtils.isPreAuthorized = false;

                    } else if (action == 3) {
                        // Pre-authorization goes through a single cart line whose only field set
                        // here is a description. The pre-authorization total is computed before
                        // the card-entry screen opens.
                        TransactionItem preAuthorizedObj = new TransactionItem();
                        preAuthorizedObj.description = getResources().getString(R.string.preauthorize);
                        SwiperAppUtils.cartItems.add(preAuthorizedObj);

                        SwiperAppUtils.isPreAuthorized = true;
                        SwiperAppUtils.isReversal = false;

                        SwiperAppUtils.getReceiptTotalAmountForPreAuthorization();

                        Intent intent = new Intent(DashBoardActivity.this, ManualEntryICActivity.class);
                        startActivity(intent);

                    }else if (action == 4) {
                        showdialog();
                    }

                    // Runs after every action and re-enables clicks even where busy stays true. In
                    // that case taps still do nothing until busy is reset.
                    enableButtons();

                }
            }, 100);

        }
    }

    public final void enableButtons() {

        preAuthorizeButton.setClickable(true);
        eventsButton.setClickable(true);
        newTransactionButton.setClickable(true);
        newTransactionListItem.setClickable(true);
        eventsListItem.setClickable(true);
        preAuthorizeListItem.setClickable(true);
        kioskButton.setClickable(true);
        kioskListItem.setClickable(true);
    }

    public final String buildAddressString(Address addr) {
        String addrStr = "";
        if (addr != null && addr.getAddressLine(1) != null)
            addrStr += addr.getAddressLine(1);
        else if (addr != null && addr.getSubAdminArea() != null)
            addrStr +=  addr.getSubAdminArea();
        else if (addr != null && addr.getAdminArea() != null)
            addrStr += addr.getAdminArea();
        else if (addr != null && addr.getCountryName() != null) {
            addrStr += addr.getCountryName();
        }

        // The country code is added only after some place text was found, so an address with only
        // a code still gives "".
        if (addr != null && addr.getCountryCode() != null && !addrStr.equalsIgnoreCase("")) {
            addrStr += ", " + addr.getCountryCode();
        }

        return addrStr;
    }

    /**
     * find whether authorization is active or not
     * @return true if authorization is active.otherwise false
     */
    public final boolean isAuthorizationActive() {
        // Get Current Timestamp
        String currentDate = SwiperAppUtils.getCurrentTimeStamp();
        // Authorization is active when firstAnswer contains "Enabled" or "Authorized", thirdAnswer
        // is non-empty, and today's date, as parsed by SwiperAppUtils.getdate, is strictly before
        // thirdAnswer's date. On the expiry date itself the result is false.
        if (SwiperAppUtils.eventManager.firstAnswer != null && !SwiperAppUtils.eventManager.firstAnswer.equalsIgnoreCase("")) {
            if ((SwiperAppUtils.eventManager.firstAnswer.contains("Enabled") || SwiperAppUtils.eventManager.firstAnswer.contains("Authorized")) && (SwiperAppUtils.eventManager.thirdAnswer != null && !SwiperAppUtils.eventManager.thirdAnswer.equalsIgnoreCase(""))) {

                // Check date, if date has passed, disable events
                if (!SwiperAppUtils.getdate(currentDate).equals(SwiperAppUtils.getdate(SwiperAppUtils.eventManager.thirdAnswer))) {
                    if (SwiperAppUtils.getdate(currentDate).before(SwiperAppUtils.getdate(SwiperAppUtils.eventManager.thirdAnswer))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the kiosk catalog preference (default false). It returns false whenever the register
     * would be closed, using the same rule as action 1.
     */
    public final boolean isKioskEnabled(){
        boolean showOption = false;

        showOption = preferences.getbooleanFromPreference(PreferenceStore.kioskCatalogKey + SwiperAppUtils.userAccount.accountId, false);

        if(new CategoryDao().isActiveItemsAvailable() || preferences.getbooleanFromPreference(PreferenceStore.cashRegisterEnableKey+ SwiperAppUtils.userAccount.accountId, true)){
            return showOption;
        }else{
            return false;
        }
    }

    public final void lookupAddress(final double latitude, final double longitude) {


        // The lookup runs only when the allowed-providers setting is present and contains "gps".
        // Otherwise nothing happens and locationAddress stays empty.
        final String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if(provider!=null){
            if(provider.contains("gps")){ //if gps is enabled
                // The Geocoder call runs on its own thread, since it can block on the network.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                        try {
                            // Asks for at most one result. The first result is stored as
                            // locationAddress, and once it is non-empty initializes skips the
                            // location lookup on later rebuilds. An IOException is only printed.
                            List<Address> addr = geocoder.getFromLocation(latitude,
                                    longitude, 1);
                            if (addr != null && addr.size() > 0) {
                                SwiperAppUtils.locationAddress = buildAddressString(addr.get(0));
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * True when a kiosk event id is stored for the current account.
     */
    public final boolean hasStoredAccount() {
        if (preferences.getStringFromPreference(PreferenceStore.kioskEventIdKey+ SwiperAppUtils.userAccount.accountId, "").equalsIgnoreCase("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs on the DirectoryLoadTask background thread. scopedStoreKey acts as a done flag: once it
     * is 1 or more, the copy is skipped on every later start.
     */
    public void getPreviousDir(){

        // With no store items there is nothing to migrate, so the flag is set to 1 and the copy
        // below is skipped.
        if (!new ProductStoreDao().storeItemsAvailableOrNot()) {
            preferences.saveIntInPreference(PreferenceStore.scopedStoreKey, 1);
            preferences.commitPreference();
        }

        if (preferences.getIntFromPreference(PreferenceStore.scopedStoreKey, 0) < 1) {

            // Both folders are set only when external storage is mounted. If it is not, they stay
            // null, the copy is skipped, and the flag is still set to 1 below.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                externalCartDir = new File(Environment.getExternalStorageDirectory(), SwiperAppUtils.getshopingCartDirRoot());
                localCartDir = new File(SwiperAppUtils.getExternalFilePath(DashBoardActivity.this, 0), SwiperAppUtils.getshopingCartDirRoot());
            }

            if((localCartDir != null) && (!localCartDir.exists())){
                localCartDir.mkdirs();
            }

            try {

                // The copy runs only when both paths exist as directories. Any exception is
                // logged, and the migration counts as done.
                if ((localCartDir != null) && (externalCartDir != null) && (localCartDir.isDirectory()) && (externalCartDir.isDirectory())) {
                    copyDirectoryOneLocationToAnotherLocation(externalCartDir, localCartDir);
                }
            }
            catch (Exception e) {
                Log.e("test path","Failed to rename directory");
            }

            preferences.saveIntInPreference(PreferenceStore.scopedStoreKey, 1);
            preferences.commitPreference();

        }

    }

    @Override
    public void gotLocation(Location location) {
    	
    	// The first non-null fix stops GPS updates. Coordinates are stored only when both are
    	// non-zero, since the delayed check in initializes treats zero as "no fix".
    	if(location!=null){
            locationTracker.stopGpsLocUpdation();
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                SwiperAppUtils.latitude = location.getLatitude();
                SwiperAppUtils.longitude = location.getLongitude();
            }
    	}
    }

    /**
     * Asks whether to switch to the auto-attendant screen. Any dialog already showing is dismissed
     * first, so only one is open at a time. Errors while showing are swallowed.
     */
    public void showdialog() {

        // Cancel Existing Dialog
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }

        final View popupView = layoutInflater.inflate(R.layout.custom_common_popup, null);
        popupDialog = new PopupDialog(DashBoardActivity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupDialog.setCancelable(true);
        try {
            if (!popupDialog.isShowing())
                popupDialog.show();
        } catch (Exception e) {

        }

        TextView tvTitlePopup = (TextView)popupView.findViewById(R.id.tvTitlePopup);
        TextView tvMessage = (TextView)popupView.findViewById(R.id.tvMessagePopup);
        // The yes handler is attached to the view with id btnNoPopup, and the no handler to
        // btnYesPopup.
        Button yesButton = (Button)popupView.findViewById(R.id.btnNoPopup);
        Button noButton = (Button)popupView.findViewById(R.id.btnYesPopup);

        tvTitlePopup.setText(getResources().getString(R.string.autoAttendantText));
        tvTitlePopup.setTypeface(SwiperAppUtils.boldFont);

        tvMessage.setText(getResources().getString(R.string.autoAttendantMsg));
        tvMessage.setTypeface(SwiperAppUtils.regularFont);

        yesButton.setText(getResources().getString(R.string.yesText));
        yesButton.setTypeface(SwiperAppUtils.regularFont);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accepting marks the PIN as verified, opens CPEventAutoattendant and finishes the
                // dashboard, so the dashboard is rebuilt through initializes when it is opened
                // again.
                popupDialog.dismiss();
                SwiperAppUtils.isPinVerified = true;

                Intent intent = new Intent(DashBoardActivity.this, CPEventAutoattendant.class);
                startActivity(intent);
                finish();
            }
        });

        noButton.setText(getResources().getString(R.string.noText));
        noButton.setTypeface(SwiperAppUtils.regularFont);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });

        // busy is cleared once the dialog is set up, without waiting for an answer, so dashboard
        // actions are accepted again while the prompt is open.
        busy = false;

    }


    @Override
    public void onDestroy() {


        super.onDestroy();
    }

    @Override
    public void onStart() {

        isDashboardActivity();

        super.onStart();
    }

    @Override
    public void onBackPressed(){

        // Back presses go through btnBack's listener, which ends the process.
        btnBack.performClick();
    }

    @Override
    public void onResume() {


        super.onResume();
    }

    @Override
    public void loadData() {

    }

    /**
     * Runs getPreviousDir off the UI thread. The loader is shown in onPreExecute and hidden in
     * onPostExecute, both on the UI thread.
     */
    public class DirectoryLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        public void onPreExecute() {

            showLoader(getResources().getString(R.string.pleaseWaitLoading));
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... params) {
            // Exceptions from the migration are swallowed, so onPostExecute still runs and the
            // loader is always hidden.
            try {
                getPreviousDir();
            }catch (Exception e){

            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideLoader();
        }
    }
}
