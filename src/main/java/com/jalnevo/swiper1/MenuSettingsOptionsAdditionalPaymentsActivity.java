/*
 * Edits the additional payment and surcharge settings held in SwiperAppUtils.additionalPayment.
 * initializes() inflates the screen, finds the views, attaches filters, watchers and click
 * listeners, then loads the stored values. On load it clicks the stored on/off buttons, which run
 * selectOption through setOnclickListnerToGivenButtons, and then calls updatePerOptionVisibility
 * to fill the option fields. The save listener checks the titles and then calls
 * saveAdditionalPayments, which validates, writes the global object, persists it through
 * SettingsDao, calls saveSurcharge and finishes. The inner AmountTextWatcher rewrites amount text
 * as it is typed and records parsed values in the activity's fields.
 */
package com.jalnevo.swiper1;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Limits;
import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.SettingsDao;
import app.payment.Amount;
import app.util.PaymentUtils;

import java.util.Vector;

public class MenuSettingsOptionsAdditionalPaymentsActivity extends BaseMenuActivity {
	
	/* All class level variables */
	public LinearLayout contentView, responseLayout, optionPerLayout, roundToLayout, surchargeFixedLayout, optionAmountLayout, optionsAreInLayout, taxOptionLayout, taxDedOptionLayout,skuLayout;
	/**
	 * optionForSkuLayout is read as a checkbox row: child 0 is cast to the ImageView that shows
	 * the check state and child 1 to its TextView label. separateItemLayout is shown or hidden to
	 * match that state.
	 */
	public LinearLayout optionForSkuLayout, separateItemLayout, sSkuLayout, sTaxOptionLayout, sTaxDedOptionLayout;
	/**
	 * These flags are shared by the click listeners, the load code and the save path.
	 * perOptionSelected chooses which of the two field arrays is shown, validated, filled and
	 * saved. separateItemChecked starts true and initializes sets it to true again. The save
	 * listener asks for a surcharge title only while both it and surchargeOn are true.
	 */
	public boolean roundToChecked = false, perOptionSelected = false,separateItemChecked=true;
	public Button onButton, offButton, surchargeOnButton, surchargeOffButton;
	public ImageView roundToImage, optionsAreInImage;
	public TextView paymentTitleLabel,titleLabel, defaultAmountsLabel, defaultSelectionsLabel, priceLabel, taxDeductibleLabel, surchargeTitleLabel, fixedLabel, rateLabel,skuLabel;
	public TextView sPaymentLabel, sPriceLabel, sTaxDeductibleLabel, sSkuLabel;
	public EditText paymentTitleField, skuField,defaultOptionField, sTaxPriceField ,sTaxDeductibleField,sPaymentTitleField,surchargeFixedField, surchargeRateField, taxPriceField, taxDeductibleField, sSkuField;
	/**
	 * These are two parallel sets of four fields: index i in either array maps to
	 * contributions.get(i). Only the set that matches perOptionSelected is visible at a time.
	 */
	public EditText[] defaultOptionFields = new EditText[4], defaultOptionAmountFields = new EditText[4];
	/**
	 * selectOption sets these from the on/off buttons. They keep the default true only until
	 * initializes clicks the stored buttons.
	 */
	public boolean paymentOptionOn = true, surchargeOn = true;
	/**
	 * This is created in initializes, so saving before initializes has run would find it null.
	 */
	public SettingsDao settingsStore;
	/**
	 * This holds the same Vector object as additionalPayment.contributions, so writing to its entries
	 * changes the global settings right away, before anything is saved. The code reads indexes 0
	 * to 3, so get(i) throws if the Vector has fewer than four entries.
	 */
	public Vector<Amount> additionalOptions = SwiperAppUtils.additionalPayment.contributions;
	/**
	 * Only AmountTextWatcher writes these, from the last parsed text of etDefaultOption and the
	 * four etDefaultOptionAmount fields. The save path reads the field text directly.
	 */
	public double defaultOptionValue=0.0,amount1Value=0.0,amount2Value=0.0,amount3Value=0.0,amount4Value=0.0;
	
	/* All user define methods: BEGIN */
	public final void selectOption(String optionNumber, int onOffState){
		// A null or empty optionNumber leaves option at 0, which matches no case. Integer.parseInt
		// throws NumberFormatException on text that is not a number. The button tags set by
		// setOnclickListnerToGivenButtons are "1" or "2".
		int option = 0;
		if(null != optionNumber && !optionNumber.equalsIgnoreCase("")){
			option = Integer.parseInt(optionNumber);
		}

		// Case 1 handles the payment on/off pair and case 2 the surcharge pair. Any other number
		// does nothing.
		switch(option){
		case 1:
			// Payment title
			paymentOptionOn = (onOffState == 0);
			//enable focus request
			paymentTitleField.requestFocus();
			// onOffState is 0 from the on button and 1 from the off button. So the on button shows
			// the response fields and the off button hides them, and only the visibility changes.
			if(paymentOptionOn){
				responseLayout.setVisibility(View.VISIBLE);
			} else {
				responseLayout.setVisibility(View.GONE);
			}
			// The option fields keep their entered text here; they are filled once on load.
			break;
		// This mirrors case 1 for the surcharge. Hiding surchargeFixedLayout leaves its fields'
		// text in place, but saveSurcharge ignores that text while surchargeOn is false.
		case 2:
			// Surcharge
			surchargeOn = (onOffState == 0);
			
			//enable focus request
			surchargeFixedField.requestFocus();
			
			if(surchargeOn){
				surchargeFixedLayout.setVisibility(View.VISIBLE);
			} else {
				surchargeFixedLayout.setVisibility(View.GONE);
			}
			break;
		}
	
	}
	
	/**
	 * Shows exactly one of the percent and amount layouts and refills that set from
	 * additionalOptions. Any text already typed into that set is overwritten. initializes calls it
	 * only after perOptionSelected has been loaded.
	 */
	public final void updatePerOptionVisibility(){
		if(perOptionSelected){ 
			optionPerLayout.setVisibility(View.VISIBLE);
			optionAmountLayout.setVisibility(View.GONE);
			fillAmountFields(true);
		} else {
			optionPerLayout.setVisibility(View.GONE);
			optionAmountLayout.setVisibility(View.VISIBLE);
			fillAmountFields(false);
		}
	}
	
