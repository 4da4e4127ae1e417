/*
 * Shows a screen that lists shoutout transactions in a RecyclerView, loaded page by page from a
 * remote filter service, with a name search box and a filter-and-sort dialog. loadPage picks the
 * full or the searched list from isSearchActive, works out the next page from how many rows are
 * already held, and starts ShoutoutSearchTask. That task posts the filter JSON off the UI thread,
 * hands the parsed reply to ShoutoutFileParser, then refreshes the adapter. The static lists, the
 * count fields and isSearchActive are shared by the search watcher, the scroll listener, the
 * dialog's Apply button and the row tap handler. initializesSO must run first, because it builds
 * the views, lists, adapter and scroll listener that every other path uses.
 */
package com.jalnevo.swiper1.shoutout;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnevo.swiper1.DashBoardActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.ShoutoutTransactionObj;

import java.util.ArrayList;
import java.util.List;

import app.Limits;
import app.PreferenceStore;
import app.SwiperAppUtils;
import app.payment.DonationFilterSort;
import app.shoutout.ShoutoutAdapter;
import app.shoutout.ShoutoutClient;
import app.shoutout.ShoutoutFileParser;
import app.util.EndlessScrollListener;
import app.util.PopupDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members of ShoutoutBaseActivity such as preferences, layoutInflater, middleMenu,
 * backButton, filterListMenu, showLoaderSO, hideLoaderSO and isInterNetAvailable.
 */
public class ShoutoutHomeActivity extends ShoutoutBaseActivity {
    private EditText searchEditText;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ViewParent listContainer;
    private ImageView clearSearchButton;

    private ShoutoutAdapter transactionAdapter;
    /**
     * Rows of the list when no search is active. It is static, so it is shared across instances,
     * and initializesSO replaces it with a new list each time it runs.
     */
    public static List<ShoutoutTransactionObj> allTransactions = new ArrayList<>();
    /**
     * Rows that match the current search, shown whenever isSearchActive is true.
     */
    public static List<ShoutoutTransactionObj> filteredTransactions = new ArrayList<>();

    /**
     * Count of full 25-row pages already held, recomputed from the list size on every loadPage
     * call.
     */
    public int currentPage = 0;
    /**
     * Total row count for the unsearched list. This class only resets it to zero, and compares it
     * with allTransactions.size() to tell whether every row is already held locally.
     */
    public long totalItemCount = 0;
    public long filteredTotalItemCount = 0;
    /**
     * True from onPreExecute to onPostExecute of the search task; while it is set loadPage returns
     * at once, so only one request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * Selects which list loadPage, the task's refresh and the row tap handler use.
     */
    public static boolean isSearchActive = false;
    public PopupDialog filterDialog;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Upper bound for the days field; typing 150 is rewritten to 99.
     */
    private int maxDays = 99;

