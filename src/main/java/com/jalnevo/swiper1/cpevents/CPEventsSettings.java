/*
 * Shows the account details and the device's event authorization status, lets the user request
 * authorization, and wipes local event tables for some statuses. The status string is
 * SwiperAppUtils.eventManager.firstAnswer, and the start and end dates are secondAnswer and
 * thirdAnswer. initializes copies these into fields, and refreshDates and setEventsettingdisplay
 * turn them into visible rows and text. The authorize button checks credentials and network, then
 * authorizeInBackground sends the request on a new thread. Once firstAnswer is filled, it rebuilds
 * the screen and shows an alert from setEventsettingdisplayAlrt. SFSessionIdRequre is the
 * SalesForceClient callback that refreshes the token and retries.
 */
package com.jalnevo.swiper1.cpevents;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;

import app.PreferenceStore;
import app.SessionIdListener;
import app.SwiperAppUtils;
import app.database.CPEventDao;
import app.database.CheckInDao;
import app.database.CheckInRecordStore;
import app.database.EventAttendeeDao;
import app.database.SettingsDao;
import app.database.SyncLogDao;
import app.net.RequestBuilder;
import app.net.SalesForceClient;
import com.symevan.utils.NetUtils;
import app.parser.OAuthHandler;
import app.parser.SyncResponseParser;
import app.payment.ResponseFlags;
import app.util.PaymentUtils;

public class CPEventsSettings extends BaseMenuActivity implements SessionIdListener 
{
    private TextView accountIdTitle;
    private TextView accountId;
    private TextView cpAccountTitle;
    private TextView cpAccount;
    private TextView mailTitle;
    private TextView mail;
    private TextView deviceTitle;
    private TextView deviceId;
    private TextView startDateTitle;
    private TextView startDate;
    private TextView endDate;
    private TextView noteStatusTitle;
    private TextView noteStatus;
    private TextView authorizeInfo;
    private TextView noteText;
    private LinearLayout statusLayout;
    private LinearLayout noteLayout;
    private LinearLayout rootView;
    private LinearLayout settingsLayout;
    private Button authorizeButton;

    /**
     * These hold copies of eventManager's first, second and third answers, taken in initializes.
     * refreshDates reads all three.
     */
    private String eventStatus = "";
    private String startDateValue = "";
    private String endDateValue = "";

    private SettingsDao settingsManager = new SettingsDao();
    private SalesForceClient salesforceService;
    /**
     * The field is static, so one CheckInDao is shared by every instance of this screen.
     * clearLocalData reaches it through the class name.
     */
    private static CheckInDao dbHelper = new CheckInDao();
    private CPEventDao guestTable = new CPEventDao();
    private EventAttendeeDao ticketTable = new EventAttendeeDao();
    private CheckInRecordStore scanTable = new CheckInRecordStore();
    private SyncLogDao syncStore = new SyncLogDao();
    
    /**
     * Called back by SalesForceClient, which initializes registers this screen with. A result of 1
     * refreshes the OAuth token with the account's refresh-token URL and then sends the authorize
     * request again. Any other result only acts when firstAnswer is non-null and empty.
     */
    @Override
    public void SFSessionIdRequre(int result) 
    {
        if (result == 1)
        {
            OAuthHandler oauthXmlParser = new OAuthHandler(this);
            salesforceService.sendRequestOath(SwiperAppUtils.userAccount.getinstRefreshTokenUrl(), oauthXmlParser);
            // The loader is hidden just before authorizeInBackground shows it again for the
            // retried request.
            hideLoader();
            authorizeInBackground();
        }
        else 
        {
            // An empty firstAnswer matches no named status in setEventsettingdisplayAlrt; even the
            // Authorized test fails, since "" has no "Authorized". It therefore lands in the
            // blank-status branch, which shows the authentication error and clears local data.
            if(SwiperAppUtils.eventManager.firstAnswer != null && SwiperAppUtils.eventManager.firstAnswer.equalsIgnoreCase(""))
            {
                hideLoader();
                setEventsettingdisplayAlrt(SwiperAppUtils.eventManager.firstAnswer);
            }
        }
    }

