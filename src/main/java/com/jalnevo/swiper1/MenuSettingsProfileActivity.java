/*
 * Lets the user edit the merchant profile: pick Test or Production, toggle payment type 8 and
 * custom payments, and keep a list of custom payment names. initializes copies the shared
 * SwiperAppUtils state into this activity's fields (environment, customPayments, type8Enabled,
 * customPaymentEnabled), and the click handlers change only those copies. The save button writes
 * them back to SwiperAppUtils and stores an "OrderMode" string through SettingsDao before
 * finishing. refreshCustomPaymentList rebuilds the list rows after every add, edit or delete, and
 * isDuplicatePayment guards both the add and update paths. editIndex links a tapped row to the
 * next press of the add button.
 */
package com.jalnevo.swiper1;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Limits;
import app.SwiperAppUtils;
import app.database.SettingsDao;
import app.payment.SmsSettings;
import app.payment.TextHolder;

import java.util.Vector;

public class MenuSettingsProfileActivity extends BaseMenuActivity {

	public TextView merchantNameTitle, merchantNameView, cpAccountTitle, cpAccountView, modeTitle, paymentTypesTitle;
	public LinearLayout contentLayout, testOptionLayout, productionOptionLayout, paymentType1Layout, paymentType2Layout, paymentType3Layout, paymentType4Layout, paymentType5Layout, paymentType8Layout, paymentType9Layout, customPayViewLayout, customPaymentListLayout;
	public ImageView testCheckbox, productionCheckbox;

	public Button addButton;

	/**
	 * Overwritten with SwiperAppUtils.environmentName in initializes; the default only matters
	 * before that runs.
	 */
	public String environment = "Production";

	public Vector<TextHolder> customPayments = new Vector<TextHolder>();

	public EditText customPaymentInput;

	/**
	 * -1 means no row is being edited. A row tap sets it, and every add-button press or delete
	 * resets it to -1.
	 */
	public int editIndex = -1;
	/**
	 * Local copies of the two toggles, written back to SwiperAppUtils as the strings "true" or
	 * "false" on save.
	 */
	public boolean type8Enabled = false, customPaymentEnabled = false;

