package com.jalnevo.swiper1;

import android.content.Intent;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnevo.swiper1.objects.TransactionItem;

import com.symevan.utils.NetUtils;

import app.database.AccountInfoDao;
import app.database.CategoryDao;
import app.database.SettingsDao;

import app.payment.AdditionalPayment;
import app.payment.OrderSettings;
import app.payment.ReceiptSettings;
import app.payment.RecurringSettings;
import app.payment.SmsReceiptSettings;
import app.payment.SmsSettings;
import app.payment.StoreSettings;
import app.payment.TermsSettings;

import app.net.RequestBuilder;
import app.net.SalesForceClient;

import app.parser.LoginVerifyXmlHandler;

import app.PreferenceStore;
import app.SwiperAppUtils;

import java.util.regex.Pattern;

/**
 * The launcher: signs in with a password or with a code sent by email, as LoginAutoAttendyActivity
 * does for the kiosk, keeps the account and opens the dashboard.
 */
public class LoginActivity extends BaseScreenActivity implements SalesForceClient.ResponseCallback {
    private EditText userNameField, passwordField, verificationCodeField, accountField;
    private CheckBox havePasswordCheck, rememberCheck, stayCheck;
    private Button loginButton;
    /**
     * Set only after a successful code request: the next login tap verifies the code.
     */
    private boolean codeRequested;

