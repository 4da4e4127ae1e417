/*
 * Shows the registration levels of the current event as a cart, with a per-level attendee count,
 * an optional extra donation field and running totals. Almost all state is shared through static
 * SwiperAppUtils fields, above all attendeeManager.levels, and through the static totalAttendees.
 * When attendeeManager.enabled is true, the plus and minus buttons add and remove blank attendees
 * directly. Otherwise the plus button opens CPEventAttendeeEntry, and tapping a row opens a popup
 * to edit or delete attendees. Each change calls getUpdateTotalPrices, which recomputes the
 * totals, redraws the list and refreshes the summary. Delete confirmations pass a tag string
 * through showCustomDialog, and onButtonYesClick matches that tag using selectedLevelPos and
 * selectedAttendeePos.
 */
package com.jalnevo.swiper1.cpevents;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.EventLevel;

import app.BitmapMemoryCache;
import app.Limits;
import app.SwiperAppUtils;
import app.payment.Attendee;
import app.payment.EventSettings;
import app.util.PaymentUtils;
import app.util.PopupDialog;

import java.util.Vector;

public class CPEventRegistrationLevelList extends BaseMenuActivity {
    /**
     * Static, so the value outlives this activity instance. getReceiptTotalAmount resets it and
     * recomputes it. The back button, the Continue button and the attendee counter read it.
     */
    public static int totalAttendees = 0;
    public TextView attendeeCountView, totalAmountView, subTotalTitle, subTotal, totalTaxTitle, totalTax, taxDedTitle, totalTaxDed, resultTotal, resultTotalTitle;
    public LevelListAdapter levelAdapter;
    public LinearLayout registrationLayout;
    public ListView purchaseListView;
    public LayoutInflater inflater;
    public LinearLayout additionalDonationLayout;
    public EditText additionalAmountField;
    /**
     * getReceiptTotalAmount writes these running totals as side effects, and updateBottomFields
     * reads them right after calling it.
     */
    public double itemsTotal = 0.0, taxTotal = 0.0, taxDedTotal = 0.0, receiptTotal = 0.0;
    public PopupDialog popupDialog3 = null;
    /**
     * Set once an account is chosen. initializes opens the account picker only while this is
     * false, which stops the rebuild after a selection from opening the picker again.
     */
    public boolean accountSelected = false;
    /**
     * -1 means no delete is pending. For a group delete it holds the zero-based group index, not
     * an attendee index.
     */
    public int selectedAttendeePos = -1;
    /**
     * Level index captured together with selectedAttendeePos when a delete is requested.
     * onButtonYesClick uses it to find the vector to remove from.
     */
    public int selectedLevelPos = -1;
    public View popupView;
    /**
     * Extra donation amount. AmountTextWatcher writes it, or it is fixed to registeredFeeRate when
     * the field is locked. It is copied into theme.amount before another screen is opened.
     */
    public double additionalAmount = 0.0;

    public CPEventRegistrationLevelList() {
        new BitmapMemoryCache();
    }

    /**
     * Left empty because the screen is built in initializes.
     */
    @Override
    public void loadData() {
    }

    /**
     * Routes the system back action through the on-screen back button, so a cart with attendees
     * gets the same discard confirmation.
     */
    @Override
    public void onBackPressed() {
        btnBack.performClick();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed is a framework callback only from API level 5, so older devices forward
        // the back key to it here. The event is still passed to super afterwards.
        if (Build.VERSION.SDK_INT < 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void initializes() {
        // Leaves without building the screen in these cases: a recurring flag is set, the account
        // list exists but is empty, there is no user account or account id, or there are no
        // levels. A null accountInfoList does not trigger this exit.
        if (SwiperAppUtils.isRecurring || (SwiperAppUtils.accountInfoList != null && SwiperAppUtils.accountInfoList.size() == 0) || SwiperAppUtils.userAccount == null || SwiperAppUtils.userAccount.accountId == null || SwiperAppUtils.attendeeManager.levels.size() <= 0) {
            if (SwiperAppUtils.isRecurring || (SwiperAppUtils.accountInfoList != null && SwiperAppUtils.accountInfoList.size() == 0)) {
                // nothing to register for: close and reset the event cart
                finish();
                // finish() does not stop this method, so the cart reset below still runs. The
                // shared attendeeManager is replaced with a fresh EventSettings.
                SwiperAppUtils.attendeeManager = new EventSettings();


                SwiperAppUtils.registrationForms.clear();
                // Cleared so the next entry into this screen is not turned away by the same
                // recurring check.
                SwiperAppUtils.isRecurring = false;
            } else
                finishTransaction();
            // Without this return, the code below would build views for an activity that is
            // already closing or has no data.
            return;
        }

        // The registration layout is added to middleLayout below, so the scroll view is hidden and
        // middleLayout is shown.
        mainScrollView.setVisibility(View.GONE);
        middleLayout.setVisibility(View.VISIBLE);

        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the count from the last totals computation. With attendees in the cart the
                // user must confirm through the "newTransaction" dialog; with none, the screen
                // simply closes.
                if (totalAttendees > 0) {
                    showCustomDialog(CPEventRegistrationLevelList.this, getResources().getString(R.string.alert), getResources().getString(R.string.areyousuretodeletetransactionitems), getResources().getString(R.string.okalertbutton), "Cancel", "newTransaction", true);

                } else
                    finish();
            }
        });

        LinearLayout llEventRegTitle = (LinearLayout) slideHolder.findViewById(R.id.llEventRegTitle);
        LinearLayout llEventCart = (LinearLayout) slideHolder.findViewById(R.id.llEventCart);
        TextView tvEName = (TextView) slideHolder.findViewById(R.id.tvEName);
        TextView tvEDate = (TextView) slideHolder.findViewById(R.id.tvEDate);
        totalAmountView = (TextView) slideHolder.findViewById(R.id.tvRegTotalAmount);
        attendeeCountView = (TextView) slideHolder.findViewById(R.id.tvNoOfAttendees);

