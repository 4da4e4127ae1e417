/*
 * Collects a transaction's items into the shared cart, SwiperAppUtils.cartItems, by typed manual
 * entry, by picking products from category grids, or from a scanned order parsed in the
 * background. The cart list is shared with the adapters and the checkout screens, and after each
 * change getcounterUpdate redraws the item count, the cart list and the totals. One middle area
 * holds three views: the manual editor, the category grid and the cart. Tags on cashRegLayout (1
 * while the editor shows, 0 while the grid shows), the cartLayout tag and the static
 * cartViewVisible flag switch between them. initializes wires the header buttons and then calls
 * setupLayout, which finds every editor and totals view, so it must run before any method that
 * reads those fields.
 */
package com.jalnevo.swiper1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnevo.swiper1.objects.Categories;
import com.jalnevo.swiper1.objects.ScanResultObject;
import com.jalnevo.swiper1.objects.TransactionItem;

import app.Limits;
import app.BitmapMemoryCache;
import app.ImageLoader;
import app.PreferenceStore;
import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.database.ProductStoreDao;
import app.parser.OrderParser;
import adapters.CartItemAdapter;
import adapters.CategoryGalleryAdapter;
import adapters.ProductStoreAdapter;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Fields are public and several are static, so adapters and other screens can read or change this
 * screen's state directly.
 */
public class NewTransactionActivity extends BaseMenuActivity {
	public LinearLayout categoryScroll, transactionBody, skuLayout;
	public LinearLayout categoriesToggle;
	/**
	 * Static, so the index of the last category tapped in the list outlives this activity
	 * instance.
	 */
	public static int selectedCategoryIndex;
	public ListView categoryOptionsList;

	public LinearLayout galleryLayout, unitTaxAndDedPriceLayout, unitTaxPriceLayout,
			unitTaxDedPriceLayout;
	public CategoryGalleryAdapter categoryAdapter;

	public LinearLayout cartView, manualEntryLayout, totalTaxDedLayout,
			totalTaxLayout, surchargeLayout, surchargeItemLayout;
	public TextView unitPriceLabel, taxLabel, taxDeductibleLabel, qtyLabel,
			descriptionLabel, descriptionItemLabel, skuLabel,
			crossCartView,
			subTotalView, taxDeductibleView, taxView, subTotalTitleView,
			taxDeductibleTitleView, taxTitleView, totalTitleView, totalView,
			surchargeValue1View, surchargeTitle1View, surchargeView,
			surchargeTitleView;
	public Button incQtyButton, decQtyButton, clearButton, removeSelectedButton;
	public EditText unitPriceEdit, taxPriceEdit, taxDeductibleEdit, descriptionEdit,
			skuEdit;
	public TextView qtyView;
	public ListView purchaseList;
	/**
	 * Products of the category now shown in the grid; showCategoryItems replaces the vector on
	 * each category change.
	 */
	public Vector<TransactionItem> categoryItems = new Vector<TransactionItem>();
	public CartItemAdapter cartAdapter;
	public ProductStoreAdapter productAdapter;
	/**
	 * unitPrice, taxPercent and taxDeductibleFmv hold the parsed numbers kept current by
	 * PriceTextWatcher; addPurchase builds items from these values, not by parsing the text again.
	 */
	public Double unitPrice = 0.0;
	public Double taxPercent = 0.0;
	public Double taxDeductibleFmv = 0.0;
	public PopupWindow deletePopup = null;
	public InputMethodManager inputMethodManager4;
	/**
	 * Static, so a cart view left open survives the activity being rebuilt; initializes and
	 * onResume reopen the cart when it is set.
	 */
	public static boolean cartViewVisible = false;
	public String unitPriceText, description, qtyText, taxText, taxDeductibleText,
			skuText, campaignText;
	public Button addButton; // Button to add or update cart items
	public CategoryDao categoryQuery;

	public ImageLoader itemCallback;
	public String selectedAccountId = "";
	public ScanResultObject scanResult;// scan result variable
	/**
	 * One counter shared by the plus and minus buttons and the quantity dialog; each handler first
	 * reloads it from qtyView before changing it.
	 */
	public int quantity = 0;
	/**
	 * Non-null only while a cart line is loaded into the editor for change; the add handler finds
	 * that line by identity, and addPurchase or the delete path clears this field again.
	 */
	public TransactionItem editingItem = null;
	/**
	 * Index into SwiperAppUtils.categories of the category whose products are shown; it is
	 * reapplied when the grid is shown again.
	 */
	public int selectedOptionIndex = 0;

