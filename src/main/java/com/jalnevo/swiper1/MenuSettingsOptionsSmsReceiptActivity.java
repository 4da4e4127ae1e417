/*
 * Lets the user edit SMS receipt settings: an on/off option, a message for single payments and one
 * for recurring payments. initializes builds smsInfo from the shared texts and finds the views. It
 * then calls loadSmsSettings, which sets the toggle and fills both fields from smsInfo's getters.
 * The toggle sends its clicks through loadOptionValuesForDeviceInfo to set the flag and show or
 * hide the message section. The default button fills both fields with smsInfo's default texts.
 * Save writes the flag and the texts into smsInfo, makes it the shared settings, persists it and
 * closes the screen.
 */
package com.jalnevo.swiper1;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.SettingsDao;
import app.payment.SmsReceiptSettings;

/**
 * Settings screen for SMS receipts. It edits a fresh SmsReceiptSettings object and, on save,
 * replaces SwiperAppUtils.smsReceiptSettings with it and stores it under "SmsInfo".
 */
public class MenuSettingsOptionsSmsReceiptActivity extends BaseMenuActivity {

    public boolean SmsOptionEnableOrDIsable=false;
    public TextView SmsOptiontitle;
    public Button onButton,offButton,setDeafultButton;
    public LinearLayout SmsOptionsContainer;
    public LinearLayout SmsOptionsettings;
    public TextView tvSmsmessageTitle;
    public EditText etSmsMessage;
    public TextView tvsmstextbottom1,tvsmstextbottom2,tvsmstextbottom3;
    public TextView tvSmsRecurringmessageTitle,tvsmsRecurringtextbottom;
    public EditText etSmsRecurringMessage;


    public SmsReceiptSettings smsInfo;

