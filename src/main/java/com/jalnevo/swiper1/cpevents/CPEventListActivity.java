/*
 * Shows the signed-in account's locally stored events in a searchable, sortable list and uploads
 * their attendee check-in and check-out records to Salesforce. initializes() loads the account's
 * events into the shared SwiperAppUtils.events vector. When none are stored it fetches them from
 * the server; otherwise it builds the list screen, unless a device-status message or the end date
 * closes it first. A full sync first collects the events that have check-ins, then sends them one
 * at a time. Each success reported to getEventSyncResp clears that event's records and sends the
 * next, with the static currentEventIndex as the cursor, and the last one triggers a fresh
 * event-list request. A row's own sync button sends just that event, recorded in selectedEventId,
 * and on success deletes the event and its attendee data before rebuilding the screen.
 */
package com.jalnevo.swiper1.cpevents;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.CPEvent;
import com.jalnevo.swiper1.objects.EventAttendeeCheckin;

import app.SessionIdListener;
import app.EventSyncListener;
import app.SwiperAppUtils;
import app.payment.EventComparator;
import app.util.PaymentUtils;
import app.net.RequestBuilder;
import app.net.SalesForceClient;
import app.parser.OAuthHandler;
import app.parser.SyncResponseParser;
import app.database.CPEventDao;
import app.database.CheckInDao;
import app.database.EventAttendeeDao;
import app.database.CheckInRecordStore;
import app.database.SyncLogDao;

import com.symevan.utils.NetUtils;

import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SFSessionIdRequre, which refreshes the OAuth token and retries the event-list
 * request, and getEventSyncResp, which drives the chain of check-in uploads.
 */
