/*
 * Edits the receipt printing settings held in the shared SwiperAppUtils.receiptSettings object.
 * initializes builds the views and wires each on/off button pair through
 * setOnclickListnerToGivenButtons. It then calls loadSettings, which clicks the stored state into
 * the buttons so the icons, flags and print-option panel match the saved values. printEnabled and
 * showPaymentInfoEnabled track the switches until the save button copies them into
 * receiptSettings, along with the trimmed header, footer and terms text when printing is on. It
 * then passes the result of getStoreResponse to SettingsDao and closes the screen.
 */
package com.jalnevo.swiper1;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.Limits;
import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.SettingsDao;
import app.payment.ReceiptSettings;
import app.util.PaymentUtils;

/**
 * Print receipt settings: print option, payment info option,
 * receipt header, footer and terms text.
 * 
 */

public class MenuSettingsOptionsPrintReceiptActivity extends BaseMenuActivity{

	/**
	 * Screen for receipt printing settings. It edits the shared SwiperAppUtils.receiptSettings
	 * object and stores it only when the save button is pressed.
	 */
	public LinearLayout contentLayout,printOptionLayout;
	/**
	 * Each switch is a pair of buttons: the active one shows on_icon or off_icon and the other
	 * onoff_sapce, set by the listeners in setOnclickListnerToGivenButtons.
	 */
	public Button printOnButton,printOffButton,showPaymentOnButton,showPaymentOffButton;
	public TextView printOptionTitle,showPaymentInfoTitle,headerMessageTitle,footerMessageTitle,
	footerDescriptionCount,headerDescriptionCount,
	termsTitle, termsDescriptionCount;
	public EditText headerEditText,footerEditText,termsEditText;
	/**
	 * Working copies of the two switches; loadSettings seeds them from receiptSettings and the
	 * on/off buttons update them.
	 */
	public boolean printEnabled = false,showPaymentInfoEnabled = false;

	@Override
	public void onStart() {
		isMenuActivity();
		super.onStart();
		
	}

