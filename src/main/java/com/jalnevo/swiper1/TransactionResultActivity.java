/*
 * Shows the cart review screen before payment. It inflates a result layout into the base
 * activity's middle area, lists the shared SwiperAppUtils.cartItems through a
 * TransactionResultAdapter, and fills the subtotal, tax, tax-deductible, additional-contribution,
 * surcharge and total rows from static totals held in SwiperAppUtils. initializes() must run
 * before applyTypeface() or updateBottomFields(), because it binds every view field those methods
 * write to. Quantity changes and removals go through getUpdateTotalPrices and getResultList, which
 * change the shared cart list and then recompute the totals. Continue goes on to a
 * recurring-payment, manual-entry or terms screen, depending on the store settings.
 */
package com.jalnevo.swiper1;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.BitmapMemoryCache;
import app.SwiperAppUtils;

import adapters.TransactionResultAdapter;

public class TransactionResultActivity extends BaseMenuActivity {
    public LinearLayout resultLayout, totalTaxDeductibleLayout, totalTaxLayout, surchargeLayout, surchargeItemLayout, additionalContriLayout;
    public ListView purchaseListView;
    public TextView subTotal, taxDeductible, tax, additionalContriTitle, additionalContri, surcharge, total, subTotalTitle, taxTitle, surchargeTitle, totalTitle, taxDeductibleTitle;
    public InputMethodManager inputMethodManager5;
    public TransactionResultAdapter adapter;
    public TextView surchargeItemValue, surchargeItemTitle;
    /**
     * Read from the launching intent's extras and passed unchanged as the "selectedAccount" extra
     * to whichever screen openNextActivity starts.
     */
    public String selectedAccount ="";
    public int pendingCount = 0;
    /**
     * Cart position that onButtonYesClick removes when a "cartItemRemove" confirmation is
     * accepted; the constructor sets it to 0.
     */
    public int selectedIndex;

