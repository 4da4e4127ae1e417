/*
 * Shows the app's completed transactions as swipeable detail pages and lets the user step between
 * them with arrow buttons, print one, or leave the menu. initializes reads the starting index from
 * the launching intent, builds the page layout, and gives TransactionDetailPagerAdapter the shared
 * static vector SwiperAppUtils.completedTransactions. The adapter inflates one scrollable receipt
 * per transaction on demand. The position field is shared state: the arrow listeners, the
 * ViewPositionListener callback and setViewPosition all write it and recompute which arrows are
 * visible from it. initializes must assign the views before setupArrowButtons and refreshListView
 * run, because both dereference them.
 */
package com.jalnevo.swiper1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnevo.swiper1.common.CONSTANTOBJ;
import com.jalnevo.swiper1.customviews.ScrollViewPage;
import com.jalnevo.swiper1.objects.TransactionObject;

import java.util.Vector;

import app.CacheDirectory;
import app.SwiperAppUtils;

import app.ui.ViewPositionListener;

public class TransactionReportDetailViewPageActivity extends BaseMenuActivity implements
        ViewPositionListener {

    /**
     * Index of the transaction page being shown. It is written by the arrow listeners, the page
     * callback and setViewPosition, so all of them agree on the current page.
     */
    public int position = 0;
    public LinearLayout itemLayout;
    public TransactionDetailPagerAdapter adapter;
    public LinearLayout titleBarLayout;
    /**
     * Static accessor used by the anonymous listeners and the inner adapter to reach this
     * instance's title bar; it returns whatever the field holds, including null before initializes
     * assigns it.
     */
    public static LinearLayout getTitleBarLayout(TransactionReportDetailViewPageActivity m) {
        return m.titleBarLayout;
    }

    public Button prevButton;
    /**
     * Static accessor for the previous-arrow button, used from the listeners created in
     * setupArrowButtons.
     */
    public static Button getPrevButton(TransactionReportDetailViewPageActivity m) {
        return m.prevButton;
    }

    public ScrollViewPage scrollViewPage;
    /**
     * Static accessor for the pager view; the arrow listeners move pages through it.
     */
    public static ScrollViewPage getScrollViewPage(TransactionReportDetailViewPageActivity m) {
        return m.scrollViewPage;
    }

    public Button nextButton;
    /**
     * Static accessor for the next-arrow button, used from both arrow listeners.
     */
    public static Button getNextButton(TransactionReportDetailViewPageActivity m) {
        return m.nextButton;
    }


    @Override
    public void initializes() {

        // The back button only closes this activity; nothing is returned to the caller.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        try {

            // The starting index arrives as a string extra. If the extras are absent, the value is
            // missing or it is not a number, the exception is swallowed and position stays 0, so
            // the first transaction is shown.
            position = Integer.parseInt(getIntent().getExtras().getString("itemPosition"));
        } catch (Exception ex) {

        }

        // The instance is not kept; only the constructor is run here.
        new CacheDirectory(TransactionReportDetailViewPageActivity.this);

        btnBack.setVisibility(View.VISIBLE);
        // The base layout's own scroll area is hidden so that the pager fills the middle area
        // instead.
        mainScrollView.setVisibility(View.GONE);
        middleLayout.setVisibility(View.VISIBLE);

        // Inflated without a parent, so the MATCH_PARENT size is supplied explicitly when it is
        // added below.
        itemLayout = (LinearLayout) layoutInflater.inflate(
                R.layout.menu_item_detail_viewpage, null);
        middleLayout.addView(itemLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        middleLayout.setBackgroundColor(getResources().getColor(R.color.gray));

        // titleBarLayout must be set before refreshListView runs, because that method shows or
        // hides it.
        titleBarLayout = (LinearLayout) itemLayout.findViewById(R.id.llArrowTitlebar);
        scrollViewPage = (ScrollViewPage) itemLayout
                .findViewById(R.id.foodItemsGallery);
        // The adapter holds a reference to the shared static vector rather than a copy, so page
        // count and contents follow that vector.
        adapter = new TransactionDetailPagerAdapter(SwiperAppUtils.completedTransactions);



        // These are looked up on the activity rather than on itemLayout; this works because
        // itemLayout was already added to the content above. Both buttons must be found before
        // setupArrowButtons dereferences them.
        prevButton = (Button) this.findViewById(R.id.btnLeftArrow);
        nextButton = (Button) this.findViewById(R.id.btnRightArrow);

        TextView titleTextView = (TextView) findViewById(R.id.tvCenterTitle);


        // Besides storing the vector again, this hides the arrow title bar when exactly one
        // transaction exists and shows it otherwise.
        adapter.refreshListView(SwiperAppUtils.completedTransactions);

        // Wires both arrows and sets their first visibility from the position parsed above.
        setupArrowButtons();

        scrollViewPage.setFadingEdgeLength(0);
        // The listener is registered before the adapter and the current item are set, so page
        // changes from here on report back through selectedViewPosition.
        scrollViewPage.setListener(this);
        scrollViewPage.setAdapter(adapter);
        // Moves the pager to the index taken from the intent.
        scrollViewPage.setCurrentItem(position);
        itemLayout.setVisibility(View.VISIBLE);
        // Applies arrow visibility for the starting page directly, independent of whether the
        // pager reports the initial selection through the listener.
        setViewPosition(position);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onStart() {

        // Called before super.onStart so that the base class runs its start logic after this call.
        isMenuActivity();
        super.onStart();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void selectedViewPosition(int viewPosition) {

        this.position = viewPosition;
        if (viewPosition > 0) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }
        // Reads the current size of the shared vector each time, so the arrows follow changes to
        // that vector.
        if (this.position < SwiperAppUtils.completedTransactions.size() - 1) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same computation as selectedViewPosition, but called directly by this activity to set the
     * arrows for a chosen page without waiting for the pager callback.
     */
    public void setViewPosition(int viewPosition) {

        this.position = viewPosition;
        if (viewPosition > 0) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }
        if (this.position < SwiperAppUtils.completedTransactions.size() - 1) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Attaches the arrow click handlers and sets the arrows' first visibility from the current
     * position. It must run after prevButton and nextButton are assigned.
     */
    public final void setupArrowButtons() {

        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides prev when this step will land on index 0. For example, from position 1, 1
                // - 1 == 0 hides prev, the guard below passes, and the pager moves to 0.
                if (position - 1 == 0) {
                    getPrevButton(TransactionReportDetailViewPageActivity.this)
                            .setVisibility(View.INVISIBLE);
                }
                // Moves back only when the target index is at least 0 and inside the vector. At
                // position 0 the target is -1, so nothing moves.
                if ((SwiperAppUtils.completedTransactions.size() > position - 1)
                        && position - 1 >= 0) {
                    // The pre-decrement updates the shared position before the pager receives the
                    // new index.
                    getScrollViewPage(TransactionReportDetailViewPageActivity.this)
                            .setCurrentItem(-- position);
                }
                // After any back press, next is shown whenever there are at least two
                // transactions, because a page to the right then exists.
                if (SwiperAppUtils.completedTransactions.size() > 1) {
                    getNextButton(TransactionReportDetailViewPageActivity.this)
                            .setVisibility(View.VISIBLE);
                }
            }
        });
        // Initial prev visibility: hidden on the first page, shown on any later one.
        if (position > 0) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Advances only if the next index is still inside the vector. For example, with 3
                // items at position 1, 2 <= 2 holds, so the pager goes to 2 and prev is shown.
                if (position + 1 <= SwiperAppUtils.completedTransactions
                        .size() - 1) {
                    getScrollViewPage(TransactionReportDetailViewPageActivity.this)
                            .setCurrentItem(++position);
                    getPrevButton(TransactionReportDetailViewPageActivity.this)
                            .setVisibility(View.VISIBLE);
                }
                // Hides next once the last page is reached. Continuing the example, position 2 >=
                // 2 hides it. It also runs when no move happened.
                if (position >= SwiperAppUtils.completedTransactions.size() - 1) {
                    getNextButton(TransactionReportDetailViewPageActivity.this)
                            .setVisibility(View.INVISIBLE);
                }
            }
        });
        // Initial next visibility: shown only if a later transaction exists. With an empty vector
        // it is hidden.
        if (position < SwiperAppUtils.completedTransactions.size() - 1) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pager adapter that turns each TransactionObject into a scrollable receipt view. The page
     * object it returns is the view itself, which is why isViewFromObject compares identities.
     */
    public class TransactionDetailPagerAdapter extends PagerAdapter {

        /**
         * Shared reference to the vector being paged; it is replaced by refreshListView.
         */
        public Vector<TransactionObject> transactions = null;

        public TransactionDetailPagerAdapter(Vector<TransactionObject> transactions) {

            this.transactions = transactions;
        }

        @Override
        public int getCount() {

            if (transactions != null)
                return transactions.size();
            return 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            // The element may be null; that case is handled further down, after the buttons are
            // wired.
            TransactionObject transactionObj = transactions
                    .get(position);
            ScrollView scroll = (ScrollView) layoutInflater.inflate(
                    R.layout.transaction_detail_report, null);

            LinearLayout llNotificationView = (LinearLayout) scroll.findViewById(R.id.llNotificationView);
            LinearLayout llRecurringView = (LinearLayout) scroll.findViewById(R.id.llRecurringView);
            LinearLayout llSignature = (LinearLayout) scroll.findViewById(R.id.llSignature);
            LinearLayout llOrderSummaryDetails = (LinearLayout) scroll.findViewById(R.id.llOrderSummaryDetails);

            TextView tvTitle=(TextView)scroll.findViewById(R.id.tvOrderSummary);
            tvTitle.setTypeface(SwiperAppUtils.boldFont);

            Button printBtn = (Button) scroll.findViewById(R.id.btnPrint);
            Button exitBtn = (Button) scroll.findViewById(R.id.btnExit);

            printBtn.setVisibility(View.VISIBLE);
            // The transaction is stored on the button so that the click handler reads it back from
            // the clicked view instead of capturing a variable.
            printBtn.setTag(transactionObj);
            printBtn.setTypeface(SwiperAppUtils.boldFont);
            printBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TransactionObject transactionObject = (TransactionObject) v.getTag();
                    // Opens the printer screen with the transaction serialized into the bundle and
                    // a CALLFROM marker telling it the request came from the detail view.
                    Intent printerIntent = new Intent(TransactionReportDetailViewPageActivity.this, ZenratoPrinterActivity.class);
                    printerIntent.putExtra("CALLFROM", CONSTANTOBJ.TRANSACTION_DETAIL);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TransactionObject", transactionObject);
                    printerIntent.putExtras(bundle);
                    startActivity(printerIntent);
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                }
            });
            exitBtn.setTypeface(SwiperAppUtils.boldFont);
            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Broadcasts the menu action intent before finishing, so receivers registered
                    // for it are notified as this screen closes.
                    Intent intent = new Intent();
                    intent.setAction(SwiperAppUtils.menuAction);
                    sendBroadcast(intent);
                    finish();

                }
            });
            // A null transaction gets a page with only the static layout and the two wired
            // buttons, skipping every field lookup below.
            if (transactionObj == null) {
                scroll.setLayoutParams(new Gallery.LayoutParams(
                        Gallery.LayoutParams.MATCH_PARENT,
                        Gallery.LayoutParams.MATCH_PARENT));

                ((ViewPager) container).addView(scroll);

                return scroll;
            }

            // The signature block is shown only when the flag string equals "true", ignoring case.
            // The image is loaded by transaction id and the id is also kept as the view's tag.
            if (transactionObj.isSignAvailable.equalsIgnoreCase("true")) {
                llSignature.setVisibility(View.VISIBLE);
                TextView signatureTitleTextView = (TextView) scroll.findViewById(R.id.tvSignatureTitle);
                signatureTitleTextView.setTypeface(SwiperAppUtils.boldFont);
                ImageView iv = (ImageView) scroll.findViewById(R.id.ivSignImg);
                iv.setTag(transactionObj.transactionId);
                iv.setImageBitmap(SwiperAppUtils.getBitmapImgFromTransactionSign(transactionObj.getTransactionId(), 75, 80));
            }else {
                llSignature.setVisibility(View.GONE);
            }

            // Builds one recurring-charge sentence. For example, currency "$", an empty
            // installment-charged field, totalAmount "10.00", Periodicity "P" and Installments
            // "12" give "Charge $10.00 every P for 12 intervals until " followed by endofdate, or
            // by nothing if endofdate is empty. Installments "999" instead ends with " until
            // cancelled.".
            if (!transactionObj.recurringText.equalsIgnoreCase("")) {
                //set reccuring layout
                String recurringText="";
                recurringText =recurringText + "Charge " + SwiperAppUtils.currencySymbol;
                // Prefers the installment-charged amount and falls back to the total when that
                // field is empty.
                recurringText = recurringText + (transactionObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("") ? transactionObj.totalAmount : transactionObj.reccuringInstallmentTotalCarged);
                recurringText = recurringText + " every " + transactionObj.Periodicity;
                recurringText = recurringText + (transactionObj.Installments.equalsIgnoreCase("999")? " until cancelled." : " for " + transactionObj.Installments + " intervals until " + ((!transactionObj.endofdate.equalsIgnoreCase(""))? transactionObj.endofdate :""));
                llRecurringView.setVisibility(View.VISIBLE);
                TextView tvRecurringTitle = (TextView) scroll.findViewById(R.id.tvRecurringTitle);
                tvRecurringTitle.setTypeface(SwiperAppUtils.regularFont);
                tvRecurringTitle.setText(recurringText);
            }else {
                llRecurringView.setVisibility(View.GONE);
            }

            // The custom question and answer block appears only when the combined answer text is
            // non-empty; its text is shown as-is.
            if (!transactionObj.strCustumQuAns.equalsIgnoreCase("")) {

                llNotificationView.setVisibility(View.VISIBLE);
                TextView tvCustomQustionsTitle = (TextView) scroll.findViewById(R.id.tvCustomQustionsTitle);
                TextView tvCustomQustionAns = (TextView) scroll.findViewById(R.id.tvCustomQustionAns);
                tvCustomQustionsTitle.setTypeface(SwiperAppUtils.boldFont);
                tvCustomQustionAns.setTypeface(SwiperAppUtils.regularFont);
                tvCustomQustionAns.setText(transactionObj.strCustumQuAns);
            }else {
                llNotificationView.setVisibility(View.GONE);
            }
            // Rows are rebuilt from scratch so that the summary holds only this transaction's
            // lines.
            llOrderSummaryDetails.removeAllViews();
            // products are separated by ";;", their fields by "~~" (or "::")
            if (!transactionObj.products.equalsIgnoreCase("")) {
                String[] productsList = transactionObj.products.split(";;");
                if (productsList != null && productsList.length > 0) {
                    for (int i = 0; i < productsList.length; i++) {
                        // The "::" form is converted only for entries that contain no "~~"; an
                        // entry mixing both keeps its "::" parts.
                        if (productsList[i] != null && !productsList[i].contains("~~")) {
                            productsList[i] = productsList[i].replace("::", "~~");
                        }
                        // An entry needs at least 3 fields to be shown: field 0 is the title and
                        // field 2 the quantity. For example, "Tea~~a~~2" gives title Tea and
                        // quantity 2 with no amount, while "Tea~~a" is skipped.
                        String[] cellText = productsList[i].split("~~");
                        if (cellText != null && cellText.length > 2) {
                            LinearLayout productLayoutForTransaction = (LinearLayout) layoutInflater.inflate(
                                    R.layout.report_product_cell, null);
                            TextView tvProductTitle = (TextView) productLayoutForTransaction.findViewById(R.id.tvProductTitle);
                            TextView tvQuntity = (TextView) productLayoutForTransaction.findViewById(R.id.tvQuntity);
                            TextView tvProductAmount = (TextView) productLayoutForTransaction.findViewById(R.id.tvProductAmount);

                            tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
                            tvQuntity.setTypeface(SwiperAppUtils.regularFont);
                            tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
                            tvProductTitle.setText(cellText[0]);
                            tvQuntity.setText(cellText[2]);
                            // The amount is set only when a sixth field exists, and that field
                            // must parse as a double. For example, field 5 "4.5" is passed to
                            // getTwoDecimalPlacesValue and shown after the currency symbol.
                            if (cellText.length > 5) {
                                tvProductAmount.setText(SwiperAppUtils.currencySymbol+SwiperAppUtils.getTwoDecimalPlacesValue(Double.parseDouble(cellText[5])));
                            }

                            llOrderSummaryDetails.addView(productLayoutForTransaction, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }
                    // A separator line is added after the product rows whenever the products
                    // string is non-empty, even if every entry was skipped. Its height is
                    // screenScale truncated to an int.
                    TextView separatorTextView = new TextView(TransactionReportDetailViewPageActivity.this);
                    separatorTextView.setBackgroundResource(R.drawable.saparetor);
                    llOrderSummaryDetails.addView(separatorTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) SwiperAppUtils.screenScale));
                }
            }
            // The summary rows below use the same cell layout with the quantity hidden. They
            // appear in this order: subtotal, additional payment, tax, surcharge, total, tax
            // deductible, and the amount charged.
            if (!transactionObj.subTotalAmount.equalsIgnoreCase("")) {
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                        R.layout.report_product_cell, null);
                TextView tvProductTitle = (TextView) layout.findViewById(R.id.tvProductTitle);
                TextView tvQuntity = (TextView) layout.findViewById(R.id.tvQuntity);
                TextView tvProductAmount = (TextView) layout.findViewById(R.id.tvProductAmount);

                tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
                tvQuntity.setTypeface(SwiperAppUtils.regularFont);
                tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
                tvProductTitle.setText(getResources().getString(R.string.field5));
                tvQuntity.setVisibility(View.GONE);
                tvProductAmount.setText(SwiperAppUtils.currencySymbol+transactionObj.subTotalAmount);
                llOrderSummaryDetails.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // The row is shown when additionalPayment is non-empty, but its title and amount come
            // from the contribution title and contribution price fields.
            if (!transactionObj.additionalPayment.equalsIgnoreCase("")) {
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                        R.layout.report_product_cell, null);
                TextView tvProductTitle = (TextView) layout.findViewById(R.id.tvProductTitle);
                TextView tvQuntity = (TextView) layout.findViewById(R.id.tvQuntity);
                TextView tvProductAmount = (TextView) layout.findViewById(R.id.tvProductAmount);

                tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
                tvQuntity.setTypeface(SwiperAppUtils.regularFont);
                tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
                tvProductTitle.setText(transactionObj.additionalContributionTitle);
                tvQuntity.setVisibility(View.GONE);
                tvProductAmount.setText(SwiperAppUtils.currencySymbol+transactionObj.addContributionPrice);
                llOrderSummaryDetails.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // Tax is skipped when it is empty or exactly "0.00". Other zero spellings such as "0"
            // still produce a row.
            if (!transactionObj.totalTax.equalsIgnoreCase("") && !transactionObj.totalTax.equalsIgnoreCase("0.00")) {
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                        R.layout.report_product_cell, null);
                TextView tvProductTitle = (TextView) layout.findViewById(R.id.tvProductTitle);
                TextView tvQuntity = (TextView) layout.findViewById(R.id.tvQuntity);
                TextView tvProductAmount = (TextView) layout.findViewById(R.id.tvProductAmount);

                tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
                tvQuntity.setTypeface(SwiperAppUtils.regularFont);
                tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
                tvProductTitle.setText(getResources().getString(R.string.field7));
                tvQuntity.setVisibility(View.GONE);
                tvProductAmount.setText(SwiperAppUtils.currencySymbol+transactionObj.totalTax);
                llOrderSummaryDetails.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            if (!transactionObj.surcharge.equalsIgnoreCase("")) {
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                        R.layout.report_product_cell, null);
                TextView tvProductTitle = (TextView) layout.findViewById(R.id.tvProductTitle);
                TextView tvQuntity = (TextView) layout.findViewById(R.id.tvQuntity);
                TextView tvProductAmount = (TextView) layout.findViewById(R.id.tvProductAmount);

                tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
                tvQuntity.setTypeface(SwiperAppUtils.regularFont);
                tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
                tvProductTitle.setText(getResources().getString(R.string.field8));
                tvQuntity.setVisibility(View.GONE);
                tvProductAmount.setText(SwiperAppUtils.currencySymbol+transactionObj.surcharge);
                llOrderSummaryDetails.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            if (!transactionObj.totalAmount.equalsIgnoreCase("")) {
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                        R.layout.report_product_cell, null);
                TextView tvProductTitle = (TextView) layout.findViewById(R.id.tvProductTitle);
                TextView tvQuntity = (TextView) layout.findViewById(R.id.tvQuntity);
                TextView tvProductAmount = (TextView) layout.findViewById(R.id.tvProductAmount);

                tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
                tvQuntity.setTypeface(SwiperAppUtils.regularFont);
                tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
                tvProductTitle.setText(getResources().getString(R.string.field9));
                tvQuntity.setVisibility(View.GONE);
                tvProductAmount.setText(SwiperAppUtils.currencySymbol+transactionObj.totalAmount);
                llOrderSummaryDetails.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // Same rule as tax: skipped when empty or exactly "0.00".
            if (!transactionObj.totalTaxDeductible.equalsIgnoreCase("") && !transactionObj.totalTaxDeductible.equalsIgnoreCase("0.00")) {
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                        R.layout.report_product_cell, null);
                TextView tvProductTitle = (TextView) layout.findViewById(R.id.tvProductTitle);
                TextView tvQuntity = (TextView) layout.findViewById(R.id.tvQuntity);
                TextView tvProductAmount = (TextView) layout.findViewById(R.id.tvProductAmount);

                tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
                tvQuntity.setTypeface(SwiperAppUtils.regularFont);
                tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
                tvProductTitle.setText(getResources().getString(R.string.field10));
                tvQuntity.setVisibility(View.GONE);
                tvProductAmount.setText(SwiperAppUtils.currencySymbol+transactionObj.totalTaxDeductible);
                llOrderSummaryDetails.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // The charged-amount row shows a zero amount unless the status is "Authorized". In
            // that case it shows the installment-charged amount, or the total when that field is
            // empty, matching the recurring sentence above.
            if (!transactionObj.totalAmount.equalsIgnoreCase("")) {
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                        R.layout.report_product_cell, null);
                TextView tvProductTitle = (TextView) layout.findViewById(R.id.tvProductTitle);
                TextView tvQuntity = (TextView) layout.findViewById(R.id.tvQuntity);
                TextView tvProductAmount = (TextView) layout.findViewById(R.id.tvProductAmount);

                tvProductTitle.setTypeface(SwiperAppUtils.regularFont);
                tvQuntity.setTypeface(SwiperAppUtils.regularFont);
                tvProductAmount.setTypeface(SwiperAppUtils.regularFont);
                tvProductTitle.setText(getResources().getString(R.string.field16));
                tvQuntity.setVisibility(View.GONE);
                String productAmount=SwiperAppUtils.currencySymbol+"0.00";
                if (transactionObj.transactionStatus.equalsIgnoreCase("Authorized")){
                    productAmount=SwiperAppUtils.currencySymbol+(transactionObj.reccuringInstallmentTotalCarged.equalsIgnoreCase("")?transactionObj.totalAmount:transactionObj.reccuringInstallmentTotalCarged);
                }
                tvProductAmount.setText(productAmount);
                llOrderSummaryDetails.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            if (!transactionObj.transactionDate.equalsIgnoreCase("")) {
                TextView transactionDate = (TextView) scroll
                        .findViewById(R.id.tvTransactionDate);
                transactionDate.setTypeface(SwiperAppUtils.boldFont);

                // The location, if any, is put on a second line below the date.
                String trDateTime = transactionObj.transactionDate
                        + (transactionObj.trLocation
                        .equalsIgnoreCase("") ? "" : "\n"
                        + transactionObj.trLocation);
                transactionDate.setText(trDateTime);
            }
            // The id is shown after the resource prefix string.
            if (!transactionObj.transactionId.equalsIgnoreCase("")) {
                TextView trIDTextView = (TextView) scroll
                        .findViewById(R.id.tvTransactionId);
                trIDTextView.setTypeface(SwiperAppUtils.boldFont);
                String trIDText = getResources().getString(R.string.tranIDText) + transactionObj.transactionId;
                trIDTextView.setText(trIDText);
            }
            if (!transactionObj.customerName.equalsIgnoreCase("")) {
                TextView tvPayeeNameTitle = (TextView) scroll.findViewById(R.id.tvPayeeNameTitle);
                TextView tvPayeeName = (TextView) scroll.findViewById(R.id.tvPayeeName);

                tvPayeeNameTitle.setTypeface(SwiperAppUtils.boldFont);
                tvPayeeName.setTypeface(SwiperAppUtils.regularFont);

                tvPayeeName.setText(transactionObj.customerName);
            }


            // With no email, the whole row containing the title is hidden, not just the value.
            if (!transactionObj.customerEmailId.equalsIgnoreCase("")) {
                TextView tvPayeeEmailAddressTitle = (TextView) scroll.findViewById(R.id.tvPayeeEmailAddressTitle);
                TextView tvPayeeEmailAddress = (TextView) scroll.findViewById(R.id.tvPayeeEmailAddress);
                tvPayeeEmailAddressTitle.setTypeface(SwiperAppUtils.boldFont);
                tvPayeeEmailAddress.setTypeface(SwiperAppUtils.regularFont);
                tvPayeeEmailAddress.setText(transactionObj.customerEmailId);
            }else {
                TextView tvPayeeEmailAddressTitle = (TextView) scroll.findViewById(R.id.tvPayeeEmailAddressTitle);
                ((LinearLayout)tvPayeeEmailAddressTitle.getParent()).setVisibility(View.GONE);
            }
            // The status row uses transactionStatus, while paymentStatus only controls and fills
            // the detail row.
            if (transactionObj.paymentStatus != null) {
                TextView tvPaymentStatusTitle = (TextView) scroll.findViewById(R.id.tvPaymentStatusTitle);
                TextView tvPaymentStatusDetailTitle = (TextView) scroll.findViewById(R.id.tvPaymentStatusDetailTitle);
                TextView tvPaymentStatus = (TextView) scroll.findViewById(R.id.tvPaymentStatus);
                TextView tvPaymentStatusDetail = (TextView) scroll.findViewById(R.id.tvPaymentStatusDetail);

                tvPaymentStatusTitle.setTypeface(SwiperAppUtils.boldFont);
                tvPaymentStatus.setTypeface(SwiperAppUtils.boldFont);
                tvPaymentStatusDetailTitle.setTypeface(SwiperAppUtils.boldFont);
                tvPaymentStatusDetail.setTypeface(SwiperAppUtils.regularFont);
                tvPaymentStatus.setText("" + transactionObj.transactionStatus);
                // Colour choice: "Error" gives yellow, "Authorized" gives green, and any other
                // status, including an empty one, gives red.
                tvPaymentStatus.setTextColor(transactionObj.transactionStatus.equalsIgnoreCase("Error") ? getResources().getColor(R.color.payYellow1) : transactionObj.transactionStatus.equalsIgnoreCase("Authorized") ? getResources().getColor(R.color.payGreen) : getResources().getColor(R.color.payRed));
                if (transactionObj.paymentStatus != null) {
                    // The detail row is hidden for an empty, "decline" or "Pending" payment
                    // status, ignoring case. Its text is still set below either way.
                    if (transactionObj.paymentStatus.equalsIgnoreCase("")
                            || transactionObj.paymentStatus
                            .equalsIgnoreCase("decline")
                            || transactionObj.paymentStatus
                            .equalsIgnoreCase("Pending")) {
                        ((LinearLayout) tvPaymentStatusDetail.getParent()).setVisibility(View.GONE);
                    }

                }
                tvPaymentStatusDetail.setText("" + transactionObj.paymentStatus);

            }
            if (!transactionObj.paymentType.equalsIgnoreCase("")) {
                TextView tvPaymentTypeTitle = (TextView) scroll.findViewById(R.id.tvPaymentTypeTitle);
                TextView tvPaymentType = (TextView) scroll.findViewById(R.id.tvPaymentType);
                tvPaymentTypeTitle.setTypeface(SwiperAppUtils.boldFont);
                tvPaymentType.setTypeface(SwiperAppUtils.regularFont);

                TextView tvCCLastTitle = (TextView) scroll.findViewById(R.id.tvCCLastTitle);
                TextView tvCCLast = (TextView) scroll.findViewById(R.id.tvCCLast);
                tvCCLastTitle.setTypeface(SwiperAppUtils.boldFont);
                tvCCLast.setTypeface(SwiperAppUtils.regularFont);


                // Four cases choose what is shown. Types at indexes 0, 2 or 3 with an accepted
                // card type show the card type and masked digits. Index 1 with an accepted card
                // type does the same. Index 4 or 3 with card type equal to index 4 shows the raw
                // number row only when present. Anything else shows the payment type and the raw
                // number row when present. The order of the checks decides which case wins for
                // index 3.
                if ((transactionObj.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[0]) || transactionObj.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[2]) || transactionObj.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[3])) && SwiperAppUtils.acceptedCardTypes.contains(transactionObj.cardType)) {
                    tvPaymentType.setText("" + transactionObj.cardType);
                    tvCCLast.setText("****" + transactionObj.cardNumber);
                } else if (transactionObj.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[1]) && SwiperAppUtils.acceptedCardTypes.contains(transactionObj.cardType)) {
                    tvPaymentType.setText(transactionObj.cardType);
                    tvCCLast.setText("****" + transactionObj.cardNumber);
                } else if ((transactionObj.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4]) || transactionObj.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[3])) && transactionObj.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
                    tvPaymentType.setText("" + transactionObj.cardType);

                    // An empty number or the literal text "null" hides the number row. Otherwise
                    // the row is made visible and the value is shown without masking.
                    if (transactionObj.cardNumber.equalsIgnoreCase("") || transactionObj.cardNumber.equalsIgnoreCase("null")) {
                        ((LinearLayout) tvCCLast.getParent()).setVisibility(View.GONE);
                    } else {
                        ((LinearLayout) tvCCLast.getParent()).setVisibility(View.VISIBLE);
                        tvCCLast.setText(transactionObj.cardNumber);
                    }
                } else {
                    tvPaymentType.setText("" + transactionObj.paymentType);
                    if (transactionObj.cardNumber.equalsIgnoreCase("") || transactionObj.cardNumber.equalsIgnoreCase("null")) {
                        ((LinearLayout) tvCCLast.getParent()).setVisibility(View.GONE);
                    } else {
                        ((LinearLayout) tvCCLast.getParent()).setVisibility(View.VISIBLE);
                        tvCCLast.setText(transactionObj.cardNumber);
                    }
                }
                // The test marker is appended after whichever case set the type text.
                if (transactionObj.transactionMode.equalsIgnoreCase("Test")){
                    tvPaymentType.setText(tvPaymentType.getText().toString()+" [TEST MODE]");
                }
            }

            TextView tvcardExpDateTitle = (TextView) scroll.findViewById(R.id.tvcardExpDateTitle);
            TextView tvcardExpDate = (TextView) scroll.findViewById(R.id.tvcardExpDate);

            // The expiry row is hidden when the card type equals the name at index 4 or is empty.
            // This is independent of whether an expiry date exists.
            if (transactionObj.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4]) || transactionObj.cardType.equalsIgnoreCase("") ){
                ((LinearLayout)tvcardExpDateTitle.getParent()).setVisibility(View.GONE);
            }
            // When the expiry date is empty, the layout's default text is left in place.
            if (!transactionObj.cardExpDate.equalsIgnoreCase("")) {

                tvcardExpDateTitle.setTypeface(SwiperAppUtils.boldFont);
                tvcardExpDate.setTypeface(SwiperAppUtils.regularFont);
                tvcardExpDate.setText(transactionObj.cardExpDate);
            }

            // The page fills the pager. The same view is added to the container and returned as
            // the page key.
            scroll.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.MATCH_PARENT,
                    Gallery.LayoutParams.MATCH_PARENT));

            ((ViewPager) container).addView(scroll);

            return scroll;

        }

        @Override
        public void destroyItem(View collection, int position, Object view) {

            ((ViewPager) collection).removeView((ScrollView) view);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            // Identity comparison works because instantiateItem returns the very view it added.
            return container == (ScrollView) object;
        }

        public void refreshListView(Vector<TransactionObject> transactions) {

            if (transactions != null && transactions.size() == 1) {
                getTitleBarLayout(TransactionReportDetailViewPageActivity.this)
                        .setVisibility(View.GONE);
            } else {
                getTitleBarLayout(TransactionReportDetailViewPageActivity.this)
                        .setVisibility(View.VISIBLE);
            }
            this.transactions = transactions;
            this.notifyDataSetChanged();
        }
    }
}
