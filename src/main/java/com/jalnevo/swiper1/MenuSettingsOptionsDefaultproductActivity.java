/*
 * Lets the user edit the account's default product (unit price, tax percent, tax-deductible fair
 * market value, quantity, description, SKU and campaign) and switch a cash-register option that is
 * kept per account in preferences. initializes builds the form and wires its listeners, then fills
 * it from SwiperAppUtils.selectedItem through showTransactionItem. Each PriceTextWatcher keeps the
 * numbers unitPrice, taxPercent and taxDeductibleFmv in step with their inputs as the user types,
 * so addPurchase reads those numbers rather than parsing the text again. Saving always stores the
 * toggle first. Only with the cash register on does addPurchase build a TransactionItem, make it
 * the selected item and write it through SettingsDao.
 */
package com.jalnevo.swiper1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Limits;
import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.SettingsDao;

import com.jalnevo.swiper1.objects.TransactionItem;

public class MenuSettingsOptionsDefaultproductActivity extends BaseMenuActivity {
	private EditText unitPriceInput;
	private EditText taxPriceInput,taxDeductibleInput;
	private EditText descriptionInput; 
	private EditText itemDescriptionInput; 
	/**
	 * Parsed numbers mirrored from the three price inputs by PriceTextWatcher. addPurchase uses
	 * these, so a field's text and its number differ only where the watcher leaves the number
	 * untouched, such as a negative fair market value.
	 */
	private Double unitPrice=0.0,taxPercent=0.0,taxDeductibleFmv=0.0;
	private TextView quantityView;
	/**
	 * Shared by the plus and minus buttons and the quantity dialog. Each handler reads
	 * quantityView again before changing this field, so the view, not this field, holds the
	 * lasting value.
	 */
	private int quantity=1;
	private Button incQtyButton,decQtyButton;

    private Button cashRegisterOnButton;
    private Button cashRegisterOffButton;

    private TextView descriptionLabel;
	private TextView unitPriceLabel;
	private TextView quantityLabel;
    private TextView taxPriceLabel,taxDeductibleLabel;
	private TextView skuLabel;
	private TextView campaignLabel;
    private EditText skuInput; 
	private EditText campaignInput;
	private TextView cashRegisterTitleLabel;
 
	private SettingsDao settingsStore;
	private LinearLayout cashRegisterLayout;
	private LinearLayout inflatedView,taxPriceLayout,taxDeductibleLayout,skuLayout,taxAndDeductibleLayout;
	private String descriptionText,quantityText,taxPriceText,taxDeductibleText,skuText;
	private InputMethodManager inputMethodManager3;
	private TransactionItem transactionItem=null;
	/**
	 * Mirrors the on/off buttons. applyCashRegisterState sets it, and the save button writes it
	 * under a per-account preference key.
	 */
	private boolean cashRegisterEnabled=false;

	/**
	 * Fills the form from the given item. With null it falls back to the defaults in storeSettings. The
	 * tax fields are filled only while their tax option is on.
	 */
	private void showTransactionItem(TransactionItem transactionItem) {

		this.transactionItem = transactionItem;
		if (this.transactionItem!=null) {
 			unitPrice = this.transactionItem.untPrice ;
			// Setting the text runs PriceTextWatcher, which parses unitPrice again from the
			// two-decimal text. setSelection then moves the cursor to the end.
			unitPriceInput.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(this.transactionItem.untPrice));
 	 		unitPriceInput.setSelection(unitPriceInput.getText().length());
	 		
	 		// While a tax option is off its field keeps whatever text it had; initializes hides
	 		// that field's layout.
	 		if(SwiperAppUtils.storeSettings.salesTaxOn){
	 			
	 			taxPercent = this.transactionItem.taxper; 
	 			taxPriceInput.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(taxPercent)); 
		 		taxPriceInput.setSelection(taxPriceInput.getText().length());
	 		}
	 		
