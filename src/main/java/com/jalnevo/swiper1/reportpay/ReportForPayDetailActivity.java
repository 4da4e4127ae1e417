/*
 * Shows the completed transactions as swipeable detail pages, one per transaction, and lets the
 * user start a charge from a page. initializes reads a starting index from the launching intent
 * and inflates the pager layout into the base activity's middle area. It then binds a
 * ReportPagerAdapter to the shared SwiperAppUtils.completedTransactions vector. The adapter builds
 * each page on demand: signature, recurring text, custom answers, an order summary built row by
 * row, and customer and payment fields. The position field is shared state: the arrow buttons
 * change it and move the pager, while selectedViewPosition and setViewPosition set it and
 * recompute arrow visibility against the same vector.
 */
package com.jalnevo.swiper1.reportpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.ManualEntryICActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.customviews.ScrollViewPage;
import com.jalnevo.swiper1.objects.TransactionObject;

import java.util.Vector;

import app.CacheDirectory;
import app.SwiperAppUtils;
import app.ui.ViewPositionListener;

/**
 * Shows the details of the report transactions page by page, with an option to
 * charge the card of a transaction.
 */
public class ReportForPayDetailActivity extends BaseMenuActivity implements ViewPositionListener {

	/**
	 * Index of the page currently shown; it is seeded from the intent extra and then kept in step
	 * by the arrow listeners and the two position callbacks.
	 */
	public int position = 0;

	/**
	 * Adapter over SwiperAppUtils.completedTransactions; it is created in initializes before the
	 * arrows are wired.
	 */
	public ReportPagerAdapter adapter;

	public LinearLayout pageView;

	public ScrollViewPage scrollViewPage;

	public Button leftArrowButton, rightArrowButton;

	/**
	 * Bar holding the arrows; refreshListView hides it when there is exactly one transaction, so
	 * it must be assigned before that call.
	 */
	public LinearLayout titleBar;

