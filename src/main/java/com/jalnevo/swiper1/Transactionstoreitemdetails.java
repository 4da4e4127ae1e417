/*
 * Shows the cart's transaction items one per page in a horizontal pager. Each page holds an item's
 * details, its prices and its option groups, and lets the user edit, reorder or delete them.
 * initializes attaches ItemDetailsPagerAdapter to the pager, and the adapter's instantiateItem
 * builds each page through renderPriceCells and fillOptionGroups. The arrow buttons and the
 * pager's position callbacks keep the shared position field and the arrows' visibility in step.
 * Edits leave through intents that carry the serialized item or price, while deletes and
 * drag-and-drop reorders are written through ProductStoreDao, ProductPriceTable and OptionsStore,
 * after which getRefreshData reloads SwiperAppUtils.cartSnapshot for the category that
 * instantiateItem recorded last.
 */
package com.jalnevo.swiper1;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ImageLoader;
import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.database.OptionsStore;
import app.database.ProductPriceTable;
import app.database.ProductStoreDao;
import app.ui.ViewPositionListener;
import app.util.PopupDialog;

import com.jalnevo.swiper1.customviews.ScrollViewPage;
import com.jalnevo.swiper1.objects.MultiPriceObject;
import com.jalnevo.swiper1.objects.OptionsMain;
import com.jalnevo.swiper1.objects.OptionsObject;
import com.jalnevo.swiper1.objects.TransactionItem;
import com.jalnevo.swiper1.store.Manualcapturetocart;
import com.jalnevo.swiper1.store.OptionsEntry;
import com.jalnevo.swiper1.store.PriceEntry;
import com.jalnevo.swiper1.store.PriceFixedOrOpenEntry;

import java.util.Vector;

/**
 * Activity that pages through SwiperAppUtils.cartSnapshot; it also receives the pager's position
 * callbacks through ViewPositionListener.
 */
public class Transactionstoreitemdetails extends BaseMenuActivity implements ViewPositionListener {
    public ScrollViewPage pager;
    /**
     * Index of the page on screen, kept equal to the pager's current item by the arrow handlers,
     * selectedViewPosition and setViewPosition; it starts at 0 and is replaced by the "itemPos"
     * extra when that parses.
     */
    public int position = 0;
    /**
     * Reassigned each time a page is instantiated, so option rows and product images load through
     * the loader created for the newest page.
     */
    public ImageLoader itemStore;

    public Button leftArrow, rightArrow;
    /**
     * fullPriceList and priceList, like priceTitleView and defaultSelectionView, are reassigned by
     * every instantiateItem call, so they point at the views of the page the pager built most
     * recently.
     */
    public LinearLayout pageView, fullPriceList, priceList, arrowTitlebar;
    public ItemDetailsPagerAdapter adapter;
    public TextView priceTitleView, defaultSelectionView;
    public OptionsStore optionsManager;
    /**
     * Handed to OptionsStore.Deleteoptions when getRefreshData is called with true; it starts as
     * null.
     */
    public OptionsObject options = null;

    /**
     * Price chosen for deletion by a delete label click, held until the confirm dialog answers
     * through onButtonYesClick or onButtonNoClick.
     */
    public MultiPriceObject selectedPrice;
    /**
     * Starts empty and is set only by instantiateItem from the item it renders, so once any page
     * exists getRefreshData reloads that page's category.
     */
    public String categoryId = "";

    /**
     * Single price table shared by the default-checkbox handlers, the delete confirmation and
     * updatePriceOrder.
     */
    public ProductPriceTable priceManager = new ProductPriceTable();

    @Override
    public void initializes() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra is read only while pager is still null, which is on the first call. A missing
        // extra or a non-numeric value throws, and the exception is ignored, so position keeps its
        // earlier value, which is 0 on a fresh activity.
        try {
            if (pager == null) {
                position = Integer.parseInt(getIntent().getExtras().getString("itemPos"));
            }
        } catch (Exception e) {

        }
        optionsManager = new OptionsStore();

        // The base screen's scroll content is hidden and the middle layout shown so the pager page
        // below takes the whole body.
        mainScrollView.setVisibility(View.GONE);
        middleLayout.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        subTitleLayout.setVisibility(View.VISIBLE);
        subTitleView.setText(getResources().getString(R.string.productDetail));

