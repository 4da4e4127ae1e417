package com.jalnevo.swiper1;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.SwiperAppUtils;
import app.payment.RecurringPlan;
import com.jalnevo.swiper1.objects.TransactionObject;

/**
 * Sends the SMS receipt of the payment just made. The caller has already reset the transaction,
 * so the text is filled from the saved transaction row, the recurring plan and the total passed
 * as "titleAmount".
 */
public class SendSMSActivity extends BaseMenuActivity {

	public EditText mobileNumberField;
	/**
	 * Shown in the subtitle and put in place of the currency placeholder in the receipt text.
	 */
	public String titleAmount = "";

	@Override
	public void initializes() {
		if (getIntent().getExtras() != null)
			titleAmount = getIntent().getExtras().getString("titleAmount");

		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setText(getResources().getString(R.string.menu_settings_ReceiptSettings_sms));
		subTitleTotalView.setVisibility(View.VISIBLE);
		subTitleTotalView.setText(titleAmount);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);

		LinearLayout smsLayout = (LinearLayout) layoutInflater.inflate(R.layout.sms_sender_mobileno, null);
		bodyLayout.addView(smsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mobileNumberField = (EditText) smsLayout.findViewById(R.id.etMobileNumber);
		Button sendButton = (Button) smsLayout.findViewById(R.id.btnSend);
		Button cancelButton = (Button) smsLayout.findViewById(R.id.btncancel);
		mobileNumberField.setTypeface(SwiperAppUtils.regularFont);
		// The number is prefilled from the saved transaction's billing phone when there is one.
		if (SwiperAppUtils.currentTransactionObject != null)
			mobileNumberField.setText(SwiperAppUtils.currentTransactionObject.billingaddressinfo.phoneNo);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobileNumber = mobileNumberField.getText().toString().trim();
				// The same number rules as the other SMS screens.
				if (mobileNumber.equalsIgnoreCase("")) {
					showDialogMessageOK(null, getResources().getString(R.string.error_PleaseenteryourMobileNumber));
				} else if ((mobileNumber.startsWith("0") && mobileNumber.length() == 10) || mobileNumber.length() < 10) {
					showDialogMessageOK(null, getResources().getString(R.string.error_PleaseentervalidMobileNumber));
				} else {
					Intent intent = new Intent(Intent.ACTION_SEND);
					// The text goes in both extras so SMS apps reading "sms_body" and other share
					// targets reading EXTRA_TEXT both get it.
					intent.putExtra("sms_body", getReceiptText());
					intent.putExtra(Intent.EXTRA_TEXT, getReceiptText());
					intent.putExtra("address", mobileNumber);
					intent.setType("text/plain");
					// Matched in onActivityResult; the transaction finishes whatever the result
					// code, sent or not.
					startActivityForResult(intent, 1000);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishTransaction();
			}
		});
	}

	@Override
	public void loadData() {

	}

	/**
	 * The single or recurring receipt text with {FN}, the amount, {Date}, {RPD} and {RIN} filled.
	 */
	public final String getReceiptText() {
		RecurringPlan plan = SwiperAppUtils.selectedInstallment;
		String text = plan != null ? SwiperAppUtils.smsReceiptSettings.getSmsTextRecurring() : SwiperAppUtils.smsReceiptSettings.getSmsText();
		String firstName = "", date = "";
		TransactionObject transaction = SwiperAppUtils.currentTransactionObject;
		if (transaction != null) {
			transaction.getCustomerNameCampaign();
			// An empty first name falls back to the full customer name.
			firstName = !transaction.customerFname.equalsIgnoreCase("") ? transaction.customerFname : transaction.customerName;
			date = transaction.transactionDate;
		}
		// With currencySymbol "$" the placeholder is "{$}"; it takes titleAmount exactly as passed
		// in.
		text = text.replace("{FN}", firstName).replace("{" + SwiperAppUtils.currencySymbol + "}", titleAmount).replace("{Date}", date);
		if (plan != null)
			text = text.replace("{RPD}", plan.productCode).replace("{RIN}", "" + plan.quantity);
		return text;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000)
			finishTransaction();
	}

	@Override
	public void onBackPressed() {
		// Back does not return to the payment screens; it finishes the transaction.
		finishTransaction();
	}
}