	/**
	 * Validation runs before any global field is written, so a failed check leaves additionalPayment
	 * unchanged. The surcharge is saved in both branches, and the activity closes only when the
	 * save goes through.
	 */
	public final void saveAdditionalPayments(){

		// The loop breaks at the first empty field in the visible set. If fields 1 and 3 are
		// empty, focus goes to index 1 and one dialog is shown. The hidden set is never checked.
		boolean fieldError = false;
		/** Save Additional Payments*/
		if(paymentOptionOn){
			
			/** All response fields are mandatory **/
			
			for(int i = 0; i < 4; i++) {
				if(perOptionSelected){
					if(defaultOptionFields[i].getText().toString() == null || defaultOptionFields[i].getText().toString().trim().equalsIgnoreCase("")){
						defaultOptionFields[i].requestFocus();
						fieldError = true;
						break;
					}	
				} else {
					if(defaultOptionAmountFields[i].getText().toString() == null || defaultOptionAmountFields[i].getText().toString().trim().equalsIgnoreCase("")){
						defaultOptionAmountFields[i].requestFocus();
						fieldError = true;
						break;
					}	
				}
				
			}
			
			// Returning here also skips saveSurcharge and finish(), so surcharge edits are not
			// applied either until the payment fields pass.
			if(fieldError){
				showDialogMessageOK(null, getResources().getString(R.string.additionalpayment_AlertAllFields));
				return;
			}
			
			SwiperAppUtils.additionalPayment.paymentOn = paymentOptionOn;
			SwiperAppUtils.additionalPayment.optInPerOn = perOptionSelected;
			// roundedOptOn is saved as true only in percent mode with the round-to box ticked. In
			// amount mode it is forced to false, even if the box was ticked before switching.
			if(perOptionSelected && roundToChecked){
				SwiperAppUtils.additionalPayment.roundedOptOn = roundToChecked;
			}else{
				SwiperAppUtils.additionalPayment.roundedOptOn = false;
			}
					
			/* Check fields which are not mandatory*/
			
			if(null != paymentTitleField.getText().toString() && !paymentTitleField.getText().toString().trim().equalsIgnoreCase("")){
				SwiperAppUtils.additionalPayment.title = paymentTitleField.getText().toString().trim();
			} else {
				SwiperAppUtils.additionalPayment.title = "";
			}
			// defaultAmount is kept as trimmed text, not parsed into a number, so an empty field
			// stores "".
			if(null != defaultOptionField.getText().toString() && !defaultOptionField.getText().toString().trim().equalsIgnoreCase("")){
				SwiperAppUtils.additionalPayment.defaultAmount = defaultOptionField.getText().toString().trim();
			}else{
				SwiperAppUtils.additionalPayment.defaultAmount = "";
			}
			//Set SKU
			if(null != skuField.getText().toString() && !skuField.getText().toString().trim().equalsIgnoreCase("")){
				SwiperAppUtils.additionalPayment.sku = skuField.getText().toString().trim();
			}else{
				SwiperAppUtils.additionalPayment.sku = "";
			}
			
			// Every save with payments on clears campaign.
			SwiperAppUtils.additionalPayment.campaign = "";
			
			// Double.parseDouble throws NumberFormatException on text that is not a number. That
			// would stop the method before any settings are persisted, with some global fields
			// already changed.
			if(null != taxPriceField.getText().toString() && !taxPriceField.getText().toString().trim().equalsIgnoreCase("")){
				SwiperAppUtils.additionalPayment.taxAmount = Double.parseDouble(taxPriceField.getText().toString().trim());
			}else{
				SwiperAppUtils.additionalPayment.taxAmount = 0.00;
			}
			if(null != taxDeductibleField.getText().toString() && !taxDeductibleField.getText().toString().trim().equalsIgnoreCase("")){
				SwiperAppUtils.additionalPayment.taxDedAmount = Double.parseDouble(taxDeductibleField.getText().toString().trim());
			} else {
				SwiperAppUtils.additionalPayment.taxDedAmount = 0.00;
			}
			
			// This writes into the same Amount objects that additionalOptions refers to. The
			// values are taken only from the set chosen by optInPerOn, which was just copied from
			// perOptionSelected.
			for(int i = 0; i < 4; i++) {
				if(SwiperAppUtils.additionalPayment.optInPerOn) {
					if(null != defaultOptionFields[i].getText().toString() && !defaultOptionFields[i].getText().toString().trim().equalsIgnoreCase("")){
						SwiperAppUtils.additionalPayment.contributions.get(i).amount = Double.parseDouble(defaultOptionFields[i].getText().toString().trim());
					}else{
						SwiperAppUtils.additionalPayment.contributions.get(i).amount = 0.00;
					}
				}else{
					if(null != defaultOptionAmountFields[i].getText().toString() && !defaultOptionAmountFields[i].getText().toString().trim().equalsIgnoreCase("")){
						SwiperAppUtils.additionalPayment.contributions.get(i).amount = Double.parseDouble(defaultOptionAmountFields[i].getText().toString().trim());
					}else{
						SwiperAppUtils.additionalPayment.contributions.get(i).amount = 0.00;
					}
				}
			}
			
			// getStoreResponseAddPay is called only after every field above is assigned, so the
			// persisted text reflects the values just written.
			settingsStore.UpdateSettings("DefaultAdditionalContribution", SwiperAppUtils.additionalPayment.getStoreResponseAddPay());
			
			} else {
				// When additional payments are off, the stored response is cleared in both the
				// database and additionalPayment, while the title, amounts and other fields keep their
				// values in memory.
				SwiperAppUtils.additionalPayment.paymentOn = paymentOptionOn;
			// The same settings key that holds the serialized response is emptied here, and the
			// in-memory copy is cleared on the next line to match.
			settingsStore.UpdateSettings("DefaultAdditionalContribution", "");
			SwiperAppUtils.additionalPayment.setStoreResponseAddPay("");
		}
		// saveSurcharge runs whether payments are on or off, so the surcharge section is saved
		// independently of the payment switch.
		saveSurcharge();
		
		/* Close activity */
		this.finish();
	}
	
