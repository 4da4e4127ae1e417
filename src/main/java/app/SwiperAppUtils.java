package app;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.nio.charset.StandardCharsets;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import app.database.SettingsDao;
import app.db.DatabaseHelper;
import app.payment.AccountInfo;
import app.payment.AdditionalPayment;
import app.payment.CardDetails;
import app.payment.CheckInRecord;
import app.payment.ConnectCampaignForm;
import app.payment.ConnectCampaignInfo;
import app.payment.Contact;
import app.payment.Country;
import app.payment.DefaultFieldValues;
import app.payment.DonationFilterSort;
import app.payment.EventSettings;
import app.payment.NamePair;
import app.payment.ReceiptSettings;
import app.payment.RecurringPlan;
import app.payment.RecurringSettings;
import app.payment.RegistrationForm;
import app.payment.ResponseFlags;
import app.payment.ShoutOutSettings;
import app.payment.ShoutoutInfo;
import app.payment.SmsReceiptSettings;
import app.payment.SmsSettings;
import app.payment.StoreSettings;
import app.payment.TermsSettings;
import app.payment.TextHolder;

import com.jalnevo.swiper1.objects.Billingaddressinfo;
import com.jalnevo.swiper1.objects.CPEvent;
import com.jalnevo.swiper1.objects.Categories;
import com.jalnevo.swiper1.objects.EventAttendee;
import com.jalnevo.swiper1.objects.OperationResult;
import com.jalnevo.swiper1.objects.Preauthorizationobj;
import com.jalnevo.swiper1.objects.ShoutoutTransactionObj;
import com.jalnevo.swiper1.objects.TransactionItem;
import com.jalnevo.swiper1.objects.TransactionObject;

import timer.AppPreferences;

/**
 * App-wide state in static fields plus formatting, date, file and totals helpers. The totals
 * methods read and write these fields, so they all act on one current sale.
 */
public class SwiperAppUtils {

	// Fonts and screen metrics
	public static Typeface regularFont = Typeface.DEFAULT;
	public static Typeface boldFont = Typeface.DEFAULT_BOLD;
	public static Typeface italicFont = Typeface.defaultFromStyle(Typeface.ITALIC);
	public static Typeface boldItalicFont = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public static float screenScale = 1.0f;
	public static boolean isLandscape = false;
	public static boolean isRecordingVideo = false;

	// Broadcast actions and app-wide constants
	public static String updateAction = "com.jalnevo.swiper1.UPDATE";
	public static String dashboardAction = "com.jalnevo.swiper1.DASHBOARD";
	public static String menuAction = "com.jalnevo.swiper1.MENU";
	public static String appName = "Swiper1";
	public static String appVersionName = "1.0";
	public static String formVersion = "1.0";
	public static String salesforceAppName = "Swiper1";
	public static String eventSourceId = "Android";
	public static String lastMessage = "";
	public static String deviceId = "";
	public static String ipAddress = "";
	public static String defaultCampaign = "";
	public static String countryStatesFile = "CountriesStates";
	public static String rootDir = "";
	public static String shoutoutPrefix = "Shoutout_";
	public static String defaultOptionText = "--Select--";
	public static String[] reportFields = { "Transaction Id", "Transaction Date", "Customer Name", "Payment Type",
			"Card Number", "Sub Total Amount", "Additional Contribution", "Tax Amount", "Surcharge", "Total Amount",
			"Total Tax Deductible", "Is Signature", "Recurring Type", "Periodicity", "Installments",
			"Transaction Location", "Charged Installment Amount", "Source", "Transaction Status" };
	public static String[] paymentTypeNames = { "Credit Card", "Pre-Authorization", "QR Pay", "Card on File", "eCheck" };
	public static Vector<String> acceptedCardTypes = new Vector<String>();
	public static String[] recurringFrequencyNames = { "Week", "2 Weeks", "Month", "2 Months", "Quarter",
			"6 Months", "Year" };
	// Check-in/out display choices, indexed as the bits "not checked in:checked in:checked out".
	public static String[] paymentSettingCodes = { "None", "Checked Out", "Checked In", "Checked In and Checked Out",
			"Not Checked In", "Not Checked In and Checked Out", "Not Checked In and Checked In", "All" };
	/**
	 * cardCodes[i] spells i in three bits and pairs with paymentSettingCodes[i]: index 5 is
	 * "1:0:1", "Not Checked In and Checked Out".
	 */
	public static String[] cardCodes = { "0:0:0", "0:0:1", "0:1:0", "0:1:1", "1:0:0", "1:0:1", "1:1:0", "1:1:1" };