    public TransactionResultActivity() {
        new BitmapMemoryCache();
        selectedIndex = 0;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initializes() {

        // With no account, a pending sync or an empty cart, the screen ends at once and none of
        // the view fields below are bound, so they stay null.
        if (SwiperAppUtils.userAccount == null || SwiperAppUtils.userAccount.accountId == null || SwiperAppUtils.isSyncRequired || SwiperAppUtils.cartItems.size() <= 0) {
            finishTransaction();
        }
        else {
            // The launching intent must carry extras, since getExtras() is dereferenced directly.
            selectedAccount = getIntent().getExtras().getString("selectedAccount");
            mainScrollView.setVisibility(View.GONE);
            middleLayout.setVisibility(View.VISIBLE);

            btnBack.setVisibility(View.VISIBLE);
            subTitleLayout.setVisibility(View.VISIBLE);
            subTitleView.setVisibility(View.GONE);
            subTitleTotalView.setVisibility(View.VISIBLE);

            btnNext.setVisibility(View.VISIBLE);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNextActivity();

                }
            });
            saveChangesLayout.setVisibility(View.VISIBLE);
            ((TextView) saveButtonLayout.getChildAt(0)).setVisibility(View.VISIBLE);
            ((TextView) saveButtonLayout.getChildAt(1)).setText(getResources().getString(R.string.continuetext));
            // The bottom save button only clicks btnNext, so both controls take the single
            // openNextActivity path.
            saveButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnNext.performClick();
                }
            });

            slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));

            // Inflated with a null root and then attached with fill-parent params, so it takes the
            // full size of middleLayout.
            resultLayout = (LinearLayout) layoutInflater.inflate(R.layout.transaction_result, null);
            middleLayout.addView(resultLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            totalTaxDeductibleLayout = (LinearLayout) resultLayout.findViewById(R.id.llTotalTaxDed);
            totalTaxLayout = (LinearLayout) resultLayout.findViewById(R.id.llTotalTax);
            surchargeLayout = (LinearLayout) resultLayout.findViewById(R.id.llResultSurcharge);
            additionalContriLayout = (LinearLayout) resultLayout.findViewById(R.id.llAdditionalContri);
            purchaseListView = (ListView) resultLayout.findViewById(R.id.lvPurchase);
            subTotal = (TextView) resultLayout.findViewById(R.id.tvResultSubTotal);
            taxDeductible = (TextView) resultLayout.findViewById(R.id.tvResultTaxDeductuble);
            tax = (TextView) resultLayout.findViewById(R.id.tvResultTax);
            additionalContriTitle = (TextView) resultLayout.findViewById(R.id.tvAdditionalContriTitle);
            additionalContri = (TextView) resultLayout.findViewById(R.id.tvAdditionalContri);
            surcharge = (TextView) resultLayout.findViewById(R.id.tvResultSurcharge);
            total = (TextView) resultLayout.findViewById(R.id.tvResultTotal);
            subTotalTitle = (TextView) resultLayout.findViewById(R.id.tvResultSubTotalTitle);
            taxTitle = (TextView) resultLayout.findViewById(R.id.tvResultTaxTitle);
            surchargeTitle = (TextView) resultLayout.findViewById(R.id.tvResultSurchargeTitle);
            totalTitle = (TextView) resultLayout.findViewById(R.id.tvResultTotalTitle);
            taxDeductibleTitle = (TextView) resultLayout.findViewById(R.id.tvResultTaxDeductubleTitle);
            inputMethodManager5 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            getLayoutInflater();
            // Surcharge row inflated on its own, outside resultLayout, so it can be attached as a
            // list footer when the surcharge is shown per item.
            surchargeItemLayout = (LinearLayout) layoutInflater.inflate(R.layout.surcharge_result_item, null);
            surchargeItemValue = (TextView) surchargeItemLayout.findViewById(R.id.tvResultSurcharge2);
            surchargeItemTitle = (TextView) surchargeItemLayout.findViewById(R.id.tvResultSurchargeTitle2);

            surchargeItemValue.setTypeface(SwiperAppUtils.boldFont);
            surchargeItemTitle.setTypeface(SwiperAppUtils.boldFont);

            if (!SwiperAppUtils.storeSettings.salesTaxOn) {
                totalTaxLayout.setVisibility(View.GONE);
            } else
                totalTaxLayout.setVisibility(View.VISIBLE);

            if (!SwiperAppUtils.storeSettings.salesTaxDedOn) {
                totalTaxDeductibleLayout.setVisibility(View.GONE);
            } else
                totalTaxDeductibleLayout.setVisibility(View.VISIBLE);

            if (!SwiperAppUtils.additionalPayment.paymentOn) {
                additionalContriLayout.setVisibility(View.GONE);
            } else
                additionalContriLayout.setVisibility(View.VISIBLE);

            // The ":" suffix is added only for a non-empty title; otherwise the layout's own title
            // text stays.
            if (!SwiperAppUtils.additionalPayment.title.equalsIgnoreCase("")) {
                additionalContriTitle.setText(SwiperAppUtils.additionalPayment.title + ":");
            }
            surchargeLayout.setVisibility(View.GONE);
            // Three surcharge cases. If the surcharge is off or feeAmount is 0, neither row shows.
            // In item mode the footer row is shown under the list; it is removed before being
            // added so it never appears twice. Otherwise the fixed summary row is shown, for
            // example feeAmount 1.25 with surchargeItemOn false.
            if (!SwiperAppUtils.additionalPayment.surchargeOn || SwiperAppUtils.feeAmount == 0) {
                purchaseListView.removeFooterView(surchargeItemLayout);
            }

            else if (SwiperAppUtils.additionalPayment.surchargeItemOn) {
                purchaseListView.removeFooterView(surchargeItemLayout);
                purchaseListView.addFooterView(surchargeItemLayout);
                surchargeItemTitle.setText(SwiperAppUtils.additionalPayment.surchargeTitle);
            }

            else {
                surchargeLayout.setVisibility(View.VISIBLE);
            }

            purchaseListView.setFadingEdgeLength(0);
            purchaseListView.setScrollingCacheEnabled(false);
            purchaseListView.setDivider(null);
            // The adapter receives the same list object that getUpdateTotalPrices and
            // getResultList change, together with this activity.
            adapter = new TransactionResultAdapter(SwiperAppUtils.cartItems, this);
            purchaseListView.setAdapter(adapter);
            adapter.refreshListView(SwiperAppUtils.cartItems);
            applyTypeface();
            // Runs last, once every TextView it writes to has been bound.
            updateBottomFields();
        }
    }

    /**
     * Clears any earlier installment choice. It then routes to recurring payment first when that
     * is enabled and the total is positive, then to manual entry when terms are disabled, and
     * otherwise to the terms screen.
     */
    public final void openNextActivity() {
        SwiperAppUtils.selectedInstallment = null;
        // A total of 0.0 skips recurring payment even when it is enabled.
        if (SwiperAppUtils.recurringSettings != null && SwiperAppUtils.recurringSettings.recurringPaymentOn && SwiperAppUtils.totalAmount > 0.0) {
            try {
                Intent i = new Intent(TransactionResultActivity.this, Recurringpayment.class);
                i.putExtra("selectedAccount", selectedAccount);
                startActivity(i);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

            } catch (Exception ex) {

            }
        }
        else if (!SwiperAppUtils.termsSettings.isEnable()) {
            Intent i = new Intent(TransactionResultActivity.this, ManualEntryICActivity.class);
            i.putExtra("selectedAccount", selectedAccount);
            startActivity(i);
            overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
        }
        else {
            try {
                Intent i = new Intent(TransactionResultActivity.this, QuestionsandTerms.class);
                i.putExtra("selectedAccount", selectedAccount);
                startActivity(i);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

            } catch (Exception ex) {

            }
        }

    }

    public final void applyTypeface() {
        subTotal.setTypeface(SwiperAppUtils.boldFont);
        taxDeductible.setTypeface(SwiperAppUtils.boldFont);
        tax.setTypeface(SwiperAppUtils.boldFont);
        subTotalTitle.setTypeface(SwiperAppUtils.boldFont);
        taxDeductibleTitle.setTypeface(SwiperAppUtils.boldFont);
        taxTitle.setTypeface(SwiperAppUtils.boldFont);
        additionalContriTitle.setTypeface(SwiperAppUtils.boldFont);
        additionalContri.setTypeface(SwiperAppUtils.boldFont);
        surcharge.setTypeface(SwiperAppUtils.boldFont);
        surchargeTitle.setTypeface(SwiperAppUtils.boldFont);
        totalTitle.setTypeface(SwiperAppUtils.boldFont);
        total.setTypeface(SwiperAppUtils.boldFont);
    }

    public void updateBottomFields() {

        // The method does not return after finishTransaction(), so the fields below are still
        // computed and written.
        if (SwiperAppUtils.cartItems.size() == 0) {

            finishTransaction();

        }
        // The customer note is parsed only when it is non-empty, does not contain "No" anywhere,
        // and additional payment is on.
        if (!SwiperAppUtils.customerNote.equalsIgnoreCase("") && !SwiperAppUtils.customerNote.contains("No") && SwiperAppUtils.additionalPayment.paymentOn) {
            // ';'-separated: index 1 is the rounding flag, index 2 the percentage
            String[] custNote = SwiperAppUtils.customerNote.split(";");
            if (custNote != null && custNote.length > 2) {
                // Called with false before subtotalAmount is read, so the percentage is taken of
                // subtotalAmount as it stands after this call.
                SwiperAppUtils.getReceiptTotalAmount(false);
                boolean roundingEnabled = Boolean.parseBoolean(custNote[1]);
                double percentage = Double.parseDouble(custNote[2]);
                // Example: subtotal 50 and percentage 3 give 1.5. With rounding on, Math.round
                // gives 2, so baseAmount is 2.0; with rounding off it stays 1.5.
                Double additionalContri = (SwiperAppUtils.subtotalAmount * percentage) / 100;
                if (additionalContri != null) {
                    if (roundingEnabled) {
                        SwiperAppUtils.baseAmount = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue((double) Math.round(additionalContri)));
                    } else {
                        SwiperAppUtils.baseAmount = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(additionalContri));
                    }

                }
            }
        }
        // Totals are recomputed, now passing the paymentOn flag, so the values shown below reflect
        // the baseAmount set above.
        SwiperAppUtils.getReceiptTotalAmount(SwiperAppUtils.additionalPayment.paymentOn);
        // The displayed subtotal excludes the contribution: subtotalAmount 52 with baseAmount 2
        // shows 50.00.
        subTotal.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.subtotalAmount - SwiperAppUtils.baseAmount));
        taxDeductible.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalTaxDeductible));
        tax.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalTax));
        // A zero contribution hides the whole row, title included, by acting on the value's parent
        // layout.
        if (SwiperAppUtils.baseAmount == 0)
            ((LinearLayout) additionalContri.getParent()).setVisibility(View.GONE);
        else {
            ((LinearLayout) additionalContri.getParent()).setVisibility(View.VISIBLE);
            additionalContri.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.baseAmount));
        }
        // The header and the total row show the same totalAmount.
        subTitleTotalView.setText("Total: " + SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalAmount));
        total.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalAmount));

        // Writes the fee to whichever surcharge row initializes chose, matching its
        // surchargeItemOn branch.
        if (SwiperAppUtils.additionalPayment.surchargeItemOn) {
            surchargeItemValue.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.feeAmount));
        } else {
            surcharge.setText(SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.feeAmount));
        }

    }

    /**
     * Sets the new quantity directly on the shared cart item, then refreshes the list and the
     * totals. position must be a valid index into cartItems.
     */
    public void getUpdateTotalPrices(int position, int count) {

        SwiperAppUtils.cartItems.get(position).qty = count;
        SwiperAppUtils.cartItems.get(position).getTotalText();

        adapter.refreshListView(SwiperAppUtils.cartItems);
        updateBottomFields();
    }

    /**
     * Removes the item at position. If items remain and the adapter is bound, the list and totals
     * are refreshed; otherwise the activity calls finish() rather than finishTransaction().
     */
    public void getResultList(int position) {
        SwiperAppUtils.cartItems.remove(position);
        if (SwiperAppUtils.cartItems.size() > 0 && adapter != null) {
            adapter.refreshListView(SwiperAppUtils.cartItems);
            updateBottomFields();
        } else
            finish();
    }

    public void hiddenKeyboard(View view) {
        // The manager is fetched again on each call, so this works even when initializes()
        // returned early without binding it.
        inputMethodManager5 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager5.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onButtonYesClick(String from) {
        // Only a "cartItemRemove" confirmation is handled here; the superclass then handles every
        // confirmation, this one included.
        if (from != null && from.equalsIgnoreCase("cartItemRemove")) {
            getResultList(selectedIndex);
        }
        super.onButtonYesClick(from);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the back key is routed to onBackPressed() by hand; on later versions the
        // superclass handles it. The event is passed on to super in both cases.
        if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
