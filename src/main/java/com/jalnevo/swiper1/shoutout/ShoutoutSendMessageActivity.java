/*
 * Collects a recipient's name and either an email address and subject or a phone number and
 * sender, then uploads the recorded shoutout to an S3 bucket and asks a web service to send the
 * message. initializesSO builds and fills the form, and sendMessage validates it and starts
 * SendMessageTask. That task's background thread runs upload once for a video or twice for the two
 * audio files, and upload posts the service's outcome back to the UI thread through updateProgress
 * or showError. UploadProgressListener turns S3 byte counts into progress measured against
 * totalSize. The flags uploadInProgress, uploadFailed, partFailed, sendFinished and sending are
 * shared by the UI thread and the task, and decide whether a retry uploads again or only resends
 * the message.
 */
package com.jalnevo.swiper1.shoutout;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.jalnevo.swiper1.R;

import app.Limits;
import app.SwiperAppUtils;
import app.payment.DisplayPair;
import app.shoutout.ShoutoutClient;
import app.ui.ListPickerDialog;
import app.util.AwsS3Client;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoutoutSendMessageActivity extends ShoutoutBaseActivity {

    /**
     * Receives S3 transfer events on the uploading thread, keeps a running byte total in status
     * and hands each update to the UI thread; type is the same 0, 1 or 2 that upload was called
     * with.
     */
    static final class UploadProgressListener implements ProgressListener {

        private final ShoutoutSendMessageActivity activity;
        /**
         * Bytes sent so far for this one file; upload makes a new listener per call, so the count
         * starts from zero for each file.
         */
        private int status;
        private final int type;

        UploadProgressListener(final ShoutoutSendMessageActivity shoutoutSendMessageActivity, final int type) {
            activity = shoutoutSendMessageActivity;
            this.type = type;
            status = 0;
        }

        @Override
        public void progressChanged(final ProgressEvent progressEvent) {
            // getBytesTransferred reports only this event's bytes, so they are summed here to get
            // the total for the file.
            status += (int) progressEvent.getBytesTransferred();
            activity.runOnUiThread(new ProgressNotifier());
        }

        /**
         * Runs on the UI thread and reads status when it runs, so it shows the latest total even
         * if several events arrived before it.
         */
        class ProgressNotifier implements Runnable {

            @Override
            public void run() {
                final ShoutoutSendMessageActivity target;
                final float number;

                // The second audio file is counted on top of the first one
                if (type > 1) {
                    target = activity;
                    // Filesize was set by upload to the length of the file just read. Example: a
                    // 1000-byte file gives totalSize 2000; after 400 bytes of the second file the
                    // value is 1400, which updateProgress shows as 69%.
                    number = status + SwiperAppUtils.shoutoutTransaction.Filesize;
                } else {
                    target = activity;
                    number = (float) status;
                }
                updateProgressOf(target, number, false);
            }
        }
    }

    /**
     * Runs the upload and the service call off the UI thread; args[0] is the local recording path,
     * or an empty string when no image URI is set, in which case upload reports a missing file.
     */
    public class SendMessageTask extends AsyncTask<String, Void, Void> {

        @Override
        public Void doInBackground(final String... args) {
            try {
                // isAudio picks the audio flow, with two files. Otherwise a single video
                // is uploaded.
                if (!SwiperAppUtils.isAudio) {
                    upload(args[0], 0);
                } else {
                    // Reset here so that a failure from an earlier attempt does not block the
                    // second file on this run.
                    partFailed = false;
                    // The first audio file is skipped on a retry after a non-fatal error, because
                    // showError then leaves uploadInProgress true and uploadFailed false; upload
                    // repeats the same check itself.
                    if (!isUploadInProgress(ShoutoutSendMessageActivity.this) || isUploadFailed(ShoutoutSendMessageActivity.this)) {
                        upload(args[0], 1);
                    }
                    // The second file, whose upload call also sends the message, runs only if the
                    // first call did not set partFailed; a skipped first call leaves it false.
                    if (!partFailed) {
                        upload(args[0], 2);
                    }
                }
            } catch (Exception exc) {
                // Any exception that escapes upload is shown as a fatal failure, which sets
                // uploadFailed so the next attempt uploads again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorOf(ShoutoutSendMessageActivity.this, true, "");
                    }
                });
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            // Keep the screen on and ignore touches while sending
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The touch block stays until updateProgress reaches completion or showError clears
            // it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(final Void result) {
            // After a send has started, sending is cleared only here, so back stays blocked for
            // the whole background run whatever its outcome.
            setSending(ShoutoutSendMessageActivity.this, false);
            super.onPostExecute(result);
        }
    }
    /**
     * True from the start of sendMessage until a validation check fails or the task ends;
     * onBackPressed ignores back while it is set.
     */
    public boolean sending;
    public LinearLayout rootLayout2;
    public LinearLayout sendMessageView, emailOptions, sendSmsButton, sendEmailButton, sendButton;

    public TextView twilioPhoneText,phoneNoteView, processingText, progressCountText, messageBodyTitle, messageBottomText;

    public EditText lastNameInput, firstNameInput, emailInput, emailSubjectInput, phoneNumberInput, messageBodyInput;

    /**
     * Chooses between SMS and email, both for validation and for the destination passed to
     * setSendMessageObj; it stays false until the SMS button is tapped, so the form starts in
     * email mode.
     */
    public boolean useSms;
    public RelativeLayout progressBarView;
    public ProgressBar progressBar;


    public String bucketName = "uploads.shoutout.example";
    /**
     * Together with uploadFailed, decides whether upload sends the file again: a file is sent only
     * when this is false or uploadFailed is true.
     */
    public boolean uploadInProgress;
    /**
     * showError sets this to its fatal argument, so only a fatal error makes the next attempt
     * upload the recording again.
     */
    public boolean uploadFailed;
    /**
     * Limits the video thumbnail to one upload per activity instance, even across retries.
     */
    public boolean thumbnailUploaded;
    /**
     * Set by upload when a file cannot be stored, so doInBackground skips the second audio file
     * and the message call.
     */
    private boolean partFailed = false;

    /**
     * Once showError sets this, later updateProgress calls change nothing until sendMessage clears
     * it for a new attempt.
     */
    public boolean sendFinished;
    /**
     * Byte count that progress is measured against; a video upload adds the file's length to it,
     * and an audio upload sets it to twice the file length.
     */
    public int totalSize;

    /**
     * Restores back to simply closing the screen; showError's back handler calls this after
     * returning to the form.
     */
    public final void bindCloseListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoutoutSendMessageActivity.this.finish();
            }
        });
    }

    /**
     * Lets the user pick a sender from the SMS accounts; the chosen entry's display name is shown
     * and its value is kept in the view's tag, which sendMessage reads as the sender id.
     */
    public final void showTwilioNumberDialog(Vector<DisplayPair> list) {
        ListPickerDialog dlg = new ListPickerDialog(this, "Twilio Numbers", true);

        dlg.setSingleChoiceItems(list, null, new ListPickerDialog.OnSelectListener() {
            @Override
            public void onClick(ListPickerDialog dialog, Object val) {
                // Selections of any other type are ignored and leave the dialog open.
                if (val instanceof DisplayPair) {
                    DisplayPair element = (DisplayPair) val;
                    String txt = element.getDisplayName();
                    getTwilioPhoneView(ShoutoutSendMessageActivity.this).setText(txt);
                    getTwilioPhoneView(ShoutoutSendMessageActivity.this).setTag(element.value);
                    dialog.dismiss();
                }
            }
        }, false);
        dlg.show();
    }

    /**
     * Validates the form and starts uploading the recording and sending the message.
     */
    public final void sendMessage(final View view) {
        sendFinished = false;
        // Set before validation. Each failing check falls through to the reset at the end, while a
        // started task keeps it true until onPostExecute.
        sending = true;
        hideKeyboardSO(messageBodyInput);
        // The button stays disabled while the checks run; each failing branch re-enables it and
        // focuses the field at fault.
        view.setClickable(false);
        String str = emailInput.getText().toString().trim();
        // Flag 2 is Pattern.CASE_INSENSITIVE, and the whole text must match. For example,
        // a.b@mail-host.com passes, while name@host fails because a dot-separated part is required
        // after the @.
        Matcher matchedObj = Pattern.compile("\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*", 2).matcher(str != null ? str : "");
        // Each of these fields becomes its trimmed text, or an empty string when it is blank.
        String str2 = (this.firstNameInput.getText().toString() == null || this.firstNameInput.getText().toString().trim().equalsIgnoreCase("")) ? "" : this.firstNameInput.getText().toString().trim();
        String str3 = (lastNameInput.getText().toString() == null || lastNameInput.getText().toString().trim().equalsIgnoreCase("")) ? "" : lastNameInput.getText().toString().trim();
        String str4 = (emailSubjectInput.getText().toString() == null || emailSubjectInput.getText().toString().trim().equalsIgnoreCase("")) ? "" : emailSubjectInput.getText().toString().trim();
        String str5 = (messageBodyInput.getText().toString() == null || messageBodyInput.getText().toString().trim().equalsIgnoreCase("")) ? "" : messageBodyInput.getText().toString().trim();
        String str6 = (phoneNumberInput.getText().toString() == null || phoneNumberInput.getText().toString().trim().equalsIgnoreCase("")) ? "" : phoneNumberInput.getText().toString().trim();
        // The tag holds the selected sender id; initializesSO sets it to an empty string, so this
        // read has a value before any choice is made.
        String str7 = (twilioPhoneText.getTag().toString() == null || twilioPhoneText.getTag().toString().trim().equalsIgnoreCase("")) ? "" : twilioPhoneText.getTag().toString().trim();
        // Checks run in a fixed order and stop at the first failure: first name and last name,
        // then email presence, email format and subject in email mode, or phone and sender in SMS
        // mode.
        if (str2.equalsIgnoreCase("") && (str2 == null || str2.equals(""))) {
            showDialogMessageOKSO(null, getResources().getString(R.string.error_Pleaseenteryourfirstname));
            view.setClickable(true);
            firstNameInput.requestFocus();
        } else if (str3.equalsIgnoreCase("") && (str3 == null || str3.equals(""))) {
            showDialogMessageOKSO(null, getResources().getString(R.string.error_Pleaseenteryourlastname));
            view.setClickable(true);
            lastNameInput.requestFocus();
        } else {
            String str8;
            if (!this.useSms && (str == null || str.equals(""))) {
                showDialogMessageOKSO(null, getResources().getString(R.string.error_Pleaseenteryouremail));
                view.setClickable(true);
                emailInput.requestFocus();
            } else if (this.useSms || str == null || str.equals("") || matchedObj.matches()) {
                if (!this.useSms && str4.equalsIgnoreCase("") && (str4 == null || str4.equals(""))) {
                    showDialogMessageOKSO(null, getResources().getString(R.string.error_Pleaseenteryoursubjectname));
                    view.setClickable(true);
                    emailSubjectInput.requestFocus();
                } else if (!this.useSms || (str6 != null && str6.trim().length() != 0)) {
                    if (!this.useSms || (str7 != null && !str7.equals(""))) {
                        view.setClickable(true);
                        if (this.useSms) {
                            // Only spaces are removed, so "555 0100" is sent as "5550100" and any
                            // other characters stay.
                            str6 = str6.replace(" ", "");
                        }
                        // Without a connection nothing is stored or started, and the method
                        // returns with sending cleared.
                        if (isInterNetAvailable()) {
                            // The destination is the phone number in SMS mode and the email
                            // address otherwise; the subject is passed in both modes.
                            SwiperAppUtils.shoutoutTransaction.setSendMessageObj(this.useSms, this.useSms ? str6 : str, str4, str5, str2, str3, str7);
                            // A known recording size switches straight to the progress screen
                            // before the upload begins.
                            if (SwiperAppUtils.shoutoutTransaction.Filesize > 0) {
                                progressBar.setBackground(getResources().getDrawable(R.drawable.shoutout_circlbarbg));
                               progressCountText.setBackground(null);
                                processingText.setText(getResources().getString(R.string.shoutout_processingSendMsg));
                                processingText.setTextColor(getResources().getColor(R.color.white));
                                // totalSize is seeded only once, so a retry keeps the value from
                                // the first attempt along with any sizes that upload added.
                                if (totalSize == 0) {
                                    totalSize = 0 + ((int) SwiperAppUtils.shoutoutTransaction.Filesize);
                                }
                                // Starts the bar part way. For Filesize 1000, totalSize becomes
                                // 1000 and updateProgress(500) shows 49%.
                                updateProgress(totalSize / 2, false);
                            }
                            // A non-empty shoutoutInfo file name marks the upload as started, so a
                            // retry that follows does not upload it again unless uploadFailed is
                            // set.
                            if (SwiperAppUtils.shoutoutInfo != null && !SwiperAppUtils.shoutoutInfo.fileName.equalsIgnoreCase("")) {
                                this.uploadInProgress = true;
                            }
                            SendMessageTask ulTask = new SendMessageTask();
                            String[] strArr = new String[1];
                            // The recording path comes from the shared image URI; without one, an
                            // empty path is passed.
                            if (SwiperAppUtils.imageUri != null) {
                                str8 = SwiperAppUtils.imageUri.getPath();
                            } else {
                                str8 = "";
                            }
                            strArr[0] = str8;
                            ulTask.execute(strArr);
                            // Returning here skips the final reset, so sending stays true while
                            // the task runs.
                            return;
                        }
                        sending = false;
                        return;
                    }
                    showDialogMessageOKSO("", getResources().getString(R.string.alertSelectTwilio));
                    view.setClickable(true);
                    twilioPhoneText.requestFocus();
                } else {
                    showDialogMessageOKSO("", getResources().getString(R.string.error_PleaseenteryourMobileNumber));
                    view.setClickable(true);
                    phoneNumberInput.requestFocus();
                }
            } else {
                showDialogMessageOKSO(null, getResources().getString(R.string.error_Pleaseentervalidemail));
                view.setClickable(true);
                emailInput.requestFocus();
            }
        }
        sending = false;
    }


    public final void setupTypefaces() {
        ((TextView) sendEmailButton.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) sendSmsButton.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) sendButton.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
        firstNameInput.setTypeface(SwiperAppUtils.regularFont);
        lastNameInput.setTypeface(SwiperAppUtils.regularFont);
        emailInput.setTypeface(SwiperAppUtils.regularFont);
        emailSubjectInput.setTypeface(SwiperAppUtils.regularFont);
        twilioPhoneText.setTypeface(SwiperAppUtils.regularFont);
        phoneNumberInput.setTypeface(SwiperAppUtils.regularFont);
        phoneNoteView.setTypeface(SwiperAppUtils.regularFont);
        messageBodyInput.setTypeface(SwiperAppUtils.regularFont);
        messageBottomText.setTypeface(SwiperAppUtils.regularFont);
        messageBodyTitle.setTypeface(SwiperAppUtils.boldFont);
    }

    /**
     * Shows the upload progress; once it passes 99 percent the message counts as sent.
     *
     * @param progress bytes uploaded so far
     * @param success  whether sending finished successfully
     */
    public final void updateProgress(float progress, final boolean success) {
        // After an error, late progress events from the upload thread are ignored so that they
        // cannot replace the error screen.
        if (!sendFinished) {
            setDisabledSlide();
            sendMessageView.setVisibility(View.GONE);
            progressBarView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            scanQrHeaderMenu.setVisibility(View.GONE);
            // A zero value comes from a fresh start and restores the normal bar look, which
            // showError may have replaced.
            if (progress == 0.0f) {
             progressBar.setBackground(getResources().getDrawable(R.drawable.shoutout_circlbarbg));
                progressCountText.setBackground(null);
                processingText.setText(getResources().getString(R.string.shoutout_processingSendMsg));
                processingText.setTextColor(getResources().getColor(R.color.white));
            }
            // Bytes become a percentage of totalSize. With totalSize 0, the float division gives
            // Infinity for positive bytes, which reaches the finished branch, or NaN for zero
            // bytes, which shows 0%.
            progress = (progress / ((float) totalSize)) * 100.0f;
            // One point is held back unless success is given, so a byte count up to totalSize
            // reaches at most 99, which does not pass the check below; only the service's success
            // reply shows completion. Example: 2000 of 2000 bytes gives 100, then 99.
            if (success) {
                progress = 100.0f;
            } else if (progress > 0.0f) {
                progress -= 1.0f;
            }
            // The finished state frees touches, drops the thumbnail bytes and makes back reset the
            // shared shoutout state before closing.
            if (progress > 99.0f) {
                ShoutoutVidoAudioPlayActivity.thumbnailBytes = null;
              progressBar.setProgress(0);
             progressBar.setBackground(getResources().getDrawable(R.drawable.shoutout_circlbarprogress_finish));
                progressCountText.setText("");
               progressCountText.setBackground(getResources().getDrawable(R.drawable.shoutout_coplete));
                processingText.setText("Message sent");
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                backButton.setClickable(true);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SwiperAppUtils.maxPinLength = 0;
                        SwiperAppUtils.isDonation = true;
                        SwiperAppUtils.shoutoutInfo = null;
                        finish();
                    }
                });
                // Close the screen automatically after a short delay
               Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Closing goes through the back button, so it runs the same reset as a
                        // manual tap.
                        backButton.performClick();
                    }
                }, 3000);
                return;
            }
           // Back is disabled while a partial percentage is shown; the completion branch and
           // showError both make it clickable again.
           backButton.setClickable(false);
           progressBar.setProgress((int) progress);
            progressCountText.setText(((int) progress) + "%");
        }
    }

    /**
     * Preselects the sender whose value equals the settings' default id, ignoring case and
     * surrounding spaces. The first match wins, and with no match the field keeps its text and its
     * empty tag.
     */
    public void getDefaultTwilioSet() {
        int index = 0; 
        while (index < SwiperAppUtils.userAccount.smsAccounts.size()) {
                if (SwiperAppUtils.userAccount.smsAccounts.get(index).value.trim().equalsIgnoreCase(SwiperAppUtils.shoutOutSettings.defaultPhoneId.trim())) {
                    String selectedVal = SwiperAppUtils.userAccount.smsAccounts.get(index).getDisplayName();
                    twilioPhoneText.setText(selectedVal);
                    twilioPhoneText.setTag("" + SwiperAppUtils.userAccount.smsAccounts.get(index).value);
                    return;
                }
                index++;
            } 
    }

    @Override
    public void initializesSO() {
        reloadOnResume = false;
        resumeCount = 4;
        isHomeActivitySH();
        middleMenu.removeAllViews();
        middleMenu.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeMenu.setVisibility(View.GONE);
        trDetailMenu.setVisibility(View.GONE);
        rootLayout2 = new LinearLayout(this);
        rootLayout2 = (LinearLayout) layoutInflater.inflate(R.layout.activity_shoutout_sendmessage, null);
        // The inflated form fills middleMenu; -1 for both sizes is MATCH_PARENT.
        middleMenu.addView(rootLayout2, new LinearLayout.LayoutParams(-1, -1));
        sendMessageView = (LinearLayout) rootLayout2.findViewById(R.id.llSendMessageView);
        progressBarView = (RelativeLayout) rootLayout2.findViewById(R.id.rlProgressBarView);
        progressBar = (ProgressBar) rootLayout2.findViewById(R.id.progressBar);
        processingText = (TextView) rootLayout2.findViewById(R.id.tvProcessingText);
        progressCountText = (TextView) rootLayout2.findViewById(R.id.tvProgressCount);
        twilioPhoneText = (TextView) rootLayout2.findViewById(R.id.tvTwilioPhone);
        processingText.setTypeface(SwiperAppUtils.boldFont);
        progressCountText.setTypeface(SwiperAppUtils.boldFont);
        sendEmailButton = (LinearLayout) rootLayout2.findViewById(R.id.llSendEmailBtn);
        sendSmsButton = (LinearLayout) rootLayout2.findViewById(R.id.llSendSmsBtn);
        emailOptions = (LinearLayout) rootLayout2.findViewById(R.id.llEmailOptions);
        sendButton = (LinearLayout) rootLayout2.findViewById(R.id.llSendMessage);
        firstNameInput = (EditText) rootLayout2.findViewById(R.id.etFName);
        lastNameInput = (EditText) rootLayout2.findViewById(R.id.etLName);
        emailInput = (EditText) rootLayout2.findViewById(R.id.etEmailId);
        emailSubjectInput = (EditText) rootLayout2.findViewById(R.id.etEmailSubject);
        phoneNumberInput = (EditText) rootLayout2.findViewById(R.id.etPhoneNumber);
        phoneNoteView = (TextView) rootLayout2.findViewById(R.id.tvPhoneNote);
        messageBodyInput = (EditText) rootLayout2.findViewById(R.id.etMessageBody);
        messageBodyTitle = (TextView) rootLayout2.findViewById(R.id.tvMessageBodyTitle);
        messageBottomText = (TextView) rootLayout2.findViewById(R.id.tvMessagetextbottom);
        setupTypefaces();
       // An empty tag means no sender is chosen yet; sendMessage calls toString on the tag, so it
       // must not stay null.
       twilioPhoneText.setTag("");
       // Email is only capped in length here, while the name, phone, subject and body fields get
       // their filters from SwiperAppUtils.
       emailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Limits.emailMaxLength)});
        SwiperAppUtils.getFilterProductName(firstNameInput, Limits.firstNameMaxLength, "personName");
        SwiperAppUtils.getFilterProductName(lastNameInput, Limits.lastNameMaxLength, "personName");
        SwiperAppUtils.getFilterProductName(phoneNumberInput, Limits.phoneMaxLength, "phonenumber");
        SwiperAppUtils.getFilterShoutoutJsonRistrictions(messageBodyInput, Limits.messageMaxLength, this);
        SwiperAppUtils.getFilterShoutoutJsonRistrictions(emailSubjectInput, Limits.emailSubjectMaxLength, this);
        if (SwiperAppUtils.shoutOutSettings != null) {
            // Fill the message templates with the transaction's values
            if (SwiperAppUtils.shoutOutSettings.defaultMessage.equalsIgnoreCase("") || SwiperAppUtils.shoutoutTransaction.FirstName.equalsIgnoreCase("")) {
                // The body template is used only when both it and the transaction's first name are
                // non-empty; otherwise the body starts empty.
                messageBodyInput.setText("");
            } else {
                // Each placeholder is replaced at every occurrence. For example, "Paid
                // {TotalCharge}" with Amount "10.00" becomes "Paid 10.00".
                messageBodyInput.setText(SwiperAppUtils.shoutOutSettings.defaultMessage.replace("{FirstName}", SwiperAppUtils.shoutoutTransaction.FirstName).replace("{LastName}", SwiperAppUtils.shoutoutTransaction.LastName).replace("{TotalCharge}", SwiperAppUtils.shoutoutTransaction.Amount).replace("{AccountNickName}", SwiperAppUtils.shoutOutSettings.accountNickName));
            }
            // With no configured subject, a fixed default is used. The subject is set in either
            // mode, and in SMS mode the SMS button may copy it into an empty body.
            if (SwiperAppUtils.shoutOutSettings.emailSubject.equalsIgnoreCase("")) {
                emailSubjectInput.setText("You have a Shoutout");
            } else {
                emailSubjectInput.setText(SwiperAppUtils.shoutOutSettings.emailSubject.replace("{FirstName}", SwiperAppUtils.shoutoutTransaction.FirstName).replace("{LastName}", SwiperAppUtils.shoutoutTransaction.LastName).replace("{TotalCharge}", SwiperAppUtils.shoutoutTransaction.Amount).replace("{AccountNickName}", SwiperAppUtils.shoutOutSettings.accountNickName));
            }
        }
        // Each contact field is prefilled only from a non-empty transaction value; blank values
        // leave the field as it was inflated.
        if (!SwiperAppUtils.shoutoutTransaction.FirstName.equalsIgnoreCase("")) {
            firstNameInput.setText(SwiperAppUtils.shoutoutTransaction.FirstName);
        }
        if (!SwiperAppUtils.shoutoutTransaction.LastName.equalsIgnoreCase("")) {
            lastNameInput.setText(SwiperAppUtils.shoutoutTransaction.LastName);
        }
        if (!SwiperAppUtils.shoutoutTransaction.Email.equalsIgnoreCase("")) {
            emailInput.setText(SwiperAppUtils.shoutoutTransaction.Email);
        }
        if (!SwiperAppUtils.shoutoutTransaction.MobilePhone.equalsIgnoreCase("")) {
            // The field is filled from getPhoneNumber, while MobilePhone decides whether it is
            // filled at all.
            phoneNumberInput.setText(SwiperAppUtils.shoutoutTransaction.getPhoneNumber());
        }
        // Email mode shows the subject area and hides the phone and sender fields, and the colours
        // of the two mode buttons are swapped.
        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 setUseSms(ShoutoutSendMessageActivity.this, false);
                 getEmailOptions(ShoutoutSendMessageActivity.this).setVisibility(View.VISIBLE);
                 getPhoneNumberInput(ShoutoutSendMessageActivity.this).setVisibility(View.GONE);
                 getPhoneNoteView(ShoutoutSendMessageActivity.this).setVisibility(View.GONE);
                 getTwilioPhoneView(ShoutoutSendMessageActivity.this).setVisibility(View.GONE);
                 ((TextView) getSendEmailButton(ShoutoutSendMessageActivity.this).getChildAt(0)).setTextColor(getResources().getColor(R.color.shoutout_sendmsg_unselct));
                 ((TextView) getSendSmsButton(ShoutoutSendMessageActivity.this).getChildAt(0)).setTextColor(getResources().getColor(R.color.shoutout_sendmsg_selct));
                 getSendEmailButton(ShoutoutSendMessageActivity.this).setBackgroundColor(getResources().getColor(R.color.shoutout_sendmsg_selct));
                 getSendSmsButton(ShoutoutSendMessageActivity.this).setBackgroundColor(getResources().getColor(R.color.shoutout_sendmsg_unselctbg));
                 ((TextView) getSendButton(ShoutoutSendMessageActivity.this).getChildAt(0)).setText(getResources().getString(R.string.shoutout_sendemailtitle));
                 getMessageBodyTitle(ShoutoutSendMessageActivity.this).setText(getResources().getString(R.string.shoutout_enterEmailMsg));
                 getMessageBodyInput(ShoutoutSendMessageActivity.this).setHint(getResources().getString(R.string.shoutout_enterEmailMsgHint));
                 // With no first name in the transaction, switching to email clears the body,
                 // which may hold text copied from the subject in SMS mode.
                 if (SwiperAppUtils.shoutoutTransaction.FirstName.equalsIgnoreCase("")) {
                     getMessageBodyInput(ShoutoutSendMessageActivity.this).setText("");
                 }
            }
        });
        // SMS mode is offered only when the account has at least one SMS sender; otherwise its
        // button is hidden and the form stays in email mode.
        if (SwiperAppUtils.userAccount.smsAccounts.size() > 0) {
            sendSmsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUseSms(ShoutoutSendMessageActivity.this, true);
                    getEmailOptions(ShoutoutSendMessageActivity.this).setVisibility(View.GONE);
                    getPhoneNumberInput(ShoutoutSendMessageActivity.this).setVisibility(View.VISIBLE);
                    getPhoneNoteView(ShoutoutSendMessageActivity.this).setVisibility(View.VISIBLE);
                    getTwilioPhoneView(ShoutoutSendMessageActivity.this).setVisibility(View.VISIBLE);
                    ((TextView) getSendSmsButton(ShoutoutSendMessageActivity.this).getChildAt(0)).setTextColor(getResources().getColor(R.color.shoutout_sendmsg_unselct));
                    ((TextView) getSendEmailButton(ShoutoutSendMessageActivity.this).getChildAt(0)).setTextColor(getResources().getColor(R.color.shoutout_sendmsg_selct));
                    ((TextView) getSendButton(ShoutoutSendMessageActivity.this).getChildAt(0)).setText(getResources().getString(R.string.shoutout_sendsmstitle));
                    getSendSmsButton(ShoutoutSendMessageActivity.this).setBackgroundColor(getResources().getColor(R.color.shoutout_sendmsg_selct));
                    getSendEmailButton(ShoutoutSendMessageActivity.this).setBackgroundColor(getResources().getColor(R.color.shoutout_sendmsg_unselctbg));
                    getMessageBodyTitle(ShoutoutSendMessageActivity.this).setText(getResources().getString(R.string.shoutout_enterSMSMsg));
                    getMessageBodyInput(ShoutoutSendMessageActivity.this).setHint(getResources().getString(R.string.shoutout_enterSMSMsgHint));
                    // An empty SMS body starts from the email subject
                    if (getMessageBodyInput(ShoutoutSendMessageActivity.this).getText().toString().length() == 0) {
                        getMessageBodyInput(ShoutoutSendMessageActivity.this).setText(getEmailSubjectInput(ShoutoutSendMessageActivity.this).getText().toString());
                    }
                }
            });
            // With several senders, the field opens a picker and starts on the configured default;
            // with exactly one, the sender is fixed.
            if (SwiperAppUtils.userAccount.smsAccounts.size() > 1) {
                twilioPhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTwilioNumberDialogOf(ShoutoutSendMessageActivity.this, SwiperAppUtils.userAccount.smsAccounts);
                    }
                });
                getDefaultTwilioSet();
            } else if (SwiperAppUtils.userAccount.smsAccounts.size() == 1) {
             twilioPhoneText.setText(SwiperAppUtils.userAccount.smsAccounts.get(0).getDisplayName());
                twilioPhoneText.setTag(SwiperAppUtils.userAccount.smsAccounts.get(0).value );
             // The drawables are removed and no click handler is set, so the single sender cannot
             // be changed.
             twilioPhoneText.setCompoundDrawables(null, null, null, null);
            }
        } else {
            sendSmsButton.setVisibility(View.GONE);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sendMessageOf(ShoutoutSendMessageActivity.this, v);
            }
        });
    }

    @Override
    public void loadDataSO() {
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a send is in progress, which covers the whole background task.
        if (!sending) {
            super.onBackPressed();
        }
    }

    public final void showError(boolean fatal, String errorTxt) {
        // Stops later progress updates from replacing this screen.
        sendFinished = true;
        // Thumbnail bytes are kept after a fatal failure, which leaves them for a later upload
        // call; a non-fatal failure comes after the upload and drops them.
        if (!fatal) {
            ShoutoutVidoAudioPlayActivity.thumbnailBytes = null;
        }
        setEnabledSlide();
        // Because uploadInProgress is marked true while uploadFailed takes the fatal flag, a retry
        // re-uploads only after a fatal failure; after a non-fatal one it goes straight to the
        // message call.
        uploadInProgress = true;
        uploadFailed = fatal;
        sendMessageView.setVisibility(View.GONE);
        progressBarView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The no-connection look is chosen by this exact phrase, which upload passes when the S3
        // client cannot execute its HTTP request or when the service reply is not JSON.
        if (errorTxt.contains("Having difficulty reaching the server")) {
           progressBar.setVisibility(View.INVISIBLE);
            progressCountText.setText("");
            progressCountText.setBackground(getResources().getDrawable(R.drawable.shoutout_nointernet));
            processingText.setText(getResources().getString(R.string.shoutout_nointernettext));
        } else {
         progressBar.setProgress(0);
             progressBar.setBackground(getResources().getDrawable(R.drawable.shoutout_circlbarprogress_fail));
            progressCountText.setText("");
             progressCountText.setBackground(getResources().getDrawable(R.drawable.shoutout_failed));
            // A fatal error always reads "Upload failed."; otherwise the server's text is shown,
            // which may be empty.
            String str = fatal ? "Upload failed." : errorTxt.equalsIgnoreCase("") ? "" : errorTxt;
            processingText.setText(str);
        }
        // Touches were blocked in onPreExecute and must be restored here, or the error screen
        // could not be used.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Back returns to the form so the user can try again
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSendMessageView(ShoutoutSendMessageActivity.this).setVisibility(View.VISIBLE);
                getProgressBarView(ShoutoutSendMessageActivity.this).setVisibility(View.GONE);
                scanQrHeaderMenu.setVisibility(View.VISIBLE);
                // Once the user is back at the form, back closes the screen again.
                bindCloseListenerOf(ShoutoutSendMessageActivity.this);
            }
        });
    }

    /**
     * Uploads the recording to S3 and, unless this is the first of two audio files, sends the message.
     *
     * @param path local path of the recording
     * @param type 0 for video, 1 and 2 for the two audio files
     */
    public void upload(String path, int type) {
        // i is set to 1 only for type 1, the first audio file, which skips the service call below.
        int i=0;
        // Set once the recording is stored or did not need to be uploaded
        int uploaded = 0;
        // The file is sent when nothing has been uploaded yet or the last attempt failed fatally;
        // otherwise it counts as already stored.
        if (!uploadInProgress || uploadFailed) {
            int count;
            // Both audio types read the same local path; only the remote key and the content type
            // differ by type.
            File ftpFile = new File(path);
            if (ftpFile.exists()) {
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // The remote key is built from the audio flag, the recording id and the type.
                String filePath = SwiperAppUtils.getShoutoutVedioAudioAWSFileName(SwiperAppUtils.isAudio, SwiperAppUtils.shoutoutTransaction.RecordingId, type);
                byte[] bArr = null;
                count = 0;
                try {
                    FileInputStream fis = new FileInputStream(ftpFile);
                    count = (int) ftpFile.length();
                    // Video adds the size to whatever sendMessage seeded, so a 1000-byte file
                    // seeded at 1000 gives totalSize 2000; audio sets twice the size, covering
                    // both files.
                    if (type == 0) {
                        totalSize += count;
                    } else {
                        totalSize = count * 2;
                    }
                    // UploadProgressListener reads Filesize as the offset for the second audio
                    // file.
                    SwiperAppUtils.shoutoutTransaction.Filesize = count;
                    bArr = new byte[count];
                    fis.read(bArr);
                    fis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                if (bArr != null) {
                    try {
                        ByteArrayInputStream addPDFStream = new ByteArrayInputStream(bArr);
                        ObjectMetadata addPDFMetadata = new ObjectMetadata();
                        addPDFMetadata.setContentLength((long) count);
                        // Video is stored as video/mp4; of the audio files, type 2 is stored as
                        // audio/ogg and type 1 as audio/mpeg.
                        String str3 = !SwiperAppUtils.isAudio ? "video/mp4" : type == 2 ? "audio/ogg" : "audio/mpeg";
                        addPDFMetadata.setContentType(str3);
                        PutObjectRequest putObjectRequest = new PutObjectRequest(this.bucketName, filePath, addPDFStream, addPDFMetadata);
                        // A fresh listener per file restarts its byte count at zero.
                        putObjectRequest.setProgressListener(new UploadProgressListener(this, type));
                        // putObject runs on this background thread, and once it returns the object
                        // is made publicly readable.
                        AwsS3Client.getInstance().putObject(putObjectRequest);
                        AwsS3Client.getInstance().setObjectAcl(this.bucketName, filePath, CannedAccessControlList.PublicRead);
                        addPDFStream.close();
                        bArr.clone();
                        uploaded = 1;
                    } catch (final Exception exc) {
                        partFailed = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("exception text", String.valueOf(exc.getMessage()));
                                showErrorOf(ShoutoutSendMessageActivity.this, true, exc.getMessage() != null && exc.getMessage().contains("Unable to execute HTTP request") ? "Having difficulty reaching the server" : "");
                            }
                        });
                    }
                } else {
                    partFailed = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorOf(ShoutoutSendMessageActivity.this, true, "");
                        }
                    });
                }
            } else {
                // A missing file is reported by a toast and a fatal error, and the method ends, so
                // no message is sent.
                partFailed = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShoutoutSendMessageActivity.this, "File Not Found!", Toast.LENGTH_SHORT).show();
                        showErrorOf(ShoutoutSendMessageActivity.this, true, "");
                    }
                });
                return;
            }
        } else {
            // The file was stored by an earlier attempt, so the method goes straight to the
            // thumbnail check and the message call.
            uploaded = 1;
        }
        // The video thumbnail is stored once, only after the video itself is in place and only
        // when thumbnail bytes exist.
        if (!SwiperAppUtils.isAudio && uploaded != 0 && ShoutoutVidoAudioPlayActivity.thumbnailBytes != null && !this.thumbnailUploaded) {
            this.thumbnailUploaded = true;
            String fileName = SwiperAppUtils.getShoutoutVedioAudioAWSThumbnailPath(SwiperAppUtils.shoutoutTransaction.RecordingId);
            AwsS3Client.createObjectForBucket(this.bucketName, fileName, ShoutoutVidoAudioPlayActivity.thumbnailBytes, "image");
        }
        if (uploaded != 0) {
            // The message goes out only after the last file
            if(type==1) {i=1;}
            if (i == 0) {
                ShoutoutClient requestClient = new ShoutoutClient();
                // The request body is built from the values stored by setSendMessageObj in
                // sendMessage.
                String sendMessageJson = SwiperAppUtils.shoutoutTransaction.getSendMessageInputRequest().toString();
                // The string result is treated as the reply body; an empty result, null or the
                // text null counts as no reply.
                String error = requestClient.makeShoutoutServiceCall("https://api.shoutout.example/shoutout/SendSMS", sendMessageJson);
                if (error != null && !error.equalsIgnoreCase("") && !error.trim().equalsIgnoreCase("null")) {
                    try {
                        JSONObject jsObj = new JSONObject(error);
                        String message = "";
                        try {
                            jsObj.getString("MessageId");
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                        try {
                            Runnable errorRunnable;
                            // Only a status of success, in any letter case, finishes at 100%. Any
                            // other status shows the Message field as a non-fatal error, or an
                            // empty text when that field is absent.
                            if (jsObj.getString("status").equalsIgnoreCase("success")) {
                                errorRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgressOf(ShoutoutSendMessageActivity.this, 100.0f, true);
                                    }
                                };
                            } else {
                                try {
                                    message = jsObj.getString("Message");
                                } catch (JSONException e4) {
                                    e4.printStackTrace();
                                }
                                final String errorTxt = message;
                                errorRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorOf(ShoutoutSendMessageActivity.this, false, errorTxt);
                                    }
                                };
                            }
                            runOnUiThread(errorRunnable);
                        } catch (JSONException e5) {
                            e5.printStackTrace();
                        }
                    } catch (JSONException e6) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorOf(ShoutoutSendMessageActivity.this, false, "Having difficulty reaching the server");
                            }
                        });
                        e6.printStackTrace();
                    }
                } else {
                    // No reply at all gives a non-fatal error with empty text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorOf(ShoutoutSendMessageActivity.this, false, "");
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the flag on the given activity and returns the same value; onPostExecute uses it to
     * clear sending.
     */
    public static boolean  setSending(final ShoutoutSendMessageActivity shoutoutSendMessageActivity, final boolean val) {
        final boolean boolContainer;
        shoutoutSendMessageActivity.sending = val;
        boolContainer = val;
        return boolContainer;

    }

    /**
     * Forwards to updateProgress; UploadProgressListener and upload's success path call it on the
     * UI thread.
     */
    public static void updateProgressOf(final ShoutoutSendMessageActivity shoutoutSendMessageActivity, final float f, final boolean value) {
        shoutoutSendMessageActivity.updateProgress(f, value);
    }

    /**
     * Forwards to showError; every caller in this class posts it to the UI thread first.
     */
    public static void showErrorOf(final ShoutoutSendMessageActivity shoutoutSendMessageActivity, final boolean value, final String err) {
        shoutoutSendMessageActivity.showError(value, err);
    }

    /**
     * The static getters below return the activity's view fields for the anonymous listeners in
     * initializesSO, showError and showTwilioNumberDialog.
     */
    public static LinearLayout getSendMessageView(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.sendMessageView;
    }

    public static EditText getPhoneNumberInput(final ShoutoutSendMessageActivity sendMessageActivity) {
       return sendMessageActivity.phoneNumberInput;
    }

    public static RelativeLayout getProgressBarView(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.progressBarView;
    }

    public static void bindCloseListenerOf(final ShoutoutSendMessageActivity shoutoutSendMessageActivity) {
        shoutoutSendMessageActivity.bindCloseListener();
    }

    public static TextView getPhoneNoteView(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.phoneNoteView;
    }

    public static TextView getTwilioPhoneView(final ShoutoutSendMessageActivity sendMessageActivity) {

        return sendMessageActivity.twilioPhoneText;
    }

    public static LinearLayout getSendEmailButton(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.sendEmailButton;
    }

    public static LinearLayout getSendSmsButton(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.sendSmsButton;
    }

    public static LinearLayout getSendButton(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.sendButton;
    }

    public static TextView getMessageBodyTitle(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.messageBodyTitle;
    }

    public static EditText getMessageBodyInput(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.messageBodyInput;
    }

    /**
     * Sets the mode that sendMessage validates against and returns the value given.
     */
    public static boolean setUseSms(final ShoutoutSendMessageActivity sendMessageActivity, final boolean val) {
        final boolean bool;
        sendMessageActivity.useSms = val;
        bool = val;
        return bool;
    }

    public static LinearLayout getEmailOptions(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.emailOptions;
    }

    public static EditText getEmailSubjectInput(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.emailSubjectInput;
    }

    /**
     * Passes the raw Vector to showTwilioNumberDialog, whose picker acts only on DisplayPair
     * entries.
     */
    public static void showTwilioNumberDialogOf(final ShoutoutSendMessageActivity shoutoutSendMessageActivity, final Vector list) {
        shoutoutSendMessageActivity.showTwilioNumberDialog(list);
    }

    /**
     * Entry point for the send button's listener.
     */
    public static void sendMessageOf(final ShoutoutSendMessageActivity sendMessageActivity, final View view) {
        sendMessageActivity.sendMessage(view);
    }

    /**
     * doInBackground reads this to decide whether the first audio file needs uploading; upload
     * itself checks the fields directly.
     */
    public static boolean isUploadInProgress(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.uploadInProgress;
    }

    public static boolean isUploadFailed(final ShoutoutSendMessageActivity sendMessageActivity) {
        return sendMessageActivity.uploadFailed;
    }
}
