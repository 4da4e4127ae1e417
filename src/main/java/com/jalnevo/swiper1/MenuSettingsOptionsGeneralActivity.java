/*
 * Backs the general payment options screen. initializes binds the views, loads values from
 * SwiperAppUtils.storeSettings and preferences, and replays each saved value through performClick
 * so applyToggle sets the field and shows or hides the matching sub-row. Campaign picking starts
 * CampaignRequestTask on a worker thread, and CampaignResultHandler finishes on the UI thread;
 * results are read from the shared campaignInfoList and campaignForms caches. On save, the screen
 * closes at once, or after a country XML refresh when billing is on.
 */
package com.jalnevo.swiper1;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.CountryLoadListener;
import app.Endpoints;
import app.Limits;
import app.PreferenceStore;
import app.SwiperAppUtils;
import com.symevan.utils.NetUtils;
import app.database.CountryDao;
import app.database.SettingsDao;
import app.database.SyncLogDao;
import app.net.UrlStreamFetcher;
import app.parser.CountriesStatesHandler;
import app.payment.ConnectCampaignForm;
import app.payment.ConnectCampaignInfo;
import app.ui.ListPickerDialog;
import app.util.PaymentUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Screen for the general payment options. Toggle changes stay in this activity's fields and reach
 * the shared SwiperAppUtils.storeSettings only when saveSettings runs. It also acts as the
 * CountryLoadListener for the country list refresh.
 */