	// Account, login and session
	public static SmsSettings userAccount;
	public static String accountId = "";
	public static String requestCodeResult = "";
	public static boolean isWaitingForResponse = false;
	public static int retryAttempts = 0;
	public static int swipeCount = 0;
	public static int retryCount = 0;
	public static String sessionId = "";
	public static String emailAddress = "";
	public static boolean isTestMode = false;
	public static boolean isPinVerified = false;

	// Settings objects
	public static StoreSettings storeSettings = new StoreSettings();
	public static AdditionalPayment additionalPayment = new AdditionalPayment();
	public static ReceiptSettings receiptSettings = new ReceiptSettings();
	public static SmsReceiptSettings smsReceiptSettings = new SmsReceiptSettings();
	public static TermsSettings termsSettings = new TermsSettings();
	public static RecurringSettings recurringSettings = new RecurringSettings();
	public static ResponseFlags eventManager = new ResponseFlags();
	public static EventSettings attendeeManager = new EventSettings();
	public static ShoutOutSettings shoutOutSettings = new ShoutOutSettings();
	public static DonationFilterSort donationFilterSort = new DonationFilterSort();
	public static ConnectCampaignInfo campaignInfo = new ConnectCampaignInfo();
	public static ConnectCampaignForm campaignForm = new ConnectCampaignForm();
	public static String environmentName = "Production";
	public static String eCheckStatus = "false";
	public static String customPaymentStatus = "false";
	public static Vector<TextHolder> customPayments = new Vector<TextHolder>();
	public static String readerType = "Swiper1-Bluetooth";
	public static String readerName = "";
	public static AppPreferences appSettings;

	// Current transaction / payment state
	public static CardDetails cardDetails;
	public static Preauthorizationobj preAuthorization = new Preauthorizationobj();
	public static TransactionObject currentTransactionObject;
	public static TransactionObject lastTransaction;
	public static OperationResult lastOperationResult;
	public static String lastStatus = "";
	public static String lastRequest = "";
	public static String paymentErrorMessage;
	public static Vector<Contact> contacts = new Vector<Contact>();
	public static AccountInfo accountInfo = new AccountInfo();
	public static Vector<AccountInfo> accountInfoList = new Vector<AccountInfo>();
	public static RecurringPlan selectedInstallment;
	public static Billingaddressinfo billingAddress = new Billingaddressinfo();
	public static Country country = new Country();
	public static Vector<Country> countries = new Vector<Country>();
	public static Vector<NamePair> states = new Vector<NamePair>();
	public static Double baseAmount = 0.0;
	public static double subtotalAmount = 0;
	public static double totalTax = 0;
	public static double totalTaxDeductible = 0;
	public static Double feeAmount = 0.0;
	public static Double totalAmount = 0.0;
	public static Double recurringTotal = 0.0;
	public static Double recurringFee = 0.0;
	public static double recurringBaseAmount = 0;
	public static double recurringTax = 0;
	public static double recurringTaxDeductible = 0;
	/**
	 * Prefix of every formatted currency amount, and what getCurrencyUSed puts in place of "$".
	 */
	public static String currencySymbol = "$";
	public static String customerNote = "";
	public static String customerName = "";
	public static String locationAddress = "";
	public static double latitude = 0;
	public static double longitude = 0;
	public static String reportStartDate = "";
	public static String reportEndDate = "";
	public static boolean isSyncRequired = false;
	public static boolean isOfflineMode = false;
	public static boolean isPreAuthorized = false;
	public static boolean isReversal = false;
	public static boolean isVoidAllowed = false;
	public static boolean isRecurring = false;
	public static boolean isEmailReceipt = false;
	public static boolean isContactLookupEnabled = false;
	public static boolean isAutoPrint = false;
	public static boolean isPrinting = false;
	public static boolean isCardResetPending = false;
	public static boolean isDeviceReady = false;
	public static boolean isSwipeEnabled = true;
	public static int maxPinLength = 0;
	public static int paymentTypeCount = 0;

