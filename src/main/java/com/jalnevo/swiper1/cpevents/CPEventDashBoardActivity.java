/*
 * Runs the event dashboard screen. It checks the stored device and event status, builds the
 * dashboard view with its check-in, scan, sync and registration buttons, and handles their clicks.
 * A sync runs on a worker thread: salesForceRequest uploads stored check-ins when any exist,
 * getEventSyncResp clears them after a successful send, and loadAttendeeList fetches the attendee
 * list and re-runs initializes to rebuild the screen. noEventsMsg and validateEventStatus turn
 * status strings held in the shared SwiperAppUtils state into dialogs, and they set isVoidAllowed,
 * which makes a later initializes call finish the screen. Scan results come back through
 * onActivityResult, and EventRegistrationTask loads registration settings before opening the level
 * list.
 */
package com.jalnevo.swiper1.cpevents;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.EventAttendee;
import com.jalnevo.swiper1.scanner.CaptureActivity;

import app.SwiperAppUtils;
import app.EventSyncListener;
import app.PreferenceStore;
import app.SessionIdListener;

import app.payment.FieldComparator;
import app.payment.FieldSequenceComparator;
import app.payment.EventLevelComparator;
import app.payment.EventSettings;
import app.payment.AccountInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Vector;

import app.util.PaymentUtils;

import app.net.SalesForceClient;
import app.net.RequestBuilder;
import app.net.SoapConnection;

import org.json.JSONException;
import org.json.JSONObject;

import app.parser.SyncResponseParser;
import app.parser.JsonDataHandler;
import app.parser.EventParser;
import app.parser.OAuthHandler;

import app.database.CPEventDao;
import app.database.CheckInDao;
import app.database.EventAttendeeDao;

import com.symevan.utils.NetUtils;

/**
 * Dashboard activity that builds its own UI in initializes and receives session-id and sync
 * callbacks through the two listener interfaces it implements.
 */
