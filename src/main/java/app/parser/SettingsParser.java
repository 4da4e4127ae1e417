/*
 * Reads the "Settings" array of a server response, whose elements each pair a Key with a Value,
 * and applies every recognised section in array order. parser pulls out the array and
 * applySettings sends each entry by Key to one parse method. Each parse method takes the first
 * object of its Value array and reads every field in its own try, so a missing or malformed field
 * is logged and skipped while the rest still load. Results land in static SwiperAppUtils fields,
 * in per-account preferences through PreferenceStore and in SettingsDao records under fixed names.
 * The email and print entries share receiptSettings, and the OrderMode and PaymentTypes entries
 * share customPayments and one record, so entry order decides what survives.
 */
package app.parser;

import com.jalnevo.swiper1.objects.TransactionItem;

import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.SettingsDao;
import app.payment.AdditionalPayment;
import app.payment.ConnectCampaignForm;
import app.payment.ConnectCampaignInfo;
import app.payment.QuestionAnswer;
import app.payment.ReceiptSettings;
import app.payment.RecurringSettings;
import app.payment.SmsReceiptSettings;
import app.payment.TermsSettings;
import app.payment.TextHolder;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "Settings" array of a server response into the shared SwiperAppUtils state, preference
 * entries and SettingsDao records. Email and print receipt parsing both write into the single
 * donationFilterSort instance, so their fields add up rather than replace each other.
 */
public class SettingsParser {

	/**
	 * applySettings hands each parsed section to this DAO under a fixed record name; the email and
	 * print sections both write ReceiptInformation, and OrderMode and PaymentTypes both write
	 * OrderMode.
	 */
	public SettingsDao settingsStore = new SettingsDao();
	/**
	 * Created once per parser instance and changed in place by both receipt parse methods, which
	 * return this same object. A new SettingsParser starts from ReceiptSettings defaults, while
	 * repeated parses on one instance keep fields that a later response omits.
	 */
	public ReceiptSettings receiptSettings = new ReceiptSettings();

