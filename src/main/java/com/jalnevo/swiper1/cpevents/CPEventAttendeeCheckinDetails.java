/*
 * Lists one attendee's check-in and check-out history for the current event. initializes first
 * reads SwiperAppUtils.eventManager.thirdAnswer as an expiry time and closes the screen when it is
 * missing, empty or already past. Otherwise it reads the attendee from the "CPEventattendee"
 * extra, inflates its layout into middleLayout and fills the header with name, ticket number and
 * an optional level. CheckinAdapter turns each CheckInRecord into a row with the formatted time, a
 * Checked-In or Checked-Out label and a sync icon.
 */
package com.jalnevo.swiper1.cpevents;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.EventAttendee;

import app.SwiperAppUtils;
import app.payment.CheckInRecord;
import app.util.PaymentUtils;

import java.util.Vector;

public class CPEventAttendeeCheckinDetails extends BaseMenuActivity {

	/**
	 * Holds the caller's vector by reference, so the row count follows that vector's size at the
	 * moment the list asks for it.
	 */
	public class CheckinAdapter extends BaseAdapter {
		public Vector<CheckInRecord> checkins = new Vector<CheckInRecord>();

		public CheckinAdapter(Vector<CheckInRecord> checkins) {
			super();
			this.checkins = checkins;
		}

		@Override
		public int getCount() {
			return checkins.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position number rather than the record; callers needing the record must
			// index checkins themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View l; TextView tvMessage;
			// Reuses a recycled row when the list offers one and inflates a new cell only
			// otherwise.
			if(convertView == null) {
				l = (LinearLayout) getLayoutInflater().inflate(
						R.layout.checkedinandoutdetail_cell, null);
			}else {
				l = convertView;
			}

			tvMessage = (TextView) l
					.findViewById(R.id.tvCellText);
			tvMessage.setText(PaymentUtils.getFormatedDateForeventsdates(checkins.get(position).checkTime));
			tvMessage.setTypeface(SwiperAppUtils.boldFont);
			
			TextView tvstartTime = (TextView)l.findViewById(R.id.tvstartdate);
			TextView tvendTime = (TextView)l.findViewById(R.id.tvenddate);
			tvstartTime.setTypeface(SwiperAppUtils.boldFont);
			
			
			// isCheckIn has two encodings. For example, "true" or "false" gets the not-synced icon
			// and the label Checked-In or Checked-Out. "1" or "0" with a non-empty serId gets the
			// synced icon instead. A record fitting neither branch leaves these two views as
			// inflated or recycled.
			if(checkins.get(position).isCheckIn.contains("true") || checkins.get(position).isCheckIn.contains("false"))
			{
				tvendTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.event_icon_notsync));
				tvstartTime.setText(checkins.get(position).isCheckIn.equals("true")?"Checked-In":"Checked-Out");
			}
			else if(checkins.get(position).serId!=null && !checkins.get(position).serId.equalsIgnoreCase(""))
			{
				tvendTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.event_icon_sync));
				tvstartTime.setText(checkins.get(position).isCheckIn.equals("1")?"Checked-In ":"Checked-Out ");
			}
			return l;
		}
	}

	@Override
	public void loadData() {
	}

	public EventAttendee attendee;
	public TextView  nameView, ticketView, checkedInStatusView ,titleDateView,titleStatusView,
	titleSyncView,levelView,notSyncedView;
	public LinearLayout rootLayout;
	
	public ListView listView;
	public CheckinAdapter adapter;

	@Override
	public void initializes() {
		
		String currentTimeStamp = SwiperAppUtils.getCurrentTimeStamp();
		String expiryTime = SwiperAppUtils.eventManager.thirdAnswer;
		// For example, if thirdAnswer holds a time earlier than now, the screen finishes. finish
		// does not return, so the else is what keeps the rest of the setup from running.
		if (expiryTime == null || expiryTime.equalsIgnoreCase("")
				|| SwiperAppUtils.getdate(currentTimeStamp).after(
						SwiperAppUtils.getdate(SwiperAppUtils.eventManager.thirdAnswer))) {
			finish();
		} else {
			if (getIntent().getExtras() != null) {
				// With no extras attendee stays null; the header code below reads its fields
				// directly.
				attendee = (EventAttendee) getIntent().getSerializableExtra(
						"CPEventattendee");
			}

			// Hides the base scroll view and shows the back button and event header, so this
			// screen draws in middleLayout under the event name and start date.
			mainScrollView.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);
			middleLayout.setVisibility(View.VISIBLE);
			
			this.eventInfoLayout.setVisibility(View.VISIBLE);
			eventDateView.setVisibility(View.VISIBLE);
			eventNameView.setText(SwiperAppUtils.currentEvent
					.getEventName());
			eventDateView
			.setText(PaymentUtils.getFormatedDateForeventsdates(SwiperAppUtils.currentEvent.StartTime));

			this.rootLayout = (LinearLayout) this.layoutInflater.inflate(
					R.layout.event_attendee_checkindetails, null);
			middleLayout.addView(rootLayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			// Padding goes on the shared middleLayout, not the inflated root, so it frames the
			// whole content.
			middleLayout.setPadding(10, 10, 10, 10);


			nameView = (TextView) this.rootLayout.findViewById(R.id.tvattendee);
			checkedInStatusView = (TextView) this.rootLayout.findViewById(R.id.tvCheckedinStatus);
			ticketView = (TextView) this.rootLayout.findViewById(R.id.tvTicketnumber);
			levelView = (TextView) this.rootLayout.findViewById(R.id.tvLevel);
			notSyncedView = (TextView) this.rootLayout.findViewById(R.id.tvXNotSynced);
			
			titleDateView = (TextView) this.rootLayout.findViewById(R.id.tvTitleDate);
			titleStatusView = (TextView) this.rootLayout.findViewById(R.id.tvTitleStatus);
			titleSyncView = (TextView) this.rootLayout.findViewById(R.id.tvTitleSync);
			
			titleDateView.setTypeface(SwiperAppUtils.boldFont);
			titleStatusView.setTypeface(SwiperAppUtils.boldFont);
			titleSyncView.setTypeface(SwiperAppUtils.boldFont);
			
			
			listView = (ListView) this.rootLayout.findViewById(R.id.lvattendeecheckindetails);
			// The rows come from the shared SwiperAppUtils.checkInRecords, which the details
			// screen fills with this attendee's sorted records before starting this one.
			adapter = new CheckinAdapter(SwiperAppUtils.checkInRecords);
			listView.setAdapter(adapter);
			// A fade length of zero draws no shaded edge at the list's top and bottom.
			listView.setFadingEdgeLength(0);

			ticketView.setText(getResources().getString(R.string.ticketNo)+" "+attendee.ticketnumber);
			// The level line is made visible only for a non-empty level.
			if(attendee.level!=null && !attendee.level.equalsIgnoreCase("")){
				levelView.setVisibility(View.VISIBLE);
				levelView.setText("Level:  "+attendee.level);
			}
			
			ticketView.setTypeface(SwiperAppUtils.regularFont);
			levelView.setTypeface(SwiperAppUtils.regularFont);
			notSyncedView.setTypeface(SwiperAppUtils.regularFont);
			nameView.setText(attendee.attName);
			nameView.setTypeface(SwiperAppUtils.boldFont);
			checkedInStatusView.setTypeface(SwiperAppUtils.regularFont);
						
		}
	}

}