public class MenuSettingsOptionsGeneralActivity extends BaseMenuActivity implements
		CountryLoadListener {

	public Button taxOptionOnButton;
	public Button taxOptionOffButton;

	public Button taxDedOptionOnButton;
	public Button taxDedOptionOffButton;

	public Button requireSignatureOnButton;
	public Button requireSignatureOffButton;

	public Button addBillingOnButton;
	public Button addBillingOffButton;

	public Button preauthorizeOnButton;
	public Button preauthorizeOffButton;

	public EditText numberOfDaysInput;

	/**
	 * Toggle states written only by applyToggle. initializes overwrites the first five from
	 * storeSettings; campaignEnabled is set through the campaign button replay, and
	 * allowContactsLookupEnabled comes from preferences.
	 */
	public boolean taxOptionEnabled = false;
	public boolean taxDeductionEnabled = false;
	public boolean requireSignatureEnabled = true;
	public boolean addBillingEnabled = false;
	public boolean preauthorizeEnabled = false;

	public LinearLayout taxSelectionLayout;
	public LinearLayout signOverLayout;
	public LinearLayout numberOfDaysLayout;
	public LinearLayout settingsView;

	public TextView requireSignatureTitle;
	public TextView numberOfDaysTitle;

	public TextView taxOptionTitle;
	public TextView requireSignatureOverTitle;

	public TextView billingTitle;
	public TextView taxDedOptionTitle;
	public TextView taxPriceTitle;
	public TextView trackerTitle, trackerCount;

	public EditText taxPriceInput;
	public EditText requireSignatureOverInput;
	public EditText trackerInput;

	public Button campaignOnButton;
	public Button campaignOffButton;

	public TextView campaignTitle;

	public boolean campaignEnabled;
	public EditText defaultSkuInput;

	public TextView skuTitle;

	public LinearLayout skuLayout;

	/**
	 * Kept up to date by SignatureOverWatcher only; saveSettings stores the input's text, not this
	 * number.
	 */
	public double signatureOverAmount = 0;
	public TextView preauthorizeTitle;

	/**
	 * Source of the locally stored country update marker that startloadingcountries compares with
	 * the server's value.
	 */
	public SyncLogDao countryStore = new SyncLogDao();

	/**
	 * Opens the XML streams parsed by getcountriesandstates; a null stream makes that method
	 * return without parsing.
	 */
	public UrlStreamFetcher dataLoader = new UrlStreamFetcher();
	public LinearLayout connectCampaignLayout;
	public TextView connectCampaignText;
	/**
	 * Working copy of the chosen campaign, changed in place through setConnectCampaign. Code calls
	 * methods on its campaignId and campaignName directly, so both must be non-null from
	 * construction on.
	 */
	public ConnectCampaignInfo selectedCampaign = new ConnectCampaignInfo();
	public ConnectCampaignForm selectedCampaignForm = new ConnectCampaignForm();
	/**
	 * Null until initializes binds it near its end; CampaignResultHandler null-checks it for that
	 * reason. Showing or hiding the form choice is done on its parent LinearLayout, not on the
	 * view itself.
	 */
	public TextView connectCampaignFormText;
	public LinearLayout allowContactsLookupLayout;

	public Button allowContactsLookupOnButton;
	public Button allowContactsLookupOffButton;
	public boolean allowContactsLookupEnabled = true;
	public TextView allowContactsLookupTitle;

	/**
	 * Saved into storeSettings.skuOn. Nothing in this class changes it, so saving always writes true.
	 */
	public boolean contactsLookupFlag = true;

	/**
	 * Request data for campaign List and form list.
	 */
	public void connectCampaignRequest(String idValue) {
		// The loader shown here is hidden by CampaignResultHandler on the UI thread once the
		// worker finishes. A null idValue requests the campaign list; a campaign id requests that
		// campaign's forms.
		showLoader(getResources().getString(R.string.pleaseWaitLoading));
		new Thread(new CampaignRequestTask(this, idValue)).start();
	}

	/**
	 * Dialog for Campaign List and select campaign object.
	 * 
	 * @param infos
	 *            List of campaign object
	 */
	public final void showCampaignDialog(Vector<ConnectCampaignInfo> infos) {
		String campaignList = getResources().getString(R.string.campaignList);
		final ListPickerDialog listDialog = new ListPickerDialog(
				MenuSettingsOptionsGeneralActivity.this, campaignList, true);
		// When no campaign name is shown, the form text is cleared too, so a form name never stays
		// without its campaign.
		if (connectCampaignText.getText() != null
				&& connectCampaignText.getText().toString()
						.equalsIgnoreCase("")) {
			connectCampaignText.setText("");
			connectCampaignFormText.setText("");
		}
		listDialog.setSingleChoiceItems(infos, new ConnectCampaignInfo(),
				new ListPickerDialog.OnSelectListener() {
					@Override
					public void onClick(ListPickerDialog dialog, Object object) {
						if (object instanceof ConnectCampaignInfo) {
							ConnectCampaignInfo campaignInfo = (ConnectCampaignInfo) object;
							String campaignName = campaignInfo.campaignName;
							// A new campaign invalidates any form chosen for the previous one, so
							// the form selection is reset, its text cleared and its row hidden
							// before forms for the new campaign are considered.
							selectedCampaign.setConnectCampaign(campaignInfo);
							connectCampaignText.setText(campaignName);
							selectedCampaignForm
							.setConnectCampaignForm(new ConnectCampaignForm());
							connectCampaignFormText.setText("");
							((LinearLayout) connectCampaignFormText
									.getParent()).setVisibility(View.GONE);
							connectCampaignLayout.requestFocus();
							dialog.dismiss();

							// Forms are fetched only when the id is non-empty, is not already
							// cached in campaignForms, and the name lacks the "GiveBig:" prefix.
							// Otherwise the form row is shown only if the cached list is
							// non-empty.
							if (!selectedCampaign.campaignId
									.equalsIgnoreCase("")
									&& !SwiperAppUtils.campaignForms
									.containsKey(selectedCampaign.campaignId)
									&& !selectedCampaign.campaignName
									.startsWith("GiveBig:")) {
								// The fetch shows the loader, and CampaignResultHandler later
								// decides whether the form row becomes visible.
								connectCampaignRequest(selectedCampaign.campaignId);
							} else if (SwiperAppUtils.campaignForms
									.containsKey(selectedCampaign.campaignId)
									&& SwiperAppUtils.campaignForms.get(
											selectedCampaign.campaignId).size() > 0) {
								if (connectCampaignFormText != null)
									((LinearLayout) connectCampaignFormText
											.getParent()).setVisibility(View.VISIBLE);
							} else {
								if (connectCampaignFormText != null)
									((LinearLayout) connectCampaignFormText
											.getParent()).setVisibility(View.GONE);
							}

						}

					}
				}, false);
		listDialog.show();

	}

	/**
	 * Dialog for Campaign form list and select campaign form object.
	 * 
	 * @param infos
	 *            campaign form list
	 */
	public final void showCampaignFormDialog(Vector<ConnectCampaignForm> infos) {
		String campaignList = getResources().getString(
				R.string.campaignFormList);
		final ListPickerDialog listDialog = new ListPickerDialog(
				MenuSettingsOptionsGeneralActivity.this, campaignList, true);
		// No item is preselected; the chosen form lives only in selectedCampaignForm until
		// saveSettings copies it into storeSettings.
		listDialog.setSingleChoiceItems(infos, null,
				new ListPickerDialog.OnSelectListener() {
					@Override
					public void onClick(ListPickerDialog dialog, Object object) {
						if (object instanceof ConnectCampaignForm) {
							selectedCampaignForm
							.setConnectCampaignForm((ConnectCampaignForm) object);
							String campaignName = ((ConnectCampaignForm) object).campaignNameValue;
							connectCampaignFormText.setText(campaignName);
							dialog.dismiss();
						}

					}
				}, false);
		listDialog.show();
	}

	// called when user clicks an ON or OFF button
	public final void applyToggle(String tag, int option) {
		// Tags come from setOnclickListnerToGivenButtons as decimal strings, so parseInt succeeds
		// for them. A null or empty tag becomes 0, which matches no case and changes nothing.
		int tagIDs = tag == null || tag.equalsIgnoreCase("") ? 0 : Integer
				.parseInt(tag);
		// Option 0 comes from an ON button and 1 from an OFF button, so 0 maps to true.
		boolean optionEnable = option == 0;

		// Only tags 2, 3, 4, 6, 7, 8 and 9 are handled; these match the numbers passed to
		// setOnclickListnerToGivenButtons in initializes.
		switch (tagIDs) {
		// For "Require Signature"
		case 2:
			requireSignatureEnabled = optionEnable;
			// Turning signature on reveals the threshold row and moves focus into its amount
			// input; turning it off only collapses the row and keeps the typed amount.
			if (requireSignatureEnabled) {
				signOverLayout.setVisibility(View.VISIBLE);
				requireSignatureOverInput.requestFocus();
			} else
				signOverLayout.setVisibility(View.GONE);
			break;
			// For "Tax Option" Option
		case 3:
			taxOptionEnabled = optionEnable;
			if (taxOptionEnabled) {
				taxSelectionLayout.setVisibility(View.VISIBLE);
				taxPriceInput.requestFocus();
			} else
				taxSelectionLayout.setVisibility(View.GONE);
			break;
			// For "Tax Deduction" Option
		case 4:
			taxDeductionEnabled = optionEnable;
			break;
			// For " Billing " Option
		case 6:
			addBillingEnabled = optionEnable;
			break;
			// For "Pre-Authorization" Option
		case 7:
			preauthorizeEnabled = optionEnable;
			if (preauthorizeEnabled) {
				numberOfDaysLayout.setVisibility(View.VISIBLE);
				numberOfDaysInput.requestFocus();
				// Places the caret after any days value already present, so typing appends to it.
				numberOfDaysInput.setSelection(numberOfDaysInput.getText()
						.toString().length());

			} else
				numberOfDaysLayout.setVisibility(View.GONE);
			break;
			// For "CAMPAIGN" Option
		case 8:
			campaignEnabled = optionEnable;
			break;
		case 9:
			allowContactsLookupEnabled = optionEnable;
			break;
		}
	}

	public final void saveSettings() {

		// remove campaign values for new changes
		SwiperAppUtils.campaignInfo.setConnectCampaign(new ConnectCampaignInfo());
		SwiperAppUtils.campaignForm
		.setConnectCampaignForm(new ConnectCampaignForm());
		// store values into the shared settings object.
		SwiperAppUtils.storeSettings.signOn = requireSignatureEnabled;
		SwiperAppUtils.storeSettings.salesTaxOn = taxOptionEnabled;
		SwiperAppUtils.storeSettings.salesTaxDedOn = taxDeductionEnabled;
		SwiperAppUtils.storeSettings.skuOn = contactsLookupFlag;
		SwiperAppUtils.storeSettings.addBillingAddress = addBillingEnabled;
		SwiperAppUtils.storeSettings.preauthorization = preauthorizeEnabled;

		// Each text input follows the same rule: blank or whitespace-only text is stored as an
		// empty string, anything else is trimmed. For example, "  12.50 " is stored as "12.50".
		if (requireSignatureOverInput.getText().toString() == null
				|| requireSignatureOverInput.getText().toString().trim()
				.equalsIgnoreCase(""))
			SwiperAppUtils.storeSettings.requiredAmountForSignature = "";
		else
			SwiperAppUtils.storeSettings.requiredAmountForSignature = requireSignatureOverInput
			.getText().toString().trim();

		if (numberOfDaysInput.getText().toString() == null
				|| numberOfDaysInput.getText().toString().trim()
				.equalsIgnoreCase(""))
			SwiperAppUtils.storeSettings.preauthorizationNumberOfDays = "";
		else
			SwiperAppUtils.storeSettings.preauthorizationNumberOfDays = numberOfDaysInput
			.getText().toString().trim();

		if (defaultSkuInput.getText().toString() == null
				|| defaultSkuInput.getText().toString().trim()
				.equalsIgnoreCase(""))
			SwiperAppUtils.storeSettings.defaultSku = "";
		else
			SwiperAppUtils.storeSettings.defaultSku = defaultSkuInput.getText()
			.toString().trim();

		if (trackerInput.getText().toString() == null
				|| trackerInput.getText().toString().trim()
				.equalsIgnoreCase(""))
			SwiperAppUtils.storeSettings.tracker = "";
		else
			SwiperAppUtils.storeSettings.tracker = trackerInput.getText().toString()
			.trim();
		// Stored as text. initializes treats only "True", in any case, as on, so every other
		// stored value reads back as off.
		if (!campaignEnabled)
			SwiperAppUtils.storeSettings.campaign = "Fasle";
		else
			SwiperAppUtils.storeSettings.campaign = "True";
		// The selection is copied into storeSettings only here; picking a campaign in the dialog
		// alone leaves storeSettings unchanged.
		SwiperAppUtils.storeSettings.connectCampaign
		.setConnectCampaign(selectedCampaign);
		SwiperAppUtils.storeSettings.campaignForm
		.setConnectCampaignForm(selectedCampaignForm);
		// Blank becomes 0, which restoreFields treats as no value and leaves the tax field empty.
		// Otherwise the trimmed text is parsed, so "8.25" is stored as 8.25.
		if (taxPriceInput.getText().toString() == null
				|| taxPriceInput.getText().toString().trim()
				.equalsIgnoreCase(""))
			SwiperAppUtils.storeSettings.salesTaxAmount = 0;
		else
			SwiperAppUtils.storeSettings.salesTaxAmount = Double
			.parseDouble(taxPriceInput.getText().toString().trim());

		// The deduction amount is zeroed on every save regardless of the deduction toggle.
		SwiperAppUtils.storeSettings.salesTaxDedAmount = 0;

		// save values when user press save button
		SettingsDao settingsDao = new SettingsDao();
		// All of storeSettings is serialized through getStoreResponse and stored under this one key.
		settingsDao.UpdateSettings("GenenralSettings",
				SwiperAppUtils.storeSettings.getStoreResponse());
		
		// Contacts lookup is stored per user and account in preferences, not in storeSettings.
		preferences.saveBooleanInPreference(
				PreferenceStore.allowContactLookupKey
				+ SwiperAppUtils.userAccount.getUserIDandAcc(),
				allowContactsLookupEnabled);
		
		preferences.commitPreference();
	}

	/**
	 * Needs child 1 of signOverLayout to be a TextView; it receives the currency symbol as well as
	 * the regular font.
	 */
	public final void applyTypefaces() {
		requireSignatureTitle.setTypeface(SwiperAppUtils.boldFont);
		taxOptionTitle.setTypeface(SwiperAppUtils.boldFont);
		taxPriceTitle.setTypeface(SwiperAppUtils.regularFont);
		taxPriceInput.setTypeface(SwiperAppUtils.regularFont);
		requireSignatureOverTitle.setTypeface(SwiperAppUtils.regularFont);
		((TextView) signOverLayout.getChildAt(1))
		.setText(SwiperAppUtils.currencySymbol);
		((TextView) signOverLayout.getChildAt(1))
		.setTypeface(SwiperAppUtils.regularFont);
		requireSignatureOverInput.setTypeface(SwiperAppUtils.regularFont);
		taxDedOptionTitle.setTypeface(SwiperAppUtils.boldFont);
		billingTitle.setTypeface(SwiperAppUtils.boldFont);
		trackerTitle.setTypeface(SwiperAppUtils.boldFont);
		trackerCount.setTypeface(SwiperAppUtils.italicFont);
		trackerInput.setTypeface(SwiperAppUtils.regularFont);
		campaignTitle.setTypeface(SwiperAppUtils.boldFont);
		skuTitle.setTypeface(SwiperAppUtils.boldFont);
		defaultSkuInput.setTypeface(SwiperAppUtils.regularFont);
		preauthorizeTitle.setTypeface(SwiperAppUtils.boldFont);
		numberOfDaysTitle.setTypeface(SwiperAppUtils.regularFont);
		numberOfDaysInput.setTypeface(SwiperAppUtils.regularFont);
	}

	/**
	 * Runs after the toggle replay in initializes and sets several inputs again, so its values are
	 * the ones left on screen. "No" and "(Null)" in the signature amount are treated like an empty
	 * value and leave the input untouched.
	 */
	public final void restoreFields() {
		if (!SwiperAppUtils.storeSettings.requiredAmountForSignature
				.equalsIgnoreCase("")
				&& !SwiperAppUtils.storeSettings.requiredAmountForSignature
				.equalsIgnoreCase("No")
				&& !SwiperAppUtils.storeSettings.requiredAmountForSignature
				.equalsIgnoreCase("(Null)"))
			requireSignatureOverInput.setText(""
					+ SwiperAppUtils.storeSettings.requiredAmountForSignature);

		// A stored amount of 0 means unset, so the field stays empty instead of showing a
		// formatted zero.
		if (SwiperAppUtils.storeSettings.salesTaxAmount != 0)
			taxPriceInput.setText(SwiperAppUtils
					.getStringFormat2Str(SwiperAppUtils.storeSettings.salesTaxAmount));
		defaultSkuInput.setText("" + SwiperAppUtils.storeSettings.defaultSku);
		trackerInput.setText("" + SwiperAppUtils.storeSettings.tracker);
		if (!SwiperAppUtils.storeSettings.preauthorizationNumberOfDays
				.equalsIgnoreCase(""))
			numberOfDaysInput
			.setText(SwiperAppUtils.storeSettings.preauthorizationNumberOfDays);

	}

	/**
	 * Mode 1 parses the about-countries XML with a "forabout" handler, and only this mode
	 * registers the activity as the handler's listener. Mode 2 parses the full country XML with a
	 * "forcountries" handler. Any other value does nothing. A null stream returns silently, and
	 * IO, parser setup and SAX errors are printed and not rethrown, so the caller carries on
	 * either way.
	 */
	public void getcountriesandstates(int forcountries) {

		try {
			InputStream stream;
			if (forcountries == 1) {
				stream = dataLoader.getDataFromURL(Endpoints.countriesAboutXmlUrl);
				// Create a new CountriesHandler (sax handler)
				CountriesStatesHandler handler = new CountriesStatesHandler(
						this, "forabout");
				handler.SetCountriesStateslistener(this);
				if (stream == null) {
					return;
				}
				// The parse is namespace-aware, and the handler receives SAX events as the stream
				// is read; nothing is returned from the parse itself.
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();

				// Get the XMLReader of the SAXParser we created
				XMLReader xr = sp.getXMLReader();
				// Apply the handler to the XML-Reader
				xr.setContentHandler(handler);

				// Create an InputSource from the stream and parse it
				xr.parse(new InputSource(stream));
			} else if (forcountries == 2) {
				stream = dataLoader.getDataFromURL(Endpoints.countriesXmlUrl);
				CountriesStatesHandler handler = new CountriesStatesHandler(
						this, "forcountries");
				Log.e("started", "countries");
				if (stream == null) {
					return;
				}
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp;

				sp = spf.newSAXParser();

				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(stream));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	// Class for handle when user change signature over input
	public class SignatureOverWatcher implements TextWatcher {
		public View view;

		public SignatureOverWatcher(View params) {
			this.view = params;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Validates the signature threshold after every edit. Each setText here fires this
			// watcher again with the corrected text, and setting "" re-enters with an empty
			// string, which skips the whole block.
			String string;
			string = s.toString();
			switch (view.getId()) {
			case R.id.etRequireSignatureOver:
				if (string != null && !string.equalsIgnoreCase("")) {
					// A lone "." cannot be parsed, so it is cleared and the amount reset to 0.
					if (string.equalsIgnoreCase(".")) {
						((EditText) view).setText("");
						signatureOverAmount = 0;
						string = "";
					} else if (!string.equalsIgnoreCase("No"))
						signatureOverAmount = Double.parseDouble(string);

					// "0.00" is cleared as well, so a zero threshold shows as an empty field.
					if (string.equalsIgnoreCase("0.00")) {
						((EditText) view).setText("");
						signatureOverAmount = 0;
						string = "";
					}
					// The dot is swapped for a comma before splitting because split takes a
					// regular expression. Digits beyond two decimals are cut, not rounded.
					if (string.contains(".")) {
						String result = string.replace(".", ",");
						String[] nums = result.split(",");
						// Example: "12.349" becomes 12.34, and "12.305" gives 12.30, which is
						// written back as "12.3" because the double is turned into text directly.
						if (nums.length > 1 && nums[1].length() > 2) {
							signatureOverAmount = Double.parseDouble(nums[0]
									+ "." + nums[1].substring(0, 2));
							((EditText) view).setText("" + signatureOverAmount);
							((EditText) view)
							.setSelection(((EditText) view).getText()
									.length());
						}
					}

					// Amounts above Limits.maxAmount are capped to that value and rewritten
					// with two decimals.
					if (signatureOverAmount > Limits.maxAmount) {
						// Capped text uses getTwoDecimalPlacesValue, unlike the truncation path
						// above.
						signatureOverAmount = Limits.maxAmount;
						((EditText) view).setText(""
								+ SwiperAppUtils
								.getTwoDecimalPlacesValue(signatureOverAmount));
						((EditText) view).setSelection(((EditText) view)
								.getText().length());
					}
				}
				((EditText) view)
				.setSelection(((EditText) view).getText().length());

				break;

			default:
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	/**
	 * Compares the server's last-update value with the one stored locally. A difference triggers
	 * the full country parse (mode 2), and equal values hide the loader and close the screen. A
	 * null or empty server value, or a null local value, does nothing, and the loader stays as it
	 * was.
	 */
	@Override
	public void startloadingcountries(String lastupdated) {
		// Check when last update in local database and on server.....
		String updateCountries = "";
		updateCountries = countryStore.Selectcountriesupdate();

		if (lastupdated != null && !lastupdated.equalsIgnoreCase("")
				&& updateCountries != null) {
			if (!updateCountries.equalsIgnoreCase(lastupdated)) {
				getcountriesandstates(2);
			} else {
				hideLoader();
				finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same condition as after picking a campaign, so a selection whose forms are not
		// yet cached is requested again each time the screen resumes.
		if (!selectedCampaign.campaignId.equalsIgnoreCase("")
				&& !SwiperAppUtils.campaignForms.containsKey(selectedCampaign.campaignId)
				&& !selectedCampaign.campaignName.startsWith("GiveBig:")) {
			connectCampaignRequest(selectedCampaign.campaignId);
		}
	}

	@Override
	public void initializes() {
		reloadOnResume = false;
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		String title = getResources().getString(
				R.string.menu_settings_AdditionalOptions_General);
		subTitleView.setText(title);
		super.saveChangesLayout.setVisibility(View.VISIBLE);
		// Saving always writes settings first; the screen then closes directly or after the
		// billing country refresh below.
		saveButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();

				// With billing on, the country data is refreshed on a background thread before the
				// screen closes. countries is then reloaded from the database that the parse
				// fills.
				if (addBillingEnabled) {
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							// The whole sequence runs in order on one worker: parse, reload
							// countries from CountryDao, hide the loader, close.
							showLoader("Please wait");
							getcountriesandstates(1);
							SwiperAppUtils.countries = new CountryDao()
							.SelectAll();
							hideLoader();
							finish();
						}
					});
					thread.start();
				} else {
					finish();
				}
			}
		});
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
		settingsView = (LinearLayout) layoutInflater.inflate(
				R.layout.activity_settings_options_general_screen, null);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
		bodyLayout.addView(settingsView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));

		signOverLayout = (LinearLayout) settingsView
				.findViewById(R.id.llSignOver);
		numberOfDaysLayout = (LinearLayout) settingsView
				.findViewById(R.id.llnumberofdays);
		taxSelectionLayout = (LinearLayout) settingsView
				.findViewById(R.id.llTaxSelection);
		skuLayout = (LinearLayout) settingsView.findViewById(R.id.llSku);
		taxOptionOnButton = (Button) settingsView
				.findViewById(R.id.btnTaxOption_ON);
		taxOptionOffButton = (Button) settingsView
				.findViewById(R.id.btnTaxOption_OFF);

		requireSignatureOnButton = (Button) settingsView
				.findViewById(R.id.btnRequireSignature_ON);
		requireSignatureOffButton = (Button) settingsView
				.findViewById(R.id.btnRequireSignature_OFF);

		taxDedOptionOnButton = (Button) settingsView
				.findViewById(R.id.btnTaxDedOption_ON);
		taxDedOptionOffButton = (Button) settingsView
				.findViewById(R.id.btnTaxDedOption_OFF);

		requireSignatureTitle = (TextView) settingsView
				.findViewById(R.id.RequireSignatureTitle);
		numberOfDaysTitle = (TextView) settingsView
				.findViewById(R.id.numberofdaysTitle);
		taxOptionTitle = (TextView) settingsView
				.findViewById(R.id.TaxOptionTitle);
		campaignOnButton = (Button) settingsView
				.findViewById(R.id.btnCampaign_ON);
		campaignOffButton = (Button) settingsView
				.findViewById(R.id.btnCampaign_OFF);

		addBillingOnButton = (Button) settingsView
				.findViewById(R.id.btnAddbilling_ON);
		addBillingOffButton = (Button) settingsView
				.findViewById(R.id.btnAddbilling_OFF);

		preauthorizeOnButton = (Button) settingsView
				.findViewById(R.id.btnPreauthorize_ON);
		preauthorizeOffButton = (Button) settingsView
				.findViewById(R.id.btnPreauthorize_OFF);

		requireSignatureOverTitle = (TextView) settingsView
				.findViewById(R.id.RequireSignatureOverTitle);
		skuTitle = (TextView) settingsView.findViewById(R.id.tvSkuTitle);
		requireSignatureOverInput = (EditText) settingsView
				.findViewById(R.id.etRequireSignatureOver);
		numberOfDaysInput = (EditText) settingsView
				.findViewById(R.id.etNumberofdays);
		taxPriceInput = (EditText) settingsView.findViewById(R.id.etTaxPrice);
		defaultSkuInput = (EditText) settingsView
				.findViewById(R.id.etDefaultSku);
		trackerInput = (EditText) settingsView.findViewById(R.id.etTracker);

		billingTitle = (TextView) settingsView
				.findViewById(R.id.tvBillingtitle);
		taxDedOptionTitle = (TextView) settingsView
				.findViewById(R.id.TaxDedOptionTitle);
		taxPriceTitle = (TextView) settingsView.findViewById(R.id.tvTxtpriceTitle);
		trackerTitle = (TextView) settingsView.findViewById(R.id.tvTrackerTitle);
		trackerCount = (TextView) settingsView.findViewById(R.id.tvTrackerCount);

		campaignTitle = (TextView) settingsView
				.findViewById(R.id.tvCampaignTitle);
		preauthorizeTitle = (TextView) settingsView
				.findViewById(R.id.tvpreauthorizetitle);

		allowContactsLookupLayout = // Allow Contacts lookup
				(LinearLayout) settingsView.findViewById(R.id.llAllowContactsLookup);
		allowContactsLookupOffButton = (Button) settingsView.findViewById(R.id.btnAllowContactsLookup_OFF);
		allowContactsLookupOnButton = (Button) settingsView.findViewById(R.id.btnAllowContactsLookup_ON);
		allowContactsLookupTitle = (TextView) settingsView.findViewById(R.id.tvAllowContactsLookuptitle);

		allowContactsLookupTitle.setTypeface(SwiperAppUtils.boldFont);

		// Wired before the preference read so that the performClick replay below reaches
		// applyToggle and swaps the button images.
		setOnclickListnerToGivenButtons(allowContactsLookupOnButton, allowContactsLookupOffButton, 9);
		// Read from preferences under a key built from allowContactLookupKey plus the user and
		// account id, defaulting to true. This matches the key saveSettings writes.
		allowContactsLookupEnabled = preferences.getbooleanFromPreference
				(PreferenceStore.allowContactLookupKey+SwiperAppUtils.userAccount.getUserIDandAcc(),true); // get value from shared preferences

		// The contacts lookup row is shown only when both instanceUrl and authCode of the current
		// account are non-empty.
		if (!SwiperAppUtils.userAccount.instanceUrl.equalsIgnoreCase("") && !SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("")) {
			allowContactsLookupLayout.setVisibility(View.VISIBLE);
		}else{
			allowContactsLookupLayout.setVisibility(View.GONE);
		}

		// performClick updates the button images and passes the same value back through
		// applyToggle with tag 9.
		if (allowContactsLookupEnabled)
			allowContactsLookupOnButton.performClick();
		else
			allowContactsLookupOffButton.performClick();

		requireSignatureOverInput
				.addTextChangedListener(new SignatureOverWatcher(
						requireSignatureOverInput));

		SwiperAppUtils.getFilterProductName(defaultSkuInput,
				Limits.skuMaxLength, "sku");

		PaymentUtils.filtertoedittext(trackerInput,
				trackerCount, Limits.trackerMaxLength, "tracker");

		PaymentUtils.getFilterNumber(taxPriceInput);

		requireSignatureOverInput.setHint("Enter " + SwiperAppUtils.currencySymbol + " amount");
		// The tax input gets both the number filter above and an AmountTextWatcher.
		taxPriceInput.addTextChangedListener(new app.util.AmountTextWatcher(taxPriceInput));

		// All toggle pairs must be wired before the performClick replay below, or the clicks would
		// neither change button images nor reach applyToggle.
		setOnclickListnerToGivenButtons(requireSignatureOnButton,
				requireSignatureOffButton, 2);
		setOnclickListnerToGivenButtons(taxOptionOnButton, taxOptionOffButton,
				3);
		setOnclickListnerToGivenButtons(taxDedOptionOnButton,
				taxDedOptionOffButton, 4);
		setOnclickListnerToGivenButtons(addBillingOnButton, addBillingOffButton, 6);
		setOnclickListnerToGivenButtons(preauthorizeOnButton,preauthorizeOffButton, 7);
		setOnclickListnerToGivenButtons(campaignOnButton,campaignOffButton, 8);

		// Fields are loaded here, and the clicks below set the same values again while also
		// showing or hiding sub-rows such as signOverLayout.
		taxDeductionEnabled = SwiperAppUtils.storeSettings.salesTaxDedOn;
		taxOptionEnabled = SwiperAppUtils.storeSettings.salesTaxOn;
		requireSignatureEnabled = SwiperAppUtils.storeSettings.signOn;
		addBillingEnabled = SwiperAppUtils.storeSettings.addBillingAddress;
		preauthorizeEnabled = SwiperAppUtils.storeSettings.preauthorization;

		// The amount is filled in before the signature click, so the focus that an ON click gives
		// the input lands on the existing text.
		if (!SwiperAppUtils.storeSettings.requiredAmountForSignature
				.equalsIgnoreCase("")
				&& !SwiperAppUtils.storeSettings.requiredAmountForSignature
				.equalsIgnoreCase("No")
				&& !SwiperAppUtils.storeSettings.requiredAmountForSignature
				.equalsIgnoreCase("(Null)"))
			requireSignatureOverInput
					.setText(SwiperAppUtils.storeSettings.requiredAmountForSignature);

		if (SwiperAppUtils.storeSettings.signOn)
			requireSignatureOnButton.performClick();
		else
			requireSignatureOffButton.performClick();

		if (SwiperAppUtils.storeSettings.salesTaxOn)
			taxOptionOnButton.performClick();
		else
			taxOptionOffButton.performClick();

		if (SwiperAppUtils.storeSettings.salesTaxDedOn)
			taxDedOptionOnButton.performClick();
		else
			taxDedOptionOffButton.performClick();

		if (!SwiperAppUtils.storeSettings.defaultSku.equalsIgnoreCase(""))
			defaultSkuInput.setText(SwiperAppUtils.storeSettings.defaultSku);

		// The SKU row is always visible; no toggle controls it.
		skuLayout.setVisibility(View.VISIBLE);

		if (SwiperAppUtils.storeSettings.addBillingAddress)
			addBillingOnButton.performClick();
		else
			addBillingOffButton.performClick();

		if (SwiperAppUtils.storeSettings.preauthorization)
			preauthorizeOnButton.performClick();
		else
			preauthorizeOffButton.performClick();

		if (!SwiperAppUtils.storeSettings.preauthorizationNumberOfDays
				.equalsIgnoreCase(""))
			numberOfDaysInput
					.setText(SwiperAppUtils.storeSettings.preauthorizationNumberOfDays);

		// Only "True", in any case, turns the campaign toggle on; an empty or any other stored
		// value clicks OFF.
		if (!SwiperAppUtils.storeSettings.campaign.equalsIgnoreCase("")
				&& SwiperAppUtils.storeSettings.campaign.equalsIgnoreCase("True")) {
			campaignOnButton.performClick();

		} else {
			campaignOffButton.performClick();
		}

		applyTypefaces();
		restoreFields();

		// The campaign views are bound only here, after the toggles. Any earlier code that touched
		// them would find them null.
		connectCampaignLayout = (LinearLayout) settingsView
				.findViewById(R.id.llConnectCampaignViewGS);
		connectCampaignText = (TextView) settingsView
				.findViewById(R.id.tvConnectCampaignGS);
		connectCampaignFormText = (TextView) settingsView
				.findViewById(R.id.tvConnectCampaignFormGS);

		connectCampaignText.setTypeface(SwiperAppUtils.regularFont);
		connectCampaignFormText.setTypeface(SwiperAppUtils.regularFont);
		((TextView) ((LinearLayout) connectCampaignText.getParent())
				.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
		((TextView) ((LinearLayout) connectCampaignText.getParent())
				.getChildAt(2)).setTypeface(SwiperAppUtils.regularFont);
		((TextView) ((LinearLayout) connectCampaignFormText.getParent())
				.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);

		// Seeds the working selection from saved settings only if none is held yet. Example: first
		// open with a saved campaign id "a" copies it and resets the form; the next block then
		// restores the saved form because the form id is now empty.
		if (selectedCampaign.campaignId.equalsIgnoreCase("")
				&& !SwiperAppUtils.storeSettings.connectCampaign.campaignId
				.equalsIgnoreCase("")) {
			selectedCampaign
					.setConnectCampaign(SwiperAppUtils.storeSettings.connectCampaign);
			selectedCampaignForm.setConnectCampaignForm(new ConnectCampaignForm());
		}

		if (selectedCampaignForm.formId.equalsIgnoreCase("")
				&& !SwiperAppUtils.storeSettings.campaignForm.formId
				.equalsIgnoreCase(""))
			selectedCampaignForm
					.setConnectCampaignForm(SwiperAppUtils.storeSettings.campaignForm);

		// A form name shows its row here, but the block below may hide it again when that
		// campaign's forms are not cached.
		if (!selectedCampaignForm.campaignNameValue.equalsIgnoreCase("")) {
			connectCampaignFormText
					.setText(selectedCampaignForm.campaignNameValue);
			((LinearLayout) connectCampaignFormText.getParent()).setVisibility(View.VISIBLE);

		}

		// With a campaign selected, the form row is visible only if a non-empty form list is
		// cached under its id; with none selected, the row is hidden.
		if (!selectedCampaign.campaignId.equalsIgnoreCase("")) {
			connectCampaignText.setText(selectedCampaign.campaignName);
			if (SwiperAppUtils.campaignForms.containsKey
					(selectedCampaign.campaignId)
					&& SwiperAppUtils.campaignForms.get(
							selectedCampaign.campaignId).size() > 0) {
				((LinearLayout) connectCampaignFormText.getParent())
						.setVisibility(View.VISIBLE);
			} else {
				((LinearLayout) connectCampaignFormText.getParent())
						.setVisibility(View.GONE);
			}
		} else {
			((LinearLayout) connectCampaignFormText.getParent()).setVisibility(View.GONE);
		}

		// A cached non-empty campaign list opens the picker without a request; otherwise a list
		// request is sent when the network is available, or a no-network message is shown.
		connectCampaignText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (SwiperAppUtils.campaignInfoList != null
						&& SwiperAppUtils.campaignInfoList.size() > 0)
					showCampaignDialog(SwiperAppUtils.campaignInfoList);
				else {
					if (NetUtils.isNetworkAvailable(MenuSettingsOptionsGeneralActivity.this)) {
						connectCampaignRequest(null);
					} else
						showDialogMessageOK(
								null,
								MenuSettingsOptionsGeneralActivity.this
								.getResources().getString(
										R.string.noNetworkMsg));

				}
			}

		});
		// Opens the form picker only when forms are cached for the current campaign; otherwise the
		// tap does nothing.
		connectCampaignFormText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SwiperAppUtils.campaignForms
						.containsKey(selectedCampaign.campaignId)) {
					showCampaignFormDialog(SwiperAppUtils.campaignForms
							.get(selectedCampaign.campaignId));
				}
			}
		});

	}

	@Override
	public void onStart() {
		isMenuActivity();
		super.onStart();
	}

	/**
	 * Both buttons of a pair carry the same numeric tag. Each listener reads the tag from the
	 * clicked view and passes 0 for ON or 1 for OFF to applyToggle, after swapping the two
	 * buttons' images.
	 */
	public void setOnclickListnerToGivenButtons(final Button onButton,
			final Button offButton, int a) {
		onButton.setTag("" + a);
		offButton.setTag("" + a);
		onButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButton.setBackgroundResource(R.drawable.on_icon);
				offButton.setBackgroundResource(R.drawable.onoff_sapce);
				applyToggle(v.getTag().toString(), 0);
			}
		});
		offButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButton.setBackgroundResource(R.drawable.onoff_sapce);
				offButton.setBackgroundResource(R.drawable.off_icon);
				applyToggle(v.getTag().toString(), 1);
			}
		});
	}

	@Override
	public void loadData() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
