/*
 * Shows the items of SwiperAppUtils.cartSnapshot as swipeable detail pages and adds the chosen
 * item, price and options to SwiperAppUtils.cartItems, raising a matching row's quantity instead
 * of adding a duplicate row. initializes builds the pager and arrow buttons, and
 * ItemPagerAdapter.instantiateItem builds each page from one of two layouts: a single-price layout
 * with variable price, tax and FMV fields, or a multi-price layout with price slots and an open
 * price field. Option choices go into the item's option groups and into
 * SwiperAppUtils.cartItemsById, which later page builds read back. Most selection changes rebuild
 * the pager, and currentPosition and pendingPrice carry the page and the typed open price across
 * that rebuild.
 */
package com.jalnevo.swiper1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ImageLoader;
import app.Limits;
import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.database.OptionsStore;
import app.ui.ViewPositionListener;
import app.util.ScreenUtils;

import com.jalnevo.swiper1.customviews.ScrollViewPage;
import com.jalnevo.swiper1.objects.MultiPriceObject;
import com.jalnevo.swiper1.objects.OptionsMain;
import com.jalnevo.swiper1.objects.OptionsObject;
import com.jalnevo.swiper1.objects.TransactionItem;

import java.util.Vector;

/**
 * The pager reports page changes through selectedViewPosition, which ViewPositionListener
 * requires, and setViewPosition applies the same arrow logic when the page is set from code. The
 * cart and the per-item option choices live in static SwiperAppUtils collections, so they outlive
 * any one instance of this screen.
 */
public class TransactionItemdetails extends BaseMenuActivity implements ViewPositionListener {

	public Button leftArrowButton, rightArrowButton;
	/**
	 * Index of the page being shown; -1 means not yet known, and initializes reads the "itemPos"
	 * extra only in that case. The arrow handlers and selectedViewPosition keep it in step with
	 * the pager, and every adapter rebuild uses it to return to the same page.
	 */
	public int currentPosition = -1;
	public ScrollViewPage viewPager;
	public ItemPagerAdapter pagerAdapter;
	public TextView itemCountView2, titleView;
	/**
	 * Static, so one value is shared by all instances; initializes resets it to false and the cart
	 * area's click handler sets it to true, even when the cart is empty and the screen stays open.
	 */
	public static boolean cartRequested = false;
	/**
	 * Open price last typed in the multi-price layout, held as a two-decimal string, or empty.
	 * Rebuilding the adapter rebinds the field empty, so instantiateItem puts this text back;
	 * choosing another price slot or adding an item clears it.
	 */
	public String pendingPrice;
	public LinearLayout contentLayout;
	/**
	 * Option data source used after an item with options is added, to reload that item's option
	 * groups so the next page build starts with no choices made.
	 */
	public OptionsStore optionsRepository;
	public ImageLoader imageLoader;