	/**
	 * Called by BaseMenuActivity to build the screen; the steps run in order because the adapter's
	 * refreshListView needs titleBar, and setViewPosition needs both arrow buttons to exist.
	 */
	@Override
	public void initializes() {

		reloadOnResume = false;
		helpButton.setVisibility(View.INVISIBLE);
		// The help button is hidden and its click does nothing.
		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Back leaves this screen for the transaction list by starting
		// TransactionReportForPayActivity and finishing this one; onBackPressed routes through the
		// same click.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				{
					Intent transactionsListReceipt = new Intent(ReportForPayDetailActivity.this,
							TransactionReportForPayActivity.class);
					startActivity(transactionsListReceipt);
					finish();

				}
			}
		});
		// The extra is read as a String and parsed, so "2" opens the third page. A missing bundle
		// or extra, or non-numeric text, lands in the empty catch and leaves position at 0.
		try {
			Bundle itemPos = getIntent().getExtras();
			position = Integer.parseInt(itemPos.getString("itemPosition"));
		} catch (Exception e) {
		}

		// The CacheDirectory instance is not kept; only its construction runs here.
		new CacheDirectory(ReportForPayDetailActivity.this);
		btnBack.setVisibility(View.VISIBLE);

		// The base scroll area is hidden and the middle layout is shown, so the pager page fills
		// the screen space.
		mainScrollView.setVisibility(View.GONE);

		middleLayout.setVisibility(View.VISIBLE);

		pageView = (LinearLayout) layoutInflater.inflate(R.layout.menu_item_detail_viewpage, null);
		middleLayout.addView(pageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		middleLayout.setBackgroundColor(getResources().getColor(R.color.gray));
		titleBar = (LinearLayout) pageView.findViewById(R.id.llArrowTitlebar);

		scrollViewPage = (ScrollViewPage) pageView.findViewById(R.id.foodItemsGallery);
		// The adapter and the arrow logic read the same shared vector, so page count and arrow
		// bounds agree as long as the vector is not replaced elsewhere.
		adapter = new ReportPagerAdapter(SwiperAppUtils.completedTransactions);
		leftArrowButton = (Button) findViewById(R.id.btnLeftArrow);
		rightArrowButton = (Button) findViewById(R.id.btnRightArrow);
		TextView centerTitleView = (TextView) findViewById(R.id.tvCenterTitle);
		// Sets the same vector again, toggles the arrow bar for the single-transaction case and
		// notifies the pager before it gets the adapter.
		adapter.refreshListView(SwiperAppUtils.completedTransactions);
		setupArrowListeners();
		scrollViewPage.setFadingEdgeLength(0);
		// Registers this activity as the ViewPositionListener, whose selectedViewPosition callback
		// updates position and the arrows.
		scrollViewPage.setListener(this);
		scrollViewPage.setAdapter(adapter);
		// setCurrentItem moves the pager to the page, and setViewPosition then sets matching arrow
		// visibility, since setupArrowListeners ran before the intent position was applied to the
		// pager.
		scrollViewPage.setCurrentItem(position);
		pageView.setVisibility(View.VISIBLE);
		setViewPosition(position);

	}

	/**
	 * Builds one ScrollView page per transaction; pages are added to and removed from the
	 * ViewPager container directly.
	 */
	public class ReportPagerAdapter extends PagerAdapter {
		public Vector<TransactionObject> transactions = null;

		public ReportPagerAdapter(Vector<TransactionObject> transactionsList) {
			transactions = transactionsList;
		}

		/**
		 * Reverses instantiateItem by removing the ScrollView that method returned; the container
		 * is cast to ViewPager.
		 */
		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((ScrollView) view);

		}

		/**
		 * A null list gives zero pages instead of failing.
		 */
		@Override
		public int getCount() {
			if (transactions != null)

				return transactions.size();
			return 0;
		}

		/**
		 * Inflates a fresh detail layout, fills it from the transaction at this index, and adds it
		 * to the pager. Each section is shown only when its source field is non-empty. A null
		 * transaction leaves the layout as inflated, with only the charge button set up.
		 */
		@Override
		public Object instantiateItem(View collection, int position) {

			final TransactionObject transactionObject = transactions.get(position);

			ScrollView view = (ScrollView) layoutInflater.inflate(R.layout.transaction_detail_report_pay, null);

			LinearLayout llNotificationView = (LinearLayout) view.findViewById(R.id.llNotificationView);
			LinearLayout llRecurringView = (LinearLayout) view.findViewById(R.id.llRecurringView);
			LinearLayout llSignature = (LinearLayout) view.findViewById(R.id.llSignature);
			LinearLayout llOrderSummary = (LinearLayout) view.findViewById(R.id.llOrderSummaryDetails);
			TextView tvOrdertitle = (TextView) view.findViewById(R.id.tvOrderSummary);
			tvOrdertitle.setTypeface(SwiperAppUtils.boldFont);
			Button btnChargeThisCard = (Button) view.findViewById(R.id.btnChargeThisCard);
			btnChargeThisCard.setTypeface(SwiperAppUtils.boldFont);
			btnChargeThisCard.setVisibility(View.VISIBLE);
			// The transaction travels on the button's tag, so the click handler reads the object
			// bound to this page and not the activity's position.
			btnChargeThisCard.setTag(transactionObject);

			btnChargeThisCard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a null tag or an empty vaultguid, a toast is shown and lastTransaction
					// is cleared again. Otherwise lastTransaction stays set and the screen
					// finishes; ManualEntryICActivity is started first only when the account name
					// is empty.
					TransactionObject tranObject = (TransactionObject) v.getTag();
					SwiperAppUtils.lastTransaction = tranObject;
					if (tranObject == null || tranObject.vaultguid.equalsIgnoreCase("")) {
						Toast.makeText(getApplicationContext(), "Insufficient data for payment", Toast.LENGTH_SHORT)
								.show();
						SwiperAppUtils.lastTransaction = null;
					} else {
						if (SwiperAppUtils.accountInfo.accountName.equalsIgnoreCase("")) {
							Intent reportChargeIntent = new Intent(ReportForPayDetailActivity.this,
									ManualEntryICActivity.class);
							startActivity(reportChargeIntent);
							overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
						}
						finish();
					}
				}
			});
			if (transactionObject != null) {
				// isSignAvailable is compared as text, so only "true" in any letter case shows the
				// signature block.
				if (transactionObject.isSignAvailable.equalsIgnoreCase("true")) {
					llSignature.setVisibility(View.VISIBLE);

					TextView tvSignatureTitle = (TextView) view.findViewById(R.id.tvSignatureTitle);
					tvSignatureTitle.setTypeface(SwiperAppUtils.boldFont);
					ImageView ivSignImg = (ImageView) view.findViewById(R.id.ivSignImg);
					ivSignImg.setTag(transactionObject.transactionId);
					// The image tag holds the transaction id and the bitmap comes from
					// getBitmapImgFromTransactionSign with the given size arguments.
					ivSignImg.setImageBitmap(SwiperAppUtils.getBitmapImgFromTransactionSign(
							transactionObject.getTransactionId(), 75, 80));
				} else
					llSignature.setVisibility(View.GONE);

				// Example: with an empty installment charge, totalAmount "20.00", Periodicity
				// "Month" and Installments "3", the text reads "Charge <symbol>20.00 every Month
				// for 3 intervals until " followed by endofdate. With Installments "999" it ends
				// "every Month until cancelled." instead.
				if (!transactionObject.recurringText.equalsIgnoreCase("")) {
					String recurringStr = "";

					recurringStr = recurringStr + "Charge " + SwiperAppUtils.currencySymbol
							+ ((!transactionObject.reccuringInstallmentTotalCarged.equalsIgnoreCase("")) ? transactionObject.reccuringInstallmentTotalCarged
									: transactionObject.totalAmount) + " every " + transactionObject.Periodicity
							+ (transactionObject.Installments.equalsIgnoreCase("999") ? " until cancelled." : " for "
									+ transactionObject.Installments + " intervals until "
									+ ((!transactionObject.endofdate.equalsIgnoreCase("")) ? transactionObject.endofdate
											: ""));

					llRecurringView.setVisibility(View.VISIBLE);

					TextView recurringTitle = (TextView) view.findViewById(R.id.tvRecurringTitle);
					recurringTitle.setTypeface(SwiperAppUtils.regularFont);
					recurringTitle.setText(recurringStr);
				} else
					llRecurringView.setVisibility(View.GONE);

				// The custom question block is shown only when strCustumQuAns has text.
				if (!transactionObject.strCustumQuAns.equalsIgnoreCase("")) {
					llNotificationView.setVisibility(View.VISIBLE);
					TextView tvCustomQustionsTitle = (TextView) view.findViewById(R.id.tvCustomQustionsTitle);
					TextView tvCustomQustionAns = (TextView) view.findViewById(R.id.tvCustomQustionAns);

					tvCustomQustionsTitle.setTypeface(SwiperAppUtils.boldFont);
					tvCustomQustionAns.setTypeface(SwiperAppUtils.regularFont);

					tvCustomQustionAns.setText(transactionObject.strCustumQuAns);
				} else
					llNotificationView.setVisibility(View.GONE);

				// Clears the summary container so only the rows built below appear, in this order:
				// products, separator, subtotal, additional contribution, tax, surcharge, total,
				// tax deductible and charged total.
				llOrderSummary.removeAllViews();
				if (!transactionObject.products.equalsIgnoreCase("")) {

					String allSharedFundsList = transactionObject.products;

					// Example: "Shirt~~x~~2~~a~~b~~10.5;;Cap::y::1" gives two records. The second
					// has no "~~", so its "::" become "~~" before the field split below.
					String[] fundDataList = allSharedFundsList.split(";;"); // split into
																			// product
																			// records

					if (fundDataList != null && fundDataList.length > 0) {

						for (int fDL = 0; fDL < fundDataList.length; fDL++) {

							if (fundDataList[fDL] != null && !fundDataList[fDL].contains("~~"))
								fundDataList[fDL] = fundDataList[fDL].replace("::", "~~"); // records
																							// without
																							// ~~
																							// use
																							// ::
																							// as
																							// separator

							String[] fundData = fundDataList[fDL].split("~~"); // split further
																				// for each
																				// fund record
							if (fundData != null && fundData.length > 2) {// skip records that
																			// do not contain
																			// all values
								LinearLayout productListView = (LinearLayout) layoutInflater.inflate(
										R.layout.report_product_cell, null);

								TextView tvProductTitle = (TextView) productListView
										.findViewById(R.id.tvProductTitle);
								TextView tvQuntity = (TextView) productListView.findViewById(R.id.tvQuntity);
								TextView tvProductAmount = (TextView) productListView.findViewById(R.id.tvProductAmount);

								tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
								tvQuntity.setTypeface(SwiperAppUtils.regularFont);
								tvProductAmount.setTypeface(SwiperAppUtils.regularFont);

								tvProductTitle.setText(fundData[0]);
								tvQuntity.setText(fundData[2]);

								if (fundData.length > 5)
									tvProductAmount.setText(SwiperAppUtils.currencySymbol
											+ SwiperAppUtils.getTwoDecimalPlacesValue(Double
													.parseDouble(fundData[5])));

								llOrderSummary.addView(productListView, new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
							}
						}

						// A thin separator closes the product rows; its height is screenScale
						// truncated to int pixels.
						TextView lineSaperator = new TextView(ReportForPayDetailActivity.this);
						lineSaperator.setBackgroundResource(R.drawable.saparetor);
						llOrderSummary.addView(lineSaperator,
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
										(int) SwiperAppUtils.screenScale));
					}

				}

				/************************
				 * Adding SubTotal to the order summary.
				 ***************************/
				if (!transactionObject.subTotalAmount.equalsIgnoreCase("")) {
					// Each summary row reuses report_product_cell with the quantity column hidden,
					// so only a label and an amount show.
					LinearLayout productListView = (LinearLayout) layoutInflater.inflate(
							R.layout.report_product_cell, null);

					TextView tvProductTitle = (TextView) productListView.findViewById(R.id.tvProductTitle);
					TextView tvQuntity = (TextView) productListView.findViewById(R.id.tvQuntity);
					TextView tvProductAmount = (TextView) productListView.findViewById(R.id.tvProductAmount);

					tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
					tvQuntity.setTypeface(SwiperAppUtils.regularFont);
					tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
					tvProductTitle.setText(getResources().getString(R.string.field5));
					tvQuntity.setVisibility(View.GONE);
					tvProductAmount.setText(SwiperAppUtils.currencySymbol + transactionObject.subTotalAmount);
					llOrderSummary.addView(productListView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				/************************
				 * Adding additional contribution to the order summary.
				 ***************************/
				if (!transactionObject.additionalPayment.equalsIgnoreCase("")) {
					LinearLayout productListView = (LinearLayout) layoutInflater.inflate(
							R.layout.report_product_cell, null);

					TextView tvProductTitle = (TextView) productListView.findViewById(R.id.tvProductTitle);
					TextView tvQuntity = (TextView) productListView.findViewById(R.id.tvQuntity);
					TextView tvProductAmount = (TextView) productListView.findViewById(R.id.tvProductAmount);

					tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
					tvQuntity.setTypeface(SwiperAppUtils.regularFont);
					tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
					tvProductTitle.setText(transactionObject.additionalContributionTitle);
					tvQuntity.setVisibility(View.GONE);
					tvProductAmount.setText(SwiperAppUtils.currencySymbol
							+ transactionObject.addContributionPrice);
					llOrderSummary.addView(productListView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				/************************
				 * Adding TotalTax to the order summary.
				 ***************************/
				if (!transactionObject.totalTax.equalsIgnoreCase("")
						&& !transactionObject.totalTax.equalsIgnoreCase("0.00")) {
					LinearLayout productListView = (LinearLayout) layoutInflater.inflate(
							R.layout.report_product_cell, null);

					TextView tvProductTitle = (TextView) productListView.findViewById(R.id.tvProductTitle);
					TextView tvQuntity = (TextView) productListView.findViewById(R.id.tvQuntity);
					TextView tvProductAmount = (TextView) productListView.findViewById(R.id.tvProductAmount);

					tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
					tvQuntity.setTypeface(SwiperAppUtils.regularFont);
					tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
					tvProductTitle.setText(getResources().getString(R.string.field7));
					tvQuntity.setVisibility(View.GONE);
					tvProductAmount.setText(SwiperAppUtils.currencySymbol + transactionObject.totalTax);
					llOrderSummary.addView(productListView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				/************************
				 * Adding Surcharge to the order summary.
				 ***************************/
				if (!transactionObject.surcharge.equalsIgnoreCase("")) {
					LinearLayout productListView = (LinearLayout) layoutInflater.inflate(
							R.layout.report_product_cell, null);

					TextView tvProductTitle = (TextView) productListView.findViewById(R.id.tvProductTitle);
					TextView tvQuntity = (TextView) productListView.findViewById(R.id.tvQuntity);
					TextView tvProductAmount = (TextView) productListView.findViewById(R.id.tvProductAmount);

					tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
					tvQuntity.setTypeface(SwiperAppUtils.regularFont);
					tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
					tvProductTitle.setText(getResources().getString(R.string.field8));
					tvQuntity.setVisibility(View.GONE);
					tvProductAmount.setText(SwiperAppUtils.currencySymbol + transactionObject.surcharge);
					llOrderSummary.addView(productListView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				/************************
				 * Adding totalAmount to the order summary.
				 ***************************/
				if (!transactionObject.totalAmount.equalsIgnoreCase("")) {
					LinearLayout productListView = (LinearLayout) layoutInflater.inflate(
							R.layout.report_product_cell, null);

					TextView tvProductTitle = (TextView) productListView.findViewById(R.id.tvProductTitle);
					TextView tvQuntity = (TextView) productListView.findViewById(R.id.tvQuntity);
					TextView tvProductAmount = (TextView) productListView.findViewById(R.id.tvProductAmount);

					tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
					tvQuntity.setTypeface(SwiperAppUtils.regularFont);
					tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
					tvProductTitle.setText(getResources().getString(R.string.field9));
					tvQuntity.setVisibility(View.GONE);
					tvProductAmount.setText(SwiperAppUtils.currencySymbol + transactionObject.totalAmount);
					llOrderSummary.addView(productListView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				/************************
				 * Adding totalTaxDeductible to the order summary.
				 ***************************/
				if (!transactionObject.totalTaxDeductible.equalsIgnoreCase("")
						&& !transactionObject.totalTaxDeductible.equalsIgnoreCase("0.00")) {
					LinearLayout productListView = (LinearLayout) layoutInflater.inflate(
							R.layout.report_product_cell, null);

					TextView tvProductTitle = (TextView) productListView.findViewById(R.id.tvProductTitle);
					TextView tvQuntity = (TextView) productListView.findViewById(R.id.tvQuntity);
					TextView tvProductAmount = (TextView) productListView.findViewById(R.id.tvProductAmount);

					tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
					tvQuntity.setTypeface(SwiperAppUtils.regularFont);
					tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
					tvProductTitle.setText(getResources().getString(R.string.field10));
					tvQuntity.setVisibility(View.GONE);
					tvProductAmount.setText(SwiperAppUtils.currencySymbol + transactionObject.totalTaxDeductible);
					llOrderSummary.addView(productListView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				/************************
				 * Adding the charged total to the order summary.
				 ***************************/
				if (!transactionObject.totalAmount.equalsIgnoreCase("")) {
					LinearLayout productListView = (LinearLayout) layoutInflater.inflate(
							R.layout.report_product_cell, null);

					TextView tvProductTitle = (TextView) productListView.findViewById(R.id.tvProductTitle);
					TextView tvQuntity = (TextView) productListView.findViewById(R.id.tvQuntity);
					TextView tvProductAmount = (TextView) productListView.findViewById(R.id.tvProductAmount);

					tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
					tvQuntity.setTypeface(SwiperAppUtils.regularFont);
					tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
					tvProductTitle.setText(getResources().getString(R.string.field16));
					tvQuntity.setVisibility(View.GONE);
					// Shows reccuringInstallmentTotalCarged when it is non-empty and otherwise
					// falls back to totalAmount, matching the amount chosen in the recurring
					// sentence.
					tvProductAmount.setText(SwiperAppUtils.currencySymbol
							+ (transactionObject.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? transactionObject.totalAmount
									: transactionObject.reccuringInstallmentTotalCarged));
					llOrderSummary.addView(productListView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				if (!transactionObject.transactionDate.equalsIgnoreCase("")) {

					TextView tvTransactionDate = (TextView) view.findViewById(R.id.tvTransactionDate);
					tvTransactionDate.setTypeface(SwiperAppUtils.boldFont);
					// The location goes on a second line only when trLocation is non-empty, for
					// example the date followed by a newline and then the location.
					tvTransactionDate.setText(transactionObject.transactionDate
							+ (transactionObject.trLocation.equalsIgnoreCase("") ? "" : "\n"
									+ transactionObject.trLocation));
				}

				if (!transactionObject.transactionId.equalsIgnoreCase("")) {

					TextView tvTransactionId = (TextView) view.findViewById(R.id.tvTransactionId);
					tvTransactionId.setTypeface(SwiperAppUtils.boldFont);
					tvTransactionId.setText(getResources().getString(R.string.tranIDText)
							+ transactionObject.transactionId);
				}

				if (!transactionObject.customerName.equalsIgnoreCase("")) {
					TextView tvPayeeNameTitle = (TextView) view.findViewById(R.id.tvPayeeNameTitle);
					TextView tvPayeeName = (TextView) view.findViewById(R.id.tvPayeeName);

					tvPayeeNameTitle.setTypeface(SwiperAppUtils.boldFont);
					tvPayeeName.setTypeface(SwiperAppUtils.regularFont);

					tvPayeeName.setText(transactionObject.customerName);
				}

				if (!transactionObject.customerEmailId.equalsIgnoreCase("")) {
					TextView tvPayeeEmailAddressTitle = (TextView) view
							.findViewById(R.id.tvPayeeEmailAddressTitle);
					TextView tvPayeeEmailAddress = (TextView) view.findViewById(R.id.tvPayeeEmailAddress);

					tvPayeeEmailAddressTitle.setTypeface(SwiperAppUtils.boldFont);
					tvPayeeEmailAddress.setTypeface(SwiperAppUtils.regularFont);

					tvPayeeEmailAddress.setText(transactionObject.customerEmailId);
				} else {
					TextView tvPayeeEmailAddressTitle = (TextView) view
							.findViewById(R.id.tvPayeeEmailAddressTitle);

					LinearLayout emailLayout = (LinearLayout) tvPayeeEmailAddressTitle.getParent();
					emailLayout.setVisibility(View.GONE);

				}

				if (!transactionObject.paymentType.equalsIgnoreCase("")) {
					TextView tvPaymentTypeTitle = (TextView) view.findViewById(R.id.tvPaymentTypeTitle);
					TextView tvPaymentType = (TextView) view.findViewById(R.id.tvPaymentType);

					tvPaymentTypeTitle.setTypeface(SwiperAppUtils.boldFont);
					tvPaymentType.setTypeface(SwiperAppUtils.regularFont);

					TextView tvCCLastTitle = (TextView) view.findViewById(R.id.tvCCLastTitle);
					TextView tvCCLast = (TextView) view.findViewById(R.id.tvCCLast);

					tvCCLastTitle.setTypeface(SwiperAppUtils.boldFont);
					tvCCLast.setTypeface(SwiperAppUtils.regularFont);

					// Branches are tried in order. Types 0, 2 and 3 with an accepted card type,
					// and type 1 with an accepted card type, show the card type and a "****"
					// prefix before cardNumber. Types 4 or 3 whose cardType equals type 4 show
					// cardNumber without the prefix; type 3 reaches that branch only when its card
					// type is not accepted.
					if ((transactionObject.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[0])
							|| transactionObject.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[2])
							|| transactionObject.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[3]))
							&& SwiperAppUtils.acceptedCardTypes.contains(transactionObject.cardType)) {

						// show the card type and the masked card number
						tvPaymentType.setText("" + transactionObject.cardType);
						tvCCLast.setText("****" + transactionObject.cardNumber);
					} else if (transactionObject.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[1])
							&& SwiperAppUtils.acceptedCardTypes.contains(transactionObject.cardType)) {

						tvPaymentType.setText(transactionObject.cardType);
						tvCCLast.setText("****" + transactionObject.cardNumber);
					} else if ((transactionObject.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])
							|| transactionObject.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[3]))
							&& transactionObject.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
						tvPaymentType.setText("" + transactionObject.cardType);
						tvCCLast.setText(transactionObject.cardNumber);
					} else {
						// Any other payment shows the payment type itself, and cardNumber only
						// when it is neither empty nor the literal text "null".
						tvPaymentType.setText("" + transactionObject.paymentType);
						if (!transactionObject.cardNumber.equalsIgnoreCase("")
								&& !transactionObject.cardNumber.equalsIgnoreCase("null"))
							tvCCLast.setText(transactionObject.cardNumber);
						else
							tvCCLast.setText("");
					}
				}

				TextView tvcardExpDateTitle = (TextView) view.findViewById(R.id.tvcardExpDateTitle);
				TextView tvcardExpDate = (TextView) view.findViewById(R.id.tvcardExpDate);

				// The expiry row is hidden when cardType is empty or equals paymentTypeNames[4];
				// the text below is still set whenever cardExpDate has a value.
				if (transactionObject.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])
						|| transactionObject.cardType.equalsIgnoreCase("")) {
					LinearLayout expDateLayout = (LinearLayout) tvcardExpDateTitle.getParent();
					expDateLayout.setVisibility(View.GONE);
				}

				if (!transactionObject.cardExpDate.equalsIgnoreCase("")) {

					tvcardExpDateTitle.setTypeface(SwiperAppUtils.boldFont);
					tvcardExpDate.setTypeface(SwiperAppUtils.regularFont);

					tvcardExpDate.setText(transactionObject.cardExpDate);
				}
			}

			// Each page is sized to fill the pager both ways.
			view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));

			((ViewPager) collection).addView(view);

			return view;
		}

		/**
		 * Pages are matched by identity against the ScrollView that instantiateItem returned.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == ((ScrollView) object);
		}

		/**
		 * Swaps in the list and tells the pager to recount; a null list shows the arrow bar and
		 * yields zero pages through getCount.
		 */
		public void refreshListView(Vector<TransactionObject> newList) {

			if (newList != null && newList.size() == 1) {

				titleBar.setVisibility(View.GONE);

			} else {
				titleBar.setVisibility(View.VISIBLE);
			}

			this.transactions = newList;

			this.notifyDataSetChanged();
		}

	}

	/**
	 * Arrow clicks move position one step and call setCurrentItem, then adjust visibility. With
	 * three transactions at position 1, a left click hides the left arrow because 1 - 1 == 0,
	 * moves to 0 and shows the right arrow. A right click from 0 moves to 1 and shows the left
	 * arrow; the right arrow stays, since 1 < 2.
	 */
	public final void setupArrowListeners() {
		leftArrowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position - 1 == 0)
					leftArrowButton.setVisibility(View.INVISIBLE);
				// The decrement only happens when position - 1 is at least 0, so a click at
				// position 0 leaves the page unchanged.
				if (SwiperAppUtils.completedTransactions.size() > (position - 1)) {
					if (position - 1 >= 0) {
						scrollViewPage.setCurrentItem(--position);
					}
				}
				// The right arrow is shown after any left click when there are at least two
				// transactions.
				if (SwiperAppUtils.completedTransactions.size() > 1)
					rightArrowButton.setVisibility(View.VISIBLE);
			}
		});
		// Initial visibility uses the position known at call time; initializes calls
		// setViewPosition afterwards to reapply it.
		if (position > 0)
			leftArrowButton.setVisibility(View.VISIBLE);
		else
			leftArrowButton.setVisibility(View.INVISIBLE);
		rightArrowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// At the last index the click changes nothing, and the check below keeps the right
				// arrow hidden.
				if ((position + 1) > (SwiperAppUtils.completedTransactions.size() - 1)) {

				} else {
					scrollViewPage.setCurrentItem(++position);
					leftArrowButton.setVisibility(View.VISIBLE);
				}
				if (position >= SwiperAppUtils.completedTransactions.size() - 1)
					rightArrowButton.setVisibility(View.INVISIBLE);

			}
		});
		if (position < SwiperAppUtils.completedTransactions.size() - 1)
			rightArrowButton.setVisibility(View.VISIBLE);
		else
			rightArrowButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void loadData() {

	}

	/**
	 * Hardware back takes the same path as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		btnBack.performClick();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * isMenuActivity runs before super.onStart, as written.
	 */
	@Override
	public void onStart() {

		isMenuActivity();
		super.onStart();
	}

	/**
	 * Listener callback from scrollViewPage; it stores the reported page and shows each arrow only
	 * when a page exists on that side, for example page 0 of 3 gives left hidden and right shown.
	 */
	@Override
	public void selectedViewPosition(int position) {

		this.position = position;
		if (this.position > 0)
			leftArrowButton.setVisibility(View.VISIBLE);
		else
			leftArrowButton.setVisibility(View.INVISIBLE);
		if (this.position < SwiperAppUtils.completedTransactions.size() - 1)
			rightArrowButton.setVisibility(View.VISIBLE);
		else
			rightArrowButton.setVisibility(View.INVISIBLE);

	}

	/**
	 * Same rule as selectedViewPosition, used by initializes to sync the arrows with the starting
	 * page; with one transaction both arrows end up hidden.
	 */
	public void setViewPosition(int position) {

		this.position = position;
		if (this.position > 0)
			leftArrowButton.setVisibility(View.VISIBLE);
		else
			leftArrowButton.setVisibility(View.INVISIBLE);
		if (this.position < SwiperAppUtils.completedTransactions.size() - 1)
			rightArrowButton.setVisibility(View.VISIBLE);
		else
			rightArrowButton.setVisibility(View.INVISIBLE);

	}
}