        tvEName.setTypeface(SwiperAppUtils.boldFont);
        tvEDate.setTypeface(SwiperAppUtils.regularFont);
        totalAmountView.setTypeface(SwiperAppUtils.boldFont);
        attendeeCountView.setTypeface(SwiperAppUtils.boldFont);
        // The event date shown is taken from currentEvent.StartTime.
        tvEDate.setText(PaymentUtils.getFormatedDateForeventsdates(SwiperAppUtils.currentEvent.StartTime));

        tvEName.setText(SwiperAppUtils.currentEvent.getEventName());
        llEventRegTitle.setVisibility(View.VISIBLE);

        // Only a positive count is written here. Otherwise the view keeps its layout text until
        // getUpdateTotalPrices sets it.
        if (totalAttendees > 0)
            attendeeCountView.setText(totalAttendees + "");

        // The base save bar is reused as the Continue button: its background is removed and its
        // second child gets the continue label.
        saveChangesLayout.setVisibility(View.VISIBLE);
        saveChangesLayout.setBackgroundResource(0);
        ((TextView) saveButtonLayout.getChildAt(0)).setVisibility(View.VISIBLE);
        ((TextView) saveButtonLayout.getChildAt(1)).setText(getResources().getString(R.string.continuetext));

        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedToRegistration();
            }
        });


        // Inflated without a parent and then added with MATCH_PARENT size. Every call path that
        // runs initializes again clears middleLayout first, so the layout is not stacked twice.
        registrationLayout = (LinearLayout) layoutInflater.inflate(R.layout.event_registration_levels, null);
        middleLayout.addView(registrationLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout llRegTotalTaxDed = (LinearLayout) registrationLayout.findViewById(R.id.llRegTotalTaxDed);
        purchaseListView = (ListView) registrationLayout.findViewById(R.id.lvPurchase);
        subTotalTitle = (TextView) registrationLayout.findViewById(R.id.tvRegSubTotalTitle);
        subTotal = (TextView) registrationLayout.findViewById(R.id.tvRegSubTotal);
        totalTaxTitle = (TextView) registrationLayout.findViewById(R.id.tvRegTotalTaxTitle);
        totalTax = (TextView) registrationLayout.findViewById(R.id.tvRegTotalTax);
        taxDedTitle = (TextView) registrationLayout.findViewById(R.id.tvRegTotalTaxDedTitle);
        totalTaxDed = (TextView) registrationLayout.findViewById(R.id.tvRegTotalTaxDed);
        resultTotal = (TextView) registrationLayout.findViewById(R.id.tvResultTotal);
        resultTotalTitle = (TextView) registrationLayout.findViewById(R.id.tvResultTotalTitle);
        additionalDonationLayout = (LinearLayout) registrationLayout.findViewById(R.id.llAdditionalDonationField);
        additionalAmountField = (EditText) registrationLayout.findViewById(R.id.etAdditionalPaymentAmount);

        LinearLayout llLevelListTitle = (LinearLayout) registrationLayout.findViewById(R.id.llLevelListTitle);
        LinearLayout llQtyNamedview = (LinearLayout) registrationLayout.findViewById(R.id.llQtyNamedview);
        LinearLayout llQtyAnony = (LinearLayout) registrationLayout.findViewById(R.id.llQtyAnony);

        ((TextView) additionalDonationLayout.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) additionalDonationLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        additionalAmountField.setTypeface(SwiperAppUtils.regularFont);
        ((TextView) llLevelListTitle.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llLevelListTitle.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llLevelListTitle.getChildAt(2)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llQtyAnony.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llQtyNamedview.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);


        // The same enabled flag also decides the cell variant in getView and whether quantities
        // are divided by TIN.
        if (SwiperAppUtils.attendeeManager.enabled) {
            llQtyAnony.setVisibility(View.VISIBLE);
            llQtyNamedview.setVisibility(View.GONE);
        } else {

            llQtyAnony.setVisibility(View.GONE);
            llQtyNamedview.setVisibility(View.VISIBLE);
        }

        // Used by the adapter for list cells. The popups use the base class's layoutInflater.
        inflater = getLayoutInflater();

        subTotalTitle.setTypeface(SwiperAppUtils.boldFont);
        subTotal.setTypeface(SwiperAppUtils.boldFont);
        totalTaxTitle.setTypeface(SwiperAppUtils.boldFont);
        totalTax.setTypeface(SwiperAppUtils.boldFont);
        taxDedTitle.setTypeface(SwiperAppUtils.boldFont);
        totalTaxDed.setTypeface(SwiperAppUtils.boldFont);

        purchaseListView.setFadingEdgeLength(0);
        purchaseListView.setScrollingCacheEnabled(false);
        purchaseListView.setDivider(null);

        // The adapter reads attendeeManager.levels live and keeps no copy, so changes to that list
        // show up after refreshListView.
        levelAdapter = new LevelListAdapter();
        purchaseListView.setAdapter(levelAdapter);
        // Also sets the result-total fonts, which the block above does not cover.
        applyTypeface();

        // The donation row is shown only when theme.donationId is non-empty, and that id becomes
        // the row's label text.
        if (SwiperAppUtils.attendeeManager.theme.donationId != null && !SwiperAppUtils.attendeeManager.theme.donationId.equalsIgnoreCase("")) {

            additionalDonationLayout.setVisibility(View.VISIBLE);
            ((TextView) additionalDonationLayout.getChildAt(0)).setText(SwiperAppUtils.attendeeManager.theme.donationId);
            ((TextView) additionalDonationLayout.getChildAt(1)).setText(SwiperAppUtils.accountInfo.currencySymbol + " ");

            // When isRecurring is the string "false", the amount can be edited. Otherwise it is
            // fixed to registeredFeeRate and the field is disabled.
            if (SwiperAppUtils.attendeeManager.theme.isRecurring.equalsIgnoreCase("false")) {
                additionalAmountField.setFocusable(true);
                additionalAmountField.setEnabled(true);
                // The watcher parses every edit into additionalAmount and schedules a summary
                // refresh.
                additionalAmountField.addTextChangedListener(new AmountTextWatcher());

                // On Done, the text is rewritten in two-decimal form. That setText runs the
                // watcher again. Returning false leaves the IME's default Done handling in place.
                additionalAmountField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (additionalAmount >= 0) {
                                additionalAmountField.setText(SwiperAppUtils.getTwoDecimalPlacesValue(additionalAmount));
                                handled = false;
                            }
                        }
                        return handled;
                    }
                });
            } else {
                // A locked field cannot receive input, so the amount comes straight from
                // registeredFeeRate.
                additionalAmountField.setFocusable(false);
                additionalAmountField.setEnabled(false);
                additionalAmount = SwiperAppUtils.attendeeManager.theme.registeredFeeRate;
            }


            additionalAmountField.setHint(SwiperAppUtils.accountInfo.currencySymbol);

            // Sets the first value in this order: the current amount, then theme.amount, then
            // registeredFeeRate. Setting the text fires AmountTextWatcher, which updates additionalAmount.
            if (additionalAmount > 0) {
                additionalAmountField.setText(SwiperAppUtils.getTwoDecimalPlacesValue(additionalAmount));
            } else {
                if (SwiperAppUtils.attendeeManager.theme.amount > 0) {
                    additionalAmountField.setText(SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.attendeeManager.theme.amount));

                } else if (SwiperAppUtils.attendeeManager.theme.registeredFeeRate > 0) {
                    additionalAmountField.setText(SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.attendeeManager.theme.registeredFeeRate));

                }

            }


        }


        // Computes the totals and fills the summary before any account popup appears.
        updateBottomFields();
        // If there are several accounts, the picker appears. If there is only one,
        // showPopupListEventAccounts selects it, and it rebuilds the screen only when
        // accountInfo.accountName is empty.
        if (!accountSelected)
            showPopupListEventAccounts();

    }


    /**
     * Applies bold to every summary label and amount, including the result total pair.
     */
    public final void applyTypeface() {

        subTotalTitle.setTypeface(SwiperAppUtils.boldFont);
        subTotal.setTypeface(SwiperAppUtils.boldFont);
        totalTaxTitle.setTypeface(SwiperAppUtils.boldFont);
        totalTax.setTypeface(SwiperAppUtils.boldFont);
        taxDedTitle.setTypeface(SwiperAppUtils.boldFont);
        totalTaxDed.setTypeface(SwiperAppUtils.boldFont);
        resultTotalTitle.setTypeface(SwiperAppUtils.boldFont);
        resultTotal.setTypeface(SwiperAppUtils.boldFont);


    }

    public final void proceedToRegistration() {
        // The worker thread does no work of its own. It only posts the check and the navigation
        // back to the UI thread, so all of it runs there.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (totalAttendees > 0) {
                            // The donation and the event name are stored in the shared theme so
                            // that the next screen can read them.
                            SwiperAppUtils.attendeeManager.theme.amount = additionalAmount;
                            SwiperAppUtils.attendeeManager.theme.designation = SwiperAppUtils.currentEvent.getEventName();
                            Intent intent = new Intent(CPEventRegistrationLevelList.this, RegistrantEntryActivity.class);
                            startActivity(intent);
                        } else
                            showDialogMessageOK("", "Add attendees to the cart");
                    }
                });

            }

        });
        t.start();
    }


    /**
     * Rebuilds every total from scratch on each call, so it can be called repeatedly without
     * counting twice. receiptTotal adds each level's totalPriceText() while itemsTotal adds
     * totalPrice(). The donation counts in both, and a part of it counts as tax-deductible: a
     * donation of 50 with taxDeductiblePercent 80 adds 40 to taxDedTotal. The method also recounts
     * totalAttendees.
     */
    public double getReceiptTotalAmount() {
        receiptTotal = 0.0;
        itemsTotal = 0.0;
        taxTotal = 0.0;
        taxDedTotal = 0.0;
        totalAttendees = 0;
        // A zero or negative donation adds nothing to any total.
        if (additionalAmount > 0) {
            receiptTotal = receiptTotal + additionalAmount;
            itemsTotal = itemsTotal + additionalAmount;
            taxDedTotal = taxDedTotal + (additionalAmount * (SwiperAppUtils.attendeeManager.theme.taxDeductiblePercent / 100.0));
        }

        for (int i = 0; i < SwiperAppUtils.attendeeManager.levels.size(); i++) {

            receiptTotal = receiptTotal + SwiperAppUtils.attendeeManager.levels.get(i).totalPriceText();
            itemsTotal = itemsTotal + SwiperAppUtils.attendeeManager.levels.get(i).totalPrice();
            taxTotal = taxTotal + SwiperAppUtils.attendeeManager.levels.get(i).totalTaxPrice();
            taxDedTotal = taxDedTotal + SwiperAppUtils.attendeeManager.levels.get(i).totalTaxDedPrice();
            // In named mode a level of TIN people is sold as one unit, so the count is attendees
            // divided by TIN with integer division. For example, 6 attendees with TIN 3 count as
            // 2, and 7 also count as 2. In anonymous mode each Attendee entry counts as one.
            if (SwiperAppUtils.attendeeManager.levels.get(i).TIN > 1 && !SwiperAppUtils.attendeeManager.enabled)
                totalAttendees = totalAttendees + ((int) SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.size() / (int) SwiperAppUtils.attendeeManager.levels.get(i).TIN);
            else
                totalAttendees = totalAttendees + (int) SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.size();

        }
        return receiptTotal;

    }

    public void getUpdateTotalPrices() {

        // Called for its side effects: it resets and recomputes totalAttendees and the total
        // fields.
        getReceiptTotalAmount();

        if (totalAttendees > 0)
            attendeeCountView.setText(totalAttendees + "");
        else
            attendeeCountView.setText("0");
        levelAdapter.refreshListView();
        // updateBottomFields calls getReceiptTotalAmount again, so the totals are recomputed a
        // second time with the same result.
        updateBottomFields();
    }


    /**
     * Shows one row per entry of attendeeManager.levels. getItem and getItemId return fixed
     * values, so the click handlers find their level through view tags instead.
     */
    public class LevelListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return SwiperAppUtils.attendeeManager.levels.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            final EventLevel level = SwiperAppUtils.attendeeManager.levels.get(pos);
            // Writes the row index back into the level. Click handlers read it from the tagged
            // level to index levels and to build the levelpos extra.
            level.pos = pos;
            // A fresh cell is inflated only when no recycled view is given. The code below
            // rewrites this level's texts, fonts, visibility and button tags on the reused view.
            if (convertView == null) {
                convertView = (LinearLayout) inflater.inflate(R.layout.level_view_cell, null);
            }

            LinearLayout llEventLevelCell = (LinearLayout) convertView.findViewById(R.id.llEventLevelCell);

            TextView tvLevelName = (TextView) convertView.findViewById(R.id.tvLevelName);
            TextView tvLevelPrice = (TextView) convertView.findViewById(R.id.tvLevelPrice);
            TextView tvLevelIncl = (TextView) convertView.findViewById(R.id.tvLevelIncl);

            tvLevelName.setText(level.LName);
            tvLevelPrice.setVisibility(View.VISIBLE);
            // The unit price comes from getprice() and is prefixed with the account currency
            // symbol.
            String price = SwiperAppUtils.accountInfo.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(level.getprice());
            tvLevelPrice.setText(" " + price);
            // TIN is shown as-is as the level's include count.
            String incl = level.TIN + "";
            tvLevelIncl.setText(" " + incl);


            TextView tvLevelQty = (TextView) convertView.findViewById(R.id.tvLevelQty);
            TextView tvLevelQtyAnony = (TextView) convertView.findViewById(R.id.tvLevelQtyAnony);
            // Shows the same quantity that getReceiptTotalAmount counts. It is attendees divided
            // by TIN, except when TIN is 1 or less or the anonymous mode is on.
            if (level.TIN > 1 && !SwiperAppUtils.attendeeManager.enabled) {
                // Shows the same quantity that getReceiptTotalAmount counts. For example, 4
                // attendees with TIN 2 shows 2.
                tvLevelQty.setText(level.vctAttendees.size() / (int) level.TIN + "");
                tvLevelQtyAnony.setText(level.vctAttendees.size() / (int) level.TIN + "");
            } else {
                tvLevelQty.setText(level.vctAttendees.size() + "");
                tvLevelQtyAnony.setText(level.vctAttendees.size() + "");

            }
            // Levels that already have attendees are shown in bold italic so they stand out.
            if (level.vctAttendees.size() > 0) {
                tvLevelName.setTypeface(SwiperAppUtils.boldItalicFont);
                tvLevelQty.setTypeface(SwiperAppUtils.boldItalicFont);
                tvLevelQtyAnony.setTypeface(SwiperAppUtils.boldItalicFont);
                tvLevelPrice.setTypeface(SwiperAppUtils.boldItalicFont);
                tvLevelIncl.setTypeface(SwiperAppUtils.boldItalicFont);

            } else {
                tvLevelName.setTypeface(SwiperAppUtils.regularFont);
                tvLevelQty.setTypeface(SwiperAppUtils.regularFont);
                tvLevelQtyAnony.setTypeface(SwiperAppUtils.regularFont);
                tvLevelPrice.setTypeface(SwiperAppUtils.regularFont);
                tvLevelIncl.setTypeface(SwiperAppUtils.regularFont);

            }

            // Anonymous mode: plus appends a blank Attendee and minus removes one, both without
            // leaving this screen.
            if (SwiperAppUtils.attendeeManager.enabled) {
                ((LinearLayout) tvLevelQtyAnony.getParent()).setVisibility(View.VISIBLE);
                ((LinearLayout) tvLevelQty.getParent()).setVisibility(View.GONE);
                TextView btnLevelInc = (TextView) convertView.findViewById(R.id.btnLevelIncQtyAnony);
                TextView btnLevelDec = (TextView) convertView.findViewById(R.id.btnLevelDecQtyAnony);
                btnLevelInc.setTag(level);
                btnLevelDec.setTag(level);
                btnLevelInc.setTypeface(SwiperAppUtils.boldFont);
                btnLevelDec.setTypeface(SwiperAppUtils.boldFont);
                btnLevelDec.setVisibility(View.VISIBLE);
                btnLevelInc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EventLevel tmpLevel = (EventLevel) v.getTag();
                        // AINV is the level's attendee limit, and -1 means no limit. With AINV 10
                        // and 10 attendees already present, the plus button shows the out-of-stock
                        // message instead of adding.
                        if (tmpLevel.AINV != -1 && tmpLevel.AINV <= tmpLevel.vctAttendees.size())
                            showDialogMessageOK("", getResources().getString(R.string.levelInventoryOutofStack));
                        else {
                            Attendee tmpattendee = new Attendee();
                            tmpattendee.setLevelAttendee(tmpLevel);
                            // The attendee is added to the level fetched through tmpLevel.pos, not
                            // to the tagged object itself.
                            SwiperAppUtils.attendeeManager.levels.get(tmpLevel.pos).vctAttendees.add(tmpattendee);
                            // Recomputes the totals and redraws every row, so the new count and
                            // the bold highlighting appear.
                            getUpdateTotalPrices();
                        }


                    }

                });


                btnLevelDec.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EventLevel tmpLevel = (EventLevel) v.getTag();

                        // Guards against a stale pos and an empty level. Index 0 is removed, which
                        // is the earliest attendee added. The refresh below runs even when nothing
                        // was removed.
                        if (SwiperAppUtils.attendeeManager.levels.size() > tmpLevel.pos && SwiperAppUtils.attendeeManager.levels.get(tmpLevel.pos).vctAttendees.size() > 0)
                            SwiperAppUtils.attendeeManager.levels.get(tmpLevel.pos).vctAttendees.remove(0);
                        getUpdateTotalPrices();
                    }

                });
            } else {
                ((LinearLayout) tvLevelQty.getParent()).setVisibility(View.VISIBLE);
                ((LinearLayout) tvLevelQtyAnony.getParent()).setVisibility(View.GONE);
                TextView btnLevelInc = (TextView) convertView.findViewById(R.id.btnLevelIncQty);
                TextView btnLevelDec = (TextView) convertView.findViewById(R.id.btnLevelDecQty);
                btnLevelInc.setTag(level);
                btnLevelDec.setTag(level);
                btnLevelInc.setTypeface(SwiperAppUtils.boldFont);
                btnLevelDec.setTypeface(SwiperAppUtils.boldFont);
                // Named mode hides minus. Attendees are removed through the row popup instead.
                btnLevelDec.setVisibility(View.GONE);
                btnLevelInc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EventLevel tmpLevel = (EventLevel) v.getTag();
                        // The same inventory check as in anonymous mode. Here vctAttendees counts
                        // each person, so with TIN greater than 1 the limit is compared against
                        // people, not groups.
                        if (tmpLevel.AINV != -1 && tmpLevel.AINV <= tmpLevel.vctAttendees.size())
                            showDialogMessageOK("", getResources().getString(R.string.levelInventoryOutofStack));
                        else {
                            // Saves the typed donation into the shared theme so it survives while
                            // the entry screen is open.
                            SwiperAppUtils.attendeeManager.theme.amount = additionalAmount;
                            Intent intent = new Intent(CPEventRegistrationLevelList.this, CPEventAttendeeEntry.class);

                            intent.putExtra("levelpos", tmpLevel.pos);
                            // attendeePos -1 asks the entry screen for a new attendee. Edit taps
                            // in populateAttendeeList pass a real index and also set the "from"
                            // extra.
                            intent.putExtra("attendeePos", -1);

                            startActivity(intent);
                        }

                    }

                });


                llEventLevelCell.setTag(level);
                // Tapping the row opens the edit popup only when the level already has attendees.
                llEventLevelCell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EventLevel tmpLevel = (EventLevel) v.getTag();
                        if (tmpLevel != null && tmpLevel.vctAttendees != null && tmpLevel.vctAttendees.size() > 0) showPopupList(tmpLevel);
                    }

                });

            }
            return convertView;
        }


        public void refreshListView() {
            // Makes the ListView call getView again for every visible row, picking up the current
            // counts.
            notifyDataSetChanged();
        }

    }


    /**
     * popupDialog3 is shared with the account picker, so any open popup is dismissed before the
     * new one replaces it. The selection is reset so that a delete dialog left over from a
     * previous popup cannot act on the wrong attendee.
     */
    public void showPopupList(final EventLevel level) {
        selectedAttendeePos = -1;
        selectedLevelPos = -1;
        if (popupDialog3 != null && popupDialog3.isShowing()) popupDialog3.dismiss();
        popupView = layoutInflater.inflate(R.layout.attendee_editlist_popup, null);
        // The popup width is the smaller of screenWidth and screenHeight.
        int width = SwiperAppUtils.screenWidth <= SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth : SwiperAppUtils.screenHeight;
        // For a 1080 by 1920 screen the width is 1080.
        popupDialog3 = new PopupDialog(CPEventRegistrationLevelList.this, popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Not cancelable, so the popup closes only through its cancel button, an edit tap or a
        // confirmed delete.
        popupDialog3.setCancelable(false);
        // Any exception thrown while showing is ignored, and the views are still filled in below.
        try {
            if (!popupDialog3.isShowing()) {
                popupDialog3.show();
            }
        } catch (Exception e) {
        }


        TextView tvPopupTitle = (TextView) popupView.findViewById(R.id.tvPopupTitle);
        LinearLayout llAttendeesEditList = (LinearLayout) popupView.findViewById(R.id.llAttendeesEditList);
        Button btncancelList = (Button) popupView.findViewById(R.id.btncancelList);

        tvPopupTitle.setTypeface(SwiperAppUtils.boldFont);
        tvPopupTitle.setText("Level Name: " + level.LName);

        btncancelList.setTypeface(SwiperAppUtils.boldFont);
        // TIN is passed as the group size. A value of 1 gives per-attendee edit and delete rows,
        // and anything else gives grouped rows.
        populateAttendeeList(llAttendeesEditList, level.vctAttendees, level.pos, (int) level.TIN);


        btncancelList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupDialog3.dismiss();
            }
        });


    }

    /**
     * Lets the user pick which account the registration is charged to. With exactly one account it
     * is chosen without a popup. The picker is shown only when the list has more than one entry.
     */
    public void showPopupListEventAccounts() {

        if (SwiperAppUtils.accountInfoList.size() == 1) {
            accountSelected = true;
            // An empty accountName is treated as no account applied yet. After the account is
            // selected, the screen is rebuilt. accountSelected is already true, so the nested
            // initializes call does not come back here.
            if (SwiperAppUtils.accountInfo.accountName.equalsIgnoreCase("")) {
                SwiperAppUtils.accountInfo.selectedAccount(SwiperAppUtils.accountInfoList.get(0));
                // Cleared first so the rebuilt registration layout is not added next to the old
                // one.
                middleLayout.removeAllViews();
                initializes();
            }
        } else {
            if (popupDialog3 != null && popupDialog3.isShowing()) popupDialog3.dismiss();
            popupView = layoutInflater.inflate(R.layout.event_acc_popup, null);
            int width = SwiperAppUtils.screenWidth <= SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth : SwiperAppUtils.screenHeight;
            popupDialog3 = new PopupDialog(CPEventRegistrationLevelList.this, popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupDialog3.setCancelable(false);
            try {
                if (!popupDialog3.isShowing()) {
                    popupDialog3.show();
                }
            } catch (Exception e) {
            }


            TextView tvPopupTitle = (TextView) popupView.findViewById(R.id.tvPopupTitle);
            LinearLayout llAttendeesEditList = (LinearLayout) popupView.findViewById(R.id.llAttendeesEditList);
            Button btncancelList = (Button) popupView.findViewById(R.id.btncancelList);

            tvPopupTitle.setTypeface(SwiperAppUtils.boldFont);
            tvPopupTitle.setText("Select Account");

            btncancelList.setTypeface(SwiperAppUtils.boldFont);

            // Removes any views before one cell per account is added.
            llAttendeesEditList.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 3);


            for (int i = 0; i < SwiperAppUtils.accountInfoList.size(); i++) {

                LinearLayout cellLayout = (LinearLayout) layoutInflater.inflate(R.layout.event_acc_cell, null);

                TextView tvEventAcc = (TextView) cellLayout.findViewById(R.id.tvEventAcc);
                ImageView ivSelected = (ImageView) cellLayout.findViewById(R.id.ivSelected);

                tvEventAcc.setTypeface(SwiperAppUtils.regularFont);
                // Each row reads "name-number" for its account.
                tvEventAcc.setText(SwiperAppUtils.accountInfoList.get(i).accountName + "-" + SwiperAppUtils.accountInfoList.get(i).accountNumber);

                ivSelected.setBackgroundResource(R.drawable.unchecked);

                llAttendeesEditList.addView(cellLayout, layoutParams);
                // The index is stored as a string and parsed back on click to look up the tapped
                // account.
                cellLayout.setTag(i + "");
                cellLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LinearLayout tappedView = (LinearLayout) v;
                        // The check mark is found by position inside the tapped cell (its first
                        // child's second child), so this depends on the event_acc_cell layout
                        // order.
                        ImageView ivSelected = (ImageView) ((LinearLayout) tappedView.getChildAt(0)).getChildAt(1);
                        ivSelected.setBackgroundResource(R.drawable.checked);
                        int index = Integer.parseInt(v.getTag().toString());
                        // Applies the chosen account to the shared accountInfo before the rebuild
                        // reads its currency symbol.
                        SwiperAppUtils.accountInfo.selectedAccount(SwiperAppUtils.accountInfoList.get(index));
                        accountSelected = true;
                        middleLayout.removeAllViews();
                        // Both body and middle layouts are cleared before initializes rebuilds the
                        // screen with the new account.
                        bodyLayout.removeAllViews();
                        initializes();
                        // Because accountSelected is now true, initializes opens no new popup, so
                        // popupDialog3 still refers to this dialog here.
                        popupDialog3.dismiss();

                    }
                });


            }


            // Cancel closes the picker without choosing. accountSelected stays false, so the
            // picker appears again the next time initializes runs.
            btncancelList.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupDialog3.dismiss();
                }
            });
        }


    }


    /**
     * Recomputes the totals through getReceiptTotalAmount, which also recounts totalAttendees, and
     * writes the header total. The rows are first hidden, then the subtotal block is shown
     * unconditionally.
     */
    public void updateBottomFields() {
        totalAmountView.setText("TOTAL: " + SwiperAppUtils.accountInfo.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(getReceiptTotalAmount()));
        ((LinearLayout) ((LinearLayout) subTotal.getParent()).getParent()).setVisibility(View.GONE);
        ((LinearLayout) totalTax.getParent()).setVisibility(View.GONE);
        ((LinearLayout) totalTaxDed.getParent()).setVisibility(View.GONE);
        ((LinearLayout) ((LinearLayout) subTotal.getParent()).getParent()).setVisibility(View.VISIBLE);

        // The tax and deductible rows come back only when their totals are positive. For example,
        // taxTotal 0 keeps the tax row hidden, even though its text is still set below.
        if (taxTotal > 0)
            ((LinearLayout) totalTax.getParent()).setVisibility(View.VISIBLE);
        if (taxDedTotal > 0)
            ((LinearLayout) totalTaxDed.getParent()).setVisibility(View.VISIBLE);
        // The text is written to all four amounts whether or not their rows are visible.
        subTotal.setText(SwiperAppUtils.accountInfo.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(itemsTotal));
        totalTax.setText(SwiperAppUtils.accountInfo.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(taxTotal));
        totalTaxDed.setText(SwiperAppUtils.accountInfo.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(taxDedTotal));
        resultTotal.setText(SwiperAppUtils.accountInfo.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(receiptTotal));
    }

    /**
     * Rebuilds the popup rows from vctAttendees each time it is called. Each row's tag holds its
     * current index, which stays valid because every delete reopens the popup with fresh rows.
     */
    public final void populateAttendeeList(LinearLayout llAttendeesEditList, Vector<Attendee> vctAttendees, final int levelPos, int levelIncl) {
        llAttendeesEditList.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 3);

        // levelIncl is the level's TIN. Grouping in the other branch uses each attendee's
        // levelQty.
        if (levelIncl == 1) {
            for (int i = 0; i < vctAttendees.size(); i++) {

                LinearLayout cellLayout = (LinearLayout) layoutInflater.inflate(R.layout.attendee_edit_cell, null);

                TextView tvAttName = (TextView) cellLayout.findViewById(R.id.tvAttName);
                TextView tvAttEdit = (TextView) cellLayout.findViewById(R.id.tvAttEdit);
                TextView tvAttDelete = (TextView) cellLayout.findViewById(R.id.tvAttDelete);

                tvAttName.setTypeface(SwiperAppUtils.regularFont);
                tvAttName.setText(vctAttendees.get(i).firstName + " " + vctAttendees.get(i).lastName);
                // The index is kept as a string tag and parsed back on click as the attendee
                // position.
                tvAttEdit.setTag(i + "");
                tvAttEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CPEventRegistrationLevelList.this, CPEventAttendeeEntry.class);
                        intent.putExtra("from", "levelList");
                        intent.putExtra("levelpos", levelPos);
                        // "levelList" together with a real attendeePos asks the entry screen to
                        // edit this attendee, not to add one.
                        intent.putExtra("attendeePos", Integer.parseInt(v.getTag().toString()));
                        startActivity(intent);
                        // The popup is closed after the edit screen is started, because its rows
                        // may be outdated on return.
                        if (popupDialog3 != null && popupDialog3.isShowing()) {
                            popupDialog3.dismiss();
                        }
                    }
                });

                tvAttDelete.setTag(i + "");
                tvAttDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        v.setClickable(false);
                        // Stores the attendee and level to delete. onButtonYesClick reads them
                        // when the user confirms.
                        selectedAttendeePos = Integer.parseInt(v.getTag().toString());
                        selectedLevelPos = levelPos;
                        // The "eventlevelList" tag is what onButtonYesClick matches to remove a
                        // single attendee.
                        showCustomDialog(CPEventRegistrationLevelList.this, getResources().getString(R.string.alert), getResources().getString(R.string.areyousuretodeleteAttendee), getResources().getString(R.string.okalertbutton), "Cancel", "eventlevelList", true);
                        v.setClickable(true);
                    }
                });

                llAttendeesEditList.addView(cellLayout, layoutParams);
            }
        } else {
            for (int i = 0; i < vctAttendees.size(); i++) {

                LinearLayout cellLayout = (LinearLayout) layoutInflater.inflate(R.layout.attendee_edit_cell, null);

                TextView tvAttName = (TextView) cellLayout.findViewById(R.id.tvAttName);
                TextView tvAttEdit = (TextView) cellLayout.findViewById(R.id.tvAttEdit);
                TextView tvAttDelete = (TextView) cellLayout.findViewById(R.id.tvAttDelete);

                LinearLayout llGroup = (LinearLayout) cellLayout.findViewById(R.id.llGroup);

                // the first attendee of each group carries the group header
                if (vctAttendees.get(i).levelQty > 1 && i % vctAttendees.get(i).levelQty == 0) {
                    llGroup.setVisibility(View.VISIBLE);
                    TextView tvGroupName = (TextView) cellLayout.findViewById(R.id.tvGroupName);
                    TextView tvGroupDelete = (TextView) cellLayout.findViewById(R.id.tvGroupDelete);
                    tvGroupName.setTypeface(SwiperAppUtils.boldFont);
                    // For levelQty 3, rows 0, 3 and 6 get the headers Group 1, Group 2 and Group
                    // 3.
                    tvGroupName.setText("Group " + (i / vctAttendees.get(i).levelQty + 1));

                    // Holds the zero-based group index, for example "1" for row 3 when levelQty is
                    // 3. onButtonYesClick multiplies it by TIN to find the group's first member.
                    tvGroupDelete.setTag((i / vctAttendees.get(i).levelQty) + "");
                    tvGroupDelete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            v.setClickable(false);
                            // For this tag, selectedAttendeePos receives the group index.
                            selectedAttendeePos = Integer.parseInt(v.getTag().toString());
                            selectedLevelPos = levelPos;
                            showCustomDialog(CPEventRegistrationLevelList.this, getResources().getString(R.string.alert), getResources().getString(R.string.areyousuretodeleteAttendeeGroup), getResources().getString(R.string.okalertbutton), "Cancel", "eventlevelListGroup", true);
                            v.setClickable(true);
                        }
                    });

                } else
                    llGroup.setVisibility(View.GONE);

                tvAttName.setTypeface(SwiperAppUtils.regularFont);
                tvAttName.setText(vctAttendees.get(i).firstName + " " + vctAttendees.get(i).lastName);
                tvAttEdit.setTag(i + "");
                tvAttEdit.setVisibility(View.VISIBLE);
                tvAttEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CPEventRegistrationLevelList.this, CPEventAttendeeEntry.class);
                        intent.putExtra("from", "levelList");
                        intent.putExtra("levelpos", levelPos);
                        intent.putExtra("attendeePos", Integer.parseInt(v.getTag().toString()));
                        startActivity(intent);
                        if (popupDialog3 != null && popupDialog3.isShowing()) {
                            popupDialog3.dismiss();
                        }
                    }
                });

                // Members of a group cannot be removed one at a time. Only the group header's
                // delete removes them.
                if (vctAttendees.get(i).levelQty > 1) tvAttDelete.setVisibility(View.GONE);

                llAttendeesEditList.addView(cellLayout, layoutParams);

            }
        }


    }

    @Override
    public void onButtonYesClick(String from) {
        // A position of -1 means no delete request is pending, so the confirmation does nothing
        // here.
        if (from.equalsIgnoreCase("eventlevelList") && selectedAttendeePos != -1) {
            // Removing an attendee whose extra.defaults is set also clears
            // defaultFieldValues.
            if (SwiperAppUtils.attendeeManager.levels.get(selectedLevelPos).vctAttendees.get(selectedAttendeePos).extra.defaults != null) SwiperAppUtils.defaultFieldValues = null;
            // selectedAttendeePos is an int, so Vector.remove(int) removes by index, not by
            // object.
            SwiperAppUtils.attendeeManager.levels.get(selectedLevelPos).vctAttendees.remove(selectedAttendeePos);

            if (popupDialog3 != null && popupDialog3.isShowing()) {
                popupDialog3.dismiss();
            }

            // Totals are recomputed before the popup reopens. The popup reopens only if the level
            // still has attendees, and its rows get new indices.
            getUpdateTotalPrices();
            if (SwiperAppUtils.attendeeManager.levels.get(selectedLevelPos).vctAttendees.size() > 0) {
                showPopupList(SwiperAppUtils.attendeeManager.levels.get(selectedLevelPos));

            }
        } else if (from.equalsIgnoreCase("eventlevelListGroup") && selectedAttendeePos != -1) {
            // remove every attendee of the selected group; the list shifts down after each removal
            long incl = SwiperAppUtils.attendeeManager.levels.get(selectedLevelPos).TIN;
            long attendee = selectedAttendeePos;
            // i only counts passes. Each pass removes at the fixed index selectedAttendeePos*incl
            // while later elements shift down. With TIN 3 and group 1, there are three passes that
            // each remove index 3, taking the attendees first at 3, 4 and 5.
            for (int i = (int) (attendee * incl); i < selectedAttendeePos * incl + incl; i++) {
                // Stops removing once nothing is left at that index. For example, when a trailing
                // group has fewer than TIN members, only the members that exist are removed.
                if (SwiperAppUtils.attendeeManager.levels.get(selectedLevelPos).vctAttendees.size() > selectedAttendeePos * incl) {
                    if (SwiperAppUtils.attendeeManager.levels.get(selectedLevelPos).vctAttendees.get((int) (selectedAttendeePos * incl)).extra.defaults !=null) SwiperAppUtils.defaultFieldValues = null;
                    SwiperAppUtils.attendeeManager.levels.get(selectedLevelPos).vctAttendees.remove((int) (selectedAttendeePos * incl));
                }

            }

            if (popupDialog3 != null && popupDialog3.isShowing()) {
                popupDialog3.dismiss();
            }

            getUpdateTotalPrices();
            if (SwiperAppUtils.attendeeManager.levels.get(selectedLevelPos).vctAttendees.size() > 0) {
                showPopupList(SwiperAppUtils.attendeeManager.levels.get(selectedLevelPos));
            }
        }
        // super is called for every tag, including the two handled above.
        super.onButtonYesClick(from);
    }

    /**
     * Turns the donation text into additionalAmount. It clears inputs that only look like zero,
     * cuts the value to two decimals and caps it at Limits.maxAmount, then schedules one summary
     * refresh. Every setText here runs this watcher again on the new, already normalized text.
     */
    public class AmountTextWatcher implements TextWatcher {
        /**
         * The no-argument Handler posts to the Looper of the thread that creates the watcher.
         */
        public Handler handler = new Handler();    // The handler object for refresh timer
        public Runnable pendingUpdate = null;    // Runnable object for pending update

        @Override
        public void afterTextChanged(Editable arg0) {
            String txt = arg0.toString();
            if (additionalAmountField != null) {
                if (txt != null && !txt.equalsIgnoreCase("")) {
                    // A lone "." is cleared so the parse below never sees it. Because txt is then
                    // emptied, the checks that follow do nothing.
                    if (txt.equalsIgnoreCase("."))
                    {
                        additionalAmountField.setText("");
                        additionalAmount = 0.0;
                        txt = "";
                    }
                    else
                        additionalAmount =Double.parseDouble(txt) ;
                    // "0.00" and "00" are cleared. The setText("") re-enters the watcher, which
                    // takes the empty-text branch.
                    if (txt.equalsIgnoreCase("0.00") || txt.equalsIgnoreCase("00"))
                    {
                        additionalAmountField.setText("");
                        additionalAmount = 0.0;
                        txt = "";
                    }

                    // keep at most two decimal places
                    String phoneNumber=txt;
                    if (phoneNumber.contains("."))
                    {
                        // The dot is swapped for a comma before splitting because split takes a
                        // regex, in which "." matches any character. For example, "12.345" becomes
                        // "12,345", splits into "12" and "345", and gives 12.34.
                        phoneNumber = phoneNumber.replace(".", ",");
                        String[] pArr = phoneNumber.split(",");
                        if (pArr.length > 1) {
                            if (pArr[1].length() > 2) {
                                // Extra digits are cut off, not rounded, so 12.349 becomes 12.34.
                                // The field is then rewritten with the Double's string form.
                                additionalAmount = Double.parseDouble(pArr[0] + "." + pArr[1].substring(0,2));
                                additionalAmountField.setText(additionalAmount+"");
                                // setText moves the cursor to the start, so it is placed back at
                                // the end to let typing continue.
                                additionalAmountField.setSelection(additionalAmountField.getText().length());
                            }
                        }
                    }

                    // Any amount above the limit is replaced by Limits.maxAmount and shown in
                    // two-decimal form.
                    if ((additionalAmount) > Limits.maxAmount)
                    {
                        additionalAmount = Limits.maxAmount;
                        additionalAmountField.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(additionalAmount));

                        additionalAmountField.setSelection(additionalAmountField.getText().length());
                    }

                }
                else
                {
                    // Empty text means no donation.
                    additionalAmount = 0.0;
                }

                // Debounce: each edit cancels the refresh that is still waiting, so a burst of
                // typing leads to a single updateBottomFields call 100 ms after the last change.
                if (pendingUpdate != null)
                {
                    handler.removeCallbacks(pendingUpdate);  // remove previous update runnable from handler
                }

                pendingUpdate = new Runnable()
                {    // set a new update task.
                    public void run()
                    {
                        // Recomputes the totals with the new donation, then puts focus and the
                        // cursor back at the end of the field.
                        updateBottomFields();
                        additionalAmountField.setSelection(additionalAmountField.getText().length());
                        additionalAmountField.setCursorVisible(true);
                        additionalAmountField.setFocusable(true);
                        additionalAmountField.setEnabled(true);
                        additionalAmountField.requestFocus();

                    }
                };

                handler.postDelayed(pendingUpdate, 100);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }
}