	/**
	 * When the surcharge is off, this resets the surcharge values to defaults, with the title
	 * "Additional Fee" and surchargeItemOn true, and clears both the settings row and the per-user
	 * SKU preference. When it is on, each field is parsed, with empty text becoming 0 or the
	 * default title. The result is stored both in preferences, from getSItemValu, and in settings,
	 * from getStoreResponseAddSur.
	 */
	public final void saveSurcharge(){
		SwiperAppUtils.additionalPayment.surchargeOn = surchargeOn;
		if(!surchargeOn){
			SwiperAppUtils.additionalPayment.surchargeFixedAmount = 0.0;
			SwiperAppUtils.additionalPayment.surchargeRate = 0.0;
			settingsStore.UpdateSettings("DefaultAdditionalSurcharge", "");
			// The preference key is PreferenceStore.skuKey followed by
			// userAccount.getUserIDandAcc(), so each user and account pair has its own entry.
			// commitPreference writes the change.
			preferences.saveStringInPreference(PreferenceStore.skuKey+SwiperAppUtils.userAccount.getUserIDandAcc(), "");
			preferences.commitPreference();
			SwiperAppUtils.additionalPayment.surchargeTitle = "Additional Fee";
			SwiperAppUtils.additionalPayment.surchargeSku = "";
			SwiperAppUtils.additionalPayment.surchargeTaxDed = 0.0;
			SwiperAppUtils.additionalPayment.surchargeTax = 0.0;
			// surchargeItemOn ends up true in both branches.
			SwiperAppUtils.additionalPayment.surchargeItemOn = true;
		} else {
			if(null != surchargeFixedField.getText().toString() && !surchargeFixedField.getText().toString().trim().equalsIgnoreCase("")){
				double surchargeEstimate = Double.parseDouble(surchargeFixedField.getText().toString().trim());
				SwiperAppUtils.additionalPayment.surchargeFixedAmount = surchargeEstimate;
			} else {
				SwiperAppUtils.additionalPayment.surchargeFixedAmount = 0.00;
			}
			
			if(null != surchargeRateField.getText().toString() && !surchargeRateField.getText().toString().trim().equalsIgnoreCase("")){
				
				SwiperAppUtils.additionalPayment.surchargeRate = Double.parseDouble(surchargeRateField.getText().toString().trim());
			} else {
				SwiperAppUtils.additionalPayment.surchargeRate = 0.00;
			}
			// An empty title falls back to "Additional Fee", the same text the off branch stores.
			if(null != sPaymentTitleField.getText().toString() && !sPaymentTitleField.getText().toString().trim().equalsIgnoreCase("")){
				SwiperAppUtils.additionalPayment.surchargeTitle =sPaymentTitleField.getText().toString().trim();
			}else{
			SwiperAppUtils.additionalPayment.surchargeTitle = "Additional Fee";
			}
            if(null != sTaxPriceField.getText().toString() && !sTaxPriceField.getText().toString().trim().equalsIgnoreCase("")){
				SwiperAppUtils.additionalPayment.surchargeTax = Double.parseDouble(sTaxPriceField.getText().toString().trim());
			}else{
				SwiperAppUtils.additionalPayment.surchargeTax = 0.0;
			}
			if(null != sTaxDeductibleField.getText().toString() && !sTaxDeductibleField.getText().toString().trim().equalsIgnoreCase("")){
				SwiperAppUtils.additionalPayment.surchargeTaxDed = Double.parseDouble(sTaxDeductibleField.getText().toString().trim());
			} else {
				SwiperAppUtils.additionalPayment.surchargeTaxDed = 0.0;
			}
			//set sku value
			if(null != sSkuField.getText().toString() && !sSkuField.getText().toString().trim().equalsIgnoreCase("")){
				SwiperAppUtils.additionalPayment.surchargeSku = sSkuField.getText().toString().trim();
			}else{
				SwiperAppUtils.additionalPayment.surchargeSku = "";
			}
			SwiperAppUtils.additionalPayment.surchargeItemOn = true;
			// Logs the serialized surcharge item at error level on every save with the surcharge
			// on.
			Log.e("checkresult", SwiperAppUtils.additionalPayment.getSItemValu());
			// This is saved before the settings row, and both use values set above, so these
			// assignments must all come first.
			preferences.saveStringInPreference(PreferenceStore.skuKey+SwiperAppUtils.userAccount.getUserIDandAcc(), SwiperAppUtils.additionalPayment.getSItemValu());
			preferences.commitPreference();
			settingsStore.UpdateSettings("DefaultAdditionalSurcharge", SwiperAppUtils.additionalPayment.getStoreResponseAddSur());
		}
		
		
	}

	
	/**
	 * Writes one field per entry in additionalOptions and does nothing when it is null. The arrays
	 * have four slots, so the Vector is expected to hold at most four entries. In percent mode a
	 * zero is shown through getTwoDecimalPlacesValue. In amount mode a zero leaves the field blank
	 * so its currency-symbol hint shows.
	 */
	public final void fillAmountFields(boolean isPerOption) {
		for(int i = 0; null != additionalOptions && i < additionalOptions.size(); i++) {
			if(isPerOption){
				defaultOptionFields[i].setText(SwiperAppUtils.getTwoDecimalPlacesValue((additionalOptions.get(i).amount)));
			}else{
				if(additionalOptions.get(i).amount == 0 && additionalOptions.get(i).amount == 0){
					defaultOptionAmountFields[i].setText("");
				}else{
					defaultOptionAmountFields[i].setText(""+SwiperAppUtils.getTwoDecimalPlacesValue((additionalOptions.get(i).amount)));
				}
			}
			
		}
	}
	
	/* All user define methods: END */

	/* Override methods: BEGIN */
	@Override
	public void loadData() {
		// Nothing to load
	}
	
