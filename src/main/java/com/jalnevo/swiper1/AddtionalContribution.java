/*
 * Shows a screen where the customer adds an extra contribution to the cart total, either by
 * tapping one of up to four preset rows built from SwiperAppUtils.additionalPayment.contributions
 * or by typing an amount. Both paths write the chosen amount into the shared
 * SwiperAppUtils.baseAmount and call updateBottomFields, which recomputes totals through
 * getReceiptTotalAmount and refreshes the summary rows. SwiperAppUtils.customerNote holds the tag
 * of the selected preset; typing clears it and tapping a preset clears the typed field, so only
 * one input counts at a time. initializes must run first, because it binds every view the other
 * methods write to. Next, or the continue bar, then opens the result screen, or in reversal mode
 * goes through openNextScreen.
 */
package com.jalnevo.swiper1;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Limits;
import app.SwiperAppUtils;
import app.payment.Amount;

public class AddtionalContribution extends BaseMenuActivity {
	public LinearLayout contentView;
	public String selectedAccount = "";
	@Override
	public void initializes() {
		// Leaves through finishTransaction when there is no account, a sync is pending, or
		// additional payments are off. Later steps read additionalPayment without a null check, so
		// this guard has to come first.
		if(SwiperAppUtils.userAccount == null || SwiperAppUtils.userAccount.accountId == null || SwiperAppUtils.isSyncRequired || SwiperAppUtils.additionalPayment == null || !SwiperAppUtils.additionalPayment.paymentOn){
			finishTransaction();
			return;
		}
		// Outside reversal mode an empty cart closes the screen. finish() only schedules the
		// close, so the rest of initializes still runs.
		if(!SwiperAppUtils.isReversal && SwiperAppUtils.cartItems.size() == 0)
			finish();
		

		// Clearing baseAmount and customerNote before getReceiptTotalAmount(true) makes the first
		// header total come from the cart alone, with no contribution and no preset selected.
		SwiperAppUtils.baseAmount = 0.00;
		SwiperAppUtils.customerNote = "";
		SwiperAppUtils.getReceiptTotalAmount(true);

		// The selected account is passed unchanged to whichever screen opens next.
		selectedAccount = getIntent().getExtras().getString("selectedAccount");
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setVisibility(View.GONE);
		subTitleTotalView.setVisibility(View.VISIBLE);
		subTitleTotalView.setText("Total: "+SwiperAppUtils.currencySymbol+ SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalAmount));
		btnNext.setVisibility(View.VISIBLE);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SwiperAppUtils.isReversal)
				{
					// In reversal mode a zero contribution only shows the enter-amount alert, and
					// a positive one continues through openNextScreen. A negative value matches
					// neither branch, so nothing happens.
					if(SwiperAppUtils.baseAmount!=null&&SwiperAppUtils.baseAmount==0.00)
					{
						showCustomDialog(AddtionalContribution.this, getResources().getString(R.string.alert), getResources().getString(R.string.alrtPleaseEnteramount),getResources().getString(R.string.okalertbutton), "", "ok", false);
					}
					else if(SwiperAppUtils.baseAmount!=null&&SwiperAppUtils.baseAmount>=0.00)
					{
						openNextScreen();
					}
					
				}	
				else
				{
					// Outside reversal mode the contribution is copied into additionalPayment.amountValue
					// before the result screen opens, and no zero check is made.
					SwiperAppUtils.additionalPayment.amountValue = SwiperAppUtils.baseAmount;
					Intent intent = new Intent(AddtionalContribution.this, TransactionResultActivity.class);
					intent.putExtra("selectedAccount", selectedAccount);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
				}
				
			}
		});
		saveChangesLayout.setVisibility(View.VISIBLE);
		((TextView)saveButtonLayout.getChildAt(0)).setVisibility(View.VISIBLE);
		((TextView)saveButtonLayout.getChildAt(1)).setText(getResources().getString(R.string.continuetext));
		// The continue bar just clicks btnNext, so both controls share one check and one routing
		// path.
		saveButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnNext.performClick();
			}
		});

		getResources().getConfiguration();
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		middleLayout.setVisibility(View.VISIBLE);
		mainScrollView.setVisibility(View.GONE);
		// The contribution layout goes into middleLayout while the scroll view is hidden, so it
		// takes the place of the base activity's scrolling body.
		contentView = (LinearLayout) layoutInflater.inflate(R.layout.additional_contribution, null);
		middleLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		taxLayout = (LinearLayout) contentView.findViewById(R.id.llTaxTotal);	
		taxDeductibleLayout = (LinearLayout) contentView.findViewById(R.id.llTaxDedTotal);
		surchargeLayout = (LinearLayout) contentView.findViewById(R.id.llResultSurcharge);
		subTotalView = (TextView) contentView.findViewById(R.id.tvResultSubTotal);
		additionalContriView = (TextView) contentView.findViewById(R.id.tvAdditionalContri);
		taxView = (TextView) contentView.findViewById(R.id.tvResultTax);
		surchargeView = (TextView) contentView.findViewById(R.id.tvResultSurcharge);		
		totalView = (TextView) contentView.findViewById(R.id.tvResultTotal);
		// Some views are looked up on the activity rather than on contentView. They resolve only
		// because contentView was already added to middleLayout above.
		amountField = (EditText) findViewById(R.id.etEnterAmount);
		contributionTitle = (TextView) contentView.findViewById(R.id.tvAdditonalContributionTitle);
		taxDeductibleView = (TextView) contentView.findViewById(R.id.tvResultTaxDeductuble);

		inputMethodManager2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		subTotalTitleView = (TextView) findViewById(R.id.tvResultSubTotalTitle);
		additionalContriTitleView = (TextView) findViewById(R.id.tvAdditionalContriTitle);
		taxDeductibleTitleView = (TextView) findViewById(R.id.tvResultTaxDeductubleTitle);
		taxTitleView = (TextView) findViewById(R.id.tvResultTaxTitle);		
		surchargeTitleView = (TextView) findViewById(R.id.tvResultSurchargeTitle);
		totalTitleView = (TextView) contentView.findViewById(R.id.tvResultTotalTitle);
		
		cancelButton = (Button)findViewById(R.id.btnCancel);
		// In reversal mode the Cancel button's row is hidden. Otherwise Cancel behaves like the
		// back button.
		boolean isReversal = (!SwiperAppUtils.isReversal) ? false : true;
		LinearLayout buttonLayout = (LinearLayout) cancelButton.getParent();
		
		if (isReversal) 
			buttonLayout.setVisibility(View.GONE);
        else
        	buttonLayout.setVisibility(View.VISIBLE);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnBack.performClick();
			}
		});
		
		// Store and payment settings decide which summary rows are visible. The surcharge row is
		// also hidden when feeAmount is zero.
		if(!SwiperAppUtils.storeSettings.salesTaxOn)
			taxLayout.setVisibility(View.GONE);
		if(!SwiperAppUtils.storeSettings.salesTaxDedOn)
			taxDeductibleLayout.setVisibility(View.GONE);
		if(!SwiperAppUtils.additionalPayment.surchargeOn || SwiperAppUtils.feeAmount == 0)
			surchargeLayout.setVisibility(View.GONE);
		else
			surchargeLayout.setVisibility(View.VISIBLE);
		if(SwiperAppUtils.additionalPayment.surchargeItemOn)
			surchargeTitleView.setText(SwiperAppUtils.additionalPayment.surchargeTitle + ":");
		
		amountField.setHint("Enter "+SwiperAppUtils.currencySymbol+" amount");
		// The length filter limits typed input to 8 characters, for example "99999.99".
		// AmountTextWatcher then clamps the value to Limits.maxAmount.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(8);
		amountField.setFilters(FilterArray);
		amountField.addTextChangedListener(new AmountTextWatcher(amountField));

		LinearLayout additionalOptions = (LinearLayout) contentView.findViewById(R.id.llAdditonalOptions);
		amountFields[0] = (LinearLayout) contentView.findViewById(R.id.llAmountField1);
		amountFields[1] = (LinearLayout) contentView.findViewById(R.id.llAmountField2);
		amountFields[2] = (LinearLayout) contentView.findViewById(R.id.llAmountField3);
		amountFields[3] = (LinearLayout) contentView.findViewById(R.id.llAmountField4);
		amountFields[0].setTag("btn1");
		amountFields[1].setTag("btn2");
		amountFields[2].setTag("btn3");
		amountFields[3].setTag("btn4");

		buildAmountOptions();
		// A non-empty default amount is typed into amountField, so the watcher applies it as
		// baseAmount. If the text does not parse, it is ignored and the field stays empty.
		if(!SwiperAppUtils.additionalPayment.defaultAmount.equalsIgnoreCase(""))
		{
			try{			
			amountField.setText(SwiperAppUtils.getTwoDecimalPlacesValue(Double.parseDouble(SwiperAppUtils.additionalPayment.defaultAmount)));
			}catch (Exception e) {
				
			}
		}
		btnNext.setEnabled(true);		
		if(!SwiperAppUtils.additionalPayment.title.equalsIgnoreCase(""))
			additionalContriTitleView.setText(SwiperAppUtils.additionalPayment.title+ ":");
		// Fills the summary rows and sets the fonts once all views are bound.
		updateBottomFields();
		applyTypefaces();
	}

	@Override
	public void loadData() {

	}

	public LinearLayout taxLayout;
	public LinearLayout taxDeductibleLayout;
	public LinearLayout surchargeLayout;
	public TextView subTotalView;
	public TextView additionalContriView;
	public TextView taxView;
	public TextView taxDeductibleView;
	public TextView surchargeView;
	public TextView totalView;

	public TextView subTotalTitleView;
	public TextView additionalContriTitleView;
	public TextView taxDeductibleTitleView;
	public TextView taxTitleView;
	public TextView surchargeTitleView;
	public TextView totalTitleView;

	public EditText amountField;
	public InputMethodManager inputMethodManager2;

	/**
	 * Gets the input method service again and hides the soft keyboard for the window that holds
	 * view.
	 */
	public void hiddenKeyboard(View view) 
	{
		inputMethodManager2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager2.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Recomputes the shared totals, then shows the subtotal as subtotalAmount minus baseAmount so
	 * the contribution sits on its own line. For example, subtotalAmount 55.00 with baseAmount
	 * 5.00 shows a subtotal of 50.00 and a contribution of 5.00.
	 */
	public final void updateBottomFields() {
		SwiperAppUtils.getReceiptTotalAmount(true);
		
		subTotalView.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.subtotalAmount - SwiperAppUtils.baseAmount));
		additionalContriView.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.baseAmount));
		taxDeductibleView.setText(SwiperAppUtils.currencySymbol+ SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalTaxDeductible));
		taxView.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalTax));
		subTitleTotalView.setText("Total: "+SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalAmount));
		totalView.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalAmount));
		surchargeView.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.feeAmount));
	}

	/**
	 * The four preset rows, in layout order. The click handler and the text watcher reset the
	 * backgrounds of all four.
	 */
	public LinearLayout[] amountFields = new LinearLayout[4];

	/**
	 * Fills the preset buttons from additionalPayment.contributions. Index i addresses amountFields, so
	 * more than four entries would run past the array.
	 */
	public final void buildAmountOptions() {
		contributionTitle.setText(""+SwiperAppUtils.additionalPayment.title);
		for (int i = 0; i < SwiperAppUtils.additionalPayment.contributions.size(); i++) {
			Amount amount = SwiperAppUtils.additionalPayment.contributions.get(i);
			// Each row's tag starts as "No i" and is replaced by the percentage tag in percent
			// mode. The tag is therefore non-empty in both modes, and a click can select the row.
			amountFields[i].setTag("No " + i);
			((TextView)amountFields[i].getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
			((TextView)amountFields[i].getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
			if (SwiperAppUtils.additionalPayment.optInPerOn)
			{
				((TextView)amountFields[i].getChildAt(0)).setText(SwiperAppUtils.getTwoDecimalPlacesValue(amount.amount)+"%");
				// In percent mode the offered amount is that percentage of the subtotal excluding
				// the contribution. For example, 10% of 50.00 is 5.00, and with rounding on, 12.5%
				// of 50.00 gives 6.25, which Math.round makes 6.00.
				Double opt=(SwiperAppUtils.subtotalAmount- SwiperAppUtils.baseAmount)*amount.amount/(100);
				// Percentage option tag: "true;<rounded>;<percent>"
				String Value;
				if(SwiperAppUtils.additionalPayment.roundedOptOn)
				{
					opt = (double)(Math.round(opt));
					Value = "true"+";true";
				}
				else
				{
					Value = "true"+";false";
				}
				Value = Value+";"+amount.amount;
				((TextView)amountFields[i].getChildAt(1)).setText(SwiperAppUtils.currencySymbol+SwiperAppUtils.getTwoDecimalPlacesValue(opt));
				amountFields[i].setTag(Value);
			}
			else
			{
				((TextView)amountFields[i].getChildAt(0)).setVisibility(View.GONE);
				((TextView)amountFields[i].getChildAt(1)).setText(SwiperAppUtils.currencySymbol+SwiperAppUtils.getTwoDecimalPlacesValue(amount.amount));
				((TextView)amountFields[i].getChildAt(1)).setTag("");
			}
			amountFields[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the row that is already selected clears customerNote, which
					// deselects it. Any other click stores that row's tag as the selection.
					if(v.getTag()!=null&&!v.getTag().toString().equalsIgnoreCase(""))
					{
						if(SwiperAppUtils.customerNote==v.getTag().toString())
							SwiperAppUtils.customerNote = "";
						else
						SwiperAppUtils.customerNote = v.getTag().toString();
					}
					// Every background is reset first, so at most one row ends up highlighted.
					for(int i=0;i<4;i++)
					{
						amountFields[i].setBackgroundResource(R.drawable.btn_for_addcontri);
					}
					if(!SwiperAppUtils.customerNote.equalsIgnoreCase(""))
					{
						LinearLayout selectedField = (LinearLayout) v;
								selectedField.setBackgroundResource(R.drawable.btn_for_addcontri_h);
							// The amount is read back from the row's displayed text, taking what
							// follows the currency symbol. For example, "$5.00" gives "5.00".
							String temp = ((TextView)selectedField.getChildAt(1)).getText().toString().trim();
							String amount = temp.substring(temp.indexOf(SwiperAppUtils.currencySymbol)+1, temp.length());
							// Writing "0.00" makes the watcher empty the field and set amount to
							// 0.0. The follow-up empty-text call is ignored because a preset is
							// now selected, so the baseAmount set just below remains.
							amountField.setText("0.00");
							try
							{
								SwiperAppUtils.baseAmount = Double.parseDouble(amount);
								if(SwiperAppUtils.baseAmount > 0.00)
									SwiperAppUtils.baseAmount = SwiperAppUtils.getStringFormat2(SwiperAppUtils.baseAmount);
								updateBottomFields();
							}
							catch (Exception e) {
								SwiperAppUtils.baseAmount = 0.0;
								updateBottomFields();
							}
					} else {								
							// Reached only when a preset is deselected. The contribution falls
							// back to the last typed amount, which the earlier "0.00" write set to
							// 0.0.
							SwiperAppUtils.baseAmount = AddtionalContribution.this.amount!=0? AddtionalContribution.this.amount : 0.0;
							if(SwiperAppUtils.baseAmount > 0.00)
								SwiperAppUtils.baseAmount = SwiperAppUtils.getStringFormat2(SwiperAppUtils.baseAmount);
							updateBottomFields();
						}					
				}
			});
		}
	}
	
	/**
	 * The last amount parsed from the typed field, shared by the watcher and the preset click
	 * handler.
	 */
	public Double amount = 0.0;

	/**
	 * Parses the typed text into amount and baseAmount after every edit. Several branches call
	 * setText on the bound field, which runs afterTextChanged again with the new text, so each
	 * branch has to reach text that needs no further change.
	 */
	public class AmountTextWatcher implements TextWatcher{

		public View boundView;
		public AmountTextWatcher(View boundView){
			this.boundView = boundView;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();

			if (boundView.getId() == R.id.etEnterAmount) {
				if (text != null && !text.equalsIgnoreCase("")) {
					
					// A lone "." is cleared and counts as zero. Any other text goes straight to
					// Double.parseDouble.
					if(text.equalsIgnoreCase(".")) {
						((EditText)boundView).setText("");
						text="";
						amount=0.0;
					} else {
						amount = Double.parseDouble(text);
					}

					// "0.00" and "00" empty the field and set amount to 0.0 without touching
					// baseAmount. The empty-text call that follows resets baseAmount only when no
					// preset is selected.
					if (text.equalsIgnoreCase("0.00") || text.equalsIgnoreCase("00")) {
						((EditText)boundView).setText("");
						amount = 0.0;
					} else {
						// Typing any other value drops the preset selection.
						SwiperAppUtils.customerNote = "";
						
						if(text.contains("."))
						{				
						// Digits past the second decimal are cut off, not rounded. For example,
						// "12.345" becomes 12.34, and rewriting the field runs the watcher again
						// with that text.
						String[] amountparts = text.replace(".", ",").split(",");
						if(amountparts.length > 1 && amountparts[1].length() > 2){
							amount = Double.parseDouble(amountparts[0] + "." + amountparts[1].substring(0, 2));
							((EditText)boundView).setText(""+amount);
							((EditText)boundView).setSelection(((EditText)boundView).getText().length());
						}
						}
			    
						// Entries above Limits.maxAmount are clamped to it, and the field is
						// rewritten with two decimals.
						if(amount > Limits.maxAmount){
							amount = Limits.maxAmount;
							((EditText)boundView).setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(amount));
							((EditText)boundView).setSelection(((EditText)boundView).getText().length());
						}

						// The parsed amount becomes the contribution, and the cursor is kept at
						// the end of the text.
						SwiperAppUtils.baseAmount = amount;
						((EditText)boundView).setSelection(((EditText)boundView).getText().length());
						updateBottomFields();
						
						// Typing removes the highlight from every preset row.
						for (LinearLayout amountField : amountFields) {
							amountField.setBackgroundResource(R.drawable.btn_for_addcontri);
						}
					}
				} else {
					// Emptying the field resets the contribution to zero only when no preset is
					// selected. This keeps a preset's amount when a preset click empties the
					// field.
					if(SwiperAppUtils.customerNote.equalsIgnoreCase("")){
						amount = 0.0;
						SwiperAppUtils.baseAmount = amount;
						SwiperAppUtils.customerNote = "";
						updateBottomFields();
						for (LinearLayout amountField : amountFields) {
							amountField.setBackgroundResource(R.drawable.btn_for_addcontri);
						}
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
	}

	/**
	 * Clears selectedInstallment, then opens Recurringpayment when recurring payments are on and
	 * the total is positive. Otherwise it opens QuestionsandTerms when terms are enabled, or
	 * ManualEntryICActivity when they are not. Each screen gets selectedAccount and the same slide
	 * animation.
	 */
	public final void openNextScreen() {
		SwiperAppUtils.selectedInstallment = null;
		if (SwiperAppUtils.recurringSettings != null && SwiperAppUtils.recurringSettings.recurringPaymentOn && SwiperAppUtils.totalAmount > 0) {
			try {
				Intent intent = new Intent(this, Recurringpayment.class);
				intent.putExtra("selectedAccount", selectedAccount);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			} catch (Exception e) {

			}
		} else {
			if (!(SwiperAppUtils.termsSettings.isEnable())) {
				Intent intent1 = new Intent(AddtionalContribution.this, ManualEntryICActivity.class);
				intent1.putExtra("selectedAccount", selectedAccount);
				startActivity(intent1);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			} else {
				try {
					Intent intent = new Intent(this, QuestionsandTerms.class);
					intent.putExtra("selectedAccount", selectedAccount);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
				} catch (Exception e) {

				}    
			}
		}
	}

	public TextView contributionTitle;
	public Button cancelButton;

	/**
	 * Titles and values are bold, and the amount entry field uses the regular font.
	 */
	public final void applyTypefaces(){
		contributionTitle.setTypeface(SwiperAppUtils.boldFont);
		
		subTotalTitleView.setTypeface(SwiperAppUtils.boldFont);
		subTotalView.setTypeface(SwiperAppUtils.boldFont);

		additionalContriTitleView.setTypeface(SwiperAppUtils.boldFont);
		additionalContriView.setTypeface(SwiperAppUtils.boldFont);
		
		taxDeductibleTitleView.setTypeface(SwiperAppUtils.boldFont);
		taxDeductibleView.setTypeface(SwiperAppUtils.boldFont);

		taxTitleView.setTypeface(SwiperAppUtils.boldFont);
		taxView.setTypeface(SwiperAppUtils.boldFont);

		amountField.setTypeface(SwiperAppUtils.regularFont);

		surchargeTitleView.setTypeface(SwiperAppUtils.boldFont);
		surchargeView.setTypeface(SwiperAppUtils.boldFont);

		totalTitleView.setTypeface(SwiperAppUtils.boldFont);
		totalView.setTypeface(SwiperAppUtils.boldFont);
	}
}
