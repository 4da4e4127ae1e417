/*
 * Shows one attendee of the current event and lets staff record a manual check-in or check-out.
 * initializes resets two shared flags and applies the same expiry check as the check-in history
 * screen. It then reads the attendee from the "CPEventattendee" extra and fills the inflated
 * layout; isCheckIn ("1", "0" or empty) decides how the buttons look and whether the last-status
 * row shows. Each button click writes a new EventAttendeeCheckin through CheckInDao, saves the
 * attendee's new status and time through EventAttendeeDao, and restyles both buttons. The details
 * button loads and sorts this attendee's records into SwiperAppUtils.checkInRecords before opening
 * CPEventAttendeeCheckinDetails, which reads that vector.
 */
package com.jalnevo.swiper1.cpevents;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.EventAttendee;
import com.jalnevo.swiper1.objects.EventAttendeeCheckin;

import app.SwiperAppUtils;
import app.database.CheckInDao;
import app.database.CheckInRecordStore;
import app.database.EventAttendeeDao;
import app.payment.ReverseKeyComparator;
import app.util.PaymentUtils;

import java.util.Collections;

public class CPEventAttendeeDetails extends BaseMenuActivity {

	@Override
	public void loadData() {
	}

	public TextView attendeeName, ticketnumber, status, statusDate, note, level,addPaymentTV,
	backButton;

	/**
	 * Created once per activity. checkinRepo writes check records, attendeeRepo saves the
	 * attendee, and checkinRecordRepo reads the history for the details button.
	 */
	public CheckInDao checkinRepo = new CheckInDao();
	public EventAttendeeDao attendeeRepo = new EventAttendeeDao();
	public CheckInRecordStore checkinRecordRepo = new CheckInRecordStore();

	public Button checkinButton, checkoutButton, checkinDeta;

	public EventAttendee attendee;

	public LinearLayout contentLayout, statusLayout, accountLayout;
	public LinearLayout llBack;

	@Override
	public void initializes() {
		// Both shared flags are cleared each time this screen is set up, before the expiry check.
		SwiperAppUtils.isReversal = false;
		SwiperAppUtils.isSyncRequired = false;
		String currentTimeStamp = SwiperAppUtils.getCurrentTimeStamp();
		String expiryTime = SwiperAppUtils.eventManager.thirdAnswer;
		// Same rule as the history screen: no expiry time, or a current time after it, closes the
		// screen. The else keeps the rest of the setup from running after finish.
		if (expiryTime == null || expiryTime.equalsIgnoreCase("")
				|| SwiperAppUtils.getdate(currentTimeStamp).after(
						SwiperAppUtils.getdate(SwiperAppUtils.eventManager.thirdAnswer))) {
			finish();
		} else {
			if (getIntent().getExtras() != null) {
				attendee = (EventAttendee) getIntent().getSerializableExtra(
						"CPEventattendee");
			}

			mainScrollView.setVisibility(View.GONE);
			middleLayout.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
			
			this.eventInfoLayout.setVisibility(View.VISIBLE);
			
			middleLayout.setPadding(10, 10, 10, 10);
			contentLayout = new LinearLayout(this);
			contentLayout = (LinearLayout) this.layoutInflater.inflate(
					R.layout.event_manual_check_in, null);
			middleLayout.addView(contentLayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			eventNameView.setText(SwiperAppUtils.currentEvent
					.getEventName());
			
			eventDateView.setVisibility(View.VISIBLE);

			eventDateView
					.setText(PaymentUtils.getFormatedDateForeventsdates(SwiperAppUtils.currentEvent.StartTime));

			statusLayout = (LinearLayout) contentLayout
					.findViewById(R.id.llAttendeeCheckinStatus);
			accountLayout = (LinearLayout) contentLayout
					.findViewById(R.id.llCPAccount);
			
			attendeeName = (TextView) contentLayout
					.findViewById(R.id.tvAttendeeName);
			ticketnumber = (TextView) contentLayout
					.findViewById(R.id.tvTicketnumber);
			
			level = (TextView) contentLayout
					.findViewById(R.id.tvLevel);
			status = (TextView) contentLayout
					.findViewById(R.id.tvAttendeeCheckinStatus);
			statusDate = (TextView) contentLayout
					.findViewById(R.id.tvAttendeeCheckinStatusDate);
			note = (TextView) contentLayout.findViewById(R.id.tvNotes);
			checkinButton = (Button) contentLayout
					.findViewById(R.id.btnManualCheckin);
			checkoutButton = (Button) contentLayout
					.findViewById(R.id.btnManualCheckout);
			
			backButton=(TextView)contentLayout.findViewById(R.id.btnBacktolist);
			llBack=(LinearLayout)contentLayout.findViewById(R.id.llBacktolist);
			LinearLayout llAddpayment=(LinearLayout)contentLayout.findViewById(R.id.llAddpayment);
			checkinDeta = (Button) contentLayout.findViewById(R.id.btnattendeecheckindetails);
			addPaymentTV=(TextView)contentLayout.findViewById(R.id.tvAddpayment);

			attendeeName.setText(attendee.attName);
			ticketnumber.setText(getResources().getString(R.string.ticketNo)+" "+attendee.ticketnumber);

			// isSessionExpired comes from the base activity. When set, the back link reads
			// "Cancel" and the help button is hidden.
			if (isSessionExpired) {
				backButton.setText("Cancel");
				helpButton.setVisibility(View.GONE);
			}
			
			// "1" means checked in: the check-in button takes the orange active look and the
			// check-out button the green one. Any value other than "1", "0" or "" leaves the
			// layout's default look.
			if (attendee.isCheckIn.equalsIgnoreCase("1")) {
				
				statusLayout.setVisibility(View.VISIBLE);
				checkinButton.setText("Checked-In");
				checkinButton.setTextColor(getResources().getColor(
						R.color.orangeforattendee));
				checkinButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.checkoutattendee_bg));
				
				checkoutButton.setTextColor(getResources().getColor(
						R.color.greenforattendee));
				checkoutButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.checkinattendee_bg));
				