	@Override
	public void initializes() {
		reloadOnResume = false;
		settingsStore = new SettingsDao();
		preferences = new PreferenceStore(getApplicationContext());
		
		/* Show back button and setting text */
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setText(getResources().getString(R.string.menu_settings_AdditionalOptions_AdditionalPayments));
		
		saveChangesLayout.setVisibility(View.VISIBLE); //show save button
		
		// The checks run in this order: the surcharge title, then, only with payments on, the
		// payment title. The payment title must have at least two characters after trimming, so
		// "A" is rejected and "AB" is accepted.
		saveButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tests the untrimmed length, so a title of three spaces passes here.
				// saveSurcharge then trims it to empty and stores "Additional Fee".
				if(surchargeOn && separateItemChecked && sPaymentTitleField.getText().toString().length()==0) {
					sPaymentTitleField.requestFocus();
					// Writing the trimmed text back removes stray spaces from the field shown
					// under the dialog.
					if(sPaymentTitleField.getText().toString() != null){
						sPaymentTitleField.setText(sPaymentTitleField.getText().toString().trim());
					}
					showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenterthedescription));
				} else if (paymentOptionOn) {
					
					String paymentTitle = paymentTitleField.getText().toString().trim();
					if(paymentTitle == null || paymentTitle.length() == 0){
						paymentTitleField.requestFocus();
						if(paymentTitleField.getText().toString() != null){
							paymentTitleField.setText(paymentTitleField.getText().toString().trim());
						}
						showDialogMessageOK(null,getResources().getString(R.string.additionalpayment_AlertTitleText));
					} else if(paymentTitle != null && paymentTitle.length() <= 1){
						paymentTitleField.requestFocus();
						if(paymentTitleField.getText().toString() != null){
							paymentTitleField.setText(paymentTitleField.getText().toString().trim());
						}
						showDialogMessageOK(null,getResources().getString(R.string.additionalpayment_AlertValidTitleText));
					} else {
						saveAdditionalPayments();
					}
					
				} else {
						saveAdditionalPayments(); 
				}
		
			}
		});
		
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		// The screen is inflated without a parent and added to bodyLayout with match-parent width
		// and height.
		contentView = (LinearLayout) layoutInflater.inflate(R.layout.activity_settings_options_additionalpayments_screen, null);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
		bodyLayout.addView(contentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		/* Initializes all layout variables */
		responseLayout = (LinearLayout) contentView.findViewById(R.id.llAdditionalResponse);
		surchargeFixedLayout = (LinearLayout) contentView.findViewById(R.id.llAdditionalSurcharge);
		optionPerLayout = (LinearLayout) contentView.findViewById(R.id.llOptionPer);
		optionAmountLayout = (LinearLayout) contentView.findViewById(R.id.llOptionAmount);
		roundToLayout = (LinearLayout) contentView.findViewById(R.id.llRoundToOption);
		optionsAreInLayout = (LinearLayout) contentView.findViewById(R.id.llOptionsAreIn);
		taxOptionLayout = (LinearLayout) contentView.findViewById(R.id.llTaxOption);
		taxDedOptionLayout = (LinearLayout) contentView.findViewById(R.id.llTaxDedOption);
		skuLayout = (LinearLayout) contentView.findViewById(R.id.llSku);

		/* Set visibility according to predefined keys */
		if(!SwiperAppUtils.storeSettings.salesTaxOn) {
			taxOptionLayout.setVisibility(View.GONE);
		}
		if(!SwiperAppUtils.storeSettings.salesTaxDedOn) {
			taxDedOptionLayout.setVisibility(View.GONE);
		}
		if(!SwiperAppUtils.storeSettings.skuOn){
			skuLayout.setVisibility(View.GONE);
		}

		/* Initializes all button variables */
		onButton = (Button) contentView.findViewById(R.id.btnAddionalPayment_ON);
		offButton = (Button) contentView.findViewById(R.id.btnAddionalPayment_OFF);
		roundToImage = (ImageView) contentView.findViewById(R.id.btnRoundToOption);
		optionsAreInImage = (ImageView) contentView.findViewById(R.id.btnOptionsAreIn);
		surchargeOnButton = (Button) contentView.findViewById(R.id.btnAdditionalSurcharge_ON);
		surchargeOffButton = (Button) contentView.findViewById(R.id.btnAdditionalSurcharge_OFF);
		
		/* Initializes all label variables */
		paymentTitleLabel = (TextView) contentView.findViewById(R.id.AdditionalPaymentTitle);
		titleLabel = (TextView) contentView.findViewById(R.id.TitleTitle);
		defaultAmountsLabel = (TextView) contentView.findViewById(R.id.DefaultAmountsTitle);
		defaultSelectionsLabel = (TextView) contentView.findViewById(R.id.tvDefaultSelectionsTitle);
		priceLabel = (TextView) contentView.findViewById(R.id.tvTxtpriceTitle);
		taxDeductibleLabel = (TextView) contentView.findViewById(R.id.tvTaxDeductible);
		surchargeTitleLabel = (TextView) contentView.findViewById(R.id.tvAdditionalSurchargeTitle);
		fixedLabel = (TextView) contentView.findViewById(R.id.tvFixedTitle);
		rateLabel = (TextView) contentView.findViewById(R.id.tvRateTitle);
		
		/* Initializes all editable fields */
		paymentTitleField = (EditText) contentView.findViewById(R.id.etPaymentTitle);
		defaultOptionField = (EditText) contentView.findViewById(R.id.etDefaultOption);
		skuLabel = (TextView) contentView.findViewById(R.id.SkuTitle);
		defaultOptionFields[0] = (EditText) contentView.findViewById(R.id.etDefaultOption1);
		defaultOptionFields[1] = (EditText) contentView.findViewById(R.id.etDefaultOption2);
		defaultOptionFields[2] = (EditText) contentView.findViewById(R.id.etDefaultOption3);
		defaultOptionFields[3] = (EditText) contentView.findViewById(R.id.etDefaultOption4);
		defaultOptionAmountFields[0] = (EditText) contentView.findViewById(R.id.etDefaultOptionAmount1);
		defaultOptionAmountFields[1] = (EditText) contentView.findViewById(R.id.etDefaultOptionAmount2);
		defaultOptionAmountFields[2] = (EditText) contentView.findViewById(R.id.etDefaultOptionAmount3);
		defaultOptionAmountFields[3] = (EditText) contentView.findViewById(R.id.etDefaultOptionAmount4);
		
		taxPriceField = (EditText) contentView.findViewById(R.id.etTaxPrice);
		surchargeFixedField = (EditText) contentView.findViewById(R.id.etSurchargeFixed );     
		surchargeRateField = (EditText) contentView.findViewById(R.id.etSurchargeRate);
		taxDeductibleField = (EditText) contentView.findViewById(R.id.etTaxDeductible);
		skuField=(EditText)contentView.findViewById(R.id.etSkuTitle);
		/* Allow digits for Default amount fields */
		PaymentUtils.getFilterNumber(defaultOptionFields[0]);
		PaymentUtils.getFilterNumber(defaultOptionFields[1]);
		PaymentUtils.getFilterNumber(defaultOptionFields[2]);
		PaymentUtils.getFilterNumber(defaultOptionFields[3]);
		
		/* Allow digits for surcharge rate field */
		PaymentUtils.getFilterNumber(surchargeRateField);
		/* Allow digits for tax fields */
		PaymentUtils.getFilterNumber(taxPriceField);
		PaymentUtils.getFilterNumber(taxDeductibleField);
		// Display currency symbol in the hint
		defaultOptionField.setHint("Enter "+SwiperAppUtils.currencySymbol +" amount");

		surchargeFixedField.setHint("Enter "+SwiperAppUtils.currencySymbol+" amount");
		// The amount fields show only the currency symbol as a hint.
		for(int i=0;i<defaultOptionAmountFields.length;i++){
			defaultOptionAmountFields[i].setHint(""+SwiperAppUtils.currencySymbol);
		}

		// Both SKU fields share the same filter settings, with the length argument taken from
		// Limits.skuMaxLength.
		SwiperAppUtils.getFilterProductName(skuField, Limits.skuMaxLength,"sku");
		// The qualified app.util.AmountTextWatcher is a separate class. The unqualified
		// AmountTextWatcher used below is the inner class of this activity, which reacts only to
		// etDefaultOption, the four etDefaultOptionAmount ids and etSurchargeFixed.
		taxPriceField.addTextChangedListener(new app.util.AmountTextWatcher(taxPriceField));
		taxDeductibleField.addTextChangedListener(new app.util.AmountTextWatcher(taxDeductibleField));
		surchargeRateField.addTextChangedListener(new app.util.AmountTextWatcher(surchargeRateField));
		
		// Both of these fields have ids handled by the inner watcher's switch, so they get
		// truncation to two decimals and the Limits.maxAmount ceiling.
		defaultOptionField.addTextChangedListener(new AmountTextWatcher(defaultOptionField));
		surchargeFixedField.addTextChangedListener(new AmountTextWatcher(surchargeFixedField));
		
		// Surcharge item fields
	 optionForSkuLayout=(LinearLayout)contentView.findViewById(R.id.llOptionForSKU);
	
	 separateItemLayout=(LinearLayout)contentView.findViewById(R.id.llSeparateItem);
	 sSkuLayout=(LinearLayout)contentView.findViewById(R.id.llSSku);
	 sTaxOptionLayout=(LinearLayout)contentView.findViewById(R.id.llSTaxOption);
	 sTaxDedOptionLayout= (LinearLayout) contentView.findViewById(R.id.llSTaxDedOption);
	 sPaymentLabel=(TextView)contentView.findViewById(R.id.tvSPaymentTitle);
	 sPriceLabel=(TextView)contentView.findViewById(R.id.tvSTxtpriceTitle);
	 sTaxDeductibleLabel=(TextView)contentView.findViewById(R.id.tvSTaxDeductible);
	 sPaymentTitleField=(EditText)contentView.findViewById(R.id.etSPaymentTitle);
	 sTaxPriceField=(EditText)contentView.findViewById(R.id.etSTaxPrice);
	 sTaxDeductibleField=(EditText)contentView.findViewById(R.id.etSTaxDeductible);
	 sSkuLabel=(TextView)contentView.findViewById(R.id.tvSSkuTitle);
      sSkuField=(EditText)contentView.findViewById(R.id.etSSkuTitle);
	 SwiperAppUtils.getFilterProductName(sSkuField, Limits.skuMaxLength,"sku");
	 // This row is hidden and never shown again in this class, so its click listener cannot be
	 // reached by touch and separateItemChecked stays true.
	 optionForSkuLayout.setVisibility(View.GONE);
	 ((TextView)optionForSkuLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
     sPaymentLabel.setTypeface(SwiperAppUtils.regularFont);
     sPriceLabel.setTypeface(SwiperAppUtils.regularFont);
     sTaxDeductibleLabel.setTypeface(SwiperAppUtils.regularFont);
     sPaymentTitleField.setTypeface(SwiperAppUtils.regularFont);
     sTaxPriceField.setTypeface(SwiperAppUtils.regularFont);
     sTaxDeductibleField.setTypeface(SwiperAppUtils.regularFont);
     sTaxPriceField.addTextChangedListener(new app.util.AmountTextWatcher(sTaxPriceField));
     sTaxDeductibleField.addTextChangedListener(new app.util.AmountTextWatcher(sTaxDeductibleField));
     PaymentUtils.getFilterNumber( sTaxPriceField);
     PaymentUtils.getFilterNumber( sTaxDeductibleField);
	 // Hide the Tax Fields if they are disabled for user.
			if(!SwiperAppUtils.storeSettings.salesTaxOn){
				sTaxOptionLayout.setVisibility(View.GONE);
				sTaxPriceField.setText("");
			}
			if(!SwiperAppUtils.storeSettings.salesTaxDedOn){
				sTaxDedOptionLayout.setVisibility(View.GONE);
				sTaxDeductibleField.setText("");
			}
			if(!SwiperAppUtils.storeSettings.skuOn){
				sSkuLayout.setVisibility(View.GONE);
			}
			// A zero is left blank, and saveSurcharge turns blank back into 0.0, so an unchanged
			// zero survives the round trip.
			if( SwiperAppUtils.additionalPayment.surchargeTax!=0.0){
				sTaxPriceField.setText(SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.additionalPayment.surchargeTax));
			}
			if( SwiperAppUtils.additionalPayment.surchargeTaxDed!=0.0){
				sTaxDeductibleField.setText(SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.additionalPayment.surchargeTaxDed));
			}
		optionForSkuLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This toggles the separate-item state, swapping the checkbox drawable and the
				// visibility of separateItemLayout together.
				boolean isChecked = separateItemChecked;
				LinearLayout li=(LinearLayout)v;
				ImageView image=(ImageView)li.getChildAt(0);
				if(isChecked){
					image.setBackgroundResource(R.drawable.checkbox_off);
					separateItemChecked = false;
					separateItemLayout.setVisibility(View.GONE);
				}else{
					image.setBackgroundResource(R.drawable.checkbox_on);
					separateItemChecked = true;
					separateItemLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});
		/* Assign onclick listeners for click events */
		roundToLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only flips roundToChecked and its image. The flag takes effect in
				// saveAdditionalPayments, and only in percent mode.
				if(roundToChecked) {
					roundToImage.setBackgroundResource(R.drawable.checkbox_off);
					roundToChecked = false;
				} else {
					roundToImage.setBackgroundResource(R.drawable.checkbox_on);
					roundToChecked = true;
				}
			}
		});
		optionsAreInLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching mode toggles the checkbox, shows the matching layout, and shows the
				// round-to row only in percent mode.
				if(perOptionSelected) {
					optionsAreInImage.setBackgroundResource(R.drawable.checkbox_off);
					perOptionSelected = false;
					roundToLayout.setVisibility(View.GONE);
					optionPerLayout.setVisibility(View.GONE);
					optionAmountLayout.setVisibility(View.VISIBLE);
				} else {
					optionsAreInImage.setBackgroundResource(R.drawable.checkbox_on);
					perOptionSelected = true;
					roundToLayout.setVisibility(View.VISIBLE);
					optionPerLayout.setVisibility(View.VISIBLE);
					optionAmountLayout.setVisibility(View.GONE);
				}
				
				// Values are copied into the newly visible set so entries are not lost. For
				// example, percent text "7.5" becomes getTwoDecimalPlacesValue(7.5) in the amount
				// field, while amount text is copied as raw text. A blank source leaves the target
				// field as it was.
				for(int i = 0; i < 4; i++) {
					if(!perOptionSelected){
						if(defaultOptionFields[i].getText().toString() == null || defaultOptionFields[i].getText().toString().trim().equalsIgnoreCase("")){
							continue;
						}
						
						// The blank test trims but parseDouble gets the untrimmed text.
						// Double.parseDouble accepts leading and trailing spaces, and non-numeric
						// text throws NumberFormatException.
						defaultOptionAmountFields[i].setText(SwiperAppUtils.getTwoDecimalPlacesValue(Double.parseDouble(defaultOptionFields[i].getText().toString())));
					} else {
						if(defaultOptionAmountFields[i].getText().toString() == null || defaultOptionAmountFields[i].getText().toString().trim().equalsIgnoreCase("")){
							continue;
						}
						
						defaultOptionFields[i].setText(defaultOptionAmountFields[i].getText().toString());
					}
					
				}// end for
			
			}
		});
		
		/* Set onclickListener for buttons */
		this.setOnclickListnerToGivenButtons(onButton, offButton, 1); // Payment ON-OFF
		this.setOnclickListnerToGivenButtons(surchargeOnButton, surchargeOffButton, 2); // Surcharge ON-OFF
		
		/** Load saved values **/
		paymentTitleField.setText(SwiperAppUtils.additionalPayment.title);
		defaultOptionField.setText(SwiperAppUtils.additionalPayment.defaultAmount);
		skuField.setText(SwiperAppUtils.additionalPayment.sku);

		// This must be set before updatePerOptionVisibility below, because it ends up in
		// fillAmountFields, which picks the field set from this flag.
		perOptionSelected = SwiperAppUtils.additionalPayment.optInPerOn;
		roundToChecked = SwiperAppUtils.additionalPayment.roundedOptOn;
		// separateItemChecked is reset to true on every initialization, whatever state it had
		// before.
		separateItemChecked=true;
		SwiperAppUtils.getFilterProductName(sPaymentTitleField, Limits.productNameMaxLength,"product");
		sSkuField.setText(SwiperAppUtils.additionalPayment.surchargeSku);
		sPaymentTitleField.setText(SwiperAppUtils.additionalPayment.surchargeTitle);
		// Clicking the stored on/off buttons runs selectOption through the listeners attached at
		// 555-556, which sets paymentOptionOn and surchargeOn and the matching layout visibility.
		// The option fields for the current mode are then filled once from the stored amounts.
		Button onPayBtn = SwiperAppUtils.additionalPayment.paymentOn ? onButton : offButton;
		Button onSurchargeBtn = SwiperAppUtils.additionalPayment.surchargeOn ? surchargeOnButton : surchargeOffButton;
		// Both clicks call requestFocus: first on paymentTitleField, then on surchargeFixedField.
		// The later request runs last.
		onPayBtn.performClick();
		onSurchargeBtn.performClick();
		// At this point perOptionSelected already holds the stored value, so the visible set is
		// filled from contributions.
		updatePerOptionVisibility();
		
		//fill tax fields
		if( SwiperAppUtils.additionalPayment.taxAmount!=0.0){
			taxPriceField.setText(SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.additionalPayment.taxAmount));
		}
		if( SwiperAppUtils.additionalPayment.taxDedAmount!=0.0){
			taxDeductibleField.setText(SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.additionalPayment.taxDedAmount));
		}
		if(SwiperAppUtils.additionalPayment.surchargeFixedAmount !=0.0){
			surchargeFixedField.setText(SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.additionalPayment.surchargeFixedAmount));
		}
		if(SwiperAppUtils.additionalPayment.surchargeRate != 0.0){
			surchargeRateField.setText(SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.additionalPayment.surchargeRate));
		}
		
		// updatePerOptionVisibility has already set the layouts. This block sets the checkbox
		// drawables and the round-to row to match the loaded flags.
		if(perOptionSelected) {
			optionsAreInImage.setBackgroundResource(R.drawable.checkbox_on);
			roundToLayout.setVisibility(View.VISIBLE);
			if(roundToChecked) {
				roundToImage.setBackgroundResource(R.drawable.checkbox_on);
			} else {
				roundToImage.setBackgroundResource(R.drawable.checkbox_off);
			}
		} else {
			optionsAreInImage.setBackgroundResource(R.drawable.checkbox_off);
			roundToLayout.setVisibility(View.GONE);
		}
		// separateItemChecked was set to true above, so during load this always takes the checked
		// branch.
		if(separateItemChecked){
			ImageView image=(ImageView)optionForSkuLayout.getChildAt(0);
			image.setBackgroundResource(R.drawable.checkbox_on);
			separateItemLayout.setVisibility(View.VISIBLE);
		}else{
			ImageView image=(ImageView)optionForSkuLayout.getChildAt(0);
			image.setBackgroundResource(R.drawable.checkbox_off);
			separateItemLayout.setVisibility(View.GONE);
		}
		// applyFonts also attaches text watchers and a filter, so each call adds another watcher
		// to every option field. It runs once here, at the end of initialization.
		applyFonts();
	}
	
	/** Apply fonts to all layout components **/
	public final void applyFonts() {
		paymentTitleLabel.setTypeface(SwiperAppUtils.boldFont);
		titleLabel.setTypeface(SwiperAppUtils.regularFont);
		defaultAmountsLabel.setTypeface(SwiperAppUtils.regularFont);
		defaultSelectionsLabel.setTypeface(SwiperAppUtils.regularFont);
		priceLabel.setTypeface(SwiperAppUtils.regularFont);
		taxDeductibleLabel.setTypeface(SwiperAppUtils.regularFont);
	
		paymentTitleField.setTypeface(SwiperAppUtils.regularFont);
		taxPriceField.setTypeface(SwiperAppUtils.regularFont);
		taxDeductibleField.setTypeface(SwiperAppUtils.regularFont);
		defaultOptionField.setTypeface(SwiperAppUtils.regularFont);
		// The payment title uses the product-name length limit, just as sPaymentTitleField does in
		// initializes.
		SwiperAppUtils.getFilterProductName(paymentTitleField, Limits.productNameMaxLength,"product");
		for(int i = 0; i < 4; i++) {
			defaultOptionFields[i].setTypeface(SwiperAppUtils.regularFont);	
			defaultOptionAmountFields[i].setTypeface(SwiperAppUtils.regularFont);
			// The percent fields get the app.util watcher and the amount fields get the inner
			// watcher, so the two sets are normalized by different rules.
			defaultOptionFields[i].addTextChangedListener(new app.util.AmountTextWatcher(defaultOptionFields[i]));
			defaultOptionAmountFields[i].addTextChangedListener(new AmountTextWatcher(defaultOptionAmountFields[i]));
		}
		
		surchargeTitleLabel.setTypeface(SwiperAppUtils.boldFont);
		fixedLabel.setTypeface(SwiperAppUtils.regularFont);
		// Show the currency symbol in the fixed amount label
		String temp = SwiperAppUtils.currencySymbol;
		// replace changes every "$" in the label text. After the first call no "$" remains unless
		// the currency symbol is "$" itself.
		fixedLabel.setText(fixedLabel.getText().toString().replace("$", temp));
		
		rateLabel.setTypeface(SwiperAppUtils.regularFont);
		surchargeFixedField.setTypeface(SwiperAppUtils.regularFont);
		surchargeRateField.setTypeface(SwiperAppUtils.regularFont);
		skuLabel.setTypeface(SwiperAppUtils.regularFont);
		skuField.setTypeface(SwiperAppUtils.regularFont);
		sSkuLabel.setTypeface(SwiperAppUtils.regularFont);
		sSkuField.setTypeface(SwiperAppUtils.regularFont);
		
	}
	
