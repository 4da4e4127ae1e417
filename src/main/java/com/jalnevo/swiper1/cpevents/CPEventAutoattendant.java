/*
 * Runs a kiosk screen where attendees check themselves in by scanning a code, or open the catalog
 * to buy. initializes builds the screen and, once a kiosk event is saved for the account, loads
 * that event into SwiperAppUtils.currentEvent and calls salesForceAttendySyncRequest. That request
 * runs on a worker thread: it uploads pending check-ins, whose reply arrives in getEventSyncResp,
 * or goes straight to updateCheckInState, which downloads attendees and shows the scan row only if
 * the event has stored attendees. An expired session comes back through SFSessionIdRequre, which
 * refreshes the token and restarts the sync. The flags loaderStarted, syncInProgress,
 * syncRequested and sessionRefreshing keep these steps from running twice.
 */
package com.jalnevo.swiper1.cpevents;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.NewTransactionActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.TransactionStoreActivity;
import com.jalnevo.swiper1.objects.CPEvent;
import com.jalnevo.swiper1.objects.EventAttendee;
import com.jalnevo.swiper1.scanner.CaptureActivity;

import app.EventSyncListener;
import app.PreferenceStore;
import app.SessionIdListener;
import app.SwiperAppUtils;
import app.database.CPEventDao;
import app.database.CategoryDao;
import app.database.CheckInDao;
import app.database.EventAttendeeDao;
import app.net.RequestBuilder;
import app.net.SalesForceClient;
import app.parser.OAuthHandler;
import app.parser.SyncResponseParser;
import com.symevan.utils.NetUtils;

public class CPEventAutoattendant extends BaseMenuActivity implements SessionIdListener, EventSyncListener {

    private LinearLayout screenLayout;
    /**
     * Local attendee records; they decide whether the scan row is offered and resolve each scanned
     * code.
     */
    private EventAttendeeDao attendeeStore = new EventAttendeeDao();
    private LinearLayout scanLayout;
    /**
     * Replaced on each sync and download, so SFSessionIdRequre always uses the client most
     * recently created.
     */
    private SalesForceClient sfRequester;
    private boolean loaderStarted = false;
    /**
     * Set true on the sync worker thread; cleared when the attendee download finishes, when an
     * upload reply fails, or after a session refresh.
     */
    private boolean syncInProgress = false;
    /**
     * Check-ins not yet uploaded; they are cleared only after the server reports a successful
     * send.
     */
    private CheckInDao checkInSyncStore = new CheckInDao();
    /**
     * Once true, later initializes calls stop starting syncs and only redraw the scan row from
     * local attendees.
     */
    private boolean syncRequested = false;
    /**
     * While true, a sync with nothing to upload skips the attendee download.
     */
    private boolean sessionRefreshing = false;
    private LinearLayout kioskCatalogLayout;

    private ToneGenerator toneGenerator;