    /**
     * Flips a row's tag between 0 and 1 and gives its first child the matching checked or
     * unchecked drawable: round icons for sort rows, square ones for the sent toggles. The tag is
     * compared through toString, so an Integer 0 and the string "0" match alike, and any tag other
     * than "0" is treated as checked. Each row must already carry a tag.
     */
    private void toggleCheckIcon(View linearLayoutx, boolean isCircle) {
        if (linearLayoutx.getTag().toString().equalsIgnoreCase("0")) {
            linearLayoutx.setTag(1);
            if (isCircle)
                ((TextView) ((LinearLayout) linearLayoutx).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.shoutout_checkicon));
            else
                ((TextView) ((LinearLayout) linearLayoutx).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.shoutout_square_check));
        } else {
            linearLayoutx.setTag(0);
            if (isCircle)
                ((TextView) ((LinearLayout) linearLayoutx).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.shoutout_uncheckicon));
            else
                ((TextView) ((LinearLayout) linearLayoutx).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.shoutout_square_uncheck));
        }
    }

    /**
     * Requests the next page for the current mode. For example, with 50 rows held currentPage
     * becomes 2 and page 3 is requested. When isToFilter is true the given settings also become
     * the saved global settings and are persisted.
     */
    private void loadPage(int page, DonationFilterSort donationFilterSort, boolean isToFilter) {
        long itemCount;
        List<ShoutoutTransactionObj> transactionObjList;
        // A search reads the filtered list and its own count; otherwise the full list is used and
        // the name filter is cleared, so the request is not narrowed by name.
        if (isSearchActive) {
            itemCount = filteredTotalItemCount;
            transactionObjList = filteredTransactions;
        } else {
            itemCount = totalItemCount;
            transactionObjList = allTransactions;
            donationFilterSort.searchName = "";
        }
        int localFetchedCount = transactionObjList.size();
        // Skips the call while a request is in flight, so scroll events fired during loading do
        // not start duplicate requests.
        if (isLoading == false)
            if (isToFilter || itemCount > localFetchedCount) {
                if (donationFilterSort != null) {
                    // 25 records are fetched per page
                    currentPage = localFetchedCount / 25;
                    // With 0 rows held this asks for page 1, and with 25 rows it asks for page 2.
                    int nextPage = currentPage + 1;
                    // Keeps the scroll listener's page counter in step with the rows actually
                    // held.
                    endlessScrollListener.currentPage = currentPage;
                    donationFilterSort.pageNo = nextPage;
                    // The whole filter is serialised to one JSON string, which the task passes to
                    // fetchFilteredList.
                    new ShoutoutSearchTask().execute(donationFilterSort.prepareFilterSortInput().toString());
                    if (isToFilter) {
                        // Copies these settings into the global SwiperAppUtils.donationFilterSort,
                        // which the dialog and later scroll loads read from.
                        SwiperAppUtils.donationFilterSort.setShoutoutFilterSortObj(donationFilterSort);
                        // The backup is stored under a key made from smsAccountPrefKey plus the
                        // user and account id, so each account keeps its own settings;
                        // commitPreference writes it out.
                        preferences.saveStringInPreference(PreferenceStore.smsAccountPrefKey + SwiperAppUtils.userAccount.getUserIDandAcc(), SwiperAppUtils.donationFilterSort.setFilterSortBackup());
                        preferences.commitPreference();
                    }
                }
            }
    }

    /**
     * Expects x's parent to hold the six sort rows at child indexes 0 to 5, each a LinearLayout
     * whose first child is a TextView.
     */
    private void selectSortOption(LinearLayout x) {
        // Mark every option as checked and the chosen one as unchecked, then toggle all,
        // so that only the chosen option ends up checked.
        LinearLayout linearLayout = (LinearLayout) x.getParent();
        linearLayout.getChildAt(0).setTag(1);
        linearLayout.getChildAt(1).setTag(1);
        linearLayout.getChildAt(2).setTag(1);
        linearLayout.getChildAt(3).setTag(1);
        linearLayout.getChildAt(4).setTag(1);
        linearLayout.getChildAt(5).setTag(1);
        x.setTag(0);
        toggleCheckIcon(linearLayout.getChildAt(0), true);
        toggleCheckIcon(linearLayout.getChildAt(1), true);
        toggleCheckIcon(linearLayout.getChildAt(2), true);
        toggleCheckIcon(linearLayout.getChildAt(3), true);
        toggleCheckIcon(linearLayout.getChildAt(4), true);
        toggleCheckIcon(linearLayout.getChildAt(5), true);
    }

    /**
     * Runs one filter request: onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs on a worker thread.
     */
    class ShoutoutSearchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The loader stays up and isLoading stays set until onPostExecute runs.
            showLoaderSO(getResources().getString(R.string.pleaseWaitLoading));
            isLoading = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... filters) {

            // With no network nothing is requested, but onPostExecute still refreshes the list and
            // clears the loader.
            if (isInterNetAvailable()) {
                try {
                    // Any exception from the fetch is caught here, so the task always reaches
                    // onPostExecute and isLoading is cleared.
                    fetchFilteredList(filters[0]);
                } catch (Exception ex) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Refreshes whichever list the current mode shows, because the parse may have changed
            // its rows.
            if (isSearchActive)
                transactionAdapter.refreshListView(filteredTransactions);
            else
                transactionAdapter.refreshListView(allTransactions);
            hideLoaderSO();
            // Cleared only after the refresh, so the next scroll can load the following page.
            isLoading = false;
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the filter JSON to the shoutout filter service and passes the reply, parsed as a
     * JSONObject, to a ShoutoutFileParser built on this activity. A null or empty reply parses
     * nothing, and malformed JSON only prints a stack trace. It runs on the task's worker thread.
     */
    private void fetchFilteredList(String json) {
        ShoutoutClient jsonParser = new ShoutoutClient();
        String jsonStr = jsonParser.makeShoutoutServiceCall("https://api.cloud.donations.example/shoutout/Filter", json);
        ShoutoutFileParser shoutoutFileParser = new ShoutoutFileParser(this);
        if (jsonStr != null && (!jsonStr.equalsIgnoreCase(""))) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                shoutoutFileParser.parse(jsonObj);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Builds and shows the filter and sort dialog, restoring its controls from
     * SwiperAppUtils.donationFilterSort. Any open copy is dismissed first, so only one dialog exists
     * at a time.
     */
    public void getFilterPopup() {
        // Dismisses any open dialog before building a new one.
        if (null != filterDialog && filterDialog.isShowing())
            filterDialog.dismiss();
        View inflatedView = layoutInflater.inflate(R.layout.shoutout_filter_view, null);
        int screenWidth;
        // The dialog width is the smaller of screenWidth and screenHeight. h is computed but not
        // passed on; the height is always MATCH_PARENT.
        if (SwiperAppUtils.screenWidth > SwiperAppUtils.screenHeight) {
            screenWidth = SwiperAppUtils.screenHeight;
        } else {
            screenWidth = SwiperAppUtils.screenWidth;
        }
        int h = (SwiperAppUtils.screenWidth > SwiperAppUtils.screenHeight) ? SwiperAppUtils.screenWidth : LayoutParams.WRAP_CONTENT;
        // Setting it not cancelable means back and outside taps do not close it; only cancel,
        // close or a valid Apply do.
        filterDialog = new PopupDialog(this, inflatedView, screenWidth, LayoutParams.MATCH_PARENT, true);
        filterDialog.setCancelable(false);
        try {
            // Showing is wrapped in a try, so a failure there does not stop the controls below
            // from being wired.
            if (filterDialog.isShowing() == false)
                filterDialog.show();
        } catch (Exception ex) {
        }

        TextView btnClose = (TextView) inflatedView.findViewById(R.id.tvclosedialog);
        TextView tvTitle = (TextView) inflatedView.findViewById(R.id.tvFilterTitle);
        TextView tvFtitle1 = (TextView) inflatedView.findViewById(R.id.tvFtitle1);
        final EditText etNumberofDays = (EditText) inflatedView.findViewById(R.id.etNumberofDays);
        TextView tvDaysTitle = (TextView) inflatedView.findViewById(R.id.tvDaysTitle);
        TextView tvFtitle2 = (TextView) inflatedView.findViewById(R.id.tvFtitle2);
        final EditText etMinAmount = (EditText) inflatedView.findViewById(R.id.etMinAmount);
        TextView tvFtitle3 = (TextView) inflatedView.findViewById(R.id.tvFtitle3);
        final EditText etMaxAmount = (EditText) inflatedView.findViewById(R.id.etMaxAmount);
        TextView tvSortTitle = (TextView) inflatedView.findViewById(R.id.tvSortTitle);
        final LinearLayout llDonationAmountAsc = (LinearLayout) inflatedView.findViewById(R.id.llDonationAmountAsc);
        final LinearLayout llDonationAmountDesc = (LinearLayout) inflatedView.findViewById(R.id.llDonationAmountDesc);
        final LinearLayout llNameAlpAZ = (LinearLayout) inflatedView.findViewById(R.id.llNameAlpAZ);
        final LinearLayout llNameAlpZA = (LinearLayout) inflatedView.findViewById(R.id.llNameAlpZA);
        final LinearLayout llDateAsc = (LinearLayout) inflatedView.findViewById(R.id.llDateAsc);
        final LinearLayout llDateDesc = (LinearLayout) inflatedView.findViewById(R.id.llDateDesc);
        final LinearLayout llSent = (LinearLayout) inflatedView.findViewById(R.id.llSent);
        final LinearLayout llNotSent = (LinearLayout) inflatedView.findViewById(R.id.llNotSent);
        final LinearLayout lladdtostore = (LinearLayout) inflatedView.findViewById(R.id.llAddtostore);
        final LinearLayout llreplace = (LinearLayout) inflatedView.findViewById(R.id.llReplace);
        final LinearLayout llbtnApply = (LinearLayout) inflatedView.findViewById(R.id.llbtnApplyFilters);
        Button btncancel = (Button) inflatedView.findViewById(R.id.btncancel);
        tvTitle.setTypeface(SwiperAppUtils.boldFont);
        tvFtitle1.setTypeface(SwiperAppUtils.boldFont);
        etNumberofDays.setTypeface(SwiperAppUtils.boldFont);
        tvDaysTitle.setTypeface(SwiperAppUtils.boldFont);

        ((TextView) ((LinearLayout) etMinAmount.getParent()).getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
        etMinAmount.setTypeface(SwiperAppUtils.boldFont);
        tvFtitle2.setTypeface(SwiperAppUtils.boldFont);
        ((TextView) ((LinearLayout) etMinAmount.getParent()).getChildAt(0)).setText(SwiperAppUtils.currencySymbol);

        ((TextView) ((LinearLayout) etMaxAmount.getParent()).getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
        etMaxAmount.setTypeface(SwiperAppUtils.boldFont);
        tvFtitle3.setTypeface(SwiperAppUtils.boldFont);
        ((TextView) ((LinearLayout) etMaxAmount.getParent()).getChildAt(0)).setText(SwiperAppUtils.currencySymbol);
        tvSortTitle.setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llDonationAmountAsc.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llDonationAmountDesc.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llNameAlpAZ.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llNameAlpZA.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llDateAsc.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llDateDesc.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llSent.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llNotSent.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);

        // A day count of 0 means no day limit and is shown as a blank field.
        if (SwiperAppUtils.donationFilterSort.lastNoOfDays > 0)
            etNumberofDays.setText(SwiperAppUtils.donationFilterSort.lastNoOfDays + "");
        else
            etNumberofDays.setText("");
        // Apply stores 0 for a blank minimum and -1 for a blank maximum, so a minimum of 0 shows
        // as 0.00 while a maximum of -1 stays blank.
        if (SwiperAppUtils.donationFilterSort.minAmount >= 0)
            etMinAmount.setText(SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.donationFilterSort.minAmount));
        if (SwiperAppUtils.donationFilterSort.maxAmount > 0)
            etMaxAmount.setText(SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.donationFilterSort.maxAmount));

        llDonationAmountAsc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortOption(llDonationAmountAsc);
            }
        });
        llDonationAmountDesc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortOption(llDonationAmountDesc);
            }
        });
        llNameAlpAZ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortOption(llNameAlpAZ);
            }
        });
        llNameAlpZA.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortOption(llNameAlpZA);
            }
        });
        llDateAsc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortOption(llDateAsc);
            }
        });
        llDateDesc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortOption(llDateDesc);
            }
        });
        // Both sent toggles start checked before the saved state is restored below.
        llSent.setTag(1);
        llSent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on "sent" is ignored while it is the only checked toggle, so at least one
                // of the two always stays checked.
                if (!(llSent.getTag().toString().equalsIgnoreCase("1")
                        && llNotSent.getTag().toString().equalsIgnoreCase("0")))
                    toggleCheckIcon(v, false);
            }
        });
        llNotSent.setTag(1);
        llNotSent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the rule on the other toggle: a tap on "not sent" is ignored while it is
                // the only checked one.
                if (!(llSent.getTag().toString().equalsIgnoreCase("0")
                        && llNotSent.getTag().toString().equalsIgnoreCase("1")))
                    toggleCheckIcon(v, false);
            }
        });

        // Restores the sort choice by simulated taps. Fields are tested in the order donation,
        // name, date and the first match wins; if none is set, no sort row is chosen here.
        if (SwiperAppUtils.donationFilterSort.orderByDonation.equalsIgnoreCase("ASC"))
            llDonationAmountAsc.performClick();
        else if (SwiperAppUtils.donationFilterSort.orderByDonation.equalsIgnoreCase("DESC"))
            llDonationAmountDesc.performClick();
        else if (SwiperAppUtils.donationFilterSort.orderByAlphabetically.equalsIgnoreCase("ASC"))
            llNameAlpAZ.performClick();
        else if (SwiperAppUtils.donationFilterSort.orderByAlphabetically.equalsIgnoreCase("DESC"))
            llNameAlpZA.performClick();
        else if (SwiperAppUtils.donationFilterSort.orderByDate.equalsIgnoreCase("ASC"))
            llDateAsc.performClick();
        else if (SwiperAppUtils.donationFilterSort.orderByDate.equalsIgnoreCase("DESC"))
            llDateDesc.performClick();
        // Each setTag before a click pre-sets the toggle so the click lands on the wanted state
        // and draws the right icon. For value 1: not sent goes 0 to 1, then sent goes 1 to 0,
        // leaving only "not sent" checked. For value 2 only "sent" ends checked. For any other
        // value both end checked. Apply maps these back to 1, 2 and 0.
        if (SwiperAppUtils.donationFilterSort.shortOutSent == 1) {
            llNotSent.setTag(0);
            llNotSent.performClick();
            llSent.setTag(1);
            llSent.performClick();
        } else {
            if (SwiperAppUtils.donationFilterSort.shortOutSent == 2) {
                llSent.setTag(0);
                llSent.performClick();
                llNotSent.setTag(1);
            } else {
                llSent.setTag(0);
                llNotSent.setTag(0);
                llSent.performClick();
            }
            llNotSent.performClick();
        }

        // Puts the cursor at the end of any restored day count.
        etNumberofDays.setSelection(etNumberofDays.getText().toString().length());
        etNumberofDays.setEnabled(true);
        btncancel.setTypeface(SwiperAppUtils.boldFont);
        ((TextView) llbtnApply.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
        btncancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button shares the cancel button's behaviour.
                btncancel.performClick();
            }
        });
        llbtnApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh settings object from the dialog controls; recordId comes from the
                // account id string through Long.parseLong.
                DonationFilterSort donationFilterSort = new DonationFilterSort();
                donationFilterSort.recordId = Long.parseLong(SwiperAppUtils.userAccount.accountId);
                // A blank day count becomes 0, the no-limit value that the field shows as blank.
                if (etNumberofDays.getText().toString().length() > 0)
                    donationFilterSort.lastNoOfDays = Integer.parseInt(etNumberofDays.getText().toString());
                else
                    donationFilterSort.lastNoOfDays = 0;

                // A blank minimum becomes 0 and a blank maximum becomes -1, which the range check
                // below treats as no maximum.
                if (etMinAmount.getText().toString().length() > 0)
                    donationFilterSort.minAmount = Double.parseDouble(etMinAmount.getText().toString());
                else
                    donationFilterSort.minAmount = 0;
                if (etMaxAmount.getText().toString().length() > 0)
                    donationFilterSort.maxAmount = Double.parseDouble(etMaxAmount.getText().toString());
                else
                    donationFilterSort.maxAmount = -1;

                // All three orders are cleared, then each checked row sets its field;
                // selectSortOption keeps exactly one sort row checked.
                donationFilterSort.orderByDonation = "";
                donationFilterSort.orderByAlphabetically = "";
                donationFilterSort.orderByDate = "";

                if (llDonationAmountAsc.getTag().toString().equalsIgnoreCase("1"))
                    donationFilterSort.orderByDonation = "ASC";
                if (llDonationAmountDesc.getTag().toString().equalsIgnoreCase("1"))
                    donationFilterSort.orderByDonation = "DESC";
                if (llNameAlpAZ.getTag().toString().equalsIgnoreCase("1"))
                    donationFilterSort.orderByAlphabetically = "ASC";
                if (llNameAlpZA.getTag().toString().equalsIgnoreCase("1"))
                    donationFilterSort.orderByAlphabetically = "DESC";
                if (llDateAsc.getTag().toString().equalsIgnoreCase("1"))
                    donationFilterSort.orderByDate = "ASC";
                if (llDateDesc.getTag().toString().equalsIgnoreCase("1"))
                    donationFilterSort.orderByDate = "DESC";
                // Both toggles checked gives 0, only "sent" gives 2 and only "not sent" gives 1;
                // the toggle listeners keep at least one checked.
                if (llSent.getTag().toString().equalsIgnoreCase("1")
                        && llNotSent.getTag().toString().equalsIgnoreCase("1"))
                    donationFilterSort.shortOutSent = 0;
                else if (llSent.getTag().toString().equalsIgnoreCase("1"))
                    donationFilterSort.shortOutSent = 2;
                else if (llNotSent.getTag().toString().equalsIgnoreCase("1"))
                    donationFilterSort.shortOutSent = 1;
                // Rejects a minimum above the maximum, for example min 50 with max 20; the message
                // is shown and the dialog stays open. A blank maximum (-1) skips this check.
                if (donationFilterSort.minAmount > -1 && donationFilterSort.maxAmount > -1
                        && donationFilterSort.minAmount > donationFilterSort.maxAmount) {
                    etMinAmount.requestFocus();
                    showDialogMessageOKSO("", getResources().getString(R.string.error_PleaseenterMaxPrice));
                    return;
                }
                // A full reload: the count is reset, the search text cleared so the search watcher
                // returns to the full list, the rows and scroll state reset, and the page loaded
                // with isToFilter true so these settings are saved.
                totalItemCount = 0;
                searchEditText.setText("");
                allTransactions.clear();
                endlessScrollListener.resetState();
                loadPage(0, donationFilterSort, true);
                filterDialog.dismiss();
            }
        });

        etNumberofDays.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enforces the day rules: "0" becomes blank and anything above maxDays becomes
                // maxDays, so "150" turns into "99". Each setText runs this watcher again, and the
                // second pass leaves the corrected text alone. Text that fails to parse keeps val
                // at 0 and is left unchanged.
                int val = 0;
                String maxDaysStr = s.toString();
                if (null != maxDaysStr && !maxDaysStr.equalsIgnoreCase("")) {
                    if (maxDaysStr.equalsIgnoreCase("0"))
                        etNumberofDays.setText("");
                    else {
                        try {
                            val = Integer.parseInt(maxDaysStr);
                        } catch (Exception e) {
                        }
                        if (val > maxDays) {
                            etNumberofDays.setText(maxDays + "");
                            etNumberofDays.setSelection(etNumberofDays.getText().length());
                        }
                    }
                }
                // Moves the cursor to the end after any rewrite.
                etNumberofDays.setSelection(etNumberofDays.getText().length());
            }
        });
        // Keeps the minimum amount to at most two decimals and at most Limits.maxAmount. For
        // example, "12.345" becomes 12.34. A value over the cap is replaced by the last accepted
        // text.
        etMinAmount.addTextChangedListener(new TextWatcher() {
            String lastValidNumber = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                double val = 0;
                String valStr = s.toString();
                if (valStr != null && !valStr.equalsIgnoreCase("")) {
                    // A lone "." is replaced by "0", and the remembered value is cleared.
                    if (valStr.equalsIgnoreCase(".")) {
                        valStr = "";
                        etMinAmount.setText("0");
                        lastValidNumber = "";
                    } else {
                        try {
                            val = Double.parseDouble(valStr);
                        } catch (Exception ex) {
                        }
                    }
                    // "0.00" and "00" also collapse to "0".
                    if (valStr.equalsIgnoreCase("0.00") || valStr.equalsIgnoreCase("00")) {
                        valStr = "";
                        etMinAmount.setText("0");
                        lastValidNumber = "";
                    }
                    if (valStr.contains(".")) {
                        String replacement = ",";
                        // The dot is swapped for a comma before splitting because String.split
                        // takes a regular expression, in which "." matches any character.
                        String[] spltStr = valStr.replace(".", replacement).split(replacement);
                        if (spltStr.length > 1 && spltStr[1].length() > 2) {
                            // For example "12.345" splits into "12" and "345" and is parsed as
                            // 12.34. Because the text is rebuilt from a double, "5.105" becomes
                            // "5.1".
                            val = Double.parseDouble(spltStr[0] + "." + spltStr[1].substring(0, 2));
                            etMinAmount.setText(val + "");
                            etMinAmount.setSelection(etMinAmount.getText().length());
                        }
                    }
                    // Over the cap, the field is reset to the last accepted text; that setText
                    // runs the watcher again, which accepts the restored value.
                    if (val > Limits.maxAmount) {
                        etMinAmount.setText(lastValidNumber);
                        etMinAmount.setSelection(etMinAmount.getText().length());
                    } else
                        lastValidNumber = valStr;
                } else
                    lastValidNumber = "";
                etMinAmount.setSelection(etMinAmount.getText().length());
            }
        });
        // Same rules as the minimum, except that "." and the zero forms clear the field to blank,
        // which Apply reads as no maximum (-1).
        etMaxAmount.addTextChangedListener(new TextWatcher() {
            String lastValidNumber = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                double val = 0;
                String valStr = s.toString();
                if (valStr != null && !valStr.equalsIgnoreCase("")) {
                    if (valStr.equalsIgnoreCase(".")) {
                        valStr = "";
                        etMaxAmount.setText("");
                        lastValidNumber = "";
                    } else {
                        try {
                            val = Double.parseDouble(valStr);
                        } catch (Exception ex) {
                        }
                    }
                    if (valStr.equalsIgnoreCase("0.00") || valStr.equalsIgnoreCase("00")) {
                        valStr = "";
                        etMaxAmount.setText("");
                        lastValidNumber = "";
                    }
                    if (valStr.contains(".")) {
                        String replacement = ",";
                        String[] spltStr = valStr.replace(".", replacement).split(replacement);
                        if (spltStr.length > 1 && spltStr[1].length() > 2) {
                            val = Double.parseDouble(spltStr[0] + "." + spltStr[1].substring(0, 2));
                            etMaxAmount.setText(val + "");
                            etMaxAmount.setSelection(etMaxAmount.getText().length());
                        }
                    }
                    if (val > Limits.maxAmount) {
                        etMaxAmount.setText(lastValidNumber);
                        etMaxAmount.setSelection(etMaxAmount.getText().length());
                    } else
                        lastValidNumber = valStr;
                } else
                    lastValidNumber = "";
                etMaxAmount.setSelection(etMaxAmount.getText().length());
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, and again from initializesSO.
        isHomeActivitySH();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The screen is rebuilt only while isDonation is set; initializesSO clears that flag, so a
        // plain resume keeps the current list and scroll position.
        if (SwiperAppUtils.isDonation) {
            initializesSO();
        }
        super.onResume();
        // When isSignatureRequired is set, focus returns to the search box with the cursor at the
        // end, then the flag is cleared so this runs once.
        if (SwiperAppUtils.isSignatureRequired && null != searchEditText) {
            searchEditText.setSelected(true);
            searchEditText.setSelection(searchEditText.getText().length());
            SwiperAppUtils.isSignatureRequired = false;
        }
    }

    /**
     * Loading is started from initializesSO instead of here.
     */
    @Override
    public void loadDataSO() {
    }

    @Override
    public void initializesSO() {
        // Builds the list screen from scratch and starts the first load. It can run on more than
        // one resume, so it resets shared state first.
        ShoutoutVidoAudioPlayActivity.thumbnailBytes = null;
        isSubScreenOpen = false;
        SwiperAppUtils.maxPinLength = 6;
        SwiperAppUtils.isDonation = false;
        reloadOnResume = false;
        // The new search box below starts empty, so no search is active.
        isSearchActive = false;

        // Add header menu
        middleMenu.removeAllViews();
        middleMenu.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        isHomeActivitySH();
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing dashboard in the task and closes
                // the activities above it.
                Intent intent = new Intent(ShoutoutHomeActivity.this, DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        filterListMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilterPopup();
            }
        });

        listContainer = new LinearLayout(this);
        // The list layout is inflated and the list, search box and clear button are looked up
        // inside it.
        listContainer = (LinearLayout) layoutInflater.inflate(R.layout.layout_shoutout_list, null);
        middleMenu.addView((View) listContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView = (RecyclerView) ((View) listContainer).findViewById(R.id.recyclerViewFundraisers);
        searchEditText = (EditText) ((View) listContainer).findViewById(R.id.etSearchList);
        clearSearchButton = (ImageView) ((View) listContainer).findViewById(R.id.ivClear);

        searchEditText.setTypeface(SwiperAppUtils.boldFont);
        // The clear button empties the search, shows the full list and hides the keyboard.
        clearSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                transactionAdapter.refreshListView(allTransactions);
                isSearchActive = false;
                hideKeyboardSO(searchEditText);
            }
        });
        searchEditText.setText("");
        searchEditText.setSelection(0);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter or the search key hides the keyboard and is consumed. With one or two
                // characters a server search runs at once, while longer text has already been
                // handled by the text watcher.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    if (searchEditText.getText().toString().length() > 0
                            && (searchEditText.getText().toString().length() < 3)) {
                        isSearchActive = true;
                        filteredTransactions.clear();
                        filteredTotalItemCount = 0;
                        endlessScrollListener.resetState();
                        DonationFilterSort donationFilterSort = new DonationFilterSort();
                        donationFilterSort.setShoutoutFilterSortObj(SwiperAppUtils.donationFilterSort);
                        donationFilterSort.searchName = searchEditText.getText().toString();
                        loadPage(0, donationFilterSort, true);
                    }
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the known total equals the rows held, for example 40 of 40, searching
                // filters locally by a case-insensitive name match. Otherwise, for example 50 of
                // 100, three or more characters start a server search and one or two characters
                // show the full list.
                boolean isAllLocalFilterList = totalItemCount > 0 && totalItemCount == allTransactions.size();
                if (!s.toString().equals("")) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    if (s.toString().length() <= 2 && isAllLocalFilterList == false) {
                    } else {
                        // Switches to the filtered list as soon as the text qualifies; the block
                        // below then refills it.
                        transactionAdapter.refreshListView(filteredTransactions);
                        isSearchActive = true;
                    }
                } else {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                }
                if (s.toString().equals("")) {
                    // Empty text always returns to the full list.
                    transactionAdapter.refreshListView(allTransactions);
                    isSearchActive = false;
                } else {
                    String search = s.toString().toLowerCase();
                    if (isAllLocalFilterList) {
                        filteredTransactions.clear();
                        // Local match uses contains on the lower-cased full name, so "an" matches
                        // "Dana".
                        for (int x = 0; x < allTransactions.size(); x++) {
                            if (allTransactions.get(x).getFullName().toLowerCase().contains(search)) {
                                filteredTransactions.add(allTransactions.get(x));
                            }
                        }
                        transactionAdapter.refreshListView(filteredTransactions);
                        isSearchActive = true;
                    } else {
                        if (search.length() > 2) {
                            isSearchActive = true;
                            // A new server search empties the old results and scroll state before
                            // the first page is requested.
                            filteredTransactions.clear();
                            endlessScrollListener.resetState();
                            filteredTotalItemCount = 0;
                            DonationFilterSort donationFilterSort = new DonationFilterSort();
                            donationFilterSort.setShoutoutFilterSortObj(SwiperAppUtils.donationFilterSort);
                            donationFilterSort.searchName = searchEditText.getText().toString();
                            loadPage(0, donationFilterSort, true);
                        } else {
                            transactionAdapter.refreshListView(allTransactions);
                            isSearchActive = false;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Fresh lists are created on every call, and the adapter below is built on the new
        // allTransactions.
        allTransactions = new ArrayList<>();
        filteredTransactions = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Once every row is held no more pages are requested. Otherwise the global
                // settings are used with isToFilter false, so a request is made only if more rows
                // exist and nothing is saved again.
                if (totalItemCount > 0 && totalItemCount == allTransactions.size()) {
                } else {
                    loadPage(page, SwiperAppUtils.donationFilterSort, false);
                }
            }
        };
        transactionAdapter = new ShoutoutAdapter(allTransactions);
        recyclerView.setAdapter(transactionAdapter);
        // Resets the listener's paging state before it is attached, so it starts from the first
        // page.
        endlessScrollListener.resetState();
        recyclerView.addOnScrollListener(endlessScrollListener);

        // The first load forces a request, since isToFilter is true while the counts are zero, and
        // saves the current global settings again.
        totalItemCount = 0;
        allTransactions.clear();
        loadPage(0, SwiperAppUtils.donationFilterSort, true);

        recyclerView.addOnItemTouchListener(new ShoutoutRecyclerTouchListener(getApplicationContext(), recyclerView, new ShoutoutItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Picks the row from the list the adapter currently shows, so positions line up
                // with what was tapped.
                final ShoutoutTransactionObj shoutoutTransactionObj = (isSearchActive ? filteredTransactions : allTransactions).get(position);
                Intent intent = new Intent(ShoutoutHomeActivity.this, ShoutoutTransactionDetailActivity.class);
                // The detail screen receives a copy of the row through
                // SwiperAppUtils.shoutoutTransaction instead of through the intent.
                SwiperAppUtils.shoutoutTransaction = new ShoutoutTransactionObj();
                SwiperAppUtils.shoutoutTransaction.setValues(shoutoutTransactionObj);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Row callbacks carrying the row view and its adapter position.
     */
    public static interface ShoutoutItemClickListener {

        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    /**
     * Turns touches on the RecyclerView into row tap and long-press callbacks by means of a
     * GestureDetector.
     */
    public static class ShoutoutRecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        public GestureDetector gestureDetector;
        public ShoutoutItemClickListener itemClickListener;

        public ShoutoutRecyclerTouchListener(Context context, final RecyclerView recyclerView, final ShoutoutItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true for the tap-up
                    // event, which is what fires onClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Finds the row under the press point and reports its adapter position.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && itemClickListener != null) {
                        itemClickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // A touch with no row under it is ignored. Returning false never claims the gesture,
            // so scrolling and the rows' own touch handling keep working.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && itemClickListener != null && gestureDetector.onTouchEvent(e)) {
                itemClickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