			if(SwiperAppUtils.storeSettings.salesTaxDedOn){
				
				taxDeductibleFmv = this.transactionItem.taxDeductibleFMV;
				taxDeductibleInput.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(taxDeductibleFmv));
				taxDeductibleInput.setSelection(taxDeductibleInput.getText().length());
			}
 			
 			// Quantity is read from SwiperAppUtils.selectedItem, which is the same object
 			// initializes passes in.
 			quantityView.setText(""+SwiperAppUtils.selectedItem.qty);
	 		descriptionInput.setText(this.transactionItem.description);

	 		 // An empty SKU on the item falls back to the SKU of SwiperAppUtils.selectedItem. The
	 		 // campaign below follows the same rule.
	 		 if (!this.transactionItem.sku.equalsIgnoreCase(""))
	 		 skuInput.setText(""+this.transactionItem.sku);
	 		 else
	 		 skuInput.setText(""+SwiperAppUtils.selectedItem.sku);
 	 		 if (!this.transactionItem.campaign.equalsIgnoreCase(""))
  		 campaignInput.setText(""+this.transactionItem.campaign);
  		 else
  		 campaignInput.setText(""+SwiperAppUtils.selectedItem.campaign);
			
		}
 
		else{
			
		 	// With no stored item, the price starts empty and the tax fields take the account
		 	// defaults from storeSettings.
		 	unitPrice =  (double) 0;
		 	unitPriceInput.setText("");
		 	unitPriceInput.setSelection(unitPriceInput.getText().length());
		 	
		 	taxPercent = SwiperAppUtils.storeSettings.salesTaxAmount;
			taxPriceInput.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.storeSettings.salesTaxAmount));
			 
			taxDeductibleInput.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.storeSettings.salesTaxDedAmount));
			
				taxPriceInput.setSelection(taxPriceInput.getText().length());
				
				taxDeductibleFmv = SwiperAppUtils.storeSettings.salesTaxDedAmount;
				taxDeductibleInput.setSelection(taxDeductibleInput.getText().length());
			
		 	  // Quantity resets to 1 and focus moves to the description, ready for a new product.
		 	  quantityView.setText("1");
			  descriptionInput.setText("");
			  descriptionInput.requestFocus();
			  itemDescriptionInput.setText("");
			  // A null or empty default SKU leaves the field blank. The campaign below is handled
			  // the same way.
			  if(SwiperAppUtils.storeSettings.defaultSku!=null && !SwiperAppUtils.storeSettings.defaultSku.equalsIgnoreCase(""))
			   skuInput.setText(SwiperAppUtils.storeSettings.defaultSku);
			  else
				 skuInput.setText("");
			  if(SwiperAppUtils.storeSettings.campaign!=null && !SwiperAppUtils.storeSettings.campaign.equalsIgnoreCase(""))			  
		      campaignInput.setText(SwiperAppUtils.storeSettings.campaign);
			  else
				campaignInput.setText("");
		}
		 
	}

	@Override
	public void initializes() {
		reloadOnResume = false;
		settingsStore=new SettingsDao();
		preferences=new PreferenceStore(getApplicationContext());

		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setText(getResources().getString(R.string.menu_settings_AdditionalOptions_DefaultProduct));
		super.saveChangesLayout.setVisibility(View.VISIBLE);
		// Save writes the toggle to preferences before anything else, so the toggle is kept even
		// when no item is saved. With the toggle off the activity closes without touching the
		// stored product.
		saveButtonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

						SwiperAppUtils.isEmailReceipt = true;
						// The key is cashRegisterEnableKey followed by the accountId, so each
						// account keeps its own toggle. commitPreference then persists it.
						preferences.saveBooleanInPreference(PreferenceStore.cashRegisterEnableKey+SwiperAppUtils.userAccount.accountId,cashRegisterEnabled);
						preferences.commitPreference();
						if(cashRegisterEnabled){
							addPurchase(Activity.RESULT_OK);
						}else
							finish();

			}

		});
		
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		inflatedView = (LinearLayout) layoutInflater.inflate(R.layout.activity_settings_options_defaultproduct_screen, null);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
		// Inflated without a parent, so these match-parent params are the ones the form uses
		// inside bodyLayout.
		bodyLayout.addView(inflatedView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		cashRegisterLayout = (LinearLayout) inflatedView.findViewById(R.id.llCashregisterView);
		cashRegisterTitleLabel = (TextView) inflatedView.findViewById(R.id.tvCashregesterEnableTitle);
        cashRegisterTitleLabel.setTypeface(SwiperAppUtils.boldFont);
        cashRegisterOffButton = (Button) inflatedView.findViewById(R.id.btnCashRegistrEnable_OFF);
        cashRegisterOnButton = (Button) inflatedView.findViewById(R.id.btnCashRegistrEnable_ON);



		// With no stored value the toggle starts on.
		cashRegisterEnabled = preferences.getbooleanFromPreference(PreferenceStore.cashRegisterEnableKey + SwiperAppUtils.userAccount.accountId,true);

		setOnclickListnerToGivenButtons(cashRegisterOnButton,cashRegisterOffButton);


        // Clicking the matching button after its listeners are attached runs the same code as a
        // user tap. That sets the button images, cashRegisterEnabled and the layout's visibility.
        // Done before setOnclickListnerToGivenButtons, the click would do nothing.
        if (cashRegisterEnabled)
            cashRegisterOnButton.performClick();
		else
            cashRegisterOffButton.performClick();

		taxAndDeductibleLayout = (LinearLayout) inflatedView.findViewById(R.id.llUnitTaxAndDedPrice);
		taxPriceLayout = (LinearLayout) inflatedView.findViewById(R.id.llUnitTaxPrice);
		taxDeductibleLayout = (LinearLayout) inflatedView.findViewById(R.id.llUnitTaxDedPrice);
		skuLayout = (LinearLayout) inflatedView.findViewById(R.id.llSku);
		LinearLayout campaignLayout = (LinearLayout) inflatedView.findViewById(R.id.llCampaign);
		 
		// A single disabled tax field is made INVISIBLE, so it still holds its place in the shared
		// row. Only when both options are off is the whole row removed with GONE.
		if(!SwiperAppUtils.storeSettings.salesTaxOn)
	    taxPriceLayout.setVisibility(View.INVISIBLE);
		
		if(!SwiperAppUtils.storeSettings.salesTaxDedOn)
		taxDeductibleLayout.setVisibility(View.INVISIBLE);
			
		if(!SwiperAppUtils.storeSettings.salesTaxOn&&!SwiperAppUtils.storeSettings.salesTaxDedOn)
		taxAndDeductibleLayout.setVisibility(View.GONE);
		
		if(!SwiperAppUtils.storeSettings.skuOn)			
		skuLayout.setVisibility(View.GONE);	
		
 		inputMethodManager3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
 		descriptionLabel=(TextView) inflatedView.findViewById(R.id.tvDesc);
		unitPriceLabel=(TextView) inflatedView.findViewById(R.id.tvUnitPrice);
		quantityLabel=(TextView) inflatedView.findViewById(R.id.tvQty);
        taxPriceLabel=(TextView) inflatedView.findViewById(R.id.tvTxtpriceTitle);
		taxDeductibleLabel=(TextView) inflatedView.findViewById(R.id.tvTaxDeductible);
		skuLabel=(TextView) inflatedView.findViewById(R.id.tvSku);
		campaignLabel=(TextView) inflatedView.findViewById(R.id.tvCampaign);
  		unitPriceInput = (EditText) findViewById(R.id.etUnitPrice);
 		taxPriceInput = (EditText) findViewById(R.id.etTaxPrice);
 		taxDeductibleInput = (EditText) findViewById(R.id.etTaxDeductible);
 		descriptionInput = (EditText) findViewById(R.id.etDescription);
 	 		
 		
 		skuInput = (EditText) inflatedView.findViewById(R.id.etSku);
  		campaignInput = (EditText) inflatedView.findViewById(R.id.etCampaign);
 		itemDescriptionInput = (EditText) findViewById(R.id.etDescriptionforItem);
 		quantityView =(TextView) findViewById(R.id.editQty);
 		incQtyButton=(Button)inflatedView.findViewById(R.id.btnIncQty);
 		decQtyButton=(Button)inflatedView.findViewById(R.id.btnDecQty);
		 
		
	 
 		unitPriceInput.setHint(SwiperAppUtils.currencySymbol);
 
 		// The watchers are attached before showTransactionItem fills the fields. That way the
 		// filled text also sets unitPrice, taxPercent and taxDeductibleFmv.
 		unitPriceInput.addTextChangedListener(new PriceTextWatcher(unitPriceInput));
 		taxPriceInput.addTextChangedListener(new PriceTextWatcher(taxPriceInput));
 		taxDeductibleInput.addTextChangedListener(new PriceTextWatcher(taxDeductibleInput));

 		unitPriceInput.setHint(SwiperAppUtils.currencySymbol);
        taxDeductibleInput.setHint(SwiperAppUtils.currencySymbol);
		unitPriceLabel.setText(getResources().getString(R.string.unitprice)+" ("+SwiperAppUtils.currencySymbol+")");
		taxPriceLabel.setText(getResources().getString(R.string.tax)+" (%)");
        taxDeductibleLabel.setText(getResources().getString(R.string.textFMR)+" ("+SwiperAppUtils.currencySymbol+")");
 		 
		SwiperAppUtils.getFilterProductName(descriptionInput,Limits.productNameMaxLength,"product");
		 SwiperAppUtils.getFilterProductName(skuInput,Limits.skuMaxLength,"sku");
 		 SwiperAppUtils.getFilterProductName(campaignInput,Limits.campaignMaxLength,"product");
		
 
		 quantityView.setText("1");
		   unitPriceInput.setFocusable(true);
	   	   unitPriceInput.setEnabled(true);
	 
	 	incQtyButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 
				// Blank text counts as 1. Any other text must be an integer, or parseInt throws.
				String quantityTextView = quantityView.getText().toString().trim();
				if(quantityTextView==null||quantityTextView.equalsIgnoreCase(""))
				quantity=1;
				else
					quantity=Integer.parseInt(quantityTextView);
 
				// The cap is 99. From 98 the count becomes 99 and stays there. From 99 it rises to
				// 100 and is pulled back to 99.
				if(quantity<100){
					quantity=++quantity;
					if(quantity>=100)
						quantity=--quantity;
				}
				quantityView.setText(String.valueOf(quantity));
			}
		});

		decQtyButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String quantityTextView = quantityView.getText().toString().trim();
				if(quantityTextView==null||quantityTextView.equalsIgnoreCase(""))
				quantity=1;
				else
					quantity=Integer.parseInt(quantityTextView);
  
				// The floor is 1. At 1 the count stays 1; at 5 it becomes 4.
				if(quantity>1)
				quantity=--quantity;
				quantityView.setText(String.valueOf(quantity));
			}
		});

		quantityView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The view is made unclickable for 600 ms and a Handler re-enables it, so a quick
				// double tap cannot open two quantity dialogs.
				v.setClickable(false);
			    Handler handler = new Handler();
			    Runnable runnable = new Runnable() {
			        @Override
			        public void run() {
			        	v.setClickable(true);
			        }
			    };
			    handler.postDelayed(runnable, 600);
				dpProceedbutton1clicked(v);
			}
			

			// Opens a dialog that edits the shared quantity field. Only the set button copies the
			// value back to quantityView, so a cancelled dialog leaves the view as it was. The
			// next handler then reads the view again.
			public void dpProceedbutton1clicked(View v)
		    
			{
				final Dialog dialog = new Dialog(MenuSettingsOptionsDefaultproductActivity.this);

				dialog.setContentView(R.layout.singlepoppup );
				dialog.setTitle("Quantity");
				dialog.setCancelable(true);
				
				String quantityTextView = quantityView.getText().toString().trim();
				if(quantityTextView==null||quantityTextView.equalsIgnoreCase(""))
				quantity=1;
				else
					quantity=Integer.parseInt(quantityTextView);

				final Button btnpopsetValues = (Button) dialog.findViewById(R.id.btnNightsPlus1);
				final Button btnpopsetMinus = (Button) dialog.findViewById(R.id.btnNightsMinus1);
				Button btnSetValues = (Button) dialog.findViewById(R.id.btnNightssetvalues1);
				final TextView edtnights = (TextView) dialog.findViewById(R.id.edtNightsEdit);
				// The count is shown padded to two digits: 7 appears as "07", 12 as "12".
				edtnights.setText(quantity<10?"0"+String.valueOf(quantity):String.valueOf(quantity));

				btnpopsetValues.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						btnpopsetValues.setBackgroundResource(R.drawable.buttonplus);
						// The same 99 cap as the plus button applies. At 99 the display is not
						// rewritten.
						if(quantity<100){
							quantity=++quantity;
							if(quantity>=100)
								quantity=--quantity;
							else
								edtnights.setText(quantity<10?"0"+String.valueOf(quantity):String.valueOf(quantity));
						}
					}
				});

				// The dialog is shown before the set and minus listeners are attached. Both are in
				// place before any tap can be handled, because taps are dispatched on this same
				// main thread afterwards.
				dialog.show();

				btnSetValues.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						quantityView.setText(String.valueOf(quantity));
						dialog.dismiss();
					}
				});

				btnpopsetMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnpopsetMinus.setBackgroundResource(R.drawable.buttonminus);
						// The floor is 1, matching the minus button on the form.
						if(quantity>1){
							quantity=--quantity;
							if(quantity<100)
								edtnights.setText(quantity<10?"0"+String.valueOf(quantity):String.valueOf(quantity));
						}
					}
				});
				
			}
		});
		 
		applyTypefaces();	
		 
		
	 	showTransactionItem(SwiperAppUtils.selectedItem);
	 	
	}

	/**
	 * Status 0 means on and any other value means off. The cash-register layout is shown only
	 * while on.
	 */
	private void applyCashRegisterState(int status) {
        cashRegisterEnabled = (status==0?true:false);
		cashRegisterLayout.setVisibility(cashRegisterEnabled?View.VISIBLE:View.GONE);
	}

	private void applyTypefaces() {
		 
		  descriptionLabel.setTypeface(SwiperAppUtils.regularFont);
		  unitPriceLabel.setTypeface(SwiperAppUtils.regularFont);
	      // Passes the unit price label, already built in initializes with the currency symbol,
	      // through getCurrencyUSed.
	      unitPriceLabel.setText(SwiperAppUtils.getCurrencyUSed(unitPriceLabel.getText().toString()));
		  quantityLabel.setTypeface(SwiperAppUtils.regularFont);
          taxPriceLabel.setTypeface(SwiperAppUtils.regularFont);
		  taxDeductibleLabel.setTypeface(SwiperAppUtils.regularFont);
		  skuLabel.setTypeface(SwiperAppUtils.regularFont);
		  campaignLabel.setTypeface(SwiperAppUtils.regularFont);
		  itemDescriptionInput.setTypeface(SwiperAppUtils.regularFont);
		  unitPriceInput.setTypeface(SwiperAppUtils.regularFont);
		  descriptionInput.setTypeface(SwiperAppUtils.regularFont);
		  taxPriceInput.setTypeface(SwiperAppUtils.regularFont);
		  taxDeductibleInput.setTypeface(SwiperAppUtils.regularFont);
 		  quantityView.setTypeface(SwiperAppUtils.regularFont);
 		  skuInput.setTypeface(SwiperAppUtils.regularFont);
 		  campaignInput.setTypeface(SwiperAppUtils.regularFont);
	}

	/**
	 * Collects the form into a new TransactionItem. The numbers come from the fields kept by
	 * PriceTextWatcher; the texts are read only to check that a tax field is not empty. The item
	 * is kept only when action is Activity.RESULT_OK; with any other action it is built and
	 * dropped.
	 */
	public void addPurchase(int action) {

		btnNext.setEnabled(true);

		unitPriceInput.getText().toString().trim();
		descriptionText = descriptionInput.getText().toString().trim();
		quantityText = quantityView.getText().toString().trim();
        taxPriceText = taxPriceInput.getText().toString().trim();
        taxDeductibleText = taxDeductibleInput.getText().toString().trim();
		skuText = skuInput.getText().toString().trim();
		String campaignText = campaignInput.getText().toString().trim();
		
		 TransactionItem transactionItem = new TransactionItem();
		 transactionItem.untPrice = unitPrice;
		 if (descriptionText!=null)
		 transactionItem.description = descriptionText;
		 // quantityView is a TextView whose text is set only by this class, always to an integer,
		 // which parseInt needs.
		 transactionItem.qty =  quantityText!=null?Integer.parseInt(quantityText):0;
		
 		if(taxPriceText!=null&&!(taxPriceText.equalsIgnoreCase(""))&&SwiperAppUtils.storeSettings.salesTaxOn){
		 transactionItem.taxper=taxPercent;
		 // Tax is a percent of the unit price. For example, 10.00 at 8.25 gives 0.825, which
		 // getTwoDecimalPlacesValue formats and parseDouble turns back into a number.
		 double taxValue = (unitPrice * taxPercent / 100);
	     transactionItem.tax = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(taxValue)); 
		}else {
		 transactionItem.tax = 0.0;
		 transactionItem.taxper = 0.0;
		}
		
		// The deductible part is the price less the fair market value, left unrounded. For
		// example, 50.00 with a value of 20.00 gives 30.00.
		if(taxDeductibleText!=null&&!(taxDeductibleText.equalsIgnoreCase(""))&&SwiperAppUtils.storeSettings.salesTaxDedOn){
		 transactionItem.taxDeductibleFMV=taxDeductibleFmv;
		 double taxDed = unitPrice-taxDeductibleFmv;
		 transactionItem.taxDeductible = taxDed;
		}else {
		 transactionItem.taxDeductible = 0.0;
		 transactionItem.taxDeductibleFMV = 0.0;
		}
		
		if(skuText!=null&&!(skuText.equalsIgnoreCase("")))
		transactionItem.sku=skuText;
		else 
		transactionItem.sku="";	
  		// The campaign is stored as the field holds it.
  		transactionItem.campaign=campaignText;	
		 
  		if(action==Activity.RESULT_OK){
		 
  		transactionItem.getTotalText();
 		SwiperAppUtils.selectedItem=transactionItem;
		 
 		// The item is stored under the "DefaultTransactionItem" settings key, in the form
 		// getStoreResopnse returns. It also becomes SwiperAppUtils.selectedItem.
 		settingsStore.UpdateSettings("DefaultTransactionItem",transactionItem.getStoreResopnse());

 		finish();
  		}
		
		 
	}
	
    @Override
	public void onStart() {
		
		isMenuActivity();
		super.onStart();
	}
    
    @Override
	public void onResume() {
		super.onResume();
	 	 
 	}
 
	/**
	 * Hides the soft keyboard for the window that view belongs to; flag 0 adds no conditions.
	 */
	public void hiddenKeyboard(View view){
			
   		
   		inputMethodManager3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
 		inputMethodManager3.hideSoftInputFromWindow(view.getWindowToken(), 0);
 	 
   	}


    /**
     * Tapping on shows the on image with a blank off slot and applies state 0. Tapping off does
     * the reverse and applies state 1.
     */
    public void setOnclickListnerToGivenButtons(final Button onButton, final Button offButton) {

        onButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onButton.setBackgroundResource(R.drawable.on_icon);
                offButton.setBackgroundResource(R.drawable.onoff_sapce);
				applyCashRegisterState(0);

            }
        });

        offButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onButton.setBackgroundResource(R.drawable.onoff_sapce);
                offButton.setBackgroundResource(R.drawable.off_icon);
                applyCashRegisterState(1);
            }
        });
    }




	@Override
	public void loadData() {
	}

	/**
	 * One watcher serves each price input, and afterTextChanged tells them apart by view id.
	 * setText inside it fires the watcher again, so each rewrite must settle on the next pass. For
	 * example, "12.345" becomes "12.34", which has two decimals and is then left alone.
	 */
	private class PriceTextWatcher implements TextWatcher {

		private View view;

		private PriceTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable etext) {
			String theText = etext.toString();
			 
			switch (view.getId()) {

  			
			case R.id.etUnitPrice:
				if (theText!=null && !theText.equalsIgnoreCase("")) {
					// A lone "." or "0.00" clears the field and the price. The cleared text
					// re-enters the watcher as an empty string, which also sets unitPrice to 0.
					if(theText.equalsIgnoreCase(".")){
						unitPriceInput.setText("");
						unitPrice =  (double) 0;
						theText="";
					}else 
					unitPrice =  Double.parseDouble(theText);

					if(theText.equalsIgnoreCase("0.00")){
						unitPriceInput.setText("");
						unitPrice =  (double) 0;
						theText="";
					}
					// The dot is swapped for a comma before split because split takes a regular
					// expression, where "." would match every character. Digits past the second
					// decimal are cut, not rounded: "3.999" becomes 3.99.
					if(theText.contains(".")){

						theText = theText.replace(".", ",");
						String[] parts = theText.split(",");
						theText = theText.replace(",", ".");
						if(parts.length>1)
                    	{
							if(parts[1].length()>2)
							{
								double decimal_part = Double.parseDouble(parts[0]+"."+parts[1].substring(0, 2));
								unitPrice = decimal_part;
								// ""+unitPrice writes the double as Java prints it, so typing
								// "5.105" leaves "5.1" in the field.
								unitPriceInput.setText(""+unitPrice);
								unitPriceInput.setSelection(unitPriceInput.getText().length());
							}
						}
					}

					// Caps the unit price at Limits.maxAmount and rewrites the field with two
					// decimals. Anything above the cap is cut back to it.
					if (unitPrice>Limits.maxAmount) {
						unitPrice = Limits.maxAmount;
						unitPriceInput.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(unitPrice));
						unitPriceInput.setSelection(unitPriceInput.getText().length());
					}
				} else{
					// An empty field means a price of 0.
					unitPrice = (double) 0;
				}
				break;
 			case R.id.etTaxPrice:

				if (theText!=null && !theText.equalsIgnoreCase("")) {

					// ".", "0.0" and "0.00" clear the field and set taxPercent to 0. Any other
					// text is parsed, so the field must hold a number.
					if(!theText.equalsIgnoreCase(".")&&!theText.equalsIgnoreCase("0.0")&&!theText.equalsIgnoreCase("0.00")){

						// Tax percent tops out at 200. Typing "250" rewrites the field as "200.0",
						// which the next pass reads as 200 and keeps.
						if(Double.parseDouble(theText)<=200){
							taxPercent =  Double.parseDouble(theText);

							if(theText.contains(".")){

								theText = theText.replace(".", ",");
								String[] parts = theText.split(",");
								theText = theText.replace(",", ".");
								if(parts.length>1)
								{
									if(parts[1].length()>2)
									{
										// As with the unit price, extra decimals are cut: "7.255"
										// gives 7.25.
										double decimal_part = Double.parseDouble(parts[0]+"."+parts[1].substring(0, 2));
										taxPercent = decimal_part;
										taxPriceInput.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(taxPercent));
										taxPriceInput.setSelection(taxPriceInput.getText().length());
									}
								}
							}
						}else if (Double.parseDouble(theText)>200) {
							taxPercent = (double) 200;
							taxPriceInput.setText(""+taxPercent);
							taxPriceInput.setSelection(taxPriceInput.getText().length());
						}
					}else{
						taxPriceInput.setText("");
						taxPercent =  (double) 0;
					}
				}
				break;

            case R.id.etTaxDeductible:
                 
                if (theText!=null && !theText.equalsIgnoreCase("")) {

                    // The same clearing rule as the tax field applies here.
                    if(!theText.equalsIgnoreCase(".")&&!theText.equalsIgnoreCase("0.0")&&!theText.equalsIgnoreCase("0.00")){

                        // Only values of zero or above update taxDeductibleFmv. Negative input
                        // leaves the previous value in place.
                        if(Double.parseDouble(theText)>=0){
                            taxDeductibleFmv =  Double.parseDouble(theText);

                            if(theText.contains(".")){

                                theText = theText.replace(".", ",");
                                String[] parts = theText.split(",");
                                theText = theText.replace(",", ".");
                                if(parts.length>1)
                                {
                                    if(parts[1].length()>2)
                                    {
                                        double decimal_part = Double.parseDouble(parts[0]+"."+parts[1].substring(0, 2));
                                        taxDeductibleFmv = decimal_part;
                                        taxDeductibleInput.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(taxDeductibleFmv));
                                        taxDeductibleInput.setSelection(taxDeductibleInput.getText().length());
                                    }
                                }
                            }

                            // Capped at Limits.maxAmount and rewritten with two decimals, like the
                            // unit price.
                            if (taxDeductibleFmv>Limits.maxAmount) {
                                taxDeductibleFmv = Limits.maxAmount;
                                taxDeductibleInput.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(taxDeductibleFmv));
                                taxDeductibleInput.setSelection(taxDeductibleInput.getText().length());
                            }
                        }
                    }else{
                        taxDeductibleInput.setText("");
                        taxDeductibleFmv =  (double) 0;
                    }
                }
                break;
            // Any other view returns without moving the cursor.
            default:
                return;
 		}
		((EditText)view).setSelection(((EditText)view).getText().length());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	}

 	@Override
	public void onDestroy() {
	 	super.onDestroy();
	}	
}