	// Cart, store and catalogue
	public static Vector<TransactionItem> cartItems = new Vector<TransactionItem>();
	public static Vector<TransactionItem> cartSnapshot = new Vector<TransactionItem>();
	public static Vector<TransactionItem> itemHistory = new Vector<TransactionItem>();
	public static HashMap<String, TransactionItem> cartItemsById = new HashMap<String, TransactionItem>();
	public static TransactionItem selectedItem;
	public static TransactionItem currentItem = new TransactionItem();
	public static TransactionItem itemToClear;
	public static Vector<Categories> categories = new Vector<Categories>();
	public static int itemCount = 0;
	public static int cameraId = -1;
	public static Vector<TransactionObject> completedTransactions = new Vector<TransactionObject>();
	public static Vector<TransactionObject> pendingTransactions = new Vector<TransactionObject>();
	public static String orderUserName = "";
	public static String orderAccountId = "";
	public static Vector<ConnectCampaignInfo> campaignInfoList = new Vector<ConnectCampaignInfo>();
	public static HashMap<String, Vector<ConnectCampaignForm>> campaignForms = new HashMap<String, Vector<ConnectCampaignForm>>();

	// Events
	public static CPEvent currentEvent = new CPEvent();
	public static Vector<CPEvent> events = new Vector<CPEvent>();
	public static Vector<EventAttendee> attendees = new Vector<EventAttendee>();
	public static Vector<CheckInRecord> checkInRecords = new Vector<CheckInRecord>();
	public static HashMap<String, RegistrationForm> registrationForms = new HashMap<String, RegistrationForm>();
	public static DefaultFieldValues defaultFieldValues;

	// Shoutout
	public static ShoutoutTransactionObj shoutoutTransaction = new ShoutoutTransactionObj();
	public static ShoutoutInfo shoutoutInfo;
	public static Uri imageUri;
	public static boolean isAudio = false;
	public static boolean isDonation = false;
	public static boolean isSignatureRequired = false;
	public static boolean isOnline = false;

	static {
		acceptedCardTypes.add("Visa");
		acceptedCardTypes.add("MasterCard");
		acceptedCardTypes.add("Discover");
		acceptedCardTypes.add("American Express");
		acceptedCardTypes.add("JCB");
	}

	public static String getTwoDecimalPlacesValue(double value) {
		// Rounds half-up first because DecimalFormat alone rounds half-even on the binary value.
		// Locale.US symbols keep "." as the separator on any device locale, and "0.00" has no
		// grouping: 1234.5 gives "1234.50".
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(getStringFormat2(value));
	}

	public static String getTwoDecimalPlacesValueCurrency(double value) {
		return currencySymbol + getTwoDecimalPlacesValue(value);
	}

	// Half-up on the decimal text of the value, so 1.005 gives 1.01.
	public static double getStringFormat2(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * FLOOR goes toward negative infinity: 2.999 gives 2.99 and -1.001 gives -1.01.
	 */
	public static double getStringFormat2Floor(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.FLOOR).doubleValue();
	}

	public static String getStrFormat2Floor(double value) {
		return getTwoDecimalPlacesValue(getStringFormat2Floor(value));
	}

	public static String getStringFormat2Str(double value) {
		return getTwoDecimalPlacesValue(value);
	}

	public static String getStringFormat2String(double value) {
		return getTwoDecimalPlacesValue(value);
	}

	public static String decForm(double value) {
		return getTwoDecimalPlacesValue(value);
	}