				status.setText("Last Checked-In");
				statusDate
						.setText(PaymentUtils
								.getFormatedDateForeventsdates(attendee.LastCheckTime));
			} else if (attendee.isCheckIn.equalsIgnoreCase("0")) {
				
				statusLayout.setVisibility(View.VISIBLE);
				checkoutButton.setTextColor(getResources().getColor(
						R.color.orangeforattendee));
				checkoutButton.setText("Checked-Out");
				checkoutButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.checkoutattendee_bg));
				
				checkinButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.checkinattendee_bg));
				checkinButton.setTextColor(getResources().getColor(
						R.color.greenforattendee));
				checkinButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.checkinattendee_bg));
				
				status.setText("Last Checked-Out");
				statusDate
						.setText(PaymentUtils
								.getFormatedDateForeventsdates(attendee.LastCheckTime));

			} else if (attendee.isCheckIn.equalsIgnoreCase("")) {
				
				statusLayout.setVisibility(View.GONE);
				checkinButton.setTextColor(getResources().getColor(
						R.color.greenforattendee));
				checkinButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.checkinattendee_bg));
				
			}
			

			// The notes block appears only for a non-empty note.
			if (attendee.note != null && !attendee.note.equalsIgnoreCase("")) {
				accountLayout.setVisibility(View.VISIBLE);
				note.setText(attendee.note);
			}

			if(attendee.level!=null && !attendee.level.equalsIgnoreCase("")){
				level.setVisibility(View.VISIBLE);
				level.setText("Level:  "+attendee.level);
			}
			

			// The Handler binds to the click thread's looper, so the writes and view updates run
			// just after the click returns, still on that thread.
			checkinButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							EventAttendeeCheckin checkin = new EventAttendeeCheckin();
							checkin.attid = attendee.attid;
							checkin.eid = attendee.eid;
							// Check records store "true" or "false", while the attendee stores "1"
							// or "0"; the history screen's adapter reads both forms.
							checkin.status = "true";
							checkin.time = SwiperAppUtils
									.getCurrentTimeStamp();

							// The record is inserted first; then the attendee's status and time
							// are set to match it and saved, so reopening this screen shows the
							// new state.
							checkinRepo.InsertCheckinRecord(checkin);
							attendee.isCheckIn = "1";
							attendee.LastCheckTime = checkin.time;

							attendeeRepo.InsertEventAttendee(attendee);

							((Button) v).setText("Checked-In");
							((Button) v).setTextColor(getResources()
									.getColor(R.color.orangeforattendee));
							((Button) v)
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.checkoutattendee_bg));

							// Resets the other button's text, which may still read "Checked-Out"
							// from the initial state or an earlier click.
							checkoutButton.setText("Check-Out");

							checkoutButton
									.setTextColor(getResources().getColor(
											R.color.greenforattendee));
							checkoutButton
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.checkinattendee_bg));
							// The status row's first child is cast to TextView and used as the
							// status icon, turned green on check-in.
							statusLayout.setVisibility(View.VISIBLE);
							status.setText("Checked-In");
							statusDate
									.setText(PaymentUtils
											.getFormatedDateForeventsdates(checkin.time));

							((TextView) statusLayout.getChildAt(0))
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.check_green));
						}
					});
				}

			});

			checkoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					final Handler handler = new Handler();

					handler.post(new Runnable() {

						@Override
						public void run() {
							EventAttendeeCheckin checkin = new EventAttendeeCheckin();

							checkin.attid = attendee.attid;
							checkin.eid = attendee.eid;
							// Same steps as check-in, with "false" in the record and "0" on the
							// attendee.
							checkin.status = "false";
							checkin.time = SwiperAppUtils
									.getCurrentTimeStamp();
							checkinRepo.InsertCheckinRecord(checkin);

							attendee.isCheckIn = "0";
							attendee.LastCheckTime = checkin.time;

							attendeeRepo.InsertEventAttendee(attendee);

							((Button) v).setText("Checked-Out");
							((Button) v).setTextColor(getResources()
									.getColor(R.color.orangeforattendee));
							((Button) v)
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.checkoutattendee_bg));

							// Restores the check-in button's label and green look, and the status
							// icon below turns red.
							checkinButton.setText("Check-In");

							checkinButton
									.setTextColor(getResources().getColor(
											R.color.greenforattendee));
							checkinButton
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.checkinattendee_bg));
							statusLayout.setVisibility(View.VISIBLE);
							status.setText("Checked-Out");
							statusDate
									.setText(PaymentUtils
											.getFormatedDateForeventsdates(checkin.time));

							((TextView) statusLayout.getChildAt(0))
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.check_red));

						}
					});

				}
			});

			checkinDeta.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Replaces the shared vector with this attendee's records, dropping whatever
					// an earlier attendee left there.
					SwiperAppUtils.checkInRecords = checkinRecordRepo.SelectChedinRecordsofAttendee(attendee.attid);

					// Sorted in place with ReverseKeyComparator, so the next screen shows them in
					// that order.
					Collections.sort(SwiperAppUtils.checkInRecords,new ReverseKeyComparator());
					
					// With no records a message is shown and the history screen is not opened.
					if(SwiperAppUtils.checkInRecords.size()==0)
					{
						showDialogMessageOK("", "No records available.");
						return;
					}
					
					Intent nextScreen = new Intent(CPEventAttendeeDetails.this,
							CPEventAttendeeCheckinDetails.class);
					
					// Passed so the history screen can fill its header with this attendee.
					nextScreen.putExtra("CPEventattendee", attendee);

					startActivity(nextScreen);
				}
			});

			// Runs after every view lookup above, since applyFonts reads those fields.
			applyFonts();
			
			// The in-content back link only forwards to the base screen's back button.
			llBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnBack.performClick();
				}
			});
			
		}
	}

	/**
	 * Sets bold or regular typefaces on the detail views. It needs the fields set by initializes
	 * and is called only on the non-expired path.
	 */
	public final void applyFonts() {

		attendeeName.setTypeface(SwiperAppUtils.boldFont);
		ticketnumber.setTypeface(SwiperAppUtils.regularFont);
		level.setTypeface(SwiperAppUtils.regularFont);
		status.setTypeface(SwiperAppUtils.regularFont);
		statusDate.setTypeface(SwiperAppUtils.regularFont);
		note.setTypeface(SwiperAppUtils.regularFont);
		checkinButton.setTypeface(SwiperAppUtils.boldFont);
		checkoutButton.setTypeface(SwiperAppUtils.boldFont);
		backButton.setTypeface(SwiperAppUtils.boldFont);
		addPaymentTV.setTypeface(SwiperAppUtils.boldFont);
		
	}
}