    /**
     * Downloads the current event's attendee list the first time it runs, then shows or hides the
     * scan row depending on whether attendees are stored; later calls only redraw the row from
     * local data.
     */
    private void updateCheckInState()
    {
        // Closes any loader left by the sync step before a new one may be shown.
        hideLoader();
        // loaderStarted stays true after the first call; only a session refresh clears it, so
        // the attendee download runs again after a refresh.
        if(!loaderStarted){
        loaderStarted = true;

        // A new client with this activity as listener, so a session expiry during the download
        // reaches SFSessionIdRequre.
        sfRequester = new SalesForceClient(this);
        sfRequester.setSFListener(this);

        showLoader(getResources().getString(R.string.loading));

        new Thread(new Runnable() {
            @Override
            public void run() {

                SyncResponseParser syncResponse = new SyncResponseParser(CPEventAutoattendant.this);

                String query = "";
                sfRequester.sendRequestSalesForceForEvent(RequestBuilder.SendEventAttendeeListRequest(SwiperAppUtils.userAccount.authCode, SwiperAppUtils.eventManager.fourthAnswer, SwiperAppUtils.currentEvent.eid, query), syncResponse);

                // The views below are touched on the UI thread, after the request call has
                // returned.
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoader();
                        syncInProgress = false;
                        // getcount returns a boolean; true means the current event has attendees
                        // stored, so kiosk mode is saved as on under a key that ends with the
                        // account id.
                        if (attendeeStore.getcount(SwiperAppUtils.currentEvent.eid)) {
                            SwiperAppUtils.isPinVerified = true;
                            preferences.saveBooleanInPreference(PreferenceStore.kioskModeKey + SwiperAppUtils.userAccount.accountId,SwiperAppUtils.isPinVerified);
                            preferences.commitPreference();
                            ((LinearLayout) scanLayout.getParent()).setVisibility(View.VISIBLE);
                            ((TextView) ( (LinearLayout) scanLayout.getParent()).getChildAt(1)).setText(getResources().getString(R.string.clickcheckinbtn)+ " " + SwiperAppUtils.currentEvent.getEventName());
                        }
                        else {
                            ((LinearLayout) scanLayout.getParent()).setVisibility(View.GONE);
                            hideLoader();
                            dialogCancelable = false;

                            // No attendees and no usable catalog: the saved kiosk event and kiosk
                            // mode are cleared, so the next initializes skips the sync.
                            if(!hasValidSession()) {
                                SwiperAppUtils.isPinVerified = false;
                                preferences.saveStringInPreference(PreferenceStore.kioskEventIdKey + SwiperAppUtils.userAccount.accountId, "");
                                preferences.commitPreference();
                                preferences.saveBooleanInPreference(PreferenceStore.kioskModeKey + SwiperAppUtils.userAccount.accountId, false);
                                preferences.commitPreference();
                                // The screen leaves for the home menu only when retryAttempts is
                                // zero; otherwise it stays with both rows hidden.
                                if (SwiperAppUtils.retryAttempts == 0) {
                                    homeMenuLayout.performClick();
                                    finish();
                                }

                            }
                        }
                    }
                });
            }
        }).start();
        }
        else if(!syncInProgress) {
                // Already downloaded and no sync running: no network call, just the local attendee
                // check.
                loaderStarted = true;
                hideLoader();
                if (attendeeStore.getcount(SwiperAppUtils.currentEvent.eid)) {
                    SwiperAppUtils.isPinVerified = true;
                    preferences.saveBooleanInPreference(PreferenceStore.kioskModeKey + SwiperAppUtils.userAccount.accountId,SwiperAppUtils.isPinVerified);
                    preferences.commitPreference();
                    ((LinearLayout) scanLayout.getParent()).setVisibility(View.VISIBLE);
                    ((TextView) ((LinearLayout) scanLayout.getParent()).getChildAt(1)).setText(getResources().getString(R.string.clickcheckinbtn) + " " + SwiperAppUtils.currentEvent.getEventName());
                }

                else{
                    ((LinearLayout) scanLayout.getParent()).setVisibility(View.GONE);
                }
        }
    }

    /**
     * True only when the kiosk catalog setting is on (default false) and either active catalog
     * items exist or the cash register setting is on (default true). Example: kiosk catalog on, no
     * active items, cash register setting never saved gives true; kiosk catalog setting never
     * saved gives false whatever the rest.
     */
    private boolean hasValidSession(){
        boolean hasKioskPay = preferences.getbooleanFromPreference(PreferenceStore.kioskCatalogKey+SwiperAppUtils.userAccount.accountId,false);
        CategoryDao categoryStore = new CategoryDao();
        boolean hasAvailableCategory=categoryStore.isActiveItemsAvailable();
        boolean isEventEnabled = preferences.getbooleanFromPreference(PreferenceStore.cashRegisterEnableKey+SwiperAppUtils.userAccount.accountId,true);

        return hasKioskPay && (hasAvailableCategory || isEventEnabled );
    }

    /**
     * Request code 1 refreshes the session with the refresh-token URL and starts the whole sync
     * again; the loader is hidden for every code.
     */
    @Override
    public void SFSessionIdRequre(int requestCode) {
        if (requestCode == 1)
        {

            sessionRefreshing = true;
            OAuthHandler oauthHandler = new OAuthHandler(this);
            sfRequester.sendRequestOath(SwiperAppUtils.userAccount.getinstRefreshTokenUrl(), oauthHandler);

            // Resetting loaderStarted makes the restarted sync download attendees again instead of
            // only redrawing.
            syncInProgress =false;
            sessionRefreshing =false;
            loaderStarted = false;

            salesForceAttendySyncRequest();
        }

        runOnUiThread(new Runnable() {
            public void run() {
                hideLoader();
            }
        });
    }

    /**
     * Receives the reply to the check-in upload, since salesForceAttendySyncRequest registers this
     * activity as its listener.
     */
    @Override
    public void getEventSyncResp(String response) {

        if (SwiperAppUtils.retryAttempts == 0) {
            // Only the exact text "Sucessfully sent", ignoring case, counts as success; any other
            // reply, null included, keeps the pending check-ins for the next sync and still
            // refreshes attendees.
            if (response != null && !response.equalsIgnoreCase("") && response.equalsIgnoreCase("Sucessfully sent")) {
                checkInSyncStore.DeleteAll();
                // Waits two seconds after clearing the check-ins, then refreshes attendees; if
                // that throws, the screen is rebuilt through initializes with the sync flag
                // cleared.
                try { Thread.sleep(2000); updateCheckInState(); }
                catch (Exception e) {
                    System.out.println(e);
                    hideLoader();
                    syncInProgress = false;
                    initializes();
                }
            }
            else
                updateCheckInState();
        }
        else {
            ((LinearLayout) scanLayout.getParent()).setVisibility(View.GONE);
            hideLoader();

            String title ="";
            String message ="";
            String oklabel ="";
            String tag ="";

            dialogCancelable = false;

            // Without a usable catalog, kiosk mode is also switched off; the dialog tag is the
            // only thing that differs between the two cases, since title, message and button are
            // the same.
            if(!hasValidSession()) {
            SwiperAppUtils.isPinVerified = false;
            preferences.saveBooleanInPreference(PreferenceStore.kioskModeKey + SwiperAppUtils.userAccount.accountId, false);
            preferences.commitPreference();

            title = getResources().getString(R.string.errorTitle);
            message = getResources().getString(R.string.errorAuthenticationMsg);
            oklabel = getResources().getString(R.string.okalertbutton);
            tag ="EventSessionTimeOutSettings";
            }
            else {
                title = getResources().getString(R.string.errorTitle);
                message = getResources().getString(R.string.errorAuthenticationMsg);
                oklabel = getResources().getString(R.string.okalertbutton);
                tag ="EventSessionTimeOutAutoAttendent";
            }

            showCustomDialog(CPEventAutoattendant.this ,title,message, oklabel, "",tag,false);

        }
    }

    @Override
    public void loadData() {}

    @Override
    public void initializes(){
        isDashboardActivity();

        mainScrollView.setVisibility(View.GONE);
        middleLayout.setVisibility(View.VISIBLE);
        subTitleLayout.setVisibility(View.VISIBLE);
        subTitleView.setText(getResources().getString(R.string.autoAttendantText));

        // The screen layout is added to middleLayout filling it; scanLayout and kioskCatalogLayout
        // are rows inside it, and their parents are the containers that are shown or hidden.
        screenLayout = (LinearLayout) layoutInflater.inflate(R.layout.event_autoattend_screen, null);
        middleLayout.addView(screenLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        scanLayout = (LinearLayout) screenLayout.findViewById(R.id.llautoattendantscan);
        TextView btnAutocheckinIcon = (TextView) screenLayout.findViewById(R.id.btnAutocheckin);

        kioskCatalogLayout = (LinearLayout) screenLayout.findViewById(R.id.llKioskCatalog);

        // The catalog row is shown only when hasValidSession holds, and in that case kiosk mode is
        // also saved as on for the account.
        if(hasValidSession())  {
            SwiperAppUtils.isPinVerified = true;
            preferences.saveBooleanInPreference(PreferenceStore.kioskModeKey + SwiperAppUtils.userAccount.accountId,SwiperAppUtils.isPinVerified);
            preferences.commitPreference();

            ((LinearLayout) kioskCatalogLayout.getParent()).setVisibility(View.VISIBLE);}
        else
            ((LinearLayout) kioskCatalogLayout.getParent()).setVisibility(View.GONE);

        ((LinearLayout) scanLayout.getParent()).setVisibility(View.GONE);
        // Syncing needs three things: a non-empty session id, an event manager status of "Enabled"
        // or one containing "Authorized", and a saved kiosk event id for this account.
        if (!SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("") && (SwiperAppUtils.eventManager.firstAnswer.equalsIgnoreCase("Enabled") || SwiperAppUtils.eventManager.firstAnswer.contains("Authorized")) &&!preferences.getStringFromPreference(PreferenceStore.kioskEventIdKey+SwiperAppUtils.userAccount.accountId,"").equalsIgnoreCase("") ) {

            // currentEvent is rebuilt from the stored event whose id was saved as this account's
            // kiosk event.
            CPEventDao eventStore = new CPEventDao();
            SwiperAppUtils.currentEvent = new CPEvent();
            SwiperAppUtils.currentEvent.setEvent(eventStore.GetCPEvent(preferences.getStringFromPreference(PreferenceStore.kioskEventIdKey+SwiperAppUtils.userAccount.accountId,"") ));

            // First visit starts a sync; later visits with no sync running redraw the scan row
            // from local attendees; during a sync nothing is done and the row stays hidden.
            if (!syncRequested && !syncInProgress) {
                salesForceAttendySyncRequest();
            } else if (!syncInProgress) {
                loaderStarted = true;
                if (attendeeStore.getcount(SwiperAppUtils.currentEvent.eid)) {
                    ((LinearLayout) scanLayout.getParent()).setVisibility(View.VISIBLE);
                    ((TextView) ((LinearLayout) scanLayout.getParent()).getChildAt(1)).setText(getResources().getString(R.string.clickcheckinbtn) + " " + SwiperAppUtils.currentEvent.getEventName());
                    SwiperAppUtils.isPinVerified = true;
                    preferences.saveBooleanInPreference(PreferenceStore.kioskModeKey + SwiperAppUtils.userAccount.accountId,SwiperAppUtils.isPinVerified);
                    preferences.commitPreference();
                } else {
                    ((LinearLayout) scanLayout.getParent()).setVisibility(View.GONE);
                }
            }
        } else {
            ((LinearLayout) scanLayout.getParent()).setVisibility(View.GONE);
        }

        ((TextView) scanLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) kioskCatalogLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) ((LinearLayout) scanLayout.getParent()).getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

        kioskCatalogLayout.setClickable(true);
        scanLayout.setClickable(true);

        // Both rows are disabled on tap so a second tap cannot start twice; after a dashboard
        // broadcast and a 100 ms delay they are re-enabled and the new transaction screen opens
        // with the payment flags reset.
        kioskCatalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kioskCatalogLayout.setClickable(false);
                scanLayout.setClickable(false);

                Intent intent = new Intent();
                intent.setAction(SwiperAppUtils.dashboardAction);
                sendBroadcast(intent);

                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                kioskCatalogLayout.setClickable(true);
                                scanLayout.setClickable(true);
                                SwiperAppUtils.isSyncRequired = false;
                                Intent intent = new Intent(CPEventAutoattendant.this, NewTransactionActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                                SwiperAppUtils.isPreAuthorized = false;
                                SwiperAppUtils.isReversal = false;
                            }
                        },100);
            }
        });
        // Same guard as the catalog row, but opens the scanner for a result with request code 1,
        // handled in onActivityResult.
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kioskCatalogLayout.setClickable(false);
                scanLayout.setClickable(false);

                Intent intent = new Intent();
                intent.setAction(SwiperAppUtils.dashboardAction);
                sendBroadcast(intent);

                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                kioskCatalogLayout.setClickable(true);
                                scanLayout.setClickable(true);

                                Intent intent = new Intent(CPEventAutoattendant.this, CaptureActivity.class);
                                startActivityForResult(intent, 1);
                            }
                        },100);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showalertforlogin();
            }
        });

        // Clears the cart, card details and category positions so each kiosk session starts from
        // an empty sale.
        NewTransactionActivity.selectedCategoryIndex = 0;
        TransactionStoreActivity.activeCategoryPos = 0;
        SwiperAppUtils.cartItems.clear();
        SwiperAppUtils.cardDetails = null;
        SwiperAppUtils.getReceiptTotalAmount(false);
        SwiperAppUtils.isPreAuthorized = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case 1: {

                String scanContent = data.getExtras().get("data").toString();

                if(scanContent != null && !scanContent.equalsIgnoreCase("")) {
                    // The lookup takes the scanned text, the current event id and the check-in/out
                    // position setting, which defaults to 7 when never saved.
                    EventAttendee attendee =attendeeStore.SelectAttendee(scanContent, SwiperAppUtils.currentEvent.eid,(preferences.getIntFromPreference(PreferenceStore.checkInOutPositionKey + SwiperAppUtils.userAccount.accountId, 7)));
                    if (attendee != null) {
                        Intent AuditorCPEventAttendeeDetailsScreen = new Intent(this, CPEventAttendeeDetails.class);
                        // A beep confirms a match; the tone generator is released right after
                        // starting the tone, before the details screen opens.
                        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,100);
                        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                        AuditorCPEventAttendeeDetailsScreen.putExtra("CPEventattendee", attendee);
                        toneGenerator.release();
                        startActivity(AuditorCPEventAttendeeDetailsScreen);
                        break;
                    }else {
                        showDialogMessageOK(getResources().getString(R.string.eventnotfound), getResources().getString(R.string.eventnotfoundScanNote)); }
                 }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showalertforlogin();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    /**
     * Starts a sync for the current event: online, a worker thread uploads pending check-ins or
     * goes straight to updateCheckInState; offline, the scan row is set from local attendees
     * alone.
     */
    public void salesForceAttendySyncRequest() {

        // Set before the network check, so even an offline attempt stops initializes from
        // requesting another sync.
        syncRequested = true;

        if (NetUtils.isNetworkAvailable(CPEventAutoattendant.this)) {
            showLoader(getResources().getString(R.string.loading));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncInProgress = true;
                    SyncResponseParser syncResponse = new SyncResponseParser(CPEventAutoattendant.this);
                    // Registers this activity so the upload reply reaches getEventSyncResp.
                    syncResponse.getEventCheckInOutSyncListener(CPEventAutoattendant.this);
                    sfRequester = new SalesForceClient(CPEventAutoattendant.this);
                    sfRequester.setSFListener(CPEventAutoattendant.this);

                    // Syncing goes ahead only when retryAttempts is zero; any other value shows
                    // the authentication error dialog instead.
                    if (SwiperAppUtils.retryAttempts == 0) {
                        boolean hasSyncPending = checkInSyncStore.getcount(SwiperAppUtils.currentEvent.eid);
                        if (hasSyncPending)
                        {
                            // Pending check-ins are uploaded first; the attendee refresh then
                            // follows from getEventSyncResp.
                            sfRequester.sendRequestSalesForceForEvent(RequestBuilder.SendAttendeesCheckInOut(SwiperAppUtils.userAccount.authCode, SwiperAppUtils.eventManager.fourthAnswer, ""), syncResponse);
                        }
                        else if (!sessionRefreshing)
                        {
                            updateCheckInState();
                        }
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            public void run() {

                        ((LinearLayout) scanLayout.getParent()).setVisibility(View.GONE);
                        hideLoader();

                        String title ="";
                        String message ="";
                        String oklabel ="";
                        String tag ="";

                        dialogCancelable = false;

                        if(!hasValidSession()) {
                            SwiperAppUtils.isPinVerified = false;
                            preferences.saveBooleanInPreference(PreferenceStore.kioskModeKey + SwiperAppUtils.userAccount.accountId, false);
                            preferences.commitPreference();

                            title = getResources().getString(R.string.errorTitle);
                            message = getResources().getString(R.string.errorAuthenticationMsg);
                            oklabel = getResources().getString(R.string.okalertbutton);
                            tag ="EventSessionTimeOutSettings";
                        }
                        else {
                            title = getResources().getString(R.string.errorTitle);
                            message = getResources().getString(R.string.errorAuthenticationMsg);
                            oklabel = getResources().getString(R.string.okalertbutton);
                            tag ="EventSessionTimeOutAutoAttendent";
                        }


                        showCustomDialog(CPEventAutoattendant.this ,title,message, oklabel, "",tag,false);
                            }
                        });
                    }
                }
            }).start();
        }
        else {
            hideLoader();
            // Marks the download as done, so a later updateCheckInState call only redraws from
            // local data.
            loaderStarted = true;
            if (attendeeStore.getcount(SwiperAppUtils.currentEvent.eid)) {
                ((LinearLayout) scanLayout.getParent()).setVisibility(View.VISIBLE);
                ((TextView) ((LinearLayout) scanLayout.getParent()).getChildAt(1)).setText(getResources().getString(R.string.clickcheckinbtn) + " " + SwiperAppUtils.currentEvent.getEventName());
            } else {
                ((LinearLayout) scanLayout.getParent()).setVisibility(View.GONE);
                // Offline with no stored attendees, the user is told there is no network.
                showDialogMessageOK(null, getResources().getString(R.string.noNetworkMsg));}
        }
    }
}
//This is the auto attendant screen.
