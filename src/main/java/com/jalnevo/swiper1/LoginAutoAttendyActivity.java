/*
 * Runs a login screen with two routes: a password route that sends email, password and account
 * number in one request, or a two-step route that first asks the server to email a verification
 * code and then sends that code. initializes builds the form, wires the toggles and buttons,
 * prefills fields, and ends with updateFormState. updateFormState sets field locks, the code row
 * and the button label from the usePassword and codeRequested flags. The login button checks input
 * and calls validateUser with scenario 0, 1 or 2. validateUser sends the request on a new thread
 * and handles the outcome on the UI thread.
 */
package com.jalnevo.swiper1;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.cpevents.CPEventDashBoardActivity;

import com.symevan.utils.NetUtils;

import app.payment.SmsSettings;

import app.net.RequestBuilder;
import app.net.SalesForceClient;

import app.parser.LoginVerifyXmlHandler;
import app.parser.LoginXmlHandler;

import app.PreferenceStore;
import app.SwiperAppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginAutoAttendyActivity extends BaseScreenActivity implements SalesForceClient.ResponseCallback {
    private LinearLayout layoutView, showPasswordToggle, havePasswordToggle;
    private TextView titleText, titleNoteText, showPasswordText;

    private EditText userNameField, passwordField, verificationCodeField, accountField;
    private Button loginButton, closeButton;
    private boolean usePassword;   // User checkbox state
    /**
     * Becomes true only after a code request comes back with result "1", which moves the form to
     * its verify step. Every tap on the have-password toggle sets it back to false.
     */
    private boolean codeRequested;
    /**
     * Trimmed copies of the form fields, taken on each login tap before validation runs.
     */
    private String email, password, accountNumber, verificationCode;
    private ImageView showPasswordCheck, havePasswordCheck;
    private RelativeLayout passwordRow, verificationCodeRow;

    @Override
    public void initializes() {
        ((RelativeLayout) ((LinearLayout) backButton.getParent()).getParent()).setVisibility(View.INVISIBLE);
        mainScrollView.setBackgroundResource(0);
        helpText.setVisibility(View.VISIBLE);
        // This background is replaced by login_help further down before the screen is shown, so
        // only the later drawable is seen.
        helpText.setBackgroundDrawable(getResources().getDrawable(R.drawable.help_icon));
        layoutView = (LinearLayout) layoutInflater.inflate(R.layout.activity_login_autoattendy_screen, null);
        bodyLayout.addView(layoutView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        titleText = (TextView) layoutView.findViewById(R.id.tvTitleDesc);
        titleNoteText = (TextView) layoutView.findViewById(R.id.tvTitleDescNote);
        userNameField = (EditText) layoutView.findViewById(R.id.etUserName);
        passwordField = (EditText) layoutView.findViewById(R.id.etPassword);
        verificationCodeField = (EditText) layoutView.findViewById(R.id.etVerificationCode);
        accountField = (EditText) layoutView.findViewById(R.id.etUserAccount);
        loginButton = (Button) layoutView.findViewById(R.id.btnLogin);
        closeButton = (Button) layoutView.findViewById(R.id.btnClose);
        showPasswordText = (TextView) layoutView.findViewById(R.id.tvshowpassword);
        passwordRow = (RelativeLayout) layoutView.findViewById(R.id.rlPassword);
        verificationCodeRow = (RelativeLayout) layoutView.findViewById(R.id.rlVerificationCode);
        verificationCodeRow.setVisibility(View.GONE);
        showPasswordToggle = (LinearLayout) layoutView.findViewById(R.id.llshowpassword);
        showPasswordCheck = (ImageView) layoutView.findViewById(R.id.ivCheck_showpassword);

        havePasswordToggle = (LinearLayout) layoutView.findViewById(R.id.llHavePassword);
        havePasswordCheck = (ImageView) layoutView.findViewById(R.id.ivCheck_HavePassword);

        isLoginActivity();
        applyTypefaces();

        // This lock does not last: the updateFormState call at the end of initializes enables the
        // field again while codeRequested is still false.
        userNameField.setEnabled(false);

        // Start checked (1) so the click below switches to the masked password
        showPasswordToggle.setTag(1);

        showPasswordToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tags are set as int literals and autoboxed to Integer, so equals(1) matches
                // an Integer tag of 1 and no other value.
                if (v.getTag().equals(1))
                {
                    showPasswordCheck.setBackgroundResource(R.drawable.checkbox_off);
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the current text.
                    passwordField.setSelection(passwordField.getText().toString().length());
                    showPasswordToggle.setTag(0);
                }
                else
                    {
                    showPasswordCheck.setBackgroundResource(R.drawable.checkbox_on);
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordField.setSelection(passwordField.getText().toString().length());
                    showPasswordToggle.setTag(1);
                }
            }
        });

        // Trigger click listener to set proper initial state
        showPasswordToggle.performClick();

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button is made clickable again at the end of this handler, once validation
                // has run and validateUser has returned.
                loginButton.setClickable(false);
                hideKeyboard(accountField);
                if (NetUtils.isNetworkAvailable(LoginAutoAttendyActivity.this))
                {
                    email = userNameField.getText().toString().trim();
                    password = passwordField.getText().toString().trim();
                    accountNumber = accountField.getText().toString().trim();
                    verificationCode = verificationCodeField.getText().toString().trim();
                    // The email pattern comes from a string resource and is matched
                    // case-insensitively against the whole trimmed email, not a substring.
                    Pattern emailPattern = Pattern.compile(getString(R.string.EmailExpressionFormat), Pattern.CASE_INSENSITIVE);
                    Matcher ma = emailPattern.matcher(email != null ? email : "");
                    // Checks run in a fixed order and only the first failure is shown. The
                    // password is required only when usePassword is true, and the code only when
                    // codeRequested is true.
                    if (email == null || email.equals(""))
                        {
                        showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenteryouremailaddress));
                    }
                    else if (!ma.matches())
                        {
                        showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenteravalidemailaddress));
                    }
                    else if (usePassword && (password == null || password.equals("")))
                        {
                        showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenteryourpassword));
                    }
                    else if (accountNumber == null || accountNumber.equals(""))
                        {
                        showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenteryouraccountnumber));
                    }
                    else if (codeRequested && (verificationCode == null || verificationCode.equals("")))
                        {
                        showDialogMessageOK(null, getResources().getString(R.string.error_PleaseenteryourVC));
                    }
                    else
                        {
                        // Case 1: login with password
                        if (usePassword)
                        {
                            // Password route, scenario 0. A "0" is passed as the verification
                            // code, but scenario 0 builds its request from email, password and
                            // account only.
                            validateUser(email, password, accountNumber, "0", 0);
                        }
                        // Case 2: no password, request a verification code
                        else if (!codeRequested)
                        {
                            // With no password and no code yet, this asks for a code (scenario 1).
                            // If that succeeds, codeRequested becomes true, so the next tap on the
                            // same button takes the else branch below with scenario 2.
                            validateUser(email, "", accountNumber, "", 1);
                        }
                        // Case 3: verify the code already requested
                        else
                            {
                            // Scenario 2 builds its request from email, code and account, so the
                            // password passed here is not sent.
                            validateUser(email, password, accountNumber, verificationCode, 2);
                        }
                    }
                }
                else
                    {
                    showDialogMessageOK(null, getResources().getString(R.string.noNetworkMsg));
                }
                loginButton.setClickable(true);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        helpText.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_help));
        helpText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(accountField);
                Intent applyscreen = new Intent(LoginAutoAttendyActivity.this, ApplyAccountActivity.class);
                // Passes a fixed string under the selectedAccount key to the next screen.
                applyscreen.putExtra("selectedAccount", "Hello");
                startActivity(applyscreen);

                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        });

        // Prefills email and account from the in-memory account, if one is set. The
        // remembered-account preferences read further down run later and overwrite both fields
        // when that flag is on.
        SmsSettings savedAccount = SwiperAppUtils.userAccount;
        if (savedAccount != null)
        {
            userNameField.setText(savedAccount.userId);
            accountField.setText(SwiperAppUtils.userAccount.accountId);
            passwordField.requestFocus();
        }

        // Nothing before this point assigns usePassword, so on a fresh instance the else branch
        // runs. The password row is hidden and the have-password box starts unchecked with tag 0.
        // The code row shown here is hidden again by the final updateFormState while codeRequested
        // is false.
        if (usePassword)
        {
            passwordRow.setVisibility(View.VISIBLE);
            showPasswordToggle.setVisibility(View.VISIBLE);
            havePasswordCheck.setBackgroundResource(R.drawable.checkbox_on);
            havePasswordToggle.setTag(1);

            verificationCodeRow.setVisibility(View.GONE);
        }
        else
            {
            passwordRow.setVisibility(View.GONE);
            showPasswordToggle.setVisibility(View.GONE);
            havePasswordCheck.setBackgroundResource(R.drawable.checkbox_off);
            havePasswordToggle.setTag(0);

            verificationCodeRow.setVisibility(View.VISIBLE);
        }

        havePasswordToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any switch between routes starts the code flow over. A code already requested is
                // dropped and the email and account fields unlock again through updateFormState.
                codeRequested = false;
                if (v.getTag().equals(1))
                {
                    passwordRow.setVisibility(View.GONE);
                    showPasswordToggle.setVisibility(View.GONE);
                    havePasswordCheck.setBackgroundResource(R.drawable.checkbox_off);
                    havePasswordToggle.setTag(0);

                    usePassword = false;
                    // Leaving the password route clears any code typed earlier, so an old code is
                    // not sent with a new request.
                    verificationCodeField.setText("");
                }
                else
                    {
                    passwordRow.setVisibility(View.VISIBLE);
                    showPasswordToggle.setVisibility(View.VISIBLE);
                    havePasswordCheck.setBackgroundResource(R.drawable.checkbox_on);
                    havePasswordToggle.setTag(1);

                    usePassword = true;
                }
                updateFormState();
            }
        });

        // Preferences are read last among the prefills, so a remembered username and account take
        // priority over the in-memory account values.
        if (deviceHelper.getbooleanFromPreference(PreferenceStore.rememberAccountKey, false))
        {
            userNameField.setText(deviceHelper.getStringFromPreference(PreferenceStore.usernameKey, ""));
            accountField.setText(deviceHelper.getStringFromPreference(PreferenceStore.accountKey, ""));
            passwordField.requestFocus();
        }

        updateFormState();
    }

    /**
     * Sets the form from the two flags. For example, usePassword false and codeRequested false
     * shows the get-the-code label, hides the code row and unlocks email and account.
     * codeRequested true shows the code row and keeps the connection label.
     */
    private void updateFormState(){
        loginButton.setText(getResources().getString(R.string.login_connection));
        if (codeRequested)
        {
            verificationCodeRow.setVisibility(View.VISIBLE);
            // Email and account are locked while a code is pending. The scenario 2 request then
            // uses the same values the code was requested for.
            userNameField.setEnabled(false);
            accountField.setEnabled(false);
            verificationCodeField.requestFocus();
        } else
            {
            if(!usePassword)
            {
                // The label was reset to the connection text above, so it changes only on the
                // no-password route before a code exists.
                loginButton.setText(getResources().getString(R.string.txtGetthecode));
            }
            verificationCodeRow.setVisibility(View.GONE);
            userNameField.setEnabled(true);
            accountField.setEnabled(true);
        }
    }


    @Override
    public void loadData() {

    }

    public void validateUser(final String strUserName, final String strPassword, final String accountId, final String verificationCode, final int loginCenario)
    {
        // The loader is shown on the calling UI thread before the worker thread starts. Each
        // result path below handles it on the UI thread.
        showLoader(getResources().getString(R.string.loginLoaderMsg));
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Scenario 2 falls through into case 0, so both share one parser, one client and
                // one result handler. They differ only in the request body and API name picked
                // just below.
                switch (loginCenario)
                {
                    /*
                     * loginCenario :
                     * 0 - only password
                     * 1 - With email validation
                     * 2 - Verify validation requested
                     */
                    case 2:
                    case 0:
                        final LoginXmlHandler parser = new LoginXmlHandler(LoginAutoAttendyActivity.this);
                        SalesForceClient c = new SalesForceClient(LoginAutoAttendyActivity.this);
                        String xml;
                        String apiName;
                        if (loginCenario == 2)
                        {
                            xml = RequestBuilder.loginRequestVerificationCode(strUserName, verificationCode, accountId);
                            apiName = "IAuth/Swiper1LoginVerifyCode";
                        }
                        else
                            {
                            xml = RequestBuilder.loginRequest(strUserName, strPassword, accountId);
                            apiName = "IAuth/Swiper1Login";
                        }

                        // The network call runs on this worker thread. The result is read
                        // afterwards inside runOnUiThread, because views and dialogs must be
                        // touched on the UI thread.
                        c.sendRequest(xml , parser, apiName, "login");
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Success needs both parsed user info and the
                                // SwiperAppUtils.isWaitingForResponse flag. If either is missing,
                                // the loader is hidden and the invalid-login warning is shown.
                                if (parser.getLoggedInUserInfo() != null && SwiperAppUtils.isWaitingForResponse)
                                {
                                    finish();
                                    Intent callHome = new Intent(LoginAutoAttendyActivity.this, CPEventDashBoardActivity.class);
                                    // CLEAR_TOP removes any activities above an existing dashboard
                                    // in the task, so the dashboard is brought forward rather than
                                    // stacked again. The current screen is finished first.
                                    callHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(callHome);
                                    // Clears the PIN-verified flag after each fresh login.
                                    SwiperAppUtils.isPinVerified = false;
                                    overridePendingTransition(R.anim.push_up_out1, R.anim.push_up_in1);
                                } else
                                    {
                                    hideLoader();
                                    showCustomDialog(LoginAutoAttendyActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.error_Invalidloginpleasetryagain), getResources().getString(R.string.okalertbutton), null, "");
                                }
                            }
                        });
                        break;
                    case 1:
                        // The outcome of this step is read from the shared
                        // SwiperAppUtils.requestCodeResult, not from this parser object.
                        final LoginVerifyXmlHandler parserLoginCode = new LoginVerifyXmlHandler(LoginAutoAttendyActivity.this);
                        SalesForceClient client = new SalesForceClient(LoginAutoAttendyActivity.this);
                        String accountRequest = RequestBuilder.loginRequestGetCode(strUserName, accountId);
                        client.sendRequest(accountRequest, parserLoginCode, "IAuth/Swiper1LoginRequestCode", "login");
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The code-request step counts as successful only when
                                // SwiperAppUtils.requestCodeResult equals "1", ignoring case. A null
                                // value or any other value shows the invalid-verify warning and
                                // leaves codeRequested false.
                                if (SwiperAppUtils.requestCodeResult != null && SwiperAppUtils.requestCodeResult.equalsIgnoreCase("1"))
                                {
                                    hideLoader();
                                    codeRequested = true;
                                    // Moves the form to the verify step: the code row appears,
                                    // email and account lock, and focus goes to the code field.
                                    updateFormState();
                                    showCustomDialog(LoginAutoAttendyActivity.this, "", getResources().getString(R.string.alertTextEnterTheCodeSentToEmail), getResources().getString(R.string.okalertbutton), null, "");
                                } else
                                    {
                                    hideLoader();
                                    showCustomDialog(LoginAutoAttendyActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.error_InvalidVerifypleasetryagain), getResources().getString(R.string.okalertbutton), null, "");
                                }
                            }
                        });
                        break;
                    // The login button only ever passes 0, 1 or 2, so other values start the
                    // thread and do nothing else.
                    default:
                        break;
                }
            }
        }).start();
    }


    private void applyTypefaces()
    {
        titleText.setTypeface(SwiperAppUtils.boldFont);
        titleNoteText.setTypeface(SwiperAppUtils.regularFont);
        userNameField.setTypeface(SwiperAppUtils.regularFont);
        passwordField.setTypeface(SwiperAppUtils.regularFont);
        accountField.setTypeface(SwiperAppUtils.regularFont);
        loginButton.setTypeface(SwiperAppUtils.regularFont);
        closeButton.setTypeface(SwiperAppUtils.regularFont);
        showPasswordText.setTypeface(SwiperAppUtils.regularFont);
        // Makes the email and account fields non-clickable. Whether they can be edited is still
        // set separately by setEnabled in updateFormState.
        userNameField.setClickable(false);
        accountField.setClickable(false);

    }

}
