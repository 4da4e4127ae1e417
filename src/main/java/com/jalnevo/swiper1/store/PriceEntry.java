/*
 * Runs an Android screen for adding or editing one product price. The price is either fixed, with
 * an optional tax-deductible value, or open, given as a minimum and a maximum. initializes reads
 * the price and product from the launching intent and picks the mode from the sign of untPrice,
 * then hands off to showPriceEntry, which inflates the entry cell, wires its listeners and calls
 * populateViews to fill it. PriceTextWatcher keeps price1Value to price3Value in step with the
 * typed text, and the date pickers with showDateInView keep selectedStartDate, selectedEndDate and
 * endDateText in step with the date rows. Saving validates the form, writes it into priceObject,
 * stores it through ProductPriceTable.updatePrice, sets two static flags and closes the screen.
 */
package com.jalnevo.swiper1.store;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.MultiPriceObject;
import com.jalnevo.swiper1.objects.TransactionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.SwiperAppUtils;
import app.Limits;
import app.database.ProductPriceTable;
import app.database.ProductStoreDao;

/**
 * Builds on BaseMenuActivity, whose shared views (btnBack, bodyLayout, mainScrollView,
 * saveButtonLayout and others) this screen hides, shows or refills rather than defining its own
 * root layout.
 */
public class PriceEntry extends BaseMenuActivity
{
    /**
     * Root inflated from store_prices_entry; it replaces everything that was in bodyLayout.
     */
    public LinearLayout priceListLayout;
    public LinearLayout priceListLayoutHolder;
    public LinearLayout newPriceLayout;
    /**
     * Numeric mirrors of the three price fields, written by PriceTextWatcher on each edit and read
     * by the Enter/Done/Next listeners when they rewrite a field in two-decimal form.
     */
    public Double price1Value=0.00, price2Value=0.00, price3Value=0.00;
    public LinearLayout startDateLayout,endDateLayout,savePriceLayout, saveChangesLayout2;
    public TextView itemNameLabel,priceLabel,price1Label,price2Label,price3Label;
    public TextView itemNameNote,priceLabelNote,skuLabel;
    public EditText itemNameField,priceLabelField,price1Field,price2Field,price3Field,skuField;
    /**
     * currentLayout is the container the form was last placed in, so a later showPriceEntry call
     * can empty it before adding a new cell.
     */
    public LinearLayout currentLayout,price2Layout,price3Layout;
    /**
     * Replaced by a fresh object on every showPriceEntry call; the save handler writes the form
     * into it and passes it to updatePrice.
     */
    public MultiPriceObject priceObject=null;
    /**
     * Product from the intent; its isOpenFields flag, set in initializes, switches the form
     * between fixed pricing and min/max pricing.
     */
    public TransactionItem storeProduct;
    public Button cancelButton;
    /**
     * All three start as today passed through getDateWithFormat. currentDate is the lower bound
     * for both pickers. selectedEndDate is set back to today whenever the end date is cleared, so
     * it describes a real end date only while endDateText is non-empty.
     */
    public Date selectedStartDate=SwiperAppUtils.getDateWithFormat(new Date()), selectedEndDate=SwiperAppUtils.getDateWithFormat(new Date()), currentDate=SwiperAppUtils.getDateWithFormat(new Date());

    {
        // instance is created but not kept
        new ProductStoreDao();
    }

    /**
     * Price store; the save handler hands the edited priceObject to its updatePrice.
     */
    public ProductPriceTable priceManager =new ProductPriceTable();
    /**
     * Text of the shown end date, or empty when none is set; showDateInView fills it, and the
     * remove control and the empty-end-date branch clear it.
     */
    public String endDateText="";

    /**
     * Does nothing; the screen's data comes from the intent extras read in initializes.
     */
    @Override
    public void loadData() { }