    @Override
    public void initializes() {
        // Stored as shared statics before anything else, including the early stay-signed-in exit.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        SwiperAppUtils.screenWidth = metrics.widthPixels;
        SwiperAppUtils.screenHeight = metrics.heightPixels;
        SwiperAppUtils.screenScale = metrics.density;
        // The device id the event calls send and the reports name.
        SwiperAppUtils.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The folder files go to when no external storage is mounted (shared through the FileProvider's cache path).
        SwiperAppUtils.rootDir = getCacheDir().getAbsolutePath();
        isLoginActivity();

        // Stay signed in: the account kept at the last login opens the dashboard without a request.
        // Logging out deletes the kept accounts, so the form shows again.
        if (deviceHelper.getbooleanFromPreference(PreferenceStore.rememberStayKey, false)) {
            // Looked up by the stay keys, which every successful login writes whatever stayCheck
            // was; no stored match shows the form.
            SmsSettings savedAccount = new AccountInfoDao().getLoginUserInfo(deviceHelper.getStringFromPreference(PreferenceStore.accountStayKey, ""),
                    deviceHelper.getStringFromPreference(PreferenceStore.usernameStayKey, ""));
            if (savedAccount != null) {
                openDashboard(savedAccount);
                // Returns before the form is inflated, so the fields stay null on this path.
                return;
            }
        }

        ((RelativeLayout) ((LinearLayout) backButton.getParent()).getParent()).setVisibility(View.INVISIBLE);
        helpText.setVisibility(View.VISIBLE);
        helpText.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_help));
        View layoutView = layoutInflater.inflate(R.layout.activity_login_screen, null);
        bodyLayout.addView(layoutView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        userNameField = (EditText) layoutView.findViewById(R.id.etUserName);
        accountField = (EditText) layoutView.findViewById(R.id.etUserAccount);
        havePasswordCheck = (CheckBox) layoutView.findViewById(R.id.cbHavePassword);
        passwordField = (EditText) layoutView.findViewById(R.id.etPassword);
        verificationCodeField = (EditText) layoutView.findViewById(R.id.etVerificationCode);
        rememberCheck = (CheckBox) layoutView.findViewById(R.id.cbRememberMe);
        stayCheck = (CheckBox) layoutView.findViewById(R.id.cbStaySignedIn);
        loginButton = (Button) layoutView.findViewById(R.id.btnLogin);

        // With remember on, the kept email and account are filled in and focus goes to the
        // password.
        rememberCheck.setChecked(deviceHelper.getbooleanFromPreference(PreferenceStore.rememberAccountKey, false));
        stayCheck.setChecked(deviceHelper.getbooleanFromPreference(PreferenceStore.rememberStayKey, false));
        if (rememberCheck.isChecked()) {
            userNameField.setText(deviceHelper.getStringFromPreference(PreferenceStore.usernameKey, ""));
            accountField.setText(deviceHelper.getStringFromPreference(PreferenceStore.accountKey, ""));
            passwordField.requestFocus();
        }

        havePasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching mode drops a pending code request.
                codeRequested = false;
                verificationCodeField.setText("");
                updateFormState();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(accountField);
                String email = userNameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                String accountNumber = accountField.getText().toString().trim();
                String verificationCode = verificationCodeField.getText().toString().trim();
                boolean usePassword = havePasswordCheck.isChecked();
                // The same checks in the same order as the kiosk login; only the first failure is shown.
                int error = 0;
                // The network is checked first, so with no connection no field error is shown.
                if (!NetUtils.isNetworkAvailable(LoginActivity.this)) error = R.string.noNetworkMsg;
                else if (email.equals("")) error = R.string.error_Pleaseenteryouremailaddress;
                else if (!Pattern.compile(getString(R.string.EmailExpressionFormat), Pattern.CASE_INSENSITIVE).matcher(email).matches())
                    error = R.string.error_Pleaseenteravalidemailaddress;
                else if (usePassword && password.equals("")) error = R.string.error_Pleaseenteryourpassword;
                else if (accountNumber.equals("")) error = R.string.error_Pleaseenteryouraccountnumber;
                else if (codeRequested && verificationCode.equals("")) error = R.string.error_PleaseenteryourVC;

                if (error != 0)
                    showDialogMessageOK(null, getResources().getString(error));
                else
                    validateUser(email, password, accountNumber, verificationCode, usePassword ? 0 : codeRequested ? 2 : 1);
            }
        });

        updateFormState();
    }

    private void updateFormState() {
        boolean usePassword = havePasswordCheck.isChecked();
        passwordField.setVisibility(usePassword ? View.VISIBLE : View.GONE);
        // The code field shows only once a code was sent.
        verificationCodeField.setVisibility(codeRequested ? View.VISIBLE : View.GONE);
        // Locked while a code is pending, so the code is checked for the identity it was sent to.
        userNameField.setEnabled(!codeRequested);
        accountField.setEnabled(!codeRequested);
        // Login in password mode or while a code is pending; otherwise the button asks for a code.
        loginButton.setText(usePassword || codeRequested ? R.string.login_connection : R.string.txtGetthecode);
        if (codeRequested) verificationCodeField.requestFocus();
    }

    @Override
    public void loadData() {

    }

    /**
     * loginCenario as in LoginAutoAttendyActivity: 0 password, 1 ask for a code, 2 verify the code.
     */
    public void validateUser(final String email, final String password, final String accountNumber, final String verificationCode, final int loginCenario) {
        // The loader is shown on the UI thread before the worker thread starts.
        showLoader(getResources().getString(R.string.loginLoaderMsg));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The requests run on this worker thread; every view change goes back through
                // runOnUiThread.
                SalesForceClient client = new SalesForceClient(LoginActivity.this);
                // LoginVerifyXmlHandler reads the whole account (custom payment type, SMS accounts, shoutout).
                final LoginVerifyXmlHandler parser = new LoginVerifyXmlHandler(LoginActivity.this);
                if (loginCenario == 1)
                    client.sendRequest(RequestBuilder.loginRequestGetCode(email, accountNumber), parser, "IAuth/Swiper1LoginRequestCode", "login");
                else if (loginCenario == 2)
                    client.sendRequest(RequestBuilder.loginRequestVerificationCode(email, verificationCode, accountNumber), parser, "IAuth/Swiper1LoginVerifyCode", "login");
                else
                    client.sendRequest(RequestBuilder.loginRequest(email, password, accountNumber), parser, "IAuth/Swiper1Login", "login");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoader();
                        // A code request is judged by SwiperAppUtils.requestCodeResult, not by the
                        // parser; only "1", in any case, counts.
                        if (loginCenario == 1 && SwiperAppUtils.requestCodeResult != null && SwiperAppUtils.requestCodeResult.equalsIgnoreCase("1")) {
                            codeRequested = true;
                            updateFormState();
                            showCustomDialog(LoginActivity.this, "", getResources().getString(R.string.alertTextEnterTheCodeSentToEmail), getResources().getString(R.string.okalertbutton), null, "");
                        } else if (loginCenario == 1) {
                            showCustomDialog(LoginActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.error_InvalidVerifypleasetryagain), getResources().getString(R.string.okalertbutton), null, "");
                        } else if (parser.getLoggedInUserInfo() != null && parser.getLoggedInUserInfo().resultCode.equalsIgnoreCase("1")) {
                            SmsSettings user = parser.getLoggedInUserInfo();
                            user.setAccountIDwithUser(email + "/" + accountNumber);
                            new AccountInfoDao().InsertAccountInfo(user);
                            // Both the remember keys and the stay keys are written; the checkboxes
                            // only set the two flags.
                            deviceHelper.saveBooleanInPreference(PreferenceStore.rememberAccountKey, rememberCheck.isChecked());
                            deviceHelper.saveStringInPreference(PreferenceStore.usernameKey, email);
                            deviceHelper.saveStringInPreference(PreferenceStore.accountKey, accountNumber);
                            deviceHelper.saveBooleanInPreference(PreferenceStore.rememberStayKey, stayCheck.isChecked());
                            deviceHelper.saveStringInPreference(PreferenceStore.usernameStayKey, email);
                            deviceHelper.saveStringInPreference(PreferenceStore.accountStayKey, accountNumber);
                            // Committed before the dashboard opens, so the next launch reads these
                            // values.
                            deviceHelper.commitPreference();
                            openDashboard(user);
                        } else {
                            showCustomDialog(LoginActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.error_Invalidloginpleasetryagain), getResources().getString(R.string.okalertbutton), null, "");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Publishes the account, loads its settings as BaseMenuActivity.resetDefault and the settings
     * screens store them (SettingsDao.Update lists the columns), then opens the dashboard.
     */
    private void openDashboard(SmsSettings user) {
        // The account is published first, since the settings below are keyed to it.
        SwiperAppUtils.userAccount = user;
        SettingsDao settingsDao = new SettingsDao();
        OrderSettings settings = settingsDao.getSettingInfo();
        // With no stored settings, defaults are used.
        if (settings == null) settings = new OrderSettings();

        SwiperAppUtils.isTestMode = false;
        SwiperAppUtils.appVersionName = SwiperAppUtils.getVersionName(this);
        SwiperAppUtils.environmentName = settings.baseOrderMode;
        SwiperAppUtils.eCheckStatus = settings.orderOption1;
        SwiperAppUtils.customPaymentStatus = settings.orderOption2;
        SwiperAppUtils.customPayments = settings.getCustomPayment();
        SwiperAppUtils.readerType = settings.deviceType;
        SwiperAppUtils.storeSettings = new StoreSettings();
        SwiperAppUtils.storeSettings.setStoreResponse(settings.accountId);
        SwiperAppUtils.additionalPayment = new AdditionalPayment();
        SwiperAppUtils.additionalPayment.setStoreResponseAddPay(settings.terminalId);
        SwiperAppUtils.additionalPayment.setStoreResponseAddSur(settings.deviceSerial);
        if (SwiperAppUtils.additionalPayment.surchargeOn)
            SwiperAppUtils.additionalPayment.setSItemDetails(deviceHelper.getStringFromPreference(PreferenceStore.skuKey + user.getUserIDandAcc(), ""));
        SwiperAppUtils.selectedItem = new TransactionItem();
        SwiperAppUtils.selectedItem.setStoreResponse(settings.merchantName);
        // An item that stays empty after loading is replaced by null.
        if (SwiperAppUtils.selectedItem.isEmptyObjectNew()) SwiperAppUtils.selectedItem = null;
        SwiperAppUtils.termsSettings = new TermsSettings();
        SwiperAppUtils.termsSettings.setStoreResponse(settings.merchantEmail);
        SwiperAppUtils.receiptSettings = new ReceiptSettings();
        SwiperAppUtils.receiptSettings.setStoreResponse(settings.merchantPhone);
        SwiperAppUtils.smsReceiptSettings = new SmsReceiptSettings();
        SwiperAppUtils.smsReceiptSettings.setStoreResponse(settings.merchantAddress);
        SwiperAppUtils.recurringSettings = new RecurringSettings();
        SwiperAppUtils.recurringSettings.setStoreResponserecurring(settings.merchantCountry);
        SwiperAppUtils.eventManager = settingsDao.getEventSettings();
        SwiperAppUtils.categories = new CategoryDao().SelectAll();

        // finish() first: with FLAG_ACTIVITY_CLEAR_TOP the login screen is not left on the back stack.
        finish();
        Intent callHome = new Intent(this, DashBoardActivity.class);
        callHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(callHome);
        // The transition applies to the dashboard start just made.
        overridePendingTransition(R.anim.push_up_out1, R.anim.push_up_in1);
    }
}