public class CPEventListActivity extends BaseMenuActivity implements
		SessionIdListener, EventSyncListener {
	public LinearLayout eventListLayout;
	/**
	 * Reused buffer for search results; it is cleared and refilled on each non-empty search text,
	 * and the adapter points at it while a search is active.
	 */
	public Vector<CPEvent> filteredEvents = new Vector<CPEvent>();
	public ListView eventListView;
	public EventListAdapter eventAdapter;
	public EventComparator eventComparator;
	public LinearLayout noMessagesLayout;
	public LinearLayout searchLayout;
	public LinearLayout searchBarLayout;
	public CPEventDao eventDb = new CPEventDao();
	public EventAttendeeDao attendeeDb = new EventAttendeeDao();
	public CheckInRecordStore attendeeCheckinDb = new CheckInRecordStore();
	public SyncLogDao syncTimeDb = new SyncLogDao();
	/**
	 * Event id of a single-event sync started from a row button; empty means the next success
	 * response belongs to the batch sync instead.
	 */
	public String selectedEventId = "";
	public EditText searchEditText;
	public ImageView clearSearchButton;
	public LinearLayout eventNameTitleLayout;
	public LinearLayout dateTitleLayout;

	/**
	 * Parser passed as the response handler for each request; a new one is created before every
	 * new event-list or check-in request.
	 */
	public SyncResponseParser syncTask;
	public SalesForceClient salesForceClient;
	/**
	 * Position in allEvents of the event whose check-ins are being uploaded; being static it
	 * outlives a single screen instance, and it is reset to 0 when a batch ends or fails.
	 */
	public static int currentEventIndex = 0;

	/**
	 * Events that have check-in records, collected at the start of a batch sync and walked by
	 * currentEventIndex.
	 */
	public Vector<CPEvent> allEvents = new Vector<CPEvent>();
	/**
	 * Static so the static JSON builders can query it; getJSONObject installs a fresh instance on
	 * each call.
	 */
	public static CheckInDao checkinRecordDb = new CheckInDao();

	/**
	 * Sorts the given vector in place, so sorting SwiperAppUtils.events reorders the shared list
	 * itself, then hands it to the adapter. sortBy 1 orders by event name and 2 by start time; any
	 * other value leaves the order and the adapter untouched but still updates the empty-list
	 * message.
	 */
	public final void sortEvents(Vector<CPEvent> eventList, int sortBy) {
		if (sortBy == 1) {
			eventComparator = new EventComparator("ename");
			Collections.sort(eventList, eventComparator);
			eventAdapter.setEventsAndRefresh(eventList);
		} else if (sortBy == 2) {
			eventComparator = new EventComparator("startTime");
			Collections.sort(eventList, eventComparator);
			eventAdapter.setEventsAndRefresh(eventList);
		}
		noMessagesLayout.setVisibility(eventList.size() > 0 ? View.GONE
				: View.VISIBLE);

	}

	/**
	 * A sync starts only with a network connection; otherwise a no-network dialog with the
	 * finishEventList tag is shown.
	 */
	public final void checkNetworkAndLoad() {
		if (NetUtils.isNetworkAvailable(this))
			loadEventsInBackground();
		else
			showDialogMessageOKToEventList(null, getResources().getString(
					R.string.noNetworkMsg));
	}

	/**
	 * Registers this activity with the current syncTask so the reply reaches getEventSyncResp,
	 * then posts the check-in JSON of one event. syncTask must already exist;
	 * loadEventsInBackground creates it before the first call.
	 */
	public final void sendCheckInOut(String eid) {
		syncTask.getEventCheckInOutSyncListener(this);

		salesForceClient.sendRequestSalesForceForEvent(
				RequestBuilder.SendAttendeesCheckInOutforsingleevent(
						SwiperAppUtils.userAccount.authCode,
						SwiperAppUtils.eventManager.fourthAnswer, "",
						getJSONObject(eid)), syncTask);

	}

	/**
	 * Shows a loader and does the database and network work on a worker thread. With at least one
	 * event holding check-ins it uploads the first and lets getEventSyncResp chain the rest; with
	 * none it only re-fetches the event list.
	 */
	public final void loadEventsInBackground() {
		showLoader("Please wait . .");
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// The result replaces allEvents from this worker thread before any upload begins.
				allEvents = eventDb.getnumberofeventhascheckins(SwiperAppUtils.events);
				if (allEvents.size() > 0) {
					syncTask = new SyncResponseParser(
							CPEventListActivity.this);
					// A batch starts only while the cursor is 0; if it is not 0, nothing is sent
					// here.
					if (currentEventIndex == 0) {
						sendCheckInOut(allEvents.get(currentEventIndex).eid);
					}

				} else {
					salesForceRequest(0);
				}

			}
		}).start();
	}

	@Override
	public void SFSessionIdRequre(int customTag) {
		if (customTag == 1) {
			// refresh
			OAuthHandler refreshAuthHandler = new OAuthHandler(
					CPEventListActivity.this);
			salesForceClient
					.sendRequestOath(
							SwiperAppUtils.userAccount
									.getinstRefreshTokenUrl(),
							refreshAuthHandler);
			salesForceRequest(1);
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					hideLoader();
				}
			});
		}

	}

	@Override
	public void getEventSyncResp(String obj) {
		if (obj != null && !obj.equalsIgnoreCase("")
				&& obj.equalsIgnoreCase("Sucessfully sent")
				&& !selectedEventId.equalsIgnoreCase("")) {
			// delete
			eventDb.Deleteevent(selectedEventId);

			attendeeDb.Deleteattendeesofaevent(selectedEventId);
			checkinRecordDb.Deleterecordsofaevent(selectedEventId);
			attendeeCheckinDb.Deleteattendeesofaevent(selectedEventId);

			// The field reset and the rebuild touch views, so they run on the UI thread;
			// initializes() then reloads the events without the deleted one.
			runOnUiThread(new Runnable() {
				public void run() {
					selectedEventId = "";
					hideLoader();
					initializes();
				}
			});
		} else if (obj != null && !obj.equalsIgnoreCase("")
				&& obj.equalsIgnoreCase("Sucessfully sent")) {
			// Deletes the uploaded event's check-in records before moving on. With three queued
			// events, the replies at index 0 and 1 advance the cursor to 1 and 2. The reply at
			// index 2 equals size - 1, so it requests a fresh event list and resets the index to
			// 0.
			checkinRecordDb
					.Deleteeventcheckinrecords(allEvents.get(currentEventIndex).eid);
			if (allEvents.size() == 0
					|| currentEventIndex == allEvents.size() - 1) {
				//refresh
				salesForceRequest(0);
				currentEventIndex = 0;
			} else {
				currentEventIndex++;
				sendCheckInOut(allEvents.get(currentEventIndex).eid);
			}
		} else {
			currentEventIndex = 0;
			runOnUiThread(new Runnable() {
				public void run() {
					selectedEventId = "";
					hideLoader();
				}
			});
		}

	}

	/**
	 * Builds the request body for one event: {"DID": fourthAnswer, "EventList": [...]}. A
	 * JSONException is only printed, so the returned object may lack EventList.
	 */
	public static JSONObject getJSONObject(String eid) {
		JSONObject mainObject = new JSONObject();
		try {
			checkinRecordDb = new CheckInDao();
			mainObject.put("DID", SwiperAppUtils.eventManager.fourthAnswer);
			mainObject.put("EventList", buildEventListJson(eid));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainObject;
	}

	/**
	 * Wraps the event in a one-element array holding its EID and the attendee list built from that
	 * event's stored records.
	 */
	public static JSONArray buildEventListJson(String eid) {
		JSONArray array = new JSONArray();
		try {

			// Only records of the current account are collected for this event.
			Vector<String> allAttendees = checkinRecordDb
					.SelectAllattendeinaeventChedinRecords(eid,
							SwiperAppUtils.userAccount.accountId);
			JSONObject event = new JSONObject();
			event.put("EID", eid);
			event.put("AttendeeList", buildAttendeeJson(allAttendees));

			array.put(event);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}

	/**
	 * Makes one entry per attendee id, each with its AID and CheckIOList. An attendee whose entry
	 * throws JSONException is left out while the rest are still built, and an empty id list gives
	 * an empty array.
	 */
	public static JSONArray buildAttendeeJson(Vector<String> allAttendees) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < allAttendees.size(); i++) {
			Vector<EventAttendeeCheckin> attendieCheckins = checkinRecordDb
					.SelectAllChedinRecordseventattendee(allAttendees.get(i));
			JSONObject attendeeObj = new JSONObject();
			try {

				attendeeObj.put("AID", allAttendees.get(i));
				attendeeObj.put("CheckIOList",
						buildCheckinJson(attendieCheckins));
				array.put(attendeeObj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array;
	}

	/**
	 * Turns each record into Checktime plus isCheckin. isCheckin is 1 when status equals "true"
	 * ignoring case and 0 for anything else, so "TRUE" gives 1 and "false" gives 0.
	 */
	public static JSONArray buildCheckinJson(Vector<EventAttendeeCheckin> checkinde) {
		JSONArray checkins = new JSONArray();
		for (int i = 0; i < checkinde.size(); i++) {

			try {
				JSONObject checkinObj = new JSONObject();
				checkinObj.put("Checktime", checkinde.get(i).time);
				checkinObj.put("isCheckin",
						checkinde.get(i).status.equalsIgnoreCase("true") ? 1 : 0);
				checkins.put(checkinObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return checkins;
	}

	@Override
	public void initializes() {
		if (SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("")) {
			finish();
		}

		String timestamp = SwiperAppUtils.getCurrentTimeStamp();
		salesForceClient = new SalesForceClient(this);
		salesForceClient.setSFListener(this);
		syncTimeDb.Selectsynctime("EventTable"
				+ SwiperAppUtils.userAccount.accountId);
		// Reloads the shared event list for the signed-in account; the adapter, search and sort
		// below all work on this same vector.
		SwiperAppUtils.events = eventDb
				.SelectAllCPEvent(SwiperAppUtils.userAccount.accountId);
		// With no stored events and an enabled or authorized device, the list is fetched off the
		// UI thread; salesForceRequest calls initializes() again once events are stored.
		if (SwiperAppUtils.events.size() == 0
				&& (SwiperAppUtils.eventManager.firstAnswer
						.equalsIgnoreCase("Enabled") || SwiperAppUtils.eventManager.firstAnswer
						.contains("Authorized"))) {
			showLoader(getResources().getString(R.string.loading));
			new Thread(new Runnable() {
				@Override
				public void run() {
					salesForceRequest(0);
				}
			}).start();
		}

		else if (!noEventsMsg())
		{
			// Closes the screen when thirdAnswer holds no date or today falls after it.
			if (SwiperAppUtils.eventManager.thirdAnswer == null
					|| SwiperAppUtils.eventManager.thirdAnswer
							.equalsIgnoreCase("")
					|| SwiperAppUtils.getdate(timestamp).after(
							SwiperAppUtils
									.getdate(SwiperAppUtils.eventManager.thirdAnswer))) {
				// Event is expired
				finish();
			} else {
				// Load your events information
				mainScrollView.setVisibility(View.GONE);
				middleLayout.removeAllViews();
				middleLayout.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.VISIBLE);
				saveChangesLayout.setVisibility(View.VISIBLE);
				saveChangesLayout.setBackgroundResource(0);
				eventInfoLayout.setVisibility(View.VISIBLE);
				eventNameView.setText("Events");

				// The second child of saveButtonLayout is used as its label, so on this screen the
				// shared button reads as a sync button.
				TextView keyPadHeading = (TextView) saveButtonLayout
						.getChildAt(1);
				keyPadHeading.setText("Sync with Salesforce");

				eventListLayout = new LinearLayout(this);
				eventListLayout = (LinearLayout) layoutInflater.inflate(
						R.layout.event_list, null);
				middleLayout.addView(eventListLayout,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				middleLayout.setPadding(10, 10, 10, 10);
				searchLayout = (LinearLayout) findViewById(R.id.llSearch);
				noMessagesLayout = (LinearLayout) eventListLayout
						.findViewById(R.id.llNoMsgs);
				eventListView = (ListView) findViewById(R.id.lvContactList);
				eventListView.setFadingEdgeLength(0);
				eventListView.setScrollingCacheEnabled(false);
				eventListView.setDivider(null);
				// The adapter shares SwiperAppUtils.events by reference until a search hands it
				// filteredEvents.
				eventAdapter = new EventListAdapter(SwiperAppUtils.events,
						noMessagesLayout);
				eventListView.setAdapter(eventAdapter);

				searchBarLayout = (LinearLayout) layoutInflater.inflate(
						R.layout.event_list_of_events, null);

				searchLayout.addView(searchBarLayout,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				searchEditText = (EditText) searchBarLayout
						.findViewById(R.id.etSearchList);
				clearSearchButton = (ImageView) searchBarLayout
						.findViewById(R.id.ivClear);
				eventNameTitleLayout = (LinearLayout) searchBarLayout
						.findViewById(R.id.lleventnametitle);
				dateTitleLayout = (LinearLayout) searchBarLayout
						.findViewById(R.id.lldatestitle);
				// Emptying the text also fires the text watcher, which resets the list as well.
				clearSearchButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						searchEditText.setText("");
						eventAdapter.setEventsAndRefresh(SwiperAppUtils.events);
					}
				});

				searchEditText.setHint(getResources().getString(
						R.string.eventNameHint));
				searchEditText.setTypeface(SwiperAppUtils.boldFont);
				searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				// Enter hides the soft keyboard and consumes the key, on both press and release;
				// other keys pass through.
				searchEditText.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean isEnterKeyPressd = false;
						if (keyCode == KeyEvent.KEYCODE_ENTER) {

							InputMethodManager imm = (InputMethodManager) CPEventListActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									searchEditText.getWindowToken(), 0);
							isEnterKeyPressd = true;
						}
						return isEnterKeyPressd;
					}
				});

				searchEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// The clear button is visible only while the search box holds text.
						if (!s.toString().equals("")) {
							clearSearchButton.setVisibility(View.VISIBLE);
							eventAdapter.setEventsAndRefresh(SwiperAppUtils.events);
						} else {
							clearSearchButton.setVisibility(View.INVISIBLE);
						}

						// Case-insensitive substring match on the event name: typing "gala" keeps
						// "Spring Gala Dinner". After every change the list scrolls back to its
						// first row.
						if (!s.toString().equals("")) {
							String eventNameFilter = s.toString().toLowerCase();
							filteredEvents.clear();

							for (int i = 0; i < SwiperAppUtils.events.size(); i++) {
								if (SwiperAppUtils.events.get(i).getEventName()
										.toLowerCase()
										.contains(eventNameFilter)) {
									filteredEvents
											.add(SwiperAppUtils.events.get(i));
								}
							}

							eventAdapter.setEventsAndRefresh(filteredEvents);

						} else
							eventAdapter.setEventsAndRefresh(SwiperAppUtils.events);
						eventListView.setSelection(0);
					}

					@Override
					public void beforeTextChanged(CharSequence arg0,
							int arg1, int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {

					}

				});

				// Rows start out sorted by name.
				sortEvents(SwiperAppUtils.events, 1);
				// The relabelled button starts a sync, guarded by the network check.
				saveButtonLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								checkNetworkAndLoad();

							}
						});
				eventNameTitleLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Posting through a Handler created on the UI thread queues the
								// sort to run after this click handler returns.
								new Handler().post(new Runnable() {
									public void run() {
										sortEvents(SwiperAppUtils.events, 1);
									}
								});

							}
						});
				dateTitleLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new Handler().post(new Runnable() {
							public void run() {
								sortEvents(SwiperAppUtils.events, 2);
							}
						});

					}
				});
				// A set isVoidAllowed flag is consumed once and starts a sync as soon as the
				// screen is built.
				if (SwiperAppUtils.isVoidAllowed) {
					SwiperAppUtils.isVoidAllowed = false;

					checkNetworkAndLoad();
				}

			}
		}

	}

	@Override
	public void loadData() {

	}

	/**
	 * Maps the device status in firstAnswer to a dialog and returns true when one is shown, false
	 * when the list may be built. The disabled, pending, blocked, deleted and "Enabled but
	 * expired" statuses also clear the event database, while "Expired" and the settings message
	 * keep it. The last case fires only when called from salesForceRequest; in initializes the
	 * same condition already took the fetch branch.
	 */
	public boolean noEventsMsg() {
		boolean isMsgLoaded = true;
		if (SwiperAppUtils.eventManager.firstAnswer
				.equalsIgnoreCase("Enabled but expired")) {
			// Only this status also hides the sync button.
			saveButtonLayout.setVisibility(View.GONE);
			clearAllEventDataBase();
			showDialogMessageOKToEventList("",
					getResources().getString(R.string.deviceexpired));

		} else if (SwiperAppUtils.eventManager.firstAnswer
				.equalsIgnoreCase("Disabled")) {
			clearAllEventDataBase();
			showDialogMessageOKToEventList("",
					getResources().getString(R.string.deviceDisabled));

		} else if (SwiperAppUtils.eventManager.firstAnswer
				.equalsIgnoreCase("Pending")) {
			clearAllEventDataBase();
			showDialogMessageOKToEventList(
					"",
					getResources().getString(R.string.sfAlertEventAuthPending));
		} else if (SwiperAppUtils.eventManager.firstAnswer
				.equalsIgnoreCase("Block & Purge")) {
			clearAllEventDataBase();
			showDialogMessageOKToEventList("",
					getResources().getString(R.string.deviceBlocked));

		} else if (SwiperAppUtils.eventManager.firstAnswer
				.equalsIgnoreCase("Expired")) {
			showDialogMessageOKToEventList("",
					getResources().getString(R.string.deviceexpired));
		} else if (SwiperAppUtils.eventManager.firstAnswer
				.equalsIgnoreCase("Device does not exist")) {
			clearAllEventDataBase();
			showDialogMessageOKToEventList("",
					getResources().getString(R.string.devicedeleted));
		} else if (SwiperAppUtils.eventManager.firstAnswer
				.equalsIgnoreCase("In C&P settings Swiper1 is not checked.")) {
			showDialogMessageOKToEventList("",
					getResources().getString(R.string.sfSwiper1NotChecked));

		} else if (SwiperAppUtils.events.size() == 0
				&& (SwiperAppUtils.eventManager.firstAnswer
						.equalsIgnoreCase("Enabled") || SwiperAppUtils.eventManager.firstAnswer
						.contains("Authorized"))) {

			showDialogMessageOKToEventList("",
					getResources().getString(R.string.noEventAvailable));
		} else
			isMsgLoaded = false;
		return isMsgLoaded;

	}

	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);
		if (from.equalsIgnoreCase("finishEventList")) {

		}
	}

	/**
	 * Requests the event list and handles a true return from sendRequestSalesForceForEvent on the
	 * UI thread. With retryAttempts at 0, it rebuilds the screen when eventDb.getcount is true for
	 * the account and shows the status message when it is false. A non-zero retry count shows the
	 * authentication error tagged EventSessionTimeOut instead.
	 */
	public void salesForceRequest(int customTag) {
		syncTask = new SyncResponseParser(CPEventListActivity.this);
		if (salesForceClient.sendRequestSalesForceForEvent(
				RequestBuilder.SendEventsListRequest(
						SwiperAppUtils.userAccount.authCode,
						SwiperAppUtils.eventManager.fourthAnswer, ""), syncTask)) {

			runOnUiThread(new Runnable() {
				public void run() {
					hideLoader();
					if (SwiperAppUtils.retryAttempts == 0) {
						if (eventDb
								.getcount(SwiperAppUtils.userAccount.accountId)) {
							initializes();
						} else
							noEventsMsg();
					} else {
						showCustomDialog(
								CPEventListActivity.this,
								getResources().getString(
										R.string.errorTitle),
								getResources().getString(
										R.string.errorAuthenticationMsg),
								getResources().getString(
										R.string.okalertbutton), "",
								"EventSessionTimeOut", false);
					}
				}
			});

		} else if (SwiperAppUtils.retryAttempts == 1 && customTag == 1) {
			runOnUiThread(new Runnable() {
				public void run() {
					hideLoader();
					showCustomDialog(
							CPEventListActivity.this,
							getResources().getString(
									R.string.errorTitle),
							getResources().getString(
									R.string.errorAuthenticationMsg),
							getResources().getString(
									R.string.okalertbutton), "",
							"EventSessionTimeOut", false);
				}
			});
		}

	}

	@Override
	public void showDialogMessageOKToEventList(final String header,
			final String msg) {
		showCustomDialog(CPEventListActivity.this, header, msg, getResources()
				.getString(R.string.okalertbutton), "", "finishEventList",
				false);
		if (popupDialog != null) {
			popupDialog.setCancelable(false);
		}
	}

	/**
	 * Keeps a reference to the vector, not a copy, so sorting or filtering the shown vector
	 * changes the rows after notifyDataSetChanged.
	 */
	public class EventListAdapter extends BaseAdapter {
		public Vector<CPEvent> events;
		public LinearLayout noMessagesLayout;

		public EventListAdapter(Vector<CPEvent> events,
				LinearLayout noMessagesLayout) {
			this.events = events;
			this.noMessagesLayout = noMessagesLayout;
		}

		/**
		 * Also hides any loader, so every list refresh ends a pending load indicator.
		 */
		public final void setEventsAndRefresh(Vector<CPEvent> events) {
			hideLoader();
			this.events = events;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (events != null && events.size() > 0) {
				noMessagesLayout.setVisibility(View.GONE);
				return events.size();
			}
			noMessagesLayout.setVisibility(View.VISIBLE);
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A position past the current vector returns the view as given, without binding.
			if (events != null && events.size() > position) {

				final CPEvent event = events.get(position);
				if (convertView == null)
					convertView = (LinearLayout) getLayoutInflater().inflate(
							R.layout.event_cell, null);
				TextView tvCellText = (TextView) convertView
						.findViewById(R.id.tvCellText);
				tvCellText.setText(event.getEventName());
				TextView tvstartdate = (TextView) convertView
						.findViewById(R.id.tvstartdate);
				TextView tvenddate = (TextView) convertView
						.findViewById(R.id.tvenddate);
				LinearLayout llstartandenddate = (LinearLayout) convertView
						.findViewById(R.id.llStartandenddates);
				LinearLayout llsynandcancel = (LinearLayout) convertView
						.findViewById(R.id.llSyncandcancel);

				Button btnSyncCancel = (Button) convertView
						.findViewById(R.id.btnSynccancel);
				// The row tag decides the click: 0 marks rows that cannot open, while an event tag
				// opens the dashboard. With an "Enabled but expired" device, every row shows only
				// the sync control.
				if (SwiperAppUtils.eventManager.firstAnswer
						.equalsIgnoreCase("Enabled but expired")) {
					convertView.setTag(0);
					llstartandenddate.setVisibility(View.GONE);
					llsynandcancel.setTag(event.eid);
					llsynandcancel.setVisibility(View.VISIBLE);
				} else {
					String timestamp = SwiperAppUtils.getCurrentTimeStamp();

					// an event whose end date is today counts as ended
					if (!SwiperAppUtils.getdate(timestamp).equals(
							SwiperAppUtils.getdate(event.EndTime))
							&& SwiperAppUtils.getdate(timestamp).before(
									SwiperAppUtils.getdate(event.EndTime))) {
						// Open and enabled events show their formatted dates and can be opened.
						if (event.eventStatus.equalsIgnoreCase("Enabled")) {
							convertView.setTag(event);
							llstartandenddate.setVisibility(View.VISIBLE);
							llsynandcancel.setTag(event.eid);
							llsynandcancel.setVisibility(View.GONE);
							tvstartdate.setText(PaymentUtils
									.getFormatedDateForeventsdates(event.StartTime));
							tvenddate
									.setText(PaymentUtils
											.getFormatedDateForeventsdates(event.EndTime));
						} else {
							// A disabled event is kept while getcount(eid) is true and shows the
							// sync control so its records can still be sent. Otherwise it and its
							// attendee and check-in data are deleted while the row is being drawn.
							if (getCheckinRecordDb().getcount(event.eid)) {
								convertView.setTag(0);
								llstartandenddate.setVisibility(View.GONE);
								llsynandcancel.setTag(event.eid);
								llsynandcancel.setVisibility(View.VISIBLE);
							} else {
								// delete not disabling
								eventDb.Deleteevent(event.eid);
								attendeeDb
										.Deleteattendeesofaevent(event.eid);
								getCheckinRecordDb().Deleterecordsofaevent(
										event.eid);
								attendeeCheckinDb
										.Deleteattendeesofaevent(event.eid);
								// If it was the only row, the row is hidden and the expiry dialog
								// shown; otherwise initializes() rebuilds the list from the store,
								// which no longer holds the event.
								if (events.size() == 1) {
									convertView.setVisibility(View.GONE);
									noMessagesLayout
											.setVisibility(View.VISIBLE);
									showDialogMessageOKToEventList("",
											"Event expired.");

								}

								else
									initializes();
							}
						}
					} else {
						// An ended event follows the same keep-or-delete rule as a disabled one.
						if (getCheckinRecordDb().getcount(event.eid)) {
							convertView.setTag(0);
							llstartandenddate.setVisibility(View.GONE);
							llsynandcancel.setTag(event.eid);
							llsynandcancel.setVisibility(View.VISIBLE);
						} else {
							// delete not disabling
							eventDb.Deleteevent(event.eid);
							attendeeDb.Deleteattendeesofaevent(event.eid);
							getCheckinRecordDb()
									.Deleterecordsofaevent(event.eid);
							attendeeCheckinDb
									.Deleteattendeesofaevent(event.eid);
							if (events.size() == 1) {
								convertView.setVisibility(View.GONE);
								noMessagesLayout.setVisibility(View.VISIBLE);
								showDialogMessageOKToEventList("",
										"Event expired.");
							}

							else
								initializes();
						}
					}
				}

					// Every row's sync button sends its event, also when the device has expired.
					btnSyncCancel.setTag(position);

					// The click reads the event id from the button's parent tag and stores it in
					// selectedEventId, which makes getEventSyncResp delete that event once its
					// upload succeeds. The request is sent from a worker thread with a fresh
					// parser.
					btnSyncCancel
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									selectedEventId = ((LinearLayout) v
											.getParent()).getTag() + "";
									if (!selectedEventId.equalsIgnoreCase("")) {
										showLoader("Loading ..."); // loader
										new Thread(new Runnable() {

											@Override
											public void run() {
												syncTask = new SyncResponseParser(
														CPEventListActivity.this);
												syncTask.getEventCheckInOutSyncListener(CPEventListActivity.this);
											
												salesForceClient
														.sendRequestSalesForceForEvent(
																RequestBuilder
																		.SendAttendeesCheckInOutforsingleevent(
																				SwiperAppUtils.userAccount.authCode,
																				SwiperAppUtils.eventManager.fourthAnswer,
																				"",
																				getJSONObject(((LinearLayout) v
																						.getParent())
																						.getTag()
																						+ "")),
																syncTask);
											}
										}).start();
									}
								}
							});

					tvCellText.setTypeface(SwiperAppUtils.boldFont);

					tvstartdate.setTypeface(SwiperAppUtils.regularFont);
					tvenddate.setTypeface(SwiperAppUtils.regularFont);
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The row is unclickable while the click is handled and becomes
							// clickable again at the end.
							v.setClickable(false);

							// A tag equal to Integer 0 marks a row that cannot open; any other tag
							// is the CPEvent. The dashboard opens only for events with a non-empty
							// StartTime, and the choice is passed through
							// SwiperAppUtils.currentEvent, which is cleared first so a skipped
							// event leaves none selected.
							if (!v.getTag().equals(0)) {
								SwiperAppUtils.currentEvent = null;
								SwiperAppUtils.getCurrentTimeStamp();
								CPEvent selectedEvent = (CPEvent) v.getTag();
								if (selectedEvent.StartTime != null
										&& !selectedEvent.StartTime
												.equalsIgnoreCase("")) {
									Intent eventDashboardActivity = new Intent(
											CPEventListActivity.this,
											CPEventDashBoardActivity.class);
									SwiperAppUtils.currentEvent = selectedEvent;

									startActivity(eventDashboardActivity);
								}

							}

							v.setClickable(true);
						}
					});

			}
			return convertView;
		}
	}

	/**
	 * Static accessor for the batch cursor that all instances share.
	 */
	public static int getCurrentEventIndex() {
		return currentEventIndex;
	}

	/**
	 * Returns whichever CheckInDao getJSONObject installed most recently, or the initial one.
	 */
	public static CheckInDao getCheckinRecordDb()
	{
		return checkinRecordDb;
	}
}