    /**
     * Sets up the screen from the intent and builds the form. Mode rule: a passed price whose
     * untPrice is below zero opens in min/max mode, and anything else opens in fixed mode.
     */
    @Override
    public void initializes()
    {
        subTitleLayout.setVisibility(View.GONE);
        subTitleView.setText(getResources().getString(R.string.addPricetitle));

        // Back simply closes the screen; the cancel button reuses this handler through
        // performClick.
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

        if (getIntent().getExtras()!=null){

            // Intent values are taken only while the fields are still null, so values already set
            // are kept.
            if(priceObject==null){
                priceObject = (MultiPriceObject)getIntent().getExtras().get("storeProductPrice");
            }

            if(storeProduct==null){
                storeProduct = (TransactionItem)getIntent().getExtras().get("storeProduct");
            }

            // A negative untPrice is the open-price marker: the save handler stores -1 there in
            // min/max mode, so a price saved that way reopens in that mode.
            if(priceObject!=null && priceObject.untPrice<0){
                storeProduct.isOpenFields = true;
            }
            else{
                storeProduct.isOpenFields = false;
            }

            long productPriceId = priceObject != null ? priceObject.productId : 0;
        }

        // Hides the shared middle and save-changes areas and shows the scroll view on a gray
        // backdrop, leaving the body to this form alone.
        btnBack.setVisibility(View.VISIBLE);
        saveChangesLayout.setVisibility(View.GONE);
        mainScrollView.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.GONE);
        slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));
        mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);

        // Inflated with no parent, so the MATCH_PARENT params given to addView decide its size.
        priceListLayout = (LinearLayout)layoutInflater.inflate(R.layout.store_prices_entry, null);
        bodyLayout.removeAllViews();
        bodyLayout.addView(priceListLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));



        priceListLayoutHolder = (LinearLayout)priceListLayout.findViewById(R.id.llPriceList);
        newPriceLayout = (LinearLayout)priceListLayout.findViewById(R.id.llNewPrice);
        // The list holder stays hidden; only the single-entry form in llNewPrice is shown.
        priceListLayoutHolder.setVisibility(View.GONE);

        boolean showPriceList = storeProduct.isOpenPrice;
        // Emptied first so the cell added by showPriceEntry is the container's only child.
        newPriceLayout.removeAllViews();
        showPriceEntry(newPriceLayout, priceObject, true);

        // The shared save button only closes the screen; the actual save is done by the form's own
        // save control, wired in showPriceEntry.
        saveButtonLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

    /**
     * Builds the entry form inside layout from priceObj. Order matters here: views are looked up,
     * the text watchers are attached, and only then does populateViews fill the fields, so every
     * loaded amount passes through PriceTextWatcher and lands in the matching price mirror.
     */
    public final void showPriceEntry(LinearLayout layout, MultiPriceObject priceObj, boolean showPriceListAfter)
    {
        // Clears the first two mirrors before the form is refilled; the watchers set them again
        // from whatever text populateViews writes.
        price1Value = 0.00;
        price2Value = 0.00;

        // A new MultiPriceObject is filled from priceObj through addPrice; the save handler edits
        // this new object, not priceObj.
        priceObject = new MultiPriceObject();
        priceObject.addPrice(priceObj);

        // On the first call currentLayout is null; on later calls the previous form is removed so
        // only one cell remains.
        if(currentLayout!=null)
        {
            currentLayout.removeAllViews();
        }

        currentLayout = layout;
        layout.setVisibility(View.VISIBLE);
        // Inflated with no parent; addView gives it full width and the height of its content.
        LinearLayout priceCellHolder = (LinearLayout)layoutInflater.inflate(R.layout.store_price_entry_cell, null);
        layout.addView(priceCellHolder,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        itemNameLabel = (TextView) priceCellHolder.findViewById(R.id.tvMlPriceItemName);
        itemNameNote = (TextView) priceCellHolder.findViewById(R.id.tvMlPriceItemNameNote);
        itemNameField = (EditText) priceCellHolder.findViewById(R.id.etMlPriceItemName);
        priceLabel = (TextView) priceCellHolder.findViewById(R.id.tvMlPriceLabel);
        priceLabelNote = (TextView) priceCellHolder.findViewById(R.id.tvMlPriceLabelNote);
        priceLabelField = (EditText) priceCellHolder.findViewById(R.id.etMlPriceLabel);
        price1Label = (TextView) priceCellHolder.findViewById(R.id.tvMlPrice1);
        price1Field = (EditText) priceCellHolder.findViewById(R.id.etMlPrice1);
        price2Layout = (LinearLayout) priceCellHolder.findViewById(R.id.llMlPrice2);
        price2Label = (TextView) priceCellHolder.findViewById(R.id.tvMlPrice2);
        price2Field = (EditText) priceCellHolder.findViewById(R.id.etMlPrice2);
        price3Layout = (LinearLayout) priceCellHolder.findViewById(R.id.llMlPrice3);
        price3Label = (TextView) priceCellHolder.findViewById(R.id.tvMlPrice3);
        price3Field = (EditText) priceCellHolder.findViewById(R.id.etMlPrice3);
        LinearLayout skuLayout = (LinearLayout)priceCellHolder.findViewById(R.id.llMlSku);
        skuLabel = (TextView) priceCellHolder.findViewById(R.id.tvMlSku);
        skuField = (EditText) priceCellHolder.findViewById(R.id.etMlSku);
        startDateLayout = (LinearLayout)priceCellHolder.findViewById(R.id.llMlStartDate);
        endDateLayout = (LinearLayout)priceCellHolder.findViewById(R.id.llMlEndDate);
        saveChangesLayout2 = (LinearLayout)priceCellHolder.findViewById(R.id.llsavechangesPrice);
        saveChangesLayout2.setVisibility(View.VISIBLE);
        savePriceLayout = (LinearLayout)priceCellHolder.findViewById(R.id.llbtnSavePrice);
        cancelButton = (Button)priceCellHolder.findViewById(R.id.btnCancelPrice);

        // Passes skuField to SwiperAppUtils.getFilterProductName with Limits.skuMaxLength and the
        // "sku" key.
        SwiperAppUtils.getFilterProductName(skuField, Limits.skuMaxLength, "sku");

        // Each price field gets its own watcher; PriceTextWatcher chooses which mirror to update
        // from the watched view's id.
        price1Field.addTextChangedListener(new PriceTextWatcher(price1Field));
        price3Field.addTextChangedListener(new PriceTextWatcher(price3Field));
        price2Field.addTextChangedListener(new PriceTextWatcher(price2Field));

        price1Field.setHint(SwiperAppUtils.currencySymbol);
        price2Field.setHint(SwiperAppUtils.currencySymbol);
        price3Field.setHint(SwiperAppUtils.currencySymbol);

        // Runs after the watchers are attached, so the amounts it writes reach price1Value to
        // price3Value.
        populateViews();

        // On Enter, Done or Next, rewrites a non-empty first price field from price1Value in
        // two-decimal form and moves the cursor to the end. Returning false leaves the key or IME
        // action to its default handling, so focus still moves on.
        price1Field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE  || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if(price1Field.getText()==null || price1Field.getText().toString().length()<=0)
                    {
                        return false;
                    }
                    price1Field.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(price1Value));
                    price1Field.setSelection(price1Field.getText().length());
                }
                return false;
            }
        });

        price2Label.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE  || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if(price2Label.getText()==null || price2Label.getText().toString().length()<=0)
                    {
                        return false;
                    }
                    EditText priceEdit = (EditText) v;
                    priceEdit.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(price2Value));
                    priceEdit.setSelection(priceEdit.getText().length());
                }
                return false;
            }
        });

        // Open mode uses all three fields as minimum, maximum and tax-deductible value. Fixed mode
        // uses field one as the required price, marked with the mandatory star, and field two as
        // the tax-deductible value.
        if(storeProduct.isOpenFields) {
            price3Label.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (price3Label.getText() == null || price3Label.getText().toString().length() <= 0) {
                            return false;
                        }
                        EditText priceEdit = (EditText) v;
                        priceEdit.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price3Value));
                        priceEdit.setSelection(priceEdit.getText().length());
                    }
                    return false;
                }
            });

            price1Label.setText(getResources().getString(R.string.minAmount) +" ("+SwiperAppUtils.currencySymbol+")");
            price2Label.setText(getResources().getString(R.string.maxAmount) +" ("+SwiperAppUtils.currencySymbol+")");
            price3Label.setText(getResources().getString(R.string.textFMR) +" ("+SwiperAppUtils.currencySymbol+")");
        }
        else {
            price1Label.setText(getResources().getString(R.string.price) +" ("+SwiperAppUtils.currencySymbol+")" +getResources().getString(R.string.mandatorystar));
            price2Label.setText(getResources().getString(R.string.textFMR) +" ("+SwiperAppUtils.currencySymbol+")");
        }


        // Leaving the SKU field with Enter, Done or Next rewrites every non-empty price field from
        // its mirror. The third field is rewritten only in open mode, where it is in use.
        skuField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE  || actionId == EditorInfo.IME_ACTION_NEXT) {

                    if(price1Field.getText()!=null && price1Field.getText().toString().length()>0) {
                        price1Field.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price1Value));
                        price1Field.setSelection(price1Field.getText().length());
                    }

                    if(price2Field.getText()!=null && price2Field.getText().toString().length()>0) {
                        price2Field.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price2Value));
                        price2Field.setSelection(price2Field.getText().length());
                    }

                    if(storeProduct.isOpenFields && price3Field.getText()!=null && price3Field.getText().toString().length()>0) {
                        price3Field.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price3Value));
                        price3Field.setSelection(price3Field.getText().length());
                    }
                }
                return false;
            }
        });

        // The tags tell showDatePicker and showDateInView which date a row holds; any tag other
        // than "startDate" is treated as the end row.
        startDateLayout.setTag("startDate");
        // The whole start row opens the picker, and because the listener sits on the tagged row
        // itself, it can be passed straight through.
        startDateLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                showDatePicker(arg0);

            }
        });

        //remove end date
        ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(1)).setOnClickListener(new View.OnClickListener(){

            // Clears the shown end date, hides this remove control, and resets selectedEndDate and
            // endDateText, so the save handler stores an empty end date.
            @Override
            public void onClick(View arg0) {
                ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0)).setText("");
                ((TextView) ((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(1)).setVisibility(View.GONE);

                selectedEndDate = SwiperAppUtils.getDateWithFormat(new Date());
                endDateText="";
            }
        });


        // Tagged so that showDatePicker and showDateInView treat this row as the end date.
        endDateLayout.setTag("endDate");
        ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {

                // This listener sits on the inner date text, so the handler climbs two parents
                // back to the tagged end row before opening the picker.
                showDatePicker((LinearLayout)(((LinearLayout)arg0.getParent()).getParent()));

            }
        });

        //heres starts date and end date
        if(!priceObject.startDate.equalsIgnoreCase("")) {
            // Stored dates use the same MM/dd/yyyy text that showDateInView writes. If parsing
            // fails, the stack trace is printed, selectedStartDate stays today, and the row is not
            // filled.
            try {
                Date showDate = new SimpleDateFormat("MM/dd/yyyy").parse(priceObject.startDate);
                selectedStartDate = showDate;
                showDateInView(startDateLayout, showDate);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

        }
        else {
            // With no stored start date the row shows today, which matches the default of
            // selectedStartDate.
            showDateInView(startDateLayout, selectedStartDate);
        }

        // The end date is parsed the same way; on failure selectedEndDate and the row are left as
        // they are.
        if(!priceObject.endDate.equalsIgnoreCase("")) {
            try {
                Date showDate = new SimpleDateFormat("MM/dd/yyyy").parse(priceObject.endDate);
                selectedEndDate=showDate;
                showDateInView(endDateLayout, showDate);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

        }
        else{
            // With no stored end date, the row is blanked, its remove control is hidden and
            // endDateText is emptied, so the date counts as unset.
            selectedEndDate = SwiperAppUtils.getDateWithFormat(new Date());
            endDateText="";
            ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0)).setText("");
            ((TextView) ((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(1)).setVisibility(View.GONE);
        }


        ((TextView) savePriceLayout.getChildAt(0)).setText(getResources().getString(R.string.saveTexts));
        ((TextView) savePriceLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);

        cancelButton.setTypeface(SwiperAppUtils.regularFont);
        // Cancel goes through the back button so both exits share one handler.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnBack.performClick();
            }
        });




        // Validates the form, then writes it into priceObject and stores it. The checks run in
        // order and stop at the first failure: item name empty, item name of one character or less
        // after trimming, start date empty. For example, a name of "A" passes the first check but
        // fails the second.
        savePriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Date rows keep their value text at child 0 of child 1, the same place
                // showDateInView writes.
                TextView tvStartDateValue = ((TextView) ((LinearLayout) startDateLayout.getChildAt(1)).getChildAt(0));
                TextView tvEndDateValue = ((TextView) ((LinearLayout) endDateLayout.getChildAt(1)).getChildAt(0));

                if (itemNameField.getText().toString().trim().equalsIgnoreCase("")) {
                    itemNameField.requestFocus();
                    showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterPriceItemName));
                } else if (itemNameField.getText().toString().trim().length() <= 1) {
                    itemNameField.requestFocus();
                    showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterthevalidItemName));
                } else if (tvStartDateValue != null && tvStartDateValue.getText().toString().equalsIgnoreCase("")) {
                    showDialogMessageOK("", getResources().getString(R.string.error_PleaseSelectSDate));
                } else {
                    // Fixed mode requires a price; every other field is optional.
                    if(!storeProduct.isOpenFields)
                    {
                        if (price1Field.getText().toString().trim().equalsIgnoreCase("")) {
                            price1Field.requestFocus();
                            showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterPrice));
                        } else {
                            // Saving reads the field text, not price1Value. A lone "." counts as
                            // empty, here and in the fields below.
                            double itemPrice = (price1Field.getText().toString().equalsIgnoreCase("") || price1Field.getText().toString().equalsIgnoreCase(".")) ? 0 : Double.parseDouble(price1Field.getText().toString());

                            // Blank label and name fields are stored as empty strings; other
                            // values are trimmed.
                            String priceLabel = priceLabelField.getText().toString().equalsIgnoreCase("") ? "" : priceLabelField.getText().toString().trim();
                            String priceItemName = itemNameField.getText().toString().equalsIgnoreCase("") ? "" : itemNameField.getText().toString().trim();

                            // In fixed mode the second field holds the tax-deductible value; a
                            // blank field or a lone point stores 0.
                            if(!price2Field.getText().toString().equalsIgnoreCase("") && !price2Field.getText().toString().equalsIgnoreCase("."))
                                priceObject.taxDeductibleFMV = Double.parseDouble(price2Field.getText().toString());
                            else
                                priceObject.taxDeductibleFMV=0;

                            if(!skuField.getText().toString().equalsIgnoreCase(""))
                                priceObject.sku = skuField.getText().toString().trim();
                            else
                                priceObject.sku =skuField.getText().toString();

                            // startDate is overwritten only when the row has text, which the
                            // validation above already requires.
                            if(!tvStartDateValue.getText().toString().equalsIgnoreCase(""))
                                priceObject.startDate = tvStartDateValue.getText().toString();

                            // The end date is stored exactly as shown, or set to empty when none
                            // is set.
                            if(!tvEndDateValue.getText().toString().equalsIgnoreCase(""))
                                priceObject.endDate = tvEndDateValue.getText().toString();
                            else
                                priceObject.endDate = "";

                            // A non-negative untPrice makes the price reopen in fixed mode.
                            priceObject.untPrice = itemPrice;
                            priceObject.PriceLabel= priceLabel;
                            priceObject.itemName= priceItemName;

                            // The price is stored and the static flags are set before the screen
                            // closes.
                            priceManager.updatePrice(priceObject);

                            Manualcapturetocart.pricesChanged = true;
                            SwiperAppUtils.isEmailReceipt = true;

                            finish();
                        }
                    }
                    else
                    {
                        // -1 in untPrice is the open-price marker that initializes reads back as
                        // isOpenFields.
                        priceObject.untPrice = -1;
                        String priceLabel = priceLabelField.getText().toString().equalsIgnoreCase("") ? "" : priceLabelField.getText().toString().trim();
                        String priceItemName = itemNameField.getText().toString().equalsIgnoreCase("") ? "" : itemNameField.getText().toString().trim();

                        // A blank field or a lone point stores -1 in minPrice or maxPrice, meaning
                        // no bound; populateViews and the check below both treat -1 as unset.
                        if(!price1Field.getText().toString().equalsIgnoreCase("") && !price1Field.getText().toString().equalsIgnoreCase("."))
                            priceObject.minPrice = Double.parseDouble(price1Field.getText().toString());
                        else
                            priceObject.minPrice = -1;

                        if(!price2Field.getText().toString().equalsIgnoreCase("") && !price2Field.getText().toString().equalsIgnoreCase("."))
                            priceObject.maxPrice = Double.parseDouble(price2Field.getText().toString());
                        else
                            priceObject.maxPrice = -1;

                        if(!price3Field.getText().toString().equalsIgnoreCase("") && !price3Field.getText().toString().equalsIgnoreCase("."))
                            priceObject.taxDeductibleFMV = Double.parseDouble(price3Field.getText().toString());
                        else
                            priceObject.taxDeductibleFMV=0;

                        if(!skuField.getText().toString().equalsIgnoreCase(""))
                            priceObject.sku = skuField.getText().toString().trim();
                        else
                            priceObject.sku ="";

                        if(!tvStartDateValue.getText().toString().equalsIgnoreCase(""))
                            priceObject.startDate = tvStartDateValue.getText().toString();

                        if(!tvEndDateValue.getText().toString().equalsIgnoreCase(""))
                            priceObject.endDate = tvEndDateValue.getText().toString();
                        else
                            priceObject.endDate = "";

                        // Bounds are compared only when both are given. Min 10 with max 5 fails
                        // and moves focus to the maximum field, while min 10 with no max (-1)
                        // passes.
                        if(priceObject.minPrice >-1 && priceObject.maxPrice > -1  && priceObject.minPrice  > priceObject.maxPrice)
                        {
                            price2Field.requestFocus();
                            showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterMaxPrice));
                        }
                        else
                        {
                            priceObject.PriceLabel = priceLabel;
                            priceObject.itemName = priceItemName;

                            // Stores the open price the same way fixed mode does.
                            priceManager.updatePrice(priceObject);
                            Manualcapturetocart.pricesChanged = true;
                            SwiperAppUtils.isEmailReceipt = true;

                            finish();
                        }
                    }


                }
            }
        });


    }

    /**
     * Keeps price1Value, price2Value or price3Value in step with one price field after each edit.
     * For each field it parses the text, resets negative or "00" input, cuts any fraction longer
     * than two digits, and clamps the value at Limits.maxAmount; the three cases differ only in
     * which mirror they write.
     */
    public class PriceTextWatcher implements TextWatcher {

        /**
         * The field this watcher serves; its id picks the case in afterTextChanged.
         */
        public View watchedView;

        public PriceTextWatcher(View view) {
            this.watchedView = view;
        }

        /**
         * Runs after every change to the watched field, including the changes its own setText
         * calls make.
         */
        public void afterTextChanged(Editable s) {
            EditText inputEdit;
            String amount_ = s.toString();

            switch (watchedView.getId()) {
                case R.id.etMlPrice1:

                    // Empty text means zero. A lone "." is not parsed, so the mirror keeps its
                    // previous value.
                    if (amount_ == null || amount_.equalsIgnoreCase(""))
                        price1Value = 0.0;
                    else {
                        if (!amount_.equalsIgnoreCase("."))
                            price1Value = Double.parseDouble(amount_);

                        // Resets the mirror and the local text copy when the parsed value is
                        // negative and the text is none of "0", "0.", "0.0", or when the text is
                        // exactly "00". Clearing the local copy skips the trimming step below; the
                        // field's own text is left unchanged.
                        if ((price1Value < 0) && (!amount_.equalsIgnoreCase("0") && !amount_.equalsIgnoreCase("0.") && !amount_.equalsIgnoreCase("0.0") ) || amount_.equalsIgnoreCase("00")) {
                            price1Value = 0.0;
                            amount_ = "";
                        }

                        // Trims the fraction to two digits by splitting at the point. For example,
                        // "12.345" splits into "12" and "345" and becomes 12.34, while ".567" has
                        // an empty whole part and becomes 0.56. The point is first swapped for a
                        // comma because split takes a regular expression, in which "." matches any
                        // character.
                        if (amount_.contains(".")) {
                            String str = amount_.replace(".", ",");
                            String[] strs = str.split(",");

                            if (strs.length > 1) {
                                if (strs[1] != null) {
                                    if (strs[1].length() > 2) {
                                        String afterPoint=strs[0];

                                        if(afterPoint != null && !afterPoint.equalsIgnoreCase("")){
                                            afterPoint = afterPoint + "." + strs[1].substring(0, 2);
                                        }
                                        else{
                                            afterPoint = "0." + strs[1].substring(0, 2);
                                        }

                                        price1Value = Double.parseDouble(afterPoint);

                                        inputEdit = (EditText) watchedView;
                                        // setText calls this watcher again with the trimmed text
                                        // before the cursor is moved to the end.
                                        inputEdit.setText("" + price1Value);
                                        inputEdit.setSelection(inputEdit.getText().length());
                                    }
                                }
                            }
                        }

                        // Values above Limits.maxAmount are clamped to it, and the field is
                        // rewritten with two decimals.
                        if (price1Value > Limits.maxAmount) {
                            price1Value = Limits.maxAmount;
                            inputEdit = (EditText) watchedView;
                            inputEdit.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price1Value));
                            inputEdit.setSelection(inputEdit.getText().length());
                        }
                    }
                    break;
                // Follows the same steps as the first case, writing price2Value.
                case R.id.etMlPrice2:
                    if (amount_ == null || amount_.equalsIgnoreCase(""))
                        price2Value = 0.0;
                    else {
                        if (!amount_.equalsIgnoreCase("."))
                            price2Value = Double.parseDouble(amount_);

                        if ((price2Value < 0) && (!amount_.equalsIgnoreCase("0") && !amount_.equalsIgnoreCase("0.") && !amount_.equalsIgnoreCase("0.0") ) || amount_.equalsIgnoreCase("00")) {
                            price2Value = 0.0;
                            amount_ = "";
                        }

                        if (amount_.contains(".")) {
                            String str = amount_.replace(".", ",");
                            String[] strs = str.split(",");

                            if (strs.length > 1) {
                                if (strs[1] != null) {
                                    if (strs[1].length() > 2) {
                                        String afterPoint=strs[0];

                                        if(afterPoint != null && !afterPoint.equalsIgnoreCase("")){
                                            afterPoint = afterPoint + "." + strs[1].substring(0, 2);
                                        }
                                        else{
                                            afterPoint = "0." + strs[1].substring(0, 2);
                                        }

                                        price2Value = Double.parseDouble(afterPoint);

                                        inputEdit = (EditText) watchedView;
                                        inputEdit.setText("" + price2Value);
                                        inputEdit.setSelection(inputEdit.getText().length());
                                    }
                                }
                            }
                        }

                        if (price2Value > Limits.maxAmount) {
                            price2Value = Limits.maxAmount;
                            inputEdit = (EditText) watchedView;
                            inputEdit.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price2Value));
                            inputEdit.setSelection(inputEdit.getText().length());
                        }
                    }
                    break;

                // Follows the same steps as the first case, writing price3Value.
                case R.id.etMlPrice3:
                    if (amount_ == null || amount_.equalsIgnoreCase(""))
                        price3Value = 0.0;
                    else {
                        if (!amount_.equalsIgnoreCase("."))
                            price3Value = Double.parseDouble(amount_);

                        if ((price3Value < 0) && (!amount_.equalsIgnoreCase("0") && !amount_.equalsIgnoreCase("0.") && !amount_.equalsIgnoreCase("0.0") ) || amount_.equalsIgnoreCase("00")) {
                            price3Value = 0.0;
                            amount_ = "";
                        }

                        if (amount_.contains(".")) {
                            String str = amount_.replace(".", ",");
                            String[] strs = str.split(",");

                            if (strs.length > 1) {
                                if (strs[1] != null) {
                                    if (strs[1].length() > 2) {
                                        String afterPoint=strs[0];

                                        if(afterPoint != null && !afterPoint.equalsIgnoreCase("")){
                                            afterPoint = afterPoint + "." + strs[1].substring(0, 2);
                                        }
                                        else{
                                            afterPoint = "0." + strs[1].substring(0, 2);
                                        }

                                        price3Value = Double.parseDouble(afterPoint);

                                        inputEdit = (EditText) watchedView;
                                        inputEdit.setText("" + price3Value);
                                        inputEdit.setSelection(inputEdit.getText().length());
                                    }
                                }
                            }
                        }

                        if (price3Value > Limits.maxAmount) {
                            price3Value = Limits.maxAmount;
                            inputEdit = (EditText) watchedView;
                            inputEdit.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price3Value));
                            inputEdit.setSelection(inputEdit.getText().length());
                        }
                    }
                    break;
                // Any view other than the three price fields is ignored, and the cursor is not
                // touched.
                default:
                    return;
            }
            // After each case the cursor is placed at the end of the text, including after the
            // rewrites above.
            inputEdit = (EditText) watchedView;
            inputEdit.setSelection(inputEdit.getText().length());
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Applies the regular font, then fills the form from priceObject and the store settings. Empty
     * strings and negative amounts are treated as unset, so those fields stay blank.
     */
    public final void populateViews()
    {
        itemNameLabel.setTypeface(SwiperAppUtils.regularFont);
        itemNameField.setTypeface(SwiperAppUtils.regularFont);
        priceLabel.setTypeface(SwiperAppUtils.regularFont);
        priceLabelField.setTypeface(SwiperAppUtils.regularFont);
        itemNameNote.setTypeface(SwiperAppUtils.regularFont);
        priceLabelNote.setTypeface(SwiperAppUtils.regularFont);
        price1Label.setTypeface(SwiperAppUtils.regularFont);
        price1Field.setTypeface(SwiperAppUtils.regularFont);
        price2Label.setTypeface(SwiperAppUtils.regularFont);
        price2Field.setTypeface(SwiperAppUtils.regularFont);
        price3Label.setTypeface(SwiperAppUtils.regularFont);
        price3Field.setTypeface(SwiperAppUtils.regularFont);
        skuLabel.setTypeface(SwiperAppUtils.regularFont);
        skuField.setTypeface(SwiperAppUtils.regularFont);

        ((TextView)startDateLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)endDateLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)((LinearLayout)startDateLayout.getChildAt(1)).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);

        // Text fields are filled only when the stored string is non-empty.
        if(!priceObject.PriceLabel.equalsIgnoreCase(""))
            priceLabelField.setText(priceObject.PriceLabel);

        if(!priceObject.itemName.equalsIgnoreCase(""))
            itemNameField.setText(priceObject.itemName);

        // In open mode untPrice is -1, so the first field is skipped here and filled from minPrice
        // further down.
        if(priceObject.untPrice>=0)
            price1Field.setText(""+SwiperAppUtils.getTwoDecimalPlacesValue(priceObject.untPrice));

        // A new price whose untPrice is 0 or -1 starts blank instead of showing zero, so the
        // required-price check on save still applies.
        if (priceObject.isNewPrice && (priceObject.untPrice == 0 || priceObject.untPrice == -1))
            price1Field.setText("");

        // The tax-deductible field is shown only when SwiperAppUtils.storeSettings.salesTaxDedOn is set.
        // A stored value is filled in only when it is above zero.
        if(!storeProduct.isOpenFields )
        {
            if (!SwiperAppUtils.storeSettings.salesTaxDedOn)
                price2Layout.setVisibility(View.GONE);
            else
            {
                price2Layout.setVisibility(View.VISIBLE);
                if (priceObject.taxDeductibleFMV > 0)
                    price2Field.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(priceObject.taxDeductibleFMV));
            }
        }
        else
        {

            // In open mode -1 means no bound, so only values above -1 are shown.
            if(priceObject.minPrice > -1)
                price1Field.setText(SwiperAppUtils.getTwoDecimalPlacesValue(priceObject.minPrice));

            if(priceObject.maxPrice > -1)
                price2Field.setText(SwiperAppUtils.getTwoDecimalPlacesValue(priceObject.maxPrice));

            // The third field and its parent's second child are hidden or shown together by the
            // same setting; a stored value is filled in only when it is above zero.
            if (!SwiperAppUtils.storeSettings.salesTaxDedOn)
            {
                price3Layout.setVisibility(View.GONE);
                ((TextView)((LinearLayout)price3Layout.getParent()).getChildAt(1)).setVisibility(View.GONE);
            }
            else
            {
                price3Layout.setVisibility(View.VISIBLE);
                ((TextView)((LinearLayout)price3Layout.getParent()).getChildAt(1)).setVisibility(View.VISIBLE);
                if (priceObject.taxDeductibleFMV > 0)
                    price3Field.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(priceObject.taxDeductibleFMV));

            }
        }

        // The SKU is the stored one; failing that, the store's defaultSku when it is non-null and
        // non-empty; failing that, blank.
        if(!priceObject.sku.equalsIgnoreCase(""))
            skuField.setText(priceObject.sku);
        else {
            if(SwiperAppUtils.storeSettings.defaultSku!=null && !SwiperAppUtils.storeSettings.defaultSku.equalsIgnoreCase(""))
                skuField.setText(SwiperAppUtils.storeSettings.defaultSku);
            else
                skuField.setText("");
        }
    }

    /**
     * Opens a date picker for the row given by view's tag, starting at that row's selected date.
     * The start picker cannot go before currentDate, and when an end date lies after both the
     * start and today, it cannot go past that end date. The end picker cannot go before the later
     * of the start date and today.
     */
    public void showDatePicker(View view)
    {
        String tag = view.getTag().toString();
        Date selectedDate;

        if(tag.equalsIgnoreCase("startDate"))
        {
            selectedDate=selectedStartDate;
        }
        else
        {
            selectedDate=selectedEndDate;
        }

        // Calendar's month is zero-based, which is what DatePickerDialog expects.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker datepicker, int year, int month, int day)
            {
                // The deprecated Date constructor counts years from 1900 and months from zero,
                // like the picker, so this gives local midnight of the picked day.
                Date selectedDate = new Date(year-1900,month,day);

                selectedDate = SwiperAppUtils.getDateWithFormat(selectedDate);
                if(tag.equalsIgnoreCase("startDate"))
                {

                    if(!endDateText.equalsIgnoreCase("")) {
                        int dateStatus = compareDates(selectedDate, selectedEndDate);
                    }

                    // The start date is kept exactly as picked; the picker's min and max bounds
                    // keep it in range.
                    selectedStartDate = selectedDate;
                    showDateInView(view, selectedDate);
                }
                else
                {
                    // compareDates returns 1 when currentDate is on or after the picked day, so
                    // picking today, the earliest day the picker allows, stores currentDate
                    // itself; a later day is stored as picked.
                    if(compareDates(selectedDate, currentDate)==1) {
                        selectedEndDate = currentDate;
                        showDateInView(view, currentDate);
                    }
                    else {
                        selectedEndDate = selectedDate;
                        showDateInView(view, selectedDate);

                    }
                }

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        if(tag.equalsIgnoreCase("startDate"))
            dialog.getDatePicker().setMinDate(currentDate.getTime());
        else {
            // If the start date is later than today, the end picker begins at the start date; if
            // the start is today or earlier, it begins at today.
            if(selectedStartDate.getTime() > currentDate.getTime())
                dialog.getDatePicker().setMinDate(selectedStartDate.getTime());
            else
                dialog.getDatePicker().setMinDate(currentDate.getTime());
        }

        if(tag.equalsIgnoreCase("startDate") && selectedEndDate.getTime() > selectedStartDate.getTime() && selectedEndDate.getTime() > currentDate.getTime()) {
            dialog.getDatePicker().setMaxDate(selectedEndDate.getTime());
        }
        dialog.getDatePicker().setForegroundGravity(Gravity.CENTER);
        // show() must come before getButton because the dialog's buttons exist only once it is
        // shown. The negative button is then hidden, so Done is the only button left.
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("Done");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        // The Done button's minimum width is 150 multiplied by SwiperAppUtils.screenScale.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setMinimumWidth((int)(SwiperAppUtils.screenScale*150));

    }


    /**
     * Returns 1 when strDate2 falls on the same calendar day as strDate1 or later, and 0
     * otherwise, comparing year, then month, then day of month and ignoring the time. For example,
     * both dates on the 10th of the same month gives 1, strDate2 on the 9th gives 0, and strDate2
     * in any later year gives 1.
     */
    public final int compareDates(Date strDate1, Date strDate2)
    {

        int result = 0;

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(strDate1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(strDate2);

        if(cal2.get(Calendar.YEAR) > cal1.get(Calendar.YEAR)) {

            result = 1;
        } else if(cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR) && cal2.get(Calendar.MONTH) > cal1.get(Calendar.MONTH)) {
            result = 1;
        }
        else if(cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR) && cal2.get(Calendar.MONTH) == cal1.get(Calendar.MONTH) && cal2.get(Calendar.DATE) >= cal1.get(Calendar.DATE)) {
            result = 1;
        }

        return result;
    }

    /**
     * Writes selectedDate as MM/dd/yyyy into the row's value text at child 0 of child 1. For any
     * row not tagged "startDate", it also records the text in endDateText and shows the end row's
     * remove control.
     */
    public final void showDateInView(View view, Date selectedDate)
    {
        SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy");
        String dateString=sdf.format(selectedDate);
        ((TextView)((LinearLayout)((LinearLayout)view).getChildAt(1)).getChildAt(0)).setText(dateString);

        if(!view.getTag().toString().equalsIgnoreCase("startDate")){
            endDateText = dateString;
            ((TextView) ((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(1)).setVisibility(View.VISIBLE);
        }
    }
}
