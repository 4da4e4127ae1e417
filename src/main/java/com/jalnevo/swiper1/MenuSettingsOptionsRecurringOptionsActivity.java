/*
 * Lets the user edit the default recurring-payment settings held in
 * SwiperAppUtils.recurringSettings and store them through SettingsDao under the key
 * DefaultRecurring. initializes inflates the screen, binds its views and listeners, and then, when
 * shared settings exist, calls loadSettings to push them into the views by simulating clicks.
 * After that, setupOptionViews draws the seven periodicity rows from the options array. The
 * options array, the seven row layouts and SwiperAppUtils.recurringFrequencyNames share indices,
 * and selectedOptions is rebuilt from options whenever a row is toggled. Saving runs
 * validateAndSave and then saveToStore, which copies the screen into the shared settings object,
 * writes it and finishes the activity.
 */
package com.jalnevo.swiper1;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Limits;
import app.SwiperAppUtils;
import app.database.SettingsDao;
import app.payment.FlaggedValue;
import app.payment.RecurringSettings;
import app.ui.ListPickerDialog;

import java.util.Vector;

public class MenuSettingsOptionsRecurringOptionsActivity extends BaseMenuActivity{

	/**
	 * Screen state that validateAndSave and saveToStore read: recurringOn follows the on/off
	 * buttons, indefinite follows the indefinite checkbox, lockOption follows the lock checkbox,
	 * and installmentSelected is true when the installment method is chosen instead of
	 * subscription.
	 */
	public boolean recurringOn = false, indefinite = false, lockOption = false,installmentSelected = false;
	public TextView recurringTitle, pcOptionTitle, subscriptionText, installmentText, periodicityText, recurringMethodTitle, indefiniteInstallmentsText, lockOptionsText,indefiniteCheck, lockCheck, defaultTitle, defaultPcTitle, defaultInstallmentTitle,pcOptionTitleSku;
	public Button recurringOnButton, recurringOffButton;
	public EditText installmentsInput;
	public LinearLayout indefiniteLayout, subscriptionLayout, installmentLayout, recurringLayout, lockOptionLayout, contentView;
	public ImageView subscriptionIcon, installmentIcon;
	/**
	 * Seven periodicity flags, each enabled with an empty detail until loadSettings or a row tap
	 * changes it. Index f matches pcCheckLayouts[f] and recurringFrequencyNames[f]. saveToStore
	 * hands this same array to the shared settings.
	 */
	public FlaggedValue[] options = new FlaggedValue[]{new FlaggedValue(true, ""),new FlaggedValue(true, ""),new FlaggedValue(true, ""),new FlaggedValue(true, ""),new FlaggedValue(true, ""),new FlaggedValue(true, ""),new FlaggedValue(true, "")};
	/**
	 * Names of the enabled periodicities offered by the picker. It stays null until
	 * refreshSelectedOptions first runs, and the picker and validation treat null as no options.
	 */
	public Vector<String> selectedOptions;
	/**
	 * Row layouts whose child 0 is the checkbox view, child 1 the label and child 2 the detail
	 * EditText. setupOptionViews and saveToStore depend on that child order.
	 */
	public LinearLayout[] pcCheckLayouts = new LinearLayout[7];

	
	@Override
	public void initializes(){
		reloadOnResume=false;
		
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setVisibility(View.VISIBLE);
		subTitleView.setText(getResources().getString(R.string.recurringdefaulttitle));
		
		saveChangesLayout.setVisibility(View.VISIBLE);
		// Validation may show an error dialog and keep the screen open, or store the settings and
		// finish.
		saveButtonLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				validateAndSave();
			}
		});
		
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		contentView = (LinearLayout)layoutInflater.inflate(R.layout.activity_settings_options_recurringoptions_screen, null);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
	    bodyLayout.addView(contentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
  
	    recurringOnButton = (Button) contentView.findViewById(R.id.btnRecurringOption_ON);
	    recurringOffButton = (Button) contentView.findViewById(R.id.btnRecurringOption_OFF);
	    recurringLayout = (LinearLayout) contentView.findViewById(R.id.llRecurring);
	    lockOptionLayout = (LinearLayout) contentView.findViewById(R.id.llLockOpt);
	    indefiniteLayout = (LinearLayout) contentView.findViewById(R.id.llIndefinit);
	    recurringTitle = (TextView) contentView.findViewById(R.id.tvRecurringOptionTitle);
	    pcOptionTitle = (TextView) contentView.findViewById(R.id.tvPCOptionTitle);
	    subscriptionText = (TextView) contentView.findViewById(R.id.tvSubscription);
	    installmentText = (TextView) contentView.findViewById(R.id.tvinstallment);
	    periodicityText = (TextView) contentView.findViewById(R.id.tvPeriodicity);
	    recurringMethodTitle = (TextView) contentView.findViewById(R.id.tvRrecurringMethodtitle);
	    defaultTitle = (TextView) contentView.findViewById(R.id.tvDefaultTitle);
	    defaultPcTitle = (TextView) contentView.findViewById(R.id.tvDefaultPCTitle);
	    defaultInstallmentTitle = (TextView) contentView.findViewById(R.id.tvDefaultInstalTitle);
	    indefiniteInstallmentsText = (TextView) contentView.findViewById(R.id.tvindefiniteinstallments);
	    lockOptionsText = (TextView) contentView.findViewById(R.id.tvlockoptions);
	    installmentsInput = (EditText) contentView.findViewById(R.id.etrecurringinstallments);
	    indefiniteCheck = (TextView) contentView.findViewById(R.id.tvindefinitecheck_off);
	    lockCheck = (TextView) contentView.findViewById(R.id.tvlockcheck_off);
	    subscriptionLayout = (LinearLayout) contentView.findViewById(R.id.llSubscription);
	    installmentLayout = (LinearLayout) contentView.findViewById(R.id.llInstallment);
	    subscriptionIcon = (ImageView) contentView.findViewById(R.id.ivSubscription);
	    installmentIcon = (ImageView) contentView.findViewById(R.id.ivInstallment);
	    pcCheckLayouts[0] = (LinearLayout) contentView.findViewById(R.id.llCheckPC1);
	    pcCheckLayouts[1] = (LinearLayout) contentView.findViewById(R.id.llCheckPC2);
	    pcCheckLayouts[2] = (LinearLayout) contentView.findViewById(R.id.llCheckPC3);
	    pcCheckLayouts[3] = (LinearLayout) contentView.findViewById(R.id.llCheckPC4);
	    pcCheckLayouts[4] = (LinearLayout) contentView.findViewById(R.id.llCheckPC5);
	    pcCheckLayouts[5] = (LinearLayout) contentView.findViewById(R.id.llCheckPC6);
	    pcCheckLayouts[6] = (LinearLayout) contentView.findViewById(R.id.llCheckPC7);
	    pcOptionTitleSku = (TextView) contentView.findViewById(R.id.tvPCOptionTitleSKU);
	    
	    // Stays hidden until a periodicity or an installment count is entered. INVISIBLE keeps its
	    // space in the layout.
	    lockOptionLayout.setVisibility(View.INVISIBLE);
	    
	    installmentsInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any parsable number leaves the lock row visible, because parsable text is never
				// empty. Empty or non-numeric text throws and lands in the catch.
				try{
					double value = Double.parseDouble(installmentsInput.getText().toString());
					// 999 is the value setIndefinite writes. With subscription chosen, typing it
					// turns indefinite on and locks the field. With installment chosen it is
					// replaced by 998, which re-enters this watcher but matches nothing, so the
					// text cannot loop.
					if(value == 999){
						if(!installmentSelected){
							indefinite = true;
							indefiniteCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_on));
							installmentsInput.setClickable(false);
							installmentsInput.setEnabled(false);
						}
						else{
							indefinite = false;
							installmentsInput.setText("998");
						}
					}
					if((s != null && s.toString().equalsIgnoreCase("") && periodicityText.getText().toString().equalsIgnoreCase("")) || (s == null && periodicityText.getText().toString().equalsIgnoreCase(""))){
						lockOptionLayout.setVisibility(View.INVISIBLE);	
					}
					else{
						lockOptionLayout.setVisibility(View.VISIBLE);	
					}
				}
				catch(Exception ex){
					// Reached for empty text, for example after setIndefinite(false) clears the
					// field. The row hides only if no periodicity is chosen either.
					if(periodicityText.getText().toString().equalsIgnoreCase("")){
						lockOptionLayout.setVisibility(View.INVISIBLE);
					}
				}
				
				
			}
		});

	    // Tag 1 sends both buttons into the case 1 branch of applyRecurringOption.
	    setOnclickListnerToGivenButtons(recurringOnButton, recurringOffButton, 1);

	    indefiniteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Flips the flag and then applies it to the views. Turning it on also switches the
				// method to subscription.
				indefinite = indefinite ? false : true;
				setIndefinite(indefinite);
			}
		});
	    lockOptionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Flag and drawable toggle together. validateAndSave honours the flag only while
				// this row is visible.
				if(!lockOption){
					lockCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_on));
					lockOption = true;
				}
				else{
					lockCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_off));
					lockOption = false;
				}
			}
		});
	    
	    ((LinearLayout) periodicityText.getParent()).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Forwards taps on the surrounding row so the whole row opens the picker.
				periodicityText.performClick();
			}
		});
	    
	    periodicityText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The picker opens only when at least one periodicity row is enabled.
				if(selectedOptions != null && selectedOptions.size() > 0)
					showPeriodicityChoices(selectedOptions, periodicityText);
				else
					showDialogMessageOK(null, "Please select a recurring Periodicity options.");
			}
		});
	    
	    installmentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turns indefinite off first through its row's listener, which clears the 999 and
				// makes the count field editable again.
				if(indefinite)
					indefiniteLayout.performClick();
				installmentIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_on));
				subscriptionIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_off));
				installmentSelected = true;
				// Hidden because indefinite is offered only with subscription. The subscription
				// row shows it again.
				indefiniteLayout.setVisibility(View.INVISIBLE);
			}
		});
	    subscriptionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				subscriptionIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_on));
				installmentIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_off));
				installmentSelected = false;
				indefiniteLayout.setVisibility(View.VISIBLE);
			}
		});

	    // Without shared settings the screen keeps its defaults, and selectedOptions stays null
	    // until a row is tapped.
	    if(SwiperAppUtils.recurringSettings != null)
	    	loadSettings();
	    
	    // Runs after loadSettings so the rows draw the loaded flags and details.
	    setupOptionViews();
	}
	
	/**
	 * Clears the chosen periodicity, since it may no longer be among the enabled ones, and then
	 * rebuilds selectedOptions from the enabled flags in index order. For example, with flags 0
	 * and 3 enabled the list is recurringFrequencyNames[0] followed by recurringFrequencyNames[3].
	 */
	public final void refreshSelectedOptions(FlaggedValue[] options){
		//Default Values
		periodicityText.setText("");
		periodicityText.setTag(null);
		
		// The periodicity text was just emptied, so the lock row hides whenever the installment
		// field is also empty.
		if((installmentsInput.getText() == null || (installmentsInput.getText() != null && installmentsInput.getText().toString().equalsIgnoreCase(""))) && periodicityText.getText().toString().equalsIgnoreCase(""))
			lockOptionLayout.setVisibility(View.INVISIBLE);
		
		selectedOptions = new Vector<String>();
		for(int f=0; f<7; f++){
			FlaggedValue value = options[f];
			if(value.enabled){
				selectedOptions.add(SwiperAppUtils.recurringFrequencyNames[f]);
			}
		}

	}
	
	/**
	 * Opens a single-choice list with a placeholder first. It preselects the periodicity view's
	 * tag, or the placeholder when the tag is null.
	 */
	public final void showPeriodicityChoices(final Vector<String> options, final TextView periodicityText)
	{
		final Vector<String> choices = buildPeriodicityChoices(options);	
		
		final ListPickerDialog dialog = new ListPickerDialog(this, getResources().getString(R.string.manual_periodicity), true);
		dialog.setSingleChoiceItems(choices, periodicityText.getTag() != null ? periodicityText.getTag() : choices.get(0), new ListPickerDialog.OnSelectListener(){

								
			@Override
			public void onClick(ListPickerDialog popup, Object selectedValue) {
				String value = (String) selectedValue;
				// Picking the placeholder empties the text but keeps the placeholder as the tag,
				// so it is preselected next time. Validation treats the empty text as no
				// periodicity.
				if(!value.contains("Select")){
					periodicityText.setTag(value);
					periodicityText.setText(value.toString());
				}
				else{
					periodicityText.setText("");
					periodicityText.setTag(value);
				}
				popup.dismiss();
				// Any pick, the placeholder included, makes the count field editable again unless
				// indefinite is on, and shows the lock row.
				if(!indefinite){
					indefiniteCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_off));
					installmentsInput.setClickable(true);
					installmentsInput.setEnabled(true);
				}
				lockOptionLayout.setVisibility(View.VISIBLE);
			}
					
		});

				
		dialog.show();

				
	}

	/**
	 * Parses the button tag into a component number, with null or empty giving 0, which matches no
	 * case. For component 1, res 0 comes from the on button and res 1 from the off button. For
	 * example, res 1 sets recurringOn false and collapses the recurring section with GONE so it
	 * takes no space.
	 */
	public final void applyRecurringOption(String tag, int res)
	{
		int componentTag = 0;
		if(tag==null || tag.equalsIgnoreCase("") ) componentTag=0; else componentTag=Integer.parseInt(tag);
		switch (componentTag) {
		case 1:
			recurringOn = res == 0;
			
			if(recurringOn){recurringLayout.setVisibility(View.VISIBLE);
			}else{
				recurringLayout.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Returns a new list with the placeholder at index 0 followed by the given names, so n names
	 * give n+1 choices.
	 */
	public final Vector<String> buildPeriodicityChoices(Vector<String> periodicityOptions){
		Vector<String> choices;
			
		choices = new Vector<String>();
		choices.add("Select an option");
		
		for(int c=0; c<periodicityOptions.size(); c++){
			choices.add(periodicityOptions.get(c));
		}
			
		return choices;

		}
	
	/**
	 * Writes the on/off flag to the shared settings first, so it is set even when a later check
	 * stops the save. With recurring off, no other field is checked, and the settings are stored
	 * and the screen closed.
	 */
	public final void validateAndSave(){
		String installments = "", message;
		RecurringSettings installmentState = SwiperAppUtils.recurringSettings;
		installmentState.recurringPaymentOn = recurringOn;
		if(recurringOn){
			
			
			if(installmentsInput.getText() != null)
				installments = installmentsInput.getText().toString().trim();
			// An empty count passes; otherwise the count must be at least 2. For example, "1"
			// shows intervalErrorOptionMsg1 and "2" continues.
			if(installments.equalsIgnoreCase("") || Integer.parseInt(installments) >= 2){
				// The lock is saved as on only when it is checked and its row is visible. It then
				// requires a periodicity or a count, as well as at least one enabled periodicity
				// row.
				if(lockOption && lockOptionLayout.getVisibility() == View.VISIBLE){
					if(periodicityText.getText().toString().equalsIgnoreCase("") && installments.equalsIgnoreCase("")){
						message = getResources().getString(R.string.pcErrorOptionMsg1);
						showDialogMessageOK(null,message);
					}
					else{
						if(selectedOptions != null && selectedOptions.size() > 0)
							saveToStore(installments, true);
						else
							showDialogMessageOK(null,getResources().getString(R.string.pcErrorOptionMsg));
					}
				}
				else{
					// Without the lock, only an enabled periodicity row is required, and
					// lockOptions is saved as false.
					if(selectedOptions != null && selectedOptions.size() > 0)
						saveToStore(installments, false);
					else
						showDialogMessageOK(null,getResources().getString(R.string.pcErrorOptionMsg));
				}
			}
			else{
				message = getResources().getString(R.string.intervalErrorOptionMsg1);
				showDialogMessageOK(null,message);
			}
		}
		else{
			SettingsDao settingsDao = new SettingsDao();
			settingsDao.UpdateSettings("DefaultRecurring", installmentState.getStoreResponserecurring());
			finish();
		}
		
	}
	
	/**
	 * Copies the screen into the shared settings object. The method is stored as the visible label
	 * of the chosen row, an empty count becomes -1, pcState becomes lockOptions, and each row's
	 * detail text is read back into options before the array is stored. The object is then turned
	 * into a store value by getStoreResponserecurring, written under DefaultRecurring, and the
	 * activity finishes.
	 */
	public final void saveToStore(String installments, boolean pcState){
		RecurringSettings installmentState = SwiperAppUtils.recurringSettings;
		installmentState.defaultRecurringMethod = installmentSelected ? installmentText.getText().toString().trim() : subscriptionText.getText().toString().trim();
		installmentState.defaultPeriodicity = periodicityText.getText().toString().trim();
		if(!installments.equalsIgnoreCase(""))
			installmentState.defaultInterval = Integer.parseInt(installments);
		else
			installmentState.defaultInterval = -1;
		installmentState.setToIndefinite = indefinite;
		installmentState.lockOptions = pcState;
		String detailTextValue; 
		for(int p=0; p<pcCheckLayouts.length; p++){
			
			detailTextValue =  ((EditText)pcCheckLayouts[p].getChildAt(2)).getText().toString();
			if(detailTextValue != null)
				options[p].detail = detailTextValue;
		}
		installmentState.periodOptions = options;
		SettingsDao settingsDao = new SettingsDao();
		settingsDao.UpdateSettings("DefaultRecurring", installmentState.getStoreResponserecurring());
		finish();
	}
	
	/**
	 * Called from initializes only when SwiperAppUtils.recurringSettings is set. The order matters
	 * here. The method and indefinite clicks run first, then the periodicity, installments and
	 * lock values are written over whatever those clicks set.
	 */
	public final void loadSettings(){
		RecurringSettings installmentState = SwiperAppUtils.recurringSettings;
		// Copies flags and details index by index from the stored array. The loop runs over the
		// stored length, which must not exceed the seven local entries.
		for(int sp=0; sp<installmentState.periodOptions.length; sp++){
			if(installmentState.periodOptions[sp].enabled){
				options[sp].enabled = true;
			}
			else{
				options[sp].enabled = false;
			}
			options[sp].detail = "" + installmentState.periodOptions[sp].detail;
		}
		// refreshSelectedOptions clears the periodicity view, which is why the stored periodicity
		// is written further down.
		refreshSelectedOptions(options);
		recurringOn = installmentState.recurringPaymentOn;
		// Clicking runs the button listener, so the backgrounds, recurringOn and the section's
		// visibility all follow the stored flag.
		if(recurringOn)
			recurringOnButton.performClick();
		else
			recurringOffButton.performClick();
		
		// The stored method is compared with the subscription label text, the same text
		// saveToStore stores. Any other stored value selects installment.
		if(installmentState.defaultRecurringMethod.equalsIgnoreCase(subscriptionText.getText().toString().trim()))
			subscriptionLayout.performClick();
		else
			installmentLayout.performClick();
		
		indefinite = installmentState.setToIndefinite;
		setIndefinite(indefinite);
		periodicityText.setText(installmentState.defaultPeriodicity);
		// A null tag for an empty periodicity makes the picker preselect its placeholder.
		periodicityText.setTag(!installmentState.defaultPeriodicity.equalsIgnoreCase("") ? installmentState.defaultPeriodicity : null);
		if(!installmentState.defaultPeriodicity.equalsIgnoreCase(""))
			lockOptionLayout.setVisibility(View.VISIBLE);
		else
			lockOptionLayout.setVisibility(View.INVISIBLE);
		// -1 is the marker saveToStore writes for an empty count. Any other value also shows the
		// lock row.
		if(installmentState.defaultInterval != -1){
			installmentsInput.setText(installmentState.defaultInterval+"");
			lockOptionLayout.setVisibility(View.VISIBLE);
		}
		else
			installmentsInput.setText("");
		
		if(!installmentState.lockOptions){
			lockCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_off));
			lockOption = false;
		}
		else{
			lockCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_on));
			lockOption = true;
		}
		// Makes the count field editable for a stored periodicity without indefinite, after the
		// earlier calls may have disabled it.
		if(!installmentState.defaultPeriodicity.equalsIgnoreCase("") && !installmentState.setToIndefinite){
			installmentsInput.setClickable(true);
			installmentsInput.setEnabled(true);
		}
	}
	
    /**
     * Applies the indefinite state to the views and sets no field directly. When on, the count
     * becomes 999 and is locked, and subscription is selected. When off, the count is cleared and
     * editable again. Both setText calls run the text watcher at once.
     */
    public void setIndefinite(boolean indefinite){
    	if(indefinite){
    		indefiniteCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_on));
			installmentsInput.setText("999");
			installmentsInput.setClickable(false);
			installmentsInput.setEnabled(false);
			subscriptionLayout.performClick();
		}
		else{
			indefiniteCheck.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_off));
			installmentsInput.setText("");
			installmentsInput.setClickable(true);
			installmentsInput.setEnabled(true);
		}
    }
    
    /**
     * Gives both buttons the same tag so applyRecurringOption knows which group they drive. After
     * swapping the backgrounds, the on button passes res 0 and the off button passes res 1.
     */
    public void setOnclickListnerToGivenButtons(final Button onButton, final Button offButton, final int tabTag){
		onButton.setTag(""+tabTag);
		offButton.setTag(""+tabTag);
		onButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButton.setBackgroundResource(R.drawable.on_icon);
				offButton.setBackgroundResource(R.drawable.onoff_sapce);
				applyRecurringOption(v.getTag().toString(),0);
			}
		});

		offButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				onButton.setBackgroundResource(R.drawable.onoff_sapce);
				offButton.setBackgroundResource(R.drawable.off_icon);
				applyRecurringOption(v.getTag().toString(),1);
			}
		});
			
	}

	@Override
	public void onStart(){
		 isMenuActivity();
		 super.onStart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Nothing is loaded here, since initializes fills the screen.
	 */
	@Override
	public void loadData() {
		
	}
	
	/**
	 * Styles each of the seven rows, limits its detail input with the sku filter at
	 * Limits.skuMaxLength, draws its checkbox from options and fills in its detail. It then sets
	 * fonts on the section titles.
	 */
	public final void setupOptionViews(){
		for(int p=0; p<7; p++){
			int index = p;
			((TextView)pcCheckLayouts[index].getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
			((EditText)pcCheckLayouts[index].getChildAt(2)).setTypeface(SwiperAppUtils.regularFont);
			SwiperAppUtils.getFilterProductName(((EditText)pcCheckLayouts[index].getChildAt(2)), Limits.skuMaxLength, "sku");
			if(options[index].enabled){
				((TextView)pcCheckLayouts[index].getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_on));
			}
			else
				((TextView)pcCheckLayouts[index].getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_off));
			
			((EditText)pcCheckLayouts[index].getChildAt(2)).setText(options[index].detail);
			// Stores the row index as a string tag so the shared listener can recover which row
			// was tapped.
			pcCheckLayouts[index].setTag(""+p);
			pcCheckLayouts[index].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					int pos = Integer.parseInt(v.getTag().toString());
					// Every checkbox is redrawn, but only the flag at pos flips. For example,
					// tapping row 2 while it is enabled disables options[2] alone.
					for(int f=0; f<pcCheckLayouts.length; f++){
						// toggle only the tapped option
						if(options[f].enabled && pos == f)
							options[f].enabled = false;
						else if(!options[f].enabled && pos == f)
							options[f].enabled = true;
						if(options[f].enabled){
							((TextView)pcCheckLayouts[f].getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_on));
						}
						else
							((TextView)pcCheckLayouts[f].getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_off));
					}
					// Rebuilding the list also drops any chosen periodicity.
					refreshSelectedOptions(options);
				}
			});
		}
		
		recurringTitle.setTypeface(SwiperAppUtils.boldFont);
		pcOptionTitle.setTypeface(SwiperAppUtils.boldFont);
		pcOptionTitleSku.setTypeface(SwiperAppUtils.boldFont);
		subscriptionText.setTypeface(SwiperAppUtils.regularFont);
		installmentText.setTypeface(SwiperAppUtils.regularFont);
		periodicityText.setTypeface(SwiperAppUtils.regularFont);
		recurringMethodTitle.setTypeface(SwiperAppUtils.boldFont);
		indefiniteInstallmentsText.setTypeface(SwiperAppUtils.regularFont);
		lockOptionsText.setTypeface(SwiperAppUtils.regularFont);
		installmentsInput.setTypeface(SwiperAppUtils.regularFont);
		defaultTitle.setTypeface(SwiperAppUtils.boldFont);
		defaultPcTitle.setTypeface(SwiperAppUtils.regularFont);
		defaultInstallmentTitle.setTypeface(SwiperAppUtils.regularFont);
	}

}
