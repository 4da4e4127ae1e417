/*
 * Lets the user edit email receipt settings and saves them to the shared receipt options and the
 * settings store. initializes builds the views and wires the listeners. It ends by calling
 * loadEmailSettings, which copies the stored values into the fields and the working email list.
 * The on/off buttons send their clicks through loadOptionValuesForDeviceInfo, which sets the
 * enable flag and shows or hides the email section. The add button checks the typed address, then
 * adds it to emailList or replaces an entry. RefreshNotfyList redraws emailList after each change.
 * Save copies the flag, texts and list into the shared options, persists them and closes the
 * screen.
 */
package com.jalnevo.swiper1;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Limits;
import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.SettingsDao;
import app.util.PaymentUtils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings screen for email receipts: an on/off toggle, header text, terms text and a list of
 * notification addresses. Edits stay local until the save button copies them into
 * SwiperAppUtils.receiptSettings and stores them under "ReceiptInformation".
 */
public class MenuSettingsOptionsReceiptsettingsActivity extends BaseMenuActivity {

    public boolean EmailOptionEnableOrDIsable=false;
    public TextView EmailReceipttitle;
    public Button onButton,offButton;
    public LinearLayout  emailContainer;
    public LinearLayout emailReceiptsettings;
    public TextView headerMessage;
    public EditText etHeaderdescriptionEmail;
    public TextView TandCtitle;
    public EditText etTermsandconditionReceipt;
    public Button btnAdd;
    public EditText etEmailNotify;
    public LinearLayout llNotifyList;
    public TextView tvNotificationEmailTitle;

    public TextView tvHeaderDescriptionEmailCount, tvTermsandconditionsReceiptCount;

    /**
     * Working copy of the addresses; loadEmailSettings replaces it with a copy of
     * receiptSettings.emailIds, so list edits touch the shared options only on save.
     */
    public Vector<String> emailList=new Vector<String>();

    // Index of the email being edited, or -1 when a new one is added
    public int editPos = -1;