	@Override
	public void initializes() {
		reloadOnResume = false;
		preferences = new PreferenceStore(getApplicationContext());
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setText(getResources().getString(R.string.menu_settings_ReceiptSettings_print));

        // Shows the save area; the listener below on saveButtonLayout is the only code here that
        // writes to receiptSettings and storage.
        super.saveChangesLayout.setVisibility(View.VISIBLE);

		saveButtonLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

                // Both switch flags are copied back whatever their values, so turning printing off
                // still saves printReceiptOn false and the current payment-info choice.
                SwiperAppUtils.receiptSettings.printReceiptOn = isPrintEnabled(MenuSettingsOptionsPrintReceiptActivity.this);
                SwiperAppUtils.receiptSettings.printPaymentInfoOn = isShowPaymentInfoEnabled(MenuSettingsOptionsPrintReceiptActivity.this);
				// Header, footer and terms text are taken, trimmed, only while printing is on;
				// with printing off the previous texts in receiptSettings are left as they were.
				if(isPrintEnabled(MenuSettingsOptionsPrintReceiptActivity.this)){
					//Retrieving entered values and saving
                    if(getHeaderEditText(MenuSettingsOptionsPrintReceiptActivity.this).getText().toString()!=null)
                        SwiperAppUtils.receiptSettings.receiptHeader = getHeaderEditText(MenuSettingsOptionsPrintReceiptActivity.this).getText().toString().trim();
                    else
                        SwiperAppUtils.receiptSettings.receiptHeader = "";
                    // donationFilterSort is the same object as receiptSettings, not a copy, so setting
                    // its footer changes receiptSettings.
                    ReceiptSettings receiptSettings = SwiperAppUtils.receiptSettings;
                    if(getFooterEditText(MenuSettingsOptionsPrintReceiptActivity.this).getText().toString()!=null)
                        receiptSettings.receiptFooter = getFooterEditText(MenuSettingsOptionsPrintReceiptActivity.this).getText().toString().trim();
                    else
                        receiptSettings.receiptFooter = "";
                    if (getTermsEditText(MenuSettingsOptionsPrintReceiptActivity.this).getText().toString()!=null)
                        SwiperAppUtils.receiptSettings.customNote = getTermsEditText(MenuSettingsOptionsPrintReceiptActivity.this).getText().toString().trim();
				}
				// The whole settings object is stored under the ReceiptInformation key using the
				// value from getStoreResponse, and the screen then closes; leaving the screen
				// without this tap leaves receiptSettings and storage unchanged.
				new SettingsDao().UpdateSettings("ReceiptInformation", SwiperAppUtils.receiptSettings.getStoreResponse());
                finish();
			}
		});

		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
				
		// Inflated without a parent; the addView params make it fill bodyLayout.
		contentLayout =(LinearLayout) layoutInflater.inflate(R.layout.activity_settings_printreceipt_screen, null);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
		bodyLayout.addView(contentLayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		printOnButton = (Button) contentLayout.findViewById(R.id.btnprintoption_ON);
		printOffButton = (Button) contentLayout.findViewById(R.id.btnprintoption_OFF);
		showPaymentOnButton = (Button) contentLayout.findViewById(R.id.btnshowpaymentinfo_ON);
		showPaymentOffButton = (Button) contentLayout.findViewById(R.id.btnshowpaymentinfo_OFF);
		
		printOptionLayout = (LinearLayout) contentLayout.findViewById(R.id.llPrintOption);
		
		printOptionTitle = (TextView) contentLayout.findViewById(R.id.ReceiptPrintOptionTitle);
		showPaymentInfoTitle = (TextView) contentLayout.findViewById(R.id.ReceiptshowPaymentinfoTitle);
		headerMessageTitle = (TextView) contentLayout.findViewById(R.id.tvHeaderMessageTitle);
		footerMessageTitle = (TextView) contentLayout.findViewById(R.id.tvFooterMessageTitle);
		headerEditText = (EditText) contentLayout.findViewById(R.id.etHeaderdescription);
		footerEditText = (EditText) contentLayout.findViewById(R.id.etFooterdescription);
		footerDescriptionCount = (TextView) contentLayout.findViewById(R.id.tvFooterDescriptionCount);
		headerDescriptionCount = (TextView) contentLayout.findViewById(R.id.tvHeaderDescriptionCount);
		termsTitle = (TextView) contentLayout.findViewById(R.id.tvTermsandConditionsPrintReceiptTitle);
		termsEditText = (EditText) contentLayout.findViewById(R.id.etTermsandconditionPrintReceipt);
		termsDescriptionCount = (TextView) contentLayout.findViewById(R.id.tvTermsandconditionsPrintReceiptCount);
 		
		//OnclickListner to buttons.
		setOnclickListnerToGivenButtons(printOnButton, printOffButton, 1);
		
		// The print pair above gets tag 1 and this pair tag 2; applyOption switches on these
		// numbers, so the two must stay in step.
		setOnclickListnerToGivenButtons(showPaymentOnButton, showPaymentOffButton, 2);
		
		applyFonts();
        // Header and footer are passed to PaymentUtils.filtertoedittext with their count labels
        // and Limits maxima, while the terms field goes through
        // SwiperAppUtils.getFilterProductName with Limits.termsMaxLength; all of this runs before
        // loadSettings fills the fields.
        PaymentUtils.filtertoedittext(headerEditText, headerDescriptionCount, Limits.receiptHeaderMaxLength,"TandC");
        PaymentUtils.filtertoedittext(footerEditText, footerDescriptionCount, Limits.receiptFooterMaxLength,"TandC");
        SwiperAppUtils.getFilterProductName(termsEditText, Limits.termsMaxLength,this);

		// loadSettings must come after the listeners are attached, since it relies on performClick
		// running them to set the icons and the panel visibility.
		loadSettings();

	}

	@Override
	public void loadData() {
		
	}
	
		
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}


	@Override
	public void onResume() {
		
		super.onResume();
	}


