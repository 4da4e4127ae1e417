/*
 * Shows the attendees of the current event as a searchable list inside the base menu activity's
 * middle layout, and opens a details screen when an attendee is tapped. On setup, initializes
 * loads the current event's attendees into the shared SwiperAppUtils.attendees vector, sorts them
 * by name and binds an AttendeeAdapter to that vector. Each non-empty search text refills the
 * activity's own attendees vector with the matches and points the adapter at it. Empty text points
 * the adapter back at the shared full list. The adapter shows or hides an empty-message layout
 * from getCount.
 */
package com.jalnevo.swiper1.cpevents;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.EventAttendee;

import app.SwiperAppUtils;
import app.PreferenceStore;
import app.database.EventAttendeeDao;
import app.payment.AttendeeComparator;
import app.util.PaymentUtils;

import java.util.Collections;
import java.util.Vector;

public class CPEventAttendeelist extends BaseMenuActivity {

    /**
     * Holds search results only; it is cleared and refilled on each non-empty search text, while
     * the shared SwiperAppUtils.attendees keeps the full list.
     */
    public Vector<EventAttendee> attendees=new Vector<>();;

    public EditText searchEditText;
    public ImageView clearButton;

    public AttendeeAdapter attendeeAdapter;
    public ListView attendeeListView;

    public TextView attendeeListTitle;
    public TextView attendeeListIdTitle;

    /**
     * Data access object used in initializes to read the current event's attendees.
     */
    public EventAttendeeDao attendeeRepository = new EventAttendeeDao();

    public LinearLayout eventListLayout, attendeeListLayout, noMessagesLayout;
    public LinearLayout searchLayout;

    /**
     * Left empty; all loading happens in initializes.
     */
    @Override
    public void loadData() {
    }

