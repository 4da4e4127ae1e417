/*
 * Turns the current card, transaction and billing data into a QR image, saves the image to a file
 * and shares it with a mobile number. initializes fills the description text from the shared
 * SwiperAppUtils state. It then serializes user, account and billing data through
 * buildRequestPayload and buildBillingJson, encodes that text as a bitmap, writes the file and
 * shows the image. The Send button validates the number and calls sendSMS. A RESULT_OK return from
 * the share, the back key and the back button all call finishTransaction. formatExpiryDate
 * supplies both the shown and the sent expiry date.
 */
package com.jalnevo.swiper1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.util.PaymentUtils;
import app.util.QrEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.SwiperAppUtils;

public class PreAuthorization extends BaseMenuActivity {
	public LinearLayout contentView;
	public ImageView qrImageView;

	public QrEncoder qrEncoder;
	public File qrImageFile = null;
	public TextView descriptionText;
	public EditText mobileEditText;
	public TextView testModeText;

	/**
	 * The three %s slots take the card type, the last four digits and the display-format expiry
	 * date, in that order.
	 */
	public String descriptionTemplate = "" +
			"Scanning the above encrypted and secure QR-Pay image will charge the %s ending " +
			"in %s again, until %s. \n\n" +
			"Share the QR-Pay with the card holder to process future payments using the same card.";

	public TextView smsNoteText;

	@Override