/**
 * Limits each amount field to at most two decimals and a ceiling of Limits.maxAmount, and
 * clears bare ".", "0.00" and "00". Calling setText from afterTextChanged runs this watcher again
 * on the new text. The recursion stops because the rewritten text no longer triggers a rewrite.
 */
public class AmountTextWatcher implements TextWatcher {
		
		/**
		 * getId() of this view chooses the case in afterTextChanged, so a field whose id has no
		 * case is left untouched.
		 */
		public View watchedView;
		
		/**
		 * The view is kept as View and cast to EditText where its text is rewritten, so only
		 * EditText fields should be passed in.
		 */
		public AmountTextWatcher(View watched) {
			watchedView = watched;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Calling setText in the cases below re-enters this method with the new text. Each
			// rewrite produces text that no longer triggers a rewrite, which ends the recursion.
			String amountValue = s.toString();
			
			switch(watchedView.getId()) {

			// For example, typing "12.345" splits into "12" and "345", gives 12.34, and sets
			// "12.34". The nested call sees two decimals and does not rewrite again.
			case R.id.etDefaultOption:
				
				if(amountValue != null && !amountValue.equalsIgnoreCase("")){
					// A lone "." is cleared. The nested call with empty text skips this block and
					// only sets the selection.
					if(amountValue.equalsIgnoreCase(".")) {
						((EditText) watchedView).setText("");
						defaultOptionValue = 0.0;
						amountValue = "";
					} else {
						// parseDouble accepts text such as "5." as 5.0. Text such as "0" or "0.0"
						// is kept; only "0.00" and "00" are cleared below.
						defaultOptionValue = Double.parseDouble(amountValue);
					}
					
					if(amountValue.equalsIgnoreCase("0.00") || amountValue.equalsIgnoreCase("00")) {
						((EditText) watchedView).setText("");
						defaultOptionValue = 0.0;
						amountValue = "";
					}
					if(amountValue.contains(".")) {
						// Each "." becomes "," before splitting, so split[1] is the text after the
						// first dot.
						String [] split = amountValue.replace(".", ",").split(",");
						if(split.length > 1) {
							if(split[1].length() > 2) {
								// setText uses Double.toString, so a trailing zero is dropped. For
								// example, "12.305" becomes 12.3 and the field shows "12.3".
								defaultOptionValue = Double.parseDouble(split[0] + "." + split[1].substring(0, 2));
								((EditText) watchedView).setText(""+defaultOptionValue);
								((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
							}
						}
						
					}// end contains decimal check
					// Clamps the value to the ceiling and rewrites the field with two decimals,
					// for example any entry above the ceiling becomes
					// getTwoDecimalPlacesValue(Limits.maxAmount).
					if(defaultOptionValue > Limits.maxAmount){
						defaultOptionValue = Limits.maxAmount;
						((EditText) watchedView).setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(defaultOptionValue));
						((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
					}
					
				}
				break;
			// The four amount cases repeat the etDefaultOption logic, each recording its value in
			// its own amountNValue field.
			case R.id.etDefaultOptionAmount1:
				
				if(amountValue != null && !amountValue.equalsIgnoreCase("")){
					if(amountValue.equalsIgnoreCase(".")) {
						((EditText) watchedView).setText("");
						amount1Value = 0.0;
						amountValue = "";
					} else {
						amount1Value = Double.parseDouble(amountValue);
					}
					
					if(amountValue.equalsIgnoreCase("0.00") || amountValue.equalsIgnoreCase("00")) {
						((EditText) watchedView).setText("");
						amount1Value = 0.0;
						amountValue = "";
					}
					if(amountValue.contains(".")) {
						String [] split = amountValue.replace(".", ",").split(",");
						if(split.length > 1) {
							if(split[1].length() > 2) {
								amount1Value = Double.parseDouble(split[0] + "." + split[1].substring(0, 2));
								((EditText) watchedView).setText(""+amount1Value);
								((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
							}
						}
					}// end contains decimal check
					if(amount1Value > Limits.maxAmount){
						amount1Value = Limits.maxAmount;
						((EditText) watchedView).setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(amount1Value));
						((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
					}
					
				}
				break;
			case R.id.etDefaultOptionAmount2:
				
				if(amountValue != null && !amountValue.equalsIgnoreCase("")){
					if(amountValue.equalsIgnoreCase(".")) {
						((EditText) watchedView).setText("");
						amount2Value = 0.0;
						amountValue = "";
					} else {
						amount2Value = Double.parseDouble(amountValue);
					}
					
					if(amountValue.equalsIgnoreCase("0.00") || amountValue.equalsIgnoreCase("00")) {
						((EditText) watchedView).setText("");
						amount2Value = 0.0;
						amountValue = "";
					}
					if(amountValue.contains(".")) {
						String [] split = amountValue.replace(".", ",").split(",");
						if(split.length > 1) {
							if(split[1].length() > 2) {
								amount2Value = Double.parseDouble(split[0] + "." + split[1].substring(0, 2));
								((EditText) watchedView).setText(""+amount2Value);
								((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
							}
						}
						
					}// end contains decimal check
					if(amount2Value > Limits.maxAmount){
						amount2Value = Limits.maxAmount;
						((EditText) watchedView).setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(amount2Value));
						((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
					}
					
				}
				break;
			case R.id.etDefaultOptionAmount3:
				
				if(amountValue != null && !amountValue.equalsIgnoreCase("")){
					if(amountValue.equalsIgnoreCase(".")) {
						((EditText) watchedView).setText("");
						amount3Value = 0.0;
						amountValue = "";
					} else {
						amount3Value = Double.parseDouble(amountValue);
					}
					
					if(amountValue.equalsIgnoreCase("0.00") || amountValue.equalsIgnoreCase("00")) {
						((EditText) watchedView).setText("");
						amount3Value = 0.0;
						amountValue = "";
					}
					if(amountValue.contains(".")) {
						String [] split = amountValue.replace(".", ",").split(",");
						if(split.length > 1) {
							if(split[1].length() > 2) {
								amount3Value = Double.parseDouble(split[0] + "." + split[1].substring(0, 2));
								((EditText) watchedView).setText(""+amount3Value);
								((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
							}
						}
						
					}// end contains decimal check
					if(amount3Value > Limits.maxAmount){
						amount3Value = Limits.maxAmount;
						((EditText) watchedView).setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(amount3Value));
						((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
					}
					
				}
				break;
			case R.id.etDefaultOptionAmount4:
				
				if(amountValue != null && !amountValue.equalsIgnoreCase("")){
					if(amountValue.equalsIgnoreCase(".")) {
						((EditText) watchedView).setText("");
						amount4Value = 0.0;
						amountValue = "";
					} else {
						amount4Value = Double.parseDouble(amountValue);
					}
					
					if(amountValue.equalsIgnoreCase("0.00") || amountValue.equalsIgnoreCase("00")) {
						((EditText) watchedView).setText("");
						amount4Value = 0.0;
						amountValue = "";
					}
					if(amountValue.contains(".")) {
						String [] split = amountValue.replace(".", ",").split(",");
						if(split.length > 1) {
							if(split[1].length() > 2) {
								amount4Value = Double.parseDouble(split[0] + "." + split[1].substring(0, 2));
								((EditText) watchedView).setText(""+amount4Value);
								((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
							}
						}
						
					}// end contains decimal check
					if(amount4Value > Limits.maxAmount){
						amount4Value = Limits.maxAmount;
						((EditText) watchedView).setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(amount4Value));
						((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
					}
					
				}
				break;
			// Unlike the cases above, this one keeps no value in the activity's fields. The
			// ceiling is checked inside the truncation branch and, in the else branch, for text
			// without a dot. Text with a dot and at most two decimals is not compared with
			// Limits.maxAmount.
			case R.id.etSurchargeFixed:
				
				if(amountValue != null && !amountValue.equalsIgnoreCase("")){
					if(amountValue.equalsIgnoreCase(".")) {
						((EditText) watchedView).setText("");
						amountValue = "";
					}
					
					if(amountValue.equalsIgnoreCase("0.00") || amountValue.equalsIgnoreCase("00")) {
						((EditText) watchedView).setText("");
						amountValue = "";
					}
					if(amountValue.contains(".")) {
						String [] split = amountValue.replace(".", ",").split(",");
						if(split.length > 1) {
							if(split[1].length() > 2) {
								double convertedToDouble = Double.parseDouble(split[0] + "." + split[1].substring(0, 2));
								if(convertedToDouble > Limits.maxAmount)
									convertedToDouble = Limits.maxAmount;
								((EditText) watchedView).setText(""+convertedToDouble);
								((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
							}
						}
						
					}// end contains decimal check
					else 
					{
						// After "." or "0.00" is cleared, amountValue is empty, so this guard
						// skips the parse.
						if(!amountValue.equalsIgnoreCase("")){
							// Text with no dot above the ceiling is replaced by
							// getTwoDecimalPlacesValue(Limits.maxAmount).
							double lengthCompare = Double.parseDouble(amountValue);
							if(lengthCompare > Limits.maxAmount)
							{
								((EditText) watchedView).setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(Limits.maxAmount));
								((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
							}
						}
					}
					
				}
				break;
			// For ids not listed above, this returns before the final setSelection, so the cursor
			// of those fields is not moved.
			default:
				return;
			}
			((EditText) watchedView).setSelection(((EditText) watchedView).getText().length());
		}
		
	}
	
	/**
	 * The tag stores tabPos as text, which selectOption parses back into the case number. The on
	 * button passes 0 and the off button passes 1. Each click swaps the two drawables so that only
	 * the pressed side shows its icon.
	 */
	public void setOnclickListnerToGivenButtons(final Button on, final Button off, int tabPos) {
		on.setTag(""+tabPos);
		off.setTag(""+tabPos);
		on.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				on.setBackgroundResource(R.drawable.on_icon);
				off.setBackgroundResource(R.drawable.onoff_sapce);
				// The tag is read from the clicked view. Both buttons carry the same tag, so
				// either one routes to the same case.
				selectOption(v.getTag().toString(), 0);
			}
		});
		off.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				on.setBackgroundResource(R.drawable.onoff_sapce);
				off.setBackgroundResource(R.drawable.off_icon);
				selectOption(v.getTag().toString(), 1);
			}
		});
	}
	
	
	
	/* Override methods: END */

	@Override
	public void onStart() {
		// isMenuActivity is called before the superclass onStart runs.
		isMenuActivity();
		super.onStart();
	}
		@Override
	public void onResume() {
		super.onResume();
	}
		
		@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
