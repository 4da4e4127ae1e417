/*
 * Payment-method screen where the user picks a single charge or a repeating schedule, then moves
 * on to the next checkout activity. initializes() checks the shared SwiperAppUtils state, inflates
 * the recurring_payment layout and wires the listeners. It then calls populateFromState(), which
 * applies the stored recurringSettings defaults by setting text and simulating clicks. The
 * interval field, the periodicity picker and the plan rows all feed setInstallmentNote(), which
 * writes the summary sentence and, through computeEndDate(), fills the scheduleEndDate field. On
 * Continue, applyInputsToState() copies the inputs and that date into a new
 * SwiperAppUtils.selectedInstallment, which stays null for a single charge.
 */
package com.jalnevo.swiper1;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.SwiperAppUtils;
import app.payment.FlaggedValue;
import app.payment.RecurringPlan;
import app.ui.ListPickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

public class Recurringpayment extends BaseMenuActivity {
	
public LinearLayout recurringLayout,intervalsLayout,onetimeLayout,recurringTimeLayout,subscriptionLayout,installmentLayout;
public TextView lockDescription;
public TextView onetimeView,recurringTimeView,subscriptionView,installmentView;
public ImageView onetimeIcon,installmentIcon,subscriptionIcon,recurringTimeIcon;	
public TextView paymentTitle,recurringTitle,perInstallmentView,defaultPctTitle,defaultInstallTitle,periodicityView;
public EditText installmentsInput;
public String selectedAccount = "";
/**
 * Mirror which radio rows are checked. recurringSelected decides whether Continue builds a plan;
 * installmentSelected picks the plan name and whether setInstallmentNote uses the recurring total
 * instead of totalAmount.
 */
public boolean recurringSelected = false, installmentSelected = false;
/**
 * Periodicity names enabled in recurringSettings, rebuilt by buildPeriodicityOptions and offered
 * by the picker dialog.
 */
public Vector<String> periodicityOptions ;
/**
 * Last number parsed from installmentsInput, written by both the editor-action handler and the
 * text watcher.
 */
public double interval ;
/**
 * End date as MM/DD/YYYY text from the last setInstallmentNote call, empty when no dated schedule
 * was computed; applyInputsToState copies it into the plan.
 */
public String scheduleEndDate = "";
/**
 * Root of the inflated recurring_payment layout; every view field is looked up inside it.
 */
public LinearLayout inflatedView;

@Override
 public void onBackPressed(){
	// Clears any plan built on this screen so it does not stay in the shared state when the user
	// leaves backwards.
	SwiperAppUtils.selectedInstallment = null;
	super.onBackPressed();
 }
	@Override
	public void initializes() {
		// Leaves the flow at once when there is no account, a sync is pending, or recurring
		// payments are absent or switched off; none of the setup below runs then.
		if(SwiperAppUtils.userAccount == null || SwiperAppUtils.userAccount.accountId == null || SwiperAppUtils.isSyncRequired 
			|| SwiperAppUtils.recurringSettings == null || !SwiperAppUtils.recurringSettings.recurringPaymentOn){
			finishTransaction();
		}
		else{
			// Starts with no plan; one is only created when Continue is pressed with the recurring
			// option chosen.
			SwiperAppUtils.selectedInstallment = null;
			
			btnBack.setVisibility(View.VISIBLE);
			subTitleLayout.setVisibility(View.VISIBLE);
			subTitleView.setVisibility(View.GONE);
			subTitleTotalView.setVisibility(View.VISIBLE);
			// These two visibilities are provisional; the orientation check further down sets them
			// again.
			mainScrollView.setVisibility(View.VISIBLE);
			middleLayout.setVisibility(View.GONE);
			btnNext.setVisibility(View.VISIBLE);
			saveChangesLayout.setVisibility(View.VISIBLE);
			
			((TextView)saveButtonLayout.getChildAt(0)).setVisibility(View.VISIBLE);
			((TextView)saveButtonLayout.getChildAt(1)).setText("Continue");
			btnBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SwiperAppUtils.selectedInstallment = null;
					finish();
				}
			});
			// Routes the save bar through btnNext so both buttons share the same validation and
			// navigation.
			saveButtonLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnNext.performClick();
				}
			});
			btnNext.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// The recurring path needs a periodicity and, unless the schedule is
					// indefinite, at least 2 intervals; either failure shows a dialog and stays on
					// this screen.
					if(recurringSelected){
						if(periodicityView.getText().toString().equalsIgnoreCase("")){
							showDialogMessageOK(null, getResources().getString(R.string.pcErrorOptionMsg2));
							return;
						}
						else if(!SwiperAppUtils.recurringSettings.setToIndefinite && (installmentsInput.getText().toString().equalsIgnoreCase("") || Integer.parseInt(installmentsInput.getText().toString()) < 2)){
							showDialogMessageOK(getResources().getString(R.string.intervalTitle), getResources().getString(R.string.intervalErrorOptionMsg2));
							installmentsInput.setText("");
							return;
						}
						else{
							// A fresh plan must exist before applyInputsToState, which writes into
							// SwiperAppUtils.selectedInstallment directly.
							SwiperAppUtils.selectedInstallment = new RecurringPlan();
							applyInputsToState();
							// The terms screen is inserted only when terms are enabled; otherwise
							// the flow goes straight to manual entry.
							if(!SwiperAppUtils.termsSettings.isEnable()){
								intent = new Intent(Recurringpayment.this, ManualEntryICActivity.class);
								intent.putExtra("selectedAccount", selectedAccount);
								Log.e("called","ManualEntryICActivity");
							}else{
								intent = new Intent(Recurringpayment.this, QuestionsandTerms.class);
								intent.putExtra("selectedAccount", selectedAccount);
							}
						}
					}
					else{
						// Single charge: make sure no earlier plan is carried forward.
						SwiperAppUtils.selectedInstallment = null;
						if(!SwiperAppUtils.termsSettings.isEnable()){
							intent = new Intent(Recurringpayment.this, ManualEntryICActivity.class);
							intent.putExtra("selectedAccount", selectedAccount);
							Log.e("called","ManualEntryICActivity");
						}else{
							intent = new Intent(Recurringpayment.this, QuestionsandTerms.class);
							intent.putExtra("selectedAccount", selectedAccount);
						}
					}

					startActivity(intent);
					overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
					
				}
			});
			
			slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
			
			subTitleTotalView.setText("Total: " + SwiperAppUtils.getTwoDecimalPlacesValueCurrency(SwiperAppUtils.totalAmount.doubleValue()));
			
			inflatedView = (LinearLayout)layoutInflater.inflate(R.layout.recurring_payment,null);
			
			// Portrait hosts the form in middleLayout and hides the scroll view; landscape adds it
			// to bodyLayout with the scroll view visible.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				mainScrollView.setVisibility(View.GONE);
				middleLayout.setVisibility(View.VISIBLE);
				middleLayout.addView(inflatedView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			}
			else{
				mainScrollView.setVisibility(View.VISIBLE);
				middleLayout.setVisibility(View.GONE);
				bodyLayout.addView(inflatedView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			}
						
			recurringLayout = (LinearLayout)inflatedView.findViewById(R.id.llRecurring);
			intervalsLayout = (LinearLayout)inflatedView.findViewById(R.id.llIntervals);
			lockDescription = (TextView)inflatedView.findViewById(R.id.tvLockdescription);
			periodicityView = (TextView)inflatedView.findViewById(R.id.tvPeriodicity);
			paymentTitle = (TextView)inflatedView.findViewById(R.id.tvPaymentTitle);
			recurringTitle = (TextView)inflatedView.findViewById(R.id.tvRrecurringtitle);
			installmentsInput = (EditText)inflatedView.findViewById(R.id.etrecurringinstallments);
			perInstallmentView = (TextView)inflatedView.findViewById(R.id.tvperinstallment);
			defaultPctTitle = (TextView)inflatedView.findViewById(R.id.tvDefaultPCTitle);
			defaultInstallTitle = (TextView)inflatedView.findViewById(R.id.tvDefaultInstalTitle);
			
			onetimeLayout = (LinearLayout)inflatedView.findViewById(R.id.llOnetime);
			recurringTimeLayout = (LinearLayout)inflatedView.findViewById(R.id.llRecurringtime);
			subscriptionLayout = (LinearLayout)inflatedView.findViewById(R.id.llSubscription);
			installmentLayout = (LinearLayout)inflatedView.findViewById(R.id.llInstallment);
			
			onetimeIcon = (ImageView)inflatedView.findViewById(R.id.ivOnetime);
			recurringTimeIcon = (ImageView)inflatedView.findViewById(R.id.ivRecurringtime);
			subscriptionIcon = (ImageView)inflatedView.findViewById(R.id.ivSubscription);
			installmentIcon = (ImageView)inflatedView.findViewById(R.id.ivInstallment);
			
			installmentView = (TextView)inflatedView.findViewById(R.id.tvinstallment);
			onetimeView = (TextView)inflatedView.findViewById(R.id.tvOnetime);
			subscriptionView = (TextView)inflatedView.findViewById(R.id.tvSubscription);
			recurringTimeView = (TextView)inflatedView.findViewById(R.id.tvRecurringtime);
			
			lockDescription.setTypeface(SwiperAppUtils.regularFont);
			lockDescription.setVisibility(View.INVISIBLE);
			periodicityView.setTypeface(SwiperAppUtils.regularFont);
			installmentView.setTypeface(SwiperAppUtils.regularFont);
			onetimeView.setTypeface(SwiperAppUtils.regularFont);
			subscriptionView.setTypeface(SwiperAppUtils.regularFont);
			recurringTimeView.setTypeface(SwiperAppUtils.regularFont);
			paymentTitle.setTypeface(SwiperAppUtils.boldFont);
			recurringTitle.setTypeface(SwiperAppUtils.boldFont);
			defaultPctTitle.setTypeface(SwiperAppUtils.boldFont);
			defaultInstallTitle.setTypeface(SwiperAppUtils.boldFont);
			perInstallmentView.setTypeface(SwiperAppUtils.regularFont);
			
			
			// Hidden until the recurring option is chosen; the last click in populateFromState
			// sets its final state.
			recurringLayout.setVisibility(View.INVISIBLE);
			
			// The one-time and recurring rows act as a two-way radio pair: each click swaps the
			// checkbox icons and recurringSelected.
			onetimeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					onetimeIcon.setBackgroundResource(R.drawable.checkbox_on);
					recurringTimeIcon.setBackgroundResource(R.drawable.checkbox_off);					
					recurringLayout.setVisibility(View.INVISIBLE);
					recurringSelected = false;
				}
			});
			
			recurringTimeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					recurringLayout.setVisibility(View.VISIBLE);
					onetimeIcon.setBackgroundResource(R.drawable.checkbox_off);
					recurringTimeIcon.setBackgroundResource(R.drawable.checkbox_on);
					recurringSelected = true;
				}
			});
			
			// Installment and subscription rows form a second radio pair; each recomputes the
			// summary when both an interval count and a periodicity are present, and hides it
			// otherwise.
			installmentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					installmentIcon.setBackgroundResource(R.drawable.checkbox_on);
					subscriptionIcon.setBackgroundResource(R.drawable.checkbox_off);
					installmentSelected = true;
					
					if(installmentsInput.getText().toString().equalsIgnoreCase("") || periodicityView.getText() == null || (periodicityView.getText()!=null && periodicityView.getText().toString().equalsIgnoreCase(""))){
						perInstallmentView.setVisibility(View.INVISIBLE);
					}
					else{
						perInstallmentView.setVisibility(View.VISIBLE);
						// installments are capped at 998; 999 is reserved for open-ended schedules
						if(installmentsInput.getText()!=null && !installmentsInput.getText().toString().trim().equalsIgnoreCase("") && Double.parseDouble(installmentsInput.getText().toString()) > 998){
							installmentsInput.setText("998");
						}
						setInstallmentNote(perInstallmentView, (installmentsInput.getText()==null||installmentsInput.getText().toString().trim().equalsIgnoreCase(""))?0:Double.parseDouble(installmentsInput.getText().toString()), periodicityView.getText().toString());
					}
				}
			});
			
			subscriptionLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					installmentIcon.setBackgroundResource(R.drawable.checkbox_off);
					subscriptionIcon.setBackgroundResource(R.drawable.checkbox_on);
					// Subscription skips the 998 clamp, so a typed 999 survives and
					// setInstallmentNote renders it as charging until cancelled.
					installmentSelected = false;
					
					if(installmentsInput.getText().toString().equalsIgnoreCase("") || periodicityView.getText() == null || (periodicityView.getText()!=null && periodicityView.getText().toString().equalsIgnoreCase(""))){
						perInstallmentView.setVisibility(View.INVISIBLE);
					}
					else{
						perInstallmentView.setVisibility(View.VISIBLE);
						setInstallmentNote(perInstallmentView, (installmentsInput.getText()==null||installmentsInput.getText().toString().trim().equalsIgnoreCase(""))?0:Double.parseDouble(installmentsInput.getText().toString()), periodicityView.getText().toString());
					}
				}
			});
			
			((LinearLayout)periodicityView.getParent()).setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					
					periodicityView.performClick();
				}
			});
			
			// Opens the picker with the current options; the parent row's listener forwards its
			// clicks here so the whole row is tappable.
			periodicityView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					showPeriodicityDialog(periodicityOptions, periodicityView);
				}
			});
			
			// On the keyboard Done action, values of 1 or less are rejected with a dialog and
			// cleared; the action is consumed and the keyboard is hidden.
			installmentsInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
	
				@Override
				public boolean onEditorAction(TextView v,int actionId,KeyEvent event){
					switch(actionId){
						case EditorInfo.IME_ACTION_DONE:
							if(v.getText()!=null && !v.getText().toString().equalsIgnoreCase("")){
								interval = Double.parseDouble(v.getText().toString());
								
								if(interval <= 1){
									showDialogMessageOK(getResources().getString(R.string.intervalTitle), 
											getResources().getString(R.string.intervalErrorOptionMsg2));
									installmentsInput.setText("");
								}
							}
							hideKeyboard(v);
							return true;
						default:
							return false;
					}
				}
			});
			
			// Runs on every edit, including the setText calls made by this class, so each clamp or
			// clear below re-enters afterTextChanged once more.
			installmentsInput.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
		
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
				}
				
				@Override
				public void afterTextChanged(Editable s) {

					try{
						// Empty or non-numeric text throws here and lands in the catch, which
						// blanks the summary; clearing the field relies on this path.
						interval = Double.parseDouble(installmentsInput.getText().toString());
						// For installments 999 is rewritten to 998 and the method returns; the
						// setText re-fires this watcher with 998, which then updates the summary.
						if(interval == 999 && installmentSelected){
							installmentsInput.setText("998");
							return;
						}
						
						// Values under 1, e.g. 0, are cleared; the re-fired watcher parses an
						// empty string and ends in the catch.
						if(interval < 1){
							showDialogMessageOK(null, getResources().getString(R.string.intervalErrorOptionMsg2));
							installmentsInput.setText("");
						}
						
						// A value of exactly 1 passes the check above but still hides the summary
						// here.
						if(installmentsInput.getText().toString().equalsIgnoreCase("") || periodicityView.getText() == null || (periodicityView.getText()!=null && periodicityView.getText().toString().equalsIgnoreCase(""))
								|| (interval <= 1)){
							perInstallmentView.setVisibility(View.INVISIBLE);
						}
						else{
							perInstallmentView.setVisibility(View.VISIBLE);
							// Periodicity is lower-cased here; setInstallmentNote lower-cases
							// again and computeEndDate compares case-insensitively.
							setInstallmentNote(perInstallmentView, interval, periodicityView.getText().toString().toLowerCase());
						}
					}
					catch(Exception e){
						perInstallmentView.setText("");
					}
				}
			});
			
			// Must run after all listeners are attached, because it drives the form through
			// setText and performClick.
			populateFromState();
		}
	}
	@Override
	public void loadData() {
				
	}
	
	/**
	 * Rebuilds the picker list from recurringFrequencyNames, keeping each name whose flag at the
	 * same index is enabled, so opt needs at least as many entries as that array. The current
	 * periodicity text and tag are cleared as well, so callers set any default afterwards.
	 */
	public final void buildPeriodicityOptions(FlaggedValue[] opt)
	{
		periodicityView.setText("");
		periodicityView.setTag(null);
		
		periodicityOptions = new Vector<String>();
		for(int i = 0; i < SwiperAppUtils.recurringFrequencyNames.length; i++)
		{
			if(opt[i].enabled)
					periodicityOptions.add(SwiperAppUtils.recurringFrequencyNames[i]);
		}
	}
	
	/**
	 * Shows a single-choice list preselected by the view's tag; choosing an item stores it as both
	 * tag and text, closes the dialog and refreshes the summary with the current interval count,
	 * or 0 when the field is empty.
	 */
	public final void showPeriodicityDialog(Vector<String> items, final TextView v)
	{
		final ListPickerDialog listDlg = new ListPickerDialog(this,
									getResources().getString(R.string.manual_periodicity), true);
		
		listDlg.setSingleChoiceItems(items, v.getTag(), new ListPickerDialog.OnSelectListener() {
			
			@Override
			public void onClick(ListPickerDialog dialog, Object selected) {
				String choice = (String)selected;
				v.setTag(choice);
				v.setText(choice.toString());
				dialog.dismiss();
				
				setInstallmentNote(perInstallmentView, (installmentsInput.getText()==null||installmentsInput.getText().toString().trim().equalsIgnoreCase(""))?0:Double.parseDouble(installmentsInput.getText().toString()), choice);
			}
		});
		
		listDlg.show();

	}
	
	/**
	 * Builds the summary sentence for a schedule and stores its end date in scheduleEndDate. value
	 * is the interval count, forced to 999 for indefinite settings. The amount stays 0.0 for 0 or
	 * 1; subscriptions charge totalAmount each time, installments read recurringTotal after
	 * getReceiptTotalAmountRecurring is called with the count. Values 0 and 1 leave the text empty
	 * while the view is still made visible.
	 */
	public void setInstallmentNote(TextView perInstallmentView, double value, String choice){
		
		String orig = choice.toLowerCase();		
		String retVal = "";
		perInstallmentView.setVisibility(View.VISIBLE);
		// Reset first so a stale date never survives a call that computes none, such as the 999
		// case.
		scheduleEndDate = "";
				
		// 999 marks a schedule that runs until cancelled
		if(SwiperAppUtils.recurringSettings.setToIndefinite){
			value = 999;
		}
		double paymentAmount = 0.0;
		if(value != 0 && value != 1){
			if(!installmentSelected){
				paymentAmount = SwiperAppUtils.totalAmount;
			}
			else{
				SwiperAppUtils.getReceiptTotalAmountRecurring(SwiperAppUtils.additionalPayment.paymentOn,(int)value);
				paymentAmount = SwiperAppUtils.recurringTotal;
			}
		}

		// 999 gets no end date; a finite count, e.g. 4 with "week", reads "every week for 4
		// intervals until" followed by the date from computeEndDate.
		if(value == 999){
			retVal = "Charge " + SwiperAppUtils.getTwoDecimalPlacesValueCurrency(paymentAmount) + " every " + orig + " until cancelled.";
		}
		else if(value > 1){
			scheduleEndDate = computeEndDate(orig, value);
			
			retVal = "Charge " + SwiperAppUtils.getTwoDecimalPlacesValueCurrency(paymentAmount) + " every " + orig + " for " + ((int)value) + " intervals until " + scheduleEndDate + ".";
		}
		
		perInstallmentView.setText(retVal);
	}
	
	/**
	 * Returns the date of the last charge as MM/DD/YYYY, counting today as the first charge, or an
	 * empty string for an unrecognised periodicity or when no calendar could be built. Month-based
	 * periods add whole years and leftover months, then clamp the day to the target month's
	 * length; week-based periods walk forward month by month.
	 */
	public final String computeEndDate(String periodicity, double inputValue)
	{
		String res = "";
		GregorianCalendar calc = null;
		Calendar c = Calendar.getInstance();
		int curMonth = c.get(Calendar.MONTH);
		int curYear = c.get(Calendar.YEAR);
		int curDay = c.get(Calendar.DAY_OF_MONTH);
		
		// Today is the first payment, so n intervals end n - 1 periods from now.
		inputValue = inputValue - 1;
		
		if(periodicity.equalsIgnoreCase("month"))
		{
			try
			{
				// Example: month index 11, day 31, value 3: inputValue 2 adds 0 years and 2
				// months, giving month 13, which wraps to month 1 of the next year; the day is
				// then clamped to that February's 28 or 29.
				curYear += (int)(inputValue / 12);
				curMonth += (int)(inputValue % 12);

				if(curMonth > 11)
				{
					curMonth = curMonth - 12;
					curYear++;
				}

				// Clamping keeps a lenient GregorianCalendar from rolling an overflowing day into
				// the following month.
				curDay = Math.min(curDay, new GregorianCalendar(curYear, curMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
				calc = new GregorianCalendar(curYear, curMonth, curDay);
			}
			catch (Exception ex)
			{

			}
		}
		else if(periodicity.equalsIgnoreCase("2 months"))
		{
			try
			{
				// Six two-month steps make a year: e.g. inputValue 7 adds 1 year and (14 % 12) = 2
				// months.
				curYear += (int)(inputValue / 6);
				curMonth += (int)((inputValue * 2) % 12);

				if(curMonth > 11)
				{
					curMonth = curMonth - 12;
					curYear++;
				}

				curDay = Math.min(curDay, new GregorianCalendar(curYear, curMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
				calc = new GregorianCalendar(curYear, curMonth, curDay);
			}
			catch (Exception ex)
			{

			}
		}
		else if(periodicity.equalsIgnoreCase("quarter"))
		{
			try
			{
				// Four quarters make a year; leftover quarters add 3 months each, e.g. inputValue
				// 5 adds 1 year and 3 months.
				curYear += (int)(inputValue / 4);
				curMonth += (int)((inputValue * 3) % 12);

				if(curMonth > 11)
				{
					curMonth = curMonth - 12;
					curYear++;
				}

				curDay = Math.min(curDay, new GregorianCalendar(curYear, curMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
				calc = new GregorianCalendar(curYear, curMonth, curDay);
			}
			catch (Exception ex)
			{

			}
		}
		else if(periodicity.equalsIgnoreCase("6 months"))
		{
			try
			{
				// Two half-years make a year; an odd leftover adds 6 months.
				curYear += (int)(inputValue / 2);
				curMonth += (int)((inputValue * 6) % 12);

				if(curMonth > 11)
				{
					curMonth = curMonth - 12;
					curYear++;
				}

				curDay = Math.min(curDay, new GregorianCalendar(curYear, curMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
				calc = new GregorianCalendar(curYear, curMonth, curDay);
			}
			catch (Exception ex)
			{

			}
		}
		else if(periodicity.equalsIgnoreCase("year"))
		{
			try
			{
				// Only the year moves; the clamp below turns the 29th of February into the 28th in
				// a non-leap target year.
				curYear += (int)(inputValue);

				curDay = Math.min(curDay, new GregorianCalendar(curYear, curMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
				calc = new GregorianCalendar(curYear, curMonth, curDay);
			}
			catch (Exception ex)
			{

			}
		}
		else if(periodicity.equalsIgnoreCase("2 weeks"))
		{
			// Example with value 2: daysAdd is 14; from day 25 of a 30-day month daysLeft is 5, so
			// 9 days remain, the month advances and curDay 0 + 9 gives day 9.
			int daysAdd = (int)(inputValue * 14);
			boolean cont = false;
			// step forward month by month until the remaining days fit into the current month
			do
			{
				GregorianCalendar sample = new GregorianCalendar(curYear, curMonth, 1);
				int totalDays = sample.getActualMaximum(Calendar.DAY_OF_MONTH);
				int daysLeft = totalDays - curDay;
				if(daysAdd > daysLeft)
				{
					daysAdd = daysAdd - daysLeft;
					cont = true;
					curMonth++;
					if(curMonth > 11)
					{
						curMonth -= 12;
						curYear++;
					}
					// Day 0 stands for the end of the previous month, so adding the remainder
					// lands on the right day of the new month.
					curDay = 0;
				}
				else
				{
					// When daysAdd equals daysLeft the result is the month's last day, never day 0
					// of the next.
					curDay += daysAdd;
					cont = false;
				}
			} while(cont == true);

			try
			{
				calc = new GregorianCalendar(curYear, curMonth, curDay);
			}
			catch (Exception ex)
			{

			}
		}
		else if(periodicity.equalsIgnoreCase("week"))
		{
			// Same walk as the 2-week case, with 7 days per interval.
			int daysAdd = (int)(inputValue * 7);
			boolean cont = false;
			// step forward month by month until the remaining days fit into the current month
			do
			{
				GregorianCalendar sample = new GregorianCalendar(curYear, curMonth, 1);
				int totalDays = sample.getActualMaximum(Calendar.DAY_OF_MONTH);
				int daysLeft = totalDays - curDay;
				if(daysAdd > daysLeft)
				{
					daysAdd = daysAdd - daysLeft;
					cont = true;
					curMonth++;
					if(curMonth > 11)
					{
						curMonth -= 12;
						curYear++;
					}
					curDay = 0;
				}
				else
				{
					curDay += daysAdd;
					cont = false;
				}
			} while(cont == true);

			try
			{
				calc = new GregorianCalendar(curYear, curMonth, curDay);
			}
			catch (Exception ex)
			{

			}
		}
		
		if(calc != null)
		{
			// Calendar months are 0-based, hence the + 1 for display.
			curMonth = calc.get(Calendar.MONTH) + 1;
			curYear = calc.get(Calendar.YEAR);
			curDay = calc.get(Calendar.DAY_OF_MONTH);

			// Month and day are zero-padded to two digits; the year is printed as is.
			res += "" + (curMonth < 10 ? "0" + curMonth : curMonth) + "/" + (curDay < 10 ? "0" + curDay : curDay) + "/" + curYear;
		}
		
		return res;
	}
	
	
	
	/**
	 * Copies the form into SwiperAppUtils.selectedInstallment, which must already be non-null;
	 * btnNext creates it right before calling. The plan name comes from the visible label of the
	 * chosen row, and productCode from the periodicity text.
	 */
	public final void applyInputsToState()
	{
		String intervals = installmentsInput.getText().toString().trim();
		
		SwiperAppUtils.selectedInstallment.planName = (installmentSelected?installmentView.getText().toString().trim():subscriptionView.getText().toString().trim());
		SwiperAppUtils.selectedInstallment.productCode = periodicityView.getText().toString().trim();
		SwiperAppUtils.selectedInstallment.getPeriodicitySKU();
		
		// Indefinite schedules always get quantity 999; with an empty field and finite settings,
		// quantity keeps whatever the new RecurringPlan starts with.
		if(intervals != null && !intervals.equalsIgnoreCase("") && !SwiperAppUtils.recurringSettings.setToIndefinite)
			SwiperAppUtils.selectedInstallment.quantity = Integer.parseInt(intervals);
		else if(SwiperAppUtils.recurringSettings.setToIndefinite)
			SwiperAppUtils.selectedInstallment.quantity = 999;
		
		// The end date is copied only when a summary is showing; it is empty for the 999 case
		// anyway.
		if(perInstallmentView.getText() != null && !perInstallmentView.getText().toString().equalsIgnoreCase("")){
			SwiperAppUtils.selectedInstallment.recurringDate = scheduleEndDate;
			SwiperAppUtils.selectedInstallment.getRecurringText();
		}
	}
	
	/**
	 * Applies recurringSettings defaults to the form. Options are rebuilt before the default
	 * periodicity is set, because the rebuild clears it, and the row clicks come after the inputs
	 * so the summary uses the defaults. The final click picks the one-time or recurring row from
	 * recurringSelected, which is false on a fresh screen, so one-time starts checked with the
	 * recurring panel hidden.
	 */
	public final void populateFromState()
	{
		if(SwiperAppUtils.recurringSettings != null)
		{
			buildPeriodicityOptions(SwiperAppUtils.recurringSettings.periodOptions);
			
			// The default method is matched against the installment row's label text, so any other
			// value selects subscription.
			if(SwiperAppUtils.recurringSettings.defaultRecurringMethod.equalsIgnoreCase(installmentView.getText().toString().trim())){
				installmentSelected=true;
			}
			else{
				installmentSelected=false;
			}
			
			periodicityView.setText(SwiperAppUtils.recurringSettings.defaultPeriodicity);
			periodicityView.setTag(SwiperAppUtils.recurringSettings.defaultPeriodicity);
			
			// A default interval of -1 leaves the field empty; the text watcher then fails to
			// parse it and blanks the summary.
			installmentsInput.setText((SwiperAppUtils.recurringSettings.defaultInterval==-1?"":SwiperAppUtils.recurringSettings.defaultInterval)+"");
			
			(!installmentSelected?subscriptionLayout:installmentLayout).performClick();
			
			// Both rows are re-enabled first so the lock below is the only thing that disables
			// them.
			installmentLayout.setEnabled(true);
			subscriptionLayout.setEnabled(true);
			
			// With locked options the plan type is fixed, while periodicity and interval are fixed
			// only when a default exists for them.
			if(SwiperAppUtils.recurringSettings.lockOptions){
				lockDescription.setVisibility(View.VISIBLE);
				installmentLayout.setEnabled(false);
				subscriptionLayout.setEnabled(false);
				if(!SwiperAppUtils.recurringSettings.defaultPeriodicity.equalsIgnoreCase(""))
				{
					periodicityView.setEnabled(false);
					((LinearLayout)periodicityView.getParent()).setEnabled(false);
				}else{
					periodicityView.setEnabled(true);
					((LinearLayout)periodicityView.getParent()).setEnabled(true);
				}
				if(SwiperAppUtils.recurringSettings.defaultInterval!=-1){
					installmentsInput.setClickable(false);
					installmentsInput.setEnabled(false);
				}
			}
			
			// Indefinite schedules hide the interval entry and the installment option, leaving
			// only subscription selectable.
			if(SwiperAppUtils.recurringSettings.setToIndefinite)
			{
				intervalsLayout.setVisibility(View.INVISIBLE);
				installmentLayout.setEnabled(false);
				installmentLayout.setVisibility(View.INVISIBLE);
			}
			else
			{
				intervalsLayout.setVisibility(View.VISIBLE);
			}
		}
		(!recurringSelected?onetimeLayout:recurringTimeLayout).performClick();
	}
}