	public TransactionItemdetails() {
		int pageIndex = SwiperAppUtils.screenWidth / 10;
		new Handler();
		new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Finishes the screen when the broadcast action equals SwiperAppUtils.menuAction,
				// compared ignoring case.
				String action = intent.getAction();
				if (action.equalsIgnoreCase(SwiperAppUtils.menuAction)) {
					finish();
				}
			}
		};
		// Starts empty rather than null because later code calls length and equalsIgnoreCase on it
		// without a null check.
		pendingPrice = "";
	}

	@Override
	public void initializes() {
		// The loader covers the whole setup and is hidden at the end of this method, once the
		// pager, counter and arrows are ready.
		showLoader("please wait");
		imageLoader = new ImageLoader(TransactionItemdetails.this);
		// Cleared on each setup so a cart tap from an earlier visit does not carry over.
		cartRequested = false;
		// The position from the intent is read only on first setup. A missing bundle or key, or a
		// non-numeric value, throws inside the try and falls back to page 0; an extra of "3" opens
		// page 3.
		if (currentPosition == -1) {
			try {
				Bundle bundle = getIntent().getExtras();
				currentPosition = Integer.parseInt(bundle.getString("itemPos"));
			} catch (Exception e) {
				currentPosition = 0;
			}
		}
		optionsRepository = new OptionsStore();
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));

		// Replaces the base screen's scrolling content with middleLayout, which receives the
		// inflated pager layout below, and shows the cart summary and back button.
		mainScrollView.setVisibility(View.GONE);
		middleLayout.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.GONE);
		cartLayout.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);

		contentLayout = (LinearLayout) layoutInflater.inflate(R.layout.menu_item_detail_viewpage, null);
		middleLayout.addView(contentLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		viewPager = (ScrollViewPage) contentLayout.findViewById(R.id.foodItemsGallery);
		// Created once and reused on later calls. It holds the cartSnapshot Vector object itself,
		// so changes to that vector appear on the next refresh; its etPrice array is sized from
		// the snapshot's size at this moment.
		if (pagerAdapter == null)
			pagerAdapter = new ItemPagerAdapter(SwiperAppUtils.cartSnapshot);
		viewPager.setFadingEdgeLength(0);
		// Registers this screen so the pager reports page changes to selectedViewPosition.
		viewPager.setListener(this);
		viewPager.setAdapter(pagerAdapter);

		rightArrowButton = (Button) contentLayout.findViewById(R.id.btnRightArrow);
		leftArrowButton = (Button) contentLayout.findViewById(R.id.btnLeftArrow);
		LinearLayout llarrows = (LinearLayout)contentLayout.findViewById( R.id.llArrowTitlebar );

		titleView = (TextView) findViewById(R.id.tvCenterTitle);
		titleView.setVisibility(View.VISIBLE);

		LinearLayout llSubTitle = (LinearLayout) contentLayout.findViewById(R.id.llSubTitle);
		llSubTitle.setVisibility(View.VISIBLE);
		LinearLayout llCart = (LinearLayout) contentLayout.findViewById(R.id.llCart);
		itemCountView2 = (TextView) contentLayout.findViewById(R.id.tvNoOfitems);
		TextView txtSubTitle = (TextView) contentLayout.findViewById(R.id.tvSubTitleGV);
		txtSubTitle.setTypeface(SwiperAppUtils.boldFont);
		llCart.setVisibility(View.VISIBLE);
		// A missing account or account id closes the screen; the rest of this method still runs,
		// since finish does not stop execution.
		if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.accountId != null) {
			txtSubTitle.setText(getResources().getString(R.string.productDetail));
		} else
			finish();

		// Tapping the cart area marks the request and closes the screen only if the cart holds at
		// least one row.
		llCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				cartRequested = true;
				if (SwiperAppUtils.cartItems.size() != 0)
					finish();
			}
		});

		// The counter shows the sum of quantities in cartItems, not the number of rows.
		getcounterUpdate(itemCountView2);
		// The pager is moved to the requested page before setViewPosition and setupArrowButtons so
		// the arrows match that page.
		viewPager.setCurrentItem(currentPosition);
		contentLayout.setVisibility(LinearLayout.VISIBLE);

		setViewPosition(currentPosition);
		setupArrowButtons();

		hideLoader();
	}

	/**
	 * Wires both arrows to step currentPosition by one within the bounds of cartSnapshot and sets
	 * their starting visibility. Example with three items on page 1: left moves to page 0 and
	 * hides itself; right moves to page 2 and hides itself because 2 equals size minus one.
	 */
	public final void setupArrowButtons() {
		leftArrowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left arrow hides when the step about to be taken lands on page 0; the bounds
				// check below stops any step below 0.
				if (currentPosition - 1 == 0)
					leftArrowButton.setVisibility(Button.INVISIBLE);

				if (SwiperAppUtils.cartSnapshot.size() > currentPosition - 1 && currentPosition - 1 >= 0) {
					viewPager.setCurrentItem(--currentPosition);
				}

				// After any left tap with more than one item, the right arrow is shown again since
				// a later page exists.
				if (SwiperAppUtils.cartSnapshot.size() > 1) {
					rightArrowButton.setVisibility(Button.VISIBLE);
				}
			}
		});

		// Starting visibility: left shows only when an earlier page exists, right only when the
		// position is below size minus one.
		if (currentPosition > 0) {
			leftArrowButton.setVisibility(Button.VISIBLE);
		} else {
			leftArrowButton.setVisibility(Button.INVISIBLE);
		}

		rightArrowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves only while a next page exists, and a successful step makes the left arrow
				// visible.
				if (currentPosition + 1 <= SwiperAppUtils.cartSnapshot.size() - 1) {
					viewPager.setCurrentItem(++currentPosition);
					leftArrowButton.setVisibility(Button.VISIBLE);
				}

				// Hides the right arrow once the last page is reached, including when no step was
				// possible.
				if (currentPosition >= SwiperAppUtils.cartSnapshot.size() - 1) {
					rightArrowButton.setVisibility(Button.INVISIBLE);
				}
			}
		});

		if (currentPosition < SwiperAppUtils.cartSnapshot.size() - 1) {
			rightArrowButton.setVisibility(Button.VISIBLE);
		} else {
			rightArrowButton.setVisibility(Button.INVISIBLE);
		}
	}

	@Override
	public void loadData() {
	}

	/**
	 * Sums qty over all rows into a long; an empty vector gives 0 and rows with quantities 2 and 3
	 * give 5.
	 */
	public final long getTotalQuantity(Vector<TransactionItem> vctTransactionItems) {
		long totQty = 0;
		for (int i = 0; i < vctTransactionItems.size(); i++)
			totQty = totQty + vctTransactionItems.get(i).qty;
		return totQty;
	}

	/**
	 * Writes the cart's total quantity into the given view; a null or empty cartItems shows "0".
	 */
	public void getcounterUpdate(TextView v) {
		String counterValue = "";
		if (SwiperAppUtils.cartItems != null && SwiperAppUtils.cartItems.size() > 0) {
			counterValue = "" + getTotalQuantity(SwiperAppUtils.cartItems);
		} else
			counterValue = "0";
		v.setText(counterValue);
	}

	/**
	 * Runs the app's shared animation on the pager, used as feedback when a row is added or a
	 * quantity rises.
	 */
	public final void animatePager() {
		viewPager.setAnimation(SwiperAppUtils.getAni(this));
	}

	/**
	 * Builds one page per TransactionItem in vctTransactionItems. etPrice holds, per page index,
	 * the open price EditText found by bindPriceLayouts, or null when that page has no open price
	 * selected; the array is one longer than the item count given to the constructor and keeps
	 * that length.
	 */
	public class ItemPagerAdapter extends PagerAdapter {

		public EditText etPrice[] = null;
		public Vector<TransactionItem> vctTransactionItems = null;

		public ItemPagerAdapter(Vector<TransactionItem> vctTransactionItems2) {
			this.vctTransactionItems = vctTransactionItems2;
			this.etPrice = new EditText[vctTransactionItems2.size() + 1];
		}

		/**
		 * Each page is a ScrollView added in instantiateItem, so the key handed back here is that
		 * view.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((ScrollView) object);
		}

		@Override
		public int getCount() {
			if (vctTransactionItems != null)
				return vctTransactionItems.size();
			return 0;
		}

		/**
		 * Chooses the layout per item: exactly one price and no open price gets the single-price
		 * page, every other item the multi-price page. The page is added to the container and
		 * returned as the key that isViewFromObject compares against.
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			TransactionItem transactionItem = vctTransactionItems.get(position);

			// cartItemsById is keyed by the item id as a string; when it holds an entry for this
			// item, that entry is passed to updateItemPrice on the page's item before the page is
			// bound.
			TransactionItem cartItem = SwiperAppUtils.cartItemsById.get("" + transactionItem.itemID);
			if (cartItem != null) {
				transactionItem.updateItemPrice(cartItem);
			}
			// A single fixed price without an open price uses the older detail layout
			if (transactionItem.vctMultiPriceObjects.size() == 1 && transactionItem.openPrice == null) {

				// Inflated with a null parent, so FrameLayout parameters are set by hand before
				// the page is added to the pager.
				ScrollView tvItemDetail = (ScrollView) layoutInflater.inflate( R.layout.activity_transactionitemdetails_old, null);
				tvItemDetail.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				((ViewPager) container).addView(tvItemDetail);

				TextView tvItemName = (TextView) tvItemDetail.findViewById(R.id.tvItemname);
				TextView tvProducttax = (TextView) tvItemDetail.findViewById(R.id.tvProducttax);
				TextView tvProducttaxdeducible = (TextView) tvItemDetail.findViewById(R.id.tvProducttaxdeducible);
				TextView tvProductunitprice = (TextView) tvItemDetail.findViewById(R.id.tvProductunitprice);
				TextView tvAdditionalInfo = (TextView) tvItemDetail.findViewById(R.id.tvadditionalinfo);
				TextView tvdetailDescription = (TextView) tvItemDetail.findViewById(R.id.tvdetailDescription);
				TextView tvdetailDescriptionTitle = (TextView) tvItemDetail.findViewById(R.id.tvdetailDescriptionTitle);
				ImageView ivProductImage = (ImageView) tvItemDetail.findViewById(R.id.ivProductimage);
				LinearLayout llAddToCart = (LinearLayout) tvItemDetail.findViewById(R.id.llAddtocart);
				TextView btnAddToCart = (TextView) tvItemDetail.findViewById(R.id.btnAddtocartfromdetails);
				LinearLayout llProductDetails = (LinearLayout) tvItemDetail.findViewById(R.id.llProductDetails);
				LinearLayout llOptionSelection = (LinearLayout) tvItemDetail.findViewById(R.id.llOptionSelection);
				LinearLayout llOptionListing = (LinearLayout) tvItemDetail.findViewById(R.id.llOptions);
				LinearLayout llDescriptionindetail = (LinearLayout) tvItemDetail.findViewById(R.id.llDescriptionindetail);
				LinearLayout llCategoryinDetail = (LinearLayout) tvItemDetail.findViewById(R.id.llCategoryinDetail);
				LinearLayout llStaticPrices = (LinearLayout) tvItemDetail.findViewById(R.id.llStaticPrices);
				LinearLayout llVariablePrice = (LinearLayout) tvItemDetail.findViewById(R.id.llVariablePrice);
				TextView tvUnitpriceVP = (TextView) tvItemDetail.findViewById(R.id.tvUnitpriceVP);
				EditText etUnitpriceVP = (EditText) tvItemDetail.findViewById(R.id.etUnitpriceVP);
				
				// The unit price and FMV captions carry the currency symbol in brackets, and the
				// fields start empty with the symbol as hint.
				tvUnitpriceVP.setText(getResources().getString(R.string.textUprice)+ "(" + SwiperAppUtils.currencySymbol + ")");
				etUnitpriceVP.setHint(SwiperAppUtils.currencySymbol);
				etUnitpriceVP.setText("");
				LinearLayout llUnitTaxPriceVP = (LinearLayout) tvItemDetail.findViewById(R.id.llUnitTaxPriceVP);
				TextView tvTaxPriceVP = (TextView) tvItemDetail.findViewById(R.id.tvTaxPriceVP);
				EditText etTaxPriceVP = (EditText) tvItemDetail.findViewById(R.id.etTaxPriceVP);
				etTaxPriceVP.setText("");
				LinearLayout llUnitTaxDedPriceVP = (LinearLayout) tvItemDetail.findViewById(R.id.llUnitTaxDedPriceVP);
				TextView tvFMVPriceVP = (TextView) tvItemDetail.findViewById(R.id.tvFMVVP);
				EditText etFMVPriceVP = (EditText) tvItemDetail.findViewById(R.id.etFMVVP);
				tvFMVPriceVP.setText(getResources().getString(R.string.textFMV)+ "(" + SwiperAppUtils.currencySymbol + ")");
				etFMVPriceVP.setHint(SwiperAppUtils.currencySymbol);
				etFMVPriceVP.setText("");
				
				TextView tvCatTitleindetail = (TextView) tvItemDetail.findViewById(R.id.tvCategoryTitleindetail);
				TextView tvCategoryindetail = (TextView) tvItemDetail.findViewById(R.id.tvCategoryindetail);
				llProductDetails.setTag("" + position);

				btnAddToCart.setTypeface(SwiperAppUtils.boldFont);
				tvProducttax.setTypeface(SwiperAppUtils.regularFont);
				tvProducttaxdeducible.setTypeface(SwiperAppUtils.regularFont);
				tvProductunitprice.setTypeface(SwiperAppUtils.boldFont);
				tvdetailDescription.setTypeface(SwiperAppUtils.regularFont);
				tvItemName.setTypeface(SwiperAppUtils.boldFont);
				tvdetailDescriptionTitle.setTypeface(SwiperAppUtils.boldFont);
				tvCatTitleindetail.setTypeface(SwiperAppUtils.regularFont);
				tvCategoryindetail.setTypeface(SwiperAppUtils.regularFont);
				tvAdditionalInfo.setTypeface(SwiperAppUtils.regularFont);
				subTitleView.setTypeface(SwiperAppUtils.regularFont);

				transactionItem.getTotalText();
				// The name shown on this layout comes from the first price's label rather than
				// from the item's own label.
				tvItemName.setText(transactionItem.vctMultiPriceObjects.get(0).PriceLabel);
				// An untPrice of exactly -1.0 marks an item without a fixed unit price and
				// switches the page to the variable price fields. Otherwise the fixed price, the
				// tax percentage (only when sales tax is on and taxper is not 0) and the FMV (only
				// when tax deduction is on) are shown as text.
				if (transactionItem.untPrice != -1.0d) {
					tvProductunitprice.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(transactionItem.untPrice));
					llVariablePrice.setVisibility(View.GONE);
					llStaticPrices.setVisibility(View.VISIBLE);
					if (SwiperAppUtils.storeSettings.salesTaxOn && transactionItem.taxper != 0) {
						tvProducttax.setText(getResources().getString(R.string.result_Tax) + " " + SwiperAppUtils.getTwoDecimalPlacesValue(transactionItem.taxper) + "%");
					} else {
						tvProducttax.setVisibility(View.GONE);
					}
					if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
						tvProducttaxdeducible.setText(getResources().getString(R.string.textFMV)+ ": " + SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(transactionItem.taxDeductibleFMV));
					} else {
						tvProducttaxdeducible.setVisibility(View.GONE);
					}
				} else {
					// Variable price branch: the user types the unit price, and a PriceTextWatcher
					// on each field trims it as it changes.
					tvProductunitprice.setText("No Unit price");
					tvProductunitprice.setVisibility(View.GONE);
					llVariablePrice.setVisibility(View.VISIBLE);
					tvProductunitprice.setVisibility(View.GONE);
					if (!SwiperAppUtils.storeSettings.salesTaxDedOn)
						llUnitTaxDedPriceVP.setVisibility(View.GONE);
					else
						llUnitTaxDedPriceVP.setVisibility(View.VISIBLE);

					etUnitpriceVP.addTextChangedListener(new PriceTextWatcher(etUnitpriceVP));
					etTaxPriceVP.addTextChangedListener(new PriceTextWatcher(etTaxPriceVP));
					etFMVPriceVP.addTextChangedListener(new PriceTextWatcher(etFMVPriceVP));

					tvUnitpriceVP.setTypeface(SwiperAppUtils.regularFont);
					etUnitpriceVP.setTypeface(SwiperAppUtils.regularFont);
					
					tvTaxPriceVP.setTypeface(SwiperAppUtils.regularFont);
					etTaxPriceVP.setTypeface(SwiperAppUtils.regularFont);
					tvFMVPriceVP.setTypeface(SwiperAppUtils.regularFont);
					etFMVPriceVP.setTypeface(SwiperAppUtils.regularFont);
					
					tvProducttax.setVisibility(View.GONE);
					tvProducttaxdeducible.setVisibility(View.GONE);
					
					// The tax and FMV input rows end up hidden in every case here, but their
					// fields are still filled from taxper and taxDeductibleFMV, formatted to two
					// decimals, and the add handler reads them, so those stored values are what
					// the new cart row receives.
					if (SwiperAppUtils.storeSettings.salesTaxOn && transactionItem.taxper != 0) {
						tvProducttax.setVisibility(View.VISIBLE);
						tvProducttax.setText(getResources().getString(R.string.result_Tax) + " " + SwiperAppUtils.getTwoDecimalPlacesValue(transactionItem.taxper) + "%");
						llUnitTaxPriceVP.setVisibility(View.GONE);
						etTaxPriceVP.setText(""+ SwiperAppUtils.getTwoDecimalPlacesValue(transactionItem.taxper));
						etTaxPriceVP.setSelection(etTaxPriceVP.getText().length());
					} else {
						llUnitTaxPriceVP.setVisibility(View.GONE);
					}
					if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
						double priceFMV = 0;
						if ( transactionItem.taxDeductibleFMV != 0 ) {
							priceFMV = transactionItem.taxDeductibleFMV;
						}
						tvProducttaxdeducible.setVisibility(View.VISIBLE);
						tvProducttaxdeducible.setText(getResources().getString(R.string.textFMV)+ ": " + SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(priceFMV));
						llUnitTaxDedPriceVP.setVisibility(View.GONE);
						etFMVPriceVP.setText(""+ SwiperAppUtils.getTwoDecimalPlacesValue(priceFMV));
						etFMVPriceVP.setSelection(etFMVPriceVP.getText().length());
					} else {
						llUnitTaxDedPriceVP.setVisibility(View.GONE);
					}				
				}

				// A note is shown only when it is non-null, not empty and not "No" in any letter
				// case.
				if (transactionItem.note != null && !transactionItem.note.equalsIgnoreCase("") && !transactionItem.note.equalsIgnoreCase("No")) {
					tvdetailDescription.setText(transactionItem.note);
					llDescriptionindetail.setVisibility(View.VISIBLE);
				}

				if (transactionItem.categoryId != null) {
					// The category id is turned into a name through a CategoryDao lookup made
					// while the page is built.
					tvCategoryindetail.setText(new CategoryDao().getCategoryName(transactionItem.categoryId));
				}

				// Items with an id and option groups show the base price plus the options chosen
				// so far. computeAdditionalPrice also resets and refills the item's
				// additionalprice and additionalFMVprice; a unit price of 5 with groups adding 1.5
				// and 0.5 shows 7.00.
				if (transactionItem.itemID != 0 && transactionItem.vctOptionsMains.size() > 0) {
					tvProductunitprice.setText(SwiperAppUtils.currencySymbol
							+ SwiperAppUtils.getTwoDecimalPlacesValue(transactionItem.untPrice + computeAdditionalPrice(transactionItem)));

					if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
						tvProducttaxdeducible.setText(getResources().getString(R.string.textFMV)+ ": " + SwiperAppUtils.currencySymbol 
								+ SwiperAppUtils.getTwoDecimalPlacesValue(transactionItem.taxDeductibleFMV + computeFmvOptionsPrice(transactionItem)));
					}
					updateAdditionalInfo(transactionItem, tvAdditionalInfo);
					// The option block's first child holds the section title as its second child,
					// and its second child is the container that refreshOptionLayout fills with
					// one row per option group.
					llOptionSelection.setVisibility(View.VISIBLE);

					((TextView) ((LinearLayout) llOptionSelection.getChildAt(0)).getChildAt(1)).setText(getResources().getString(R.string.optionTitle));
					((TextView) ((LinearLayout) llOptionSelection.getChildAt(0)).getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
					llOptionSelection.setTag(Integer.valueOf(1));
					((LinearLayout) llOptionSelection.getChildAt(1)).removeAllViews();
					refreshOptionLayout(transactionItem, (LinearLayout) llOptionSelection.getChildAt(1));
				} else {
					llOptionSelection.setVisibility(View.GONE);
				}

				btnAddToCart.setVisibility(View.VISIBLE);
				btnAddToCart.setText(getResources().getString(R.string.addtocart));
				// The button's tag is the page and the page's tag is its position, so the click
				// handler recovers which item was tapped from the view alone.
				llAddToCart.setTag(tvItemDetail);
				tvItemDetail.setTag(Integer.valueOf(position));
				// Reads the item from cartSnapshot by page position. Without a cartItemsById
				// entry, a fixed price item is merged or added as is and a variable price item is
				// validated and added as a priced copy; with an entry, the options path further
				// down runs.
				llAddToCart.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						hideKeyboard(v);
						LinearLayout tv = (LinearLayout) v;
						ScrollView vtv = (ScrollView) tv.getTag();
						int currentpos = Integer.parseInt(vtv.getTag().toString());
						TransactionItem tItem = SwiperAppUtils.cartSnapshot.get(currentpos);
						if (tItem != null) {
							TransactionItem cartItem = SwiperAppUtils.cartItemsById.get("" + tItem.itemID);
							if (cartItem == null) {

								if (tItem.untPrice != -1.0d) {
									if (!incrementIfInCart(tItem)) {
										// The snapshot's own object is added, so later changes to
										// that item also show in the cart row.
										SwiperAppUtils.cartItems.add(tItem);
										animatePager();
									}

									getcounterUpdate(itemCountView2);
									return;
								}

								// Variable price path: the typed unit price is required and
								// checked against the selected price's bounds before a copy is
								// made.
								String priceString = etUnitpriceVP.getText().toString().trim();
								String taxString = etTaxPriceVP.getText().toString().trim();
								String fmvString = etFMVPriceVP.getText().toString().trim();

								// The first price becomes the selection so the minimum and maximum
								// checks below come from it.
								if (tItem.vctMultiPriceObjects != null && tItem.vctMultiPriceObjects.size() > 0)
									tItem.selectedPrice = tItem.vctMultiPriceObjects.get(0);

								double untPriceVPCus = 0, taxAmount = 0, taxDedFMV = 0;
								if (priceString != null && !priceString.equalsIgnoreCase(""))
									untPriceVPCus = Double.parseDouble(priceString);

								if (priceString != null && priceString.equalsIgnoreCase("")) {
									etUnitpriceVP.requestFocus();
									showDialogMessageOK("",getResources().getString(R.string.error_PleaseEntertheunitprice));
									return;
								}

								// The bounds apply only to an open price (its untPrice below 0),
								// and -1 in minPrice or maxPrice means no bound. Example: minPrice
								// 5 with 3 typed shows the range message and puts focus back on
								// the price field.
								if (tItem.selectedPrice != null && tItem.selectedPrice.untPrice < 0
										&& priceString != null && tItem.selectedPrice.minPrice > -1
										&& (tItem.selectedPrice.minPrice > untPriceVPCus)) {
									etUnitpriceVP.requestFocus();
									showDialogMessageOK("",getPriceRangeMessage(tItem, true));
									return;
								}
								if (tItem.selectedPrice != null && tItem.selectedPrice.untPrice < 0
										&& priceString != null && (tItem.selectedPrice.maxPrice > -1)
										&& (tItem.selectedPrice.maxPrice < untPriceVPCus)) {
									etUnitpriceVP.requestFocus();
									showDialogMessageOK("",getPriceRangeMessage(tItem, false));
									return;
								}

								double dTemp = 0;
								// The cart gets a separate object carrying the typed price, so the
								// snapshot item keeps its own price for the next add.
								TransactionItem itmDup = new TransactionItem(tItem);
								itmDup.untPrice = untPriceVPCus;
								if (taxString != null && !taxString.equalsIgnoreCase("") && SwiperAppUtils.storeSettings.salesTaxOn)
									taxAmount = Double.parseDouble(etTaxPriceVP.getText().toString().trim());
								// With sales tax off or the field empty, tax and percentage are
								// zero. Otherwise tax is price times percentage over 100, taken
								// through the two-decimal text: 20 at 8 percent gives 1.6; a
								// percentage of 0 leaves tax at 0.
								if (taxString != null && taxString.equalsIgnoreCase("") || !SwiperAppUtils.storeSettings.salesTaxOn) {
									itmDup.tax = 0;
									itmDup.taxper = 0;
								} else {
									double taxval = Double.parseDouble(etTaxPriceVP.getText().toString().trim());
									if (taxval != 0 || taxAmount != 0) {
										itmDup.taxper = taxval;
										dTemp = untPriceVPCus * itmDup.taxper / 100;
										itmDup.tax = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(dTemp));
									} else {
										itmDup.tax = 0;
									}
								}

								// The deductible part is price minus FMV, floored at 0: price 50
								// with FMV 20 gives 30, FMV 60 gives 0. With tax deduction off or
								// the field empty, both values are 0.
								if (fmvString != null && !fmvString.equalsIgnoreCase("") && SwiperAppUtils.storeSettings.salesTaxDedOn) {
									taxDedFMV = Double.parseDouble(etFMVPriceVP.getText().toString().trim());
									itmDup.taxDeductibleFMV = taxDedFMV;
									if (itmDup.taxDeductibleFMV > untPriceVPCus) {
										itmDup.taxDeductible = 0;
									} else {
										itmDup.taxDeductible = untPriceVPCus - itmDup.taxDeductibleFMV;
									}
								} else {
									itmDup.taxDeductible = 0;
									itmDup.taxDeductibleFMV = 0;
								}
								// The price field is cleared after a successful add; the tax and
								// FMV fields only when their rows are visible.
								etUnitpriceVP.setText("");
								if (((LinearLayout) etTaxPriceVP.getParent()).getVisibility() == View.VISIBLE)
									etTaxPriceVP.setText("");
								if (((LinearLayout) etFMVPriceVP.getParent()).getVisibility() == View.VISIBLE)
									etFMVPriceVP.setText("");

								itmDup.getTotalText();
								if (!incrementIfInCart(itmDup)) {
									SwiperAppUtils.cartItems.add(itmDup);
									animatePager();
								}
								getcounterUpdate(itemCountView2);
								return;
							}

							// Options path on the cartItemsById entry: every option group must
							// have a choice. A matching cart row gets its quantity raised;
							// otherwise a copy is added whose unit price and FMV include the
							// options, so base 10 with options adding 2 is stored at 12.
							if (!hasUnselectedOptionFor(cartItem)) {
								if (!incrementMatchingOption(cartItem)) {
									TransactionItem itmDup = new TransactionItem(cartItem);
									itmDup.untPrice = itmDup.untPrice+itmDup.additionalprice;
									itmDup.taxDeductibleFMV = itmDup.taxDeductibleFMV+ itmDup.additionalFMVprice;
									itmDup.updateTaxDedutible();
									animatePager();
									SwiperAppUtils.cartItems.add(itmDup);
								}
								// The counter is refreshed whether a new row was added or an
								// existing quantity rose.
								getcounterUpdate(itemCountView2);
								// Reload the item's option list so the next selection starts clean
								if (optionsRepository.isOptionsAvailable(""+ cartItem.itemID)
										&& SwiperAppUtils.cartItemsById.containsKey("" + cartItem.itemID)) {
									// The entry is taken out, its option groups rebuilt in place
									// from optionsRepository, and the same object put back, so the
									// page redraws with no choices made.
									SwiperAppUtils.cartItemsById.remove("" + cartItem.itemID);
									TransactionItem ministItem = cartItem;
									Vector<String> option_title = new Vector<String>();
									option_title = optionsRepository.getnumberofoptiontitles("" + cartItem.itemID, false);
									ministItem.additionalprice = 0;
									ministItem.vctOptionsMains.clear();

									for (int i = 0; i < option_title.size(); i++) {
										OptionsMain omaini = new OptionsMain();
										omaini.title = option_title.get(i);
										omaini.vecoObjects = optionsRepository.getnumberofoptionLables("" + cartItem.itemID, 
												option_title.get(i), cartItem.untPrice);
										ministItem.vctOptionsMains.add(omaini);
									}
									SwiperAppUtils.cartItemsById.put("" + cartItem.itemID, cartItem);
								}

								// setAdapter drops the existing pages and returns the pager to the
								// first page, so the refresh and setCurrentItem that follow
								// rebuild the pages and restore the page being viewed.
								viewPager.setAdapter(pagerAdapter);
								pagerAdapter.refreshListView(SwiperAppUtils.cartSnapshot);
								viewPager.setCurrentItem(currentPosition);
								return;
							} else
								showDialogMessageOK("",	getResources().getString(R.string.alrtAllOptions));
						}
					}
				});
				loadItemImageDelayed(transactionItem, ivProductImage);
				return tvItemDetail;
			}

			// Multi-price layout, used for items with several prices or an open price.
			final ScrollView tvItemDetail = (ScrollView) layoutInflater.inflate(R.layout.activity_transactionitemdetails, null);
			tvItemDetail.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			((ViewPager) container).addView(tvItemDetail);
			TextView tvItemName = (TextView) tvItemDetail.findViewById(R.id.tvItemname);
			TextView tvProducttax = (TextView) tvItemDetail.findViewById(R.id.tvProducttax);
			TextView tvProducttaxdeducible = (TextView) tvItemDetail.findViewById(R.id.tvProducttaxdeducible);
			TextView tvAdditionalInfo = (TextView) tvItemDetail.findViewById(R.id.tvadditionalinfo);
			TextView tvdetailDescription = (TextView) tvItemDetail.findViewById(R.id.tvdetailDescription);
			ImageView ivProductImage = (ImageView) tvItemDetail.findViewById(R.id.ivProductimage);
			LinearLayout llAddToCart = (LinearLayout) tvItemDetail.findViewById(R.id.llAddtocart);
			TextView btnAddToCart = (TextView) tvItemDetail.findViewById(R.id.btnAddtocartfromdetails);
			LinearLayout llProductDetails = (LinearLayout) tvItemDetail.findViewById(R.id.llProductDetails);
			LinearLayout llOptionSelection = (LinearLayout) tvItemDetail.findViewById(R.id.llOptionSelection);
			LinearLayout llOptionListing = (LinearLayout) tvItemDetail.findViewById(R.id.llOptions);
			TextView tvCategoryindetail = (TextView) tvItemDetail.findViewById(R.id.tvCategoryindetail);
			LinearLayout llStaticPrices = (LinearLayout) tvItemDetail.findViewById(R.id.llStaticPrices);
			llProductDetails.setTag("" + position);

			btnAddToCart.setTypeface(SwiperAppUtils.boldFont);
			tvProducttax.setTypeface(SwiperAppUtils.regularFont);
			tvProducttaxdeducible.setTypeface(SwiperAppUtils.regularFont);
			tvdetailDescription.setTypeface(SwiperAppUtils.regularFont);
			tvItemName.setTypeface(SwiperAppUtils.boldFont);
			tvCategoryindetail.setTypeface(SwiperAppUtils.regularFont);
			tvAdditionalInfo.setTypeface(SwiperAppUtils.regularFont);
			subTitleView.setTypeface(SwiperAppUtils.regularFont);

			// bindPriceLayouts fills slot i for price i, so an item's prices, an appended open
			// price included, must fit in these six slots.
			LinearLayout llProductPrice1 = (LinearLayout) tvItemDetail.findViewById(R.id.llProductPrice1);
			LinearLayout llProductPrice2 = (LinearLayout) tvItemDetail.findViewById(R.id.llProductPrice2);
			LinearLayout llProductPrice3 = (LinearLayout) tvItemDetail.findViewById(R.id.llProductPrice3);
			LinearLayout llProductPrice4 = (LinearLayout) tvItemDetail.findViewById(R.id.llProductPrice4);
			LinearLayout llProductPrice5 = (LinearLayout) tvItemDetail.findViewById(R.id.llProductPrice5);
			LinearLayout llProductPrice6 = (LinearLayout) tvItemDetail.findViewById(R.id.llProductPrice6);
			TextView tvProductunitprice = (TextView) tvItemDetail.findViewById(R.id.tvProductunitprice);
			tvProductunitprice.setTypeface(SwiperAppUtils.boldFont);

			if (transactionItem != null) {

				LinearLayout[] llMulpipleprices = { llProductPrice1,
						llProductPrice2, llProductPrice3, llProductPrice4,
						llProductPrice5, llProductPrice6 };

				transactionItem.getTotalText();
				tvItemName.setText(transactionItem.label);
				// Binding sets or keeps the selected price and, when that price is open, stores
				// this page's open price field in etPrice.
				bindPriceLayouts(llMulpipleprices, position, tvProductunitprice,
						false);
				
				// The open price field exists only when the selected price has no fixed amount.
				if (etPrice[position] != null) {
					etPrice[position].setTypeface(SwiperAppUtils.regularFont);
					etPrice[position].setHint(SwiperAppUtils.currencySymbol);
					etPrice[position]
							.setOnEditorActionListener(new OnEditorActionListener() {
								@Override
								public boolean onEditorAction(TextView v,
										int actionId, KeyEvent event) {

									// Enter or the Done action commits the typed amount as the
									// item's unit price, re-selects the field's price and rebuilds
									// the pager. Returning false leaves the keyboard's default
									// handling in place.
									if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
											|| (actionId == EditorInfo.IME_ACTION_DONE)) {
										EditText edit = (EditText) v;
										if (edit.getText().toString().length() > 0) {
											double price = Double
													.parseDouble(edit.getText()
															.toString());
											MultiPriceObject mPriceObject = (MultiPriceObject) v
													.getTag();
											if (mPriceObject != null) {
												vctTransactionItems.get(
														mPriceObject.itemPosition).selectedPrice = new MultiPriceObject();
												vctTransactionItems
														.get(mPriceObject.itemPosition).selectedPrice
														.addPrice(mPriceObject);
												vctTransactionItems
														.get(mPriceObject.itemPosition).untPrice = price;

												viewPager
														.setAdapter(pagerAdapter);
												pagerAdapter
														.refreshListView(vctTransactionItems);
												viewPager
														.setCurrentItem(currentPosition);
											}

										}
									}
									return false;
								}
							});

					// Cleans the open price on each change and writes it at once as the item's
					// unit price, with a fresh selection made from the field's price choice; an
					// empty field stores 0.
					etPrice[position].addTextChangedListener(new TextWatcher() {
						double price = 0;

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

							String strPrice = s.toString();

							if (strPrice != null
									&& !strPrice.equalsIgnoreCase("")) {
								// A lone "." is wiped, and so is a negative number or "00".
								if (strPrice.equalsIgnoreCase(".")) {
									etPrice[position].setText("");
									price = 0;
									strPrice = "";
								} else
									price = Double.parseDouble(strPrice);

								if ((price < 0 && !strPrice.equalsIgnoreCase("0")
										&& !strPrice.equalsIgnoreCase("0.")
										&& !strPrice.equalsIgnoreCase("0.0"))
										|| strPrice.equalsIgnoreCase("00")) {
									etPrice[position].setText("");
									price = 0;
									strPrice="";
								}
								
								if (strPrice.contains(".")) {
									// Splitting on the decimal point gives the whole and the
									// fraction parts; "5." yields one part because split drops
									// trailing empty strings, so it passes unchanged.
									String str[] = strPrice.replace(".", ",").split(",");

									if ((str != null && str.length > 1)) {
										// More than two decimals are cut, keeping the first two
										// ("0.456" becomes 0.45, "12.345" becomes 12.34).
										if (str[1].length() > 2) {

											String tempBeforeDec = "";
											if (str[0] != null && !str[0].equalsIgnoreCase("0")) {
												tempBeforeDec = str[0] + "." + str[1].substring(0, 2);
											} else {
												tempBeforeDec = "0."+ str[1].substring(0, 2);
											}
											price = Double.parseDouble(tempBeforeDec);
											
											etPrice[position].setText(""+ price);
											etPrice[position].setSelection(etPrice[position].getText().length());
										}
									}
								}
								
								// Amounts above Limits.maxAmount are capped at that value.
								if ( price > Limits.maxAmount ) {
									price = Limits.maxAmount;
									etPrice[position].setText(""+ SwiperAppUtils.getTwoDecimalPlacesValue(price));
									etPrice[position].setSelection(etPrice[position].getText().length());
								}
								
								if (strPrice.length() > 0) {
									price = Double.parseDouble(strPrice);

									// The field's tag is the selected MultiPriceObject, whose
									// itemPosition points back to this item in the vector.
									MultiPriceObject mPriceObject = (MultiPriceObject) etPrice[position].getTag();
									if (mPriceObject != null) {
										vctTransactionItems.get(mPriceObject.itemPosition).selectedPrice = new MultiPriceObject();
										vctTransactionItems.get(mPriceObject.itemPosition).selectedPrice.addPrice(mPriceObject);
										vctTransactionItems.get(mPriceObject.itemPosition).untPrice = price;

										if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
											tvProducttaxdeducible.setText(getResources().getString(R.string.textFMV)
													+ ": "+ SwiperAppUtils.currencySymbol
													+ SwiperAppUtils.getTwoDecimalPlacesValue(vctTransactionItems
																.get(mPriceObject.itemPosition).taxDeductibleFMV));
										} else {
											tvProducttaxdeducible.setVisibility(View.GONE);
										}

										// With options, the shown price is the typed amount plus
										// the chosen options.
										if (vctTransactionItems.get(
												mPriceObject.itemPosition).vctOptionsMains
												.size() > 0) {
											tvProductunitprice
													.setText(SwiperAppUtils.currencySymbol
															+ SwiperAppUtils.getTwoDecimalPlacesValue(vctTransactionItems
																	.get(mPriceObject.itemPosition).untPrice
																	+ computeAdditionalPrice(vctTransactionItems
																			.get(mPriceObject.itemPosition))));

										}
									}
								}
							} else {
								// An emptied field resets the item's unit price to 0 while keeping
								// the price choice selected.
								price = 0;
								MultiPriceObject mPriceObject = (MultiPriceObject) etPrice[position].getTag();
								if (mPriceObject != null) {
									vctTransactionItems.get(mPriceObject.itemPosition).selectedPrice = new MultiPriceObject();
									vctTransactionItems.get(mPriceObject.itemPosition).selectedPrice.addPrice(mPriceObject);
									vctTransactionItems.get(mPriceObject.itemPosition).untPrice = price;

									if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
										tvProducttaxdeducible.setText(getResources().getString(R.string.textFMV) + ": "
														+ SwiperAppUtils.currencySymbol
														+ SwiperAppUtils.getTwoDecimalPlacesValue(vctTransactionItems
																	.get(mPriceObject.itemPosition).taxDeductibleFMV));
									} else {
										tvProducttaxdeducible.setVisibility(View.GONE);
									}

									if (vctTransactionItems.get(
											mPriceObject.itemPosition).vctOptionsMains
											.size() > 0)
										tvProductunitprice
												.setText(SwiperAppUtils.currencySymbol
														+ SwiperAppUtils.getTwoDecimalPlacesValue(vctTransactionItems
																.get(mPriceObject.itemPosition).untPrice
																+ computeAdditionalPrice(vctTransactionItems
																		.get(mPriceObject.itemPosition))));
								}
							}
							etPrice[position].setSelection(etPrice[position].getText().length());

							// Keep the typed open price so it survives the adapter refresh
							if (price > 0)
								pendingPrice = "" + SwiperAppUtils.getTwoDecimalPlacesValue(price);
							else
								pendingPrice = "";

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					// After a rebuild the open price field comes back empty, so the last typed
					// amount is put back when the selected price is open; this setText runs the
					// watcher above again, which stores the amount on the item.
					if (transactionItem.selectedPrice != null) {
						if (transactionItem.selectedPrice.untPrice < 0
								&& pendingPrice.length() > 0) {
							etPrice[position].setText(pendingPrice);
							etPrice[position]
									.setSelection(etPrice[position].getText().length());
							etPrice[position].setEnabled(true);

						}
					}
				}
				tvItemName.setText(transactionItem.label);
				llStaticPrices.setVisibility(View.VISIBLE);
				// A fixed selected price sets the item's unit price, while an open one (untPrice
				// below 0) leaves the typed amount in place. SKU and FMV follow the selection
				// either way.
				MultiPriceObject mPriceObject = transactionItem.selectedPrice;
				if (mPriceObject != null) {
					if (mPriceObject.untPrice >= 0)
						transactionItem.untPrice = mPriceObject.untPrice;

					transactionItem.sku = mPriceObject.sku;
					transactionItem.taxDeductibleFMV = mPriceObject.taxDeductibleFMV;
				}

				transactionItem.getTotalText();
				if (SwiperAppUtils.storeSettings.salesTaxOn && transactionItem.taxper != 0) {
					tvProducttax.setText(getResources().getString(R.string.result_Tax) + " " + SwiperAppUtils.getTwoDecimalPlacesValue(transactionItem.taxper) + "%");
				} else {
					tvProducttax.setVisibility(View.GONE);
				}
				if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
					tvProducttaxdeducible.setText(getResources().getString(R.string.textFMV) + ": " + SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(transactionItem.taxDeductibleFMV));
				} else {
					tvProducttaxdeducible.setVisibility(View.GONE);
				}

				if (transactionItem.note != null && !transactionItem.note.equalsIgnoreCase("")
						&& !transactionItem.note.equalsIgnoreCase("No")) {
					tvdetailDescription.setText(transactionItem.note);
				}

				if (transactionItem.categoryId != null) {
					tvCategoryindetail.setText(new CategoryDao()
							.getCategoryName(transactionItem.categoryId));
				}
				// Items with options show the FMV including options and the joined option text,
				// and list the option groups. The selected price is first rebuilt into new
				// MultiPriceObject instances through addPrice.
				if (transactionItem.itemID != 0 && transactionItem.vctOptionsMains.size() > 0) {
					MultiPriceObject mPriceObject1 = transactionItem.selectedPrice;
					MultiPriceObject mPriceObject2 = null;

					if (mPriceObject1 != null) {
						mPriceObject2 = new MultiPriceObject();
						mPriceObject2.addPrice(mPriceObject1);
					}
					if (mPriceObject2 != null) {
						transactionItem.selectedPrice = new MultiPriceObject();
						transactionItem.selectedPrice.addPrice(mPriceObject2);
					}
					if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
						tvProducttaxdeducible.setText(getResources().getString(R.string.textFMV)+ ": "+ SwiperAppUtils.currencySymbol
								+ SwiperAppUtils.getTwoDecimalPlacesValue(transactionItem.taxDeductibleFMV
												+ computeFmvOptionsPrice(transactionItem)));
					}
					updateAdditionalInfo(transactionItem, tvAdditionalInfo);
					llOptionSelection.setVisibility(View.VISIBLE);

					((TextView) ((LinearLayout) llOptionSelection.getChildAt(0)).getChildAt(1)).setText(getResources().getString(R.string.optionTitle));
					((TextView) ((LinearLayout) llOptionSelection.getChildAt(0))
							.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
					llOptionSelection.setTag(Integer.valueOf(1));
					((LinearLayout) llOptionSelection.getChildAt(1)).removeAllViews();
					refreshOptionLayout(transactionItem,
							(LinearLayout) llOptionSelection.getChildAt(1));
				} else {
					llOptionSelection.setVisibility(View.GONE);
				}
				btnAddToCart.setVisibility(View.VISIBLE);
				btnAddToCart.setText(getResources()
						.getString(R.string.addtocart));
				llAddToCart.setTag(tvItemDetail);
				tvItemDetail.setTag(Integer.valueOf(position));
				// Reads from the adapter's vector and applies the cartItemsById entry first. It
				// checks, in order: an empty open price, the minimum, the maximum, and that a
				// price is selected, then adds the item either without options or with a full set
				// of options.
				llAddToCart.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						hideKeyboard(v);
						LinearLayout tv = (LinearLayout) v;
						ScrollView vtv=(ScrollView)tv.getTag();
						int currentpos = Integer.parseInt(vtv.getTag()
								.toString());

						TransactionItem tItem = vctTransactionItems.get(currentpos);

						TransactionItem cartItem = SwiperAppUtils.cartItemsById.get(""+ tItem.itemID);
						if (cartItem != null) {
							tItem.updateItemPrice(cartItem);
						}
						
						if (tItem != null) {

							// Only a page whose selected price is open has a field; otherwise the
							// typed price stays empty and counts as 0.
							String priceString = "";
							if ( etPrice[currentpos] != null ) {
								priceString = etPrice[currentpos].getText().toString().trim();
							}

							double untPriceVPCus = 0;
							if (priceString != null && !priceString.equalsIgnoreCase("")) {
								untPriceVPCus = Double.parseDouble(priceString);
							}

							// Checks for an open selected price: empty text prompts for a price,
							// and minPrice or maxPrice above -1 bounds it. Example: bounds 5 and
							// 20 with 25 typed shows the "in between" message from
							// getPriceRangeMessage.
							if (tItem.selectedPrice != null && tItem.selectedPrice.untPrice < 0
									&& priceString != null	&& priceString.equalsIgnoreCase("")) {
								etPrice[currentpos].requestFocus();
								showDialogMessageOK("",getResources().getString(R.string.error_PleaseEntertheunitprice));
								return;
							}

							if (tItem.selectedPrice != null
									&& tItem.selectedPrice.untPrice < 0
									&& priceString != null
									&& (tItem.selectedPrice.minPrice > -1 && tItem.selectedPrice.minPrice > untPriceVPCus)) {
								etPrice[currentpos].requestFocus();
								showDialogMessageOK("",getPriceRangeMessage(tItem, true));
								return;
							}
							if (tItem.selectedPrice != null
									&& tItem.selectedPrice.untPrice < 0
									&& priceString != null
									&& (tItem.selectedPrice.maxPrice > -1 && tItem.selectedPrice.maxPrice < untPriceVPCus)) {
								etPrice[currentpos].requestFocus();
								showDialogMessageOK("",getPriceRangeMessage(tItem, false));
								return;
							} else if (tItem.selectedPrice == null) {
								showDialogMessageOK("",
										getResources().getString(R.string.error_PleaseSelectEntertheunitprice));
								return;
							} else {
								// Without options, the unit price comes from the fixed selection
								// or from the typed amount, and a copy named after the selected
								// price goes to the cart. The item's selection and the pending
								// price are then cleared so the rebuilt page starts over.
								if (tItem.vctOptionsMains.size() <= 0) {
									if (tItem.selectedPrice.untPrice >= 0)
										tItem.untPrice = tItem.selectedPrice.untPrice;
									else
										tItem.untPrice = untPriceVPCus;

									TransactionItem tItemForLeaf = new TransactionItem( tItem);
									
									if (tItemForLeaf.selectedPrice != null) {
										tItemForLeaf.selItemName = tItemForLeaf.selectedPrice.itemName;
										tItemForLeaf.label = tItemForLeaf.selectedPrice.PriceLabel;
									}
									if (!incrementIfInCart(tItemForLeaf)) {
										SwiperAppUtils.cartItems.add(tItemForLeaf);
									}
									// The animation runs whether a new row was added or an
									// existing row's quantity rose.
									animatePager();
									tItem.selectedPrice = null;
									pendingPrice = "";

									viewPager.setAdapter(pagerAdapter);
									pagerAdapter.refreshListView(SwiperAppUtils.cartSnapshot);
									viewPager.setCurrentItem(currentPosition);

									getcounterUpdate(itemCountView2);
									return;
								} else {

									// With options, every group must have a choice. The stored
									// unit price is the base plus additionalprice, so 8 plus 1.5
									// gives 9.5, and this total is what incrementIfSameNamed
									// compares with cart rows.
									if (!hasUnselectedOptionFor(tItem)) {
										if (tItem.selectedPrice != null) {
											if (tItem.selectedPrice.untPrice >= 0)
												tItem.untPrice = tItem.selectedPrice.untPrice;
											else
												tItem.untPrice = untPriceVPCus;

											tItem.untPrice = tItem.untPrice
													+ tItem.additionalprice;
											tItem.getTotalText();
											tItem.selItemName = tItem.selectedPrice.itemName;
										}

										if (!incrementIfSameNamed(tItem)) {
											TransactionItem ministItem = new TransactionItem(tItem);
											// The new cart row's FMV also includes the options'
											// FMV, and its label comes from the selected price.
											ministItem.taxDeductibleFMV = ministItem.taxDeductibleFMV + ministItem.additionalFMVprice;
											ministItem.updateTaxDedutible();
											animatePager();
											ministItem.label = ((TransactionItem) ministItem).selectedPrice.PriceLabel;
											SwiperAppUtils.cartItems.add(ministItem);
										}
										getcounterUpdate(itemCountView2);
										// Reload the item's option list so the next selection starts clean
										if (optionsRepository.isOptionsAvailable(""
												+ tItem.itemID)
												&& SwiperAppUtils.cartItemsById.containsKey(""
														+ tItem.itemID)) {
											SwiperAppUtils.cartItemsById.remove(""
													+ tItem.itemID);

											// The selection is cleared only in this reload branch;
											// the groups are rebuilt from optionsRepository and
											// given the item's unit price, which by now includes
											// the options.
											tItem.selectedPrice = null;
											Vector<String> option_title = new Vector<String>();
											option_title = optionsRepository.getnumberofoptiontitles(""
															+ tItem.itemID,
													false);
											tItem.additionalprice = 0;
											tItem.vctOptionsMains
													.clear();

											for (int i = 0; i < option_title
													.size(); i++) {
												OptionsMain omaini = new OptionsMain();
												omaini.title = option_title.get(i);
												omaini.vecoObjects = optionsRepository.getnumberofoptionLables(""
																+ tItem.itemID,
															option_title.get(i),
															tItem.untPrice);
												tItem.vctOptionsMains .add(omaini);
											}

											SwiperAppUtils.cartItemsById.put("" + tItem.itemID,
													tItem);
										}
										pendingPrice = "";

										viewPager.setAdapter(pagerAdapter);
										pagerAdapter.refreshListView(SwiperAppUtils.cartSnapshot);
										viewPager.setCurrentItem(currentPosition);

										return;
									} else
										showDialogMessageOK("",
												getResources()
														.getString(
																R.string.alrtAllOptions));
								}
							}
						}
					}
				});

				loadItemImageDelayed(transactionItem, ivProductImage);
			}

			return tvItemDetail;
		}

		/**
		 * Pages are matched to keys by identity, since each key is the page view itself.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((ScrollView) object);
		}

		/**
		 * Swaps in the given vector and tells the pager to rebuild; etPrice keeps the length set
		 * in the constructor.
		 */
		public void refreshListView(Vector<TransactionItem> cItems) {
			this.vctTransactionItems = cItems;
			notifyDataSetChanged();
		}

		/**
		 * Binds one slot per price, marks the selected one and sets the price caption; the item's
		 * untPrice follows the selection. isForOptions set to true skips selection handling, and
		 * the call in instantiateItem passes false.
		 */
		public final void bindPriceLayouts(
				final LinearLayout[] llPriceLayouts,
				final int itemPosition, TextView lable, boolean isForOptions) {

			// Append the open price once as an extra price choice
			if (vctTransactionItems.get(itemPosition).openPrice != null
					&& vctTransactionItems.get(itemPosition).openPrice.position == -1) {
				// openPrice.position -1 marks it as not yet appended. Appending sets it to the new
				// size and the loop below overwrites it with its index: with two fixed prices the
				// open price lands at index 2, its position briefly 3, then 2.
				vctTransactionItems.get(itemPosition).vctMultiPriceObjects
						.add(vctTransactionItems.get(itemPosition).openPrice);
				vctTransactionItems.get(itemPosition).openPrice.position = vctTransactionItems
						.get(itemPosition).vctMultiPriceObjects.size();
			}
			for (int i = 0; i < vctTransactionItems.get(itemPosition).vctMultiPriceObjects
					.size(); i++) {
				vctTransactionItems.get(itemPosition).vctMultiPriceObjects.get(i).position = i;
				vctTransactionItems.get(itemPosition).vctMultiPriceObjects.get(i).itemPosition = itemPosition;

				// Each slot's own view and its parent are shown; slots with no price keep their
				// layout visibility.
				llPriceLayouts[i].setVisibility(View.VISIBLE);
				((LinearLayout) llPriceLayouts[i].getParent())
						.setVisibility(View.VISIBLE);

				// The slot's tag is its MultiPriceObject, which the slot click handler reads back.
				// Child 0 holds the label and price texts, child 1 the open price EditText, hidden
				// until this slot is the selected open price.
				llPriceLayouts[i]
						.setTag(vctTransactionItems.get(itemPosition).vctMultiPriceObjects
								.get(i));
				((EditText) llPriceLayouts[i].getChildAt(1))
						.setVisibility(View.GONE);
				((EditText) llPriceLayouts[i].getChildAt(1))
						.setTypeface(SwiperAppUtils.regularFont);
				((TextView) ((LinearLayout) llPriceLayouts[i]
						.getChildAt(0)).getChildAt(1))
						.setTypeface(SwiperAppUtils.regularFont);
				((TextView) ((LinearLayout) llPriceLayouts[i]
						.getChildAt(0)).getChildAt(0))
						.setTypeface(SwiperAppUtils.regularFont);

				((TextView) ((LinearLayout) llPriceLayouts[i]
						.getChildAt(0)).getChildAt(1))
						.setTextColor(Color.parseColor("#393D46"));
				((TextView) ((LinearLayout) llPriceLayouts[i]
						.getChildAt(0)).getChildAt(0))
						.setTextColor(Color.parseColor("#393D46"));

				// An open price (untPrice below 0) hides the price text, and a blank label shows
				// the currency symbol as hint instead. A fixed price shows its amount, and a blank
				// label is hidden.
				if (vctTransactionItems.get(itemPosition).vctMultiPriceObjects.get(i).untPrice < 0) {
					((TextView) ((LinearLayout) llPriceLayouts[i].getChildAt(0))
							.getChildAt(1)).setVisibility(View.GONE);
					if (vctTransactionItems.get(itemPosition).vctMultiPriceObjects.get(i).PriceLabel
							.equalsIgnoreCase("")) {
						((TextView) ((LinearLayout) llPriceLayouts[i]
								.getChildAt(0)).getChildAt(0))
								.setHint(SwiperAppUtils.currencySymbol);
					}
				} else {
					((EditText) llPriceLayouts[i].getChildAt(1))
							.setVisibility(View.GONE);

					((TextView) ((LinearLayout) llPriceLayouts[i]
							.getChildAt(0)).getChildAt(1))
							.setVisibility(View.VISIBLE);
					((TextView) ((LinearLayout) llPriceLayouts[i]
							.getChildAt(0)).getChildAt(1))
							.setText(SwiperAppUtils.currencySymbol
									+ SwiperAppUtils.getTwoDecimalPlacesValue(vctTransactionItems
											.get(itemPosition).vctMultiPriceObjects
											.get(i).untPrice));
					if (vctTransactionItems.get(itemPosition).vctMultiPriceObjects.get(i).PriceLabel
							.equalsIgnoreCase("")) {
						((TextView) ((LinearLayout) llPriceLayouts[i]
								.getChildAt(0)).getChildAt(0))
								.setVisibility(View.GONE);
					}
				}

				((TextView) ((LinearLayout) llPriceLayouts[i].getChildAt(0))
						.getChildAt(0))
						.setText(vctTransactionItems.get(itemPosition).vctMultiPriceObjects
								.get(i).PriceLabel);

				llPriceLayouts[i]
						.setBackgroundResource(R.drawable.selected_price_bg);
				// A default price is selected only when nothing is selected yet; otherwise the
				// slot whose position equals the selection's position is highlighted.
				if (!isForOptions) {
					if (vctTransactionItems.get(itemPosition).vctMultiPriceObjects
							.get(i).isDefault
							&& vctTransactionItems.get(itemPosition).selectedPrice == null) {
						vctTransactionItems.get(itemPosition).selectedPrice = new MultiPriceObject();
						vctTransactionItems.get(itemPosition).selectedPrice
								.addPrice(vctTransactionItems.get(itemPosition).vctMultiPriceObjects
										.get(i));
						stylePriceLayout(llPriceLayouts[i],
								vctTransactionItems.get(itemPosition).selectedPrice);
					} else if (vctTransactionItems.get(itemPosition).selectedPrice != null
							&& vctTransactionItems.get(itemPosition).selectedPrice.position == vctTransactionItems
									.get(itemPosition).vctMultiPriceObjects.get(i).position) {
						stylePriceLayout(llPriceLayouts[i],
								vctTransactionItems.get(itemPosition).selectedPrice);
					}

					// An open price gets an input field for the amount
					if (vctTransactionItems.get(itemPosition).selectedPrice != null
							&& vctTransactionItems.get(itemPosition).selectedPrice.untPrice < 0
							&& vctTransactionItems.get(itemPosition).selectedPrice.position == vctTransactionItems
									.get(itemPosition).vctMultiPriceObjects.get(i).position) {
						// This field becomes the page's open price field and is tagged with the
						// selection, which the watchers and the add handler read.
						etPrice[itemPosition] = (EditText) llPriceLayouts[i]
								.getChildAt(1);
						etPrice[itemPosition].setVisibility(View.VISIBLE);
						etPrice[itemPosition]
								.setTag(vctTransactionItems.get(itemPosition).selectedPrice);
					}
				}

				llPriceLayouts[i]
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Choosing a slot discards any typed open price, selects the
								// slot's price through a fresh MultiPriceObject and rebuilds the
								// pager so the page shows the new selection.
								pendingPrice = "";
								MultiPriceObject mPriceObject = (MultiPriceObject) v
										.getTag();
								vctTransactionItems.get(
										mPriceObject.itemPosition).selectedPrice = new MultiPriceObject();
								vctTransactionItems
										.get(mPriceObject.itemPosition).selectedPrice
										.addPrice(mPriceObject);

								viewPager.setAdapter(pagerAdapter);
								pagerAdapter.refreshListView(vctTransactionItems);
								viewPager.setCurrentItem(currentPosition);
							}
						});
			}
			
			// An open selection sets untPrice to 0.00 until an amount is typed. The caption is
			// shown only for items with options and, for an open selection, uses the pending typed
			// amount: "12.50" with options adding 2 shows 14.50. Without a selection the caption
			// shows the symbol with a zero amount.
			if (vctTransactionItems.get(itemPosition).selectedPrice != null) {
				if (vctTransactionItems.get(itemPosition).selectedPrice.untPrice >= 0)
					vctTransactionItems.get(itemPosition).untPrice = vctTransactionItems
							.get(itemPosition).selectedPrice.untPrice;
				else
					vctTransactionItems.get(itemPosition).untPrice = 0.00;
				if (vctTransactionItems.get(itemPosition).untPrice >= 0
						&& vctTransactionItems.get(itemPosition).vctOptionsMains
								.size() > 0) {
					lable.setVisibility(View.VISIBLE);
					if (vctTransactionItems.get(itemPosition).selectedPrice != null
							&& vctTransactionItems.get(itemPosition).selectedPrice.untPrice < 0
							&& !pendingPrice.equalsIgnoreCase(""))
						vctTransactionItems.get(itemPosition).untPrice = Double
								.parseDouble(pendingPrice);
					lable.setText(SwiperAppUtils.currencySymbol
							+ SwiperAppUtils.getTwoDecimalPlacesValue(vctTransactionItems
									.get(itemPosition).untPrice
									+ computeAdditionalPrice(vctTransactionItems
											.get(itemPosition))));
				} else {
					lable.setVisibility(View.GONE);
				}
			} else {
				lable.setText(SwiperAppUtils.currencySymbol
						+ SwiperAppUtils.getTwoDecimalPlacesValue(0));
			}
		}

		/**
		 * Adds one cell per value of option group position. Cell children: 0 image, 1 name tagged
		 * with its text, 2 price text tagged with the price as a Double, 3 checkbox tagged with
		 * the value's selctedPosition. A negative price reads as "deduct" with its absolute value,
		 * so -1.5 shows "deduct" and 1.50.
		 */
		public final void bindOptionValues(final TransactionItem transactionItem,
				LinearLayout llOptionVales, final int position) {
			if (transactionItem.vctOptionsMains.size() != 0)
				llOptionVales.setVisibility(View.VISIBLE);
			for (int i = 0; i < transactionItem.vctOptionsMains.get(position).vecoObjects
					.size(); i++) {
				LinearLayout llOptionValueCell = (LinearLayout) layoutInflater
						.inflate(R.layout.moreoptionvalue_cell, null);
				llOptionVales.addView(llOptionValueCell, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// The cell's tag is the value's index, which the click handler compares with the
				// checkbox tag and uses to find the value.
				llOptionValueCell.setTag(Integer.valueOf(i));
				final OptionsObject selectedOption = transactionItem.vctOptionsMains
						.get(position).vecoObjects.get(i);

				if (transactionItem.vctOptionsMains.get(position).vecoObjects
						.get(i).imageid != null
						&& !transactionItem.vctOptionsMains.get(position).vecoObjects
								.get(i).imageid.equalsIgnoreCase("")) {
					((ImageView) llOptionValueCell.getChildAt(0))
							.setVisibility(View.VISIBLE);
					imageLoader.displayImage( transactionItem.vctOptionsMains.get(position).vecoObjects.get(i).imageid,
							((ImageView) llOptionValueCell.getChildAt(0)),
							R.drawable.no_image, 0);
				} else {
					((ImageView) llOptionValueCell.getChildAt(0)).setVisibility(View.VISIBLE);
					((ImageView) llOptionValueCell.getChildAt(0)) .setImageDrawable( getResources().getDrawable( R.drawable.no_image ));
				}
				((TextView) llOptionValueCell.getChildAt(1))
						.setTag(transactionItem.vctOptionsMains.get(position).vecoObjects
								.get(i).type);

				((TextView) llOptionValueCell.getChildAt(1))
						.setText(transactionItem.vctOptionsMains.get(position).vecoObjects
								.get(i).type);

				double uPrice = transactionItem.vctOptionsMains.get(position).vecoObjects
						.get(i).unitprice;
				((TextView) llOptionValueCell.getChildAt(2))
						.setText(uPrice >= 0 ? "add "
								+ SwiperAppUtils.currencySymbol
								+ SwiperAppUtils.getTwoDecimalPlacesValue(transactionItem.vctOptionsMains
												.get(position).vecoObjects
												.get(i).unitprice) : "deduct "
								+ SwiperAppUtils.currencySymbol
								+ SwiperAppUtils.getTwoDecimalPlacesValue(Math.abs(transactionItem.vctOptionsMains
												.get(position).vecoObjects
												.get(i).unitprice)));
				((TextView) llOptionValueCell.getChildAt(2))
						.setTag(Double.valueOf(transactionItem.vctOptionsMains
								.get(position).vecoObjects.get(i).unitprice));
				
				((TextView) llOptionValueCell.getChildAt(1))
						.setTypeface(SwiperAppUtils.regularFont);
				((TextView) llOptionValueCell.getChildAt(2))
						.setTypeface(SwiperAppUtils.regularFont);
				
				((ImageView) llOptionValueCell.getChildAt(3)).setTag(Integer
						.valueOf(transactionItem.vctOptionsMains
								.get(position).vecoObjects.get(i).selctedPosition));
				// A value is checked when its selctedPosition equals its own index.
				if (i == selectedOption.selctedPosition)
					((ImageView) llOptionValueCell.getChildAt(3))
							.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.checkbox_on));
				else
					((ImageView) llOptionValueCell.getChildAt(3))
							.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.checkbox_off));

				llOptionValueCell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LinearLayout tv = (LinearLayout) v;
						// The click is handled only when the cell index differs from the index
						// stored on its checkbox, that is, when this value is not the one
						// currently checked.
						if (!v.getTag().equals(((ImageView) tv.getChildAt(3)) .getTag())) {
							int currentpos = (Integer) tv.getTag();

							// A value with an earlier choice has its amount, FMV, text and SKU
							// taken out of the group's totals first.
							if (transactionItem.vctOptionsMains
									.get(position).vecoObjects
									.get(currentpos).selctedPosition != -1) {
								transactionItem.vctOptionsMains
										.get(position).additionalPrice = transactionItem.vctOptionsMains
										.get(position).additionalPrice
										- transactionItem.vctOptionsMains
										.get(position).vecoObjects
										.get(currentpos).selctedAmount;
								transactionItem.vctOptionsMains
										.get(position).optFMVPrice = transactionItem.vctOptionsMains
										.get(position).optFMVPrice
										- transactionItem.vctOptionsMains
										.get(position).vecoObjects
										.get(currentpos).FMV;
								transactionItem.vctOptionsMains
										.get(position).additionalInfo = transactionItem.vctOptionsMains
										.get(position).additionalInfo
										.replace(
												transactionItem.vctOptionsMains
														.get(position).vecoObjects
														.get(currentpos).selctedText,
												"").trim();
								transactionItem.vctOptionsMains
										.get(position).additionalSKU = transactionItem.vctOptionsMains
										.get(position).additionalSKU
										.replace(
												transactionItem.vctOptionsMains
														.get(position).vecoObjects
														.get(currentpos).SKU,
												"").trim();
							}
							// A group holds one choice, so once the old choice is taken out the
							// group's price and FMV are 0.
							transactionItem.vctOptionsMains.get(position).additionalPrice = 0;
							transactionItem.vctOptionsMains
									.get(position).optFMVPrice = 0;
							// Tapping the selected value again clears the selection
							if (transactionItem.vctOptionsMains
									.get(position).vecoObjects
									.get(currentpos).selctedPosition == Integer
									.parseInt(v.getTag().toString())) {
								transactionItem.vctOptionsMains
										.get(position).vecoObjects
										.get(currentpos).selctedPosition = -1;
								transactionItem.vctOptionsMains
										.get(position).vecoObjects
										.get(currentpos).selctedAmount = 0;
								transactionItem.vctOptionsMains
										.get(position).vecoObjects
										.get(currentpos).FMV = 0;
								transactionItem.vctOptionsMains
										.get(position).vecoObjects
										.get(currentpos).selctedText = "";
								SwiperAppUtils.cartItemsById.put("" + transactionItem.itemID,
										transactionItem);
								transactionItem.additionalprice = 0;
							} else {
								// The new choice is allowed only if the item's price plus the
								// other groups' options plus this value stays at or above 0; this
								// group's amount was zeroed just above, so it is not counted
								// twice. Example: price 3 with a value deducting 5 gives -2 and
								// shows the alert.
								double canChanged = transactionItem.untPrice
										+ (computeAdditionalPrice(transactionItem)
										+ ((Double) ((TextView) tv.getChildAt(2))
												.getTag()).doubleValue());
								if (canChanged >= 0) {
									// The choice is stored on the value and copied to the group's
									// price, FMV, text and SKU, the item is stored in
									// cartItemsById so later page builds keep it, and every other
									// value in the group is unchecked.
									transactionItem.vctOptionsMains
											.get(position).vecoObjects
											.get(currentpos).selctedPosition = Integer
											.parseInt(v.getTag().toString());
									transactionItem.vctOptionsMains
											.get(position).vecoObjects
											.get(currentpos).selctedAmount = ((Double) ((TextView) tv
											.getChildAt(2)).getTag())
											.doubleValue();
									transactionItem.vctOptionsMains
											.get(position).vecoObjects
											.get(currentpos).selctedText = ((TextView) tv
											.getChildAt(1)).getTag().toString();

									transactionItem.vctOptionsMains
											.get(position).additionalPrice = transactionItem.vctOptionsMains
											.get(position).vecoObjects
											.get(currentpos).selctedAmount;
									transactionItem.vctOptionsMains
											.get(position).optFMVPrice =  transactionItem.vctOptionsMains
											.get(position).vecoObjects
											.get(currentpos).FMV;
									transactionItem.vctOptionsMains
											.get(position).additionalInfo = ((TextView) tv
											.getChildAt(1)).getTag().toString();
									transactionItem.vctOptionsMains
											.get(position).additionalSKU = transactionItem.vctOptionsMains
											.get(position).vecoObjects
											.get(currentpos).SKU;
									SwiperAppUtils.cartItemsById.put(""+ transactionItem.itemID,
											transactionItem);
									for (int i = 0; i < transactionItem.vctOptionsMains
											.get(position).vecoObjects
											.size(); i++) {
										if (i != currentpos) {
											transactionItem.vctOptionsMains
													.get(position).vecoObjects
													.get(i).selctedPosition = -1;
										}
									}
								} else {
									showDialogMessageOK(
											"",
											getResources()
													.getString(
															R.string.alrtOptionComNotAvailable));
								}

							}
							// Three levels up from the cell is the container of option rows, which
							// is refilled before the pager rebuild.
							refreshOptionLayout(transactionItem , (LinearLayout) ((LinearLayout) ((LinearLayout) tv.getParent()).getParent()).getParent());
							viewPager.setAdapter(pagerAdapter);
							pagerAdapter.refreshListView(vctTransactionItems);
							viewPager.setCurrentItem(currentPosition);
						}
					}
				});
			}
		}

		/**
		 * Joins the groups' chosen texts onto the item, each prefixed with "-", and their SKUs
		 * with no separator; groups "Large" and "Red" give "-Large-Red". The text view is set only
		 * for a non-empty result.
		 */
		public final void updateAdditionalInfo(TransactionItem transactionItem,
				TextView tvAdditionalInfo) {
			transactionItem.additionalInfo = "";
			transactionItem.additionalSKU = "";
			for (int i = 0; i < transactionItem.vctOptionsMains.size(); i++) {
				transactionItem.additionalInfo = (transactionItem.additionalInfo
						+ "-" + transactionItem.vctOptionsMains.get(i).additionalInfo);
				transactionItem.additionalSKU = (transactionItem.additionalSKU + transactionItem.vctOptionsMains
								.get(i).additionalSKU);
			}
			if (transactionItem.additionalInfo != null
					&& !transactionItem.additionalInfo.equalsIgnoreCase(""))
				tvAdditionalInfo.setText(transactionItem.additionalInfo);
			
		}

		/**
		 * Resets and refills additionalFMVprice with the sum of each group's optFMVPrice and
		 * returns that sum.
		 */
		public final double computeFmvOptionsPrice(
				TransactionItem transactionItem) {
			transactionItem.additionalFMVprice = 0;
			for (int i = 0; i < transactionItem.vctOptionsMains.size(); i++) {
				transactionItem.additionalFMVprice = (transactionItem.additionalFMVprice 
						+ transactionItem.vctOptionsMains.get(i).optFMVPrice);
			}
			return transactionItem.additionalFMVprice;
		}

		/**
		 * Resets and refills both additionalprice and additionalFMVprice from the groups and
		 * returns the price sum; the add handlers read these fields after a page build has called
		 * this.
		 */
		public final double computeAdditionalPrice(
				TransactionItem transactionItem) {
			transactionItem.additionalprice = 0;
			transactionItem.additionalFMVprice = 0;
			for (int i = 0; i < transactionItem.vctOptionsMains.size(); i++) {
				transactionItem.additionalprice = (transactionItem.additionalprice +
									transactionItem.vctOptionsMains.get(i).additionalPrice);
				transactionItem.additionalFMVprice = (transactionItem.additionalFMVprice + transactionItem.vctOptionsMains.get(i).optFMVPrice);
			}
			return transactionItem.additionalprice;
		}

		/**
		 * A group counts as unselected when its additionalInfo is empty, so an item with no groups
		 * has none unselected.
		 */
		public final boolean hasUnselectedOptionFor(TransactionItem transactionItem) {
			for (int i = 0; i < transactionItem.vctOptionsMains.size(); i++) {
				if (transactionItem.vctOptionsMains.get(i).additionalInfo
						.equalsIgnoreCase("")) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Clears the given container, tags it with the item and adds one row per option group.
		 */
		public final void refreshOptionLayout(final TransactionItem transactionItem,
				LinearLayout llOptionListing) {
			llOptionListing.removeAllViewsInLayout();
			llOptionListing.setTag(transactionItem);
			for (int i = 0; i < transactionItem.vctOptionsMains.size(); i++) {
				LinearLayout llOptionsMainCell = createOptionRow(i,
						transactionItem.vctOptionsMains.get(i).selectedPosition,
						transactionItem);
				llOptionListing.addView(llOptionsMainCell, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			}
		}

		/**
		 * Inflates a row for group position with its title and its value cells. With two or more
		 * groups, the loop at the end sets this group's selectedPosition to -1; with a single
		 * group it stays as passed in.
		 */
		public final LinearLayout createOptionRow(int position,
				int currentOption,
				final TransactionItem transactionItem) {
			LinearLayout llOptionsCell = (LinearLayout) layoutInflater
					.inflate(R.layout.moreoption_cell, null);
			final LinearLayout llOptionListing = (LinearLayout) llOptionsCell
					.findViewById(R.id.llOptionList);
			llOptionsCell.setTag(Integer.valueOf(position));
			llOptionsCell.getChildAt(0).setTag(Integer.valueOf(currentOption));
			llOptionListing.setTag(Integer.valueOf(position));
			((TextView) ((LinearLayout) llOptionsCell.getChildAt(0)).getChildAt(0))
					.setText(transactionItem.vctOptionsMains.get(position).title);
			((TextView) ((LinearLayout) llOptionsCell.getChildAt(0)).getChildAt(0))
					.setTypeface(SwiperAppUtils.boldFont);

			bindOptionValues(transactionItem,
					((LinearLayout) llOptionsCell.getChildAt(1)), position);

			llOptionListing.setVisibility(View.VISIBLE);
			for (int i = 0; i < transactionItem.vctOptionsMains.size(); i++) {
				if (i != Integer
						.parseInt(((Integer) llOptionsCell.getTag()).toString())) {
					transactionItem.vctOptionsMains
							.get(position).selectedPosition = -1;
				}

			}

			return llOptionsCell;
		}
	}

	/** Trims and caps the amounts typed into the variable price, tax and FMV fields. */
	public class PriceTextWatcher implements TextWatcher {
		/**
		 * The field this watcher trims, told apart by its id in afterTextChanged.
		 */
		public View editedView;

		public PriceTextWatcher(View aView) {
			editedView = aView;
		}

		@Override
		public void beforeTextChanged(CharSequence aS, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence aS, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable aS) {
			// Each setText here re-enters afterTextChanged with the corrected text before this
			// call finishes.
			String strPrice = aS.toString();
			int viewId = editedView.getId();

			// Unit price: "." and "0.00" are wiped; more than two decimals are cut to two, and
			// amounts above Limits.maxAmount are capped.
			if (viewId == R.id.etUnitpriceVP) {
				if (strPrice != null && !strPrice.equalsIgnoreCase("")) {
					if (strPrice.equalsIgnoreCase(".") || strPrice.equalsIgnoreCase("0.00")) {
						((EditText) editedView).setText("");
						strPrice = "";
					}
					
					if (strPrice.contains(".")) {
						String str[] = strPrice.replace(".", ",").split(",");

						if ((str != null && str.length > 1)) {
							if (str[1].length() > 2) {
								// The fraction is cut to two digits before the cap: "10.509"
								// becomes 10.5 and is written back as "10.5".
								double price = Double.parseDouble(str[0] + "."+ str[1].substring(0, 2));
								if ( price > Limits.maxAmount ) {
									price = Limits.maxAmount;
								}
								((EditText) editedView).setText("" + price);
								((EditText) editedView).setSelection(((EditText) editedView).getText().length());
							}
						}
					}

					else if (!strPrice.equalsIgnoreCase("")) {
						// Without a decimal point, only the cap applies.
						if (Double.parseDouble(strPrice) > Limits.maxAmount ) {
							((EditText) editedView).setText(""+ SwiperAppUtils.getTwoDecimalPlacesValue(Limits.maxAmount));
							((EditText) editedView).setSelection(((EditText) editedView).getText().length());
						}
					}
				}

			} else if (viewId == R.id.etTaxPriceVP) {
				// Tax field: ".", "0.0" and "0.00" are wiped. A value above 200 is replaced by
				// "100"; a value up to 200 with more than two decimals is cut to two, so "7.255"
				// becomes 7.25 before formatting.
				if (strPrice != null && !strPrice.equalsIgnoreCase("")) {
					if (strPrice.equalsIgnoreCase(".") || strPrice.equalsIgnoreCase("0.0") || strPrice.equalsIgnoreCase("0.00")) {
						((EditText) editedView).setText("");
						strPrice = "";
					} else {
						if (Double.parseDouble(strPrice) > 200) {
							((EditText) editedView).setText("100");
							((EditText) editedView).setSelection(((EditText) editedView).getText().length());
						} else if (Double.parseDouble(strPrice) <= 200) {
							if (strPrice.contains(".")) {
								String str[] = strPrice.replace(".", ",").split(",");

								if ((str != null && str.length > 1)) {
									if (str[1].length() > 2) {
										double price = Double.parseDouble(str[0] + "."+ str[1].substring(0, 2));
										((EditText) editedView).setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price));
										((EditText) editedView).setSelection(((EditText) editedView).getText().length());
									}
								}
							}
						}
						
					}

				}

			} else if (viewId == R.id.etFMVVP) {
				// FMV field: the same wipes as tax. Only a positive value with a decimal point is
				// checked further: more than two decimals are cut and capped at Limits.maxAmount,
				// otherwise the cap alone applies. A value without a decimal point passes
				// unchanged.
				if (strPrice != null && !strPrice.equalsIgnoreCase("")) {
					if (strPrice.equalsIgnoreCase(".") || strPrice.equalsIgnoreCase("0.0") || strPrice.equalsIgnoreCase("0.00")) {
						((EditText) editedView).setText("");
						strPrice = "";
					} else if ( Double.parseDouble(strPrice) > 0 && strPrice.contains(".")) {
						String str[] = strPrice.replace(".", ",").split(",");

						if ((str != null && str.length > 1) && str[1].length() > 2) {
							double price = Double.parseDouble(str[0] + "."+ str[1].substring(0, 2));
							
							if ( price > Limits.maxAmount ) {
								price = Limits.maxAmount;
							}
							((EditText) editedView).setText("" + price);
							
							((EditText) editedView).setSelection(((EditText) editedView).getText().length());
						}
					
						else if (!strPrice.equalsIgnoreCase("")) {
							if (Double.parseDouble(strPrice) > Limits.maxAmount ) {
								((EditText) editedView).setText(""+ SwiperAppUtils.getTwoDecimalPlacesValue(Limits.maxAmount));
								((EditText) editedView).setSelection(((EditText) editedView).getText().length());
							}
						}
					}
				}

			} else {
				// Any other field is left alone and the cursor is not moved.
				return;
			}

			((EditText) editedView).setSelection(((EditText) editedView).getText().length());
		}

	}

	/**
	 * Posts the image load 5 ms later on a new Handler, so page construction finishes first. The
	 * view is tagged with the image id before loading, and a null or empty id shows the
	 * placeholder.
	 */
	public final void loadItemImageDelayed(final TransactionItem transactionItem, final ImageView ivProductImage) {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (transactionItem.imageid != null && !transactionItem.imageid.equalsIgnoreCase("")) {
					ivProductImage.setVisibility(ImageView.VISIBLE);
					
					ivProductImage.setTag(transactionItem.imageid);
					imageLoader.displayImage(transactionItem.imageid, ivProductImage, R.drawable.no_image, 0);
				} else
					ivProductImage.setImageResource(R.drawable.no_image);
			}
		}, 5);
	}

	/**
	 * Finds the first cart row that isSameItem matches and raises its quantity by 1, up to 99. It
	 * returns true for a match even at 99, so the caller adds no new row; an itemID of -1 never
	 * matches, which leads to a new row.
	 */
	public final boolean incrementIfInCart( TransactionItem tItem ) {
		boolean incremented = false;
	
		for (int i = 0; SwiperAppUtils.cartItems != null && i < SwiperAppUtils.cartItems.size(); i++) {
			if ( tItem.itemID != -1 ) {
				if (isSameItem( SwiperAppUtils.cartItems.get(i), tItem )) {
					if (SwiperAppUtils.cartItems.get(i).qty < 99) {
						SwiperAppUtils.cartItems.get(i).qty = SwiperAppUtils.cartItems.get(i).qty + 1;
						animatePager();
					}
					incremented = true;
					break;
				}
			}
		}
		
		return incremented;
	}

	/**
	 * Matches a row with the same non-empty option text and category whose stored price equals
	 * this item's base price plus that row's additionalprice: base 10 and a row stored at 12 with
	 * additionalprice 2 match. Prices are compared as exact doubles.
	 */
	public final boolean incrementMatchingOption( TransactionItem tItem ) {
		boolean incremented = false;

		for (int i = 0; i < SwiperAppUtils.cartItems.size(); i++) {
			TransactionItem tItemInCart = SwiperAppUtils.cartItems.get(i);
			if ( tItem.additionalInfo != null 
					&& !tItem.additionalInfo.equalsIgnoreCase("") 
					&& tItem.additionalInfo.equals(tItemInCart.additionalInfo) 
					&& tItem.categoryId.equals(tItemInCart.categoryId)
					&& (tItem.untPrice + tItemInCart.additionalprice ) == tItemInCart.untPrice ) {
				
				if (SwiperAppUtils.cartItems.get(i).qty < 99) {
					SwiperAppUtils.cartItems.get(i).qty = SwiperAppUtils.cartItems.get(i).qty + 1;
					animatePager();
				}
				incremented = true;
				break;
			}
		}
		
		return incremented;
	}

	/**
	 * Like incrementMatchingOption but also requires the same item name and compares unit prices
	 * directly, since the caller has already added the options to the price.
	 */
	public final boolean incrementIfSameNamed( TransactionItem tItem ) {
		boolean incremented = false;

		for (int i = 0; i < SwiperAppUtils.cartItems.size(); i++) {
			TransactionItem tItemInCart = SwiperAppUtils.cartItems.get(i);
			if ( tItem.additionalInfo != null
					&& !tItem.additionalInfo.equalsIgnoreCase("") 
					&& tItem.getItemName().equals(tItemInCart.getItemName())
					&& tItem.additionalInfo.equals(tItemInCart.additionalInfo)
					&& tItem.categoryId.equals(tItemInCart.categoryId) 
					&& (tItem.untPrice) == tItemInCart.untPrice ) {
				
				if (SwiperAppUtils.cartItems.get(i).qty < 99) {
					SwiperAppUtils.cartItems.get(i).qty = SwiperAppUtils.cartItems.get(i).qty + 1;
					animatePager();
				}
				incremented = true;
				break;
			}
		}
		
		return incremented;
	}

	/**
	 * Same name ignoring case, same id, and exactly equal unit price, tax percentage and FMV.
	 */
	public final boolean isSameItem( TransactionItem itemInCart, TransactionItem tItem ) {
		return itemInCart.getItemName().equalsIgnoreCase( tItem.getItemName() )
				&& itemInCart.itemID == tItem.itemID 
				&& itemInCart.untPrice == tItem.untPrice 
				&& itemInCart.taxper == tItem.taxper
				&& itemInCart.taxDeductibleFMV == tItem.taxDeductibleFMV;
	}

	/**
	 * isAbove picks the minimum or the maximum message, and when both bounds are set (above -1) a
	 * combined message replaces it: bounds 5 and 5 give "equal to", 5 and 20 give "in between".
	 */
	public final String getPriceRangeMessage(TransactionItem tItem, boolean isAbove) {

		String range = "";
		
		if ( isAbove )
			range = getResources().getString(R.string.priceShoudgreaterthen)+ " "+ SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(tItem.selectedPrice.minPrice);
		else 
			range = getResources().getString(R.string.priceShoudlessthen)+ " "+ SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(tItem.selectedPrice.maxPrice);
		
		if (tItem.selectedPrice.minPrice > -1 && tItem.selectedPrice.maxPrice > -1) {
			if (tItem.selectedPrice.minPrice == tItem.selectedPrice.maxPrice) {
				range = "Price should be"+ " equal to "+ SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(tItem.selectedPrice.minPrice);
			} else {
				range = "Price should be"+ " in between "+ SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(tItem.selectedPrice.minPrice)
						+ " and "+ SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(tItem.selectedPrice.maxPrice);
			}
		}
		
		return range;
	}

	@Override
	public void selectedViewPosition(int position) {
		currentPosition = position;
		if (position > 0) {
			leftArrowButton.setVisibility(Button.VISIBLE);
		} else {
			leftArrowButton
					.setVisibility(Button.INVISIBLE);
		}

		if (currentPosition < SwiperAppUtils.cartSnapshot.size() - 1) {
			rightArrowButton.setVisibility(Button.VISIBLE);
		} else {
			rightArrowButton
					.setVisibility(Button.INVISIBLE);
		}
	}

	/**
	 * Same logic as selectedViewPosition, for positions set from code.
	 */
	public void setViewPosition(int position) {
		currentPosition = position;
		if (position > 0) {
			leftArrowButton.setVisibility(Button.VISIBLE);
		} else {
			leftArrowButton
					.setVisibility(Button.INVISIBLE);
		}

		if (currentPosition < SwiperAppUtils.cartSnapshot.size() - 1) {
			rightArrowButton.setVisibility(Button.VISIBLE);
		} else {
			rightArrowButton
					.setVisibility(Button.INVISIBLE);
		}
	}

	/**
	 * Marks a price slot as selected. A blank label with an open price hides the label row, a
	 * blank label gives the price text a filled background, and on large screens a labelled price
	 * keeps the same text color as unselected slots.
	 */
	public final void stylePriceLayout(
			LinearLayout llPriceObject,
			MultiPriceObject mPriceObject) {
		llPriceObject.setBackgroundResource(R.drawable.price_selected_color);
		if (mPriceObject.PriceLabel.equalsIgnoreCase("") && mPriceObject.untPrice < 0.0) {
			((LinearLayout) llPriceObject.getChildAt(0)).setVisibility(View.GONE);
		}
		((TextView) ((LinearLayout) llPriceObject.getChildAt(0)).getChildAt(1)).setTextColor(Color.parseColor("#ffffff"));
				
		if( mPriceObject.PriceLabel.equalsIgnoreCase("") ) {
			((TextView) ((LinearLayout) llPriceObject.getChildAt(0)).getChildAt(1) ).setBackgroundColor(Color.parseColor("#393D46"));
		}
		else if ( ScreenUtils.isLargeScreen(this)) {
			((TextView) ((LinearLayout) llPriceObject.getChildAt(0)).getChildAt(1)).setTextColor(Color.parseColor("#393D46"));
		}

		((TextView) ((LinearLayout) llPriceObject.getChildAt(0)).getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
	}
}