    @Override
    public void initializes() 
    {
        // A new client is made on every initializes call, including the one authorizeInBackground
        // makes after a response.
        salesforceService = new SalesForceClient(this);
        salesforceService.setSFListener(this);

        new PreferenceStore(this);

        mainScrollView.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.GONE);
		bodyLayout.setBackgroundResource(R.drawable.rounded_main_bg);

        subTitleLayout.setVisibility(View.VISIBLE);
        subTitleView.setText("Event Settings");
        btnBack.setVisibility(View.VISIBLE);

        saveButtonLayout.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // The text currently shown becomes the stored status. So "Enabled" is saved as
                // "Authorized", and "User does not exist" as "Device does not exist". A stored
                // "Authorized" still reaches the authorized branch of setEventsettingdisplay,
                // because that branch also accepts a firstAnswer containing "Authorized".
                SwiperAppUtils.eventManager.firstAnswer = (noteStatus.getText().toString().trim()!=null) ? noteStatus.getText().toString().trim():"";

                settingsManager.setEventSettings(SwiperAppUtils.eventManager);

                finish();
            }
        });

        // Each call clears bodyLayout and inflates a fresh layout, so re-running initializes
        // replaces every view held in the fields.
        rootView = (LinearLayout) layoutInflater.inflate(R.layout.events_settings_screen, null);
        bodyLayout.removeAllViews();
        bodyLayout.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout eventDetailsLayout = ((LinearLayout) rootView.findViewById(R.id.lleventdetails));
        settingsLayout = ((LinearLayout) rootView.findViewById(R.id.lleventSettings));
        accountIdTitle = ((TextView) rootView.findViewById(R.id.tvAccountIDtitle));
        accountId = ((TextView) rootView.findViewById(R.id.tvAccountID));
        cpAccountTitle = ((TextView) rootView.findViewById(R.id.tvCPAccountTitle));
        cpAccount = ((TextView) rootView.findViewById(R.id.tvCPAccount));
        mailTitle = ((TextView) rootView.findViewById(R.id.tvmailTitle));
        mail = ((TextView) rootView.findViewById(R.id.tvmail));
        deviceTitle = ((TextView) rootView.findViewById(R.id.tvDeviceTitle));
        deviceId = ((TextView) rootView.findViewById(R.id.tvDeviceid));
        authorizeInfo = ((TextView) rootView.findViewById(R.id.tvAuthorizeinfo));
        startDateTitle = ((TextView) rootView.findViewById(R.id.tvstartdateTitle));
        startDate = ((TextView) rootView.findViewById(R.id.tvstartdate));
        endDate = ((TextView) rootView.findViewById(R.id.tvenddate));
        noteStatusTitle = ((TextView) rootView.findViewById(R.id.tvNoteStatusTitle));
        noteStatus = ((TextView) rootView.findViewById(R.id.tvNoteStatus));
        authorizeButton = ((Button) rootView.findViewById(R.id.btnrequestauthorization));
        statusLayout = ((LinearLayout) rootView.findViewById(R.id.llstatus));
        noteLayout = ((LinearLayout) rootView.findViewById(R.id.llnote));
        noteText = (TextView) rootView.findViewById(R.id.tvnote);

        applyTypefaces();

        //Fill the values;

        if (SwiperAppUtils.userAccount != null) 
        {
            if (SwiperAppUtils.userAccount.accountName != null && !SwiperAppUtils.userAccount.accountName.equalsIgnoreCase(""))
                cpAccount.setText(SwiperAppUtils.userAccount.accountName);

            if (SwiperAppUtils.userAccount.accountId != null && !SwiperAppUtils.userAccount.accountId.equalsIgnoreCase(""))
                accountId.setText(SwiperAppUtils.userAccount.accountId);

            if (SwiperAppUtils.userAccount.userId != null && !SwiperAppUtils.userAccount.userId.equalsIgnoreCase(""))
                mail.setText(SwiperAppUtils.userAccount.userId);
        }

        // The device id field shows SwiperAppUtils.deviceId; the same value is sent as the second
        // argument of the authorize request.
        if (SwiperAppUtils.deviceId != null)
            deviceId.setText(SwiperAppUtils.deviceId);

        // With no auth code or no instance URL, the cached status and dates are dropped by
        // replacing eventManager with a new ResponseFlags.
        if(SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("") || SwiperAppUtils.userAccount.instanceUrl.equalsIgnoreCase(""))
            SwiperAppUtils.eventManager = new ResponseFlags();

        if (SwiperAppUtils.eventManager != null)
        {
            startDateValue = SwiperAppUtils.eventManager.secondAnswer;
            endDateValue = SwiperAppUtils.eventManager.thirdAnswer;
            eventStatus = SwiperAppUtils.eventManager.firstAnswer;
        }

        // refreshDates sets the date rows and settingsLayout visibility before the status is
        // applied to the status row and note.
        refreshDates();

        setEventsettingdisplay(eventStatus);

        authorizeButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                // authorizeIfReady returns as soon as the background thread starts, so the button
                // is enabled again before the response arrives.
                v.setEnabled(false);

                authorizeIfReady();

                v.setEnabled(true);
            }
        });

    }

    @Override
    public void onStart()
    {
        isMenuActivity();
        super.onStart();
    }


    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }


    @Override
    public void loadData() 
    {
    }

    /**
     * Maps a status, compared ignoring case, to the status row, the note and the settings section.
     * Every matched branch shows the authorize button and status row, and an unmatched status
     * changes nothing. Only the authorized branch shows settingsLayout, and it does not touch the
     * note.
     */
    public void setEventsettingdisplay(String status) 
    {
        // Both of these statuses are displayed as "Device does not exist".
        if (status.equalsIgnoreCase("Device does not exist") || status.equalsIgnoreCase("User does not exist")) 
        {
            authorizeButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            noteStatus.setText("Device does not exist");
            noteLayout.setVisibility(View.VISIBLE);
            noteText.setText(getResources().getString(R.string.sfNoteForActive));
        } 
        else if (status.equalsIgnoreCase("In C&P settings Swiper1 is not checked.")) 
        {
            authorizeButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            noteStatus.setText("In C&P settings Swiper1 is not checked.");
            noteLayout.setVisibility(View.VISIBLE);
            noteText.setText(getResources().getString(R.string.sfNoteForActive));
        } 
        else if (!status.equalsIgnoreCase("Enabled but expired") && (status.equalsIgnoreCase("Enabled") || SwiperAppUtils.eventManager.firstAnswer.contains("Authorized"))) 
        {
            settingsLayout.setVisibility(View.VISIBLE);
            authorizeButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            noteStatus.setText("Authorized");
        } 
        else if (status.equalsIgnoreCase("Expired") || status.equalsIgnoreCase("Enabled but expired")) 
        {
            authorizeButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            noteStatus.setText("Expired");
            noteLayout.setVisibility(View.VISIBLE);
            noteText.setText(getResources().getString(R.string.sfNoteForActive));
        } 
        else if(status.equalsIgnoreCase("Disabled") || status.equalsIgnoreCase("Block & Purge"))
        {
            authorizeButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            noteStatus.setText(status);
            noteLayout.setVisibility(View.VISIBLE);
            noteText.setText(getResources().getString(R.string.sfNoteForActive));
            clearLocalData();
        }
        else if(status.equalsIgnoreCase("Pending"))
        {
            authorizeButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            noteStatus.setText(status);
            noteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows one alert for a status after an authorize response, using the same matching order as
     * setEventsettingdisplay. The two "does not exist" statuses have no branch here and show no
     * alert.
     */
    public void setEventsettingdisplayAlrt(String status) 
    {
        if (status.equalsIgnoreCase("In C&P settings Swiper1 is not checked.")) 
        {
            showDialogMessageOK("Error",getResources().getString(R.string.sfSwiper1NotChecked));
        } 
        else if (!status.equalsIgnoreCase("Enabled but expired") && (status.equalsIgnoreCase("Enabled") || SwiperAppUtils.eventManager.firstAnswer.contains("Authorized"))) 
        {
            showDialogMessageOK(null," Authorized");
        }
        else if (status.equalsIgnoreCase("Expired") || status.equalsIgnoreCase("Enabled but expired")) 
        {
            showDialogMessageOK(null,getResources().getString(R.string.deviceexpired));
        } 
        else if(status.equalsIgnoreCase("Disabled"))
        {
            showDialogMessageOK(null,getResources().getString(R.string.deviceDisabled));
        }
        else if(status.equalsIgnoreCase("Block & Purge"))
        {
            showDialogMessageOK(null,getResources().getString(R.string.deviceBlocked));
        }
        else if(status.equalsIgnoreCase("Pending"))
        {
            showDialogMessageOK(null,getResources().getString(R.string.sfAlertEventAuthPending));
        }
        else if(status != null && status.trim().equalsIgnoreCase("") || status == null)
        {
            showCustomDialog(this, getResources().getString(R.string.errorTitle), getResources().getString(R.string.errorAuthenticationMsg), getResources().getString(R.string.okalertbutton), "", "EventSessionTimeOutSettings", false);
            clearLocalData();
        }
    }


    /**
     * A date counts as missing when it is null, empty or the text "null". A missing date hides its
     * row's parent layout. A present one shows settingsLayout and the date formatted by
     * PaymentUtils.
     */
    private void refreshDates()
    {
        SwiperAppUtils.getCurrentTimeStamp();

        if (startDateValue == null || startDateValue.equalsIgnoreCase("") || startDateValue.equalsIgnoreCase("null")) 
        {
            ((LinearLayout) startDate.getParent()).setVisibility(View.GONE);
        } 
        else 
        {
            settingsLayout.setVisibility(View.VISIBLE);
            startDate.setText(PaymentUtils.getFormatedDateForeventsdates(startDateValue));
        }

        if (endDateValue == null || endDateValue.equalsIgnoreCase("") || endDateValue.equalsIgnoreCase("null")) 
        {
            ((LinearLayout) endDate.getParent()).setVisibility(View.GONE);
        } 
        else 
        {
            settingsLayout.setVisibility(View.VISIBLE);
            endDate.setText(PaymentUtils.getFormatedDateForeventsdates(endDateValue));
        }

        // Without a start date, the status is not reapplied here, and settingsLayout keeps the
        // visibility the date steps left.
        if (startDateValue == null || startDateValue.equalsIgnoreCase("") || startDateValue.equalsIgnoreCase("null")) 
        {
            return;
        }
        
        if (startDateValue == null || startDateValue.equalsIgnoreCase("") || startDateValue.equalsIgnoreCase("null")) 
        {
            return;
        }
        
        // A blank status hides settingsLayout even if a date step above just showed it; otherwise
        // the status is applied again.
        if (eventStatus == null || eventStatus.equalsIgnoreCase("") || eventStatus.equalsIgnoreCase("null")) 
        {
            settingsLayout.setVisibility(View.GONE);
        } 
        else 
        {
            setEventsettingdisplay(eventStatus);
        }
    }

    /**
     * Deletes every row in the four event tables, plus the sync log entry keyed by "EventTable"
     * followed by the account id.
     */
    private void clearLocalData()
    {
        guestTable.DeleteAll();
        ticketTable.DeleteAll();
        scanTable.DeleteAll();
        CPEventsSettings.dbHelper.DeleteAll();
        syncStore.deleteEventSync("EventTable"+SwiperAppUtils.userAccount.accountId);
    }
    
    //Events Settings Auth code
    private void authorizeIfReady()
    {
        // Both the auth code and the instance URL must be non-empty. Otherwise the user sees the
        // authentication error, local event data is cleared, and no request is sent.
        if (SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("") || SwiperAppUtils.userAccount.instanceUrl.equalsIgnoreCase(""))
        {
            showCustomDialog(this, getResources().getString(R.string.errorTitle), getResources().getString(R.string.errorAuthenticationMsg), getResources().getString(R.string.okalertbutton), "", "EventSessionTimeOutSettings", false);
            clearLocalData();
        } 
        else 
        {
            if (NetUtils.isNetworkAvailable(this)) 
            {
                authorizeInBackground();
            }
            else
            {
            	showDialogMessageOK(null,getResources().getString(R.string.noNetworkMsg));
            }

        }

    }

    private void authorizeInBackground()
    {
        // The loader is shown on the calling thread before the worker thread starts.
        showLoader(getResources().getString(R.string.loadingAuth));
         
        new Thread(new Runnable() 
        {
            public void run() 
            {
            	// firstAnswer is cleared first so that the check after the request sees only a
            	// status written during this request, not a stale one.
            	if(SwiperAppUtils.eventManager.firstAnswer != null && !SwiperAppUtils.eventManager.firstAnswer.equalsIgnoreCase(""))
                    SwiperAppUtils.eventManager.firstAnswer = "";
                
                SyncResponseParser eventsAuthParser = new SyncResponseParser(CPEventsSettings.this);    

            	// The request carries the account's auth code and SwiperAppUtils.deviceId, and
            	// SyncResponseParser, bound to this screen, handles the response. The check below
            	// relies on this call having returned with firstAnswer filled in.
            	salesforceService.sendRequestSalesForceForRequestAuthorize(RequestBuilder.SendEventsAuthorizeRequest(SwiperAppUtils.userAccount.authCode, SwiperAppUtils.deviceId), eventsAuthParser);

             	// If firstAnswer is still empty, nothing is posted from here, and the loader stays
             	// up unless other code such as SFSessionIdRequre hides it.
             	if(!SwiperAppUtils.eventManager.firstAnswer.equalsIgnoreCase(""))
             	{
             		CPEventsSettings.this.runOnUiThread(new Runnable() 
                    {
            			public void run() 
                    	{
            				// This runs on the UI thread because it touches views. initializes
            				// rebuilds the screen from the new eventManager values before the
            				// alert for the new status is shown.
            				initializes();
            				hideLoader();
            				setEventsettingdisplayAlrt(SwiperAppUtils.eventManager.firstAnswer);
             			};
                     });
             	}
            }
         }).start();
    }


    /**
     * Titles get the bold font and values the regular one. This relies on every view lookup in
     * initializes having run first.
     */
    private void applyTypefaces()
    {
        accountIdTitle.setTypeface(SwiperAppUtils.boldFont);
        accountId.setTypeface(SwiperAppUtils.regularFont);
        cpAccountTitle.setTypeface(SwiperAppUtils.boldFont);
        cpAccount.setTypeface(SwiperAppUtils.regularFont);
        mailTitle.setTypeface(SwiperAppUtils.boldFont);
        mail.setTypeface(SwiperAppUtils.regularFont);
        deviceTitle.setTypeface(SwiperAppUtils.boldFont);
        deviceId.setTypeface(SwiperAppUtils.regularFont);
        authorizeInfo.setTypeface(SwiperAppUtils.boldFont);
        startDateTitle.setTypeface(SwiperAppUtils.boldFont);
        startDate.setTypeface(SwiperAppUtils.regularFont);
        endDate.setTypeface(SwiperAppUtils.regularFont);
        noteStatusTitle.setTypeface(SwiperAppUtils.boldFont);
        noteStatus.setTypeface(SwiperAppUtils.regularFont);
        authorizeButton.setTypeface(SwiperAppUtils.regularFont);
    }

}