    /**
     * Builds the screen in order: it checks the event date, swaps the scroll content for the
     * inflated event list, loads and sorts attendees, binds the adapter, then attaches the search
     * bar and its listeners. The search views are looked up only after attendeeListLayout is
     * inflated, so moving those lookups earlier would give null views.
     */
    @Override
    public void initializes() {

        String date = SwiperAppUtils.getCurrentTimeStamp();


        // Finishes when eventManager.thirdAnswer is null or empty, or when the current timestamp
        // is later than it; both strings pass through SwiperAppUtils.getdate, so they are compared
        // as dates, not as text.
        if(SwiperAppUtils.eventManager.thirdAnswer == null ||
                SwiperAppUtils.eventManager.thirdAnswer.equalsIgnoreCase("") ||
                SwiperAppUtils.getdate(date).after(SwiperAppUtils.getdate(SwiperAppUtils.eventManager.thirdAnswer)))
        {
            finish();
        }

        // Hides the base scroll view and empties middleLayout so the event list replaces whatever
        // the base activity had placed there.
        mainScrollView.setVisibility(View.GONE);
        middleLayout.removeAllViews();
        middleLayout.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        eventInfoLayout.setVisibility(View.VISIBLE);

        eventListLayout = new LinearLayout(CPEventAttendeelist.this);
        eventListLayout = (LinearLayout) layoutInflater.inflate(R.layout.event_list, null);
        middleLayout.addView(eventListLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        middleLayout.setPadding(10, 10, 10, 10);

        // llSearch and lvContactList are looked up on the whole activity, unlike llNoMsgs below,
        // which is looked up on eventListLayout itself.
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);

        // This layout is also passed to the adapter as its empty view; its first child is cast to
        // TextView only to set the font.
        noMessagesLayout = (LinearLayout) eventListLayout.findViewById(R.id.llNoMsgs);
        ((TextView)noMessagesLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);

        attendeeListView = (ListView) findViewById(R.id.lvContactList);
        // Turns off fading edges, the scrolling cache and row dividers for the list.
        attendeeListView.setFadingEdgeLength(0);
        attendeeListView.setScrollingCacheEnabled(false);
        attendeeListView.setDivider(null);

        // The query runs only when the current event has a non-empty eid; its second argument is
        // the account's stored check-in/out position, read under checkInOutPositionKey plus the
        // account id, with 7 as the default. Without an eid, SwiperAppUtils.attendees keeps
        // whatever it already held.
        if(SwiperAppUtils.currentEvent.eid!=null && !SwiperAppUtils.currentEvent.eid.equalsIgnoreCase(""))
            SwiperAppUtils.attendees =attendeeRepository.SelectAllEventAttendee(SwiperAppUtils.currentEvent.eid,
                                                                                preferences.getIntFromPreference(PreferenceStore.checkInOutPositionKey+SwiperAppUtils.userAccount.accountId,7));
            // Outside the if above: sorting by attName runs on every call, on either the freshly
            // loaded list or the earlier shared one.
            AttendeeComparator comparator = new AttendeeComparator("attName");

            Collections.sort(SwiperAppUtils.attendees, comparator);

        // The adapter starts bound to the shared full list, not to the search-results vector.
        attendeeAdapter = new AttendeeAdapter(SwiperAppUtils.attendees, noMessagesLayout);
        attendeeListView.setAdapter(attendeeAdapter);

        // The search header is inflated separately and appended to llSearch with wrap-content
        // height.
        attendeeListLayout = (LinearLayout) layoutInflater.inflate(R.layout.event_list_of_event_attendees, null);
        searchLayout.addView(attendeeListLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        searchEditText = (EditText) attendeeListLayout.findViewById(R.id.etSearchList);
        attendeeListTitle = (TextView) attendeeListLayout.findViewById(R.id.tvAttendeeListTitle);
        attendeeListIdTitle = (TextView) attendeeListLayout.findViewById(R.id.tvAttendeeListIDTitle);
        attendeeListTitle.setTypeface(SwiperAppUtils.boldFont);
        attendeeListIdTitle.setTypeface(SwiperAppUtils.boldFont);

        eventNameView.setText(SwiperAppUtils.currentEvent.getEventName());

        eventDateView.setVisibility(View.VISIBLE);
        // Shows the current event's StartTime, formatted by PaymentUtils, below the event name.
        eventDateView.setText(PaymentUtils.getFormatedDateForeventsdates(SwiperAppUtils.currentEvent.StartTime));

        clearButton = (ImageView) attendeeListLayout.findViewById(R.id.ivClear);
        // setText("") also fires onTextChanged below, which rebinds the full list and scrolls back
        // to the top.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                AttendeeAdapter.updateAdapter(attendeeAdapter,SwiperAppUtils.attendees);
            }
        });

        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Enter only hides the soft keyboard and returns true to consume the key; every other key
        // returns false and reaches the EditText as usual.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        searchEditText.setHint(getResources().getString(R.string.attendeeNameHint));
        searchEditText.setTypeface(SwiperAppUtils.boldFont);

        // Filters on every text change; only onTextChanged does any work.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence text, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i2, int i3) {
                // The clear button is shown only while there is text.
                if (!text.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                    AttendeeAdapter.updateAdapter(attendeeAdapter,SwiperAppUtils.attendees);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }

                if(!text.toString().equals(""))
                {
                    // Matching is a case-insensitive substring test on name or ticket number, with
                    // both sides lower-cased. For example, the input "sm" matches the name "Smith"
                    // and any ticket number containing "SM".
                    String userInput = text.toString().toLowerCase();

                    // Filter attendees by name or ticket number
                    attendees.clear();
                    for (int i1 = 0; i1 < SwiperAppUtils.attendees.size(); i1++) {

                        String matchingAttendeeName = SwiperAppUtils.attendees.get(i1).attName.toLowerCase();
                        String matchingAttendeeNumber = SwiperAppUtils.attendees.get(i1).ticketnumber.toLowerCase();

                        if (matchingAttendeeName.contains(userInput) || matchingAttendeeNumber.contains(userInput)) {
                            attendees.add(SwiperAppUtils.attendees.get(i1));
                        }
                    }
                    // Matches keep the order of the shared list, which was sorted by name.
                    AttendeeAdapter.updateAdapter(attendeeAdapter, attendees);
                }
                else
                    AttendeeAdapter.updateAdapter(attendeeAdapter, SwiperAppUtils.attendees);

                // Jumps back to the first row so a shorter result list is not left scrolled past
                // its end.
                attendeeListView.setSelection(0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


    }

    /**
     * Adapter over a vector of attendees that setAttendees can swap as a whole; each row shows
     * name, optional level, check-in status and ticket number, and opens the details screen on
     * tap.
     */
    public class AttendeeAdapter extends BaseAdapter {
        public Vector<EventAttendee> attendees;
        /**
         * getCount shows or hides this layout each time the ListView asks for the row count.
         */
        public LinearLayout emptyView;

        public AttendeeAdapter(Vector<EventAttendee> attendees, LinearLayout emptyView) {
            this.attendees = attendees;
            this.emptyView = emptyView;
        }

        /**
         * Takes a raw Vector and forwards it to setAttendees on the given adapter.
         */
        public static void updateAdapter(AttendeeAdapter attendeeAdaptor,Vector eva){
            attendeeAdaptor.setAttendees(eva);
        }

        /**
         * Replaces the backing vector reference rather than copying its contents, then notifies so
         * the ListView redraws from the new list.
         */
        public final void setAttendees(Vector<EventAttendee> attendees) {
            this.attendees = attendees;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows and shows the empty view; any other list
            // hides it.
            if (attendees == null || attendees.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                return 0;
            } else {
                emptyView.setVisibility(View.GONE);
                return attendees.size();
            }
        }

        /**
         * Returns the position itself, not an attendee; getView reads from attendees directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View reusableView, ViewGroup viewGroup) {
            EventAttendee attendee = attendees.get(i);

            // Inflates a new row only when the ListView supplies no recycled one; a recycled row
            // keeps its old text and visibility, so every field below is set again on each call.
            if (reusableView == null) {
                LayoutInflater layoutInflater = CPEventAttendeelist.this.getLayoutInflater();
                reusableView = (LinearLayout) layoutInflater.inflate(R.layout.event_attendee_cell, null);
            }

            TextView eventNameView = (TextView) reusableView.findViewById(R.id.tvAttendeeName);
            eventNameView.setText(attendee.attName);
            eventNameView.setTypeface(SwiperAppUtils.boldFont);

            TextView hifn = (TextView) reusableView.findViewById(R.id.tvHifn);

            // Show the attendee level when present
            TextView attendeeEventLevel = (TextView) reusableView.findViewById(R.id.tvAttendeeLevelName);
            attendeeEventLevel.setTypeface(SwiperAppUtils.regularFont);
            // A row with an empty or null level hides this field.
            if(attendee.level!=null && !attendee.level.equalsIgnoreCase("")){
                attendeeEventLevel.setVisibility(View.VISIBLE);
                attendeeEventLevel.setText(attendee.level);
            } else {
                attendeeEventLevel.setVisibility(View.GONE);
            }
            // Check-in status
            TextView ticketTypeView = (TextView) reusableView.findViewById(R.id.tvAttendeeTickettype);
            ticketTypeView.setTypeface(SwiperAppUtils.regularFont);
            // Both status views start invisible. For isCheckIn "0", ticketTypeView shows
            // Checked-Out in orange; for "1", it shows Checked-In in green. Both cases also make
            // hifn visible.
            hifn.setVisibility(View.INVISIBLE);
            ticketTypeView.setVisibility(View.INVISIBLE);
            if(!attendee.isCheckIn.equalsIgnoreCase("")) {
                ticketTypeView.setVisibility(View.VISIBLE);
                if (attendee.isCheckIn.equals("0")) {
                    hifn.setVisibility(View.VISIBLE);
                    ticketTypeView.setText("Checked-Out");

                    ticketTypeView.setTextColor(getResources().getColor(R.color.orange));

                } else if (attendee.isCheckIn.equals("1")) {
                    hifn.setVisibility(View.VISIBLE);
                    ticketTypeView.setText("Checked-In");
                    ticketTypeView.setTextColor(getResources().getColor(R.color.green));
                }
            }
            else
                ticketTypeView.setVisibility(View.INVISIBLE);
            TextView ticketnumberView = (TextView) reusableView.findViewById(R.id.tvticketnumber);
            ticketnumberView.setTypeface(SwiperAppUtils.boldFont);
            ticketnumberView.setText(attendee.ticketnumber);

            // Storing the attendee as the row tag lets the click listener read the attendee the
            // row shows now, even after the row is recycled.
            reusableView.setTag(attendee);
            reusableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventAttendee attendee = (EventAttendee) view.getTag();

                    Intent eventAttendeeIntent = new Intent(CPEventAttendeelist.this, CPEventAttendeeDetails.class);
                    // Sends the attendee to CPEventAttendeeDetails under the "CPEventattendee"
                    // key; an object extra like this needs EventAttendee to be Serializable or
                    // Parcelable.
                    eventAttendeeIntent.putExtra("CPEventattendee", attendee);

                    startActivity(eventAttendeeIntent);
                }
            });

            return reusableView;
        }
    }
}