	public static void getFilterProductName(EditText field, int maxLength, String kind) {
		String allowed;
		// kind is matched without case. An unknown kind gets the general set of letters, digits,
		// space and ,.#&'()/+_-.
		if (kind.equalsIgnoreCase("sku"))
			allowed = "[a-zA-Z0-9_-]+";
		else if (kind.equalsIgnoreCase("personName") || kind.equalsIgnoreCase("stateCity"))
			allowed = "[\\p{L} .'-]+";
		else if (kind.equalsIgnoreCase("pincode"))
			allowed = "[a-zA-Z0-9 -]+";
		else if (kind.equalsIgnoreCase("Phone") || kind.equalsIgnoreCase("phonenumber"))
			allowed = "[0-9+() -]+";
		else if (kind.equalsIgnoreCase("Qutions") || kind.equalsIgnoreCase("TandC"))
			allowed = "[\\p{L}0-9\\s,.$#&'?!:;()/%@_-]+";
		else
			allowed = "[\\p{L}0-9 ,.#&'()/+_-]+";
		setInputFilters(field, maxLength, allowed);
	}

	public static void getFilterProductName(EditText field, int maxLength, Context ctx) {
		getFilterProductName(field, maxLength, "TandC");
	}

	// Quotes and backslashes would break the JSON request the text is sent in.
	public static void getFilterShoutoutJsonRistrictions(EditText field, int maxLength, Context ctx) {
		setInputFilters(field, maxLength, "[^\"\\\\]+");
	}