	/**
	 * Lenient conversion used for every money and tax field: null, an empty string and any text
	 * Double.parseDouble rejects all give 0.0, and only the last prints a stack trace. For example
	 * "12.5" gives 12.5 but "12,5" gives 0.0, so a real zero and a bad value look the same to
	 * callers. The boxed result is never null.
	 */
	public Double Obj2Double(Object o) {
		double result = 0.0;
		try {
			if (o == null) {
				result = 0.0;
			} else {
				if (!o.toString().equalsIgnoreCase("")) {
					result = Double.parseDouble(o.toString());
				}
			}
		} catch (Exception e) {
			result = 0.0;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Integer version of Obj2Double with the same fallbacks. Decimal text such as "3.0" and values
	 * beyond int range such as "3000000000" fail Integer.parseInt and give 0.
	 */
	public int Obj2Int(Object o) {
		int result = 0;
		if (o == null) {
			result = 0;
		} else {
			try {
				if (!o.toString().equalsIgnoreCase("")) {
					result = Integer.parseInt(o.toString());
				}
			} catch (Exception e) {
				result = 0;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Builds a new AdditionalPayment from the first object of the Value array. If the array is
	 * empty, get(0) throws, json stays an empty object and every later read fails, so the result
	 * keeps its constructor defaults apart from the surcharge title and SKU fallbacks below. Flags
	 * are true only for the text "1" in any case; "0" or "true" give false. Amounts go through
	 * Obj2Double, so a bad number becomes 0.0 instead of stopping the parse.
	 */
	public final AdditionalPayment parseAdditionalPaymentSettings(JSONArray settingsObj) {
		AdditionalPayment objAdditionalPayment = new AdditionalPayment();
		JSONObject json = new JSONObject();
		try {
			json = ((JSONObject) settingsObj.get(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.paymentOn = json.getString("paymentOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.title = json.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.defaultAmount = json.getString("addDefAmt");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.optInPerOn = json.getString("addOptInPerOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// The raw addDefOptions text is passed on unchanged; how it becomes a list of options
			// is decided inside AdditionalPayment.
			objAdditionalPayment.getVecterValues(json.getString("addDefOptions"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.roundedOptOn = json.getString("addRoundedOptOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.taxAmount = Obj2Double(json.getString("addTaxAmt"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.taxDedAmount = Obj2Double(json.getString("addTaxDedAmt"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.sku = json.getString("addSKU");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.campaign = json.getString("addCampaign");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.surchargeOn = json.getString("surchargeOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.surchargeFixedAmount = Obj2Double(json.getString("surchargeFixedAmt"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.surchargeRate = Obj2Double(json.getString("surchargeRated"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.surchargeItemOn = json.getString("surchargeItemOn").equalsIgnoreCase("1");
			objAdditionalPayment.surchargeItemOn = true;
		} catch (JSONException e) {
			objAdditionalPayment.surchargeItemOn = true;
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.surchargeTitle = json.getString("surchargeTitle");
			// A present but empty title and a missing key both end in "Additional Fee", so the
			// title is never empty when this method returns.
			if (objAdditionalPayment.surchargeTitle.equalsIgnoreCase("")) {
				objAdditionalPayment.surchargeTitle = "Additional Fee";
			}
		} catch (JSONException e) {
			objAdditionalPayment.surchargeTitle = "Additional Fee";
			e.printStackTrace();
		}

		try {
			// A missing key sets an empty SKU explicitly instead of keeping the AdditionalPayment
			// default.
			objAdditionalPayment.surchargeSku = json.getString("surchargeSKU");
		} catch (JSONException e) {
			objAdditionalPayment.surchargeSku = "";
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.surchargeTax = Obj2Double(json.getString("surchargeTax"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objAdditionalPayment.surchargeTaxDed = Obj2Double(json.getString("surchargeTaxDed"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return objAdditionalPayment;
	}

	/**
	 * Position starts at 7 and stays 7 when the name matches no entry in paymentSettingCodes. The
	 * match ignores case, and if a code repeats, the last matching index wins. The value is stored
	 * per accountId.
	 */
	public final void saveAttendeeDisplay(String name, PreferenceStore preferenceStore){
		int position = 7;

		// A null name throws NullPointerException on the first pass unless paymentSettingCodes is
		// empty; applySettings passes only strings from getString.
		for(int i=0; i< SwiperAppUtils.paymentSettingCodes.length; i++){

			if(name.equalsIgnoreCase(SwiperAppUtils.paymentSettingCodes[i])){
				position = i;
			}

		}

		preferenceStore.saveIntInPreference(PreferenceStore.checkInOutPositionKey + SwiperAppUtils.userAccount.accountId, position);
		preferenceStore.commitPreference();
	}

	/**
	 * Reads the first Value object field by field like the other parse methods, and also saves the
	 * cash register flag, the only preference this method writes. Fields missing from the JSON
	 * keep TransactionItem defaults.
	 */
	public final TransactionItem parseDefaultItem(JSONArray settingsObj, PreferenceStore preferenceStore) {
		TransactionItem objTransactionItem = new TransactionItem();

		JSONObject json = new JSONObject();
		try {
			json = ((JSONObject) settingsObj.get(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String cashRegisterEnable = json.getString("cashRegisterEnable");
			// Only the text "false", in any case, disables the flag; "0", "no" or an empty string
			// all enable it. A missing key throws before the save, so the stored preference stays
			// as it was. The key is suffixed with accountId.
			preferenceStore.saveBooleanInPreference(PreferenceStore.cashRegisterEnableKey + SwiperAppUtils.userAccount.accountId, !cashRegisterEnable.equalsIgnoreCase("false"));
			preferenceStore.commitPreference();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objTransactionItem.description = json.getString("defName");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objTransactionItem.untPrice = Obj2Double(json.getString("unitPrice"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// qty is read with getLong rather than through Obj2Int, so an unreadable value throws
			// into the catch and qty keeps its default instead of becoming 0.
			objTransactionItem.qty = json.getLong("qty");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objTransactionItem.taxper = Obj2Double(json.getString("unitTax"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objTransactionItem.taxDeductibleFMV = Obj2Double(json.getString("unitTaxDeductble"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objTransactionItem.sku = json.getString("defSKU");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objTransactionItem.campaign = json.getString("defCampaign");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return objTransactionItem;
	}

	/**
	 * Writes into the shared donationFilterSort, so print fields set earlier survive. TandC here
	 * overwrites whatever parsePrintReceiptSettings stored, and the reverse also holds; the last
	 * of the two wins.
	 */
	public final ReceiptSettings parseEmailReceiptSettings(JSONArray settingsObj) {
		// With an empty Value array json stays an empty object, every read below fails, and
		// receiptSettings comes back holding whatever earlier calls left in it.
		JSONObject json = new JSONObject();
		try {
			json = ((JSONObject) settingsObj.get(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			receiptSettings.emailReceiptOn = json.getString("emailReceiptOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			receiptSettings.organizationInfo = json.getString("organizationInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			receiptSettings.thankYouMessage = json.getString("thankYouMessage");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			receiptSettings.addEmailIds(json.getString("notificationEmails"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			receiptSettings.termsAndConditions = json.getString("TandC");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return receiptSettings;

	}

	/**
	 * Returns a new StoreSettings but also writes shared state: SwiperAppUtils.emailAddress, the
	 * campaign lists when the account differs, and the contact lookup preference. emailAddress has
	 * to be set first because both campaign blocks compare it with the logged-in account's user
	 * info.
	 */
	public final app.payment.StoreSettings parseGeneralSettings(JSONArray settingsObj, PreferenceStore preferenceStore) {
		app.payment.StoreSettings objStoreSettings = new app.payment.StoreSettings();

		JSONObject json = new JSONObject();
		try {
			json = ((JSONObject) settingsObj.get(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// A missing UserInfo key leaves emailAddress empty for the account comparison below.
			SwiperAppUtils.emailAddress = json.getString("UserInfo");
		} catch (JSONException e) {
			SwiperAppUtils.emailAddress = "";
			e.printStackTrace();
		}

		try {
			objStoreSettings.signOn = json.getString("signOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objStoreSettings.requiredAmountForSignature = json.getString("requiredAmountForSignature").equalsIgnoreCase("") ? "" : json.getString("requiredAmountForSignature");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objStoreSettings.salesTaxOn = json.getString("salesTaxOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objStoreSettings.salesTaxAmount = Obj2Double(json.getString("salesTaxAmt"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objStoreSettings.salesTaxDedOn = json.getString("salesTaxDedOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objStoreSettings.salesTaxDedAmount = Obj2Double(json.getString("salesTaxDedAmt"));
		} catch (NumberFormatException n) {
			n.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objStoreSettings.skuOn = json.getString("SKUOn").equalsIgnoreCase("1");
			objStoreSettings.skuOn = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objStoreSettings.defaultSku = json.getString("defSKU");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objStoreSettings.tracker = json.getString("tracker");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// The campaign flag is kept as the text "true" or "false", not as a boolean: "1" gives
			// "true" and anything else gives "false".
			objStoreSettings.campaign = json.getString("campaign").equalsIgnoreCase("1") ? "true" : "false";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// The comparison ignores case, and a null getUserInfo() makes equalsIgnoreCase return
			// false, which takes the reset branch. When the accounts match but connectCampaign is
			// missing, the catch still sets an empty ConnectCampaignInfo but leaves
			// campaignInfoList and campaignForms as they were.
			String userInfo = SwiperAppUtils.emailAddress;

			/*
			 * We need to check that whether user have changed email credential
			 * or username and password of same account.
			 */

			if (userInfo != null && userInfo.equalsIgnoreCase(SwiperAppUtils.userAccount.getUserInfo())) {
				objStoreSettings.connectCampaign = new ConnectCampaignInfo().setConnectCampaign(json.getString("connectCampaign"));
			} else {
				/*
				 * If it is a new account/ or credential or mail id is
				 * different, then reset items also.
				 */
				objStoreSettings.connectCampaign = new ConnectCampaignInfo();
				SwiperAppUtils.campaignInfoList = new Vector<>();
				SwiperAppUtils.campaignForms.clear();

			}

		} catch (JSONException e) {
			objStoreSettings.connectCampaign = new ConnectCampaignInfo();
			e.printStackTrace();
		}

		try {
			// emailAddress does not change between the two blocks, so this block takes the same
			// branch as the connectCampaign block; a missing campaignForm key likewise gives an
			// empty form without clearing the lists.
			String userInfo = SwiperAppUtils.emailAddress;

			/*
			 * We need to check that whether user have changed email credential
			 * or username and password of same account.
			 */

			if (userInfo != null && userInfo.equalsIgnoreCase(SwiperAppUtils.userAccount.getUserInfo())) {
				objStoreSettings.campaignForm = new ConnectCampaignForm().setConnectCampaignForm(json.getString("campaignForm"));
			} else {
				/*
				 * If it is a new account/ or credential or mail id is
				 * different, then reset items also.
				 */
				objStoreSettings.campaignForm = new ConnectCampaignForm();
				SwiperAppUtils.campaignInfoList = new Vector<>();
				SwiperAppUtils.campaignForms.clear();

			}

		} catch (JSONException e) {
			objStoreSettings.campaignForm = new ConnectCampaignForm();
			e.printStackTrace();
		}

		try {
			objStoreSettings.preauthorization = json.getString("preauthorization").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objStoreSettings.addBillingAddress = json.getString("Addbillingaddress").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// getBoolean takes a JSON boolean or the text "true" or "false" in any case; any other
			// value throws, the save is skipped, and the true that applySettings stored just
			// before this call stays in place. This key uses getUserIDandAcc, while the cash
			// register key uses accountId.
			boolean lookFor = json.getBoolean("contactlookup");
			preferenceStore.saveBooleanInPreference(PreferenceStore.allowContactLookupKey + SwiperAppUtils.userAccount.getUserIDandAcc(), lookFor);
			preferenceStore.commitPreference();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return objStoreSettings;
	}

	 /**
	 *
	 * Method description: splits the order mode value into the environment name
	 * and resets the payment types when more parts follow
	 *
	 */

	public final void applyOrderMode(final String iMode){

		// Example: "Live::Custom" sets the environment to "Live" and empties customPayments so that
		// a later PaymentTypes entry can refill it. Because split drops trailing empties, "Live::"
		// gives one part, so the payment types are kept. A null iMode throws NullPointerException.
		if(iMode.contains("::")){
			final String[] envNames = iMode.split("::");
			if (envNames != null){
				SwiperAppUtils.environmentName = envNames[0];
				if(envNames.length >1){
					SwiperAppUtils.customPayments = new Vector<TextHolder>();

				}
			}
		}else{
			// Without the separator the whole value becomes environmentName and customPayments is
			// left as it was.
			SwiperAppUtils.environmentName = iMode;
		}
	}



	/**
	 * Sets only the print fields and TandC on the shared receiptSettings and returns that same
	 * object, so email fields from an earlier email entry stay in place.
	 */
	public final ReceiptSettings parsePrintReceiptSettings(JSONArray settingsObj) {

		JSONObject json = new JSONObject();
		try {
			json = ((JSONObject) settingsObj.get(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			receiptSettings.printReceiptOn = json.getString("printReceiptOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			receiptSettings.printPaymentInfoOn = json.getString("printPaymentInfoOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			receiptSettings.receiptHeader = json.getString("receiptHeader");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			receiptSettings.receiptFooter = json.getString("receiptFooter");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			receiptSettings.termsAndConditions = json.getString("TandC");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return receiptSettings;

	}

	/**
	 * Key names map as they stand: eCheckStatus goes to eCheckStatus and customStatus to
	 * customPaymentStatus.
	 */
	public void getOrderModeCustomPayements(final JSONObject iStatus) {



		try {
			// Each status is read on its own, so a missing key keeps the previous global value
			// rather than clearing it.
			SwiperAppUtils.eCheckStatus = iStatus.getString("eCheckStatus");
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		try {
			SwiperAppUtils.customPaymentStatus = iStatus.getString("customStatus");
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		try {

			// customPayments is replaced before the list is read. A missing list therefore leaves it
			// empty, and a bad element part way through keeps only the entries added before it.
			SwiperAppUtils.customPayments = new Vector<TextHolder>();
			JSONArray typesObj = new JSONArray();
			typesObj = iStatus.getJSONArray("customPaymentList");

			for (int i = 0; i < typesObj.length(); i++) {
				// Each element is read with getString and wrapped in its own TextHolder in array
				// order; a list of two names gives two holders in the same order.
				final TextHolder typeHolder = new TextHolder(
						typesObj.getString(i));
				SwiperAppUtils.customPayments.add(typeHolder);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills a new TermsSettings from the first Value object. The TandC text goes into the field
	 * storeId. The email and print flags read here are kept apart from receiptSettings, so the two
	 * copies can differ when the entries disagree.
	 */
	public final TermsSettings parseQuestionsAndTerms(JSONArray settingsObj) {

		TermsSettings objTermsSettings = new TermsSettings();
		JSONObject json = new JSONObject();
		try {
			json = ((JSONObject) settingsObj.get(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// A missing or non-array Questions key leaves questions at its TermsSettings default
			// rather than setting an empty vector.
			JSONArray questionsObj = json.getJSONArray("Questions");
			objTermsSettings.questions = parseQuestions(questionsObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objTermsSettings.storeId = json.getString("TandC");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objTermsSettings.emailReceipt = json.getString("emailReceiptOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objTermsSettings.printReceipt = json.getString("printReceiptOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return objTermsSettings;

	}

	/**
	 * Returns one QuestionAnswer per array element, in order, even when an element has none of the
	 * keys; such an entry keeps QuestionAnswer defaults. mandatory is true only for "1". An empty
	 * array returns an empty vector, the same result the loop would give.
	 */
	public final Vector<QuestionAnswer> parseQuestions(JSONArray questionsObj) {

		if (questionsObj.length() == 0) {
			return new Vector<QuestionAnswer>();
		}

		Vector<QuestionAnswer> collectionQuestions = new Vector<QuestionAnswer>();

		for (int index = 0; index < questionsObj.length(); index++) {

			QuestionAnswer objQuestionAnswer = new QuestionAnswer();

			JSONObject json = new JSONObject();
			try {
				json = ((JSONObject) questionsObj.get(index));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				objQuestionAnswer.question = json.getString("question");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				objQuestionAnswer.mandatory = json.getString("mandatory").equalsIgnoreCase("1");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				objQuestionAnswer.sku = json.getString("questionSKU");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			collectionQuestions.add(objQuestionAnswer);

		}

		return collectionQuestions;

	}

	/**
	 * Fills a new RecurringSettings from the first Value object. Missing keys keep
	 * RecurringSettings defaults, and the periodicity placeholder and zero interval are normalised
	 * below.
	 */
	public final RecurringSettings parseRecurringSettings(JSONArray settingsObj) {

		RecurringSettings objRecurringSettings = new RecurringSettings();
		JSONObject json = new JSONObject();
		try {
			json = ((JSONObject) settingsObj.get(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objRecurringSettings.recurringPaymentOn = json.getString("recurringPaymentOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objRecurringSettings.defaultRecurringMethod = json.getString("defaultrecurringmethod");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objRecurringSettings.defaultPeriodicity = json.getString("defRecurringPeriodicity");
			if (objRecurringSettings.defaultPeriodicity != null) {
				// The placeholder text "Select Period", in any case, is stored as an empty
				// periodicity, the same as having no default chosen.
				if (objRecurringSettings.defaultPeriodicity.equalsIgnoreCase("Select Period")) {
					objRecurringSettings.defaultPeriodicity = "";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objRecurringSettings.defaultInterval = Obj2Int(json.getString("defRecurringInterval"));
			// Obj2Int gives 0 for "0", for empty text and for anything unparsable, so all of these
			// become -1: "3" stays 3, while "abc" becomes 0 and then -1. A missing key skips this
			// step and keeps the default.
			if (objRecurringSettings.defaultInterval == 0) {
				objRecurringSettings.defaultInterval = -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objRecurringSettings.lockOptions = json.getString("lockOptions").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objRecurringSettings.setToIndefinite = json.getString("setToIndefinite").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Both period strings are handed over raw; splitting and selection happen inside
			// RecurringSettings.
			objRecurringSettings.setisselectedPc(json.getString("recurringPeriodOptions"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			objRecurringSettings.setisselectedPcSKU(json.getString("recurringPeriodsSKU"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return objRecurringSettings;

	}

	/**
	 * getString matches keys exactly, so the casing of SMSReceiptOn and recurringpaymentText must
	 * match the response; a key with different casing is treated as missing.
	 */
	public final SmsReceiptSettings parseSmsReceiptSettings(JSONArray settingsObj) {

		SmsReceiptSettings objSmsReceiptSettings = new SmsReceiptSettings();

		JSONObject json = new JSONObject();
		try {
			json = ((JSONObject) settingsObj.get(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objSmsReceiptSettings.smsReceiptOn = json.getString("SMSReceiptOn").equalsIgnoreCase("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objSmsReceiptSettings.singlePaymentText = json.getString("singlePaymentText");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			objSmsReceiptSettings.recurringPaymentText = json.getString("recurringpaymentText");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return objSmsReceiptSettings;
	}

	/**
	 * Walks the entries in array order and picks a branch by Key, compared ignoring case; unknown
	 * keys are ignored. Each entry has its own try, so a JSONException skips only that entry and
	 * later ones still apply. Because several branches write the same globals, the later entry
	 * wins, for example for environmentName, receiptSettings and the OrderMode record.
	 */
	public final void applySettings(JSONArray settingsObj, PreferenceStore preferenceStore) {

		for (int i = 0; i < settingsObj.length(); i++) {

			JSONObject json = new JSONObject();
			try {
				json = ((JSONObject) settingsObj.get(i));

				// The Key is read with get(...).toString(), so it is compared by its text; a
				// missing Key throws into the catch and the entry is skipped.
				if (json.get("Key").toString().equalsIgnoreCase("MerchantProfile")) {
					JSONArray value = json.getJSONArray("Value");
					// This sets environmentName straight from Mode without the "::" split of
					// applyOrderMode, so customPayments is untouched; whichever of this and
					// OrderMode comes later sets environmentName.
					SwiperAppUtils.environmentName = ((JSONObject) value.get(0)).getString("Mode");

				} else if (json.get("Key").toString().equalsIgnoreCase("GeneralSettings")) {
					// emailAddress is cleared and contact lookup preset to true before parsing, so
					// when the response lacks UserInfo or a valid contactlookup these defaults
					// apply instead of values from an earlier account.
					SwiperAppUtils.emailAddress = "";
					preferenceStore.saveBooleanInPreference(PreferenceStore.allowContactLookupKey + SwiperAppUtils.userAccount.getUserIDandAcc(), true);
					preferenceStore.commitPreference();
					app.payment.StoreSettings taxFlags = parseGeneralSettings(json.getJSONArray("Value"), preferenceStore);
					SwiperAppUtils.storeSettings = taxFlags;
					settingsStore.UpdateSettings("GenenralSettings", taxFlags.getStoreResponse());
				} else if (json.get("Key").toString().equalsIgnoreCase("AdditionalPaymentSettings")) {
					AdditionalPayment objAdditionalPayment = parseAdditionalPaymentSettings(json.getJSONArray("Value"));
					SwiperAppUtils.additionalPayment = objAdditionalPayment;
					// One AdditionalPayment is stored as two records, one from the contribution
					// fields and one from the surcharge fields.
					settingsStore.UpdateSettings("DefaultAdditionalContribution", objAdditionalPayment.getStoreResponseAddPay());
					settingsStore.UpdateSettings("DefaultAdditionalSurcharge", SwiperAppUtils.additionalPayment.getStoreResponseAddSur());

					if (SwiperAppUtils.additionalPayment.surchargeOn) {
						if (SwiperAppUtils.additionalPayment.surchargeItemOn) {
							// The SKU preference is written, committed and then read back into
							// additionalPayment, so additionalPayment reflects what was stored. When surcharge
							// is off, none of this runs and the old preference stays.
							preferenceStore.saveStringInPreference(PreferenceStore.skuKey + SwiperAppUtils.userAccount.getUserIDandAcc(), SwiperAppUtils.additionalPayment.getSItemValu());
						} else {
							preferenceStore.saveStringInPreference(PreferenceStore.skuKey + SwiperAppUtils.userAccount.getUserIDandAcc(), "");
						}

						preferenceStore.commitPreference();

						SwiperAppUtils.additionalPayment.setSItemDetails(preferenceStore.getStringFromPreference(PreferenceStore.skuKey + SwiperAppUtils.userAccount.getUserIDandAcc(), ""));
					}

				} else if (json.get("Key").toString().equalsIgnoreCase("DefaultProductSettings")) {
					TransactionItem selectedItem = parseDefaultItem(json.getJSONArray("Value"), preferenceStore);
					SwiperAppUtils.selectedItem = selectedItem;
					// The record is written before the emptiness check, so an empty default item
					// is still stored while SwiperAppUtils.selectedItem becomes null.
					settingsStore.UpdateSettings("DefaultTransactionItem", selectedItem.getStoreResopnse());

					if (SwiperAppUtils.selectedItem != null) {
						if (SwiperAppUtils.selectedItem.isEmptyObjectNew()) {
							SwiperAppUtils.selectedItem = null;
						}
					}
				} else if (json.get("Key").toString().equalsIgnoreCase("RecurringPaymentSettings")) {
					RecurringSettings objRecurringSettings = parseRecurringSettings(json.getJSONArray("Value"));

					SwiperAppUtils.recurringSettings = objRecurringSettings;
					settingsStore.UpdateSettings("DefaultRecurring", objRecurringSettings.getStoreResponserecurring());
				} else if (json.get("Key").toString().equalsIgnoreCase("EmailReceiptSettings")) {
					ReceiptSettings objReceiptSettings = parseEmailReceiptSettings(json.getJSONArray("Value"));
					SwiperAppUtils.receiptSettings = objReceiptSettings;
					settingsStore.UpdateSettings("ReceiptInformation", objReceiptSettings.getStoreResponse());
				} else if (json.get("Key").toString().equalsIgnoreCase("SMSReceiptSettings")) {
					SmsReceiptSettings objSmsReceiptSettings = parseSmsReceiptSettings(json.getJSONArray("Value"));
					SwiperAppUtils.smsReceiptSettings = objSmsReceiptSettings;
					settingsStore.UpdateSettings("SmsInfo", objSmsReceiptSettings.getStoreResponse());
				} else if (json.get("Key").toString().equalsIgnoreCase("PrintReceiptSettings")) {
					// Email and print entries share both the donationFilterSort object and the
					// ReceiptInformation record, so whichever comes later in the array writes the
					// combined state last.
					ReceiptSettings objReceiptSettings = parsePrintReceiptSettings(json.getJSONArray("Value"));
					SwiperAppUtils.receiptSettings = objReceiptSettings;
					settingsStore.UpdateSettings("ReceiptInformation", objReceiptSettings.getStoreResponse());
				} else if (json.get("Key").toString().equalsIgnoreCase("QuestionsAndTermsSettings")) {
					TermsSettings objTermsSettings = parseQuestionsAndTerms(json.getJSONArray("Value"));
					SwiperAppUtils.termsSettings = objTermsSettings;
					settingsStore.UpdateSettings("QuestionsAndTerms", objTermsSettings.getStoreResponse());
				} else if (json.get("Key").toString().equalsIgnoreCase("OrderMode")) {
					applyOrderMode(json.getString("Value"));
					// This branch and PaymentTypes both store getOrderModeWithPaymenttypes() under
					// the same OrderMode name, so the write from the later entry is the one kept.
					settingsStore.UpdateSettings("OrderMode", SwiperAppUtils.getOrderModeWithPaymenttypes());
				} else if (json.get("Key").toString().equalsIgnoreCase("PaymentTypes")) {
					getOrderModeCustomPayements(json.getJSONObject("Value"));
					settingsStore.UpdateSettings("OrderMode", SwiperAppUtils.getOrderModeWithPaymenttypes());
				} else if (json.get("Key").toString().equalsIgnoreCase("deviceName")) {

					SwiperAppUtils.readerType = json.getString("Value");
					// One reader name, matched ignoring case, is replaced by another before the
					// global and record are set; any other value is stored as received.
					if (SwiperAppUtils.readerType.equalsIgnoreCase("Swiper1-IV")) {
						SwiperAppUtils.readerType = "Swiper1-Bluetooth";

					}
					settingsStore.UpdateSettings("deviceName", SwiperAppUtils.readerType);
				} else if (json.get("Key").toString().equalsIgnoreCase("attendeeDisplay")) {
					// The display name goes to saveAttendeeDisplay, which turns it into an index
					// and stores only that index.
					String name = json.getString("Value");
					saveAttendeeDisplay(name, preferenceStore);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Entry point: reads the Settings array and applies it. When Settings is missing the array
	 * stays empty, applySettings runs no passes, and all globals, preferences and records keep
	 * their earlier values.
	 */
	public void parser(JSONObject json, PreferenceStore preferenceStore, String transactionBank) {
		JSONArray settings = new JSONArray();
		try {
			settings = json.getJSONArray("Settings");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		applySettings(settings, preferenceStore);

	}
}
