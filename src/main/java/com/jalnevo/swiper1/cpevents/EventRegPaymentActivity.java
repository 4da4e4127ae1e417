/*
 * Event-registration payment screen that collects card, e-check or custom ("other") payment
 * details, confirms them and sends the registration. The form can be filled from a swiped card,
 * from a scanned card on file, or by hand. refreshPaymentForm must first run with entryView null
 * to inflate and bind every view; later calls only switch sections for paymentType.
 * CheckForDetails validates the form into SwiperAppUtils.cardDetails and opens showPopup, whose OK
 * button calls paymentRequest; that stores a pending transaction and posts the registration on a
 * worker thread. The reply comes back through getEventRegistrationResult, and getRegistResponse
 * polls for the outcome, updating the stored row keyed by defaultPin. Most state is shared through
 * static SwiperAppUtils fields, so each payment-type switch clears cardDetails and
 * preAuthorization before rebuilding.
 */
package com.jalnevo.swiper1.cpevents;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalnevo.swiper1.BaseMenuCardSipeICActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.EventLevel;
import com.jalnevo.swiper1.objects.Preauthorizationobj;
import com.jalnevo.swiper1.objects.TransactionObject;
import com.jalnevo.swiper1.reportpay.TransactionReportForPayActivity;
import com.jalnevo.swiper1.scanner.CaptureActivity;

import app.SwiperAppUtils;
import app.Limits;
import app.EventRegistrationListener;
import app.CardNumberValidator;
import app.PreferenceStore;
import app.payment.AccountInfo;
import app.payment.CardDetails;
import app.payment.Contact;
import app.payment.Donation;
import app.payment.TextHolder;
import app.payment.SmsSettings;
import app.util.PaymentUtils;
import app.util.PopupDialog;
import app.parser.ContactSearchHandler;
import app.parser.EventRegistrationHandler;
import app.parser.OAuthHandler;
import app.net.RequestBuilder;
import app.net.SalesForceClient;
import app.database.TransactionDao;
import com.symevan.utils.NetUtils;
import app.ui.ListPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides makeView for ViewSwitcher.ViewFactory and getEventRegistrationResult for
 * EventRegistrationListener. The other overrides (initializes, initializesManualView,
 * paymentRequest, refreshEntryDetails) are called by the base activity. Base fields such as
 * bodyLayout, nextButton, cartLayout, inflater, popupWindow and defaultPin are used throughout.
 */