	private static void setInputFilters(EditText field, int maxLength, final String allowed) {
		// Filters run in array order, so the length cut happens before the character check.
		field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength), new InputFilter() {
			@Override
			public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
				CharSequence part = src.subSequence(start, end);
				// A whole insertion, typed or pasted, is rejected if any character is outside the
				// set, so a paste with one bad character inserts nothing. Deletions have an empty
				// part and always pass.
				return part.length() == 0 || part.toString().matches(allowed) ? null : "";
			}
		} });
	}

	// 0: cart and store images, 1: compressed videos, 3: reports and recordings.
	public static File getExternalFilePath(Context ctx, int kind) {
		// Any other kind gives a null type, which is the root of the app's external files
		// directory.
		String type = kind == 0 ? Environment.DIRECTORY_PICTURES : kind == 1 ? Environment.DIRECTORY_MOVIES
				: kind == 3 ? Environment.DIRECTORY_DOCUMENTS : null;
		File dir = ctx.getExternalFilesDir(type);
		// getExternalFilesDir is null when shared storage is unavailable, and internal storage is
		// used then.
		return dir != null ? dir : ctx.getFilesDir();
	}

	public static String getshopingCartDir() {
		// Gives "Swiper1Cart/" plus the account id, taken from userAccount when it is set and from
		// accountId otherwise.
		return getshopingCartDirRoot() + "/" + (userAccount != null ? userAccount.accountId : accountId);
	}

	public static String getshopingCartDirRoot() {
		return "Swiper1Cart";
	}

	public static void delete(File f) throws IOException {
		// Depth-first: children go first because a directory that still has entries cannot be
		// deleted. listFiles is null for a plain file or a missing path, and a missing path is no
		// error. The first failure throws and leaves the rest in place.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		if (f.exists() && !f.delete())
			throw new IOException("Cannot delete " + f);
	}

	// The day of a "yyyy-MM-dd HH:mm:ss" (or "MM/dd/yyyy") timestamp at midnight; text that is
	// no date gives the epoch, which is before any real date.
	public static Date getdate(String timestamp) {
		for (String pattern : new String[] { "yyyy-MM-dd", "MM/dd/yyyy" }) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				format.setLenient(false);
				return format.parse(timestamp);
			} catch (Exception e) {
			}
		}
		return new Date(0);
	}

	/**
	 * Drops the time of day by formatting and reparsing, which gives midnight in the default time
	 * zone.
	 */
	public static Date getDateWithFormat(Date d) {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		try {
			return format.parse(format.format(d));
		} catch (ParseException e) {
			return d;
		}
	}

	public static String getCurrentTimeStamp() {
		// Local time of the device.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// Transaction dates are stored as "MMM dd, yyyy hh:mm aa"; older rows carry seconds.
	public static String getCurrentTimeStampNosec(String date) {
		try {
			// Text without seconds fails this pattern and is returned unchanged.
			Date d = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.US).parse(date);
			return new SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.US).format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	private static final String SHOUTOUT_DATE = "MM/dd/yyyy hh:mm aa";

	/**
	 * The first pattern that parses wins, and parse accepts a prefix, so a longer pattern must
	 * come before a shorter one it starts with. Null text throws inside and gives null, as
	 * unreadable text does.
	 */
	private static Date parseAny(String date, String... patterns) {
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(date);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static String getShoutoutCurrentTimeStamp(String serverDate) {
		// SHOUTOUT_DATE comes before "MM/dd/yyyy", which would otherwise read only the date part
		// of a full SHOUTOUT_DATE text and drop its time. Null or unreadable text is returned
		// unchanged.
		Date d = parseAny(serverDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", SHOUTOUT_DATE, "MM/dd/yyyy");
		return d == null ? serverDate : new SimpleDateFormat(SHOUTOUT_DATE, Locale.US).format(d);
	}

	public static String getShoutoutCurrentTimeStampScanCode(String scanned) {
		return getShoutoutCurrentTimeStamp(scanned);
	}

	public static String getShoutoutDatePresentation(String date) {
		// Unreadable text is returned unchanged; readable text gets the full month name.
		Date d = parseAny(date, SHOUTOUT_DATE);
		return d == null ? date : new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(d);
	}

	// Compares two shoutout dates in time; an empty or unreadable date counts as the earliest.
	public static int compareTo(String dateA, String dateB) {
		Date a = parseAny(dateA, SHOUTOUT_DATE), b = parseAny(dateB, SHOUTOUT_DATE);
		return (a == null ? new Date(0) : a).compareTo(b == null ? new Date(0) : b);
	}

	// false slides in from the right, true (going back) from the left.
	public static Animation inFromAnimation(boolean reverse) {
		// Only x moves: from a full parent width off-screen (-1 on the left, 1 on the right) to
		// its place, over 300 ms.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, reverse ? -1.0f : 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	public static Animation Animationfromleft() {
		return inFromAnimation(true);
	}

	public static Animation getAni(Context ctx) {
		return inFromAnimation(false);
	}

	private static double percentOf(double amount, double percent) {
		// Each percentage is rounded to cents at once, so 5% of 10.05 adds 0.50, not 0.5025.
		return getStringFormat2(amount * percent / 100.0);
	}

	private static double surchargeFor(double amount) {
		// No surcharge when it is off, or for a zero or negative amount.
		if (!additionalPayment.surchargeOn || amount <= 0)
			return 0;
		// Fixed part plus a rate in percent: fixed 0.50 and rate 2 on 25.00 give 1.00.
		return getStringFormat2(additionalPayment.surchargeFixedAmount + amount * additionalPayment.surchargeRate / 100.0);
	}

	/**
	 * Cart totals: subtotal (with the contribution baseAmount when asked), tax and tax deductible
	 * of the items, the contribution and the surcharge, the surcharge itself, and the total
	 * (subtotal + tax + surcharge).
	 */
	public static void getReceiptTotalAmount(boolean includeContribution) {
		double subtotal = 0, tax = 0, taxDeductible = 0;
		for (TransactionItem item : cartItems) {
			subtotal += item.getTotalPrice();
			tax += item.getTotalTax();
			taxDeductible += item.getTotalTaxDeductible();
		}
		// baseAmount is a Double and may be null; null counts as no contribution.
		double contribution = includeContribution && baseAmount != null ? baseAmount : 0;
		subtotal += contribution;
		// The surcharge is taken on items plus contribution before tax. It must be set before the
		// tax lines below, which tax feeAmount itself.
		feeAmount = surchargeFor(subtotal);
		if (storeSettings.salesTaxOn)
			tax += percentOf(contribution, additionalPayment.taxAmount) + percentOf(feeAmount, additionalPayment.surchargeTax);
		if (storeSettings.salesTaxDedOn)
			taxDeductible += percentOf(contribution, additionalPayment.taxDedAmount)
					+ percentOf(feeAmount, additionalPayment.surchargeTaxDed);
		subtotalAmount = getStringFormat2(subtotal);
		totalTax = getStringFormat2(tax);
		totalTaxDeductible = getStringFormat2(taxDeductible);
		// The total adds already rounded parts, so it matches the shown figures: 25.00 + 1.00 tax
		// + 1.00 surcharge gives 27.00.
		totalAmount = getStringFormat2(subtotalAmount + totalTax + feeAmount);
	}

	// A pre-authorisation charges nothing: the placeholder item, no contribution and no surcharge.
	public static void getReceiptTotalAmountForPreAuthorization() {
		// This clears the shared contribution as well, so later totals no longer see it.
		baseAmount = 0.0;
		getReceiptTotalAmount(false);
		// The call above set a surcharge; a pre-authorisation takes none, so the total is rebuilt
		// without it.
		feeAmount = 0.0;
		totalAmount = getStringFormat2(subtotalAmount + totalTax);
	}

	/**
	 * The amounts of one installment when the cart is paid in the given number of installments:
	 * each line is split with the item's own recurring rules, the contribution is split evenly, and
	 * the surcharge is taken on each installment.
	 */
	public static void getReceiptTotalAmountRecurring(boolean includeContribution, int installments) {
		double subtotal = 0, tax = 0, taxDeductible = 0;
		for (TransactionItem item : cartItems) {
			subtotal += item.getTotalPriceRrecurring(installments);
			tax += item.getTotalTaxRecurring(installments);
			taxDeductible += item.getTotalTaxDeductibleRecurring(installments);
		}
		// installments must be at least 1 here: 0 gives an infinite quotient and new BigDecimal
		// throws. Each share is rounded, so 100.00 over 3 is 33.33 and the installments add to
		// 99.99.
		recurringBaseAmount = includeContribution && baseAmount != null ? getStringFormat2(baseAmount / installments) : 0;
		subtotal += recurringBaseAmount;
		// The surcharge is taken on each installment's subtotal, so its fixed part is charged
		// every time.
		recurringFee = surchargeFor(subtotal);
		if (storeSettings.salesTaxOn)
			tax += percentOf(recurringBaseAmount, additionalPayment.taxAmount) + percentOf(recurringFee, additionalPayment.surchargeTax);
		if (storeSettings.salesTaxDedOn)
			taxDeductible += percentOf(recurringBaseAmount, additionalPayment.taxDedAmount)
					+ percentOf(recurringFee, additionalPayment.surchargeTaxDed);
		recurringTax = getStringFormat2(tax);
		recurringTaxDeductible = getStringFormat2(taxDeductible);
		// The installment subtotal is not stored on its own, only in this rounded sum with tax and
		// surcharge.
		recurringTotal = getStringFormat2(subtotal + recurringTax + recurringFee);
	}

	public static String getTotalAmount(Context ctx) {
		return getTwoDecimalPlacesValueCurrency(totalAmount);
	}

	public static String getTotalAmountValue(Context ctx) {
		return getTwoDecimalPlacesValueCurrency(totalAmount);
	}

	// "jANE  doe" gives "Jane Doe".
	public static String getNameFormat(String name) {
		if (name == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (String word : name.trim().split("\\s+")) {
			// A blank name splits to one empty word, which is skipped, so the result is "".
			if (word.isEmpty())
				continue;
			if (sb.length() > 0)
				sb.append(' ');
			// Locale.US keeps the case mapping the same on every device locale.
			sb.append(word.substring(0, 1).toUpperCase(Locale.US)).append(word.substring(1).toLowerCase(Locale.US));
		}
		return sb.toString();
	}

	public static int getCategoryDrawableId(String imageName, Context ctx) {
		if (imageName == null || imageName.equals(""))
			return 0;
		// Resource names carry no extension: "shoes.png" looks up "shoes", and only the last
		// extension is cut. getIdentifier gives 0 when no such drawable exists.
		String name = imageName.contains(".") ? imageName.substring(0, imageName.lastIndexOf('.')) : imageName;
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}

	// Escapes an XML or JSON document so it can be the text of a SOAP element.
	public static String convertRequestFormat(String text) {
		// & is replaced first. Otherwise the & of the entities added later would be escaped again,
		// turning < into &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public static Bitmap getBitmapImgFromTransactionSign(String transactionId, int width, int height) {
		// The id is bound as an argument, not pasted into the SQL.
		Cursor cursor = DatabaseHelper.openDataBase().rawQuery(
				"select customerSign from Transactions where transactionId=?", new String[] { transactionId });
		try {
			// null when no row matches or no signature was stored. decodeByteArray also gives null
			// for bytes it cannot decode.
			if (!cursor.moveToFirst() || cursor.isNull(0))
				return null;
			byte[] sign = cursor.getBlob(0);
			Bitmap bitmap = BitmapFactory.decodeByteArray(sign, 0, sign.length);
			// Scaled only when both sizes are positive; otherwise the decoded size is kept.
			if (bitmap != null && width > 0 && height > 0)
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			return bitmap;
		} finally {
			cursor.close();
		}
	}

	public static String getPath(Context ctx, Uri uri) {
		if (uri == null)
			return null;
		// file URIs already carry the path. Other schemes ask the provider for its DATA column.
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = ctx.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		// query gives null when the provider cannot be reached, and no row also gives null.
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	// The OrderSettings form: "mode::eCheckStatus::customPaymentStatus::type1;;type2", empty parts left out.
	public static String getOrderModeWithPaymenttypes() {
		String orderMode = environmentName;
		// Empty parts are dropped, so later parts move left: with eCheckStatus "" the second part
		// is customPaymentStatus. For example: "Production::true::false::Cash;;Check".
		if (!eCheckStatus.equalsIgnoreCase(""))
			orderMode += "::" + eCheckStatus;
		if (!customPaymentStatus.equalsIgnoreCase(""))
			orderMode += "::" + customPaymentStatus;
		String types = "";
		for (int i = 0; i < customPayments.size(); i++)
			types += (i == 0 ? "" : ";;") + customPayments.get(i).text;
		if (!types.equalsIgnoreCase(""))
			orderMode += "::" + types;
		return orderMode;
	}

	// URL-safe Base64 of the UTF-8 text, so it fits a QR code and a path segment.
	public static String getEncodeBytes(String plain) {
		return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	public static String getDecodeData(String encoded) {
		try {
			// Text that is not Base64 gives "" instead of an exception.
			return new String(Base64.decode(encoded, Base64.URL_SAFE), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	// Same layout as the playback URLs of ShoutoutInfo: video part 0 is mp4, audio part 1 mp3 and
	// part 2 ogg.
	public static String getShoutoutVedioAudioAWSFileName(boolean audio, String recordingId, int part) {
		// Video ignores part. Audio gives ogg for part 2 and mp3 for any other part, so audio part
		// 2 is "accounts/" + accountId + "/shoutout/ogg/" + recordingId + ".ogg".
		String ext = !audio ? "mp4" : part == 2 ? "ogg" : "mp3";
		return "accounts/" + accountId + "/shoutout/" + ext + "/" + recordingId + "." + ext;
	}

	public static String getShoutoutVedioAudioAWSThumbnailPath(String recordingId) {
		return "accounts/" + accountId + "/shoutout/assets/imgs/" + recordingId + ".jpg";
	}

	public static String getcurrencysymbol(String currencyCode) {
		try {
			// A null, blank or unknown code falls back to "$". The symbol is the one Locale.US
			// uses.
			return Currency.getInstance(currencyCode.trim().toUpperCase(Locale.US)).getSymbol(Locale.US);
		} catch (Exception e) {
			return "$";
		}
	}

	public static String getCurrencyUSed(String label) {
		// Every "$" in the label becomes currencySymbol.
		return label.replace("$", currencySymbol);
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Falls back to the built-in appVersionName when the package info cannot be read.
			return appVersionName;
		}
	}

	// Stores the reader type of this account, as the device screen does when a reader is chosen.
	public static void bChangeCardReaderType(Context ctx) {
		new SettingsDao().UpdateSettings("deviceName", readerType);
	}

	// Clears what one sale leaves behind, before a new one starts from the dashboard.
	public static void setDefaultTransactionFields() {
		// Only sale state is reset; cart items, totals, account and event state are left as they
		// are.
		cardDetails = null;
		currentTransactionObject = null;
		lastOperationResult = null;
		paymentErrorMessage = null;
		lastStatus = "";
		preAuthorization = new Preauthorizationobj();
		billingAddress = new Billingaddressinfo();
		contacts = new Vector<Contact>();
		campaignInfo = new ConnectCampaignInfo();
		campaignForm = new ConnectCampaignForm();
		selectedInstallment = null;
		baseAmount = 0.0;
		customerNote = "";
		isReversal = false;
	}
}