    @Override
    public void initializes() {
        reloadOnResume = false;
        preferences = new PreferenceStore(getApplicationContext());
        btnBack.setVisibility(View.VISIBLE);
        subTitleLayout.setVisibility(View.VISIBLE);
        subTitleView.setText(getResources().getString(R.string.menu_settings_ReceiptSettings_sms));
        saveChangesLayout.setVisibility(View.VISIBLE);

        // With no stored state, the texts start empty. smsInfo is always created from the single
        // and recurring texts only; the on flag comes from smsReceiptSettings in loadSmsSettings.
        if (SwiperAppUtils.smsReceiptSettings != null) {
            smsInfo = new SmsReceiptSettings(SwiperAppUtils.smsReceiptSettings.singlePaymentText, SwiperAppUtils.smsReceiptSettings.recurringPaymentText);
        } else {
            smsInfo = new SmsReceiptSettings("", "");
        }
        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is always saved. The texts are taken from the fields only while the
                // option is on; otherwise smsInfo keeps the texts copied from the old settings at
                // creation.
                smsInfo.smsReceiptOn = SmsOptionEnableOrDIsable;
                if (SmsOptionEnableOrDIsable) {
                    smsInfo.singlePaymentText = etSmsMessage.getText().toString().trim();
                    smsInfo.recurringPaymentText = etSmsRecurringMessage.getText().toString().trim();
                }
                // The new object replaces the shared state outright, so anything in the old
                // smsReceiptSettings beyond the two texts and the flag isn't carried over.
                SwiperAppUtils.smsReceiptSettings = smsInfo;
                SettingsDao settingsDao = new SettingsDao();
                // Persists the new settings under "SmsInfo", then closes the screen.
                settingsDao.UpdateSettings("SmsInfo", SwiperAppUtils.smsReceiptSettings.getStoreResponse());
                finish();
            }
        });
        slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
        // The layout is inflated and attached to bodyLayout before any findViewById call, and
        // every lookup below searches inside it.
        SmsOptionsettings= (LinearLayout) layoutInflater.inflate(R.layout.activity_settings_smsreceipt_screen, null);

        mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
        bodyLayout.addView(SmsOptionsettings, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        onButton = (Button) SmsOptionsettings.findViewById(R.id.btnsmsoption_ON);
        offButton = (Button) SmsOptionsettings.findViewById(R.id.btnsmsoption_OFF);
        SmsOptionsContainer= (LinearLayout) SmsOptionsettings.findViewById(R.id.llSmsOption);

        SmsOptiontitle= (TextView) SmsOptionsettings.findViewById(R.id.tvReceiptSmsOptionTitle);
        tvSmsmessageTitle= (TextView) SmsOptionsettings.findViewById(R.id.tvSmsmessageTitle);
        etSmsMessage= (EditText) SmsOptionsettings.findViewById(R.id.etSmsMessage);
        tvsmstextbottom1= (TextView) SmsOptionsettings.findViewById(R.id.tvsmstextbottom1);
        tvsmstextbottom2= (TextView) SmsOptionsettings.findViewById(R.id.tvsmstextbottom2);
        tvsmstextbottom3= (TextView) SmsOptionsettings.findViewById(R.id.tvsmstextbottom3);
        setDeafultButton= (Button) SmsOptionsettings.findViewById(R.id.btnSetDeafult);
        etSmsRecurringMessage= (EditText) SmsOptionsettings.findViewById(R.id.etSmsRecurringMessage);
        tvsmsRecurringtextbottom= (TextView) SmsOptionsettings.findViewById(R.id.tvsmsRecurringtextbottom);
        tvSmsRecurringmessageTitle= (TextView) SmsOptionsettings.findViewById(R.id.tvSmsRecurringmessageTitle);
        // Tag 1 routes these buttons to the SMS branch of loadOptionValuesForDeviceInfo.
        setOnclickListnerToGivenButtons(onButton,offButton,1);
        applyTypefaces();

        // Builds a hint line from the currency symbol in braces, the tab string resource and "-->
        // Total amount". With "$" it starts with "{$}".
        tvsmstextbottom2.setText("{"+SwiperAppUtils.currencySymbol+"}"+ getResources().getString(R.string.tab)+"--> Total amount");
        // Runs after the toggle listeners are set, because it clicks the toggle buttons.
        loadSmsSettings();
        setDeafultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default texts come from smsInfo's getters. The "" + prefix turns a null into
                // the text "null". setSelection puts the cursor at the end of each field.
                etSmsMessage.setText("" + smsInfo.getSmsTextDeafult());
                etSmsMessage.setSelection(etSmsMessage.getText().length());
                etSmsRecurringMessage.setText(""+smsInfo.getSmsTextDeafultRecurring());
                etSmsRecurringMessage.setSelection(etSmsRecurringMessage.getText().length());
            }
        });
    }

    @Override
    public void loadData() {

    }

    /**
     * Both buttons carry the same tag. A click swaps the two backgrounds and passes position 0 for
     * on or 1 for off.
     */
    public void setOnclickListnerToGivenButtons(final Button onButton, final Button offButton, int value) {
        onButton.setTag("" + value);
        offButton.setTag("" + value);

        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton.setBackgroundResource(R.drawable.on_icon);
                offButton.setBackgroundResource(R.drawable.onoff_sapce);
                loadOptionValuesForDeviceInfo("" + v.getTag().toString(), 0);
            }
        });
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton.setBackgroundResource(R.drawable.onoff_sapce);
                offButton.setBackgroundResource(R.drawable.off_icon);
                loadOptionValuesForDeviceInfo("" + v.getTag().toString(), 1);
            }
        });
    }

    // Tag 1 marks the SMS receipt toggle; position 0 is on, anything else off
    public final void loadOptionValuesForDeviceInfo(String index, int prosition) {
        int i = 0;
        if (index != null && !index.equalsIgnoreCase("")) {
            // A null or empty tag leaves i at 0, which changes nothing. Here the tag is always
            // "1".
            i = Integer.parseInt(index);
        }
        if (i == 1) {
            if (prosition == 0) {
                SmsOptionEnableOrDIsable = true;
            } else {
                SmsOptionEnableOrDIsable = false;
            }
            if (SmsOptionEnableOrDIsable) {
                SmsOptionsContainer.setVisibility(View.VISIBLE);
                // Turning the option on, including the simulated click during loading, moves focus
                // to the single-payment message.
                etSmsMessage.requestFocus();
            } else {
                SmsOptionsContainer.setVisibility(View.GONE);
            }
        }
    }

    public final void loadSmsSettings() {
        // A null smsReceiptSettings counts as off.
        SmsOptionEnableOrDIsable=SwiperAppUtils.smsReceiptSettings != null && SwiperAppUtils.smsReceiptSettings.smsReceiptOn;
        if (SmsOptionEnableOrDIsable) {
            // performClick runs the button listener, so the backgrounds, the flag and the
            // visibility are set the same way as by a user tap.
            onButton.performClick();
        } else {
            offButton.performClick();
        }

        // The fields are filled through smsInfo's getters rather than its raw text fields. The ""
        // + prefix turns a null into the text "null".
        etSmsMessage.setText(""+smsInfo.getSmsText());
        etSmsRecurringMessage.setText(""+smsInfo.getSmsTextRecurring());
    }

    /**
     * Uses fonts shared through SwiperAppUtils, so the views must already be found when this is
     * called.
     */
    public final void applyTypefaces() {
        SmsOptiontitle.setTypeface(SwiperAppUtils.boldFont);
        tvSmsmessageTitle.setTypeface(SwiperAppUtils.boldFont);
        etSmsMessage.setTypeface(SwiperAppUtils.regularFont);
        tvsmstextbottom1.setTypeface(SwiperAppUtils.regularFont);
        tvsmstextbottom2.setTypeface(SwiperAppUtils.regularFont);
        tvsmstextbottom3.setTypeface(SwiperAppUtils.regularFont);
        setDeafultButton.setTypeface(SwiperAppUtils.boldFont);
        etSmsRecurringMessage.setTypeface(SwiperAppUtils.regularFont);
        tvsmsRecurringtextbottom.setTypeface(SwiperAppUtils.regularFont);
        tvSmsRecurringmessageTitle.setTypeface(SwiperAppUtils.boldFont);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