public class EventRegPaymentActivity extends BaseMenuCardSipeICActivity
		implements ViewSwitcher.ViewFactory, EventRegistrationListener {

	/**
	 * All of these are assigned during the first pass of refreshPaymentForm and stay null until
	 * then, so no method that reads them may run before initializes has built the form.
	 */
	public LinearLayout salesResultLayout, newContactLayout, contactListLayout,
			expiryLayout, creditCardFieldsLayout, checkFieldsLayout,
			customPaymentLayout, referenceLayout, routingLayout,
			routingCanadaLayout, checkNumberLayout, accountNumberLayout,
			accountNameLayout, companyLayout, personalLayout, savingsLayout,
			checkingLayout, entryView;
	/**
	 * selectedMonth and selectedYear hold the expiry dialog's working value. currentMonth (1 to
	 * 12) and currentYear come from currentDate(), which formats with "MM/yy", so currentYear is
	 * two digits; an expiry of "05/27" is compared as year 27 against it.
	 */
	public int selectedMonth, selectedYear, currentMonth, currentYear;
	public EditText firstNameField, lastNameField, emailField,
			cardNumberField, cvvField, routingField, routingField1, routingField2, checkNumberField,
			accountNumberField, accountNameField, customNameField,
			referenceField;
	public TextView userNameView, cardNumberView, cardNumberTitleView,
			expiryView, customNameTitleView, customNameView,
			separatorView, modeDescriptionView;
	public Button contactsLookupButton;
	/**
	 * Set true when the card-on-file report is opened; onResume then calls initializes again,
	 * which nulls entryView and rebuilds the whole form.
	 */
	public boolean returnFromReport;
	/**
	 * Tracks the check mark on the new-contact row. Its click listener flips the value, so code
	 * that wants a given end state sets the opposite value first and then calls performClick.
	 */
	public boolean newContactSelected = false;
	public Date selectedExpiry = new Date();
	public PopupDialog resultPopup = null;
	/**
	 * Indexed with selectedMonth - 1, so month 1 shows "Jan" and month 12 shows "Dec".
	 */
	public String[] monthNames = new String[] { "Jan", "Feb", "Mar", "Apr",
			"May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec" };
	/**
	 * This runs during construction, so SwiperAppUtils.accountInfo must already be set.
	 */
	public String paymentType = getPaymentType();
	/**
	 * The value 1 stands for the personal and checking rows, 0 for company and savings. Both are
	 * copied into cardDetails.minLength and maxLength for e-check payments.
	 */
	public int accountHolderType = 1, accountType = 1; // by default

	/**
	 * Filled from the "fname", "lname" and "email" intent extras in initializes and written into
	 * the fields only when the views are first bound.
	 */
	public String prefillFirstName = "", prefillLastName = "",
			prefillEmail = "";

	/**
	 * Options for the custom payment name, parsed from accountInfo.accountNote when the "other"
	 * section is shown.
	 */
	public Vector<TextHolder> customNameOptions = new Vector<TextHolder>();
	/**
	 * Counts the rounds of getRegistResponse for one payment. It is reset to 0 whenever a fresh
	 * registration reply arrives and again when polling ends with a pending result.
	 */
	public int pollCount = 0;
	/**
	 * Local transaction store. paymentRequest inserts a pending row, and later results update that
	 * row by defaultPin.
	 */
	public TransactionDao transactionRepository2 = new TransactionDao();
	/**
	 * This class only ever sets it to 1, just before the token refresh in
	 * getEventRegistrationResult. After that, any empty registration reply is recorded as pending
	 * and the refresh is not tried again.
	 */
	public int refreshAttempts = 0;
	/**
	 * errorData and resultCode are written by parseRegistrationResponse, which resets both before
	 * parsing, and are read right after by getEventRegistrationResult.
	 */
	public String errorData = "";
	public int resultCode = 0;

	/**
	 * Posted to a main-thread Handler after a contact search and whenever the form drops its
	 * contact list. It shows the lookup controls only when both authCode and instanceUrl are
	 * non-empty, then re-renders the list through getCotactsInSF.
	 */
	public Runnable contactsLoadedRunnable = new Runnable() {
		@Override
		public void run() {
			if (!SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("")
					&& !SwiperAppUtils.userAccount.instanceUrl.equalsIgnoreCase("")) {
				contactsLookupButton.setVisibility(View.VISIBLE);
				salesResultLayout.setVisibility(View.VISIBLE);
			} else {
				contactsLookupButton.setVisibility(View.GONE);
				salesResultLayout.setVisibility(View.GONE);
			}
			separatorView.setVisibility(View.INVISIBLE);
			// size() is never negative, so this branch runs whenever contacts is non-null.
			if (SwiperAppUtils.contacts != null
					&& SwiperAppUtils.contacts.size() >= 0) {
				getCotactsInSF();
				contactListLayout.setVisibility(View.VISIBLE);

				// With an empty list, newContactSelected is forced to false so that the click
				// below flips it to true and checks the new-contact row.
				if (SwiperAppUtils.contacts.size() == 0) {
					newContactSelected = false;
					newContactLayout.performClick();
				} else
					separatorView.setVisibility(View.VISIBLE);
			}
			// Ends the loader that salesForceRequest shows. The runnable also runs from form
			// refreshes where no loader is showing.
			hideLoader();
		}
	};

	/**
	 * Builds one entry per event level with quantity above zero. Each call to buildProductEntry
	 * receives the text built so far, so only entries after the first get a ";;" prefix. Levels A
	 * (qty 2), B (qty 0) and C (qty 1) give "A-entry;;C-entry" with no empty slot for B.
	 */
	private String buildProductsString2() {
		int size = SwiperAppUtils.attendeeManager.levels.size();
		String products = "";
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				products = products + buildProductEntry(products, SwiperAppUtils.attendeeManager.levels.get(i));
			}
		}
		return products;
	}

	/**
	 * Validates the form for the current paymentType and builds SwiperAppUtils.cardDetails.
	 * It then shows the confirmation popup. The first failing check shows its message, focuses the
	 * field and returns. It always returns true. The clicked view is disabled while checking, and
	 * most failure paths re-enable it.
	 */
	public boolean CheckForDetails(View view) {
		// The view stays unclickable while the checks run, so a second tap cannot start a second
		// pass over the form.
		view.setClickable(false);
		// Blank or whitespace-only names become "", and the name checks below then reject them.
		String firstName;
		if (firstNameField.getText().toString() != null
				&& !firstNameField.getText().toString().trim().equalsIgnoreCase(""))
			firstName = firstNameField.getText().toString().trim();
		else
			firstName = "";
		String lastName;
		if (lastNameField.getText().toString() != null
				&& !lastNameField.getText().toString().trim().equalsIgnoreCase(""))
			lastName = lastNameField.getText().toString().trim();
		else
			lastName = "";
		String email = emailField.getText().toString().trim();
		String cvv = cvvField.getText().toString().trim();
		boolean preAuthorized = false;
		String cardNumber = "", expiryDate = "", routing = "", customName = "",
				checkNumber = "", accountNumber = "", accountName = "", referenceNumber = "";

		// A non-empty trackData marks a swiped card. The reader's number may carry a "%B" prefix,
		// which is removed here before the length and prefix checks.
		if (SwiperAppUtils.cardDetails != null
				&& SwiperAppUtils.cardDetails.trackData != null
				&& !SwiperAppUtils.cardDetails.trackData.equalsIgnoreCase("")) {
			cardNumber = SwiperAppUtils.cardDetails.cardNumber;
			if (cardNumber.contains("%B"))
				cardNumber = cardNumber.replace("%B", "");
			expiryDate = SwiperAppUtils.cardDetails.expiryDate;
		} else if (!SwiperAppUtils.preAuthorization.cardnumber.equalsIgnoreCase("")) {
			cardNumber = SwiperAppUtils.preAuthorization.cardnumber;
			// a check on file has no expiry date
			expiryDate = !SwiperAppUtils.preAuthorization.cardType
					.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])
					? SwiperAppUtils.preAuthorization.expirydate : "check";
			preAuthorized = true;
		} else if (paymentType.equalsIgnoreCase("cc")) {
			expiryDate = expiryView.getText().toString();
			cardNumber = cardNumberField.getText().toString().trim();
		} else if (paymentType.equalsIgnoreCase("ec")) {
			// For "C$" accounts the routing number is typed in two fields and joined. If either
			// field is empty, routing stays "", and the empty-routing check later decides which
			// field to focus.
			if (SwiperAppUtils.accountInfo.currencySymbol.equalsIgnoreCase("C$")) {
				String routing1 = routingField1.getText().toString().trim();
				String routing2 = routingField2.getText().toString().trim();
				routing = routing1 != null && routing2 != null && routing1.length() > 0
						&& routing2.length() > 0 ? routing1 + routing2 : "";
			} else
				routing = routingField.getText().toString().trim();
			checkNumber = checkNumberField.getText().toString().trim();
			accountNumber = accountNumberField.getText().toString().trim();
			accountName = accountNameField.getText().toString().trim();
		} else if (paymentType.equalsIgnoreCase("other")) {
			referenceNumber = referenceField.getText().toString();
			customName = (customNameField.getVisibility() == View.VISIBLE
					? customNameField.getText().toString()
					: customNameView.getText().toString()).trim();
		}

		// The pattern comes from resources and matches case-insensitively. An empty email never
		// fails, because the email check below runs only on non-empty input.
		Matcher emailMatcher = Pattern.compile(
				getString(R.string.EmailExpressionFormat), Pattern.CASE_INSENSITIVE)
				.matcher(email != null ? email : "");
		// A CVV may be left empty here. Only non-empty values shorter than 3 characters are
		// rejected; the four-digit rule for cards starting 34 or 37 is checked at the end.
		if (cvv != null && !cvv.equalsIgnoreCase("") && cvv.length() < 3) {
			showDialogMessageOK(null, getResources().getString(R.string.error_PleaseentervalidCV2));
			view.setClickable(true);
			cvvField.requestFocus();
			return true;
		}
		if (email != null && !email.equals("") && !emailMatcher.matches()) {
			showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseentervalidemail));
			view.setClickable(true);
			emailField.requestFocus();
			return true;
		}
		if (firstName == null || firstName.equals("")) {
			showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenteryourfirstname));
			view.setClickable(true);
			firstNameField.requestFocus();
			return true;
		}
		if (lastName == null || lastName.equals("")) {
			showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenteryourlastname));
			view.setClickable(true);
			lastNameField.requestFocus();
			return true;
		}
		// Checks run in a fixed order: CVV, email, first and last name, then the fields for the
		// current paymentType. Only the first failure is reported.
		if (paymentType.equalsIgnoreCase("cc") && (cardNumber == null || cardNumber.equals(""))) {
			showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenteryourcardnumber));
			view.setClickable(true);
			cardNumberField.requestFocus();
			return true;
		}
		// Length rules by prefix: "4" needs 13 or 16 digits, "34" or "37" needs 15, and "2", "5",
		// "6" or "35" need 16. Any 17-digit number fails. A 15-digit number starting 37 passes the
		// length rules and then must pass CardNumberValidator.check.
		if (paymentType.equalsIgnoreCase("cc") && !preAuthorized && cardNumber != null
				&& (cardNumber.length() == 17
						|| (cardNumber.startsWith("4") && cardNumber.length() != 16 && cardNumber.length() != 13)
						|| ((cardNumber.startsWith("2") || cardNumber.startsWith("5")
								|| cardNumber.startsWith("6") || cardNumber.startsWith("35"))
								&& cardNumber.length() != 16)
						|| ((cardNumber.startsWith("34") || cardNumber.startsWith("37"))
								&& cardNumber.length() != 15)
						|| (cardNumber.length() > 0 && !CardNumberValidator.check(cardNumber)))) {
			showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseentervalidcardnumber));
			view.setClickable(true);
			cardNumberField.requestFocus();
			return true;
		}
		// The number must be a type the event account accepts; the message lists the accepted
		// types.
		if (paymentType.equalsIgnoreCase("cc") && !preAuthorized
				&& !PaymentUtils.isCreditCardTypeValidEventAccount(cardNumber)) {
			showDialogMessageOK(getResources().getString(R.string.error_PleaseentervalidCardTypeTitle),
					getResources().getString(R.string.error_PleaseentervalidCardType) + " "
							+ PaymentUtils.cardTypesValidEventAccount());
			view.setClickable(true);
			// For a swiped card the bad card is dropped and the form rebuilt for manual entry,
			// instead of focusing the number field.
			if (SwiperAppUtils.cardDetails != null) {
				SwiperAppUtils.isOfflineMode = true;
				SwiperAppUtils.cardDetails = null;
				SwiperAppUtils.preAuthorization = new Preauthorizationobj();
				refreshPaymentForm();
				return true;
			}
			cardNumberField.requestFocus();
			return true;
		}
		// A card on file of the check type reaches here with expiryDate set to "check", so it
		// passes this test.
		if (paymentType.equalsIgnoreCase("cc") && (expiryDate == null || expiryDate.equals(""))) {
			showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenteryourcardexpirationdate));
			view.setClickable(true);
			return true;
		}
		// E-check checks run in order: routing empty, routing too short, check number, account
		// number, then account name.
		if (paymentType.equalsIgnoreCase("ec") && routing != null && routing.equals("")) {
			if (SwiperAppUtils.accountInfo.currencySymbol.equalsIgnoreCase("C$")) {
				if (routingField1.getText().toString().length() == 0) {
					showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterRoutingNumber1));
					routingField1.requestFocus();
				} else {
					showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterRoutingNumber2));
					routingField2.requestFocus();
				}
			} else {
				showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterRoutingNumber));
				routingField.requestFocus();
			}
			return true;
		}
		// Minimum routing length is 8 digits for "C$" and 9 otherwise. For "C$", a first field
		// that is not exactly 3 characters gets the first message. With 3 and 4 characters the
		// total is 7, so the second field is named.
		if (paymentType.equalsIgnoreCase("ec") && routing != null
				&& ((SwiperAppUtils.accountInfo.currencySymbol.equalsIgnoreCase("C$") && routing.length() < 8)
						|| (!SwiperAppUtils.accountInfo.currencySymbol.equalsIgnoreCase("C$")
								&& routing.length() < 9))) {
			if (SwiperAppUtils.accountInfo.currencySymbol.equalsIgnoreCase("C$")) {
				if (routingField1.getText().toString().length() != 3) {
					showDialogMessageOK("", getResources().getString(R.string.alertManulValidRouting1));
					routingField1.requestFocus();
				} else {
					showDialogMessageOK("", getResources().getString(R.string.alertManulValidRouting2));
					routingField2.requestFocus();
				}
			} else {
				showDialogMessageOK("", getResources().getString(R.string.alertManulValidRouting));
				routingField.requestFocus();
			}
			return true;
		}
		// Unlike the card checks, these e-check and "other" failures return without making the
		// clicked view clickable again.
		if (paymentType.equalsIgnoreCase("ec") && checkNumber != null && checkNumber.equals("")) {
			showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterCheckNumber));
			checkNumberField.requestFocus();
			return true;
		}
		if (paymentType.equalsIgnoreCase("ec") && accountNumber != null && accountNumber.equals("")) {
			showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterAccountNumber));
			accountNumberField.requestFocus();
			return true;
		}
		// Single-character values are rejected for account number, account name, custom name and
		// reference number. Longer values are accepted here whatever their content.
		if (paymentType.equalsIgnoreCase("ec") && accountNumber != null && accountNumber.length() == 1) {
			showDialogMessageOK("", getResources().getString(R.string.alertManulValidAccountNumber));
			accountNumberField.requestFocus();
			return true;
		}
		if (paymentType.equalsIgnoreCase("ec") && accountName != null && accountName.equals("")) {
			showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterAccountName));
			accountNameField.requestFocus();
			return true;
		}
		if (paymentType.equalsIgnoreCase("ec") && accountName != null && accountName.length() == 1) {
			showDialogMessageOK("", getResources().getString(R.string.alertManulValidAccountName));
			accountNameField.requestFocus();
			return true;
		}
		if (paymentType.equalsIgnoreCase("other") && customName != null && customName.equals("")) {
			showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterCustomType));
			if (customNameField.getVisibility() == View.VISIBLE)
				customNameField.requestFocus();
			return true;
		}
		if (paymentType.equalsIgnoreCase("other") && customName != null && customName.length() == 1) {
			showDialogMessageOK("", getResources().getString(R.string.alertManulValidCustomName));
			if (customNameField.getVisibility() == View.VISIBLE)
				customNameField.requestFocus();
			return true;
		}
		// The reference number is optional: an empty value passes, and only a single character is
		// rejected.
		if (paymentType.equalsIgnoreCase("other") && referenceNumber != null && referenceNumber.length() == 1) {
			showDialogMessageOK("", getResources().getString(R.string.alertManulValidReference));
			referenceField.requestFocus();
			return true;
		}
		// American Express cards need a four digit security code
		if (paymentType.equalsIgnoreCase("cc") && cvv != null && cvv.length() == 3
				&& (cardNumber.startsWith("34") || cardNumber.startsWith("37"))) {
			showDialogMessageOK(null, getResources().getString(R.string.error_PleaseentervalidCV2));
			view.setClickable(true);
			cvvField.requestFocus();
			return true;
		}

		// The customer name is passed as "First:Last", each part run through getNameFormat.
		String customerName = SwiperAppUtils.getNameFormat(firstName) + ":"
				+ SwiperAppUtils.getNameFormat(lastName);
		// A swiped card keeps its CardDetails object and track data; only the names and the
		// payment fields are written into it.
		if (SwiperAppUtils.cardDetails != null
				&& SwiperAppUtils.cardDetails.trackData != null
				&& !SwiperAppUtils.cardDetails.trackData.equalsIgnoreCase("")) {
			SwiperAppUtils.cardDetails.setFullNames(customerName);
			if (paymentType.equalsIgnoreCase("cc")) {
				SwiperAppUtils.cardDetails.cardNumber = cardNumber;
				SwiperAppUtils.cardDetails.expiryDate = expiryDate;
			} else if (paymentType.equalsIgnoreCase("other")) {
				SwiperAppUtils.cardDetails.customName = customName;
				// An empty reference is stored as the literal text "null".
				if (referenceNumber.equalsIgnoreCase(""))
					referenceNumber = "null";
				SwiperAppUtils.cardDetails.altCardNumber = referenceNumber;
			}
		} else {
			// Every other source gets a new CardDetails. Only a non-empty extraText from the
			// previous object is carried over.
			String note = SwiperAppUtils.cardDetails != null
					&& !SwiperAppUtils.cardDetails.extraText.equalsIgnoreCase("")
					? SwiperAppUtils.cardDetails.extraText : "";
			SwiperAppUtils.cardDetails = new CardDetails();
			SwiperAppUtils.cardDetails.extraText = note;
			SwiperAppUtils.cardDetails.setFullNames(customerName);
			if (paymentType.equalsIgnoreCase("cc")) {
				SwiperAppUtils.cardDetails.cardNumber = cardNumber;
				SwiperAppUtils.cardDetails.expiryDate = expiryDate;
			} else if (paymentType.equalsIgnoreCase("ec")) {
				SwiperAppUtils.cardDetails.track2 = routing;
				SwiperAppUtils.cardDetails.maskedNumber = checkNumber;
				SwiperAppUtils.cardDetails.company = accountNumber;
				SwiperAppUtils.cardDetails.note = accountName;
				SwiperAppUtils.cardDetails.minLength = accountHolderType;
				SwiperAppUtils.cardDetails.maxLength = accountType;
			} else if (paymentType.equalsIgnoreCase("other")) {
				SwiperAppUtils.cardDetails.customName = customName;
				if (referenceNumber.equalsIgnoreCase(""))
					referenceNumber = "null";
				SwiperAppUtils.cardDetails.altCardNumber = referenceNumber;
			}
		}
		// billingCity carries the CVV. For a card on file with a
		// stored CVV, that CVV replaces the typed one.
		if (cvv != null) {
			SwiperAppUtils.cardDetails.billingCity = cvv;
		}
		SwiperAppUtils.cardDetails.email = email;
		// For a card on file that has both a vault GUID and a transaction number, they go into
		// phone and securityCode.
		if (!SwiperAppUtils.preAuthorization.vaultguid.equalsIgnoreCase("")
				&& !SwiperAppUtils.preAuthorization.transactionnumber.equalsIgnoreCase("")) {
			SwiperAppUtils.cardDetails.phone = SwiperAppUtils.preAuthorization.vaultguid;
			SwiperAppUtils.cardDetails.securityCode = SwiperAppUtils.preAuthorization.transactionnumber;
			if (!SwiperAppUtils.preAuthorization.cvv.equalsIgnoreCase(""))
				SwiperAppUtils.cardDetails.billingCity = SwiperAppUtils.preAuthorization.cvv;
		}
		// paymentCode decides which fields buildTransactionFromResponse treats as meaningful for
		// this payment.
		SwiperAppUtils.cardDetails.paymentCode = paymentType;
		// Nothing is sent yet. The request starts only from the popup's OK button.
		showPopup(SwiperAppUtils.cardDetails);
		view.setClickable(true);
		return true;
	}

	/**
	 * The default expiry is today plus storeSettings.preauthorizationNumberOfDays days, or 3 days when that value
	 * is empty or "No". A non-numeric value other than "No" makes parseInt throw. The format is
	 * yyyy-MM-dd for requests, or the display form "MMM dd, yyyy".
	 */
	public final String formatDefaultExpiry(boolean forRequest) {
		// The pattern uses the default locale, so the month name in the display form follows the
		// device language.
		SimpleDateFormat format = new SimpleDateFormat(forRequest ? "yyyy-MM-dd" : "MMM dd, yyyy");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		String days = SwiperAppUtils.storeSettings.preauthorizationNumberOfDays;
		// Calendar.add rolls into the next month or year as needed; adding 3 days to the 30th of a
		// 31-day month gives the 2nd of the next month.
		calendar.add(Calendar.DATE,
				days != null && !days.equalsIgnoreCase("")
						&& !SwiperAppUtils.storeSettings.preauthorizationNumberOfDays.equalsIgnoreCase("No")
						? Integer.parseInt(SwiperAppUtils.storeSettings.preauthorizationNumberOfDays) : 3);
		return format.format(calendar.getTime());
	}

	/**
	 * Parses expDate as yyyy-MM-dd and compares it with today. An expiry equal to today counts as
	 * not expired. Any parse failure is caught and gives false, so an unreadable date counts as
	 * expired.
	 */
	public final boolean isDateNotExpired(String expDate) {
		try {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			Date myDate = sdf1.parse(expDate);
			Date currentDate = new Date();
			// Today is formatted and parsed back so its time of day is dropped. The comparison is
			// then by date alone.
			Date myDate1 = sdf1.parse(new SimpleDateFormat("yyyy-MM-dd").format(currentDate));
			if (myDate.after(myDate1)) {
				return true;
			}
			if (myDate.before(myDate1)) {
				return false;
			}
			if (myDate.equals(myDate1)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Expects "MM/yy" and compares against currentMonth and currentYear from the last
	 * currentDate() call. With currentMonth 6 and currentYear 25, "06/25" and "01/26" are valid
	 * and "05/25" is not. A null value, or one without "/", returns false. Non-numeric parts throw
	 * NumberFormatException.
	 */
	public final boolean isExpiryDateValid(String expiryDate) {
		if (expiryDate != null && expiryDate.contains("/")) {
			String[] parts = expiryDate.split("/");
			int month = Integer.parseInt(parts[0]);
			int year = Integer.parseInt(parts[1]);
			if (year > currentYear) {
				return true;
			}
			if (year == currentYear && month >= currentMonth) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the card section to manual entry: number field shown, read-only number hidden, CVV
	 * enabled, expiry and CVV rows visible, and a fresh picker attached.
	 */
	public final void resetCardFields() {
		if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
			cardNumberField.setText("4111111111111111");
		else
			cardNumberField.setText("");
		cardNumberView.setText("");
		cvvField.setText("");
		cvvField.setEnabled(true);
		cardNumberTitleView.setText(getResources().getString(R.string.manual_CardNumber));
		((LinearLayout) expiryLayout.getParent()).setVisibility(View.VISIBLE);
		((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.VISIBLE);
		cardNumberField.setVisibility(View.VISIBLE);
		cardNumberView.setVisibility(View.GONE);
		expiryLayout.setClickable(true);
		expiryView.setText("");
		// The tag seeds the picker. currentDate() also refreshes currentMonth and currentYear as a
		// side effect.
		expiryView.setTag(currentDate());
		setupExpiryPicker();
	}

	/**
	 * Shows a single-choice list with the view's current tag preselected. The chosen TextHolder is
	 * stored as the tag and its text shown; CheckForDetails later reads that text.
	 */
	public final void showCustomNameChoices(Vector<TextHolder> optionsList,
			final TextView referenceView) {
		ListPickerDialog picker = new ListPickerDialog(this,
				getResources().getString(R.string.txtCustomName), true);
		picker.setSingleChoiceItems(optionsList, referenceView.getTag(),
				new ListPickerDialog.OnSelectListener() {
					@Override
					public void onClick(ListPickerDialog dialog, Object result) {
						TextHolder selectedOption = (TextHolder) result;
						referenceView.setTag(selectedOption);
						referenceView.setText(selectedOption.text);
						dialog.dismiss();
					}
				});
		picker.show();
	}

	/**
	 * ResponseDetail is read before Status, so a reply without Status keeps its detail and returns
	 * it alone. A "declined" status in any case puts "declined" on the first line. Input that is
	 * not JSON gives "".
	 */
	public final String extractResponseDetail(String serverResponse) {
		String status = "";
		String detail = "";
		try {
			JSONObject jsonObject = new JSONObject(serverResponse);
			detail = jsonObject.getString("ResponseDetail");
			status = jsonObject.getString("Status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status.equalsIgnoreCase("declined") ? status + "\n" + detail : detail;
	}

	/**
	 * Decodes &apos; and reads ResponseDetail, Status and OrderNUmber in that order. A missing key
	 * skips the reads after it. Any order number other than "" or "null" adds a "declined" first
	 * line, which getRegistResponse then handles as a decline.
	 */
	public final String parseErrorMessage(String serverResponse) {
		String msgBody = serverResponse.replace("&apos;", "'");
		String detail = "";
		String orderNumber = "";
		try {
			JSONObject jsonObject = new JSONObject(msgBody);
			detail = jsonObject.getString("ResponseDetail");
			jsonObject.getString("Status");
			orderNumber = jsonObject.getString("OrderNUmber");
			if (orderNumber.equalsIgnoreCase("null")) {
				orderNumber = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return !orderNumber.equalsIgnoreCase("") ? "declined\n" + detail : detail;
	}

	/**
	 * Each server field is read in its own try, so a missing key leaves only that field at its
	 * default. Input that is not JSON leaves an empty object, and every read fails.
	 */
	public final TransactionObject buildTransactionFromResponse(String serverResponse) {
		TransactionObject returnTransactiond = new TransactionObject();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(serverResponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			returnTransactiond.Regid = getString(jsonObject.getString("Regid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// The detail is also kept in SwiperAppUtils.lastRequest. In Test environment "Test" is
			// appended to the stored status; dialogs strip it again before showing.
			SwiperAppUtils.lastRequest = returnTransactiond.paymentStatus = getString(jsonObject.getString("ResponseDetail"));
			if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
				returnTransactiond.paymentStatus = returnTransactiond.paymentStatus + "Test";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			returnTransactiond.transactionId = getString(jsonObject.getString("OrderNUmber"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// && binds before ||, so VaultGUID is read for cc outside Test and for ec in any
		// environment. An "other" payment outside Test stores "custom" as its vault GUID.
		try {
			if (!SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test")
					&& SwiperAppUtils.cardDetails.paymentCode.equalsIgnoreCase("cc")
					|| SwiperAppUtils.cardDetails.paymentCode.equalsIgnoreCase("ec")) {
				returnTransactiond.vaultguid = getString(jsonObject.getString("VaultGUID"));
			}
			if (!SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test")
					&& SwiperAppUtils.cardDetails.paymentCode.equalsIgnoreCase("other")) {
				returnTransactiond.vaultguid = "custom";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			returnTransactiond.paymentType = getString(jsonObject.getString("PaymentMethod"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			returnTransactiond.cardType = getString(jsonObject.getString("CardType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		returnTransactiond.transactionDate = PaymentUtils.currentDateReport();
		returnTransactiond.loginAccount = SwiperAppUtils.accountInfo.accountName;
		returnTransactiond.loginEmailId = SwiperAppUtils.userAccount.userId;
		// Server values for CardType and PaymentMethod are replaced below by ones derived from
		// cardDetails. No card number with a custom name gives an empty type; no card number with
		// an account number gives paymentTypeNames[4]; otherwise the type is derived from the
		// number.
		if (SwiperAppUtils.cardDetails.cardNumber.equalsIgnoreCase("")
				&& !SwiperAppUtils.cardDetails.customName.equalsIgnoreCase("")) {
			returnTransactiond.cardType = "";
		} else {
			returnTransactiond.cardType = SwiperAppUtils.cardDetails.cardNumber.equalsIgnoreCase("")
					&& !SwiperAppUtils.cardDetails.company.equalsIgnoreCase("")
					? SwiperAppUtils.paymentTypeNames[4]
					: PaymentUtils.getCreditCardType(SwiperAppUtils.cardDetails.cardNumber);
		}
		// A card on file with a known type overrides the derived type.
		if (SwiperAppUtils.preAuthorization != null
				&& !SwiperAppUtils.preAuthorization.cardType.equalsIgnoreCase("")) {
			returnTransactiond.cardType = SwiperAppUtils.preAuthorization.cardType;
		}
		// The campaign name is appended after "~" only when one is set.
		returnTransactiond.customerNameAndCampign = SwiperAppUtils.cardDetails.getFullName2()
				+ (!SwiperAppUtils.campaignInfo.campaignName.equalsIgnoreCase("")
						? "~" + SwiperAppUtils.campaignInfo.campaignName : "");
		returnTransactiond.customerEmailId = SwiperAppUtils.cardDetails.email;
		returnTransactiond.cardNumber = SwiperAppUtils.cardDetails.getLastFour();
		// For an e-check this field holds the check number from maskedNumber instead of an expiry
		// date.
		returnTransactiond.cardExpDate = !SwiperAppUtils.cardDetails.maskedNumber.equalsIgnoreCase("")
				? SwiperAppUtils.cardDetails.maskedNumber : SwiperAppUtils.cardDetails.expiryDate;
		// The payment type shows the custom name first, then paymentTypeNames[4] for an e-check,
		// else paymentTypeNames[0]. A card on file with a vault GUID replaces it with the stored
		// preauthorization type name.
		returnTransactiond.paymentType = !SwiperAppUtils.cardDetails.customName.equalsIgnoreCase("")
				? SwiperAppUtils.cardDetails.customName
				: !SwiperAppUtils.cardDetails.company.equalsIgnoreCase("")
						? SwiperAppUtils.paymentTypeNames[4] : SwiperAppUtils.paymentTypeNames[0];
		if (SwiperAppUtils.preAuthorization != null
				&& !SwiperAppUtils.preAuthorization.vaultguid.equalsIgnoreCase("")) {
			returnTransactiond.paymentType = SwiperAppUtils.preAuthorization.preauthorization_type_name;
		}
		returnTransactiond.contactInSalesForce = getSelectedSalesForceContactInfo();
		// The donation counts only when the theme has a donationId and a positive amount. Its
		// deductible share is amount × percent / 100, so 50.0 at 40 percent adds 20.0. Each level
		// then adds its price, tax and deductible totals.
		double totalAmt = 0.0;
		double totalAmtTaxDeduct = 0.0;
		if (!SwiperAppUtils.attendeeManager.theme.donationId.equalsIgnoreCase("")) {
			Donation donation = SwiperAppUtils.attendeeManager.theme;
			if (donation.amount > 0.0) {
				totalAmt = donation.amount;
				totalAmtTaxDeduct = donation.amount * (donation.taxDeductiblePercent / 100.0);
			}
		}
		double totalAmtTax = 0.0;
		for (int i = 0; i < SwiperAppUtils.attendeeManager.levels.size(); i++) {
			totalAmt += SwiperAppUtils.attendeeManager.levels.get(i).totalPriceText();
			totalAmtTax += SwiperAppUtils.attendeeManager.levels.get(i).totalTaxPrice();
			totalAmtTaxDeduct += SwiperAppUtils.attendeeManager.levels.get(i).totalTaxDedPrice();
		}
		// Totals are stored as strings in two-decimal form from getTwoDecimalPlacesValue.
		returnTransactiond.totalAmount = "" + SwiperAppUtils.getTwoDecimalPlacesValue(totalAmt);
		returnTransactiond.totalTax = "" + SwiperAppUtils.getTwoDecimalPlacesValue(totalAmtTax);
		returnTransactiond.totalTaxDeductible = "" + SwiperAppUtils.getTwoDecimalPlacesValue(totalAmtTaxDeduct);
		returnTransactiond.products = buildProductsString2();
		if (SwiperAppUtils.locationAddress != null
				&& !SwiperAppUtils.locationAddress.equalsIgnoreCase("")) {
			returnTransactiond.trLocation = SwiperAppUtils.locationAddress;
		}
		// The donation is stored as ";;"-separated fields: id, amount, a fixed tax of 0,
		// deductible amount, donor name or "000" when empty, and designation.
		if (!SwiperAppUtils.attendeeManager.theme.donationId.equalsIgnoreCase("")
				&& SwiperAppUtils.attendeeManager.theme.amount > 0.0) {
			Donation donation = SwiperAppUtils.attendeeManager.theme;
			returnTransactiond.additionalPayment = donation.donationId
					+ ";;" + SwiperAppUtils.getTwoDecimalPlacesValue(donation.amount)
					+ ";;" + SwiperAppUtils.getTwoDecimalPlacesValue(0.0)
					+ ";;" + SwiperAppUtils.getTwoDecimalPlacesValue(donation.amount * (donation.taxDeductiblePercent / 100.0))
					+ ";;" + (donation.donorName.equalsIgnoreCase("") ? "000" : donation.donorName)
					+ ";;" + donation.designation;
			returnTransactiond.addContributionPrice = "" + SwiperAppUtils.getTwoDecimalPlacesValue(donation.amount);
		}
		return returnTransactiond;
	}

	/**
	 * Builds the same record as buildTransactionFromResponse from local state alone, with status
	 * "Pending" and defaultPin as the transaction id. paymentRequest inserts it before sending, so
	 * a row exists even if no reply ever arrives, and later updates find it by defaultPin.
	 */
	public final TransactionObject buildPendingTransaction() {
		TransactionObject returnTransactiond = new TransactionObject();
		returnTransactiond.transactionId = defaultPin;
		returnTransactiond.paymentStatus = "Pending";
		if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
			returnTransactiond.paymentStatus = returnTransactiond.paymentStatus + "Test";
		returnTransactiond.transactionDate = PaymentUtils.currentDateReport();
		returnTransactiond.loginAccount = SwiperAppUtils.accountInfo.accountName;
		returnTransactiond.loginEmailId = SwiperAppUtils.userAccount.userId;
		if (SwiperAppUtils.cardDetails.cardNumber.equalsIgnoreCase("")
				&& !SwiperAppUtils.cardDetails.customName.equalsIgnoreCase("")) {
			returnTransactiond.cardType = "";
		} else {
			returnTransactiond.cardType = SwiperAppUtils.cardDetails.cardNumber.equalsIgnoreCase("")
					&& !SwiperAppUtils.cardDetails.company.equalsIgnoreCase("")
					? SwiperAppUtils.paymentTypeNames[4]
					: PaymentUtils.getCreditCardType(SwiperAppUtils.cardDetails.cardNumber);
		}
		if (SwiperAppUtils.preAuthorization != null
				&& !SwiperAppUtils.preAuthorization.cardType.equalsIgnoreCase("")) {
			returnTransactiond.cardType = SwiperAppUtils.preAuthorization.cardType;
		}
		returnTransactiond.customerNameAndCampign = SwiperAppUtils.cardDetails.getFullName2()
				+ (!SwiperAppUtils.campaignInfo.campaignName.equalsIgnoreCase("")
						? "~" + SwiperAppUtils.campaignInfo.campaignName : "");
		returnTransactiond.customerEmailId = SwiperAppUtils.cardDetails.email;
		returnTransactiond.cardNumber = SwiperAppUtils.cardDetails.getLastFour();
		returnTransactiond.cardExpDate = !SwiperAppUtils.cardDetails.maskedNumber.equalsIgnoreCase("")
				? SwiperAppUtils.cardDetails.maskedNumber : SwiperAppUtils.cardDetails.expiryDate;
		returnTransactiond.paymentType = !SwiperAppUtils.cardDetails.customName.equalsIgnoreCase("")
				? SwiperAppUtils.cardDetails.customName
				: !SwiperAppUtils.cardDetails.company.equalsIgnoreCase("")
						? SwiperAppUtils.paymentTypeNames[4] : SwiperAppUtils.paymentTypeNames[0];
		if (SwiperAppUtils.preAuthorization != null
				&& !SwiperAppUtils.preAuthorization.vaultguid.equalsIgnoreCase("")) {
			returnTransactiond.paymentType = SwiperAppUtils.preAuthorization.preauthorization_type_name;
		}
		returnTransactiond.contactInSalesForce = getSelectedSalesForceContactInfo();
		double totalAmt = 0.0;
		double totalAmtTaxDeduct = 0.0;
		if (!SwiperAppUtils.attendeeManager.theme.donationId.equalsIgnoreCase("")) {
			Donation donation = SwiperAppUtils.attendeeManager.theme;
			if (donation.amount > 0.0) {
				totalAmt = donation.amount;
				totalAmtTaxDeduct = donation.amount * (donation.taxDeductiblePercent / 100.0);
			}
		}
		double totalAmtTax = 0.0;
		for (int i = 0; i < SwiperAppUtils.attendeeManager.levels.size(); i++) {
			totalAmt += SwiperAppUtils.attendeeManager.levels.get(i).totalPriceText();
			totalAmtTax += SwiperAppUtils.attendeeManager.levels.get(i).totalTaxPrice();
			totalAmtTaxDeduct += SwiperAppUtils.attendeeManager.levels.get(i).totalTaxDedPrice();
		}
		returnTransactiond.totalAmount = "" + SwiperAppUtils.getTwoDecimalPlacesValue(totalAmt);
		returnTransactiond.totalTax = "" + SwiperAppUtils.getTwoDecimalPlacesValue(totalAmtTax);
		returnTransactiond.totalTaxDeductible = "" + SwiperAppUtils.getTwoDecimalPlacesValue(totalAmtTaxDeduct);
		returnTransactiond.products = buildProductsString2();
		if (SwiperAppUtils.locationAddress != null
				&& !SwiperAppUtils.locationAddress.equalsIgnoreCase("")) {
			returnTransactiond.trLocation = SwiperAppUtils.locationAddress;
		}
		if (!SwiperAppUtils.attendeeManager.theme.donationId.equalsIgnoreCase("")
				&& SwiperAppUtils.attendeeManager.theme.amount > 0.0) {
			Donation donation = SwiperAppUtils.attendeeManager.theme;
			returnTransactiond.additionalPayment = donation.donationId
					+ ";;" + SwiperAppUtils.getTwoDecimalPlacesValue(donation.amount)
					+ ";;" + SwiperAppUtils.getTwoDecimalPlacesValue(0.0)
					+ ";;" + SwiperAppUtils.getTwoDecimalPlacesValue(donation.amount * (donation.taxDeductiblePercent / 100.0))
					+ ";;" + (donation.donorName.equalsIgnoreCase("") ? "000" : donation.donorName)
					+ ";;" + donation.designation;
			returnTransactiond.addContributionPrice = "" + SwiperAppUtils.getTwoDecimalPlacesValue(donation.amount);
		}
		return returnTransactiond;
	}

	/**
	 * Decodes &quot; and &apos;, then reads ResultCode. Only code 0 stores RegId in
	 * SwiperAppUtils.customerName; any other code leaves it empty, which the caller treats as
	 * failure. ErrorData is read on its own. Input that is not JSON leaves resultCode 0 and
	 * errorData "".
	 */
	public final void parseRegistrationResponse(String regCode) {
		String response = regCode.replace("&quot;", "\"").replace("&apos;", "'");
		resultCode = 0;
		errorData = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			try {
				if ((resultCode = jsonObject.getInt("ResultCode")) == 0) {
					SwiperAppUtils.customerName = jsonObject.getString("RegId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				errorData = jsonObject.getString("ErrorData");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs in two phases. With entryView null it inflates the form, binds every view, wires
	 * listeners and clears the contact list. Later calls for cc restore the card section from a
	 * swiped card, a card on file or manual defaults. The e-check and "other" blocks below run on
	 * every call, the first included.
	 */
	public final void refreshPaymentForm() {
		if (entryView == null) {
			hideLoader();
			// The body is emptied before the entry view is added, so a rebuild does not stack a
			// second form.
			bodyLayout.removeAllViews();
			swiperStartLayout.setVisibility(View.VISIBLE);
			mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
			entryView = (LinearLayout) inflater.inflate(R.layout.eventpayment_entry, null);
			bodyLayout.addView(entryView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			subTitleTotal.setText("Total: "
					+ SwiperAppUtils.accountInfo.currencySymbol
					+ SwiperAppUtils.getTwoDecimalPlacesValue(getReceiptTotalAmount()));

			// Opens the card-on-file report. returnFromReport makes onResume rebuild the form when
			// the user comes back.
			cardOnFileLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnFromReport = true;
					Intent cardOnFileIntent = new Intent(EventRegPaymentActivity.this,
							TransactionReportForPayActivity.class);
					startActivity(cardOnFileIntent);
					overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
				}
			});

			swipeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupIMAG(swipeLayout);
				}
			});

			// In Test environment the scan and card-on-file options are hidden; onResume applies
			// the same rule again.
			if (!SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test")) {
				scanLayout.setVisibility(View.VISIBLE);
				cardOnFileLayout.setVisibility(View.VISIBLE);
			} else {
				scanLayout.setVisibility(View.GONE);
				cardOnFileLayout.setVisibility(View.GONE);
			}
			scanLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EventRegPaymentActivity.this, CaptureActivity.class);
					// The scanner result comes back through onActivityResult, which checks
					// resultCode 1 and ignores the request code.
					startActivityForResult(intent, 1);
				}
			});

			firstNameField = (EditText) entryView.findViewById(R.id.etUserFirstName);
			lastNameField = (EditText) entryView.findViewById(R.id.etUserLastName);

			creditCardFieldsLayout = (LinearLayout) entryView.findViewById(R.id.llCreditCardTypeAddFields);
			cardNumberField = (EditText) entryView.findViewById(R.id.etCardNumber);
			LinearLayout scanCardOnManual = (LinearLayout) entryView.findViewById(R.id.llScanCard);

			cvvField = (EditText) entryView.findViewById(R.id.etCVV);
			expiryView = (TextView) entryView.findViewById(R.id.tvExpDate);
			expiryLayout = (LinearLayout) entryView.findViewById(R.id.llExpDate);

			// e-Check views
			checkFieldsLayout = (LinearLayout) entryView.findViewById(R.id.lleCheckAddFields);
			routingLayout = (LinearLayout) entryView.findViewById(R.id.lleChRoutingNumber);
			routingCanadaLayout = (LinearLayout) entryView.findViewById(R.id.lleChRoutingNumberCanada);
			routingField = (EditText) entryView.findViewById(R.id.eteChRoutingNumber);
			routingField1 = (EditText) entryView.findViewById(R.id.eteChRoutingNumber1);
			routingField2 = (EditText) entryView.findViewById(R.id.eteChRoutingNumber2);
			checkNumberLayout = (LinearLayout) entryView.findViewById(R.id.lleCheckNumber);
			checkNumberField = (EditText) entryView.findViewById(R.id.eteCheckNumber);
			accountNumberLayout = (LinearLayout) entryView.findViewById(R.id.lleChAccountNumber);
			accountNumberField = (EditText) entryView.findViewById(R.id.eteChAccountNumber);
			accountNameLayout = (LinearLayout) entryView.findViewById(R.id.lleChAccountName);
			accountNameField = (EditText) entryView.findViewById(R.id.eteChAccountName);
			LinearLayout eCheckLayout = (LinearLayout) entryView.findViewById(R.id.llCheckType);
			companyLayout = (LinearLayout) entryView.findViewById(R.id.llCompany);
			personalLayout = (LinearLayout) entryView.findViewById(R.id.llPersonal);
			LinearLayout accountTypeLayout = (LinearLayout) entryView.findViewById(R.id.llAccountType);
			savingsLayout = (LinearLayout) entryView.findViewById(R.id.llSavingsAccount);
			checkingLayout = (LinearLayout) entryView.findViewById(R.id.llCheckingAccount);

			// Other payment views
			customPaymentLayout = (LinearLayout) entryView.findViewById(R.id.llCustomPaymentTypeAddFields);
			customNameTitleView = (TextView) entryView.findViewById(R.id.tvCustomNameTitle);
			customNameView = (TextView) entryView.findViewById(R.id.tvCustomName);
			customNameField = (EditText) entryView.findViewById(R.id.etCustomName);
			referenceLayout = (LinearLayout) entryView.findViewById(R.id.llReferenceNumber);
			referenceField = (EditText) entryView.findViewById(R.id.etReferenceNumber);
			// Reference input is limited to 50 characters with the "pincode" filter kind.
			SwiperAppUtils.getFilterProductName(referenceField, 50, "pincode");

			// In this first pass only cc sets the section visibility here. For e-check and "other"
			// it is set by the blocks after this branch.
			if (paymentType.equalsIgnoreCase("cc")) {
				creditCardFieldsLayout.setVisibility(View.VISIBLE);
				checkFieldsLayout.setVisibility(View.GONE);
				customPaymentLayout.setVisibility(View.GONE);
				swiperStartLayout.setVisibility(View.VISIBLE);
			}
			emailField = (EditText) entryView.findViewById(R.id.etEmailId);
			userNameView = (TextView) entryView.findViewById(R.id.tvUserName);
			cardNumberView = (TextView) entryView.findViewById(R.id.tvCardNumber);
			cardNumberTitleView = (TextView) entryView.findViewById(R.id.tvCardNumberTitle);
			modeDescriptionView = (TextView) entryView.findViewById(R.id.tvmodedescription);
			LinearLayout emailLayout = (LinearLayout) entryView.findViewById(R.id.llpayeedetailsinfo);
			SwiperAppUtils.getFilterProductName(firstNameField, Limits.firstNameMaxLength, "personName");
			SwiperAppUtils.getFilterProductName(lastNameField, Limits.lastNameMaxLength, "personName");
			emailField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Limits.emailMaxLength) });
			firstNameField.setTypeface(SwiperAppUtils.regularFont);
			lastNameField.setTypeface(SwiperAppUtils.regularFont);
			emailField.setTypeface(SwiperAppUtils.regularFont);
			// Prefilled names and email are applied only here, when the views are first bound.
			firstNameField.setText(prefillFirstName);
			lastNameField.setText(prefillLastName);
			emailField.setText(prefillEmail);

			cardNumberField.setTypeface(SwiperAppUtils.regularFont);
			userNameView.setTypeface(SwiperAppUtils.regularFont);
			cardNumberView.setTypeface(SwiperAppUtils.regularFont);
			modeDescriptionView.setTypeface(SwiperAppUtils.regularFont);
			cardNumberTitleView.setTypeface(SwiperAppUtils.regularFont);
			cardNumberTitleView.setText(getResources().getString(R.string.manual_CardNumber));
			((LinearLayout) expiryLayout.getParent()).setVisibility(View.VISIBLE);
			((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.VISIBLE);
			cardNumberField.setVisibility(View.VISIBLE);
			cardNumberView.setVisibility(View.GONE);
			expiryLayout.setClickable(true);
			if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test")) {
				modeDescriptionView.setVisibility(View.VISIBLE);
				modeDescriptionView.setText(getResources().getString(R.string.manual_modedescriptiontest));
			} else
				modeDescriptionView.setVisibility(View.GONE);

			expiryView.setTypeface(SwiperAppUtils.regularFont);

			salesResultLayout = (LinearLayout) entryView.findViewById(R.id.llSalesSerachResult);
			contactsLookupButton = (Button) entryView.findViewById(R.id.btnContactsLookup);
			newContactLayout = (LinearLayout) entryView.findViewById(R.id.llNewContact);
			contactListLayout = (LinearLayout) entryView.findViewById(R.id.llCotactListScroll);
			separatorView = (TextView) entryView.findViewById(R.id.tvSeperatorSF);
			// Renders whatever contacts holds now. At the end of this branch the list is replaced
			// by an empty one and rendered again.
			getCotactsInSF();
			newContactSelected = false;
			// Checking the new-contact row clears every contact's selection and re-renders the
			// list. Unchecking only changes the icon.
			newContactLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!newContactSelected) {
						newContactSelected = true;
						((ImageView) ((LinearLayout) v).getChildAt(1))
								.setBackgroundResource(R.drawable.checkediosnew);
						if (SwiperAppUtils.contacts != null) {
							for (int i = 0; i < SwiperAppUtils.contacts.size(); i++) {
								SwiperAppUtils.contacts.get(i).selected = false;
							}
						}
						getCotactsInSF();
					} else {
						newContactSelected = false;
						((ImageView) ((LinearLayout) v).getChildAt(1))
								.setBackgroundResource(R.drawable.uncheckediosnew);
					}
				}
			});

			// Contact entry views
			salesResultLayout.setVisibility(View.GONE);
			contactsLookupButton.setVisibility(View.GONE);
			if (SwiperAppUtils.contacts.size() > 0) {
				new Handler().post(contactsLoadedRunnable);
			}
			// Contact lookup needs both authCode and instanceUrl.
			if (!SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("")
					&& !SwiperAppUtils.userAccount.instanceUrl.equalsIgnoreCase("")) {
				contactsLookupButton.setVisibility(View.VISIBLE);
				contactsLookupButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						hideKeyboard(cvvField);
						// The search needs both names. They are joined as "First:Last" and split
						// again, so first name "A" and last name "B" give salesForceRequest("A",
						// "B"). If the last name is empty there is no colon, and the error dialog
						// shows.
						String firstName;
						if (firstNameField.getText().toString() != null
								&& !firstNameField.getText().toString().trim().equalsIgnoreCase(""))
							firstName = firstNameField.getText().toString().trim();
						else
							firstName = "";
						if (firstName != null && !firstName.equalsIgnoreCase("")
								&& lastNameField.getText().toString() != null
								&& !lastNameField.getText().toString().trim().equalsIgnoreCase("")) {
							firstName = firstName + ":" + lastNameField.getText().toString().trim();
						}
						if (firstName != null && !firstName.equalsIgnoreCase("") && firstName.contains(":")) {
							String[] name = firstName.split(":");
							if (name.length > 1) {
								if (NetUtils.isNetworkAvailable(EventRegPaymentActivity.this)) {
									salesForceRequest(name[0].trim(), name[1].trim());
									return;
								}
								showDialogMessageOK(null, getResources().getString(R.string.noNetworkMsg));
								return;
							}
						}
						showDialogMessageOK(null,
								getResources().getString(R.string.error_Pleaseenterfistnameandlastname));
						firstNameField.requestFocus();
					}
				});
			} else {
				salesResultLayout.setVisibility(View.GONE);
				contactsLookupButton.setVisibility(View.GONE);
			}

			// CheckForDetails is reached from this button and from the save button, which
			// initializes forwards to it.
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckForDetails(v);
				}
			});

			// In Test environment the number field is prefilled with a fixed number.
			if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
				cardNumberField.setText("4111111111111111");
			else
				cardNumberField.setText("");
			cardNumberView.setText("");
			cvvField.setText("");

			cardNumberField.setVisibility(View.VISIBLE);
			cardNumberView.setVisibility(View.GONE);
			expiryLayout.setClickable(true);
			expiryView.setText("");
			expiryView.setTag(currentDate());
			// setupExpiryPicker reads the tag set just above, so the tag must be in place first.
			setupExpiryPicker();
			applyTypefaces();

			// The list is replaced before the runnable runs. It therefore always sees zero
			// contacts and ends by checking the new-contact row.
			SwiperAppUtils.contacts = new Vector<Contact>();
			new Handler().post(contactsLoadedRunnable);
		} else if (paymentType.equalsIgnoreCase("cc")) {
			((LinearLayout) cartLayout.getChildAt(0))
					.setBackgroundResource(R.drawable.payment_credit_card_icon);
			creditCardFieldsLayout.setVisibility(View.VISIBLE);
			checkFieldsLayout.setVisibility(View.GONE);
			customPaymentLayout.setVisibility(View.GONE);
			swiperStartLayout.setVisibility(View.VISIBLE);
			// Swiped card: with a valid expiry the names and expiry are taken from the card and
			// the expiry is locked. An expired card is reported, dropped and replaced by manual
			// defaults.
			if (SwiperAppUtils.cardDetails != null
					&& SwiperAppUtils.cardDetails.trackData != null
					&& !SwiperAppUtils.cardDetails.trackData.equalsIgnoreCase("")) {
				if (isExpiryDateValid(SwiperAppUtils.cardDetails.expiryDate)) {
					firstNameField.setText("" + SwiperAppUtils.cardDetails.getfName());
					lastNameField.setText("" + SwiperAppUtils.cardDetails.getlName());

					expiryLayout.setClickable(false);

					((TextView) expiryLayout.getChildAt(0)).setVisibility(View.GONE);
					((TextView) expiryLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
					((TextView) expiryLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
					expiryView.setText(SwiperAppUtils.cardDetails.expiryDate);
					expiryView.setTag(SwiperAppUtils.cardDetails.expiryDate);

					// In Test environment the swipe is turned into manual entry: trackData is
					// cleared and the fixed number is used, so CheckForDetails reads the number
					// field.
					if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test")) {
						cardNumberView.setVisibility(View.GONE);
						cardNumberField.setVisibility(View.VISIBLE);
						cardNumberField.setText("4111111111111111");
						SwiperAppUtils.cardDetails.trackData = "";
						SwiperAppUtils.cardDetails.cardNumber = "4111111111111111";
					} else {
						// Outside Test the number appears as read-only formatted text and the CVV
						// row is hidden.
						cardNumberField.setVisibility(View.GONE);
						userNameView.setVisibility(View.GONE);
						cvvField.setVisibility(View.VISIBLE);
						cvvField.setText("");
						((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.GONE);
						cardNumberView.setVisibility(View.VISIBLE);
						cardNumberView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.settings_edittext_bg));
						cardNumberView.setText("" + SwiperAppUtils.cardDetails.getFormatedCardNumber());
					}
					firstNameField.requestFocus();
				} else {
					showDialogMessageOK(null, getResources().getString(R.string.error_yourcardexpired));
					SwiperAppUtils.cardDetails = null;
					resetCardFields();
				}
			} else if (SwiperAppUtils.preAuthorization.isNotEmpty()) {
				if (isExpiryDateValid(SwiperAppUtils.preAuthorization.expirydate)
						|| SwiperAppUtils.preAuthorization.cardType
								.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
					firstNameField.setText(SwiperAppUtils.preAuthorization.fnameoncard);
					lastNameField.setText(SwiperAppUtils.preAuthorization.lnameoncard);

					cardNumberField.setVisibility(View.GONE);
					cardNumberView.setVisibility(View.VISIBLE);
					cardNumberView.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.settings_edittext_bg));
					cardNumberView.setText(SwiperAppUtils.preAuthorization.getFormatedCardNumber());
					cvvField.setText(SwiperAppUtils.preAuthorization.getformatedCVV());
					cvvField.setEnabled(false);
					// A card with an expiry gets it locked in place. The check type relabels the
					// number as a check number and hides both the expiry and CVV rows.
					if (!SwiperAppUtils.preAuthorization.expirydate.equalsIgnoreCase("")
							&& !SwiperAppUtils.preAuthorization.cardType
									.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
						expiryView.setText(SwiperAppUtils.preAuthorization.expirydate);
						expiryView.setTag(SwiperAppUtils.preAuthorization.expirydate);
						expiryLayout.setClickable(false);
					} else if (SwiperAppUtils.preAuthorization.cardType
							.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
						cardNumberTitleView.setTypeface(SwiperAppUtils.regularFont);
						cardNumberTitleView.setText(getResources().getString(R.string.txtCheckNumber));
						((LinearLayout) expiryLayout.getParent()).setVisibility(View.GONE);
						((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.GONE);
					}
					if (!SwiperAppUtils.preAuthorization.emailaddress.equalsIgnoreCase(""))
						emailField.setText(SwiperAppUtils.preAuthorization.emailaddress);
					firstNameField.requestFocus();
				} else {
					showDialogMessageOK(null, getResources().getString(R.string.error_yourcardexpired));
					SwiperAppUtils.preAuthorization = new Preauthorizationobj();
					resetCardFields();
				}
			} else {
				if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
					cardNumberField.setText("4111111111111111");
				else
					cardNumberField.setText("");
				cardNumberView.setText("");
				cvvField.setText("");
				cvvField.setEnabled(true);
				cardNumberTitleView.setText(getResources().getString(R.string.manual_CardNumber));
				((LinearLayout) expiryLayout.getParent()).setVisibility(View.VISIBLE);
				((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.VISIBLE);
				cardNumberField.setVisibility(View.VISIBLE);
				cardNumberView.setVisibility(View.GONE);
				expiryLayout.setClickable(true);
				expiryView.setText("");
				expiryView.setTag(currentDate());
				setupExpiryPicker();
			}
		}
		// This is a separate if, not part of the chain above, so it also runs on the first pass
		// once the views are bound.
		if (paymentType.equalsIgnoreCase("ec")) {
			((LinearLayout) cartLayout.getChildAt(0))
					.setBackgroundResource(R.drawable.payment_echeck_icon);
			creditCardFieldsLayout.setVisibility(View.GONE);
			checkFieldsLayout.setVisibility(View.VISIBLE);
			customPaymentLayout.setVisibility(View.GONE);
			swiperStartLayout.setVisibility(View.GONE);
			routingField.setTypeface(SwiperAppUtils.regularFont);
			((TextView) routingLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);

			routingField1.setTypeface(SwiperAppUtils.regularFont);
			routingField2.setTypeface(SwiperAppUtils.regularFont);
			((TextView) (((LinearLayout) routingCanadaLayout.getChildAt(0)).getChildAt(0))).setTypeface(SwiperAppUtils.regularFont);
			((TextView) (((LinearLayout) routingCanadaLayout.getChildAt(1)).getChildAt(0))).setTypeface(SwiperAppUtils.regularFont);

			// "C$" accounts use the two-field routing layout; all others use the single field.
			if (SwiperAppUtils.accountInfo.currencySymbol.equalsIgnoreCase("C$")) {
				routingCanadaLayout.setVisibility(View.VISIBLE);
				routingLayout.setVisibility(View.GONE);
			} else {
				routingCanadaLayout.setVisibility(View.GONE);
				routingLayout.setVisibility(View.VISIBLE);
			}

			checkNumberField.setTypeface(SwiperAppUtils.regularFont);
			((TextView) checkNumberLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
			accountNumberField.setTypeface(SwiperAppUtils.regularFont);
			((TextView) accountNumberLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
			accountNameField.setTypeface(SwiperAppUtils.regularFont);
			// Account name input is limited to 100 characters with the "pincode" filter kind.
			SwiperAppUtils.getFilterProductName(accountNameField, 100, "pincode");
			((TextView) accountNameLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
			((TextView) companyLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
			((TextView) personalLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
			((TextView) savingsLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
			((TextView) checkingLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

			// The holder and account type rows act as radio pairs. Their state lives only in
			// accountHolderType and accountType. showPopup's back button resets both by clicking
			// the personal and checking rows.
			companyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ImageView) companyLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
					((ImageView) personalLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
					accountHolderType = 0;
				}
			});

			personalLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ImageView) companyLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
					((ImageView) personalLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
					accountHolderType = 1;
				}
			});

			savingsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ImageView) savingsLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
					((ImageView) checkingLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
					accountType = 0;
				}
			});

			checkingLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ImageView) savingsLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
					((ImageView) checkingLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
					accountType = 1;
				}
			});
		} else if (paymentType.equalsIgnoreCase("other")) {
			((LinearLayout) cartLayout.getChildAt(0))
					.setBackgroundResource(R.drawable.payment_cash_icon);
			creditCardFieldsLayout.setVisibility(View.GONE);
			checkFieldsLayout.setVisibility(View.GONE);
			customPaymentLayout.setVisibility(View.VISIBLE);
			swiperStartLayout.setVisibility(View.GONE);
			customNameTitleView.setTypeface(SwiperAppUtils.regularFont);
			customNameView.setTypeface(SwiperAppUtils.regularFont);
			referenceField.setTypeface(SwiperAppUtils.regularFont);
			((TextView) referenceLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
			// Options come from accountNote. When it is empty or "null", no listeners are set and
			// the picker and text field keep the visibility the layout gives them.
			if (!SwiperAppUtils.accountInfo.accountNote.equalsIgnoreCase("")
					&& !SwiperAppUtils.accountInfo.accountNote.equalsIgnoreCase("null")) {
				customNameOptions = parseCustomNameOptions(SwiperAppUtils.accountInfo.accountNote);
				if (customNameOptions != null && customNameOptions.size() > 0) {
					((LinearLayout) customNameView.getParent()).setVisibility(View.VISIBLE);
					customNameField.setVisibility(View.GONE);
				} else {
					((LinearLayout) customNameView.getParent()).setVisibility(View.GONE);
					customNameField.setVisibility(View.VISIBLE);
				}

				((LinearLayout) customNameView.getParent()).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customNameView.performClick();
					}
				});
				customNameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (customNameOptions != null && customNameOptions.size() > 0)
							showCustomNameChoices(customNameOptions, customNameView);
						else
							showDialogMessageOK(null, "Please select a recurring Periodicity options.");
					}
				});
			}
		}
		// The loaded contacts are dropped only when the typed first and last names both differ
		// from the first contact's. Matching either one keeps the list.
		if (SwiperAppUtils.contacts.size() > 0
				&& !firstNameField.getText().toString()
						.equalsIgnoreCase(SwiperAppUtils.contacts.get(0).firstName)
				&& !lastNameField.getText().toString()
						.equalsIgnoreCase(SwiperAppUtils.contacts.get(0).lastName)) {
			SwiperAppUtils.contacts = new Vector<Contact>();
			new Handler().post(contactsLoadedRunnable);
		}
	}

	/**
	 * Builds one product as "~~"-separated fields: level name, total price, quantity, tax,
	 * deductible amount, unit price, sku or "000" when empty, and event name. A level with
	 * quantity 0 gives "". The ";;" prefix is added only when both the text so far and this entry
	 * are non-empty.
	 */
	public final String buildProductEntry(String products, EventLevel level) {
		String entry;
		if (level.qty > 0L) {
			entry = level.LName
					+ "~~" + SwiperAppUtils.getTwoDecimalPlacesValue(level.totalPrice())
					+ "~~" + level.qty
					+ "~~" + SwiperAppUtils.getTwoDecimalPlacesValue(level.taxPrice())
					+ "~~" + SwiperAppUtils.getTwoDecimalPlacesValue(level.taxDedPrice())
					+ "~~" + SwiperAppUtils.getTwoDecimalPlacesValue(level.getprice())
					+ "~~" + (level.sku.equalsIgnoreCase("") ? "000" : level.sku)
					+ "~~" + SwiperAppUtils.currentEvent.getEventName();
		} else {
			entry = "";
		}
		return !products.equalsIgnoreCase("") && !entry.equalsIgnoreCase("") ? ";;" + entry : entry;
	}

	/**
	 * Splits on ";" and keeps the non-empty parts, so "Cash;;Voucher" gives two options. An
	 * exception from one entry skips only that entry.
	 */
	public final Vector<TextHolder> parseCustomNameOptions(String accountNotes) {
		Vector<TextHolder> options = new Vector<TextHolder>();
		String[] optionsArray = accountNotes.split(";");
		for (int i = 0; optionsArray != null && i < optionsArray.length; i++) {
			try {
				if (optionsArray[i] != null && !optionsArray[i].equalsIgnoreCase(""))
					options.add(new TextHolder(optionsArray[i]));
			} catch (Exception ex) {
			}
		}
		return options;
	}

	/**
	 * Work is posted to the UI thread because this is reached from network callbacks. Event data
	 * is cleared only when an authCode is present.
	 */
	public final void showAuthenticationError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoader();
				if (!SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("")) {
					clearAllEventData();
				}
				showCustomDialog(EventRegPaymentActivity.this,
						getResources().getString(R.string.errorTitle),
						getResources().getString(R.string.errorAuthenticationMsg),
						getResources().getString(R.string.okalertbutton), "",
						"eventtransactionSuccess", false);
			}
		});
	}

	/**
	 * Each tap disables the row for 600 ms so a double tap opens one dialog. The dialog starts
	 * from the expiry tag in "MM/yy" form. Its limits run from currentMonth of currentYear up to
	 * currentMonth twenty years later.
	 */
	public final void setupExpiryPicker() {
		expiryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setClickable(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setClickable(true);
					}
				}, 600);

				final Dialog dialog = new Dialog(EventRegPaymentActivity.this);
				dialog.setContentView(R.layout.cardexp_date_poppup);
				dialog.setTitle(getResources().getString(R.string.dialogCartExpirationTitle));
				dialog.setCancelable(true);

				// The tag must hold "MM/yy". Paths that store a card's own expiry in the tag also
				// make the row unclickable.
				String[] dDate = expiryView.getTag().toString().split("/");
				selectedMonth = Integer.parseInt(dDate[0]);
				selectedYear = Integer.parseInt(dDate[1]);
				final Button BtnMonthPlus = (Button) dialog.findViewById(R.id.btnMonthPlus);
				final Button BtnMonthMinus = (Button) dialog.findViewById(R.id.btnMonthMinus);
				final Button BtnYearPlus = (Button) dialog.findViewById(R.id.btnYearPlus);
				final Button BtnYearMinus = (Button) dialog.findViewById(R.id.btnYearMinus);
				Button saveChangesButtonButton = (Button) dialog.findViewById(R.id.btnNightssetvalues1);
				final TextView ediText1 = (TextView) dialog.findViewById(R.id.edtMonthEdit);
				final TextView ediText2 = (TextView) dialog.findViewById(R.id.edtYearEdit);
				saveChangesButtonButton.setTypeface(SwiperAppUtils.regularFont);
				ediText1.setTypeface(SwiperAppUtils.boldFont);
				ediText2.setTypeface(SwiperAppUtils.boldFont);
				ediText1.setText("" + monthNames[selectedMonth - 1]);
				ediText2.setText(String.valueOf(selectedYear));

				// Expiry dates may range up to 20 years ahead of the current month
				BtnMonthPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BtnMonthPlus.setBackgroundResource(R.drawable.buttonplus);
						// Within a year, plus is refused only at currentMonth of the last allowed
						// year. From December it rolls to January of the next year, if that year
						// is within the limit.
						if (selectedMonth < 12) {
							if (!(selectedYear == currentYear + 20 && selectedMonth == currentMonth)) {
								selectedMonth = selectedMonth + 1;
								ediText1.setText("" + monthNames[selectedMonth - 1]);
							} else {
								showDialogMessageOK(null, "Invalid month.");
							}
						} else if (selectedYear < currentYear + 20) {
							selectedYear = selectedYear + 1;
							selectedMonth = 1;
							ediText1.setText("" + monthNames[selectedMonth - 1]);
							ediText2.setText(String.valueOf(selectedYear));
						} else {
							showDialogMessageOK(null, getResources().getString(R.string.error_Invalidyear));
						}
					}
				});

				BtnMonthMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BtnMonthMinus.setBackgroundResource(R.drawable.buttonminus);
						// In the current year the month cannot go below currentMonth. In later
						// years it goes down to 1, and from January it rolls back to December of
						// the year before.
						if (selectedMonth > 1) {
							if (currentYear >= selectedYear && selectedMonth > currentMonth) {
								selectedMonth = selectedMonth - 1;
								ediText1.setText("" + monthNames[selectedMonth - 1]);
							} else if (currentYear < selectedYear) {
								selectedMonth = selectedMonth - 1;
								ediText1.setText("" + monthNames[selectedMonth - 1]);
							} else {
								showDialogMessageOK(null, getResources().getString(R.string.error_Invalidmonth));
							}
						} else {
							if (currentYear < selectedYear) {
								selectedYear = selectedYear - 1;
								selectedMonth = 12;
								ediText1.setText("" + monthNames[selectedMonth - 1]);
								ediText2.setText(String.valueOf(selectedYear));
							} else {
								showDialogMessageOK(null, getResources().getString(R.string.error_Invalidyear));
							}
						}
					}
				});

				// Reaching the last allowed year clamps the month down to currentMonth, so a
				// selected 09 becomes 06 when currentMonth is 6.
				BtnYearPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BtnYearPlus.setBackgroundResource(R.drawable.buttonplus);
						if (selectedYear < currentYear + 20) {
							selectedYear = selectedYear + 1;
							if (selectedYear == (currentYear + 20)) {
								if (selectedMonth > currentMonth)
									selectedMonth = currentMonth;
							}
							ediText1.setText("" + monthNames[selectedMonth - 1]);
							ediText2.setText(String.valueOf(selectedYear));
						} else {
							showDialogMessageOK(null, getResources().getString(R.string.error_Invalidyear));
						}
					}
				});

				// Stepping back into the current year raises the month to currentMonth: a selected
				// 03 with currentMonth 6 becomes 06.
				BtnYearMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BtnYearMinus.setBackgroundResource(R.drawable.buttonminus);
						if (currentYear < selectedYear) {
							selectedYear = selectedYear - 1;
							if (currentYear == selectedYear) {
								if (selectedMonth < currentMonth)
									selectedMonth = currentMonth;
							}
							ediText1.setText("" + monthNames[selectedMonth - 1]);
							ediText2.setText(String.valueOf(selectedYear));
						} else {
							showDialogMessageOK(null, getResources().getString(R.string.error_Invalidyear));
						}
					}
				});

				dialog.show();
				saveChangesButtonButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Text and tag get the same zero-padded "MM/yy" value; month 5 of year 27
						// becomes "05/27", the form isExpiryDateValid and the dialog expect.
						expiryView.setText((selectedMonth < 10 ? "0" + selectedMonth : "" + selectedMonth) + "/" + String.valueOf(selectedYear));
						expiryView.setTag((selectedMonth < 10 ? "0" + selectedMonth : "" + selectedMonth) + "/" + String.valueOf(selectedYear));
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Every view used here must already be bound by refreshPaymentForm's first pass.
	 */
	public final void applyTypefaces() {
		firstNameField.setTypeface(SwiperAppUtils.regularFont);
		lastNameField.setTypeface(SwiperAppUtils.regularFont);
		emailField.setTypeface(SwiperAppUtils.regularFont);
		cardNumberField.setTypeface(SwiperAppUtils.regularFont);
		cvvField.setTypeface(SwiperAppUtils.regularFont);

		userNameView.setTypeface(SwiperAppUtils.regularFont);
		cardNumberView.setTypeface(SwiperAppUtils.regularFont);

		((TextView) expiryLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
		((TextView) expiryLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		contactsLookupButton.setTypeface(SwiperAppUtils.regularFont);
		((TextView) newContactLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
	}

	/**
	 * Besides returning the current "MM/yy", this sets currentMonth and currentYear, which the
	 * expiry checks and the picker limits depend on.
	 */
	public String currentDate() {
		Date myDate = new Date();
		String mmyy = new SimpleDateFormat("MM/yy").format(myDate);
		String[] dDate = mmyy.split("/");
		currentMonth = Integer.parseInt(dDate[0]);
		currentYear = Integer.parseInt(dDate[1]);
		return mmyy;
	}

	/**
	 * Inflates one cell per entry in contacts and joins the non-empty address parts with
	 * getCommaSeparater. When no address part is present, the address line is hidden.
	 */
	public void getCotactsInSF() {
		// The list is emptied first, so each call rebuilds it from scratch instead of adding cells
		// again.
		contactListLayout.removeAllViews();
		for (int i = 0; SwiperAppUtils.contacts != null
				&& i < SwiperAppUtils.contacts.size(); i++) {
			final Contact contact = SwiperAppUtils.contacts.get(i);
			final LinearLayout networklayoutItem = (LinearLayout) inflater.inflate(
					R.layout.salesforce_contact_cell, null);
			LinearLayout llContactCell = (LinearLayout) networklayoutItem.findViewById(R.id.llContactCell);
			TextView tvAddress = (TextView) networklayoutItem.findViewById(R.id.tvaddress);
			TextView fullName = (TextView) networklayoutItem.findViewById(R.id.tvFullName);
			TextView emailId = (TextView) networklayoutItem.findViewById(R.id.tvEmailId);
			ImageView cblogState = (ImageView) networklayoutItem.findViewById(R.id.ivCheck);

			fullName.setText(contact.getFullname());
			emailId.setText(contact.email);
			String address;
			if (!contact.address.equalsIgnoreCase(""))
				address = "" + contact.address;
			else
				address = "";
			if (!contact.city.equalsIgnoreCase(""))
				address = address + getCommaSeparater(address) + contact.city;
			if (!contact.state.equalsIgnoreCase(""))
				address = address + getCommaSeparater(address) + contact.state;
			if (!contact.zipcode.equalsIgnoreCase(""))
				address = address + getCommaSeparater(address) + contact.zipcode;
			if (!contact.country.equalsIgnoreCase(""))
				address = address + getCommaSeparater(address) + contact.country;
			if (!address.equalsIgnoreCase(""))
				tvAddress.setText(address);
			else
				tvAddress.setVisibility(View.GONE);
			fullName.setTypeface(SwiperAppUtils.regularFont);
			tvAddress.setTypeface(SwiperAppUtils.regularFont);
			if (contact.selected)
				cblogState.setBackgroundResource(R.drawable.checked);
			else
				cblogState.setBackgroundResource(R.drawable.unchecked);
			llContactCell.setBackgroundResource(R.drawable.transaction_body_bg);
			llContactCell.setTag("" + i);
			llContactCell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cell's tag holds its list index as a string, set when the cell was
					// built. The tag stays correct only as long as contacts is not reordered
					// between render and click.
					int contactPosition = Integer.parseInt(v.getTag().toString());
					// Only the tapped contact is selected, and its email is copied into the form.
					// newContactSelected is set to true just before the click, so the click
					// unchecks the new-contact row.
					for (int i = 0; i < SwiperAppUtils.contacts.size(); i++) {
						Contact contactTemp = SwiperAppUtils.contacts.get(i);
						if (contactPosition == i) {
							contactTemp.selected = true;
							emailField.setText("" + SwiperAppUtils.contacts.get(i).email);
							newContactSelected = true;
							newContactLayout.performClick();
						} else
							contactTemp.selected = false;
					}
					getCotactsInSF();
				}
			});
			contactListLayout.addView(networklayoutItem, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Reached when a registration reply or a failure arrives. With retryAttempts at 0, a non-empty
	 * reply is parsed and polling starts. An empty reply either records a pending result or
	 * refreshes the token once and sends the payment again. Any other retryAttempts value shows
	 * the authentication error.
	 */
	@Override
	public void getEventRegistrationResult(String response) throws InterruptedException {
		SwiperAppUtils.customerName = "";
		if (SwiperAppUtils.retryAttempts == 0) {
			// The condition amounts to a non-null, non-empty reply.
			if (response != null && (response == null || !response.equalsIgnoreCase(""))) {
				if (response.contains("{")) {
					parseRegistrationResponse(response);
					pollCount = 0;
					if (SwiperAppUtils.customerName.equalsIgnoreCase("")) {
						// device state reported by the server
						if (resultCode == 342057) {
							int message;
							// The reported state is stored in eventManager.firstAnswer before it is
							// compared. An unrecognised state returns with no dialog, and the
							// loader is left as it is.
							if ((SwiperAppUtils.eventManager.firstAnswer = errorData).equalsIgnoreCase("Disabled")) {
								// Every recognised device state clears the event database except
								// "Expired".
								clearAllEventDataBase();
								message = R.string.deviceDisabled;
							} else if (errorData.equalsIgnoreCase("Pending")) {
								clearAllEventDataBase();
								message = R.string.sfAlertEventAuthPending;
							} else if (errorData.equalsIgnoreCase("Block & Purge")) {
								clearAllEventDataBase();
								message = R.string.deviceBlocked;
							} else if (errorData.equalsIgnoreCase("Expired")) {
								message = R.string.deviceexpired;
							} else if (errorData.equalsIgnoreCase("Access Denied")) {
								clearAllEventDataBase();
								message = R.string.devicedeleted;
							} else {
								return;
							}
							showDialogMessageOKToEventList("", getResources().getString(message));
							return;
						}
						// event mode reported by the server
						if (resultCode == 342060) {
							// Only an error containing "inactive", in any case, sets isVoidAllowed
							// and shows the dialog. Either way the method returns without hiding
							// the loader.
							if (errorData.toLowerCase().contains("inactive")) {
								SwiperAppUtils.isVoidAllowed = true;
								showCustomDialog(this, "", getResources().getString(R.string.sfAlertEventModeInactive),
										getResources().getString(R.string.okalertbutton), "", "eventtransactionSuccess",
										false);
							}
							return;
						}
						// Any other failure code shows errorData with dialog mode 2.
						hideLoader();
						showCustomDialogPayment(this, getResources().getString(R.string.tran_alertTitle), errorData,
								getResources().getString(R.string.okalertbutton), "", "eventtransactionSuccess", false,
								2);
						return;
					}
				} else {
					// A reply that is not JSON is taken as the registration id itself.
					pollCount = 0;
					SwiperAppUtils.customerName = response;
				}
				// Polling blocks the current thread, since getRegistResponse sleeps five seconds
				// before each request.
				getRegistResponse();
				return;
			}
			// The stored status is "Pending " plus lastStatus when that is set, else "Result is
			// pending". "Test" is added for storage and removed for display.
			if (!NetUtils.isNetworkAvailable(this) || refreshAttempts != 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TransactionObject returnTransactiond = new TransactionObject();
						returnTransactiond.transactionId = "";
						returnTransactiond.paymentStatus = SwiperAppUtils.lastStatus != null
								&& !SwiperAppUtils.lastStatus.equalsIgnoreCase("")
								? "Pending " + SwiperAppUtils.lastStatus : "Result is pending";
						if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
							returnTransactiond.paymentStatus = returnTransactiond.paymentStatus + "Test";
						transactionRepository2.UpdateTransactionResult(returnTransactiond, defaultPin);
						SwiperAppUtils.lastStatus = "";
						hideLoader();
						showCustomDialogPayment(EventRegPaymentActivity.this,
								getResources().getString(R.string.tran_alertTitle),
								returnTransactiond.paymentStatus.replace("Test", ""),
								getResources().getString(R.string.okalertbutton), "",
								"eventtransactionSuccess", false, 2);
					}
				});
				return;
			}
			// Set before the refresh, so a second empty reply goes to the pending branch above.
			refreshAttempts = 1;
			OAuthHandler oauthHandler = new OAuthHandler(this);
			new SalesForceClient(this).sendRequestOath(SwiperAppUtils.userAccount.getinstRefreshTokenUrl(), oauthHandler);
			hideLoader();
			// retryAttempts is read again after the refresh. Only if it is still 0 is the payment
			// resent; otherwise the authentication error below is shown.
			if (SwiperAppUtils.retryAttempts == 0) {
				paymentRequest("");
				return;
			}
		}
		showAuthenticationError();
	}

	/**
	 * Credit card wins when enabled, then e-check when ACH is enabled outside Test, else "other".
	 * An ACH-only account in Test environment therefore starts on "other".
	 */
	public String getPaymentType() {
		AccountInfo accountInfo = SwiperAppUtils.accountInfo;
		return accountInfo.creditCardEnabled ? "cc"
				: accountInfo.achEnabled && !SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test")
						? "ec" : "other";
	}

	/**
	 * Turns lastTransaction into card-on-file data, with a default expiry in request form, and
	 * labels it paymentTypeNames[3]. lastTransaction is then cleared so it is used once, and the
	 * form is rebuilt to show it.
	 */
	public void getPreOtherizedObject() {
		SwiperAppUtils.preAuthorization.getDataFromTransaction(
				SwiperAppUtils.lastTransaction, formatDefaultExpiry(true));
		SwiperAppUtils.preAuthorization.preauthorization_type_name = SwiperAppUtils.paymentTypeNames[3];
		SwiperAppUtils.lastTransaction = null;
		refreshPaymentForm();
	}

	/**
	 * Unlike the transaction builders, the theme amount is added without checking donationId or
	 * whether it is positive.
	 */
	public double getReceiptTotalAmount() {
		double totalAmount = SwiperAppUtils.attendeeManager.theme.amount + 0.0;
		for (int i = 0; i < SwiperAppUtils.attendeeManager.levels.size(); i++) {
			totalAmount += SwiperAppUtils.attendeeManager.levels.get(i).totalPriceText();
		}
		return totalAmount;
	}

	/**
	 * Each round adds one to pollCount, sleeps five seconds and asks for the result of the
	 * registration id in customerName. A reply still holding the encoded null ResponseDetail
	 * triggers another round. The first call runs with pollCount 1, and the sixth goes to the
	 * pending branch, so at most six requests are sent. An empty reply ends polling at once as
	 * pending.
	 */
	public void getRegistResponse() throws InterruptedException {
		pollCount++;
		Thread.sleep(5000L);
		EventRegistrationHandler handler = new EventRegistrationHandler(this);
		handler.getEventRegistrationResultListener(this);
		final String response = new SalesForceClient(this).generateRegistrantResponse(
				RequestBuilder.generateRegistrantResponse(SwiperAppUtils.userAccount.authCode,
						SwiperAppUtils.customerName), handler);
		// poll until the result is available, at most six times
		if (!response.equalsIgnoreCase("") && !response.contains("ResponseDetail&quot;:&quot;null&quot") && pollCount != 6) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SwiperAppUtils.lastRequest = "";
					// The parsed result replaces the pending row stored under defaultPin before
					// any dialog shows.
					transactionRepository2.UpdateAll(buildTransactionFromResponse(response.replace("&quot;", "\"")), defaultPin);
					// Success shows the receipt total and detail. The Print button appears only
					// when receipt printing is on; dialog mode 0.
					if (response.contains("Registration processed successfully")) {
						hideLoader();
						String message = "Total: " + SwiperAppUtils.accountInfo.currencySymbol
								+ SwiperAppUtils.getTwoDecimalPlacesValue(getReceiptTotalAmount())
								+ "\n"
								+ extractResponseDetail(response.replace("&quot;", "\""));
						showCustomDialogPayment(
								EventRegPaymentActivity.this,
								getResources().getString(R.string.tran_alertTitle),
								message,
								getResources().getString(R.string.okalertbutton),
								SwiperAppUtils.receiptSettings.printReceiptOn ? "Print" : "",
								"eventtransactionSuccess", false, 0);
					} else {
						String error = parseErrorMessage(response.replace("&quot;", "\""));
						// A decline shows its reason, or the generic invalid-payment message when
						// the reason is empty or just "decline". It uses mode 1 and no follow-up
						// action.
						if (error.toLowerCase().contains("declined")) {
							String reason = error.replace("Declined", "").trim();
							String message = reason.toLowerCase().equalsIgnoreCase("decline") || reason.equalsIgnoreCase("")
									? getResources().getString(R.string.error_Pleaseentervalidpaymentinformation)
									: reason;
							showCustomDialogPayment(
									EventRegPaymentActivity.this,
									getResources().getString(R.string.tran_alertTitle),
									message,
									getResources().getString(R.string.okalertbutton), "",
									"", false, 1);
						} else if (!error.equalsIgnoreCase("")) {
							showCustomDialogPayment(
									EventRegPaymentActivity.this,
									getResources().getString(R.string.tran_alertTitle),
									error,
									getResources().getString(R.string.okalertbutton), "",
									"eventtransactionSuccess", false, 2);
						} else {
							TransactionObject returnTransactiond = new TransactionObject();
							returnTransactiond.transactionId = "";
							returnTransactiond.paymentStatus = SwiperAppUtils.lastStatus != null
									&& !SwiperAppUtils.lastStatus.equalsIgnoreCase("")
									? "Pending " + SwiperAppUtils.lastStatus : "Result is pending";
							if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
								returnTransactiond.paymentStatus = returnTransactiond.paymentStatus + "Test";
							transactionRepository2.UpdateTransactionResult(returnTransactiond, defaultPin);
							SwiperAppUtils.lastStatus = "";
							showCustomDialogPayment(
									EventRegPaymentActivity.this,
									getResources().getString(R.string.tran_alertTitle),
									returnTransactiond.paymentStatus.replace("Test", ""),
									getResources().getString(R.string.okalertbutton), "",
									"eventtransactionSuccess", false, 2);
						}
						hideLoader();
					}
				}
			});
		} else if (pollCount != 6 && !response.equalsIgnoreCase("")) {
			getRegistResponse();
		} else {
			TransactionObject returnTransactiond = new TransactionObject();
			returnTransactiond.transactionId = "";
			returnTransactiond.paymentStatus = SwiperAppUtils.lastStatus != null
					&& !SwiperAppUtils.lastStatus.equalsIgnoreCase("")
					? "Pending " + SwiperAppUtils.lastStatus : "Result is pending";
			if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
				returnTransactiond.paymentStatus = returnTransactiond.paymentStatus + "Test";
			transactionRepository2.UpdateTransactionResult(returnTransactiond, defaultPin);
			SwiperAppUtils.lastStatus = "";
			pollCount = 0;
			showCustomDialogPayment(
					this,
					getResources().getString(R.string.tran_alertTitle),
					returnTransactiond.paymentStatus.replace("Test", ""),
					getResources().getString(R.string.okalertbutton), "",
					"eventtransactionSuccess", false, 2);
			hideLoader();
		}
	}

	/**
	 * This overload maps null and the literal "null" to "". Its String parameter keeps it apart
	 * from Context.getString(int).
	 */
	public String getString(String value) {
		if (value != null && !value.equalsIgnoreCase("null")) {
			return value;
		}
		return "";
	}

	@Override
	public void initializes() {
		// Cleared here so onResume does not rebuild again until the report is opened once more.
		returnFromReport = false;
		SwiperAppUtils.isReversal = true;
		SmsSettings userAccount = SwiperAppUtils.userAccount;
		// Without a logged-in account with an id, the screen closes before any view is set up.
		if (userAccount == null || userAccount.accountId == null) {
			finish();
			return;
		}

		preferences = new PreferenceStore(getApplicationContext());
		if (getIntent().getExtras() != null) {
			prefillFirstName = getIntent().getExtras().getString("fname");
			prefillLastName = getIntent().getExtras().getString("lname");
			prefillEmail = getIntent().getExtras().getString("email");
		}
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		backButton.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleTotal.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		saveChangesLayout.setVisibility(View.VISIBLE);
		((TextView) saveChangesButtonLayout.getChildAt(0)).setVisibility(View.VISIBLE);
		((TextView) saveChangesButtonLayout.getChildAt(1)).setText("Process");
		saveChangesButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextButton.performClick();
			}
		});

		AccountInfo accountInfo = SwiperAppUtils.accountInfo;
		// The payment-type selector is hidden when neither ACH nor custom payment is enabled.
		if (accountInfo != null && !accountInfo.achEnabled
				&& !accountInfo.customPayEnabled)
			cartLayout.setVisibility(View.INVISIBLE);

		cartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
				onClickPaymentSelection(v);
			}
		});
		// Nulling entryView makes the next call inflate the form again, even on a second run after
		// returning from the report.
		entryView = null;
		refreshPaymentForm();

		// A transaction chosen in the report is loaded as a card on file after the form exists,
		// since getPreOtherizedObject refreshes it.
		if (SwiperAppUtils.lastTransaction != null)
			getPreOtherizedObject();
	}

	@Override
	public void initializesManualView() {
		refreshPaymentForm();
	}

	@Override
	public void loadData() {
	}

	/**
	 * Supplies ViewSwitcher children: an ImageView that fills its frame and scales its image to
	 * fit.
	 */
	@Override
	public View makeView() {
		ImageView v = new ImageView(this);
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
		v.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode parameter here hides the field of the same name. Old card-on-file data is
		// cleared before the scanned "data" extra is decoded and parsed in the background.
		if (resultCode == 1 && data != null) {
			SwiperAppUtils.preAuthorization = new Preauthorizationobj();
			new PreauthLookupTask().execute(new String[] { SwiperAppUtils
					.getDecodeData(data.getExtras().getString("data")) });
		}
	}

	/**
	 * The screen is left only when no common dialog is open, and then cardDetails and
	 * preAuthorization are cleared. Otherwise back only closes the popup.
	 */
	@Override
	public void onBackPressed() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		Dialog dialog = commonDialog;
		if (dialog == null || !dialog.isShowing()) {
			SwiperAppUtils.cardDetails = null;
			SwiperAppUtils.preAuthorization = new Preauthorizationobj();
			super.onBackPressed();
		}
	}

	/**
	 * Builds the payment-type dropdown. Credit card hides when disabled; e-check and "other" are
	 * only made visible here when enabled. Each choice clears card state, sets paymentType,
	 * rebuilds the form and sets the cart icon.
	 */
	public void onClickPaymentSelection(View view) {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.popup_mon, null);
		LinearLayout creditCardLayout = (LinearLayout) layout.findViewById(R.id.llCreditCardType);
		LinearLayout eCheckLayout = (LinearLayout) layout.findViewById(R.id.lleCheckType);
		LinearLayout otherLayout = (LinearLayout) layout.findViewById(R.id.llOtherType);
		((TextView) creditCardLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
		((TextView) eCheckLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
		((TextView) otherLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
		AccountInfo accountInfo = SwiperAppUtils.accountInfo;
		if (accountInfo != null && !accountInfo.creditCardEnabled)
			creditCardLayout.setVisibility(View.GONE);
		else
			creditCardLayout.setVisibility(View.VISIBLE);

		AccountInfo check_Details = SwiperAppUtils.accountInfo;
		if (check_Details != null && check_Details.achEnabled
				&& !SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test")) {
			eCheckLayout.setVisibility(View.VISIBLE);
		}

		AccountInfo other_Details = SwiperAppUtils.accountInfo;
		if (other_Details != null && other_Details.customPayEnabled) {
			otherLayout.setVisibility(View.VISIBLE);
		}
		creditCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwiperAppUtils.isOfflineMode = true;
				SwiperAppUtils.cardDetails = null;
				SwiperAppUtils.preAuthorization = new Preauthorizationobj();
				paymentType = "cc";
				refreshPaymentForm();
				((LinearLayout) cartLayout.getChildAt(0))
						.setBackgroundResource(R.drawable.payment_credit_card_icon);
				popupWindow.dismiss();
			}
		});
		eCheckLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwiperAppUtils.isOfflineMode = true;
				SwiperAppUtils.cardDetails = null;
				SwiperAppUtils.preAuthorization = new Preauthorizationobj();
				paymentType = "ec";
				refreshPaymentForm();
				((LinearLayout) cartLayout.getChildAt(0))
						.setBackgroundResource(R.drawable.payment_echeck_icon);
				popupWindow.dismiss();
			}
		});
		otherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwiperAppUtils.isOfflineMode = true;
				SwiperAppUtils.cardDetails = null;
				SwiperAppUtils.preAuthorization = new Preauthorizationobj();
				paymentType = "other";
				refreshPaymentForm();
				((LinearLayout) cartLayout.getChildAt(0))
						.setBackgroundResource(R.drawable.payment_cash_icon);
				popupWindow.dismiss();
			}
		});

		// The popup is focusable, with a transparent background and outside touches enabled, so a
		// tap outside it dismisses it.
		popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(android.R.color.transparent)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.showAsDropDown(cartLayout);
	}

	@Override
	public void onResume() {
		if (returnFromReport)
			initializes();
		// Test mode's description and the swipe, scan and card-on-file options are re-applied on
		// every resume from the current account settings.
		if (modeDescriptionView != null && SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test")) {
			modeDescriptionView.setVisibility(View.VISIBLE);
			modeDescriptionView.setText(getResources().getString(R.string.manual_modedescriptiontest));
		} else if (modeDescriptionView != null) {
			modeDescriptionView.setVisibility(View.GONE);
		}
		if (swipeLayout != null) {
			if (SwiperAppUtils.accountInfo.creditCardEnabled)
				swipeLayout.setVisibility(View.VISIBLE);
			else
				swipeLayout.setVisibility(View.GONE);
		}

		if (scanLayout != null) {
			if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test")
					|| !SwiperAppUtils.accountInfo.creditCardEnabled)
				scanLayout.setVisibility(View.GONE);
			else
				scanLayout.setVisibility(View.VISIBLE);
		}

		if (cardOnFileLayout != null) {
			if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test")
					|| !SwiperAppUtils.accountInfo.creditCardEnabled)
				cardOnFileLayout.setVisibility(View.GONE);
			else
				cardOnFileLayout.setVisibility(View.VISIBLE);
		}
		cartLayout.setVisibility(View.VISIBLE);
		AccountInfo accountInfo = SwiperAppUtils.accountInfo;
		// Example: cc and custom enabled, ACH off gives (!ach) true but (!cc || !custom) false, so
		// the selector shows. With only cc enabled both parts are true, so it hides.
		if (accountInfo != null
				&& (!accountInfo.achEnabled
						|| (!(accountInfo.customPayEnabled || accountInfo.creditCardEnabled) || SwiperAppUtils.attendeeManager.environment
								.equalsIgnoreCase("Test")))
				&& (!accountInfo.creditCardEnabled || !accountInfo.customPayEnabled))
			cartLayout.setVisibility(View.INVISIBLE);
		swiperStartLayout.setVisibility(View.VISIBLE);
		// When the current type is not the account default, the form is rebuilt with card state
		// cleared. Beforehand, e-check or "other" falls back to the default if its status flag is
		// not "true".
		if (!paymentType.equalsIgnoreCase(getPaymentType())) {
			if ((!SwiperAppUtils.eCheckStatus.equalsIgnoreCase("true") && paymentType.equalsIgnoreCase("ec"))
					|| (!SwiperAppUtils.customPaymentStatus.equalsIgnoreCase("true") && paymentType.equalsIgnoreCase("other")))
				paymentType = getPaymentType();
			SwiperAppUtils.isOfflineMode = true;
			SwiperAppUtils.cardDetails = null;
			SwiperAppUtils.preAuthorization = new Preauthorizationobj();
			refreshPaymentForm();
		}
		super.onResume();
	}

	@Override
	public void paymentRequest(String password) {
		// The loader stays up until a result dialog or error path hides it.
		showLoader(getResources().getString(R.string.pleaseWaitLoading));
		SwiperAppUtils.lastStatus = "";

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The pending row is written before the request, on this worker thread, so a slow
				// or failed reply still leaves a record keyed by defaultPin.
				transactionRepository2.InsertTransaction(buildPendingTransaction());
				EventRegistrationHandler handler = new EventRegistrationHandler(EventRegPaymentActivity.this);
				handler.getEventRegistrationResultListener(EventRegPaymentActivity.this);
				SalesForceClient client = new SalesForceClient(EventRegPaymentActivity.this);
				client.getEventRegistrationResultListener(EventRegPaymentActivity.this);
				try {
					// The reply reaches getEventRegistrationResult through the listener set on the
					// handler.
					client.sendRequestEventSaveRegistrantAttendee(
							RequestBuilder.SendEventSaveRegistrantAttendeeRequest(SwiperAppUtils.userAccount.authCode),
							handler);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void refreshEntryDetails() {
		// Acts only when card details exist: it drops them and any card on file, then rebuilds the
		// form.
		if (SwiperAppUtils.cardDetails != null) {
			SwiperAppUtils.isOfflineMode = true;
			SwiperAppUtils.cardDetails = null;
			SwiperAppUtils.preAuthorization = new Preauthorizationobj();
			refreshPaymentForm();
		}
	}

	/**
	 * Runs the contact search on a worker thread. Status 1 triggers a token refresh and, when
	 * swipeCount is 0, one more search. The UI step then reads SwiperAppUtils.contacts and posts
	 * contactsLoadedRunnable either way.
	 */
	public void salesForceRequest(final String firstName, final String lastName) {
		showLoader(getResources().getString(R.string.pleaseWaitLoading));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ContactSearchHandler contactSearch = new ContactSearchHandler(EventRegPaymentActivity.this);
				SalesForceClient salesforceClient = new SalesForceClient(EventRegPaymentActivity.this);

				int status = salesforceClient.sendRequestSalesForce(
						RequestBuilder.contactSearchRequest(SwiperAppUtils.userAccount.authCode, firstName, lastName),
						contactSearch, "IAuth/Swiper1Login");

				// refresh the token and retry once
				if (status == 1) {
					OAuthHandler oauthHandler = new OAuthHandler(EventRegPaymentActivity.this);
					new SalesForceClient(EventRegPaymentActivity.this).sendRequestOath(
							SwiperAppUtils.userAccount.getinstRefreshTokenUrl(), oauthHandler);
					if (SwiperAppUtils.swipeCount == 0)
						salesforceClient.sendRequestSalesForce(
								RequestBuilder.contactSearchRequest(SwiperAppUtils.userAccount.authCode, firstName, lastName),
								contactSearch, "IAuth/Swiper1Login");
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (SwiperAppUtils.contacts != null
								&& SwiperAppUtils.contacts.size() > 0) {
							hideLoader();
							new Handler().post(contactsLoadedRunnable);
						} else {
							// With no contacts a message is shown, and the list and lookup
							// controls are still refreshed.
							showDialogMessageOK("", getResources().getString(R.string.nocontacts));
							new Handler().post(contactsLoadedRunnable);
							hideLoader();
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Starts from selectedExpiry. The Date constructor takes the year minus 1900 and a zero-based
	 * month, so month index 4 becomes "05" in the "MM/yy" text written to the view's first child.
	 */
	public void showDatePicker(final View view) {
		Date date = selectedExpiry;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
				Date selected = new Date(year - 1900, monthOfYear, dayOfMonth);
				selectedExpiry = selected;
				String monthYear = new SimpleDateFormat("MM/yy").format(selected);
				((TextView) ((LinearLayout) view).getChildAt(0)).setText(monthYear);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Confirmation step between validation and sending. The popup is shown first and then filled.
	 * The card line shows, in order of precedence, the custom name, the e-check number, or the
	 * card number.
	 */
	public void showPopup(CardDetails currentTransaction) {
		if (emailField == null && emailField != null) {
			hideKeyboard(emailField);
		}

		if (resultPopup != null && resultPopup.isShowing())
			resultPopup.dismiss();

		View searchView = inflater.inflate(R.layout.result_ok_popup, null);

		// The popup's width is the smaller of screenWidth and screenHeight.
		int width = SwiperAppUtils.screenWidth > SwiperAppUtils.screenHeight
				? SwiperAppUtils.screenHeight : SwiperAppUtils.screenWidth;
		resultPopup = new PopupDialog(this, searchView, width,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		resultPopup.setCancelable(false);
		resultPopup.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		// Errors from show() are ignored, and the views are still bound after it.
		try {
			if (!resultPopup.isShowing()) {
				resultPopup.show();
			}
		} catch (Exception e) {
		}

		TextView testModeView = (TextView) searchView.findViewById(R.id.tvTestModeTitle);
		TextView tvResultTitle = (TextView) searchView.findViewById(R.id.tvResultTitle);
		TextView tvPressOktoContinue = (TextView) searchView.findViewById(R.id.tvpressOktocontinue);
		TextView userNameView = (TextView) searchView.findViewById(R.id.tvUserName);
		TextView emailTextView = (TextView) searchView.findViewById(R.id.tvEmailId);
		TextView cardNumberTextView = (TextView) searchView.findViewById(R.id.tvCardNumber);
		LinearLayout continueLayout = (LinearLayout) searchView.findViewById(R.id.llContinue);
		testModeView.setTypeface(SwiperAppUtils.boldFont);
		tvResultTitle.setTypeface(SwiperAppUtils.boldFont);

		userNameView.setTypeface(SwiperAppUtils.regularFont);
		emailTextView.setTypeface(SwiperAppUtils.regularFont);
		emailTextView.setVisibility(View.GONE);
		cardNumberTextView.setTypeface(SwiperAppUtils.regularFont);
		((TextView) continueLayout.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
		((Button) continueLayout.getChildAt(2)).setTypeface(SwiperAppUtils.boldFont);
		userNameView.setText(currentTransaction.getFullName1());
		emailTextView.setText(currentTransaction.email.equalsIgnoreCase("")
				? getResources().getString(R.string.EmailaddressNotMentioned)
				: currentTransaction.email);
		// A check on file shows paymentTypeNames[4] and the number, Test environment shows the
		// fixed number, and any other card shows its formatted number.
		if (!currentTransaction.cardNumber.equalsIgnoreCase(""))
			cardNumberTextView.setText(SwiperAppUtils.preAuthorization != null
					&& SwiperAppUtils.preAuthorization.cardType
							.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])
					? SwiperAppUtils.paymentTypeNames[4] + "-" + currentTransaction.cardNumber
					: SwiperAppUtils.attendeeManager.environment.equals("Test") ? "4111111111111111"
							: currentTransaction.getFormatedCardNumber());
		if (SwiperAppUtils.attendeeManager.environment.equals("Test"))
			testModeView.setVisibility(View.VISIBLE);

		if (!currentTransaction.customName.equalsIgnoreCase("")) {
			cardNumberTextView.setText(currentTransaction.customName);
		} else if (!currentTransaction.maskedNumber.equalsIgnoreCase("")) {
			cardNumberTextView.setText(SwiperAppUtils.paymentTypeNames[4] + "-"
					+ currentTransaction.maskedNumber);
		}

		Button btnClose = (Button) searchView.findViewById(R.id.btnClose);
		final Button btnOK = (Button) searchView.findViewById(R.id.btnOK);
		Button btnBack = (Button) searchView.findViewById(R.id.btnbackinpopup);
		Button btncanceltransaction = (Button) searchView.findViewById(R.id.btncanceltransaction);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resultPopup.dismiss();
			}
		});
		btnOK.setTypeface(SwiperAppUtils.boldFont);
		btnBack.setTypeface(SwiperAppUtils.boldFont);
		btncanceltransaction.setTypeface(SwiperAppUtils.boldFont);
		// The OK label carries the total from getReceiptTotalAmount, with a test-mode tag in Test
		// environment.
		if (SwiperAppUtils.attendeeManager.environment.equals("Test")) {
			btnOK.setText("OK to Process "
					+ SwiperAppUtils.accountInfo.currencySymbol
					+ SwiperAppUtils.getTwoDecimalPlacesValue(getReceiptTotalAmount())
					+ " [TEST MODE]");
		} else {
			btnOK.setText("OK to Process "
					+ SwiperAppUtils.accountInfo.currencySymbol
					+ SwiperAppUtils.getTwoDecimalPlacesValue(getReceiptTotalAmount()));
		}
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button is disabled for 300 ms against double taps. With a network the popup
				// closes at once and paymentRequest runs 700 ms later on the main thread.
				btnOK.setClickable(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						btnOK.setClickable(true);
					}
				}, 300);
				if (NetUtils.isNetworkAvailable(EventRegPaymentActivity.this)) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							paymentRequest("");
						}
					}, 700);
					resultPopup.dismiss();
				} else {
					resultPopup.dismiss();
					showDialogMessageOK(null, getResources().getString(R.string.noNetworkMsg));
				}
			}
		});

		// Back clears the fields of all three payment types, drops card state and clicks the
		// personal and checking rows so both types return to 1.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
					cardNumberField.setText("4111111111111111");
				else
					cardNumberField.setText("");
				cardNumberView.setText("");
				cvvField.setText("");
				cvvField.setEnabled(true);
				cardNumberTitleView.setText(getResources().getString(R.string.manual_CardNumber));
				((LinearLayout) expiryLayout.getParent()).setVisibility(View.VISIBLE);
				((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.VISIBLE);
				cardNumberField.setVisibility(View.VISIBLE);
				cardNumberView.setVisibility(View.GONE);
				expiryLayout.setClickable(true);
				expiryView.setText("");
				expiryView.setTag(currentDate());
				setupExpiryPicker();
				routingField.setText("");
				routingField1.setText("");
				routingField2.setText("");
				checkNumberField.setText("");
				accountNumberField.setText("");
				accountNameField.setText("");
				personalLayout.performClick();
				checkingLayout.performClick();
				customNameField.setText("");
				customNameView.setText("");
				referenceField.setText("");
				SwiperAppUtils.cardDetails = null;
				SwiperAppUtils.preAuthorization = new Preauthorizationobj();
				resultPopup.dismiss();
			}
		});
		btncanceltransaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resultPopup != null && resultPopup.isShowing()) {
					resultPopup.dismiss();
				}
				// A preauthorized flow ends through finishTransaction; otherwise a confirmation
				// dialog with the "deletetransaction" action is shown.
				if (SwiperAppUtils.isPreAuthorized) {
					finishTransaction();
				} else
					showCustomDialog(
							EventRegPaymentActivity.this,
							getResources().getString(R.string.alert),
							getResources().getString(R.string.areyousuretodeletetransactionitems),
							getResources().getString(R.string.okalertbutton),
							getResources().getString(R.string.cancel),
							"deletetransaction", true);
			}
		});
		tvPressOktoContinue.setText(getResources().getString(R.string.PressOKtoProcess));
	}

	/**
	 * Parses the scanned card-on-file JSON into SwiperAppUtils.preAuthorization off the UI thread;
	 * onPostExecute then checks ownership and expiry. Each field is read in its own try, so one
	 * missing key skips only that field.
	 */
	public class PreauthLookupTask extends AsyncTask<String, Void, Void> {
		public JSONObject billingInfo = null;

		@Override
		public Void doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject(params[0]);
				try {
					SwiperAppUtils.preAuthorization.username = jsonObject.getString("UserName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					SwiperAppUtils.preAuthorization.accountid = jsonObject.getString("AccountId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Every field after this one is read from the BillingInformation object.
					billingInfo = jsonObject.getJSONObject("BillingInformation");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					SwiperAppUtils.preAuthorization.fnameoncard = billingInfo.getString("FirstName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					SwiperAppUtils.preAuthorization.lnameoncard = billingInfo.getString("LastName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					SwiperAppUtils.preAuthorization.cardnumber = billingInfo.getString("CardNumber");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					SwiperAppUtils.preAuthorization.cardType = billingInfo.getString("CardType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					SwiperAppUtils.preAuthorization.transactionnumber = billingInfo.getString("OrderNumber");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// The card-on-file type name is set only when VaultGUID is read.
					SwiperAppUtils.preAuthorization.vaultguid = billingInfo.getString("VaultGUID");
					SwiperAppUtils.preAuthorization.preauthorization_type_name = SwiperAppUtils.paymentTypeNames[2];
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Optional fields are copied only when present and non-empty, so defaults from
					// the new Preauthorizationobj stay otherwise.
					if (billingInfo.has("CVV") && !billingInfo.getString("CVV").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.cvv = billingInfo.getString("CVV");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (billingInfo.has("ExpiryDate") && !billingInfo.getString("ExpiryDate").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.expirydate = billingInfo.getString("ExpiryDate");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (billingInfo.has("EmailAddress") && !billingInfo.getString("EmailAddress").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.emailaddress = billingInfo.getString("EmailAddress");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (billingInfo.has("City") && !billingInfo.getString("City").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.city = billingInfo.getString("City");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (billingInfo.has("Country") && !billingInfo.getString("Country").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.country = billingInfo.getString("Country");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (billingInfo.has("State") && !billingInfo.getString("State").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.state = billingInfo.getString("State");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (billingInfo.has("Address") && !billingInfo.getString("Address").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.address = billingInfo.getString("Address");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (billingInfo.has("ZipCode") && !billingInfo.getString("ZipCode").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.zipcode = billingInfo.getString("ZipCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (billingInfo.has("BillingInfoPostalCode")
							&& !billingInfo.getString("BillingInfoPostalCode").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.billingPostalCode = billingInfo.getString("BillingInfoPostalCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// StateProvince is read after State, so when both are non-empty StateProvince
					// is kept.
					if (billingInfo.has("StateProvince") && !billingInfo.getString("StateProvince").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.state = billingInfo.getString("StateProvince");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (billingInfo.has("CountryCode") && !billingInfo.getString("CountryCode").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.countrycode = billingInfo.getString("CountryCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (billingInfo.has("ExpiresOn") && !billingInfo.getString("ExpiresOn").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.expireOn = billingInfo.getString("ExpiresOn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (billingInfo.has("Phone") && !billingInfo.getString("Phone").equalsIgnoreCase(""))
						SwiperAppUtils.preAuthorization.phone = billingInfo.getString("Phone");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			publishProgress();
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			String expireOn = SwiperAppUtils.preAuthorization.expireOn;
			String username;
			// the card on file must belong to the logged-in user and account
			if (expireOn != null && (expireOn == null || !expireOn.equalsIgnoreCase(""))
					&& (username = SwiperAppUtils.preAuthorization.username) != null
					&& username.equalsIgnoreCase(SwiperAppUtils.userAccount.userId)
					&& SwiperAppUtils.preAuthorization.accountid.equalsIgnoreCase(SwiperAppUtils.accountInfo.accountName)) {
				// isDateNotExpired treats today as valid. An expired card is reported and cleared,
				// yet the form is still rebuilt below without it.
				if (!isDateNotExpired(SwiperAppUtils.preAuthorization.expireOn)) {
					showDialogMessageOK(getResources().getString(R.string.alrtExpiredCode),
							getResources().getString(R.string.alrtExpiredCardMsg));
					SwiperAppUtils.preAuthorization = new Preauthorizationobj();
				}
				// Any swiped card is dropped so refreshPaymentForm takes the card-on-file path.
				SwiperAppUtils.cardDetails = null;
				refreshPaymentForm();
			} else {
				// A code for another user or account, or one without ExpiresOn, is discarded and
				// reported as invalid, and the form is not rebuilt.
				SwiperAppUtils.preAuthorization = new Preauthorizationobj();
				showDialogMessageOK(getResources().getString(R.string.alrtInvalidCard),
						getResources().getString(R.string.alrtMsgInvalidCard));
			}
			super.onPostExecute(result);
		}
	}
}