	@Override
	public void onStart() {
		isMenuActivity();
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void loadData() {

	}

	@Override
	public void initializes() {
		reloadOnResume = false;
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setText("Merchant Profile");

		saveChangesLayout.setVisibility(View.VISIBLE);
		saveButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String last4DigitOfPaymentTypes = "";

				// Persists only when environment is non-empty. finish() runs either way, so an
				// empty value closes the screen without saving.
				if (environment != null && !environment.equalsIgnoreCase("")) {

					SwiperAppUtils.eCheckStatus = ((type8Enabled ? "true" : "false"));
					SwiperAppUtils.customPaymentStatus = ((customPaymentEnabled ? "true" : "false"));
					SwiperAppUtils.customPayments = customPayments;

					// A change of environment, compared case-insensitively, forces isSwipeEnabled
					// back to true.
					if (!SwiperAppUtils.environmentName.equalsIgnoreCase(environment)) {
						SwiperAppUtils.isSwipeEnabled = true;
					}

					if (environment.equalsIgnoreCase("Production")) {
					} else {
					}

					SwiperAppUtils.environmentName = environment;

					// Joins the entry texts with ";;", for example ["Cash","Gift"] gives
					// "Cash;;Gift". An empty list leaves the empty string.
					if (SwiperAppUtils.customPayments.size() > 0) {

						if (SwiperAppUtils.customPayments.size() == 1) {
							last4DigitOfPaymentTypes = SwiperAppUtils.customPayments.get(0).text;
						} else {
							for (int i = 0; i < SwiperAppUtils.customPayments.size(); i++) {

								if (i == 0) {
									last4DigitOfPaymentTypes = SwiperAppUtils.customPayments.get(i).text;
								} else {
									last4DigitOfPaymentTypes = last4DigitOfPaymentTypes + ";;" + SwiperAppUtils.customPayments.get(i).text;

								}
							}
						}
					}

					SettingsDao settingsDao = new SettingsDao();
					// The two status strings are always "true" or "false" here, so only the last
					// part can be dropped. For example "Production", "true", "false", "Cash;;Gift"
					// gives "Production::true::false::Cash;;Gift".
					settingsDao.UpdateSettings("OrderMode", getOrderMode(SwiperAppUtils.environmentName, SwiperAppUtils.eCheckStatus, SwiperAppUtils.customPaymentStatus, last4DigitOfPaymentTypes));

				}

				finish();
			}
		});

		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));

		// With a null parent on inflate, sizing comes from the params passed to addView.
		contentLayout = (LinearLayout) layoutInflater.inflate(R.layout.activity_settings_profile_screen, null);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
		bodyLayout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		merchantNameTitle = (TextView) contentLayout.findViewById(R.id.tvMerchantNameTitle);
		merchantNameView = (TextView) contentLayout.findViewById(R.id.tvMerchantName);
		cpAccountTitle = (TextView) contentLayout.findViewById(R.id.tvCPAccountTitle);
		cpAccountView = (TextView) contentLayout.findViewById(R.id.tvCPAccount);
		modeTitle = (TextView) contentLayout.findViewById(R.id.tvModeTitle);

		// Option and payment-type rows are cast on the assumption that child 0 is an ImageView
		// checkbox and child 1 is a TextView label; a different child order in the layout fails at
		// these casts.
		testOptionLayout = (LinearLayout) contentLayout.findViewById(R.id.llTest);
		productionOptionLayout = (LinearLayout) contentLayout.findViewById(R.id.llProduction);
		testCheckbox = (ImageView) contentLayout.findViewById(R.id.ivTest);
		productionCheckbox = (ImageView) contentLayout.findViewById(R.id.ivProduction);

		merchantNameTitle.setTypeface(SwiperAppUtils.boldFont);
		merchantNameView.setTypeface(SwiperAppUtils.regularFont);
		cpAccountTitle.setTypeface(SwiperAppUtils.boldFont);
		cpAccountView.setTypeface(SwiperAppUtils.regularFont);
		modeTitle.setTypeface(SwiperAppUtils.boldFont);

		((TextView) testOptionLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		((TextView) productionOptionLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

		// Name and id are shown only when non-empty. Otherwise the layout's own text stays.
		if (SwiperAppUtils.userAccount != null && !SwiperAppUtils.userAccount.accountName.equalsIgnoreCase("")) {

			merchantNameView.setText(SwiperAppUtils.userAccount.accountName);
		}

		if (SwiperAppUtils.userAccount != null && !SwiperAppUtils.userAccount.accountId.equalsIgnoreCase("")) {

			cpAccountView.setText(SwiperAppUtils.userAccount.accountId);
		}

		// Any environment other than "Production", in any case, shows Test as checked. Only the
		// "on" image is set, so the other box keeps its layout default.
		if (!SwiperAppUtils.environmentName.equalsIgnoreCase("Production")) {
			testCheckbox.setBackgroundResource(R.drawable.checkbox_on);

		} else {
			productionCheckbox.setBackgroundResource(R.drawable.checkbox_on);
		}

		environment = SwiperAppUtils.environmentName;

		// The vector is new but its TextHolder elements are the same objects as in
		// SwiperAppUtils.customPayments. Editing an entry's text in place shows through the shared
		// list at once, while adds and removals affect only this copy until save.
		customPayments.clear();
		for (int i = 0; i < SwiperAppUtils.customPayments.size(); i++)
			customPayments.add(SwiperAppUtils.customPayments.get(i));

		// Any value other than "true" counts as off.
		type8Enabled = SwiperAppUtils.eCheckStatus.equalsIgnoreCase("true");
		customPaymentEnabled = SwiperAppUtils.customPaymentStatus.equalsIgnoreCase("true");

		// These two handlers change only the local environment and the checkbox images. Nothing is
		// stored until save.
		testOptionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				environment = "Test";
				testCheckbox.setBackgroundResource(R.drawable.checkbox_on);
				productionCheckbox.setBackgroundResource(R.drawable.checkbox_off);
			}
		});

		productionOptionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				environment = "Production";
				productionCheckbox.setBackgroundResource(R.drawable.checkbox_on);
				testCheckbox.setBackgroundResource(R.drawable.checkbox_off);
			}
		});

		paymentTypesTitle = (TextView) contentLayout.findViewById(R.id.tvPaymentTypes);
		paymentType1Layout = (LinearLayout) contentLayout.findViewById(R.id.llPaymentType1);
		paymentType2Layout = (LinearLayout) contentLayout.findViewById(R.id.llPaymentType2);
		paymentType3Layout = (LinearLayout) contentLayout.findViewById(R.id.llPaymentType3);
		paymentType4Layout = (LinearLayout) contentLayout.findViewById(R.id.llPaymentType4);
		paymentType5Layout = (LinearLayout) contentLayout.findViewById(R.id.llPaymentType5);

		LinearLayout paymentType6Layout = (LinearLayout) contentLayout.findViewById(R.id.llPaymentType6);
		LinearLayout paymentType7Layout = (LinearLayout) contentLayout.findViewById(R.id.llPaymentType7);

		paymentType8Layout = (LinearLayout) contentLayout.findViewById(R.id.llPaymentType8);
		paymentType9Layout = (LinearLayout) contentLayout.findViewById(R.id.llPaymentType9);

		paymentTypesTitle.setTypeface(SwiperAppUtils.boldFont);

		// Rows 1 to 5 become visible only when the matching account flag is "true". They get no
		// click listener here, so they are display-only.
		if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.amexEnabled.equalsIgnoreCase("true")) {
			paymentType4Layout.setVisibility(View.VISIBLE);
			((TextView) paymentType4Layout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		}

		if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.masterEnabled.equalsIgnoreCase("true")) {
			paymentType2Layout.setVisibility(View.VISIBLE);
			((TextView) paymentType2Layout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		}

		if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.visaEnabled.equalsIgnoreCase("true")) {
			paymentType1Layout.setVisibility(View.VISIBLE);
			((TextView) paymentType1Layout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		}

		if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.discoverEnabled.equalsIgnoreCase("true")) {
			paymentType3Layout.setVisibility(View.VISIBLE);
			((TextView) paymentType3Layout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		}

		if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.jcbEnabled.equalsIgnoreCase("true")) {
			paymentType5Layout.setVisibility(View.VISIBLE);
			((TextView) paymentType5Layout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
		}

		if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.achEnabled.equalsIgnoreCase("true")) {
			paymentType8Layout.setVisibility(View.VISIBLE);
			((TextView) paymentType8Layout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
		}

		// Unlike the other rows, row 9 is hidden explicitly when custom payments are not allowed.
		if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.customPaymentType.equalsIgnoreCase("true")) {
			paymentType9Layout.setVisibility(View.VISIBLE);
			((TextView) paymentType9Layout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
		} else {
			paymentType9Layout.setVisibility(View.GONE);
		}

		((TextView) paymentType9Layout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);

		paymentType8Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (type8Enabled) {
					type8Enabled = false;
					((ImageView) paymentType8Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
				} else {
					type8Enabled = true;
					((ImageView) paymentType8Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
				}

			}
		});

		// customPayViewLayout is assigned further down. That works because this listener only runs
		// on a click, after initializes has returned.
		paymentType9Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (customPaymentEnabled) {
					customPaymentEnabled = false;
					((ImageView) paymentType9Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
					customPayViewLayout.setVisibility(View.GONE);
				} else {
					customPaymentEnabled = true;
					((ImageView) paymentType9Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
					customPayViewLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		customPayViewLayout = (LinearLayout) contentLayout.findViewById(R.id.llCustomPayView);
		customPaymentListLayout = (LinearLayout) contentLayout.findViewById(R.id.llCustomPaymentList);
		customPaymentInput = (EditText) contentLayout.findViewById(R.id.etCustomPayment);
		addButton = (Button) contentLayout.findViewById(R.id.btnAddCustomPayment);

		SwiperAppUtils.getFilterProductName(customPaymentInput, Limits.questionMaxLength, "Qutions");

		// Like the earlier checks, userAccount is null-checked here.
		if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.customPaymentType.equalsIgnoreCase("true")) {
			// The add button gets a listener only when the account allows custom payments;
			// otherwise pressing it does nothing.
			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard(v);
					// Disabled at the start and re-enabled on every path at the end. Empty input
					// still falls through to the refresh and the editIndex reset, so any edit in
					// progress is dropped and the button label goes back to Add.
					addButton.setClickable(false);

					String customPaymentInputString = customPaymentInput.getText().toString().trim();

					if (customPaymentInputString == null || customPaymentInputString.equalsIgnoreCase("")) {
						showDialogMessageOK(null, getResources().getString(R.string.error_PlesseenteryourCustomPayment));
					} else {
						addButton.setClickable(true);
						// Update path. The duplicate check skips the edited row itself. With
						// ["Cash","Gift"], changing index 0 to "CASH" is accepted, but changing it
						// to "gift" matches index 1 and is rejected.
						if (editIndex != -1 && customPayments != null && customPayments.size() > editIndex) {
							if (!isDuplicatePayment(customPaymentInputString, editIndex)) {
								customPayments.get(editIndex).text = customPaymentInputString;
								editIndex = -1;
								customPaymentInput.setText("");
							} else {
								showDialogMessageOK(null, getResources().getString(R.string.error_CustomPaymentalreadyexist));
							}
						} else {
							// New entry: skipIndex -1 compares against every row.
							if (!isDuplicatePayment(customPaymentInputString, -1)) {
								TextHolder newPayment = new TextHolder();
								newPayment.text = customPaymentInputString;
								customPayments.add(newPayment);
								customPaymentInput.setText("");
							} else {
								showDialogMessageOK(null, getResources().getString(R.string.error_CustomPaymentalreadyexist));
							}
						}
					}

					addButton.setClickable(true);
					refreshCustomPaymentList();

					if (addButton.getText().toString().equalsIgnoreCase("Update")) {
						addButton.setText(getResources().getString(R.string.add));
					}
					editIndex = -1;
				}
			});

			// On startup the panel is shown and the list is built. The panel is then hidden again
			// if custom payments are off, and both checkbox images are set from the loaded state.
			customPaymentInput.requestFocus();
			refreshCustomPaymentList();
			customPayViewLayout.setVisibility(View.VISIBLE);

			if (type8Enabled) {
				((ImageView) paymentType8Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
			} else {
				((ImageView) paymentType8Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
			}

			if (customPaymentEnabled) {
				((ImageView) paymentType9Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
			} else {
				customPayViewLayout.setVisibility(View.GONE);
				((ImageView) paymentType9Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
			}
		} else {
			// Without custom-payment permission, only the type 8 checkbox is synced and the panel
			// stays hidden.
			customPayViewLayout.setVisibility(View.GONE);
			((ImageView) paymentType8Layout.getChildAt(0)).setBackgroundResource(type8Enabled ? R.drawable.checkbox_on : R.drawable.checkbox_off);
		}

	}

	/**
	 * Rebuilds every row from customPayments. Each row's text view and delete button carry their
	 * list position as a string tag, so the rows must be rebuilt after any removal to keep the
	 * tags matching positions.
	 */
	public final void refreshCustomPaymentList() {

		if (customPayments.size() == 0) {
			addButton.setText(getResources().getString(R.string.add));
		}

		customPaymentListLayout.removeAllViews();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, leaving a 3-pixel gap below each row.
		params.setMargins(0, 0, 0, 3);

		for (int i = 0; i < customPayments.size(); i++) {

			LinearLayout item = (LinearLayout) layoutInflater.inflate(R.layout.email_receipt_cell, null);
			TextView itemView = (TextView) item.findViewById(R.id.tvNotifyItem);
			Button deleteButton = (Button) item.findViewById(R.id.btnDelete);

			itemView.setTypeface(SwiperAppUtils.regularFont);

			itemView.setText(customPayments.get(i).text);

			itemView.setTag("" + i);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping a row loads its text into the input and relabels the button
					// "Update". The next add press then replaces that entry instead of appending.
					editIndex = Integer.parseInt(v.getTag().toString());

					if (customPayments != null && customPayments.size() > editIndex) {
						customPaymentInput.setText("" + customPayments.get(editIndex).text);
						customPaymentInput.requestFocus();
						customPaymentInput.setSelection(customPaymentInput.getText().length());
						addButton.setText("Update");
					}
				}
			});

			deleteButton.setTag("" + i);
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Integer.parseInt yields an int, so Vector.remove(int index) is chosen rather
					// than remove(Object). After the rebuild, removing index 0 of three rows makes
					// the former index 2 tagged "1".
					customPayments.remove(Integer.parseInt(v.getTag().toString()));
					editIndex = -1;
					customPaymentInput.setText("");
					refreshCustomPaymentList();
				}
			});

			customPaymentListLayout.addView(item, params);
		}
	}

	/**
	 * Compares case-insensitively against each entry except the one at skipIndex; -1 excludes
	 * none. Returns false for an empty list.
	 */
	public final boolean isDuplicatePayment(String payment, int skipIndex) {
		for (int i = 0; customPayments != null && i < customPayments.size(); i++) {

			if (payment.equalsIgnoreCase(customPayments.get(i).text) && skipIndex != i) {
				return true;
			}
		}
		return false;
	}

	// Joins the mode with each non-empty part, separated by "::"
	public String getOrderMode(String mode, String tips, String surcharge, String paymentMethod) {
		// For example mode "Test" with "false", "" and "Cash" gives "Test::false::Cash".
		String orderMode = mode;

		if (!tips.equalsIgnoreCase("")) {
			orderMode += "::" + tips;
		}

		if (!surcharge.equalsIgnoreCase("")) {
			orderMode += "::" + surcharge;
		}

		if (!paymentMethod.equalsIgnoreCase("")) {
			orderMode += "::" + paymentMethod;
		}

		return orderMode;
	}
}
