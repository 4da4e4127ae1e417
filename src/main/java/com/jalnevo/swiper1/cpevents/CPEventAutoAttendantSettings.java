/*
 * Kiosk settings screen for one account: one on/off pair turns the attendant setting on or off,
 * another does the same for the catalog setting, and there is an exit code field and an event
 * picker. initializes builds the views, restores the saved per-account values, wires both button
 * pairs and then clicks them in code, so the restored state runs through the same path as a user
 * tap. Each tap ends in updateToggleState, which sets the shared flags, shows or hides the exit
 * code area and may start an event download. The download runs on a worker thread, and its result
 * is handled back on the UI thread by clicking the on or off button again. The save button checks
 * the input, writes everything under keys suffixed with the account id, then closes the screen.
 */
package com.jalnevo.swiper1.cpevents;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.CPEvent;

import app.PreferenceStore;
import app.SessionIdListener;
import app.SwiperAppUtils;
import app.database.CPEventDao;
import app.net.RequestBuilder;
import app.net.SalesForceClient;
import app.parser.OAuthHandler;
import app.parser.SyncResponseParser;
import app.ui.ListPickerDialog;

/**
 * As a SessionIdListener it gets session callbacks from the SalesForceClient that getEventList
 * registers it with.
 */
public class CPEventAutoAttendantSettings extends BaseMenuActivity implements SessionIdListener {

	public TextView attendantTitleView, exitCodeNoteView, exitCodeMaxLengthView, catalogTitleView,eventSelectView;
	public EditText autoAttendantCodeInput;
	public Button attendantOnButton, attendantOffButton, catalogOnButton, catalogOffButton;
	public LinearLayout settingsLayout,attendantLayout;
	public SalesForceClient salesForceRequestSender;
	/**
	 * Empty means not loaded yet; initializes only reads the saved code while this is empty, so a
	 * value already held is kept.
	 */
	public String exitCode = "";
	/**
	 * The two flags mirror the toggle pairs; they are written by updateToggleState and by the
	 * catalog preference load, and the save handler reads them.
	 */
	public boolean attendantEnabled = false, catalogEnabled = false, eventListPending;
	/**
	 * Null means no event chosen; initializes uses this to decide whether the attendant starts on
	 * or off.
	 */
	public CPEvent selectedEvent = null;
	public CPEventDao eventLookup = new CPEventDao();
	/**
	 * sessionRefreshed hides the "No events" message after a session retry, and authErrorShown
	 * limits the authentication dialog to one showing per initializes.
	 */
	public boolean sessionRefreshed=false,attendantAllowed=false,authErrorShown=false;
	public CPEventDao eventDatabase = new CPEventDao();
	
	

	
	

	
	/**
	 * Lists the shared events with selectedEvent preselected; a pick is written both to
	 * SwiperAppUtils.currentEvent and to a fresh selectedEvent, and its name shown in the event
	 * row.
	 */
	public final void showEventPickerDialog() {
		ListPickerDialog listDialog = new ListPickerDialog(this, getResources().getString(R.string.eventList), true);
		listDialog.setSingleChoiceItems(SwiperAppUtils.events, selectedEvent,
				new ListPickerDialog.OnSelectListener() {

					@Override
					public void onClick(ListPickerDialog dialog, Object selectedItem) {
						// A selection that is not a CPEvent is ignored and leaves the dialog open.
						if (selectedItem instanceof CPEvent) {
							CPEvent evnt = (CPEvent) selectedItem;
							evnt.getEventName();
							SwiperAppUtils.currentEvent.setEvent(evnt);
							selectedEvent = new CPEvent();
							selectedEvent.setEvent(evnt);
							eventSelectView.setText(selectedEvent.getEventName());
						
							dialog.dismiss();
						}
					}
				}, true);
		listDialog.show();
	}
	