        pageView = (LinearLayout) layoutInflater.inflate(R.layout.menu_item_detail_viewpage, null);
        middleLayout.addView(pageView, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        pager = (ScrollViewPage) pageView.findViewById(R.id.foodItemsGallery);
        // The adapter starts with no items, so getCount returns 0 until refreshListView supplies a
        // vector.
        adapter = new ItemDetailsPagerAdapter(null);
        leftArrow = (Button) pageView.findViewById(R.id.btnLeftArrow);
        rightArrow = (Button) pageView.findViewById(R.id.btnRightArrow);
        arrowTitlebar = (LinearLayout) pageView.findViewById(R.id.llArrowTitlebar);
        pager.setFadingEdgeLength(0);
        pager.setListener(this);
        // On a first pass categoryId is still empty, so the else branch shows
        // SwiperAppUtils.cartSnapshot as it stands; refreshListView may call finish when that
        // snapshot is empty.
        if (!categoryId.equalsIgnoreCase("")) {
            getRefreshData(false);
        } else {
            pager.setAdapter(adapter);
            adapter.refreshListView(SwiperAppUtils.cartSnapshot);
            // Out-of-range requests fall back to the first page; for example itemPos 5 with 3 cart
            // items resets position to 0.
            if (position < SwiperAppUtils.cartSnapshot.size())
                pager.setCurrentItem(position);
            else {
                position = 0;
                pager.setCurrentItem(0);
            }
            pageView.setVisibility(View.VISIBLE);
            // Sets the arrow visibility for the starting page before setUpArrowButtons attaches
            // the click handlers.
            setViewPosition(position);
        }
        setUpArrowButtons();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onStart() {
        isMenuActivity();
        super.onStart();
    }

    /**
     * Attaches the arrow click handlers and sets their first visibility from position and the cart
     * size. Each arrow changes position itself and then moves the pager to it, so position stays
     * the single record of the current page.
     */
    public final void setUpArrowButtons() {
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The left arrow is hidden before the move when the step will land on page 0; from
                // position 1 it hides and then pages to 0.
                if (position - 1 == 0)
                    leftArrow.setVisibility(View.INVISIBLE);

                // The move happens only while position - 1 is still 0 or more, so a click on page
                // 0 does not change the page.
                if (SwiperAppUtils.cartSnapshot.size() > -1 + position && position - 1 >= 0) {
                    pager.setCurrentItem(--position);
                }
                // After any left step there is a page to the right, so with more than one item the
                // right arrow is shown again.
                if (SwiperAppUtils.cartSnapshot.size() > 1) {
                    rightArrow.setVisibility(View.VISIBLE);
                }

            }
        });

        // Page 0 has nothing to its left; any later page shows the left arrow.
        if (position > 0) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
        }

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Moves right only while a next index exists; with 3 items, position 1 advances to
                // 2 but position 2 stays put.
                if (position + 1 <= SwiperAppUtils.cartSnapshot.size() - 1) {
                    pager.setCurrentItem(++position);

                    leftArrow.setVisibility(View.VISIBLE);
                }
                // Once the last index is reached the right arrow is hidden; with 3 items that
                // happens at position 2.
                if (position >= SwiperAppUtils.cartSnapshot.size() - 1) {
                    rightArrow.setVisibility(View.INVISIBLE);
                }

            }
        });

        // With a single item, size - 1 is 0, so the right arrow starts hidden on page 0.
        if (position < SwiperAppUtils.cartSnapshot.size() - 1) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Pager adapter over a vector of TransactionItem; each page is an inflated ScrollView filled
     * from one item, and the adapter also builds that page's option group and option value rows.
     */
    public class ItemDetailsPagerAdapter extends PagerAdapter {
        public Vector<TransactionItem> items = null;

        public ItemDetailsPagerAdapter(Vector<TransactionItem> transitemss) {
            this.items = transitemss;
        }

        @Override
        public int getCount() {

            // A null vector counts as zero pages, which is the state right after the adapter is
            // created with null.
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Pages are the ScrollViews returned by instantiateItem, so identity comparison is
            // enough to match a view to its key.
            return view == ((ScrollView) object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView((ScrollView) object);
        }

        /**
         * Inflates the detail layout for the item at this index, fills the labels, image, tax and
         * category, wires the edit, options, delete and exit controls, then builds the option
         * groups and price rows. The ScrollView is added to the pager and returned as the page's
         * key object.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            final TransactionItem item = items.get(position);

            // Records the category of the page being built; getRefreshData reloads by this value
            // after a reorder.
            categoryId = item.categoryId;

            ScrollView itemLayout = (ScrollView) layoutInflater.inflate(R.layout.activity_transactionstoredetails, null);
            ImageView Deleteicon = itemLayout.findViewById(R.id.ivDelete);
            TextView tvItemname = itemLayout.findViewById(R.id.tvItemname);
            TextView tvOrdertotalinquantity = itemLayout.findViewById(R.id.tvProducttax);
            TextView tvproductDescription = itemLayout.findViewById(R.id.tvdetailDescription);
            Button btnExit = itemLayout.findViewById(R.id.btnExitfromitemdetails);
            ImageView ivProductImage = itemLayout.findViewById(R.id.ivProductimage);
            // Overwrites the activity-level list and title fields, which renderPriceCells reads
            // when it runs for this item further down.
            fullPriceList = (LinearLayout) itemLayout.findViewById(R.id.llFullMultiPriceList);
            priceList = (LinearLayout) itemLayout.findViewById(R.id.llMultiPriceList);
            priceTitleView = (TextView) itemLayout.findViewById(R.id.tvPriceSelectionTitle);
            defaultSelectionView = (TextView) itemLayout.findViewById(R.id.tvDefaultSelection);
            priceTitleView.setTypeface(SwiperAppUtils.boldFont);
            defaultSelectionView.setTypeface(SwiperAppUtils.regularFont);
            final LinearLayout llOptionSelection = (LinearLayout) itemLayout.findViewById(R.id.llOptionSelection);

            final LinearLayout llAddToOption = (LinearLayout) itemLayout.findViewById(R.id.llAddtoOptions);
            TextView tvAddToOption = (TextView) itemLayout.findViewById(R.id.tvAddtoOptions);
            tvAddToOption.setTypeface(SwiperAppUtils.boldFont);

            final LinearLayout llAddToPrice = (LinearLayout) itemLayout.findViewById(R.id.llAddtoPrices);
            TextView tvAddToPrice = (TextView) itemLayout.findViewById(R.id.tvAddtoPrices);
            tvAddToPrice.setTypeface(SwiperAppUtils.boldFont);


            llAddToOption.setTag(item);

            TextView tvTransCategory = (TextView) itemLayout.findViewById(R.id.tvCategoryTitleindetail);
            TextView tvCategory = (TextView) itemLayout.findViewById(R.id.tvCategoryindetail);

            LinearLayout llAddToCart = (LinearLayout) itemLayout.findViewById(R.id.llAddtocart);
            TextView tvAddToCart = (TextView) itemLayout.findViewById(R.id.btnAddtocartfromdetails);
            tvAddToCart.setText(getResources().getString(R.string.editItem));
            tvAddToCart.setTypeface(SwiperAppUtils.boldFont);
            btnExit.setTypeface(SwiperAppUtils.regularFont);

            tvproductDescription.setTypeface(SwiperAppUtils.regularFont);
            tvItemname.setTypeface(SwiperAppUtils.boldFont);
            tvTransCategory.setTypeface(SwiperAppUtils.regularFont);
            tvCategory.setTypeface(SwiperAppUtils.regularFont);
            itemStore = new ImageLoader(Transactionstoreitemdetails.this);
            // The item rides on the view's tag, and the handler reads it back from the clicked
            // view instead of the enclosing variable.
            llAddToCart.setTag(item);
            llAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransactionItem item = (TransactionItem) view.getTag();
                    // Sends the serialized item to Manualcapturetocart for editing.
                    Intent i = new Intent(Transactionstoreitemdetails.this, Manualcapturetocart.class);
                    Bundle b = new Bundle();
                    b.putSerializable("storeProduct", item);
                    i.putExtras(b);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                }
            });

            ((TextView) llAddToOption.getChildAt(1)).setText(getResources().getString(R.string.addoptions));
            llAddToOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is read into transItem, but the extras are taken from the captured
                    // item of this page.
                    TransactionItem transItem = (TransactionItem) view.getTag();
                    Intent intent = new Intent(Transactionstoreitemdetails.this, OptionsEntry.class);
                    intent.putExtra("productName", item.description);
                    intent.putExtra("productid", item.itemID);
                    intent.putExtra("unitprice", item.untPrice);
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                    startActivity(intent);
                }
            });


            // The delete icon carries its item so the confirm dialog deletes the item of the page
            // it was tapped on.
            Deleteicon.setTag(item);
            Deleteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransactionItem transitem = (TransactionItem) v.getTag();
                    // The third argument becomes the text of the button that deletes and the
                    // fourth the text of the button that only closes; see showConfirmDialog.
                    showConfirmDialog(transitem, getResources().getString(R.string.deleteItemAlert), getResources().getString(R.string.yesText),
                            getResources().getString(R.string.cancel));
                }
            });

            // Exit does not finish this activity directly; it broadcasts SwiperAppUtils.menuAction
            // to whatever receivers are registered for that action.
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(SwiperAppUtils.menuAction);
                    sendBroadcast(intent);
                }
            });


            if (item != null) {
                String totalText = item.getTotalText();
                tvItemname.setText(item.label);

                // The tax line shows only when store sales tax is on and this item's rate is
                // non-zero, as the tax label followed by the rate formatted by
                // getTwoDecimalPlacesValue and a percent sign; otherwise it is removed from the
                // layout.
                if (SwiperAppUtils.storeSettings.salesTaxOn && item.taxper != 0) {
                    tvOrdertotalinquantity.setText(getResources().getString(R.string.result_Tax) + " " + SwiperAppUtils.getTwoDecimalPlacesValue(item.taxper) + "%");
                } else {
                    tvOrdertotalinquantity.setVisibility(View.GONE);
                }

                // A note that is null, empty or equal to "No" in any letter case leaves the
                // description text as the layout defines it.
                if (item.note != null && !item.note.equalsIgnoreCase("") && !item.note.equalsIgnoreCase("No")) {
                    tvproductDescription.setText(item.note);
                }
                // A non-empty image id is loaded asynchronously, with no_image as the placeholder;
                // the tag on the view is set to the image id.
                if (item.imageid != null && !item.imageid.equalsIgnoreCase("")) {
                    ivProductImage.setVisibility(View.VISIBLE);
                    ivProductImage.setTag(item.imageid);

                    String path = item.imageid;
                    itemStore.displayImage(path, ivProductImage, R.drawable.no_image, 0);
                } else {
                    ivProductImage.setImageResource(R.drawable.no_image);
                }
                // The category name is looked up by id through CategoryDao for every page built.
                if (item.categoryId != null) {
                    CategoryDao categoryDao = new CategoryDao();
                    tvCategory.setText(categoryDao.getCategoryName(item.categoryId));
                }
            }

            //get the match options

            ((TextView) ((LinearLayout) llOptionSelection.getChildAt(0)).getChildAt(1)).setText(getResources().getString(R.string.optionTitle));
            ((TextView) ((LinearLayout) llOptionSelection.getChildAt(0)).getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
            // Item ids 0 and -1 never load options; other ids fill the group list only when
            // OptionsStore reports options for that id.
            llOptionSelection.setTag(1);
            if (item.itemID != 0 && item.itemID != -1) {
                if (optionsManager.isOptionsAvailable("" + item.itemID)) {
                    llOptionSelection.setVisibility(View.VISIBLE);
                    llOptionSelection.setTag(1);
                    fillOptionGroups(item, (LinearLayout) llOptionSelection.getChildAt(1));
                }
            }

            // Visibility here overrides the block above: the option section is hidden when the
            // item has exactly one price and that price is negative, and shown in every other
            // case, including when no option rows were filled.
            if (item != null && item.vctMultiPriceObjects.size() == 1 && item.vctMultiPriceObjects.get(0).untPrice < 0) {
                // no need to show the option box.
                llOptionSelection.setVisibility(View.GONE);
            } else {
                llOptionSelection.setVisibility(View.VISIBLE);
            }

            if (item != null) {
                // Prices are rendered into the fields assigned from this page a few lines up.
                renderPriceCells(item);
            }
            tvAddToPrice.setText(getResources().getString(R.string.addPrice));
            // The default-selection hint only matters when there is more than one price to choose
            // from.
            if(item.vctMultiPriceObjects.size() == 1){
                defaultSelectionView.setVisibility(View.GONE);
            } else {
                defaultSelectionView.setVisibility(View.VISIBLE);
            }
            // The add-price row shows while fewer than 6 prices exist with open fields, or fewer
            // than 5 without; for example 5 prices shows it only when isOpenFields is true.
            if ((item.vctMultiPriceObjects.size() < 6 && item.isOpenFields) || (item.vctMultiPriceObjects.size() < 5 && !item.isOpenFields)) {
                llAddToPrice.setVisibility(View.VISIBLE);
                llAddToPrice.setTag(item);
                llAddToPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The new price is tied to the item's id and flagged new so
                        // PriceFixedOrOpenEntry treats it as an insert.
                        TransactionItem trItem = (TransactionItem) v.getTag();

                        MultiPriceObject co = new MultiPriceObject();
                        co.productId = trItem.itemID;
                        co.isNewPrice = true;
                        // The first price ever added becomes the default.
                        if (item.vctMultiPriceObjects.size() == 0) {
                            co.isDefault = true;
                        }
                        // A negative first price marks the item as having open fields before it is
                        // sent along.
                        if (item.vctMultiPriceObjects.size() > 0 && item.vctMultiPriceObjects.get(0).untPrice < 0) {
                            item.isOpenFields = true;
                        }

                        Intent intent = new Intent(Transactionstoreitemdetails.this, PriceFixedOrOpenEntry.class);
                        Bundle b = new Bundle();
                        b.putSerializable("storeProductPrice", co);
                        b.putSerializable("storeProduct", item);
                        intent.putExtras(b);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                    }
                });

            } else {
                llAddToPrice.setVisibility(View.GONE);
            }

            // Gallery.LayoutParams is set on the page before it is added to the pager.
            itemLayout.setLayoutParams(new Gallery.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewPager) container).addView(itemLayout);
            return itemLayout;
        }

        // update the items vector in adapter and notify the changes.
        public void refreshListView(Vector<TransactionItem> updatedList) {
            // Replaces the whole item vector. One or zero items hide the arrow bar and more items
            // show it, while a null list leaves the bar untouched. An empty non-null list finishes
            // the activity instead of notifying the pager.
            items = updatedList;
            if (updatedList != null && updatedList.size() <= 1) {
                arrowTitlebar.setVisibility(View.GONE);
            } else if (items != null) {
                arrowTitlebar.setVisibility(View.VISIBLE);
            }
            if (items != null && items.size() == 0)
                finish();
            else {
                notifyDataSetChanged();
            }
        }

        /**
         * Rebuilds the option group rows for one item into the given container, skipping groups
         * with no values; the item is stored on the container's tag.
         */
        public final void fillOptionGroups(final TransactionItem item, final LinearLayout llOptionsGroup) {

            llOptionsGroup.removeAllViews();

            llOptionsGroup.setTag(item);

            // The group's index in vctOptionsMains is passed as its position, so drag tags and the
            // option order written back stay aligned with the vector order.
            for (int optgrpCnt = 0; optgrpCnt < item.vctOptionsMains.size(); optgrpCnt++) {

                if (item.vctOptionsMains.get(optgrpCnt).vecoObjects.size() > 0) {
                    llOptionsGroup.addView(createOptionGroupCell(optgrpCnt, item.vctOptionsMains.get(optgrpCnt).selectedPosition, item), new LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

        }

        /**
         * Inflates one group cell, titles it from the group at pos, fills its value rows and makes
         * the cell a drag source and target for group reordering.
         */
        public final LinearLayout createOptionGroupCell(int pos, int selectedPos, final TransactionItem item) {

            LinearLayout llOptionCell = (LinearLayout) layoutInflater.inflate(R.layout.moreoption_cell, null);

            LinearLayout llOptionsList = (LinearLayout) llOptionCell.findViewById(R.id.llOptionList);

            // The cell is tagged with the plain group index, for example "2", which
            // setUpDragNDropOptionsType keeps because the tag is no longer null.
            llOptionCell.setTag("" + pos);
            // The header child keeps the group's selected position as its tag.
            llOptionCell.getChildAt(0).setTag(selectedPos);

            llOptionsList.setTag(pos);

            ((TextView) ((LinearLayout) llOptionCell.getChildAt(0)).getChildAt(0)).setText(item.vctOptionsMains.get(pos).title);
            ((TextView) ((LinearLayout) llOptionCell.getChildAt(0)).getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);

            fillOptionValues(item, (LinearLayout) llOptionCell.getChildAt(1), pos);
            llOptionsList.setVisibility(View.VISIBLE);

            setUpDragNDropOptionsType(pos, llOptionCell, item);
            return llOptionCell;
        }

        /**
         * Adds one row per option value of the group at position. Each row is tagged with a code
         * that packs group and value index, is made draggable within its group, and shows image,
         * name and price change; its edit label opens OptionsEntry for that value.
         */
        public final void fillOptionValues(final TransactionItem item, LinearLayout llOptionsList, int position) {

            if (item.vctOptionsMains.size() != 0) {
                llOptionsList.setVisibility(View.VISIBLE);
            }

            for (int cnt = 0; cnt < (item.vctOptionsMains.get(position).vecoObjects.size()); cnt++) {

                LinearLayout llOptionListCell = (LinearLayout) layoutInflater.inflate(R.layout.moreoptionvalue_cell_settings, null);
                llOptionsList.addView(llOptionListCell, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

                // Row tag is (group + 1) * 10000 + value index; group 1, value 3 gives 20003,
                // which the drop handler decodes as 20003 / 10000 - 1 = 1 and 20003 % 10000 = 3.
                // The +1 keeps every row tag at 10000 or more, apart from plain group tags.
                llOptionListCell.setTag("" + ((position + 1) * 10000 + cnt));
                setUpDragNDropOptionsName(position, cnt, llOptionListCell, item);

                final OptionsObject opt = item.vctOptionsMains.get(position).vecoObjects.get(cnt);
                // The product name is copied onto the option so the edit screen can show it from
                // the option alone.
                opt.productName = item.description;
                ((TextView) llOptionListCell.getChildAt(2)).setTag(opt);
                ((TextView) llOptionListCell.getChildAt(4)).setTag(item.untPrice);

                // Both branches make the image visible; an empty image id shows the no_image
                // drawable directly instead of loading.
                if (!opt.imageid.equalsIgnoreCase("")) {
                    ((ImageView) llOptionListCell.getChildAt(0)).setVisibility(View.VISIBLE);
                    itemStore.displayImage(opt.imageid, (ImageView) llOptionListCell.getChildAt(0), R.drawable.no_image, 0);

                } else {
                    ((ImageView) llOptionListCell.getChildAt(0)).setVisibility(View.VISIBLE);
                    ((ImageView) llOptionListCell.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.no_image));
                }

                ((TextView) llOptionListCell.getChildAt(1)).setTag(opt.type);
                ((TextView) llOptionListCell.getChildAt(1)).setText(opt.type);
                // The sign picks the wording and the absolute value is shown; -0.75 reads as
                // "deduct " plus the currency symbol and the formatted 0.75.
                double unitprice = opt.unitprice;

                ((TextView) llOptionListCell.getChildAt(2)).setText((unitprice >= 0 ? "add " : "deduct ") + SwiperAppUtils.currencySymbol
                        + SwiperAppUtils.getTwoDecimalPlacesValue(opt.unitprice >= 0 ? opt.unitprice : Math.abs(opt.unitprice)));
                ((TextView) llOptionListCell.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
                ((TextView) llOptionListCell.getChildAt(2)).setTypeface(SwiperAppUtils.regularFont);

                // hide edit image view
                ((ImageView) llOptionListCell.getChildAt(3)).setTag(opt);
                ((ImageView) llOptionListCell.getChildAt(3)).setVisibility(View.GONE);

                ((TextView) llOptionListCell.getChildAt(4)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The option comes from the tag on sibling child 2 of the same row, and
                        // the item's unit price from this label's own tag.
                        OptionsObject opt = (OptionsObject) ((TextView) ((LinearLayout) v.getParent()).getChildAt(2)).getTag();
                        Intent i = new Intent(Transactionstoreitemdetails.this, OptionsEntry.class);
                        i.putExtra("fromstoretoeditoption", opt);
                        i.putExtra("productName", opt.productName);
                        i.putExtra("itemunitpricefromstore", (Double) v.getTag());
                        startActivity(i);
                    }
                });

                ((TextView) llOptionListCell.getChildAt(5)).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Clears priceList and adds one cell per price in vctMultiPriceObjects, then an extra cell for
     * openPrice when present. Each cell shows the label and amount, a default checkbox that
     * rewrites the default in ProductPriceTable, an edit label opening PriceEntry and a delete
     * label that asks for confirmation.
     */
    public final void renderPriceCells(final TransactionItem item) {
        // The list is cleared first because renderPriceCells runs per page, which would otherwise
        // stack rows from earlier calls.
        priceList.removeAllViews();
        for (int cnt = 0; cnt < item.vctMultiPriceObjects.size(); cnt++) {
            // The outer price block is shown only when at least one fixed price exists; with none
            // it keeps its layout visibility.
            fullPriceList.setVisibility(View.VISIBLE);
            LinearLayout llMultiPriceCell = (LinearLayout) layoutInflater.inflate(R.layout.multiprice_cell, null);

            priceList.addView(llMultiPriceCell, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            // Cell index cnt becomes the drag tag, which must match the vector index the price
            // drop handler moves.
            setUpDragNDropPrice(cnt, llMultiPriceCell, item);
            final MultiPriceObject priceItem = item.vctMultiPriceObjects.get(cnt);
            // Stores each price's current index on the price object so its order is known to
            // screens it is passed to.
            priceItem.position = cnt;
            // A negative first price is how an item is recognised as having open fields.
            if(cnt == 0 && priceItem.untPrice < 0){
                item.isOpenFields = true;
            }
            ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(0)).setTag(item.untPrice);
            // With a single price the delete label is hidden; the checkbox is hidden too unless an
            // open price exists, since then there are two choices.
            if (item.vctMultiPriceObjects.size() == 1) {
                ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(1)).setVisibility(View.GONE);
                if (item.openPrice == null) {
                    ((ImageView)llMultiPriceCell.getChildAt(1)).setVisibility(View.GONE);
                } else {
                    ((ImageView)llMultiPriceCell.getChildAt(1)).setVisibility(View.VISIBLE);
                }
            } else {
                ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(1)).setVisibility(View.VISIBLE);
                ((ImageView)llMultiPriceCell.getChildAt(1)).setVisibility(View.VISIBLE);
            }
            // set the default selected price check box
            if (priceItem.isDefault) {
                ((ImageView) llMultiPriceCell.getChildAt(1)).setBackgroundResource(R.drawable.checkbox_on);
                ((ImageView) llMultiPriceCell.getChildAt(1)).setTag(priceItem);
                ((ImageView) llMultiPriceCell.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the already checked box clears every default for the product
                        // and reloads the prices, leaving none checked.
                        MultiPriceObject price = (MultiPriceObject) v.getTag();
                        priceManager.setPriceDefaultFalse("" + price.productId);
                        item.vctMultiPriceObjects = priceManager.selectedProductPrices("" + price.productId, true, item.isOpenFields);
                        onResume();
                    }
                });

            } else {
                ((ImageView) llMultiPriceCell.getChildAt(1)).setBackgroundResource(R.drawable.checkbox_off);
                ((ImageView) llMultiPriceCell.getChildAt(1)).setTag(priceItem);
                ((ImageView) llMultiPriceCell.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Defaults are cleared first and then this price id is set, so at most one
                        // price is marked default after the reload.
                        MultiPriceObject price = (MultiPriceObject) v.getTag();
                        priceManager.setPriceDefaultFalse("" + price.productId);
                        priceManager.setPriceDefaultSelected("" + price.productId, price.id);
                        item.vctMultiPriceObjects = priceManager.selectedProductPrices("" + price.productId, true, item.isOpenFields);
                        onResume();
                    }
                });
            }

            ((TextView) llMultiPriceCell.getChildAt(0)).setTag("" + priceItem.untPrice);

            // The label is the price's own text, plus a space, the currency symbol and two
            // decimals when the amount is non-negative; a negative amount shows only the label
            // text.
            String label = "";
            if (!priceItem.PriceLabel.equalsIgnoreCase(""))
                 label += "" + priceItem.PriceLabel;

            if(priceItem.untPrice >= 0) {
                ((TextView) llMultiPriceCell.getChildAt(0)).setText(label + " " + SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(priceItem.untPrice));
            } else {
                ((TextView) llMultiPriceCell.getChildAt(0)).setText(label);
            }

            ((TextView) llMultiPriceCell.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);

            ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(0)).setTag(priceItem);
            ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(0)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set on this label earlier is replaced by the price object before
                    // this handler runs, so the cast holds.
                    MultiPriceObject priceItem = (MultiPriceObject) v.getTag();

                    // Marks the price as existing so PriceEntry edits rather than inserts it.
                    priceItem.isNewPrice = false;

                    Intent i = new Intent(Transactionstoreitemdetails.this, PriceEntry.class);
                    Bundle b = new Bundle();
                    b.putSerializable("storeProductPrice", priceItem);
                    b.putSerializable("storeProduct", item);
                    i.putExtras(b);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                }
            });

            ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(1)).setTag(priceItem);
            ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price to delete is parked in selectedPrice; the dialog key
                    // "StoreProdectPriceDelete" routes the answer to onButtonYesClick or
                    // onButtonNoClick.
                    selectedPrice = (MultiPriceObject) v.getTag();
                    showCustomDialog(Transactionstoreitemdetails.this, getResources().getString(R.string.alert), getResources().getString(R.string.areyousuretodeletePrice),
                            getResources().getString(R.string.okalertbutton), getResources().getString(R.string.cancel), "StoreProdectPriceDelete", true);
                    // onResume is called right after the dialog is shown, before the user answers.
                    onResume();
                }
            });

        }

        // The open price gets its own cell after the fixed prices; unlike those cells it gets no
        // drag handlers, and its checkbox is always shown.
        if(item.openPrice != null) {

            LinearLayout llMultiPriceCell = (LinearLayout) layoutInflater.inflate(R.layout.multiprice_cell, null);

            priceList.addView(llMultiPriceCell, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            // Its position is one past the count, so with 3 fixed prices the open price is
            // position 4.
            item.openPrice.position = item.vctMultiPriceObjects.size() + 1;
            llMultiPriceCell.setTag(item.openPrice);
            ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(0)).setTag(item.untPrice);
            // As with the fixed cells, a single fixed price hides this cell's delete label.
            if (item.vctMultiPriceObjects.size() == 1) {
                ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(1)).setVisibility(View.GONE);

            }
            ((ImageView)llMultiPriceCell.getChildAt(1)).setVisibility(View.VISIBLE);
            // set the default selected price check box
            if (item.openPrice.isDefault) {
                ((ImageView) llMultiPriceCell.getChildAt(1)).setBackgroundResource(R.drawable.checkbox_on);
                ((ImageView) llMultiPriceCell.getChildAt(1)).setTag(item.openPrice);
                ((ImageView) llMultiPriceCell.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultiPriceObject price = (MultiPriceObject) v.getTag();
                        priceManager.setPriceDefaultFalse("" + price.productId);
                        item.vctMultiPriceObjects = priceManager.selectedProductPrices("" + price.productId, true, item.isOpenFields);
                        onResume();
                    }
                });

            } else {
                ((ImageView) llMultiPriceCell.getChildAt(1)).setBackgroundResource(R.drawable.checkbox_off);
                ((ImageView) llMultiPriceCell.getChildAt(1)).setTag(item.openPrice);
                ((ImageView) llMultiPriceCell.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultiPriceObject price = (MultiPriceObject) v.getTag();
                        priceManager.setPriceDefaultFalse("" + price.productId);
                        priceManager.setPriceDefaultSelected("" + price.productId, price.id);
                        item.vctMultiPriceObjects = priceManager.selectedProductPrices("" + price.productId, true, item.isOpenFields);
                        onResume();
                    }
                });
            }

            // The open price shows only its label, with no amount.
            String label = "";
            if (!item.openPrice.PriceLabel.equalsIgnoreCase(""))
                label += "" + item.openPrice.PriceLabel;

            ((TextView) llMultiPriceCell.getChildAt(0)).setText(label);
            ((TextView) llMultiPriceCell.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(0)).setTag(item.openPrice);
            ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(0)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MultiPriceObject priceItem = (MultiPriceObject) v.getTag();

                    priceItem.isNewPrice = false;

                    Intent i = new Intent(Transactionstoreitemdetails.this, PriceEntry.class);
                    Bundle b = new Bundle();
                    b.putSerializable("storeProductPrice", priceItem);
                    b.putSerializable("storeProduct", item);
                    i.putExtras(b);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                }
            });

            ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(1)).setTag(item.openPrice);
            ((TextView) ((LinearLayout) llMultiPriceCell.getChildAt(2)).getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPrice = (MultiPriceObject) v.getTag();
                    showCustomDialog(Transactionstoreitemdetails.this, getResources().getString(R.string.alert), getResources().getString(R.string.areyousuretodeletePrice),
                            getResources().getString(R.string.okalertbutton), getResources().getString(R.string.cancel), "StoreProdectPriceDelete", true);
                    onResume();
                }
            });
        }
    }

    @Override
    public void onButtonYesClick(String fromWhere) {
        // Only the price-delete dialog is handled here: yes deletes selectedPrice through the
        // price table before the dialog is dismissed; other keys go straight to the base class.
        if (fromWhere != null && fromWhere.equalsIgnoreCase("StoreProdectPriceDelete")) {
            getRefreshDataForPrice(true);
            popupDialog.dismiss();
        }
        super.onButtonYesClick(fromWhere);
    }

    @Override
    public void onButtonNoClick(String fromWhere) {
        // Answering no drops the pending price so a later yes cannot delete it.
        if (fromWhere != null && fromWhere.equalsIgnoreCase("StoreProdectPriceDelete")) {
            getRefreshDataForPrice(false);
            popupDialog.dismiss();
        }
        super.onButtonNoClick(fromWhere);
    }

    /**
     * Shows a two-button popup for deleting a whole item. Any popup already on screen is dismissed
     * first so only this one is shown.
     */
    public final void showConfirmDialog(final TransactionItem transitem, String message, String cancel, String reset) {

        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }

        View layout = layoutInflater.inflate(R.layout.custom_common_popup, null);
        popupDialog = new PopupDialog(Transactionstoreitemdetails.this, layout, android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupDialog.setCancelable(true);
        // Failures while showing are ignored; the buttons below are still wired on the inflated
        // layout.
        try {
            if (!popupDialog.isShowing())
                popupDialog.show();
        } catch (Exception e) {

        }

        TextView tvTitlePopup = (TextView) layout.findViewById(R.id.tvTitlePopup);
        TextView tvMessagePopup = (TextView) layout.findViewById(R.id.tvMessagePopup);
        // The btnNoPopup button takes the third argument's text and the btnYesPopup button the
        // fourth.
        Button btnCancel = (Button) layout.findViewById(R.id.btnNoPopup);
        Button btnReset = (Button) layout.findViewById(R.id.btnYesPopup);

        tvTitlePopup.setVisibility(View.GONE);
        tvMessagePopup.setText(message);
        tvMessagePopup.setTypeface(SwiperAppUtils.regularFont);
        btnCancel.setText(cancel);
        btnReset.setText(reset);
        btnCancel.setTypeface(SwiperAppUtils.regularFont);
        btnReset.setTypeface(SwiperAppUtils.regularFont);


        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This button deletes the item through ProductStoreDao, closes the popup and
                // finishes the activity.
                new ProductStoreDao().Delete(transitem);
                popupDialog.dismiss();
                finish();
            }
        });

        // The other button only closes the popup.
        btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
    }

    /**
     * Pager callback for a page change; it stores the index so later arrow clicks step from the
     * page actually shown. With 3 items, index 0 shows only the right arrow and index 2 only the
     * left.
     */
    @Override
    public void selectedViewPosition(int position) {
        this.position = position;

        if (position > 0) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
        }

        if (this.position < SwiperAppUtils.cartSnapshot.size() - 1) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reloads the cart snapshot for categoryId from ProductStoreDao and re-binds the pager;
     * finishes the activity when nothing comes back or the adapter is missing.
     */
    public void getRefreshData(boolean value) {

        // Passing true first deletes the options object held in the options field.
        if (value) {
            optionsManager.Deleteoptions(options);
        }

        ProductStoreDao productStoreDao = new ProductStoreDao();
        // The old snapshot vector is cleared before the field is pointed at the newly loaded
        // vector.
        SwiperAppUtils.cartSnapshot.clear();
        Vector<TransactionItem> storedetails = productStoreDao.selectedCategoryforsettings(categoryId, true);
        SwiperAppUtils.cartSnapshot = storedetails;
        // A null or empty result, or a missing adapter, ends the screen instead of showing an
        // empty pager.
        if (SwiperAppUtils.cartSnapshot == null || SwiperAppUtils.cartSnapshot.size() == 0 || adapter == null) {
            finish();
        } else {
            pager.setAdapter(adapter);
            adapter.refreshListView(SwiperAppUtils.cartSnapshot);
            // The previous page index is kept when still in range; otherwise the pager returns to
            // page 0, for example after the list shrinks.
            if (position < SwiperAppUtils.cartSnapshot.size())
                pager.setCurrentItem(position);
            else {
                position = 0;
                pager.setCurrentItem(0);
            }
        }
    }

    /**
     * Completes the price delete dialog: true deletes selectedPrice through the price table and
     * calls onResume, false forgets the pending price.
     */
    public void getRefreshDataForPrice(boolean delete) {
        if (delete) {
            priceManager.Delete(selectedPrice);
            onResume();
        } else {
            selectedPrice = null;
        }

    }

    /**
     * Same arrow logic as selectedViewPosition, used by initializes for the starting page.
     */
    public void setViewPosition(int position) {
        this.position = position;

        if (position > 0) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
        }

        if (this.position < SwiperAppUtils.cartSnapshot.size() - 1) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    // dragNdrop or option name
    public void setUpDragNDropOptionsName(final int position, final int ConfirmPosition, View linearView, final TransactionItem item) {

        // fillOptionValues tags the row before calling here, so this fallback applies only to rows
        // that arrive untagged, and it computes the same code.
        if (linearView.getTag() == null) {
            linearView.setTag("" + ((position + 1) * 10000 + ConfirmPosition));
        }

        final LinearLayout linear = (LinearLayout) linearView;

        // A long press starts a drag whose clip data is an Intent holding the row's numeric tag
        // under "positionOptType"; the row itself is passed as local state.
        linearView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                Intent in = new Intent();
                in.putExtra("positionOptType", Integer.parseInt(v.getTag().toString()));
                ClipData data = ClipData.newIntent("positionOptType", in);
                View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(v);
                v.startDrag(data, dragShadow, v, 1);
                return true;
            }
        });

        // Registering a listener makes the row clickable, so taps on it are taken here without any
        // action.
        linearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        linearView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // droppedViewIndex stays -1 unless the clip data yields a value.
                int action = event.getAction();
                int droppedViewIndex = -1;
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // do nothing
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:

                        break;
                    case DragEvent.ACTION_DROP:

                        ClipData.Item clip_item = event.getClipData().getItemAt(0);
                        Intent draged_intent = clip_item.getIntent();
                        // Group cells and value rows both use the "positionOptType" key, so the
                        // value decides what was dragged: 10000 or more is a value row, lower is a
                        // whole group.
                        droppedViewIndex = draged_intent.getIntExtra("positionOptType", -1);
                        if (droppedViewIndex < 0) {
                            return false;
                        }
                        if (droppedViewIndex >= 10000) {
                            // an option value was dropped: move it inside its own option group
                            int groupIndex = droppedViewIndex / 10000 - 1;
                            // For example 20003 gives group 1 and value index 3.
                            int valueIndex = droppedViewIndex % 10000;
                            Log.e("two values", "one" + groupIndex + "two" + valueIndex);
                            // A value row can only be dropped on a value row of the same group; a
                            // drop on a group cell or another group is accepted with no change.
                            if (Integer.parseInt(v.getTag().toString()) < 10000
                                    || groupIndex != Integer.parseInt(v.getTag().toString()) / 10000 - 1) {
                                return true;
                            }
                            // Removes the value and reinserts it at the target row's index;
                            // dragging 20003 onto 20001 moves value 3 of group 1 to index 1.
                            OptionsObject dropObject = item.vctOptionsMains.get(groupIndex).vecoObjects.get(valueIndex);
                            item.vctOptionsMains.get(groupIndex).vecoObjects.remove(valueIndex);
                            item.vctOptionsMains.get(groupIndex).vecoObjects.add(Integer.parseInt(v.getTag().toString()) % 10000, dropObject);
                            // The new order is written to OptionsStore so the reload below reads
                            // it back in this order.
                            updateOptionValueOrder(item.vctOptionsMains.get(groupIndex), item.vctOptionsMains.get(groupIndex).vecoObjects);
                        } else {
                            // A group dragged onto a value row uses that row's group as the
                            // target; 30002 maps to group 2.
                            int targetIndex = Integer.parseInt(v.getTag().toString());
                            if (targetIndex >= 10000) {
                                targetIndex = targetIndex / 10000 - 1;
                            }
                            // Dropping a group on itself, or on one of its own value rows, changes
                            // nothing.
                            if (droppedViewIndex == targetIndex) {
                                return true;
                            }
                            // get the option main and re arrange according to the dragndrop values
                            OptionsMain dropomain = item.vctOptionsMains.get(droppedViewIndex);
                            item.vctOptionsMains.remove(droppedViewIndex);
                            item.vctOptionsMains.add(targetIndex, dropomain);
                            updateOptionMainOrder(item.vctOptionsMains);
                        }
                        // Each reorder ends by reloading the category so every page is rebuilt
                        // from the stored order.
                        getRefreshData(false);
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:

                        // Auto-scrolls the detail scroll view by half the row height while a drag
                        // passes over the row.
                        ScrollView sv = (ScrollView) findViewById(R.id.svItemDetail);
                        int top = linear.getTop();
                        int bottom = linear.getBottom();
                        int height = bottom - top;
                        int step = height / 2;
                        int scrollY = sv.getScrollY();
                        int scrollYPlusHeight = scrollY + sv.getMeasuredHeight();
                        Log.d("Tag", "location: Scroll Y: " + scrollY + " Scroll Y+Height: " + scrollYPlusHeight);
                        Log.d("Tag", " top: " + top + " bottom: " + bottom);

                        // Scrolls down when the row bottom plus a full row height still fits; with
                        // top 400, bottom 500, scrollY 0 and height 600, step is 50 and 600 <= 600
                        // scrolls down 50.
                        if ((bottom < scrollYPlusHeight) && (bottom + step * 2 <= scrollYPlusHeight)) {
                            sv.smoothScrollBy(0, step);
                        }
                        // A row whose top is above the visible area scrolls back up by the same
                        // step.
                        if (top < scrollY) {
                            sv.smoothScrollBy(0, -step);
                        }

                        // Exceptions while reading the clip data during this event are ignored,
                        // leaving the index at -1.
                        try {
                            ClipData.Item entered_item = event.getClipData().getItemAt(0);
                            Intent entered_intent = entered_item.getIntent();
                            droppedViewIndex = entered_intent.getIntExtra("positionOptType", -1);
                        } catch (Exception e) {
                        }
                        // No index refuses the event, and index 0 accepts it with no move.
                        if (droppedViewIndex < 0) {
                            return false;
                        }
                        if (droppedViewIndex <= 0) {
                            return true;
                        }

                        // get the option main and re arrange according to the dragndrop values
                        OptionsMain enteredMain = item.vctOptionsMains.get(droppedViewIndex);
                        item.vctOptionsMains.remove(droppedViewIndex);
                        // A positive index moves that group to the position given by this row's
                        // tag and persists and reloads as on a drop.
                        item.vctOptionsMains.add(Integer.parseInt(v.getTag().toString()), enteredMain);
                        updateOptionMainOrder(item.vctOptionsMains);
                        getRefreshData(false);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

    }

    /**
     * Makes a group cell a drag source carrying its plain index and a drop target that moves a
     * dragged group to this cell's index.
     */
    public void setUpDragNDropOptionsType(final int position, View linearView, final TransactionItem item) {
        // createOptionGroupCell tags the cell before calling here, so this fallback runs only for
        // an untagged view.
        if (linearView.getTag() == null) {
            linearView.setTag("" + position);
        }

        final LinearLayout linear = (LinearLayout) linearView;

        linearView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                Intent in = new Intent();
                in.putExtra("positionOptType", Integer.parseInt(v.getTag().toString()));
                ClipData data = ClipData.newIntent("positionOptType", in);
                View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(v);
                v.startDrag(data, dragShadow, v, 0);
                return true;
            }
        });

        linearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        linearView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {

                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // do nothing
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:

                        break;
                    // Group drops carry the group index in the same "positionOptType" extra that
                    // value rows use.
                    case DragEvent.ACTION_DROP:

                        ClipData.Item clip_item = event.getClipData().getItemAt(0);
                        Intent draged_intent = clip_item.getIntent();
                        int droppedViewIndex = draged_intent.getIntExtra("positionOptType", -1);

                        if (droppedViewIndex < 0) {
                            return false;
                        }
                        // A value row dropped on a group cell is accepted but changes nothing.
                        if (droppedViewIndex >= 10000) {
                            return true;
                        }

                        // get the option main and re arrange according to the dragndrop values
                        OptionsMain dropomain = item.vctOptionsMains.get(droppedViewIndex);
                        // Dropping group 0 on the cell tagged 2 removes it and reinserts it at
                        // index 2 of the shifted vector.
                        item.vctOptionsMains.remove(droppedViewIndex);
                        item.vctOptionsMains.add(Integer.parseInt(v.getTag().toString()), dropomain);
                        updateOptionMainOrder(item.vctOptionsMains);
                        // Order is persisted first so the reload by category reads the new group
                        // order.
                        getRefreshData(false);
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:

                        ScrollView sv = (ScrollView) findViewById(R.id.svItemDetail);
                        int top = linear.getTop();
                        int bottom = linear.getBottom();
                        // Same half-row auto-scroll as on value rows, with no reordering on enter.
                        int height = bottom - top;
                        int step = height / 2;
                        int scrollY = sv.getScrollY();
                        int scrollYPlusHeight = scrollY + sv.getMeasuredHeight();
                        Log.d("Tag", "location: Scroll Y: " + scrollY + " Scroll Y+Height: " + scrollYPlusHeight);
                        Log.d("Tag", " top: " + top + " bottom: " + bottom);

                        if ((bottom < scrollYPlusHeight) && (bottom + step * 2 <= scrollYPlusHeight)) {
                            sv.smoothScrollBy(0, step);
                        }
                        if (top < scrollY) {
                            sv.smoothScrollBy(0, -step);
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Writes each group's vector index as its order number, keyed by the group's item id and
     * title, so the stored order matches the vector after a move.
     */
    public final void updateOptionMainOrder(Vector<OptionsMain> vctoptionsMains) {

        OptionsStore optionsStore = new OptionsStore();
        for (int opmId = 0; opmId < vctoptionsMains.size(); opmId++) {

            optionsStore.UpdateOrderNum(opmId, vctoptionsMains.get(opmId).itemID, vctoptionsMains.get(opmId).title);
        }

    }

    // dragNdrop for price
    public void setUpDragNDropPrice(final int position, View linearView, final TransactionItem item) {
        // renderPriceCells passes the cell's index in vctMultiPriceObjects, which becomes the tag
        // when the inflated cell has none.
        if (linearView.getTag() == null) {
            linearView.setTag("" + position);
        }

        final LinearLayout linear = (LinearLayout) linearView;

        linearView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                Intent in = new Intent();
                // Price drags use their own "positionPrice" key, so drops from option rows read -1
                // here and are refused.
                in.putExtra("positionPrice", Integer.parseInt(v.getTag().toString()));
                ClipData data = ClipData.newIntent("positionPrice", in);

                View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(v);

                v.startDrag(data, dragShadow, v, 0);
                return true;
            }
        });

        linearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        linearView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {

                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // do nothing
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:

                        break;
                    case DragEvent.ACTION_DROP:

                        ClipData.Item clip_item = event.getClipData().getItemAt(0);
                        Intent draged_intent = clip_item.getIntent();
                        int droppedViewIndex = draged_intent.getIntExtra("positionPrice", -1);

                        if (droppedViewIndex < 0) {
                            return false;
                        }

                        // get the price and re arrange according to the dragndrop values
                        MultiPriceObject droppriceObj = item.vctMultiPriceObjects.get(droppedViewIndex);
                        // The price is moved from its old index to the target cell's index;
                        // dragging price 0 onto cell 2 of three prices puts it last.
                        item.vctMultiPriceObjects.remove(droppedViewIndex);
                        item.vctMultiPriceObjects.add(Integer.parseInt(v.getTag().toString()), droppriceObj);
                        updatePriceOrder(item.vctMultiPriceObjects);
                        getRefreshData(false);
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:

                        ScrollView sv = (ScrollView) findViewById(R.id.svItemDetail);
                        int top = linear.getTop();
                        int bottom = linear.getBottom();
                        int height = bottom - top;
                        // Price rows scroll by a third of their height; a 90-pixel row gives step
                        // 30 and needs bottom + 60 within the visible bottom to scroll down.
                        int step = height / 3;
                        int scrollY = sv.getScrollY();
                        int scrollYPlusHeight = scrollY + sv.getMeasuredHeight();
                        Log.d("Tag", "location: Scroll Y: " + scrollY + " Scroll Y+Height: " + scrollYPlusHeight);
                        Log.d("Tag", " top: " + top + " bottom: " + bottom);

                        if ((bottom < scrollYPlusHeight) && (bottom + step * 2 <= scrollYPlusHeight)) {
                            sv.smoothScrollBy(0, step);
                        }
                        if (top < scrollY) {
                            sv.smoothScrollBy(0, -step);
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Writes each option value's index in its group as its order number through OptionsStore.
     */
    public final void updateOptionValueOrder(OptionsMain optionsMain, Vector<OptionsObject> vecoObjects) {

        OptionsStore optionsStore = new OptionsStore();
        for (int opmId = 0; opmId < vecoObjects.size(); opmId++) {

            optionsStore.UpdateOrderNumTitle(opmId, vecoObjects.get(opmId));
        }
    }

    /**
     * Writes each price's index as its order number, keyed by product id and price id, matching
     * the vector order after a drag.
     */
    public final void updatePriceOrder(Vector<MultiPriceObject> vecoObjects) {

        for (int opmId = 0; opmId < vecoObjects.size(); opmId++) {

            priceManager.UpdateOrderNum(opmId, vecoObjects.get(opmId).productId, vecoObjects.get(opmId).id);
        }
    }

}