public class CPEventDashBoardActivity extends BaseMenuActivity implements
        SessionIdListener, EventSyncListener {
    /**
     * Root view inflated from the dashboard layout. It replaces whatever middleLayout held, so
     * each re-run of initializes swaps in a fresh copy.
     */
    public LinearLayout screenView;
    /**
     * Used only through islastSync, which decides whether opening the screen with no local
     * attendees should start a sync on its own.
     */
    public CPEventDao syncTracker = new CPEventDao();
    public TextView statisticsText, fullReportText;
    /**
     * Attendee table access, used for the attendee list, statistics, the per-event count and
     * barcode lookups.
     */
    public EventAttendeeDao attendeeDatabase = new EventAttendeeDao();
    public LinearLayout eventScanLayout;
    public LinearLayout manualCheckinLayout;
    public LinearLayout syncLayout;
    public LinearLayout registerButton, registerListButton;

    /**
     * Created in initializes with this activity as its listener. All Salesforce requests, OAuth
     * refreshes included, go through this one instance.
     */
    public SalesForceClient salesForceClient;
    public LinearLayout gridLayout, listLayout, listViewToggle,
            manualCheckinButton, scanButton, sfSyncButton;
    /**
     * Set by startSalesForceSync. Once true, the automatic first sync in initializes is skipped,
     * so re-running initializes after a sync builds the UI instead of syncing again.
     */
    public boolean syncRequested = false;
    /**
     * Locally stored check-in/out records. They are sent when getcount reports any for the event,
     * and all of them are deleted after a "Sucessfully sent" reply.
     */
    public CheckInDao attendeeRecordStore = new CheckInDao();
    /**
     * Decides whether loadAttendeeList shows result dialogs. A sync-button press raises it before
     * syncing, and each attendee reload raises it afterwards, so only the very first automatic
     * sync on a fresh activity stays silent.
     */
    public int pendingSyncCount = 0;
    public ToneGenerator toneGenerator;

    /**
     * Validates the session and event dates, then either starts an automatic sync or builds the
     * dashboard and wires every button. loadAttendeeList calls it again after a sync to redraw the
     * screen.
     */
    @Override
    public void initializes() {

        // An empty auth code, or isVoidAllowed set by an earlier status check, asks the activity
        // to finish.
        if (SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("") || SwiperAppUtils.isVoidAllowed) {
            finish();
        }
        // The client must have this activity as its listener before any request, so
        // SFSessionIdRequre and the sync callbacks reach this screen.
        salesForceClient = new SalesForceClient(this);
        salesForceClient.setSFListener(this);
        mainScrollView.setVisibility(View.GONE);
        middleLayout.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        subTitleLayout.setVisibility(View.GONE);
        eventInfoLayout.setVisibility(View.VISIBLE);

        // The screen is inflated with no parent and then added to middleLayout filling both
        // dimensions.
        screenView = (LinearLayout) layoutInflater.inflate(R.layout.event_dashboard_screen2, null);
        middleLayout.removeAllViews();
        middleLayout.addView(screenView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The dashboard opens only when thirdAnswer holds a date and today is not after it. For
        // example, thirdAnswer equal to today passes, but yesterday's date falls through to the
        // finish() call in the outer else.
        String curDate = SwiperAppUtils.getCurrentTimeStamp();
        if (SwiperAppUtils.eventManager.thirdAnswer != null && !SwiperAppUtils.eventManager.thirdAnswer.equalsIgnoreCase("")
                && !SwiperAppUtils.getdate(curDate).after(SwiperAppUtils.getdate(SwiperAppUtils.eventManager.thirdAnswer))) {


            // Loads every attendee of the current event into both the shared
            // SwiperAppUtils.attendees and the local list. The check-in/out position preference is
            // keyed by account id and defaults to 7.
            Vector<EventAttendee> records = SwiperAppUtils.attendees = attendeeDatabase.SelectAllEventAttendee(SwiperAppUtils.currentEvent.eid, preferences.getIntFromPreference(PreferenceStore.checkInOutPositionKey + SwiperAppUtils.userAccount.accountId, 7));

            // An automatic sync happens only on the first pass (syncRequested still false), with
            // no local attendees, an enabled or authorized status, and islastSync false for the
            // event. Any other case builds the UI right away.
            if (!syncRequested && records.size() == 0 && (SwiperAppUtils.eventManager.firstAnswer.equalsIgnoreCase("Enabled") || SwiperAppUtils.eventManager.firstAnswer.contains("Authorized")) && !syncTracker.islastSync(SwiperAppUtils.currentEvent.eid)) {
                startSalesForceSync();
            } else {

                btnBack.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                statisticsText = (TextView) screenView.findViewById(R.id.tvStatistics);
                fullReportText = (TextView) screenView.findViewById(R.id.tvfullreport);
                syncLayout = (LinearLayout) screenView.findViewById(R.id.llSync);
                manualCheckinLayout = (LinearLayout) screenView.findViewById(R.id.llManualcheckin);
                eventScanLayout = (LinearLayout) screenView.findViewById(R.id.lleventscan);
                gridLayout = (LinearLayout) screenView.findViewById(R.id.llgridinevent);
                listLayout = (LinearLayout) screenView.findViewById(R.id.lllistinevent);
                manualCheckinButton = (LinearLayout) screenView.findViewById(R.id.llmanualcheckininevent);
                scanButton = (LinearLayout) screenView.findViewById(R.id.llscaninevent);
                sfSyncButton = (LinearLayout) screenView.findViewById(R.id.llsyncwithsfinevent);
                listViewToggle = (LinearLayout) screenView.findViewById(R.id.lllistviewclickinevent);
                registerButton = (LinearLayout) screenView.findViewById(R.id.llRegister);
                registerListButton = (LinearLayout) screenView.findViewById(R.id.llRegisterList);

                ((TextView) registerButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
                ((TextView) registerListButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
                ((TextView) manualCheckinLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
                ((TextView) manualCheckinButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
                ((TextView) eventScanLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
                ((TextView) scanButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
                ((TextView) syncLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
                ((TextView) sfSyncButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
                // Starts in the grid state. When isDataLoaded is false, the performClick below
                // flips it, so the list view shows first.
                listViewToggle.setTag(1);
                // Tag 0 means the list view is showing, 1 means the grid view is showing
                listViewToggle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The tag is compared with equals(0) because setTag boxes the int into an
                        // Integer.
                        if (v.getTag().equals(0)) {
                            gridLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                            listViewToggle.setTag(1);
                            ((TextView) listViewToggle.getChildAt(0))
                                    .setBackgroundDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.listview_click));
                            // isDataLoaded records the chosen view for the next initializes run.
                            // True keeps the grid, and false makes the forced click below show the
                            // list again.
                            isDataLoaded = true;
                        } else {
                            gridLayout.setVisibility(View.GONE);
                            listLayout.setVisibility(View.VISIBLE);
                            listViewToggle.setTag(0);
                            ((TextView) listViewToggle.getChildAt(0))
                                    .setBackgroundDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.gridview_click));
                            isDataLoaded = false;

                        }

                    }
                });


                // Trace on a first load: tag 1 and isDataLoaded false, so the click takes the else
                // branch, shows the list and sets the tag to 0.
                if (!isDataLoaded)
                    listViewToggle.performClick();
                statisticsText.setTypeface(SwiperAppUtils.regularFont);

                // The text stays hidden whenever the statistics string contains "/0", for example
                // "0/0"; otherwise it is shown as returned.
                String statisticsMessage = getAttendeeStats(SwiperAppUtils.currentEvent.eid);
                statisticsText.setVisibility(View.GONE);
                if (!statisticsMessage.contains("/0")) {
                    statisticsText.setText(statisticsMessage);
                    statisticsText.setVisibility(View.VISIBLE);
                }

                eventDateView.setVisibility(View.VISIBLE);
                eventDateView.setText(PaymentUtils.getFormatedDateForeventsdates(SwiperAppUtils.currentEvent.StartTime));
                eventNameView.setText(SwiperAppUtils.currentEvent.getEventName());

                // Clears the PIN-verified flag each time the dashboard is built.
                SwiperAppUtils.isPinVerified = false;

                fullReportText.setTypeface(SwiperAppUtils.boldFont);
                fullReportText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                CPEventDashBoardActivity.this,
                                CPEventAteendeesStatus.class);
                        startActivity(intent);
                    }
                });
                syncLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Raising the counter before syncing makes loadAttendeeList show its
                        // success or no-attendee dialog for this user-started sync.
                        pendingSyncCount++;
                        startSalesForceSync();
                    }
                });

                // Registration needs network access and a SiteURL that is neither empty nor the
                // literal text "null". It then runs EventRegistrationTask for the current event
                // id.
                registerButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View arg0) {
                        if (NetUtils.isNetworkAvailable(CPEventDashBoardActivity.this)) {
                            if (!SwiperAppUtils.currentEvent.SiteURL.equalsIgnoreCase("") && !SwiperAppUtils.currentEvent.SiteURL.equalsIgnoreCase("null")) {
                                String eid = SwiperAppUtils.currentEvent.eid;
                                new EventRegistrationTask(CPEventDashBoardActivity.this, eid).execute();
                            } else {
                                showDialogMessageOK("", getResources().getString(R.string.alertRegNotAvailable));
                            }
                        } else {
                            showDialogMessageOK(null, getResources().getString(R.string.noNetworkMsg));
                        }

                    }
                });
                // Device status strings map to dialogs. The first four use the "FinishActivity"
                // action, and Block & Purge and Expired use the event-list dialog instead. Any
                // other value, "Enabled" included, shows nothing.
                String enabledStatus = SwiperAppUtils.eventManager.firstAnswer;
                if (enabledStatus != null
                        && !enabledStatus.equalsIgnoreCase("")) {

                    if (SwiperAppUtils.eventManager.firstAnswer
                            .equalsIgnoreCase("Device does not exist")) {
                        showCustomDialog(this, "", getResources()
                                        .getString(R.string.devicedeleted),
                                getResources().getString(R.string.okalertbutton), "",
                                "FinishActivity", false);
                    } else if (SwiperAppUtils.eventManager.firstAnswer
                            .equalsIgnoreCase("In C&P settings Swiper1 is not checked.")) {
                        showCustomDialog(this, "", getResources()
                                        .getString(R.string.deviceunchecked),
                                getResources().getString(R.string.okalertbutton), "",
                                "FinishActivity", false);
                    } else if (SwiperAppUtils.eventManager.firstAnswer
                            .equalsIgnoreCase("Enabled but expired")) {
                        showCustomDialog(this, "", getResources()
                                        .getString(R.string.deviceexpired),
                                getResources().getString(R.string.okalertbutton), "",
                                "FinishActivity", false);
                    } else if (SwiperAppUtils.eventManager.firstAnswer
                            .equalsIgnoreCase("Disabled")) {
                        showCustomDialog(this, "", getResources()
                                        .getString(R.string.deviceDisabled),
                                getResources().getString(R.string.okalertbutton), "",
                                "FinishActivity", false);
                    } else if (SwiperAppUtils.eventManager.firstAnswer
                            .equalsIgnoreCase("Block & Purge")) {
                        String message = getResources().getString(R.string.deviceBlocked);
                        showDialogMessageOKToEventList("", message);

                    } else if (SwiperAppUtils.eventManager.firstAnswer
                            .equalsIgnoreCase("Expired")) {
                        String message = getResources().getString(R.string.deviceexpired);
                        showDialogMessageOKToEventList("", message);
                    }
                }

                // These four event statuses end the screen right after the UI is built. The
                // comparisons ignore case.
                String eventStatus = SwiperAppUtils.currentEvent.eventStatus;
                if (eventStatus != null && !eventStatus.equalsIgnoreCase("")) {
                    if (SwiperAppUtils.currentEvent.eventStatus
                            .equalsIgnoreCase("Enabled but inactive")
                            || SwiperAppUtils.currentEvent.eventStatus
                            .equalsIgnoreCase("Disabled")
                            || SwiperAppUtils.currentEvent.eventStatus
                            .equalsIgnoreCase("Block & Purge")
                            || SwiperAppUtils.currentEvent.eventStatus
                            .equalsIgnoreCase("Expired")) {

                        finish();
                    }
                }
                manualCheckinLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CPEventDashBoardActivity.this, CPEventAttendeelist.class);
                        startActivity(intent);
                    }
                });

                // The small buttons forward to the large tiles through performClick, so each
                // action is defined once: manual check-in, scan, sync and register.
                manualCheckinButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        manualCheckinLayout.performClick();
                    }
                });
                eventScanLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                CPEventDashBoardActivity.this,
                                CaptureActivity.class);
                        // The scanner starts with request code 1. onActivityResult does not check
                        // the request code and acts on result code 1 only.
                        startActivityForResult(intent, 1);
                    }

                });
                scanButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        eventScanLayout.performClick();
                    }
                });
                sfSyncButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        syncLayout.performClick();
                    }
                });

                registerListButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        registerButton.performClick();
                    }
                });
            }

        } else {
            finish();
        }
    }

    /**
     * Delegates to the attendee DAO, which builds the statistics text for the event id.
     */
    public final String getAttendeeStats(String eid) {
        return attendeeDatabase.getEventAttendeeStats(eid);
    }

    /**
     * Session callback. The loader is hidden on the UI thread in every case, and only x == 1
     * refreshes the OAuth token from the refresh-token URL and then restarts the whole sync
     * through salesForceRequest.
     */
    @Override
    public void SFSessionIdRequre(int x) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                hideLoader();
            }
        });
        if (x == 1) {

            OAuthHandler oAuthHandler = new OAuthHandler(this);
            salesForceClient.sendRequestOath(SwiperAppUtils.userAccount.getinstRefreshTokenUrl(), oAuthHandler);
            salesForceRequest();
        }
    }

    /**
     * Empty override, so this screen loads nothing through that hook.
     */
    @Override
    public void loadData() {

    }

    /**
     * Result of the check-in upload. In salesForceRequest it is also called with "" when there is
     * nothing to upload.
     */
    @Override
    public void getEventSyncResp(String syncResp) {
        // Only the exact text "Sucessfully sent", in any letter case, deletes the stored
        // check-ins. Any other reply, "" included, keeps them for the next sync, and the attendee
        // list is reloaded either way.
        if (syncResp != null && !syncResp.equalsIgnoreCase("")
                && syncResp.equalsIgnoreCase("Sucessfully sent")) {

            attendeeRecordStore.DeleteAll();
        }

        loadAttendeeList();
    }

    /**
     * Requests the event's attendee list and then, on the UI thread, redraws or reports the
     * result. When called through salesForceRequest's no-upload path, the request runs on the
     * worker thread.
     */
    public final void loadAttendeeList() {
        SyncResponseParser eventResponseHandler = null;
        eventResponseHandler = new SyncResponseParser(this);
        // The last argument is passed as "", just as in the check-in upload request.
        salesForceClient.sendRequestSalesForceForEvent(RequestBuilder.SendEventAttendeeListRequest(SwiperAppUtils.userAccount.authCode,
                SwiperAppUtils.eventManager.fourthAnswer,
                SwiperAppUtils.currentEvent.eid, ""), eventResponseHandler);
        // Posted to the UI thread because it touches dialogs and views. On the no-upload path it
        // is queued before salesForceRequest's own status runnable, so it runs first.
        this.runOnUiThread(new Runnable() {
            public void run() {
                hideLoader();
                // A device or event status message ends processing here. Otherwise, attendees for
                // the event cause a full rebuild through initializes, where syncRequested is
                // already true, and any open popup is dismissed.
                if (!noEventsMsg()) {
                    if (attendeeDatabase
                            .getcount(SwiperAppUtils.currentEvent.eid)) {
                        initializes();
                        if (popupDialog != null && popupDialog.isShowing()) {
                            popupDialog.dismiss();
                        }
                        if (pendingSyncCount > 0) {
                            showDialogMessageOK(
                                    "",
                                    getResources().getString(
                                            R.string.alrtRecordSuccessfullySycd));
                        }
                    } else {
                        hideLoader();
                        if (pendingSyncCount > 0) {
                            showDialogMessageOK("", getResources().getString(R.string.alrtNoRegisterAttendies));
                        }
                    }

                }
                // Raised after every reload, so any later reload on this activity shows its result
                // dialogs.
                pendingSyncCount++;
            }
        });
    }

    /**
     * Returns true when a status message was shown or the screen is closing. Device status
     * (firstAnswer) is checked first, then event status, then the event end date.
     */
    public boolean noEventsMsg() {

        boolean isMessage = false;
        String enabledStatus = SwiperAppUtils.eventManager.firstAnswer;
            // Most device statuses also wipe the local event data through clearAllEventDataBase.
            // "Expired" and the settings-unchecked status show their message without clearing.
            if (SwiperAppUtils.eventManager.firstAnswer
                    .equalsIgnoreCase("Enabled but expired")) {
                clearAllEventDataBase();
                showDialogMessageOKToEventList("",
                        getResources().getString(R.string.deviceexpired));
                isMessage = true;

            } else if (SwiperAppUtils.eventManager.firstAnswer
                    .equalsIgnoreCase("Disabled")) {
                clearAllEventDataBase();
                showDialogMessageOKToEventList("",
                        getResources().getString(R.string.deviceDisabled));
                isMessage = true;
            } else if (SwiperAppUtils.eventManager.firstAnswer
                    .equalsIgnoreCase("Pending")) {
                clearAllEventDataBase();
                showDialogMessageOKToEventList(
                        "",
                        getResources().getString(
                                R.string.sfAlertEventAuthPending));
                isMessage = true;
            } else if (SwiperAppUtils.eventManager.firstAnswer
                    .equalsIgnoreCase("Block & Purge")) {
                clearAllEventDataBase();
                showDialogMessageOKToEventList("",
                        getResources().getString(R.string.deviceBlocked));
                isMessage = true;
            } else if (SwiperAppUtils.eventManager.firstAnswer
                    .equalsIgnoreCase("Expired")) {
                showDialogMessageOKToEventList("",
                        getResources().getString(R.string.deviceexpired));
                isMessage = true;
            } else if (SwiperAppUtils.eventManager.firstAnswer
                    .equalsIgnoreCase("Device does not exist")) {
                clearAllEventDataBase();
                showDialogMessageOKToEventList("",
                        getResources().getString(R.string.devicedeleted));
                isMessage = true;
            } else if (SwiperAppUtils.eventManager.firstAnswer
                    .equalsIgnoreCase("In C&P settings Swiper1 is not checked.")) {
                showDialogMessageOKToEventList("",
                        getResources().getString(R.string.deviceunchecked));
                isMessage = true;
            } else if (SwiperAppUtils.events.size() == 0
                    && (enabledStatus.equalsIgnoreCase("Enabled") || SwiperAppUtils.eventManager.firstAnswer
                    .contains("Authorized"))) {
                showDialogMessageOKToEventList("",
                        getResources().getString(R.string.noEventAvailable));
                isMessage = true;
            }

        String eventStatus = SwiperAppUtils.currentEvent.eventStatus;
        if (eventStatus != null && !eventStatus.equalsIgnoreCase("")) {
            if (SwiperAppUtils.currentEvent.eventStatus
                    .equalsIgnoreCase("Enabled but inactive")) {
                // An inactive or disabled event shows its own dialog only when no device message
                // is already up. It then sets isVoidAllowed so a later initializes call finishes
                // the screen.
                if (!isMessage) {
                    showCustomDialog(
                            this,
                            "",
                            getResources().getString(
                                    R.string.sfAlertEventModeInactive),
                            getResources().getString(R.string.okalertbutton),
                            "", "FinishActivity", false);
                    SwiperAppUtils.isVoidAllowed = true;
                    return true;

                }

            } else if (SwiperAppUtils.currentEvent.eventStatus
                    .equalsIgnoreCase("Disabled")) {

                if (!isMessage) {
                    showCustomDialog(this, "",
                            getResources().getString(R.string.sfAlertEventDisable),
                            getResources().getString(R.string.okalertbutton), "",
                            "FinishActivity", false);
                    SwiperAppUtils.isVoidAllowed = true;
                    return true;

                }

            } else if (SwiperAppUtils.currentEvent.eventStatus
                    .equalsIgnoreCase("Block & Purge")
                    || SwiperAppUtils.currentEvent.eventStatus
                    .equalsIgnoreCase("Expired")) {

                // Block & Purge or Expired events finish the screen at once without a dialog,
                // whatever isMessage holds.
                SwiperAppUtils.isVoidAllowed = true;

                finish();
                return true;
            } else {

                // Any other event status is checked against EndTime. Today on or after the end
                // date expires the event: an end date of today triggers the dialog, and tomorrow
                // passes. Empty or "null" skips the check.
                String curDate = SwiperAppUtils.getCurrentTimeStamp();
                if (!SwiperAppUtils.currentEvent.EndTime.equalsIgnoreCase("")
                        && !SwiperAppUtils.currentEvent.EndTime.equalsIgnoreCase("null")
                        && (SwiperAppUtils.getdate(curDate).equals(SwiperAppUtils.getdate(SwiperAppUtils.currentEvent.EndTime)) || !SwiperAppUtils
                        .getdate(curDate).before(
                                SwiperAppUtils
                                        .getdate(SwiperAppUtils
                                                .currentEvent.EndTime)))) {
                    SwiperAppUtils.isVoidAllowed = true;
                    showCustomDialog(
                            this,
                            "",
                            getResources().getString(
                                    R.string.sfAlertEventExpired),
                            getResources().getString(R.string.okalertbutton),
                            "", "FinishActivity", false);
                    return true;
                }
            }
        }
        // Reached when the event status is empty, or when an inactive or disabled event found a
        // device message already shown. The result is then the device-level outcome.
        return isMessage;

    }

    /**
     * Checks the registration settings parsed by EventRegistrationTask. It returns true only when
     * the status is null or "Enabled", the environment does not contain "inactive", at least one
     * level exists and the end date has not been reached. Every false path but the last shows a
     * dialog.
     */
    public final boolean validateEventStatus() {
        boolean isMessage = true;
        if (SwiperAppUtils.attendeeManager.status == null
                || SwiperAppUtils.attendeeManager.status.equalsIgnoreCase("Enabled")) {

            if (SwiperAppUtils.attendeeManager.environment != null
                    && SwiperAppUtils.attendeeManager.environment
                    .toLowerCase().contains("inactive")) {

                SwiperAppUtils.isVoidAllowed = true;
                showCustomDialog(
                        this,
                        "",
                        getResources().getString(
                                R.string.sfAlertEventModeInactive),
                        getResources().getString(R.string.okalertbutton), "",
                        "FinishActivity", false);
                isMessage = false;
            } else if (SwiperAppUtils.attendeeManager.levels.size() == 0) {
                showCustomDialog(this, "",
                        getResources().getString(R.string.sfAlertEventLevelsDisable),
                        getResources().getString(R.string.okalertbutton), "",
                        "NoFinishActivity", false);
                isMessage = false;
            } else {
                String curDate = SwiperAppUtils.getCurrentTimeStamp();
                // The end date is compared here, using the same end-date rule as
                // noEventsMsg(). Registration stops from that day on. An empty value or the
                // literal "null" skips the check.
                if (!SwiperAppUtils.attendeeManager.endDate
                        .equalsIgnoreCase("")
                        && !SwiperAppUtils.attendeeManager.endDate
                        .equalsIgnoreCase("null")
                        && (SwiperAppUtils.getdate(curDate)
                        .equals(SwiperAppUtils
                                .getdate(SwiperAppUtils.attendeeManager.endDate)) || !SwiperAppUtils
                        .getdate(curDate).before(
                                SwiperAppUtils
                                        .getdate(SwiperAppUtils
                                                .attendeeManager.endDate)))) {

                    SwiperAppUtils.isVoidAllowed = true;
                    showCustomDialog(this, "",
                            getResources().getString(R.string.sfAlertEventExpired),
                            getResources().getString(R.string.okalertbutton), "",
                            "FinishActivity", false);
                    isMessage = false;
                } else {
                    isMessage = true;
                }

            }

        } else if (SwiperAppUtils.attendeeManager.status
                .equalsIgnoreCase("Disabled")) {
            clearAllEventDataBase();

            String message = getResources().getString(R.string.deviceDisabled);
            showDialogMessageOKToEventList("", message);
            isMessage = false;
        } else if (SwiperAppUtils.attendeeManager.status
                .equalsIgnoreCase("Pending")) {
            clearAllEventDataBase();
            String message = getResources().getString(
                    R.string.sfAlertEventAuthPending);
            showDialogMessageOKToEventList("", message);
            isMessage = false;
        } else if (SwiperAppUtils.attendeeManager.status
                .equalsIgnoreCase("Block & Purge")) {
            clearAllEventDataBase();
            String message = getResources().getString(R.string.deviceBlocked);
            showDialogMessageOKToEventList("", message);
            isMessage = false;
        } else if (SwiperAppUtils.attendeeManager.status
                .equalsIgnoreCase("Expired")) {
            String message = getResources().getString(R.string.deviceexpired);
            showDialogMessageOKToEventList("", message);
            isMessage = false;
        } else if (SwiperAppUtils.attendeeManager.status
                .equalsIgnoreCase("Access Denied")) {
            clearAllEventDataBase();
            String message = getResources().getString(R.string.devicedeleted);
            showDialogMessageOKToEventList("", message);
            isMessage = false;
        } else {
            // Any status not listed above returns false without a dialog.
            isMessage = false;
        }

        return isMessage;
    }

    /**
     * Joins every line read from the stream with no separators, so "a", newline, "b" becomes "ab".
     * On an IOException it returns whatever was appended before the failure.
     */
    public final String readStreamToString(InputStream inputStream) {

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder result = null;
        try {

            result = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Handles the scanner result. Result code 1 carries the scanned text in the "data" extra, and
     * any other result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {

            String barcode = data.getExtras().get("data").toString();
            if (barcode != null && !barcode.equalsIgnoreCase("")) {
                // The lookup uses the barcode, the current event id and the same check-in/out
                // position preference (default 7) that initializes uses.
                EventAttendee att = attendeeDatabase.SelectAttendee(barcode,
                        SwiperAppUtils.currentEvent.eid,
                        preferences
                                .getIntFromPreference(
                                        PreferenceStore.checkInOutPositionKey
                                                + SwiperAppUtils.userAccount.accountId,
                                        7));
                if (att != null) {
                    Intent intent = new Intent(this,
                            CPEventAttendeeDetails.class);
                    // Plays a short notification beep at volume 100 for a found attendee, then
                    // releases the generator before the details screen opens with the attendee
                    // passed as a "CPEventattendee" extra.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                    intent.putExtra("CPEventattendee", att);
                    toneGenerator.release();
                    startActivity(intent);

                } else {
                    showDialogMessageOK(
                            getResources().getString(R.string.eventnotfound),
                            getResources().getString(
                                    R.string.eventnotfoundScanNote));
                }
            }

        }

    }

    /**
     * Starts a sync when the network is up and otherwise shows the no-network message.
     * syncRequested becomes true in both cases, so initializes never starts the automatic sync
     * again.
     */
    public final void startSalesForceSync() {
        if (NetUtils.isNetworkAvailable(this)) {
            salesForceRequest();
        } else {
            showDialogMessageOK(null,
                    getResources().getString(R.string.noNetworkMsg));
        }
        syncRequested = true;
    }

    /**
     * Back goes through btnBack's click handler. Once the dashboard is built, that handler
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        btnBack.performClick();
    }

    /**
     * Shows the loader, then uploads check-ins or goes straight to the attendee reload on a worker
     * thread, and finally reports status on the UI thread.
     */
    public void salesForceRequest() {
        showLoader(getResources().getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {

                SyncResponseParser eventResponseHandler;
                eventResponseHandler = new SyncResponseParser(
                        CPEventDashBoardActivity.this);
                // Registers the activity as the parser's check-in/out sync listener before the
                // upload request is sent.
                eventResponseHandler
                        .getEventCheckInOutSyncListener(CPEventDashBoardActivity.this);
                // Stored check-ins for the event are uploaded. With none, getEventSyncResp("")
                // skips the upload but still reloads attendees.
                if (attendeeRecordStore.getcount(SwiperAppUtils.currentEvent.eid)) {
                    salesForceClient
                            .sendRequestSalesForceForEvent(
                                    RequestBuilder.SendAttendeesCheckInOut(SwiperAppUtils.userAccount.authCode,
                                            SwiperAppUtils.eventManager.fourthAnswer,
                                            ""), eventResponseHandler);
                } else {
                    getEventSyncResp("");
                }

                CPEventDashBoardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // retryAttempts equal to 1 means the session failed, so the timeout dialog
                        // replaces the status check. Any other value runs noEventsMsg.
                        if (SwiperAppUtils.retryAttempts == 1) {
                            showCustomDialog(
                                    CPEventDashBoardActivity.this,
                                    getResources().getString(
                                            R.string.errorTitle), getResources()
                                            .getString(
                                                    R.string.errorAuthenticationMsg),
                                    getResources().getString(R.string.okalertbutton),
                                    "", "EventSessionTimeOut", false);
                        } else {

                            noEventsMsg();
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Loads registration settings for one event in the background and opens the registration level
     * list when they are usable.
     */
    public class EventRegistrationTask extends AsyncTask<String, String, String> {

        /**
         * Event id put into the registration URL.
         */
        public String eventId;
        /**
         * Passed to EventParser as its context.
         */
        public Context context;

        public EventRegistrationTask(CPEventDashBoardActivity context,
                                     String eid) {
            this.context = context;
            this.eventId = eid;

        }

        /**
         * Runs off the UI thread. It refreshes the OAuth token, downloads the registration JSON
         * and parses it into a fresh attendeeManager.
         */
        @Override
        public String doInBackground(String... params) {

            // Resets the shared retry counter and account data so onPostExecute judges only this
            // run. A leftover nonzero retryAttempts would otherwise show the timeout dialog.
            SwiperAppUtils.retryAttempts = 0;
            SwiperAppUtils.accountInfoList.clear();
            SwiperAppUtils.accountInfo = new AccountInfo();

            String responseText = null;
            String refreshURL = SwiperAppUtils.userAccount
                    .getinstRefreshTokenUrl();
            OAuthHandler oAuthHandler = new OAuthHandler(CPEventDashBoardActivity.this);
            salesForceClient.sendRequestOath(refreshURL, oAuthHandler);
            JsonDataHandler jsonHandler = new JsonDataHandler(CPEventDashBoardActivity.this);

            if (!SwiperAppUtils.currentEvent.SiteURL.equalsIgnoreCase("")
                    && !SwiperAppUtils.currentEvent.SiteURL
                    .equalsIgnoreCase("null")) {

                // For a SiteURL S and event id 42, the URL is S followed by
                // "/CnP_PaaS_EVT__MobileEventRegistration?eid=42" and then the user ID header
                // text.
                String eventRegUrl = SwiperAppUtils.currentEvent.SiteURL
                        + "/CnP_PaaS_EVT__MobileEventRegistration?eid="
                        + eventId
                        + SwiperAppUtils.userAccount.getUserIDHeader();

                SoapConnection soapconnection = new SoapConnection();
                try {
                    URL url = new URL(eventRegUrl);
                    InputStream inputStream = soapconnection.getdata(url);
                    // Any failure while connecting or reading leaves responseText null, and
                    // onPostExecute then reports that registration is unavailable.
                    responseText = readStreamToString(inputStream);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (responseText != null
                        && !responseText.equalsIgnoreCase("")) {
                    JSONObject jsonObject;

                    try {

                        // A new EventSettings replaces the previous one before parsing, so no
                        // levels or questions carry over from an earlier event. An empty JSON
                        // object is not parsed at all.
                        SwiperAppUtils.attendeeManager = new EventSettings();
                        jsonObject = new JSONObject(responseText);
                        EventParser eventsParser = new EventParser(context);
                        if (jsonObject.length() > 0) {
                            eventsParser.parse(jsonObject);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            return responseText;

        }

        /**
         * Runs on the UI thread. With no retry it either reports registration as unavailable or
         * prepares the sorted settings. A nonzero retry count shows the session-timeout dialog
         * instead.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (SwiperAppUtils.retryAttempts == 0) {
                // No response, an empty response, or no entries in accountInfoList after parsing all
                // count as registration being unavailable.
                if (result == null || result.equalsIgnoreCase("")
                        || SwiperAppUtils.accountInfoList.size() <= 0) {
                    showDialogMessageOK(
                            "",
                            getResources().getString(
                                    R.string.alertRegNotAvailable));
                    hideLoader();
                } else {
                    // Clears earlier registration forms and sorts levels, form fields and
                    // questions with their comparators before the level list reads them.
                    SwiperAppUtils.registrationForms.clear();

                    EventLevelComparator myObjComparatorLevel = new EventLevelComparator();
                    FieldSequenceComparator myObjComparator = new FieldSequenceComparator();
                    FieldComparator myObjComparatorQue = new FieldComparator();

                    Collections.sort(SwiperAppUtils.attendeeManager.levels,
                            myObjComparatorLevel);
                    Collections.sort(
                            SwiperAppUtils.attendeeManager.formFields,
                            myObjComparator);
                    Collections.sort(
                            SwiperAppUtils.attendeeManager.questions,
                            myObjComparatorQue);
                    // Resets the static attendee total and the default field values so a new
                    // registration starts empty.
                    CPEventRegistrationLevelList.totalAttendees = 0;
                    SwiperAppUtils.defaultFieldValues = null;
                    hideLoader();
                    // The level list opens only if validateEventStatus passes. Otherwise that
                    // method has already shown its message.
                    if (validateEventStatus()) {
                        Intent intent = new Intent(CPEventDashBoardActivity.this, CPEventRegistrationLevelList.class);
                        startActivity(intent);
                    }
                }

            } else {
                showCustomDialog(
                        CPEventDashBoardActivity.this,
                        getResources().getString(R.string.errorTitle),
                        getResources().getString(
                                R.string.errorAuthenticationMsg),
                        getResources().getString(R.string.okalertbutton), "",
                        "EventSessionTimeOut", false);
            }

        }

        /**
         * Shows the wait loader before background work starts. onPostExecute hides it on its
         * success and unavailable paths.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoader(getResources().getString(R.string.pleaseWaitLoading));
        }
    }
}