//button onclick Listner.
	public void setOnclickListnerToGivenButtons(final Button onButton,final	Button offButton,final int value){
	  // The value is stored as a String tag on both buttons, so each click can tell applyOption
	  // which switch it belongs to; the on button sends 0 and the off button sends 1.
	  onButton.setTag(""+value);
	  offButton.setTag(""+value);
	  onButton.setOnClickListener(new OnClickListener() {
		  
		  @Override
		  public void onClick(View v) {
			  
			  onButton.setBackgroundResource(R.drawable.on_icon);
			  offButton.setBackgroundResource(R.drawable.onoff_sapce);
			 
			  selectOption(MenuSettingsOptionsPrintReceiptActivity.this, v.getTag().toString(), 0);	  
		  }
	  });
	  
	  offButton.setOnClickListener(new OnClickListener() {
		  
		  @Override
		  public void onClick(View v) {
			  
			  onButton.setBackgroundResource(R.drawable.onoff_sapce);
			  offButton.setBackgroundResource(R.drawable.off_icon);	  
			  selectOption(MenuSettingsOptionsPrintReceiptActivity.this, v.getTag().toString(), 1);	  
			  
		  }
	  });
	  
	}
	
	//performing operation
	public final void applyOption(String optionSelected, int onOrOff){

		// A null or empty tag maps to 0, which matches no case and changes nothing. Example: tag 1
		// with onOrOff 1 sets printEnabled false and hides printOptionLayout; tag 2 with 0 sets
		// showPaymentInfoEnabled true.
		switch ((optionSelected!=null && !optionSelected.equalsIgnoreCase(""))?Integer.parseInt(optionSelected):0) {
		case 1:
			printEnabled = (onOrOff == 0)?true:false;
			if(printEnabled){
				printOptionLayout.setVisibility(View.VISIBLE);
				headerEditText.requestFocus();
			}else{
                printOptionLayout.setVisibility(View.GONE);
			}
			break;
		case 2:
			showPaymentInfoEnabled = (onOrOff == 0)?true:false;	
			break;
		}
	}
	//Load data first time
    public final void loadSettings(){
        ReceiptSettings receiptSettings = SwiperAppUtils.receiptSettings;
        printEnabled = receiptSettings.printReceiptOn;
        showPaymentInfoEnabled = receiptSettings.printPaymentInfoOn;

        // performClick runs the matching listener, which sets the button icons and calls
        // applyOption; for example printReceiptOn false clicks printOffButton, so printEnabled is
        // set false again and printOptionLayout is hidden.
        Button enabledBtn = printEnabled ? printOnButton : printOffButton;
        enabledBtn.performClick();

        enabledBtn = SwiperAppUtils.receiptSettings.printPaymentInfoOn ? showPaymentOnButton : showPaymentOffButton;
        enabledBtn.performClick();

        // The stored texts are loaded even when printing is off, so turning printing on and then
        // saving keeps them unless they are edited.
        headerEditText.setText(""+SwiperAppUtils.receiptSettings.receiptHeader);
        footerEditText.setText(""+SwiperAppUtils.receiptSettings.receiptFooter);

        termsEditText.setText(""+SwiperAppUtils.receiptSettings.customNote);
    }

    //perform operation
	public static void  selectOption(MenuSettingsOptionsPrintReceiptActivity mActivity, String optionSelected,
			int onOrOff) {
		// Static entry used by the button listeners; it only forwards to applyOption on the given
		// activity.
		mActivity.applyOption(optionSelected,onOrOff);
	}
	
	//Setting fonts
	public final void applyFonts() {
		
		// Headings are bold, editable texts regular and character counters italic, all from the
		// shared SwiperAppUtils typefaces.
		printOptionTitle.setTypeface(SwiperAppUtils.boldFont);
		showPaymentInfoTitle.setTypeface(SwiperAppUtils.boldFont);
		headerMessageTitle.setTypeface(SwiperAppUtils.boldFont);
		footerMessageTitle.setTypeface(SwiperAppUtils.boldFont);
		headerEditText.setTypeface(SwiperAppUtils.regularFont);
		footerEditText.setTypeface(SwiperAppUtils.regularFont);
		footerDescriptionCount.setTypeface(SwiperAppUtils.italicFont);
		headerDescriptionCount.setTypeface(SwiperAppUtils.italicFont);
		termsTitle.setTypeface(SwiperAppUtils.boldFont);
		termsEditText.setTypeface(SwiperAppUtils.regularFont);
		termsDescriptionCount.setTypeface(SwiperAppUtils.italicFont);
     }
	/**
	 * Static readers over the instance fields, used by the save listener with the activity
	 * reference; they return the current switch and field state, not what is stored.
	 */
	public static boolean isPrintEnabled(MenuSettingsOptionsPrintReceiptActivity mActivity) {
		return mActivity.printEnabled;
	}  
	public static boolean isShowPaymentInfoEnabled(MenuSettingsOptionsPrintReceiptActivity mActivity) {
		return mActivity.showPaymentInfoEnabled;
	}
	public static EditText getHeaderEditText(MenuSettingsOptionsPrintReceiptActivity mActivity) {
		return mActivity.headerEditText;
	}
	public static EditText getFooterEditText(MenuSettingsOptionsPrintReceiptActivity mActivity) {
		return mActivity.footerEditText;
	}
	public static EditText getTermsEditText(MenuSettingsOptionsPrintReceiptActivity mActivity) {
		return mActivity.termsEditText;
	}
}