	// newState 0 switches the setting on, 1 switches it off
	public final void updateToggleState(int newState, boolean isCatlog) {
		// For example, updateToggleState(1, true) sets catalogEnabled to false and leaves
		// attendantEnabled as it was.
		if (isCatlog) {
			catalogEnabled = newState == 0 ? true : false;
		} else {
			attendantEnabled = newState == 0 ? true : false;
			
		}
		
		// The exit code area is shared by both settings, so it hides only when both are off.
		if (!attendantEnabled && !catalogEnabled) {
			attendantLayout.setVisibility(View.GONE);
		} else {
			attendantLayout.setVisibility(View.VISIBLE);
			// Prefill order: the saved exitCode if the field is empty, else the account id if the
			// field is still empty, else just focus the field's current text.
			if (!this.exitCode.equalsIgnoreCase("") && autoAttendantCodeInput.getText() != null && autoAttendantCodeInput.getText().toString().equalsIgnoreCase("")) {
				autoAttendantCodeInput.setText(this.exitCode);
				autoAttendantCodeInput.setSelection(this.exitCode.length());
			}else if(autoAttendantCodeInput.getText() != null && autoAttendantCodeInput.getText().toString().equalsIgnoreCase("")){
				autoAttendantCodeInput.setText(SwiperAppUtils.userAccount.accountId);
				// This branch runs only when exitCode is empty, so the cursor lands at position 0.
				autoAttendantCodeInput.setSelection(this.exitCode.length());
			} else {
				autoAttendantCodeInput.requestFocus();
			}
			
		
			// Only turning the attendant on with no cached events starts a download; catalog taps
			// never fetch.
			if (attendantEnabled && !isCatlog &&SwiperAppUtils.events.size()==0) {
				
				getEventList();
			}
		}	
		// The event row follows the attendant flag alone, whatever the catalog flag.
		if(attendantEnabled){
			eventSelectView.setVisibility(View.VISIBLE);
		}else{
			eventSelectView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void SFSessionIdRequre(int resultCode) {
		// On result 1 it sends the refresh-token request and then repeats the event request; the
		// loader is hidden in every case, posted to the UI thread so it works whichever thread
		// calls this.
		if (resultCode == 1) {
			sessionRefreshed=true;
			OAuthHandler oaHandler = new OAuthHandler(CPEventAutoAttendantSettings.this);
			salesForceRequestSender.sendRequestOath(SwiperAppUtils.userAccount.getinstRefreshTokenUrl(), oaHandler);
			salesForceRequest();
		}
		runOnUiThread(new Runnable() {
			public void run() {
				hideLoader();
			}
		});
	}
	
	/**
	 * A new client is made and registered on each call, but the request only goes out while the
	 * shared event list is empty; sessionRefreshed is reset so a "No events" message can show for
	 * this attempt.
	 */
	public void getEventList() {
		SwiperAppUtils.getCurrentTimeStamp();
		salesForceRequestSender = new SalesForceClient(CPEventAutoAttendantSettings.this);
		salesForceRequestSender.setSFListener(CPEventAutoAttendantSettings.this);
		if(SwiperAppUtils.events.size()==0){
			sessionRefreshed=false;
			showLoader(getResources().getString(R.string.loading));
			salesForceRequest();
		}
	}
	
	/**
	 * The network call blocks a new thread, and all view changes wait for runOnUiThread.
	 */
	public void salesForceRequest() {
		(new Thread(new Runnable() {
			public void run() {
				SyncResponseParser httpParseObj = new SyncResponseParser(CPEventAutoAttendantSettings.this);
				salesForceRequestSender.sendRequestSalesForceForEvent(RequestBuilder.SendEventsListRequest(SwiperAppUtils.userAccount.authCode, SwiperAppUtils.eventManager.fourthAnswer, ""),
						httpParseObj);

					runOnUiThread(new Runnable() {
						public void run() {
							hideLoader();
							// A zero retry count is taken as a usable response, and the local
							// database decides whether events exist; any other count goes to the
							// authentication error branch.
							if (SwiperAppUtils.retryAttempts == 0) {
								if (eventDatabase.getcount(SwiperAppUtils.userAccount.accountId)) {
									
									if(SwiperAppUtils.events.size()==0){
										// Loads from the database only when the shared list is
										// still empty, so a list that is already there is kept.
										SwiperAppUtils.events = eventDatabase.SelectAllCPEvent(SwiperAppUtils.userAccount.accountId);	
									}
									LinearLayout  pLay = (LinearLayout) attendantTitleView.getParent();
									pLay.setVisibility(View.VISIBLE);
									eventSelectView.setVisibility(View.VISIBLE);
									eventListPending = false;									
									// This reruns the on handler, so updateToggleState(0, false)
									// runs again; the list is normally filled by now, so no second
									// download starts.
									attendantOnButton.performClick();
									
								} else {
									if(!sessionRefreshed){
										showDialogMessageOK( "", " No events available.");
									}
									LinearLayout  pLay = (LinearLayout) attendantTitleView.getParent();
									pLay.setVisibility(View.VISIBLE);
									eventSelectView.setVisibility(View.GONE);
									eventSelectView.setText("");
									// With no events, the saved kiosk event id for this account is
									// cleared and the attendant is switched off.
									CPEventAutoAttendantSettings.this.preferences.saveStringInPreference(PreferenceStore.kioskEventIdKey + SwiperAppUtils.userAccount.accountId, "");
									CPEventAutoAttendantSettings.this.preferences.commitPreference();
									attendantOffButton.performClick();
									
									
								}
								
							}else{
								// The error branch hides the whole attendant row, clears the saved
								// event and shows the dialog only once until initializes runs
								// again.
								if(!authErrorShown){
									authErrorShown=true;
									CPEventAutoAttendantSettings.this.preferences.saveStringInPreference(PreferenceStore.kioskEventIdKey + SwiperAppUtils.userAccount.accountId, "");
									CPEventAutoAttendantSettings.this.preferences.commitPreference();
									attendantAllowed=false;
									LinearLayout  pLay = (LinearLayout) attendantTitleView.getParent();
									pLay.setVisibility(View.GONE);
									eventSelectView.setVisibility(View.GONE);
									eventSelectView.setText("");
									attendantOffButton.performClick();
									showCustomDialog(CPEventAutoAttendantSettings.this, getResources().getString(R.string.errorTitle),
											getResources().getString(R.string.errorAuthenticationMsg),
											getResources().getString(R.string.okalertbutton), "", "EventSessionTimeOutAutoAttendent",false);
								}
							}
						}
					});
				
			}}
		)).start();

	}


	/**
	 * Order matters here: views must be found before the permission check reads
	 * attendantTitleView's parent, preferences must exist before any reads, and listeners must be
	 * set before performClick, since performClick runs them.
	 */
	@Override
	public void initializes() {
		authErrorShown=false;
		slideHolder.setBackgroundResource(R.color.gray);
		preferences = new PreferenceStore(this);
		mainScrollView.setVisibility(View.VISIBLE);
		middleLayout.setVisibility(View.GONE);
		subTitleLayout.setVisibility(View.VISIBLE);

		subTitleView.setText("Kiosk Settings");
		btnBack.setVisibility(View.VISIBLE);
		saveChangesLayout.setVisibility(View.VISIBLE);
		// For now the save area only closes the screen; further down it gets the listener that
		// saves.
		saveButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		settingsLayout = (LinearLayout) layoutInflater.inflate(R.layout.activity_events_autoattendant_settings, null);
		bodyLayout.removeAllViews();
		bodyLayout.addView(settingsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		attendantTitleView = (TextView) settingsLayout.findViewById(R.id.tvAutoEnableAttendantTitle);
		attendantTitleView.setTypeface(SwiperAppUtils.boldFont);

		catalogTitleView = (TextView) settingsLayout.findViewById(R.id.tvEnableCatalog);
		catalogTitleView.setTypeface(SwiperAppUtils.boldFont);
		
		eventSelectView = (TextView) settingsLayout.findViewById(R.id.tvSelectEventForKiosk);
		eventSelectView.setTypeface(SwiperAppUtils.regularFont);

		attendantOffButton = (Button) settingsLayout.findViewById(R.id.btnEnableAttendant_OFF);
		attendantOnButton = (Button) settingsLayout.findViewById(R.id.btnEnableAttendant_ON);

		catalogOffButton = (Button) settingsLayout.findViewById(R.id.btnEnableCatalog_OFF);
		catalogOnButton = (Button) settingsLayout.findViewById(R.id.btnEnableCatalog_ON);

		exitCodeNoteView = (TextView) settingsLayout.findViewById(R.id.tvAutoAttendantExitCodeNote);
		exitCodeNoteView.setTypeface(SwiperAppUtils.regularFont);
	

		// The attendant is allowed only with a non-empty authCode and a firstAnswer equal to
		// "Enabled" (any case) or containing "Authorized" (case sensitive).
		if(SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("") || (!SwiperAppUtils.eventManager.firstAnswer.equalsIgnoreCase("Enabled") && !SwiperAppUtils.eventManager.firstAnswer.contains("Authorized"))){
			attendantAllowed=false;
			LinearLayout  pLay = (LinearLayout) attendantTitleView.getParent();
			pLay.setVisibility(View.GONE);
			eventSelectView.setVisibility(View.GONE);
			
		}else{
			attendantAllowed = true;
			LinearLayout  pLay = (LinearLayout) attendantTitleView.getParent();
			pLay.setVisibility(View.VISIBLE);
			eventSelectView.setVisibility(View.VISIBLE);
			
		}
	

		attendantLayout = (LinearLayout) settingsLayout.findViewById(R.id.llAutoAttendentView);
		TextView label = (TextView) attendantLayout.getChildAt(0);
		label.setTypeface(SwiperAppUtils.boldFont);

		autoAttendantCodeInput = (EditText) settingsLayout.findViewById(R.id.etAutoAttendantCode);

		autoAttendantCodeInput.setTypeface(SwiperAppUtils.regularFont);

		exitCodeMaxLengthView = (TextView) settingsLayout.findViewById(R.id.tvExitCodeMaxLengthText);
		exitCodeMaxLengthView.setTypeface(SwiperAppUtils.regularFont);
		
		// Fills the shared event list from the database when it is empty and an auth code is set.
		if(SwiperAppUtils.events.size()==0 && !SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("")){
			SwiperAppUtils.events = eventDatabase.SelectAllCPEvent(SwiperAppUtils.userAccount.accountId);
		}
		
		if (exitCode.equalsIgnoreCase("")) {
			exitCode = preferences.getStringFromPreference(PreferenceStore.autoAttendantCodeKey + SwiperAppUtils.userAccount.accountId, "");
		}
		String eid = preferences.getStringFromPreference(PreferenceStore.kioskEventIdKey + SwiperAppUtils.userAccount.accountId, "");
		// Restores the event from the saved id; when selectedEvent is already set and an id is
		// saved, only its name is shown again.
		if (selectedEvent == null && !eid.equalsIgnoreCase("")) {
			selectedEvent = new CPEvent();
			
			selectedEvent.setEvent(eventLookup.GetCPEvent(eid));
			if(selectedEvent!=null){
				eventSelectView.setText(selectedEvent.getEventName());
			}
			
		}else if(!eid.equalsIgnoreCase("")){
			eventSelectView.setText(selectedEvent.getEventName());
		}
		// The saved catalog flag is only read while the field is false, so a flag that is already
		// true is kept.
		if (!catalogEnabled) {
			catalogEnabled = preferences.getbooleanFromPreference(PreferenceStore.kioskCatalogKey + SwiperAppUtils.userAccount.accountId, false);
		}

		// The final argument tags each pair's parent; the shared click handlers read the tag to
		// know which flag to change.
		setOnclickListnerToGivenButtons(attendantOnButton, attendantOffButton, false);
		setOnclickListnerToGivenButtons(catalogOnButton, catalogOffButton, true);

		// Starts the attendant on only when allowed and an event was restored; clicking on may
		// start a download if the event list is empty.
		if(attendantAllowed && selectedEvent!=null){
		attendantOnButton.performClick();
		}else{
			attendantOffButton.performClick();
		}
		// The catalog pair is only clicked when enabled.
		if (catalogEnabled) {
			catalogOnButton.performClick();
		}

		// With either setting on, saving needs an event when the attendant is on and a non-blank
		// exit code; a failed check shows an alert and returns without saving or closing. For
		// example, an exit code of three spaces trims to "" and is refused.
		saveButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (attendantEnabled || catalogEnabled) {
					if (autoAttendantCodeInput.getText().toString() != null && !autoAttendantCodeInput.getText().toString().trim().equalsIgnoreCase("")) {
						exitCode = autoAttendantCodeInput.getText().toString().trim();
					} else {
						exitCode = "";
					}
					
					if (attendantEnabled &&  eventSelectView.getText().toString().equalsIgnoreCase("")) {
						showDialogMessageOK(null, getResources().getString(R.string.alertPleaseSelectanEvent));
						return;
					
					}
					if (exitCode.equalsIgnoreCase("")) {
						showDialogMessageOK(null, getResources().getString(R.string.alertPleaseEnterAutoAttendantExitCode));
						return;
					}
					// The event id is stored only while the attendant is on; otherwise the saved
					// id is cleared.
					if(attendantEnabled && !eventSelectView.getText().toString().equalsIgnoreCase("") && selectedEvent!=null){
						preferences.saveStringInPreference(PreferenceStore.kioskEventIdKey + SwiperAppUtils.userAccount.accountId, selectedEvent.eid);
					}else{
						preferences.saveStringInPreference(PreferenceStore.kioskEventIdKey + SwiperAppUtils.userAccount.accountId, "");
					}
					preferences.commitPreference();
					if (catalogEnabled) {
						preferences.saveBooleanInPreference(PreferenceStore.kioskCatalogKey + SwiperAppUtils.userAccount.accountId, true);
					}else{
						preferences.saveBooleanInPreference(PreferenceStore.kioskCatalogKey + SwiperAppUtils.userAccount.accountId, false);
					}
					preferences.commitPreference();
					preferences.saveStringInPreference(PreferenceStore.autoAttendantCodeKey + SwiperAppUtils.userAccount.accountId, exitCode);
				
				} else {
					preferences.saveStringInPreference(PreferenceStore.autoAttendantCodeKey + SwiperAppUtils.userAccount.accountId, "");
					preferences.commitPreference();
					
					preferences.saveStringInPreference(PreferenceStore.kioskEventIdKey + SwiperAppUtils.userAccount.accountId, "");
					preferences.commitPreference();
					
					preferences.saveBooleanInPreference(PreferenceStore.kioskCatalogKey + SwiperAppUtils.userAccount.accountId, false);
				}
				preferences.commitPreference();
				finish();
			}
		});

		// Opens the picker only when the shared list has at least one event.
		eventSelectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (SwiperAppUtils.events == null || SwiperAppUtils.events.size() <= 0) {
					showDialogMessageOK("", " No events available.");
				} else {
					showEventPickerDialog();
				}

			}
		});

		

	}

	@Override
	public void loadData() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onStart() {
		// isMenuActivity is called before the base onStart.
		isMenuActivity(); // when going out
		super.onStart();
	}

	/**
	 * The handlers find the partner button by position in the shared parent: index 0 is reset by
	 * the on handler and index 1 by the off handler, so the layout must keep the off button first
	 * and the on button second.
	 */
	public void setOnclickListnerToGivenButtons(final Button onButton, final Button offButton, boolean isCatalogSettings) {
		// the parent's tag tells the click handlers whether this pair toggles the catalog setting
		if (isCatalogSettings) {
			((LinearLayout) onButton.getParent()).setTag("true");
		} else {
			((LinearLayout) onButton.getParent()).setTag("false");
		}

		onButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				View v = (View) arg0;
				v.setBackgroundResource(R.drawable.on_icon);
				Button bt = (Button) ((LinearLayout) v.getParent()).getChildAt(0);
				bt.setBackgroundResource(R.drawable.onoff_sapce);
				// Tag "true" means this pair belongs to the catalog setting; any other tag value
				// means the attendant.
				updateToggleState(0, ((LinearLayout) v.getParent()).getTag().toString().equalsIgnoreCase("true") ? true : false);

			}

		});

		offButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Button bt = (Button) ((LinearLayout) arg0.getParent()).getChildAt(1);
				bt.setBackgroundResource(R.drawable.onoff_sapce);
				View v = (View) arg0;
				v.setBackgroundResource(R.drawable.off_icon);
                // State 1 turns the tagged setting off; it goes through the same visibility
                // updates as turning it on.
                updateToggleState(1, ((LinearLayout) v.getParent()).getTag().toString().equalsIgnoreCase("true") ? true : false);

			}
			
		});
	}

}