    /**
     * Rebuilds every row from emailList, so each row's tag always matches its current index. Any
     * change to emailList must be followed by a call here. The button label goes back to add only
     * when the list is empty.
     */
    public final void RefreshNotfyList() {
        if(emailList.size() == 0){
            btnAdd.setText(getResources().getString(R.string.add));
        }
        // Clearing first drops the old rows and their click listeners, so no leftover row still
        // points at an index that has since moved.
        llNotifyList.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Each row gets a 3-pixel bottom margin. The same params object is reused for every row.
        layoutParams.setMargins(0, 0, 0, 3);
        for (int i = 0; i < emailList.size(); i++) {
            // The row is inflated with no parent; its layout params are applied later, when
            // addView attaches it.
            LinearLayout singleEmailCell = (LinearLayout) layoutInflater.inflate(R.layout.email_receipt_cell, null);
            TextView fieldName = (TextView) singleEmailCell.findViewById(R.id.tvNotifyItem);
            Button btndeleteEmail = (Button) singleEmailCell.findViewById(R.id.btnDelete);
            fieldName.setTypeface(SwiperAppUtils.regularFont);
            fieldName.setText(emailList.get(i));
            // The index is stored as a string and parsed back on click; for example, the third row
            // carries "2".
            fieldName.setTag("" + i);
            fieldName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a row enters edit mode. editPos holds the row's index, the address
                    // is loaded into the input field with the cursor at its end, and the add
                    // button becomes update.
                    editPos = Integer.parseInt(v.getTag().toString());
                    if (emailList != null && emailList.size() > editPos){
                        etEmailNotify.setText("" + emailList.get(editPos));
                        etEmailNotify.requestFocus();
                        etEmailNotify.setSelection(etEmailNotify.getText().length());
                        btnAdd.setText(getResources().getString(R.string.update));
                    }
                }
            });
            btndeleteEmail.setTag("" + i);
            btndeleteEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    // Removing by int index shifts later entries down. For [a, b, c], deleting tag
                    // "1" leaves [a, c], and the rebuild below retags c as "1". editPos is reset
                    // so a pending edit can't land on the shifted entry.
                    emailList.remove(pos);
                    editPos = -1;
                    etEmailNotify.setText("");
                    RefreshNotfyList();
                }
            });
            llNotifyList.addView(singleEmailCell, layoutParams);
        }
    }

    @Override
    public void initializes() {
        reloadOnResume = false;
        preferences = new PreferenceStore(getApplicationContext());
        btnBack.setVisibility(View.VISIBLE);
        subTitleLayout.setVisibility(View.VISIBLE);
        subTitleView.setText(getResources().getString(R.string.menu_settings_ReceiptSettings_email));
        saveChangesLayout.setVisibility(View.VISIBLE);
        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is always saved. The texts and list are copied only while the option is
                // on, so switching off keeps the earlier values in receiptSettings.
                SwiperAppUtils.receiptSettings.emailReceiptOn = EmailOptionEnableOrDIsable;
                if(EmailOptionEnableOrDIsable){
                    if(etHeaderdescriptionEmail.getText().toString()!=null){
                        SwiperAppUtils.receiptSettings.organizationInfo=etHeaderdescriptionEmail.getText().toString().trim();
                    }else{
                        SwiperAppUtils.receiptSettings.organizationInfo="";
                    }
                    if(etTermsandconditionReceipt.getText().toString()!=null){
                        SwiperAppUtils.receiptSettings.termsAndConditions=etTermsandconditionReceipt.getText().toString().trim();
                    }else{
                        SwiperAppUtils.receiptSettings.termsAndConditions="";
                    }
                    // The list is copied so that later edits on this screen do not change the
                    // shared options.
                    SwiperAppUtils.receiptSettings.emailIds= new Vector<String>(emailList);
                }
                SettingsDao settingsDao = new SettingsDao();
                // Persists the whole receipt settings under "ReceiptInformation" whether the
                // option is on or off, then closes the screen.
                settingsDao.UpdateSettings("ReceiptInformation", SwiperAppUtils.receiptSettings.getStoreResponse());
                finish();
            }
        });
        slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
        // The layout is inflated and attached to bodyLayout before any findViewById call, and
        // every lookup below searches inside it.
        emailReceiptsettings= (LinearLayout) layoutInflater.inflate(R.layout.activity_settings_options_receipt_screen, null);

        mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
        bodyLayout.addView(emailReceiptsettings, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        onButton = (Button) emailReceiptsettings.findViewById(R.id.btnEmailReceipt_ON);
        offButton = (Button) emailReceiptsettings.findViewById(R.id.btnEmailReceipt_OFF);
        emailContainer= (LinearLayout) emailReceiptsettings.findViewById(R.id.llEmailOption);

        EmailReceipttitle = (TextView) emailReceiptsettings.findViewById(R.id.tvEmailReceiptTitle);
        headerMessage= (TextView) emailReceiptsettings.findViewById(R.id.tvHeaderMessageEmailTitle);
        etHeaderdescriptionEmail= (EditText) emailReceiptsettings.findViewById(R.id.etHeaderdescriptionEmail);
        tvHeaderDescriptionEmailCount =(TextView) emailReceiptsettings.findViewById(R.id.tvHeaderDescriptionEmailCount);
        TandCtitle = (TextView) emailReceiptsettings.findViewById(R.id.tvTermsandConditionsReceiptTitle);
        etTermsandconditionReceipt= (EditText) emailReceiptsettings.findViewById(R.id.etTermsandconditionReceipt);
        tvTermsandconditionsReceiptCount =(TextView) emailReceiptsettings.findViewById(R.id.tvTermsandconditionsReceiptCount);
        btnAdd= (Button) emailReceiptsettings.findViewById(R.id.btnAdd);
        etEmailNotify= (EditText) emailReceiptsettings.findViewById(R.id.etEmailNotify);
        llNotifyList =(LinearLayout) emailReceiptsettings.findViewById(R.id.llNotifyList);
        tvNotificationEmailTitle=(TextView)emailReceiptsettings.findViewById(R.id.tvNotificationEmailTitle);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the click is handled, and each path below turns it
                // back on.
                btnAdd.setClickable(false);
                String ReceiptEmailId = etEmailNotify.getText().toString().trim();
                CharSequence inputStr = (ReceiptEmailId == null) ? "" : ReceiptEmailId;
                // The pattern comes from a string resource and ignores case. matches() requires
                // the whole trimmed input to fit it, not just a part.
                Pattern pattern = Pattern.compile(getString(R.string.EmailExpressionFormat), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(inputStr);
                if ((ReceiptEmailId != null && !ReceiptEmailId.equals(""))) {
                    if (matcher.matches()) {
                        // Edit mode applies only when editPos points inside the list; otherwise
                        // the input is treated as a new address.
                        if (editPos != -1 && emailList != null && emailList.size() > editPos) {
                            // Keeping the same address, even with a different case, is allowed.
                            // Changing it to another entry that already exists is rejected with an
                            // exact, case-sensitive check. On rejection editPos and the input are
                            // kept so the user can correct them.
                            if (!emailList.get(editPos).equalsIgnoreCase(ReceiptEmailId) && emailList.contains(ReceiptEmailId)) {
                                btnAdd.setClickable(true);
                                showDialogMessageOK(null, "Email address already exist");
                                return;
                            }
                            emailList.set(editPos, ReceiptEmailId);
                            editPos = -1;
                        } else {
                            // When the address is a duplicate, the dialog is shown but the code
                            // still goes on to clear the input and reset the button below.
                            if (!emailList.contains(ReceiptEmailId)) {
                                emailList.add(ReceiptEmailId);
                            } else {
                                showDialogMessageOK(null, "Email address already exist");
                            }
                        }
                        // After a successful add or update, the input is cleared, the rows are
                        // redrawn and the button returns to add.
                        etEmailNotify.setText("");
                        RefreshNotfyList();
                        btnAdd.setClickable(true);
                        hideKeyboard(etEmailNotify);
                        btnAdd.setText(getResources().getString(R.string.add));
                    } else {
                        showDialogMessageOK(null, "Please enter valid email address.");
                        btnAdd.setClickable(true);
                    }
                } else {
                    showDialogMessageOK(null, "Please enter email address.");
                    btnAdd.setClickable(true);
                }
            }
        });
        // Tag 3 routes these buttons to the email branch of loadOptionValuesForDeviceInfo.
        setOnclickListnerToGivenButtons(onButton,offButton,3);
        applyTypefaces();
        PaymentUtils.filtertoedittext(etHeaderdescriptionEmail,tvHeaderDescriptionEmailCount, Limits.emailHeaderMaxLength,"TandC");
        SwiperAppUtils.getFilterProductName(etTermsandconditionReceipt,Limits.receiptTermsMaxLength, MenuSettingsOptionsReceiptsettingsActivity.this);
        // This runs last because it clicks the toggle buttons, whose listeners are set above, and
        // fills views found above.
        loadEmailSettings();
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

    // Tag 3 marks the email receipt toggle; position 0 is on, anything else off
    public final void loadOptionValuesForDeviceInfo(String index, int prosition) {
        int i = 0;
        if (index != null && !index.equalsIgnoreCase("")) {
            // A null or empty tag leaves i at 0, which changes nothing. Here the tag is always
            // "3".
            i = Integer.parseInt(index);
        }
        if (i == 3) {
            if (prosition == 0) {
                EmailOptionEnableOrDIsable = true;
            } else {
                EmailOptionEnableOrDIsable = false;
            }
            if (EmailOptionEnableOrDIsable) {
                emailContainer.setVisibility(View.VISIBLE);
            } else {
                // GONE hides the section and frees its space. The fields keep their contents, but
                // save ignores them while the option is off.
                emailContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the screen from SwiperAppUtils.receiptSettings. Assumes receiptSettings and its emailIds
     * are non-null. The "" + prefix turns a null text into the literal "null" rather than
     * throwing.
     */
    public final void loadEmailSettings() {
        EmailOptionEnableOrDIsable=SwiperAppUtils.receiptSettings.emailReceiptOn;
        if (EmailOptionEnableOrDIsable) {
            // performClick runs the button listener, so the backgrounds, the flag and the
            // visibility are set the same way as by a user tap.
            onButton.performClick();
        } else {
            offButton.performClick();
        }

        etHeaderdescriptionEmail.setText(""+SwiperAppUtils.receiptSettings.organizationInfo);
        etTermsandconditionReceipt.setText(""+SwiperAppUtils.receiptSettings.termsAndConditions);
        emailList=new Vector<String>(SwiperAppUtils.receiptSettings.emailIds);
        RefreshNotfyList();
        // Puts the cursor in the header field when the screen opens.
        etHeaderdescriptionEmail.requestFocus();
    }

    /**
     * Uses fonts shared through SwiperAppUtils, so the views must already be found when this is
     * called.
     */
    public final void applyTypefaces() {
        headerMessage.setTypeface(SwiperAppUtils.boldFont);
        etHeaderdescriptionEmail.setTypeface(SwiperAppUtils.regularFont);
        tvHeaderDescriptionEmailCount.setTypeface(SwiperAppUtils.italicFont);
        TandCtitle.setTypeface(SwiperAppUtils.boldFont);
        etTermsandconditionReceipt.setTypeface(SwiperAppUtils.regularFont);
        tvTermsandconditionsReceiptCount.setTypeface(SwiperAppUtils.italicFont);
        EmailReceipttitle.setTypeface(SwiperAppUtils.boldFont);
        btnAdd.setTypeface(SwiperAppUtils.regularFont);
        etEmailNotify.setTypeface(SwiperAppUtils.regularFont);
        tvNotificationEmailTitle.setTypeface(SwiperAppUtils.boldFont);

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