	/**
	 * Folds a new manual item into a cart line that is already there, if one matches. Only lines
	 * with itemID -1 (manual entries) are compared, and isSameItem decides the match. On a match
	 * the editor is animated and reset, and the method returns true, so addPurchase adds no new
	 * line. It returns false when nothing matches.
	 */
	public final boolean mergeWithExistingItem(TransactionItem item) {
		for (int i = 0; i < SwiperAppUtils.cartItems.size(); i++) {
			if (SwiperAppUtils.cartItems.get(i).itemID == -1) {
				if (isSameItem(SwiperAppUtils.cartItems.get(i), item)) {
					// Quantities stay below 100: 60 + 30 becomes 90, but 60 + 40 would be 100, so
					// the line keeps 60. The method still returns true in that case, so no new
					// line is added either.
					if ((SwiperAppUtils.cartItems.get(i).qty + item.qty) < 100) {
						SwiperAppUtils.cartItems.get(i).qty += item.qty;
					}
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.move);
					manualEntryLayout.startAnimation(animation);
					refreshEditorFields(true);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Two lines match when description and sku are equal ignoring case and all three money fields
	 * are exactly equal as doubles. item1's description and sku must be non-null, because
	 * equalsIgnoreCase is called on them.
	 */
	public final boolean isSameItem(TransactionItem item1, TransactionItem item2) {
		return item1.description.equalsIgnoreCase(item2.description)
				&& item1.untPrice == item2.untPrice
				&& item1.taxper == item2.taxper
				&& item1.taxDeductibleFMV == item2.taxDeductibleFMV
				&& item1.sku.equalsIgnoreCase(item2.sku);
	}

	/**
	 * Calls getTotalText on each cart line and ignores the returned text, so the loop is kept only
	 * for what that call does to each item.
	 */
	public final void computeItemTotals() {
		// override the saved calculation with the new calcs
		for (int i = 0; i < SwiperAppUtils.cartItems.size(); i++) {
			SwiperAppUtils.cartItems.get(i).getTotalText();
		}
	}

	/**
	 * Removes every line whose toremove flag is set, then refreshes the list and the counters.
	 */
	public final void removeFlaggedItems() {
		for (int index = 0; index < SwiperAppUtils.cartItems.size(); index++) {
			if (SwiperAppUtils.cartItems.get(index).toremove) {
				SwiperAppUtils.cartItems.remove(index);
				// Stepping back keeps the loop from skipping the element that moves into the
				// removed slot. With flagged lines at 2 and 3, removing 2 moves the old 3 to index
				// 2, and the next pass checks index 2 again.
				index--; // Adjust index after removal
			}
		}
		cartAdapter.refreshListView(SwiperAppUtils.cartItems);
		getcounterUpdate();

	}

	/**
	 * Loads the products of category catId and puts a freshly inflated grid into transactionBody.
	 * The shared productAdapter is given the new list even when it is empty or null, so no old
	 * products stay on screen.
	 */
	public final void showCategoryItems(String catId) {
		// update right pane with items in the category
		ProductStoreDao pQuery = new ProductStoreDao();
		categoryItems = pQuery.selectedCategory(catId, false);
		transactionBody.removeAllViews();
		LinearLayout productstorelist_gridview = (LinearLayout) layoutInflater
				.inflate(R.layout.productstorelist_gridview, null);
		GridView lv = (GridView) productstorelist_gridview
				.findViewById(R.id.lvProductstore);
		TextView tvNoItemFound = (TextView) productstorelist_gridview
				.findViewById(R.id.tvNoItemFound);
		lv.setAdapter(productAdapter);
		if (categoryItems != null && categoryItems.size() > 0) {
			productAdapter.refreshListView(categoryItems);
			tvNoItemFound.setVisibility(View.GONE);
		} else {
			productAdapter.refreshListView(categoryItems);
			tvNoItemFound.setVisibility(View.VISIBLE);
			// When the only category has no products, the grid would stay empty. Setting the tag
			// to 0 and clicking cashRegLayout makes its listener switch to the manual editor.
			if (SwiperAppUtils.categories.size() == 1) {
				cashRegLayout.setTag(0);
				cashRegLayout.performClick();
			}
		}
		transactionBody.addView(productstorelist_gridview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Inflates the combined grid-and-editor layout into middleLayout and finds every editor, cart
	 * and totals view. It then wires the listeners and finally fills the editor, counters and
	 * category list. initializes calls it after it has set up the header buttons and adapters,
	 * because many listeners here click those buttons.
	 */
	public final void setupLayout() {
		// layout is more like CashRegister (ie with categories + items)
		galleryLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.galleryscroll, null);
		categoryScroll = (LinearLayout) galleryLayout
				.findViewById(R.id.llNewTransactionHS);
		categoryOptionsList = (ListView) galleryLayout
				.findViewById(R.id.lvCategoryOptions);
		categoriesToggle = (LinearLayout) galleryLayout
				.findViewById(R.id.llcategoriesonandoff);
		// Tag 0 means the category list is hidden; the toggle listener flips it between 0 and 1 on
		// each click.
		categoriesToggle.setTag(0);

		saveChangesLayout.setVisibility(View.VISIBLE);
		TextView buttonLabel = (TextView) saveButtonLayout.getChildAt(0);
		buttonLabel.setVisibility(View.VISIBLE);
		buttonLabel = (TextView) saveButtonLayout.getChildAt(1);
		buttonLabel.setText(getResources().getString(R.string.continuetext));
		// The Continue button in the save bar simply forwards to btnNext, so both use the same
		// checkout routing.
		saveButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btnNext.performClick();
			}
		});
		// Each click flips the category list: tag 0 shows it with a slide-in animation and stores
		// 1, any other tag hides it and stores 0. setSelectedOptionLayout clicks this too, so
		// choosing a category also flips the list.
		categoriesToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tagObj = v.getTag();
				if (tagObj.equals(0)) {
					categoryOptionsList.setVisibility(View.VISIBLE);
					categoryScroll.setAnimation(SwiperAppUtils.Animationfromleft());
					v.setTag(1);
				} else {
					categoryOptionsList.setVisibility(View.GONE);
					v.setTag(0);

				}

			}
		});
		transactionBody = (LinearLayout) galleryLayout
				.findViewById(R.id.llTrBoddy);
		middleLayout.addView(galleryLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		manualEntryLayout = (LinearLayout) galleryLayout
				.findViewById(R.id.llManualEntryTransction);
		cartView = (LinearLayout) galleryLayout.findViewById(R.id.llCartView);
		unitTaxAndDedPriceLayout = (LinearLayout) galleryLayout
				.findViewById(R.id.llUnitTaxAndDedPrice);
		unitTaxPriceLayout = (LinearLayout) galleryLayout
				.findViewById(R.id.llUnitTaxPrice);
		unitTaxDedPriceLayout = (LinearLayout) galleryLayout
				.findViewById(R.id.llUnitTaxDedPrice);
		skuLayout = (LinearLayout) galleryLayout.findViewById(R.id.llSku);
		inputMethodManager4 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Editor fields
		descriptionItemLabel = (TextView) galleryLayout
				.findViewById(R.id.tvDescriptionforItem);
		skuLabel = (TextView) galleryLayout.findViewById(R.id.tvSKU);
		unitPriceLabel = (TextView) galleryLayout
				.findViewById(R.id.tvUnitPrice);
		qtyLabel = (TextView) galleryLayout.findViewById(R.id.tvQty);
		taxLabel = (TextView) galleryLayout.findViewById(R.id.tvTxtpriceTitle);
		taxDeductibleLabel = (TextView) galleryLayout
				.findViewById(R.id.tvTaxDeductible);
		descriptionLabel = (TextView) galleryLayout
				.findViewById(R.id.tvDescTitle);
		incQtyButton = (Button) galleryLayout.findViewById(R.id.btnIncQty);
		decQtyButton = (Button) galleryLayout.findViewById(R.id.btnDecQty);
		unitPriceEdit = (EditText) galleryLayout.findViewById(R.id.etUnitPrice);
		qtyView = (TextView) galleryLayout.findViewById(R.id.editQty);
		taxPriceEdit = (EditText) galleryLayout.findViewById(R.id.etTaxPrice);
		taxDeductibleEdit = (EditText) galleryLayout
				.findViewById(R.id.etTaxDeductible);
		descriptionEdit = (EditText) galleryLayout
				.findViewById(R.id.etDescription);
		skuEdit = (EditText) galleryLayout.findViewById(R.id.etSku);
		addButton = (Button) galleryLayout.findViewById(R.id.btnAddData);
		clearButton = (Button) galleryLayout.findViewById(R.id.btnClear);
		crossCartView = (TextView) galleryLayout.findViewById(R.id.tvcrosscart);
		purchaseList = (ListView) galleryLayout.findViewById(R.id.lvPurchase);
		unitPriceEdit.setHint(SwiperAppUtils.currencySymbol);
		taxDeductibleEdit.setHint(SwiperAppUtils.currencySymbol);
		unitPriceLabel.setText(getResources().getString(R.string.unitprice)
				+ " (" + SwiperAppUtils.currencySymbol + ")");
		taxLabel.setText(getResources().getString(R.string.tax) + " (%)");
		taxDeductibleLabel.setText(getResources().getString(R.string.textFMR)
				+ " (" + SwiperAppUtils.currencySymbol + ")");
		// Closes the cart and goes back to the editor or the category grid. Which one depends on
		// cashRegLayout's tag after the visibility checks below: 1 shows the editor, anything else
		// shows the grid. The save-bar label goes back from Checkout to Continue.
		crossCartView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TextView buttonLabel1 = (TextView) saveButtonLayout
						.getChildAt(1);
				buttonLabel1.setText(getResources().getString(
						R.string.continuetext));
				if (deletePopup != null && deletePopup.isShowing()) {
					deletePopup.dismiss();
				}
				btnContinueShopping.setVisibility(View.GONE);
				btnCancelSave.setVisibility(View.VISIBLE);
				cartViewVisible = false;
				// Only a plain Clear button resets the editor here; while a line is being edited
				// the button reads Delete and the editor keeps that line's values.
				if (clearButton.getText().toString()
						.equalsIgnoreCase("Clear")) {

					if (SwiperAppUtils.cartItems.size() != 0) {
						hiddenKeyboard(clearButton);
						refreshEditorFields(true);
					}
				}
				View labelImageview = cartLayout.getChildAt(0);
				labelImageview.setBackgroundResource(R.drawable.cartlog_icon);
				if (SwiperAppUtils.categories != null && SwiperAppUtils.categories.size() != 0) {
					cashRegLayout.setVisibility(View.VISIBLE);
				} else {
					cashRegLayout.setVisibility(View.INVISIBLE);
					saveChangesLayout.setVisibility(View.VISIBLE);
				}

				// Even with active items, a cash register turned off in this account's preferences
				// hides the toggle and forces tag 0, so the grid branch below runs.
				if (((CategoryDao) categoryQuery).isActiveItemsAvailable()) {

					if (!preferences
							.getbooleanFromPreference(
									PreferenceStore.cashRegisterEnableKey
											+ SwiperAppUtils.userAccount.accountId,
									true)) {
						cashRegLayout.setVisibility(View.INVISIBLE);
						cashRegLayout.setTag(0);
					}

				}
				// Tag 1 restores the manual editor, with a gray background and the grid and cart
				// hidden. Otherwise the grid is restored, and the category strip is hidden when
				// there is exactly one category.
				if (cashRegLayout.getTag().equals(1)) {
					slideHolder.setBackgroundColor(getResources().getColor(
							R.color.gray));
					View childlayout = cashRegLayout.getChildAt(0);
					childlayout.setBackgroundResource(R.drawable.category_list);
					ScrollView myscroll = (ScrollView) manualEntryLayout
							.getParent();
					myscroll.setVisibility(View.VISIBLE);
					categoryScroll.setVisibility(View.GONE);
					transactionBody.setVisibility(View.GONE);
					cartView.setVisibility(View.GONE);
					saveChangesLayout.setVisibility(View.VISIBLE);
				} else {
					slideHolder.setBackgroundColor(getResources().getColor(
							R.color.mainbg));
					cashRegLayout.setTag(0);
					View labelImageview2 = cashRegLayout.getChildAt(0);
					labelImageview2
							.setBackgroundResource(R.drawable.cash_rigister_icon);
					if (SwiperAppUtils.categories != null && SwiperAppUtils.categories.size() == 1) {
						categoryScroll.setVisibility(View.GONE);
					} else {
						categoryScroll.setVisibility(View.VISIBLE);
					}
					transactionBody.setVisibility(View.VISIBLE);
					ScrollView myscroll = (ScrollView) manualEntryLayout
							.getParent();
					myscroll.setVisibility(View.GONE);
					cartView.setVisibility(View.GONE);
					saveChangesLayout.setVisibility(View.GONE);
					// With an empty (non-null) category list the grid has nothing to show, so the
					// save bar stays visible after all.
					if (SwiperAppUtils.categories != null && SwiperAppUtils.categories.size() == 0) {
						saveChangesLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		purchaseList.setFadingEdgeLength(0);
		// remove the gray divider
		purchaseList.setDivider(null);

		// Totals are recomputed before the adapter is bound, so saved lines show current values.
		if (SwiperAppUtils.cartItems.size() > 0) {
			computeItemTotals();
		}
		purchaseList.setAdapter(cartAdapter);
		cartAdapter.refreshListView(SwiperAppUtils.cartItems);
		// purchase total layout:
		totalTaxDedLayout = (LinearLayout) galleryLayout
				.findViewById(R.id.llTotalTaxDed);
		totalTaxLayout = (LinearLayout) galleryLayout
				.findViewById(R.id.llTotalTax);
		surchargeLayout = (LinearLayout) galleryLayout
				.findViewById(R.id.llResultSurcharge);
		subTotalView = (TextView) galleryLayout
				.findViewById(R.id.tvResultSubTotal);
		taxDeductibleView = (TextView) galleryLayout
				.findViewById(R.id.tvResultTaxDeductuble);
		taxView = (TextView) galleryLayout.findViewById(R.id.tvResultTax);
		surchargeView = (TextView) galleryLayout.findViewById(R.id.tvResultSurcharge);
		subTotalTitleView = (TextView) galleryLayout
				.findViewById(R.id.tvResultSubTotalTitle);
		taxTitleView = (TextView) galleryLayout
				.findViewById(R.id.tvResultTaxTitle);
		surchargeTitleView = (TextView) galleryLayout
				.findViewById(R.id.tvResultSurchargeTitle);
		totalTitleView = (TextView) galleryLayout
				.findViewById(R.id.tvResultTotalTitle);
		totalView = (TextView) galleryLayout.findViewById(R.id.tvResultTotal);
		taxDeductibleTitleView = (TextView) galleryLayout
				.findViewById(R.id.tvResultTaxDeductubleTitle);
		inputMethodManager4 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		removeSelectedButton = (Button) galleryLayout
				.findViewById(R.id.btnremoveselected);
		removeSelectedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeFlaggedItems();

			}
		});
		// The surcharge row is a separate view that can be attached as a list footer; it is
		// inflated once here and reused by updateBottomFields.
		surchargeItemLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.surcharge_item, null);
		surchargeValue1View = (TextView) surchargeItemLayout
				.findViewById(R.id.tvResultSurcharge1);
		surchargeTitle1View = (TextView) surchargeItemLayout
				.findViewById(R.id.tvResultSurchargeTitle1);

		surchargeValue1View.setTypeface(SwiperAppUtils.boldFont);
		surchargeTitle1View.setTypeface(SwiperAppUtils.boldFont);
		// Tax And deductible Boolean flag
		if (!SwiperAppUtils.storeSettings.salesTaxOn) {
			totalTaxLayout.setVisibility(View.GONE);
		}
		if (!SwiperAppUtils.storeSettings.salesTaxDedOn) {
			totalTaxDedLayout.setVisibility(View.GONE);
		} else {
			totalTaxDedLayout.setVisibility(View.VISIBLE);
		}
		surchargeLayout.setVisibility(View.GONE);
		// The surcharge is shown only when it is switched on and the fee is non-zero. It appears
		// either as a footer row in the cart list or in the totals area. Removing the footer
		// before adding it keeps repeated calls from attaching it twice.
		if (SwiperAppUtils.additionalPayment.surchargeOn
				&& SwiperAppUtils.feeAmount != 0) {
			if (SwiperAppUtils.additionalPayment.surchargeItemOn) {
				purchaseList.removeFooterView(surchargeItemLayout);
				purchaseList.addFooterView(surchargeItemLayout);
				surchargeTitle1View.setText(SwiperAppUtils.additionalPayment.surchargeTitle);

			} else {
				surchargeLayout.setVisibility(View.VISIBLE);
			}
		} else {
			purchaseList.removeFooterView(surchargeItemLayout);
		}
		updateBottomFields();
		// One watcher class serves all three numeric fields; it tells them apart by the view id it
		// was built with.
		unitPriceEdit
				.addTextChangedListener(new PriceTextWatcher(unitPriceEdit));
		taxPriceEdit.addTextChangedListener(new PriceTextWatcher(taxPriceEdit));
		taxDeductibleEdit
				.addTextChangedListener(new PriceTextWatcher(taxDeductibleEdit));
		// TAX And deductible flag in settings
		if (!SwiperAppUtils.storeSettings.salesTaxOn) {
			unitTaxPriceLayout.setVisibility(View.INVISIBLE);
		}
		if (!SwiperAppUtils.storeSettings.salesTaxDedOn) {
			unitTaxDedPriceLayout.setVisibility(View.INVISIBLE);
		}
		// When both tax features are off, the whole row is removed instead of leaving two
		// invisible cells taking space.
		if (!SwiperAppUtils.storeSettings.salesTaxOn
				&& !SwiperAppUtils.storeSettings.salesTaxDedOn) {
			unitTaxAndDedPriceLayout.setVisibility(View.GONE);
		}
		if (!SwiperAppUtils.storeSettings.skuOn) {
			skuLayout.setVisibility(View.GONE);
		}
		// Applies the name and SKU length limits from Limits to the two text fields.
		SwiperAppUtils.getFilterProductName(descriptionEdit,
				Limits.productNameMaxLength, "product");
		SwiperAppUtils.getFilterProductName(skuEdit,
				Limits.skuMaxLength, "sku");
		qtyView.setText("" + 1);
		unitPriceEdit.setFocusable(true);
		unitPriceEdit.setEnabled(true);

		// Adds a new line, or updates the line under edit. The button is disabled at once so a
		// double tap cannot add twice; getcounterUpdate at the end enables it again.
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hiddenKeyboard(addButton);
				addButton.setEnabled(false);

				// In edit mode, the cart line being edited is found by identity and updated.
				if (editingItem != null) {
					// The line under edit is matched by reference, not by isSameItem, so an
					// identical manual line elsewhere in the cart is not touched. If the line is
					// no longer in the cart, nothing is updated and the editor stays in edit mode.
					for (int i = 0; i < SwiperAppUtils.cartItems.size(); i++) {
						if (editingItem != null) {
							if (editingItem == SwiperAppUtils.cartItems.get(i)) {
								// Clicking cartLayout before the update shows the cart (when it
								// has lines) so the changed line is visible.
								cartLayout.performClick();
								addPurchase(i);
								refreshEditorFields(true);
								break;
							}
						}
					}

				} else {// add new item to cart
					addPurchase(-1);
				}

				getcounterUpdate();

			}
		});
		// Reads Clear or Delete. When no line is being edited and the label is not Delete, it only
		// blanks the editor to store defaults. Otherwise it deletes the line under edit from the
		// cart and then shows the cart.
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (editingItem == null
						&& !((TextView) (clearButton)).getText().toString()
								.trim().equalsIgnoreCase("Delete")) {
					hiddenKeyboard(clearButton);
					refreshEditorFields(false);
				} else {
					// Delete the item being edited from the cart
					for (int i = 0; i < SwiperAppUtils.cartItems.size(); i++) {
						if (editingItem != null) {
							// editingItem object is not null so delete the cart
							// item if found
							if (isSameItem(editingItem, SwiperAppUtils.cartItems.get(i))) {
								// At most one line is removed: editingItem becomes null after the
								// first match, so later loop steps skip. Matching uses isSameItem,
								// so the first equal line is removed, which may be an equal twin
								// and not the object being edited.
								SwiperAppUtils.cartItems.remove(i);
								cartAdapter.refreshListView(SwiperAppUtils.cartItems);
								editingItem = null;
								// Revert the Button operation back to Add
								addButton.setText("Add");
								clearButton.setText("Clear");
							}
						}
					}
					hiddenKeyboard(clearButton);
					refreshEditorFields(true);
					getcounterUpdate();
					cartLayout.performClick();
				}

			}
		});

		// Quantity stays within 1 to 99. An empty field counts as 1 and an increment that reaches
		// 100 is undone, so 98 becomes 99, while 99 stays 99.
		incQtyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String stringQuantity = qtyView.getText().toString().trim();
				if (stringQuantity != null
						&& !stringQuantity.equalsIgnoreCase("")) {
					quantity = Integer.parseInt(stringQuantity);

				} else {
					quantity = 1;

				}
				if (quantity < 100) {
					quantity = quantity + 1;

					if (quantity < 100) {

					} else {
						quantity = quantity - 1;
					}
				}
				qtyView.setText(String.valueOf(quantity));

			}

		});

		// Decrements but never below 1; an empty field is read as 1, so it stays 1.
		decQtyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String stringQuantity = qtyView.getText().toString().trim();
				if (stringQuantity != null
						&& !stringQuantity.equalsIgnoreCase("")) {
					quantity = Integer.parseInt(stringQuantity);
				} else {

					quantity = 1;
				}
				if (quantity > 1) {
					quantity = quantity - 1;

				}
				qtyView.setText(String.valueOf(quantity));
			}

		});
		// Opens a dialog with plus and minus buttons for the quantity. The dialog changes the
		// shared quantity field directly, and qtyView changes only when its confirm button is
		// pressed.
		qtyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				// The view stays unclickable for 600 ms so a quick double tap cannot open two
				// dialogs.
				view.setClickable(false);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setClickable(true);
					}
				}, 600);
				final Dialog dialog = new Dialog(NewTransactionActivity.this);
				dialog.setContentView(R.layout.singlepoppup);
				dialog.setTitle("Quantity");
				dialog.setCancelable(true);
				String stringQuantity = qtyView.getText().toString().trim();
				if (stringQuantity != null
						&& !stringQuantity.equalsIgnoreCase("")) {
					quantity = Integer.parseInt(stringQuantity);
				} else {

					quantity = 1;
				}
				final Button npPlusButton = (Button) dialog
						.findViewById(R.id.btnNightsPlus1);
				final Button npMinusButton = (Button) dialog
						.findViewById(R.id.btnNightsMinus1);
				Button npKeyboardView = (Button) dialog
						.findViewById(R.id.btnNightssetvalues1);
				final TextView qtyDisplay = (TextView) dialog
						.findViewById(R.id.edtNightsEdit);
				// Values under 10 are shown with a leading zero, so 7 shows as 07, while 12 shows
				// as is.
				qtyDisplay
						.setText(quantity < 10 ? "0"
								+ String.valueOf(quantity) : String
								.valueOf(quantity));
				npPlusButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						npPlusButton.setBackgroundResource(R.drawable.buttonplus);
						if (quantity < 100) {
							quantity = quantity + 1;
							if (quantity < 100) {
								qtyDisplay
										.setText(quantity < 10 ? "0"
												+ String.valueOf(quantity)
												: String.valueOf(quantity));
							} else {
								quantity = quantity - 1;
							}
						}

					}
				});
				dialog.show();
				// Confirming copies the dialog's quantity to qtyView. Closing the dialog any other
				// way leaves qtyView as it was, even though the quantity field has already
				// changed.
				npKeyboardView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						qtyView.setText(String.valueOf(quantity));
						dialog.dismiss();
					}
				});
				npMinusButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						npMinusButton.setBackgroundResource(R.drawable.buttonminus);
						if (quantity > 1) {
							quantity = quantity - 1;
							if (quantity < 100) {
								qtyDisplay
										.setText(quantity < 10 ? "0"
												+ String.valueOf(quantity)
												: String.valueOf(quantity));
							}
						}

					}
				});
			}

		});

		// Order matters: getRefresh and refreshEditorFields fill the editor,
		// setUpGalleryOptions(true) loads categories from the database, and getcounterUpdate needs
		// the totals views found above.
		applyTypefaces();
		getRefresh();
		setUpGalleryOptions(true);
		getcounterUpdate();
		refreshEditorFields(true);

	}

	/**
	 * Sets the regular font on the editor labels and inputs and the bold font on all total and
	 * title views.
	 */
	public final void applyTypefaces() {
		addButton.setTypeface(SwiperAppUtils.regularFont);
		clearButton.setTypeface(SwiperAppUtils.regularFont);
		descriptionItemLabel.setTypeface(SwiperAppUtils.regularFont);
		skuLabel.setTypeface(SwiperAppUtils.regularFont);
		unitPriceLabel.setTypeface(SwiperAppUtils.regularFont);
		qtyLabel.setTypeface(SwiperAppUtils.regularFont);
		taxLabel.setTypeface(SwiperAppUtils.regularFont);
		taxDeductibleLabel.setTypeface(SwiperAppUtils.regularFont);
		descriptionLabel.setTypeface(SwiperAppUtils.regularFont);
		unitPriceEdit.setTypeface(SwiperAppUtils.regularFont);
		descriptionEdit.setTypeface(SwiperAppUtils.regularFont);
		taxPriceEdit.setTypeface(SwiperAppUtils.regularFont);
		taxDeductibleEdit.setTypeface(SwiperAppUtils.regularFont);
		skuEdit.setTypeface(SwiperAppUtils.regularFont);

		subTotalView.setTypeface(SwiperAppUtils.boldFont);
		taxDeductibleView.setTypeface(SwiperAppUtils.boldFont);
		taxView.setTypeface(SwiperAppUtils.boldFont);
		subTotalTitleView.setTypeface(SwiperAppUtils.boldFont);
		taxDeductibleTitleView.setTypeface(SwiperAppUtils.boldFont);
		taxTitleView.setTypeface(SwiperAppUtils.boldFont);
		surchargeView.setTypeface(SwiperAppUtils.boldFont);
		surchargeTitleView.setTypeface(SwiperAppUtils.boldFont);
		totalTitleView.setTypeface(SwiperAppUtils.boldFont);
		totalView.setTypeface(SwiperAppUtils.boldFont);
	}

	/**
	 * Adds a new item to the cart, or updates the cart item at itemIndex
	 */
	public void addPurchase(int itemIndex) {
		// Next is enabled again, and the raw texts are read only to check for emptiness; the
		// numbers come from the fields kept by PriceTextWatcher.
		btnNext.setEnabled(true);
		unitPriceText = unitPriceEdit.getText().toString().trim();
		description = descriptionEdit.getText().toString().trim();
		qtyText = qtyView.getText().toString().trim(); 
		taxText = taxPriceEdit.getText().toString().trim();
		taxDeductibleText = taxDeductibleEdit.getText().toString().trim();
		skuText = skuEdit.getText().toString().trim();
		campaignText = "";

		// Checks run in order: a description is required, it must have at least two characters,
		// and the unit price text must not be empty. Each failure focuses the field and shows a
		// message instead of changing the cart.
		if (description != null && description.length() != 0) {
			if (description != null && description.length() <= 1) {
				descriptionEdit.requestFocus();
				showDialogMessageOK("", getResources().getString(
						R.string.error_PleaseenterthevalidItemName));
			} else if (unitPriceText != null && unitPriceText.length() != 0) {

				TransactionItem item = new TransactionItem();
				item.untPrice = unitPrice;
				item.description = description;
				item.label = description;

				if (SwiperAppUtils.storeSettings.skuOn) {
					item.sku = skuText;

				}
				if (campaignText != null) {
					item.campaign = campaignText;
				}
				// qtyView is always filled by the quantity handlers, so the text parses as a whole
				// number.
				item.qty = qtyText != null ? Long.parseLong(qtyText) : 0;

				// Tax counts only when the field has text and sales tax is on. The amount is unit
				// price × percent / 100, passed through getTwoDecimalPlacesValue; for example
				// 10.00 at 8.25 % is 0.825 before formatting.
				if (taxText != null && !taxText.equalsIgnoreCase("") && SwiperAppUtils.storeSettings.salesTaxOn) {
					if (taxText != null) {
						item.taxper = taxPercent;
						item.tax = Double.parseDouble(SwiperAppUtils
								.getTwoDecimalPlacesValue(((unitPrice * taxPercent) / 100)));
					}
				} else {
					item.tax = 0.0;
					item.taxper = 0.0;
				}
				// The deductible part is the unit price minus the fair market value: a 50.00 price
				// with 20.00 FMV gives 30.00. When the field is empty or the feature is off, both
				// values are 0.
				if (taxDeductibleText != null && !taxDeductibleText.equalsIgnoreCase("")
						&& SwiperAppUtils.storeSettings.salesTaxDedOn) {
					if (taxDeductibleText != null) {
						item.taxDeductibleFMV = taxDeductibleFmv;
						item.taxDeductible = unitPrice - taxDeductibleFmv;

					}
				} else {
					item.taxDeductible = 0.0;
					item.taxDeductibleFMV = 0.0;
				}

				// Index -1 means a new manual line (itemID -1). It is merged into an equal line
				// when possible, otherwise a copy is added. Any other index overwrites that line's
				// fields in place and leaves edit mode.
				if (itemIndex == -1) {
					item.itemID = -1;
					if (mergeWithExistingItem(item)) {
						descriptionEdit.requestFocus();
					} else {
						// A copy made with the copy constructor is added, not the temporary item
						// itself.
						TransactionItem purchaseItem = new TransactionItem(item);
						purchaseItem.getTotalText();
						SwiperAppUtils.cartItems.add(purchaseItem);
						hiddenKeyboard(addButton);

						Animation animation = AnimationUtils.loadAnimation(this,
								R.anim.move);
						manualEntryLayout.startAnimation(animation);

						refreshEditorFields(true);
					}
				} else {
					// An index past the end of the cart changes nothing and leaves the editor in
					// edit mode.
					if (SwiperAppUtils.cartItems.size() > itemIndex) {
						SwiperAppUtils.cartItems.get(itemIndex).description = item.description;
						SwiperAppUtils.cartItems.get(itemIndex).label = item.label;
						SwiperAppUtils.cartItems.get(itemIndex).tax = item.tax;
						SwiperAppUtils.cartItems.get(itemIndex).taxper = item.taxper;
						SwiperAppUtils.cartItems.get(itemIndex).taxDeductible = item.taxDeductible;
						SwiperAppUtils.cartItems.get(itemIndex).taxDeductibleFMV = item.taxDeductibleFMV;
						SwiperAppUtils.cartItems.get(itemIndex).untPrice = item.untPrice;
						SwiperAppUtils.cartItems.get(itemIndex).qty = item.qty;
						SwiperAppUtils.cartItems.get(itemIndex).sku = item.sku;
						SwiperAppUtils.cartItems.get(itemIndex).getTotalText();
						editingItem = null;
						addButton.setText("Add");
						clearButton.setText("Clear");
					}
				}
				// Any cart change clears the shared isDeviceReady flag before the list is redrawn.
				SwiperAppUtils.isDeviceReady = false;

				cartAdapter.refreshListView(SwiperAppUtils.cartItems);// refresh cart on screen
			} else {
				unitPriceEdit.requestFocus();
				showDialogMessageOK("", getResources().getString(
						R.string.error_PleaseEntertheunitprice));
			}

		} else {
			descriptionEdit.requestFocus();
			showDialogMessageOK("", getResources().getString(
					R.string.error_Pleaseenterthedescription));
		}
	}

	/**
	 * Appends every item of itemHistory to the cart as it is, with no merging of equal lines, then
	 * refreshes counters and totals.
	 */
	public void addToDatabase(Vector<TransactionItem> itemHistory) {
		for (int i = 0; i < itemHistory.size(); i++) {
			SwiperAppUtils.cartItems.addElement(itemHistory.get(i));

		}
		getcounterUpdate();
	}

	/**
	 * Initialize activity (default initialization method overriden here)
	 */
	@Override
	public void initializes() {
		// Runs once to set the screen up: header buttons, both toggles, back and next routing,
		// then setupLayout, and last the starting view.
		reloadOnResume = false;
		categoryQuery = new CategoryDao();
		// With no active items and the cash register turned off for this account, the screen calls
		// finishTransaction at once.
		if (!((CategoryDao) categoryQuery).isActiveItemsAvailable()) {
			if (!preferences
					.getbooleanFromPreference(
							PreferenceStore.cashRegisterEnableKey
									+ SwiperAppUtils.userAccount.accountId,
							true)) {
				finishTransaction();
			}
		}
		itemCallback = new ImageLoader(this);
		// Both adapters share one ImageLoader; cartAdapter is given the shared cart vector itself.
		cartAdapter = new CartItemAdapter(SwiperAppUtils.cartItems, this, itemCallback);
		productAdapter = new ProductStoreAdapter(categoryItems, this,
				itemCallback);
		mainScrollView.setVisibility(View.GONE);
		middleLayout.setVisibility(View.VISIBLE);
		middleLayout.removeAllViews();
		btnContinueShopping.setVisibility(View.GONE);
		btnCancelSave.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setVisibility(View.GONE);
		subTitleTotalView.setVisibility(View.VISIBLE);
		cartLayout.setVisibility(View.VISIBLE);

		// Tag 1 at start; the decision at the end of initializes sets the final tag before
		// clicking.
		cashRegLayout.setVisibility(View.VISIBLE);
		cashRegLayout.setTag(1);
		View labelImageview2 = cashRegLayout.getChildAt(0);
		labelImageview2.setBackgroundResource(R.drawable.cash_rigister_icon);
		// Switches between the manual editor and the category grid. With no categories it always
		// shows the editor and returns early. Otherwise tag 0 shows the editor and stores 1, and
		// any other tag shows the grid, stores 0 and reloads the selected category.
		cashRegLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				btnContinueShopping.setVisibility(View.GONE);
				btnCancelSave.setVisibility(View.VISIBLE);
				if (SwiperAppUtils.cartItems.size() > 0) {
					if (clearButton != null) {

						hiddenKeyboard(clearButton);
						refreshEditorFields(true);
					}

				}
				if (deletePopup != null && deletePopup.isShowing()) {
					deletePopup.dismiss();
				}

				if (SwiperAppUtils.categories != null && SwiperAppUtils.categories.size() != 0) {

				} else {
					cashRegLayout.setVisibility(View.INVISIBLE);
					saveChangesLayout.setVisibility(View.VISIBLE);
					slideHolder.setBackgroundColor(getResources().getColor(
							R.color.gray));
					ScrollView myscroll = (ScrollView) manualEntryLayout
							.getParent();
					myscroll.setVisibility(View.VISIBLE);
					categoryScroll.setVisibility(View.GONE);
					transactionBody.setVisibility(View.GONE);
					cartView.setVisibility(View.GONE);
					cashRegLayout.setTag(1);
					return;
				}
				// A cash register turned off for the account only hides the toggle here; the
				// switch below still runs.
				if (!preferences
						.getbooleanFromPreference(
								PreferenceStore.cashRegisterEnableKey
										+ SwiperAppUtils.userAccount.accountId,
								true)) {
					cashRegLayout.setVisibility(View.INVISIBLE);
				}

				TextView buttonLabel1 = (TextView) saveButtonLayout
						.getChildAt(1);
				buttonLabel1.setText(getResources().getString(
						R.string.continuetext));
				// Leaving the cart view resets the cart toggle so its next click opens the cart
				// again.
				if (cartLayout.getTag().equals(1)) {
					cartLayout.setTag(0);
					View labelImageview = cartLayout.getChildAt(0);
					labelImageview
							.setBackgroundResource(R.drawable.cartlog_icon);
				}

				if (view.getTag().equals(0)) {
					slideHolder.setBackgroundColor(getResources().getColor(
							R.color.gray));
					view.setTag(1);
					View childlayout = cashRegLayout.getChildAt(0);
					childlayout.setBackgroundResource(R.drawable.category_list);
					ScrollView myscroll = (ScrollView) manualEntryLayout
							.getParent();
					myscroll.setVisibility(View.VISIBLE);
					categoryScroll.setVisibility(View.GONE);
					transactionBody.setVisibility(View.GONE);
					cartView.setVisibility(View.GONE);
					saveChangesLayout.setVisibility(View.VISIBLE);

				} else {

					slideHolder.setBackgroundColor(getResources().getColor(
							R.color.mainbg));
					cashRegLayout.setTag(0);
					hiddenKeyboard(clearButton);
					View labelImageview2 = cashRegLayout.getChildAt(0);
					labelImageview2
							.setBackgroundResource(R.drawable.cash_rigister_icon);
					if (SwiperAppUtils.categories != null && SwiperAppUtils.categories.size() == 1) {
						categoryScroll.setVisibility(View.GONE);
					} else {
						categoryScroll.setVisibility(View.VISIBLE);
					}

					transactionBody.setVisibility(View.VISIBLE);
					ScrollView myscroll = (ScrollView) manualEntryLayout
							.getParent();
					myscroll.setVisibility(View.GONE);
					cartView.setVisibility(View.GONE);
					setUpGalleryOptions(false);
					setSelectedOptionLayout(selectedOptionIndex);

				}
			}
		});
		cartLayout.setTag(0);
		View labelImageview = cartLayout.getChildAt(0);
		labelImageview.setBackgroundResource(R.drawable.cartlog_icon);
		// Opens the cart view, but only when the cart has lines and the tag is 0. It shows
		// Continue Shopping, relabels the save bar as Checkout and sets cartViewVisible.
		cartLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				cartViewVisible = false;
				if (SwiperAppUtils.cartItems.size() != 0) {
					slideHolder.setBackgroundColor(getResources().getColor(
							R.color.gray));
					if (view.getTag().equals(0)) {
						// With no categories the cash-register toggle is the only way back to the
						// editor, so it is shown with the list icon.
						if (SwiperAppUtils.categories == null) {
							cashRegLayout.setVisibility(View.VISIBLE);
							View labelImageview = cashRegLayout
									.getChildAt(0);
							labelImageview
									.setBackgroundResource(R.drawable.category_list);
						}
						if (SwiperAppUtils.categories != null && SwiperAppUtils.categories.size() == 0) {
							cashRegLayout.setVisibility(View.VISIBLE);
							View labelImageview = cashRegLayout
									.getChildAt(0);
							labelImageview
									.setBackgroundResource(R.drawable.category_list);
						}
						btnContinueShopping.setVisibility(View.VISIBLE);
						btnCancelSave.setVisibility(View.GONE);
						View labelImageview2 = cartLayout
								.getChildAt(0);
						labelImageview2
								.setBackgroundResource(R.drawable.cartlog_icon);
						ScrollView myscroll = (ScrollView) manualEntryLayout
								.getParent();
						myscroll.setVisibility(View.GONE);
						categoryScroll.setVisibility(View.GONE);
						transactionBody.setVisibility(View.GONE);
						cartView.setVisibility(View.VISIBLE);
						cartViewVisible = true;
						saveChangesLayout.setVisibility(View.VISIBLE);
						TextView buttonLabel1 = (TextView) saveButtonLayout
								.getChildAt(1);
						buttonLabel1.setText(getResources().getString(
								R.string.checkoutText));

					}
				}

			}
		});

		// A pending sync calls finishTransaction before anything else is set up.
		if (SwiperAppUtils.isSyncRequired) {
			finishTransaction();
            
        }
        
        btnNext.setVisibility(View.VISIBLE);
        // Back closes an open cart first. With lines in the cart it asks before discarding them,
        // and with an empty cart it closes the screen.
        btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	if(NewTransactionActivity.cartViewVisible && crossCartView != null){
            		crossCartView.performClick();

            	} else if (SwiperAppUtils.cartItems.size() > 0) {
					showDeleteConfirmDialog();
				} else {
					finish();
				}

            }
        });
		
		btnNext.setEnabled(true);
        // Checkout routing when the cart has lines. If additional payments are off, the
        // installment is cleared and the flow goes to Recurringpayment when recurring is on and
        // the total is positive, otherwise to QuestionsandTerms when terms are on, else to
        // ManualEntryICActivity. If additional payments are on, it goes to AddtionalContribution.
        // The selected account id goes along each time.
        btnNext.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (SwiperAppUtils.cartItems.size() > 0) {

                    if (!SwiperAppUtils.additionalPayment.paymentOn) {
                           	SwiperAppUtils.selectedInstallment = null;
                           	if (SwiperAppUtils.recurringSettings != null &&
                           			  	SwiperAppUtils.recurringSettings.recurringPaymentOn &&
                           			    SwiperAppUtils.totalAmount > 0) {
	                        	// A failed start of the recurring screen returns at once, so no
	                        	// transition animation is played.
	                        	try {
		                            Intent i = new Intent(
		                                    NewTransactionActivity.this,
		                                    Recurringpayment.class);
		                            i.putExtra("selectedAccount", selectedAccountId);
		                            startActivity(i);
		                        } catch (Exception e) {
		                        	return;
		                        }
                            } else {
								Intent i;
								if (SwiperAppUtils.termsSettings.isEnable()) {
									try {
										Intent intent = new Intent(
												NewTransactionActivity.this,
												QuestionsandTerms.class);
										intent.putExtra("selectedAccount",
												selectedAccountId);
										startActivity(intent);
									} catch (Exception e) {
										return;
									}
								} else {
									i = new Intent(NewTransactionActivity.this,
											ManualEntryICActivity.class);
									i.putExtra("selectedAccount",
											selectedAccountId);
									startActivity(i);
								}
                            }

							try {
								overridePendingTransition(R.anim.slide_left,
										R.anim.slide_right);
							} catch (Exception e) {
							}
                        } else {										
						Intent intent = new Intent(NewTransactionActivity.this,												
						AddtionalContribution.class);										
						intent.putExtra("selectedAccount", selectedAccountId);										
						startActivity(intent);										
						overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
						} 			
					} else {
					showDialogMessageOK(null, getResources().getString(
						R.string.error_NoItemsintheCart));
				}
			}
		});
		
		// setupLayout must come after the header buttons and adapters above, because its listeners
		// and first refresh use them.
		setupLayout();
		updateBottomFields();
		// categories was set by setUpGalleryOptions inside setupLayout, so it is read here without
		// a null check.
		if (SwiperAppUtils.categories.size() != 0) {
			setSelectedOptionLayout(selectedOptionIndex);
		}

		getcounterUpdate();
		if (SwiperAppUtils.categories != null && SwiperAppUtils.categories.size() != 0) {
			cashRegLayout.setVisibility(View.VISIBLE);
		} else {
			cashRegLayout.setVisibility(View.INVISIBLE);
			saveChangesLayout.setVisibility(View.VISIBLE);

		}
		if (((CategoryDao) categoryQuery).isActiveItemsAvailable()) {

			if (!preferences.getbooleanFromPreference(
					PreferenceStore.cashRegisterEnableKey
							+ SwiperAppUtils.userAccount.accountId, true)) {
				cashRegLayout.setVisibility(View.INVISIBLE);
				cashRegLayout.setTag(0);
				slideHolder.setBackgroundColor(getResources().getColor(
						R.color.mainbg));
			}

		}
		// When the cash register is on, the tag is set to 1 only if the PIN is verified and the
		// tag was already 1, else 0, and then clicked. A 1 therefore opens the category grid and a
		// 0 opens the manual editor.
		if (preferences.getbooleanFromPreference(
				PreferenceStore.cashRegisterEnableKey
						+ SwiperAppUtils.userAccount.accountId, true)) {
			if (SwiperAppUtils.isPinVerified
					&& (cashRegLayout.getTag().equals(1))) {
				cashRegLayout.setTag(1);
			} else {
				cashRegLayout.setTag(0);
			}
			cashRegLayout.performClick();
		}
		// Reopens the cart if it was open before or another screen asked for it. The cart tag is
		// reset to 0 first so the click opens it, and the request flag is then cleared.
		if (cartViewVisible || TransactionItemdetails.cartRequested) {

			cartLayout.setTag(0);
			View labelImageviewcart = cartLayout.getChildAt(0);
			labelImageviewcart.setBackgroundResource(R.drawable.cartlog_icon);
			cartLayout.performClick();
			TransactionItemdetails.cartRequested = false;
		}
	}

	@Override
	public void loadData() {
	}

	/**
	 * Hides the soft keyboard for the window that holds the given view.
	 */
	public void hiddenKeyboard(View button) {
		inputMethodManager4 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager4.hideSoftInputFromWindow(button.getWindowToken(), 0);
	}

	/**
	 * Called when the activity is in the foreground
	 */
	@Override
	public void onResume() {

		// An emailed receipt sets reloadOnResume for the base class and clears the one-shot flag.
		if (SwiperAppUtils.isEmailReceipt) {
			reloadOnResume = true;
			SwiperAppUtils.isEmailReceipt = false;
		}
		// When the grid is showing, the category toggle is reset and the chosen category is loaded
		// again, so the product list is current on return.
		if (cashRegLayout != null && cashRegLayout.getTag().equals(0)) {
			categoriesToggle.setTag(0);
			setUpGalleryOptions(false);
		}
		if (cartViewVisible || TransactionItemdetails.cartRequested) {
			// Returning to a cart view with an empty cart calls finishTransaction.
			if (SwiperAppUtils.cartItems.size() == 0) {
				finishTransaction();
			}
			cartLayout.setTag(0);
			View labelImageviewcart = cartLayout.getChildAt(0);
			labelImageviewcart.setBackgroundResource(R.drawable.cartlog_icon);
			cartLayout.performClick();
			TransactionItemdetails.cartRequested = false;
		}
		super.onResume();
		getcounterUpdate();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled. Its extras must hold a ScanResultObject under the key
		// "data", and only a non-empty strProductInfo starts parsing.
		if (resultCode == 1) {
			scanResult = (ScanResultObject) data.getExtras().getSerializable("data");
			if (scanResult != null && !scanResult.strProductInfo.equalsIgnoreCase("")) {
				getScanProducts(scanResult.strProductInfo);
				scanResult = null;
			}
		}
	}

	/**
	 * Parsing runs in ScanProductsTask, off the main thread; the cart is only changed in
	 * onPostExecute.
	 */
	public void getScanProducts(String productInfo) {
		new ScanProductsTask().execute(productInfo);
	}

	/**
	 * Leaves edit mode, restores the Add and Clear labels and refills the editor.
	 */
	public void getRefresh() {
		editingItem = null;
		addButton.setText("Add");
		clearButton.setText("Clear");
		refreshEditorFields(true);
		cartAdapter.refreshListView(SwiperAppUtils.cartItems);

	}

	/**
	 * updateQty -1 removes the line at cartIndex. Any other value becomes the line's new quantity
	 * and its totals are recomputed. Removing the last line while the cart view shows closes the
	 * cart. cartIndex must be a valid index when removing.
	 */
	public void getUpdateTotalPrices(int cartIndex, int updateQty) {
		if (updateQty != -1) {
			if (SwiperAppUtils.cartItems.size() > cartIndex) {
				SwiperAppUtils.cartItems.get(cartIndex).qty = updateQty;

				SwiperAppUtils.cartItems.get(cartIndex).getTotalText();
			}
		} else {
			SwiperAppUtils.cartItems.remove(cartIndex);
			if (SwiperAppUtils.cartItems.size() == 0 && cartViewVisible) {
				if (crossCartView != null) {
					crossCartView.performClick();
				}
			}
		}
		getcounterUpdate();
	}

	/**
	 * Called after every cart change: it enables Add again, shows the item count, rebinds the list
	 * and recomputes the totals.
	 */
	public void getcounterUpdate() {
		addButton.setEnabled(true);
		if (SwiperAppUtils.cartItems != null && SwiperAppUtils.cartItems.size() > 0) {
			// The badge shows units, not lines: 2 of one item and 3 of another show 5.
			itemCountView.setText("" + sumQuantities(SwiperAppUtils.cartItems));
		} else {
			itemCountView.setText("" + 0);
		}

		cartAdapter.refreshListView(SwiperAppUtils.cartItems);
		updateBottomFields();
	}

	/**
	 * Adds up qty over all items; an empty vector gives 0.
	 */
	public final long sumQuantities(Vector<TransactionItem> items) {
		long result = 0;
		for (int index = 0; index < items.size(); index++) {
			result += items.get(index).qty;
		}
		return result;
	}

	public final void refreshEditorFields(boolean blankEditor) {
		// fill the editor fields from the selected item, or reset them to the defaults
		if (SwiperAppUtils.selectedItem != null && blankEditor) {
			// With a selected item and blankEditor true, the editor is filled from
			// SwiperAppUtils.selectedItem. Otherwise it is reset to the store defaults: empty
			// price, default tax and deduction, quantity 1 and the default SKU.
			unitPrice = SwiperAppUtils.selectedItem.untPrice;
			unitPriceEdit.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.selectedItem.untPrice));
			unitPriceEdit.setSelection(unitPriceEdit.getText().length());
			if (SwiperAppUtils.storeSettings.salesTaxOn) {
				// An item tax of 0 falls back to the store rate, so an item with 0 % shows the
				// store's percentage.
				taxPercent = SwiperAppUtils.selectedItem.taxper > 0 ? SwiperAppUtils.selectedItem.taxper
						: SwiperAppUtils.storeSettings.salesTaxAmount;
				taxPriceEdit.setText(""
						+ SwiperAppUtils.getTwoDecimalPlacesValue(taxPercent));
				taxPriceEdit.setSelection(taxPriceEdit.getText().length());
			}
			if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
				taxDeductibleFmv = SwiperAppUtils.selectedItem.taxDeductibleFMV;
				taxDeductibleEdit.setText(""
						+ SwiperAppUtils
								.getTwoDecimalPlacesValue(taxDeductibleFmv));
				taxDeductibleEdit.setSelection(taxDeductibleEdit.getText()
						.length());
			}
			qtyView.setText("" + SwiperAppUtils.selectedItem.qty);
			descriptionEdit.setText(SwiperAppUtils.selectedItem.description);
			descriptionEdit.setSelection(descriptionEdit.getText().length());
			descriptionEdit.requestFocus();
			// selectedItem.sku must be non-null here; an empty SKU is replaced by the store's
			// default SKU when one is set.
			if (!SwiperAppUtils.selectedItem.sku.equalsIgnoreCase("")) {
				skuEdit.setText(SwiperAppUtils.selectedItem.sku);
			} else {
				if (SwiperAppUtils.storeSettings.defaultSku != null
						&& !SwiperAppUtils.storeSettings.defaultSku
								.equalsIgnoreCase("")) {
					skuEdit.setText(SwiperAppUtils.storeSettings.defaultSku);
				} else {
					skuEdit.setText("");
				}
			}

		} else {
			// Defaults: the unit price is empty and 0.0, and tax and deduction are both the store
			// amounts even when those features are off.
			unitPrice = 0.0;
			unitPriceEdit.setText("");
			unitPriceEdit.setSelection(unitPriceEdit.getText().length());
			taxPercent = SwiperAppUtils.storeSettings.salesTaxAmount;
			taxPriceEdit.setText(""
					+ SwiperAppUtils
							.getTwoDecimalPlacesValue(SwiperAppUtils.storeSettings.salesTaxAmount));
			taxDeductibleEdit.setText(""
					+ SwiperAppUtils
							.getTwoDecimalPlacesValue(SwiperAppUtils.storeSettings.salesTaxDedAmount));
			taxPriceEdit.setSelection(taxPriceEdit.getText().length());
			taxDeductibleFmv = SwiperAppUtils.storeSettings.salesTaxDedAmount;
			taxDeductibleEdit.setSelection(taxDeductibleEdit.getText()
					.length());
			qtyView.setText("" + 1);
			descriptionEdit.setText("");
			descriptionEdit.requestFocus();

			if (SwiperAppUtils.storeSettings.defaultSku != null
					&& !SwiperAppUtils.storeSettings.defaultSku.equalsIgnoreCase("")) {
				skuEdit.setText(SwiperAppUtils.storeSettings.defaultSku);
			} else {
				skuEdit.setText("");
			}
		}

	}

	/**
	 * Shows the products of category index selectedOption and stores that index. An index beyond
	 * the list only clears the body.
	 */
	public void setSelectedOptionLayout(int selectedOption) {

		saveChangesLayout.setVisibility(View.GONE);
		selectedOptionIndex = selectedOption;
		transactionBody.removeAllViews();
		// The click flips the category list open or shut by its tag, so the list's state after a
		// selection depends on how it was before.
		categoriesToggle.performClick();
		if (SwiperAppUtils.categories.size() != 0 && SwiperAppUtils.categories.size() > selectedOption) {
			showCategoryItems("" + SwiperAppUtils.categories.get(selectedOption).catId);
		}

	}

	/**
	 * With isReloadRefresh false and an adapter already built, it just shows the selected category
	 * again. Otherwise it reads the available categories from the database into
	 * SwiperAppUtils.categories and builds the list. With no categories it switches to the manual
	 * editor.
	 */
	public void setUpGalleryOptions(boolean isReloadRefresh) {
		if (!isReloadRefresh && categoryAdapter != null) {
			setSelectedOptionLayout(selectedOptionIndex);
		} else {
			final CategoryDao query = new CategoryDao();
			Vector<Categories> availableCategories = query
					.SelectAvailableCategorys();
			SwiperAppUtils.categories = availableCategories;
			if (availableCategories != null && availableCategories.size() > 0) {
				// A single category needs no strip, so it is hidden; two or more show it.
				categoryScroll.setVisibility((SwiperAppUtils.categories != null && SwiperAppUtils.categories
						.size() == 1) ? View.GONE : View.VISIBLE);
				categoryAdapter = new CategoryGalleryAdapter(this, SwiperAppUtils.categories,
						itemCallback, "NewTrtansaction");
				categoryOptionsList.setAdapter(categoryAdapter);
				categoryOptionsList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							// A tap loads that category's products and stores its index in the
							// static field and the instance field, then redraws the list so the
							// adapter can mark the choice.
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								setSelectedOptionLayout(arg2);
								selectedCategoryIndex = arg2;
								categoryAdapter.notifyDataSetChanged();

							}
						});
			} else {
				// No categories: tag 0 plus a click makes the cash-register listener show the
				// manual editor.
				cashRegLayout.setTag(0);
				cashRegLayout.performClick();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Platforms before SDK level 5 do not call onBackPressed on their own, so the back key is
		// sent to it by hand there.
		if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		// An open edit popup is closed first; otherwise back behaves like the header Back button.
		if (deletePopup != null && deletePopup.isShowing()) {
			deletePopup.dismiss();

		} else {
			btnBack.performClick();
		}
	}

	/**
	 * Dialog when back button is pressed
	 */
	public final void showDeleteConfirmDialog() {
		// The "newTransaction" tag is passed along with the dialog so the base class can tell
		// which confirmation was answered.
		showCustomDialog(
				NewTransactionActivity.this,
				getResources().getString(R.string.alert),
				getResources().getString(
						R.string.areyousuretodeletetransactionitems),
				getResources().getString(R.string.yesText), "Cancel",
				"newTransaction", true);
	}

	@Override
	public void onButtonYesClick(String from) {
		// Answering yes to "cartItemRemove" removes the line at cartIndex, so cartIndex must
		// already hold the index of the line to remove.
		if (from != null && from.equalsIgnoreCase("cartItemRemove")) {

			getUpdateTotalPrices(cartIndex, -1);

		}
		super.onButtonYesClick(from);
	}

	/**
	 * Position of the cart line waiting for a remove confirmation; it is set outside this class's
	 * methods and read in onButtonYesClick.
	 */
	public int cartIndex = 0;

	/**
	 * Shows the edit/cancel popup for a manually entered cart item
	 */
	public void showPopup(View view) {
		// The tapped row's tag must hold its TransactionItem. Only manual lines (itemID -1) get
		// the popup, and not the line already under edit.
		final TransactionItem item = (TransactionItem) view.getTag();
		if (item.itemID == -1) {
			if (editingItem == null
					|| (editingItem != null && editingItem != item)) {
				if (deletePopup != null && deletePopup.isShowing()) {
					deletePopup.dismiss();
				}
				View popUpview = layoutInflater.inflate(
						R.layout.delete_product_popup,
						(ViewGroup) findViewById(R.id.dontRecordPopup));
				deletePopup = new PopupWindow(popUpview,
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				deletePopup.setAnimationStyle(android.R.style.Animation_Dialog);

				deletePopup.showAtLocation(popUpview, Gravity.BOTTOM, 0, 0);
				Button btnYes = (Button) popUpview
						.findViewById(R.id.btnDelete);
				btnYes.setTypeface(SwiperAppUtils.regularFont);
				btnYes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Choosing edit switches to the manual editor (tag 0 and a click show it)
						// and loads the line's values. It relabels the buttons to Update and
						// Delete and records the line as editingItem.
						cashRegLayout.setTag(0);
						cashRegLayout.performClick();
						editingItem = item;
						addButton.setText("Update");
						clearButton.setText("Delete");
						hiddenKeyboard(addButton);
						unitPrice = item.untPrice;
						unitPriceEdit.setText(""
								+ SwiperAppUtils
										.getTwoDecimalPlacesValue(item.untPrice));
						unitPriceEdit.setSelection(unitPriceEdit.getText()
								.length());
						taxPercent = item.taxper;
						taxPriceEdit.setText(""
								+ SwiperAppUtils
										.getTwoDecimalPlacesValue(taxPercent));
						taxPriceEdit.setSelection(taxPriceEdit.getText()
								.length());
						taxDeductibleFmv = item.taxDeductibleFMV;
						taxDeductibleEdit
								.setText(""
										+ SwiperAppUtils
												.getTwoDecimalPlacesValue(taxDeductibleFmv));
						taxDeductibleEdit.setSelection(taxDeductibleEdit
								.getText().length());
						qtyView.setText("" + item.qty);
						descriptionEdit.setText(item.description);
						skuEdit.setText(item.sku);
						deletePopup.dismiss();

					}
				});

				Button btnNo = (Button) popUpview.findViewById(R.id.btnCancel);
				Button btnCategoryImages = (Button) popUpview
						.findViewById(R.id.btncategoryimages);
				btnCategoryImages.setVisibility(View.GONE);
				btnNo.setTypeface(SwiperAppUtils.regularFont);
				btnNo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deletePopup.dismiss();
					}
				});
			}
		}

	}

	/**
	 * Creates a BitmapMemoryCache during construction; the instance is not kept.
	 */
	public NewTransactionActivity() {
		new BitmapMemoryCache();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

	}

	/**
	 * Resets baseAmount and customerNote, asks getReceiptTotalAmount for fresh totals and writes
	 * them into the totals views and the header. The displayed subtotal is subtotalAmount minus
	 * baseAmount.
	 */
	public void updateBottomFields() {
		SwiperAppUtils.baseAmount = 0.0;
		SwiperAppUtils.customerNote = "";
		String valuesClicked = "";
		if (!valuesClicked.equalsIgnoreCase("")
				&& !SwiperAppUtils.customerNote.contains("No")) {
			if (SwiperAppUtils.additionalPayment.paymentOn) {

				String[] rbctxt = SwiperAppUtils.customerNote.split(";");
				if (rbctxt != null && rbctxt.length > 2) {
					SwiperAppUtils.getReceiptTotalAmount(false);
					boolean roundPercentage = Boolean.parseBoolean(rbctxt[1]);
					double percentageCalc = Double.parseDouble(rbctxt[2]);
					Double tempFeeAmount;
					tempFeeAmount = ((SwiperAppUtils.totalAmount * percentageCalc) / 100);

					if (tempFeeAmount != null) {
						SwiperAppUtils.baseAmount = Double
								.parseDouble(SwiperAppUtils
										.getTwoDecimalPlacesValue(roundPercentage ? (double) (Math
												.round(tempFeeAmount))
												: tempFeeAmount));
					}

				}
			}
		}
		// Totals are recomputed on each call; with additional payments on, getReceiptTotalAmount
		// is called with true.
		SwiperAppUtils.getReceiptTotalAmount(SwiperAppUtils.additionalPayment.paymentOn);

		subTotalView.setText(SwiperAppUtils
				.getTwoDecimalPlacesValueCurrency(SwiperAppUtils.subtotalAmount
						- SwiperAppUtils.baseAmount));
		taxDeductibleView.setText(SwiperAppUtils
				.getTwoDecimalPlacesValueCurrency(SwiperAppUtils.totalTaxDeductible));
		taxView.setText(SwiperAppUtils
				.getTwoDecimalPlacesValueCurrency(SwiperAppUtils.totalTax));
		subTitleTotalView.setText("Total: "
				+ SwiperAppUtils
						.getTwoDecimalPlacesValueCurrency(SwiperAppUtils.totalAmount));
		surchargeLayout.setVisibility(View.GONE);
		// Same surcharge rule as in setupLayout. As a footer row the title and fee go into the
		// list. Otherwise the footer is removed and the fee shows in the totals area. When off or
		// zero, the footer is removed.
		if (SwiperAppUtils.additionalPayment.surchargeOn
				&& SwiperAppUtils.feeAmount != 0) {
			if (SwiperAppUtils.additionalPayment.surchargeItemOn) {
				purchaseList.removeFooterView(surchargeItemLayout);
				purchaseList.addFooterView(surchargeItemLayout);
				surchargeTitle1View.setText(SwiperAppUtils.additionalPayment.surchargeTitle);
				surchargeValue1View.setText(SwiperAppUtils
						.getTwoDecimalPlacesValueCurrency(SwiperAppUtils.feeAmount));
			} else {
				purchaseList.removeFooterView(surchargeItemLayout);
				surchargeLayout.setVisibility(View.VISIBLE);
				surchargeView.setText(SwiperAppUtils
						.getTwoDecimalPlacesValueCurrency(SwiperAppUtils.feeAmount));
			}
		} else {
			purchaseList.removeFooterView(surchargeItemLayout);
		}
		totalView
				.setText(SwiperAppUtils
						.getTwoDecimalPlacesValueCurrency(SwiperAppUtils.totalAmount));
	}

	/**
	 * Keeps unitPrice, taxPercent or taxDeductibleFmv in step with the text of the field it
	 * watches. It clears meaningless input, cuts extra decimals and caps values. Each setText
	 * inside afterTextChanged runs the watcher again, and that second pass sees valid text and
	 * stops.
	 */
	public class PriceTextWatcher implements TextWatcher {

		public PriceTextWatcher(View v) {
			watchedView = v;
		}

		
		@Override
		public void afterTextChanged(Editable arg0) {
			String stringValue = arg0.toString();
			switch (watchedView.getId()) {
			case R.id.etUnitPrice:
				if (stringValue != null
						&& !stringValue.equalsIgnoreCase("")) {
					// A lone dot, "00" or "0.00" empties the field and sets the price to 0. The
					// second pass sees "" and stores 0.0 again.
					if (stringValue.equalsIgnoreCase(".")) {
						((EditText) watchedView).setText("");
						unitPrice = 0.0;
						stringValue = "";
					} else {
						unitPrice = Double.parseDouble(stringValue);
					}
					if (stringValue.equalsIgnoreCase("0.00")
							|| stringValue.equalsIgnoreCase("00")) {
						((EditText) watchedView).setText("");
						unitPrice = 0.0;
						stringValue = "";
					}
					// The dot is swapped for a comma before splitting, because split takes a
					// regular expression: "12.345" becomes "12,345", splits into "12" and "345",
					// and is cut to 12.34.
					if (stringValue.contains(".")) {
						String array[] = stringValue.replace(".", ",").split(
								",");
						if (array.length > 1) {
							if (array[1].length() > 2) {
								unitPrice = Double
										.parseDouble(array[0]
												+ "."
												+ array[1]
														.substring(0, 2));
								((EditText) watchedView)
										.setText("" + (unitPrice));
								((EditText) watchedView)
										.setSelection(((EditText) watchedView)
												.getText().length());
							}
						}
					}
					// The unit price is capped at Limits.maxAmount.
					if (unitPrice > Limits.maxAmount) {
						unitPrice = Limits.maxAmount;
						((EditText) watchedView)
								.setText(""
										+ SwiperAppUtils
												.getTwoDecimalPlacesValue(unitPrice));
						((EditText) watchedView)
								.setSelection(((EditText) watchedView)
										.getText().length());
					}
					if (unitPrice != 0) {
						int compareValue1 = unitPrice > 0 ? 1 : unitPrice == 0 ? 0 : -1;
					}
				} else {
					unitPrice = 0.0;
				}
				break;
			// Tax is a percentage capped at 200. "250" becomes 200.0, while "8.255" is cut to 8.25
			// and written back through getTwoDecimalPlacesValue.
			case R.id.etTaxPrice:
				if (stringValue != null
						&& !stringValue.equalsIgnoreCase("")) {
					if (stringValue.equalsIgnoreCase(".")
							|| stringValue.equalsIgnoreCase("00")
							|| stringValue.equalsIgnoreCase("0.00")) {
						((EditText) watchedView).setText("");
						taxPercent = 0.0;
					} else if (Double.parseDouble(stringValue) <= 200) {
						taxPercent = Double.parseDouble(stringValue);

						if (stringValue.contains(".")) {
							String array[] = stringValue.replace(".", ",")
									.split(",");
							if (array.length > 1) {
								if (array[1].length() > 2) {
									taxPercent = Double
											.parseDouble(array[0]
													+ "."
													+ array[1]
															.substring(
																	0,
																	2));
									((EditText) watchedView)
											.setText("" + SwiperAppUtils
													.getTwoDecimalPlacesValue(taxPercent));
									((EditText) watchedView)
											.setSelection(((EditText) watchedView)
													.getText()
													.length());
								}
							}
						}
					} else if (Double.parseDouble(stringValue) > 200) {
						taxPercent = 200.0;
						((EditText) watchedView).setText("" + taxPercent);
						((EditText) watchedView)
								.setSelection(((EditText) watchedView)
										.getText().length());
					}
				}

				break;
			// Same rules as the unit price for the fair market value: cleared on a lone dot or
			// zero text, cut to two decimals, capped at Limits.maxAmount.
			case R.id.etTaxDeductible:
				if (stringValue != null
						&& !stringValue.equalsIgnoreCase("")) {
					if (stringValue.equalsIgnoreCase(".")
							|| stringValue.equalsIgnoreCase("00")
							|| stringValue.equalsIgnoreCase("0.00")) {
						((EditText) watchedView).setText("");
						taxDeductibleFmv = 0.0;
					} else if (Double.parseDouble(stringValue) >= 0) {
						taxDeductibleFmv = Double
								.parseDouble(stringValue);

						if (stringValue.contains(".")) {
							String array[] = stringValue
									.replace(".", ",").split(",");
							if (array.length > 1) {
								if (array[1].length() > 2) {
									taxDeductibleFmv = Double
											.parseDouble(array[0]
													+ "."
													+ array[1]
															.substring(
																	0,
																	2));
									((EditText) watchedView)
											.setText(""
													+ SwiperAppUtils
															.getTwoDecimalPlacesValue(taxDeductibleFmv));
									((EditText) watchedView)
											.setSelection(((EditText) watchedView)
													.getText()
													.length());
								}
							}
						}
						if (taxDeductibleFmv > Limits.maxAmount) {
							taxDeductibleFmv = Limits.maxAmount;
							((EditText) watchedView)
									.setText(""
											+ SwiperAppUtils
													.getTwoDecimalPlacesValue(taxDeductibleFmv));
							((EditText) watchedView)
									.setSelection(((EditText) watchedView)
											.getText().length());
						}
					}
				}
				break;

			// Views other than the three price fields return here without moving the cursor.
			default:
				return;
			}
			// keep the cursor at the end of the edited text
			((EditText) watchedView)
					.setSelection(((EditText) watchedView).getText().length());
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		/**
		 * The field this watcher was built for; its id picks the case in afterTextChanged.
		 */
		public View watchedView;
	}

	/**
	 * Parses scanned order JSON in the background and adds the result to the cart on the main
	 * thread.
	 */
	public class ScanProductsTask extends AsyncTask<String, Void, Void> {
		public JSONObject jObjectV;

		@Override
		public Void doInBackground(String... params) {

			try {

				// The text must be a JSON object with a "products" array; the log line reads its
				// length before OrderParser.parse runs.
				jObjectV = new JSONObject(params[0]);
				final OrderParser jsonparser = new OrderParser();
				Log.d("JSON Message",
						" " + jObjectV.getJSONArray("products").length());
				jsonparser.parse(jObjectV, false, false, new ImageLoader(
						NewTransactionActivity.this), NewTransactionActivity.this);

			} catch (Exception e) {
				// Any parse or lookup failure is only logged; onPostExecute still runs and adds
				// whatever itemHistory holds.
				Log.d("JSON Exception1", e.toString());
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Appends SwiperAppUtils.itemHistory to the cart and refreshes counters; this runs on
			// the main thread, so the views can be touched.
			addToDatabase(SwiperAppUtils.itemHistory);
			super.onPostExecute(result);
		}
	}
}