	public void initializes() {
		btnBack.setVisibility(View.VISIBLE);
		mainScrollView.setVisibility(View.VISIBLE);
		middleLayout.setVisibility(View.GONE);
		saveChangesLayout.setVisibility(View.VISIBLE);
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));

		// Relabels the save button's second child, its text view, to Send.
		TextView saveText = ((TextView) saveButtonLayout.getChildAt(1));
		saveText.setText("Send");

		mainScrollView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_main_bg));
		contentView = (LinearLayout) layoutInflater.inflate(R.layout.activity_preauthorize, null);
		bodyLayout.removeAllViews();
		bodyLayout.addView(contentView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView title = (TextView) contentView.findViewById(R.id.tvpreauthorizetitle);

		testModeText = (TextView) contentView.findViewById(R.id.tvQRPayTESTMODE);
		descriptionText = (TextView) contentView.findViewById(R.id.tvQRPayDescription);
		smsNoteText = (TextView) contentView.findViewById(R.id.tvSMSNote);

		mobileEditText = (EditText) contentView.findViewById(R.id.etpreauthorizemobile);
		qrImageView = (ImageView) contentView.findViewById(R.id.ivPreauthorizeQrcode);
		Bitmap bitmap = null;

		// The test-mode banner is made visible only in the Test environment; otherwise it keeps
		// the visibility set in the layout.
		if (SwiperAppUtils.environmentName.equalsIgnoreCase("Test")) {
			testModeText.setVisibility(View.VISIBLE);
			testModeText.setTypeface(SwiperAppUtils.boldFont);
		}
		descriptionText.setTypeface(SwiperAppUtils.regularFont);
		smsNoteText.setTypeface(SwiperAppUtils.regularFont);

		// The field is overwritten with the formatted text, so this check stops a second call from
		// formatting a string that is already filled in.
		if(descriptionTemplate.contains("%s")) {
			descriptionTemplate = String.format(descriptionTemplate,
					PaymentUtils.getCreditCardType(SwiperAppUtils.cardDetails.cardNumber),
					SwiperAppUtils.cardDetails.getLastFour(),
					formatExpiryDate(false));
		}

		descriptionText.setText(descriptionTemplate);

		// Replaces the back button's click handler so that leaving through it also ends the
		// transaction.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishTransaction();
			}
		});


		String dataString = buildRequestPayload();
		// Backslashes are stripped from the JSON text first. org.json writes "/" as "\/", so plain
		// slashes reach the encoder; the backslash of any other escape is dropped as well.
		qrEncoder = new QrEncoder(SwiperAppUtils.getEncodeBytes(dataString.replace("\\", "")), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 500);
		try {
			bitmap = qrEncoder.encodeAsBitmap();
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Code for store QR Image in File
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			qrImageFile = new File(SwiperAppUtils.getExternalFilePath(PreAuthorization.this, 0), SwiperAppUtils.getshopingCartDir()
					+ "/" + "Preauthorize.png");
		} else {
			qrImageFile = getCacheDir();
		}

		// An earlier image is deleted first. Write failures are ignored. The bytes are JPEG even
		// though the name ends in .png.
		if (qrImageFile.exists()) {
			qrImageFile.delete();
			qrImageFile = new File(SwiperAppUtils.getExternalFilePath(PreAuthorization.this, 0), SwiperAppUtils.getshopingCartDir()
					+ "/" + "Preauthorize.png");
		}
		// The cart folder is otherwise made only by the screens that cache images.
		qrImageFile.getParentFile().mkdirs();
		try {
			FileOutputStream outputStream = new FileOutputStream(qrImageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
		}
		// If encoding failed, the bitmap is null. The compress call above then throws inside its
		// try and is swallowed, and the view shows no image.
		qrImageView.setImageBitmap(bitmap);

		saveButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String mobile = null;
				// Whitespace-only input trims to an empty string and gets the enter-number error
				// below.
				if (getMobileEditText(PreAuthorization.this).getText() != null) {
					mobile = getMobileEditText(PreAuthorization.this).getText().toString().trim();
				}

				// In the second test, && binds tighter than ||, so a number is rejected when it
				// has 10 characters starting with 0 or fewer than 10 characters. Traced:
				// "0123456789" and "123456789" are rejected, while "1234567890" and "01234567890"
				// go on to sendSMS.
				if (mobile == null || mobile.equalsIgnoreCase("")) {
					showDialogMessageOK(null,
							getResources().getString(R.string.error_PleaseenteryourMobileNumber));
					saveButtonLayout.setEnabled(true);
				}
				else if (mobile != null && mobile.startsWith("0") && mobile.length() == 10 || (mobile.length() < 10)) {
					showDialogMessageOK(null,
							getResources().getString(R.string.error_PleaseentervalidMobileNumber));
					saveButtonLayout.setEnabled(true);
				}
				else {
					sendSMS(mobile);
				}
			}
		});


	}

	@Override
	public void loadData() {
	}

	/**
	 * Top-level payload: the user id, the account id, and the billing object under
	 * BillingInformation. Each put has its own try, so a failure on one key does not drop the
	 * others.
	 */
	public final String buildRequestPayload() {
		JSONObject json = new JSONObject();

		try {
			json.put("UserName", SwiperAppUtils.userAccount.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("AccountId", SwiperAppUtils.userAccount.accountId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			json.put("BillingInformation", buildBillingJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * Static accessor that the Send handler uses to read the number field of the given activity.
	 */
	public static EditText getMobileEditText(PreAuthorization authorization) {
		return authorization.mobileEditText;
	}
	@Override
	public void onBackPressed() {
		// finishTransaction runs before super, which then closes the screen.
		finishTransaction();
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes behave the same way: RESULT_OK sets the flag and ends the
		// transaction, and any other code or result leaves the screen open. sendSMS starts its
		// share with code 1000.
		boolean manualCancel = false;
		switch (requestCode) {
			case 1000: {
				manualCancel = (resultCode == RESULT_OK);
			}
			break;
			case(1002): {
				manualCancel = (resultCode == RESULT_OK);
			}
		}
		if (manualCancel) {
			finishTransaction();
		}
	}

	/**
	 * Passing true gives yyyy-MM-dd for the payload; passing false gives MMM dd, yyyy for text
	 * shown or sent to people. Both formats use the default locale.
	 */
	public final String formatExpiryDate(boolean convertFormat) {

		SimpleDateFormat formatter;

		if (convertFormat) {
			formatter = new SimpleDateFormat("yyyy-MM-dd");
		}
		else {
			formatter = new SimpleDateFormat("MMM dd, yyyy");
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		String expiryDaysText = SwiperAppUtils.storeSettings.preauthorizationNumberOfDays;
		// Stays at 3 days when the setting is null, empty or "No"; otherwise the setting is parsed
		// as whole days, and a non-numeric value throws NumberFormatException. Example: "7" gives
		// the date 7 days after today, and "No" gives 3 days after today.
		int expiryDays = 3;
		if (expiryDaysText != null && !expiryDaysText.equalsIgnoreCase("") && !SwiperAppUtils.storeSettings.preauthorizationNumberOfDays.equalsIgnoreCase("No")) {
			expiryDays = Integer.parseInt(SwiperAppUtils.storeSettings.preauthorizationNumberOfDays);
		}
		calendar.add(Calendar.DATE, expiryDays);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Returns an empty object unless both the card details and the last operation result are set.
	 * Address fields are added only when non-null and non-empty, while names, expiry, order
	 * number, vault id and last four digits are put without that check. The state is written
	 * twice, as State and StateProvince.
	 */
	public final JSONObject buildBillingJson() {
		JSONObject json = new JSONObject();
		if (SwiperAppUtils.cardDetails != null && SwiperAppUtils.lastOperationResult != null) {
			try {
				json.put("ExpiryDate", SwiperAppUtils.cardDetails.expiryDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				json.put("OrderNumber", SwiperAppUtils.lastOperationResult.TransactionNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (SwiperAppUtils.cardDetails.email != null
					&& !SwiperAppUtils.cardDetails.email.equalsIgnoreCase("")) {
				try {
					json.put("EmailAddress", SwiperAppUtils.cardDetails.email);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				json.put("VaultGUID", SwiperAppUtils.lastOperationResult.VaultGUID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				json.put("FirstName", SwiperAppUtils.cardDetails.firstName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// Only the last four digits go out under CardNumber; the full number is used only
				// to derive CardType below.
				json.put("CardNumber", SwiperAppUtils.cardDetails.getLastFour());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (SwiperAppUtils.billingAddress.city != null && !SwiperAppUtils.billingAddress.city.equalsIgnoreCase("")) {
				try {
					json.put("City", SwiperAppUtils.billingAddress.city);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (SwiperAppUtils.billingAddress.country != null && !SwiperAppUtils.billingAddress.country.equalsIgnoreCase("")) {
				try {
					json.put("Country", SwiperAppUtils.billingAddress.country);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (SwiperAppUtils.billingAddress.state != null && !SwiperAppUtils.billingAddress.state.equalsIgnoreCase("")) {
				try {
					json.put("State", SwiperAppUtils.billingAddress.state);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (SwiperAppUtils.billingAddress.address != null && !SwiperAppUtils.billingAddress.address.equalsIgnoreCase(""))
				try {
					json.put("Address", SwiperAppUtils.billingAddress.address);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			try {
				json.put("LastName", SwiperAppUtils.cardDetails.lastName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (SwiperAppUtils.billingAddress.zipcode != null && !SwiperAppUtils.billingAddress.zipcode.equalsIgnoreCase("")) {
				try {
					json.put("ZipCode", SwiperAppUtils.billingAddress.zipcode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (SwiperAppUtils.billingAddress.billingPostalcode != null
			    && !SwiperAppUtils.billingAddress.billingPostalcode.equalsIgnoreCase("")) {
				try {
					json.put("BillingInfoPostalCode", SwiperAppUtils.billingAddress.billingPostalcode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (SwiperAppUtils.cardDetails.billingCity != null && !SwiperAppUtils.cardDetails.billingCity.equalsIgnoreCase("")) {
				try {
					if(SwiperAppUtils.cardDetails.billingCity.length() == 3)
						json.put("CVV", "xxx");
					else
						json.put("CVV", "xxxx");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (SwiperAppUtils.cardDetails.cardNumber != null && !SwiperAppUtils.cardDetails.cardNumber.equalsIgnoreCase("")) {
				try {
					json.put("CardType", PaymentUtils.getCreditCardType(SwiperAppUtils.cardDetails.cardNumber));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (SwiperAppUtils.billingAddress.state != null && !SwiperAppUtils.billingAddress.state.equalsIgnoreCase("")) {
				try {
					json.put("StateProvince", SwiperAppUtils.billingAddress.state);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (SwiperAppUtils.billingAddress.countrycode != null && !SwiperAppUtils.billingAddress.countrycode.equalsIgnoreCase("")) {
				try {
					json.put("CountryCode", SwiperAppUtils.billingAddress.countrycode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (SwiperAppUtils.billingAddress.phoneNo != null && !SwiperAppUtils.billingAddress.phoneNo.equalsIgnoreCase("")) {
				try {
					json.put("Phone", SwiperAppUtils.billingAddress.phoneNo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				// Uses yyyy-MM-dd and the same day count as the description text.
				json.put("ExpiresOn", formatExpiryDate(true));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return json;
	}

	/**
	 * Builds an ACTION_SEND intent that carries the message under sms_body, the number under
	 * address and the saved QR file as EXTRA_STREAM.
	 */
	public void sendSMS(String phoneNumber) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		StringBuilder body = new StringBuilder();
		body.append("This encrypted Scan & Pay image may be used for making secure payments, using ");
		body.append(PaymentUtils.getCreditCardType(SwiperAppUtils.cardDetails.cardNumber));
		body.append(" ending in " + SwiperAppUtils.cardDetails.getLastFour() + "," +
				" through the Swiper1 app until " + formatExpiryDate(false));
		sharingIntent.putExtra("sms_body", body.toString());
		sharingIntent.putExtra("address", phoneNumber);
		Uri uri = null;
		// On newer versions the file is shared as a content URI through the FileProvider
		// authority; otherwise a file URI is used. The grant flags let the receiving app read the
		// content URI.
		if (PaymentUtils.hasAbovMarshmallowe()) {
			final String AUTHORITY = getString(R.string.file_provider_authority);
			uri = FileProvider.getUriForFile(PreAuthorization.this, AUTHORITY, qrImageFile);
		} else {
			uri = Uri.fromFile(qrImageFile);
		}
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		sharingIntent.setType("image/png");
		// Request code 1000 comes back to onActivityResult, where RESULT_OK ends the transaction.
		startActivityForResult(sharingIntent, 1000);

	}

}
