/*
 * Shows an on/off toggle for the additional payment setting and saves it when the user taps save.
 * initializes reads the stored value (default false) and clicks the matching button, which draws
 * the toggle and sets the in-memory flag through the same path a user tap takes. Taps change only
 * the flag; save writes it under one key that is not tied to an account and closes, while back
 * closes without saving.
 */
package com.jalnevo.swiper1.cpevents;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;

import app.PreferenceStore;

public class CPEventadditionalpayment extends BaseMenuActivity {

    private LinearLayout settingsLayout;
    private Button onButton, offButton ;

    /**
     * The unsaved choice; it reaches preferences only through the save button.
     */
    private boolean additionalPaymentEnabled = false;

    public void loadData() {
    }

    @Override
    public void initializes() {
        mainScrollView.setVisibility(View.GONE);
        middleLayout.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        saveChangesLayout.setVisibility(View.VISIBLE);
        saveButtonLayout.setVisibility(View.VISIBLE);
        subTitleLayout.setVisibility(View.GONE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A new PreferenceStore is created here and replaces the inherited one before it is read.
        preferences = new PreferenceStore(this);
        middleLayout.removeAllViews();
        middleLayout.setBackgroundResource(R.drawable.rounded_main_bg);
        settingsLayout = (LinearLayout) layoutInflater.inflate(R.layout.activity_cpevent_settings_miscelenos, null);
        middleLayout.addView(settingsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        TextView tvLable = (TextView) settingsLayout.findViewById(R.id.tvautoattendant);
        onButton = (Button) settingsLayout.findViewById(R.id.btnAdditionalpay_ON);
        offButton = (Button) settingsLayout.findViewById(R.id.btnAdditionalpay_OFF);

        LinearLayout llPassword = (LinearLayout) settingsLayout.findViewById(R.id.llPassword);

        // Both buttons get tag "1", the only tag value that updateAdditionalPaymentFlag acts on.
        setOnclickListnerToGivenButtons(onButton,offButton,1);

        additionalPaymentEnabled = preferences.getbooleanFromPreference(PreferenceStore.additionalPayEventKey, false);

        // Clicking the stored state's button sets the flag back to that same value and draws the
        // toggle to match.
        Button defaultButton = additionalPaymentEnabled?onButton:offButton;
        defaultButton.performClick();


        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                    // Both branches store the current flag and close the screen.
                    if (isAdditionalPaymentEnabled(CPEventadditionalpayment.this)) {
                        preferences.saveBooleanInPreference(PreferenceStore.additionalPayEventKey, isAdditionalPaymentEnabled(CPEventadditionalpayment.this));
                        preferences.commitPreference();
                        finish();

                    }
                    else
                    {
                        preferences.saveBooleanInPreference(PreferenceStore.additionalPayEventKey, isAdditionalPaymentEnabled(CPEventadditionalpayment.this));
                        preferences.commitPreference();

                        finish();

                    }

            }
        });
    }

    private boolean isAdditionalPaymentEnabled(CPEventadditionalpayment cPEventadditionalpayment) {
        return cPEventadditionalpayment.additionalPaymentEnabled;
    }

    /**
     * Each button's tag holds num as a string; the on button reports 0 and the off button reports
     * 1 to updateAdditionalPaymentFlag.
     */
    public void setOnclickListnerToGivenButtons(final Button onBtn, final Button offBtn, int num)
    {
        onBtn.setTag(num+ "");
        offBtn.setTag(num + "");

        onBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onBtn.setBackgroundResource(R.drawable.on_icon);
                offBtn.setBackgroundResource(R.drawable.onoff_sapce);
                updateAdditionalPaymentFlag(v.getTag().toString(),0);
            }
        });

        offBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onBtn.setBackgroundResource(R.drawable.onoff_sapce);
                offBtn.setBackgroundResource(R.drawable.off_icon);
                updateAdditionalPaymentFlag(v.getTag().toString(),1);
            }
        });
    }


    /**
     * A null or empty tag counts as 0 and leaves the flag alone; a non-numeric tag makes parseInt
     * throw. Example: tag "1" with onOrOff 0 sets the flag true, with 1 sets it false; tag "2"
     * changes nothing.
     */
    private void updateAdditionalPaymentFlag(String tag,int onOrOff)
    {
        int value = 0;

        if (tag != null && !tag.equalsIgnoreCase(""))
            value = Integer.parseInt(tag);


        if (value==1)
        {
            if (onOrOff ==0)
                additionalPaymentEnabled=true;
            else
                additionalPaymentEnabled = false;
        }
    }

}
//This is the additional payment event setting.
