/*
 * Lets the user review, add and edit the prices of one store item inside the shared menu-activity
 * frame. initializes() reads the price and item from the intent extras and rebuilds the body.
 * populatePriceList() reloads the item's prices from ProductPriceTable and draws one clickable row
 * per price. showPriceEditor() then places a single inline editor, either under a tapped row
 * (edit) or in the new-price slot (add). On save the editor writes to priceDb, raises
 * Manualcapturetocart.pricesChanged and calls initializes() again, so every save, cancel or
 * collapse redraws the whole screen from the database.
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

import app.Limits;
import app.SwiperAppUtils;
import app.database.ProductPriceTable;
import app.database.ProductStoreDao;

/**
 * Prices come in two modes, chosen by transactionItem.isOpenFields. A fixed price uses price field
 * 1 for the unit price and field 2 for the FMR value. An open price uses fields 1 and 2 for a
 * minimum and maximum amount and field 3 for the FMR value.
 */
public class PriceFixedOrOpenEntry extends BaseMenuActivity {

    public LinearLayout priceEntryRoot;
    public LinearLayout priceListLayout;
    public LinearLayout newPriceLayout;
    /**
     * These editor views are looked up again each time showPriceEditor inflates a new editor, so
     * they always point at the editor currently on screen.
     */
    public EditText itemNameField,priceLabelField,skuField,price1Field,price2Field,price3Field;

    public LinearLayout endDateLayout,startDateLayout;
    /**
     * Last number parsed from price fields 1 to 3, kept current by PriceTextWatcher; the
     * editor-action listeners rewrite each field from these values in two-decimal form.
     */
    public Double price1Value =0.0,price2Value=0.0,price3Value=0.0;


    /**
     * Price shown in the open editor. Its field values fill the form in bindEditorFields, and the
     * save handler writes the form back into it before passing it to priceDb.
     */
    public MultiPriceObject editingPrice ;

    /**
     * Item whose prices are edited; its vctMultiPriceObjects list is replaced from the database on
     * every populatePriceList call.
     */
    public TransactionItem transactionItem ;

    // Instance is created but not kept
    {
        new ProductStoreDao();
    }

    /**
     * Database access for this screen: reads the item's prices and stores updated or inserted
     * prices.
     */
    public ProductPriceTable priceDb = new ProductPriceTable();

    public LinearLayout price2Container,price3Container;
    public LinearLayout saveChangesLayout3,savePriceLayout;
    public Button cancelButton,addButton;
    public TextView itemNameLabel,itemNameNoteView,priceLabelView,priceLabelNoteView,price1LabelView,price2LabelView,price3LabelView,skuLabelView;

    /**
     * todayDate is the fixed reference for the date-picker bounds and the end-date check;
     * startDate and endDate hold the open editor's chosen dates and are reset whenever an editor
     * loads its price.
     */
    public Date startDate=SwiperAppUtils.getDateWithFormat(new Date()),endDate=SwiperAppUtils.getDateWithFormat(new Date()),todayDate = SwiperAppUtils.getDateWithFormat(new Date());

    /**
     * Text of the chosen end date in MM/dd/yyyy form; an empty string means no end date has been
     * picked.
     */
    public String endDateText ="";

    /**
     * Container that currently holds the inline editor; showPriceEditor empties it before moving
     * the editor elsewhere, so only one editor is on screen at a time.
     */
    public LinearLayout currentPriceRow = null;

    /**
     * List position of the row whose editor is open, or -1 when no row is selected; tapping the
     * same row again uses this to collapse the editor.
     */
    public int selectedPriceIndex = -1;
    /**
     * The add-price editor is offered only while the item has fewer prices than this; initializes
     * raises it from 5 to 6 for open-field items.
     */
    public int maxPriceCount = 5;
    @Override
    public void loadData() {

    }

    @Override
    public void initializes() {

        // Reset before the list is rebuilt, so after a save or cancel no row counts as selected
        // and the next tap on any row opens its editor.
        selectedPriceIndex = -1;
        subTitleLayout.setVisibility(View.GONE);
        subTitleView.setText(getResources().getString(R.string.addPricetitle));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Extras are read only while the fields are still null, so later calls to initializes
        // (after save, cancel or collapse) keep the objects already in use.
        if(getIntent().getExtras() != null) {
            if(editingPrice == null) {
                editingPrice= (MultiPriceObject) getIntent().getExtras().get("storeProductPrice");
            }
            if(transactionItem == null)
                transactionItem= (TransactionItem) getIntent().getExtras().get("storeProduct");


            long productID = editingPrice.productId;

        }

        btnBack.setVisibility(View.VISIBLE);

        saveChangesLayout.setVisibility(View.VISIBLE);

        ((TextView)saveButtonLayout.getChildAt(1)).setText(getResources().getString(R.string.textDone));

        super.btnCancelSave.setVisibility(View.GONE);

        mainScrollView.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.GONE);
        slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));

        mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);

        // The whole entry layout is inflated again on each call and replaces the previous body,
        // which is how a save or cancel discards the old editor and rows.
        priceEntryRoot = (LinearLayout) layoutInflater.inflate(R.layout.store_prices_entry,null);
        bodyLayout.removeAllViews();

        bodyLayout.addView(priceEntryRoot,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));


        priceListLayout = (LinearLayout) priceEntryRoot.findViewById(R.id.llPriceList);
        newPriceLayout = (LinearLayout) priceEntryRoot.findViewById(R.id.llNewPrice);

        // Must run before the size check below, because it replaces vctMultiPriceObjects with the
        // freshly loaded list that the check counts.
        populatePriceList();

        if(transactionItem.isOpenFields ) {
            maxPriceCount = 6;
        }
        newPriceLayout.removeAllViews();

        // For example, a fixed-price item with 5 stored prices gets no add editor, while an
        // open-field item with 5 gets one because the limit is 6.
        if(transactionItem.vctMultiPriceObjects.size() < maxPriceCount) {


            MultiPriceObject newPriceItem = new MultiPriceObject();

            newPriceItem.productId = transactionItem.itemID;

            newPriceItem.isNewPrice = true;

            // The first price ever added to an item is marked as the default.
            if(transactionItem.vctMultiPriceObjects.size() == 0) {
                newPriceItem.isDefault = true;
            }

            // isEdit false makes the editor show its Add button instead of the save/cancel row.
            showPriceEditor(newPriceLayout, newPriceItem,false);

        }

        // The header's Done button behaves like Back and closes the activity; prices are already
        // saved by the inline editor.
        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBack.performClick();
            }
        });
    }

    /**
     * Shared TextWatcher for the three price fields. The view's id selects which of price1Value,
     * price2Value or price3Value to update, and the same trimming and clamping rules apply to
     * each.
     */
    public class PriceTextWatcher implements TextWatcher {

        public View edittText;
        public PriceTextWatcher(View view) {
            edittText = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Each setText below fires this watcher again with the new text; the rewritten text
            // always passes the checks unchanged, so the second pass ends the recursion.
            String value =editable.toString();

            switch (edittText.getId()) {

                case R.id.etMlPrice1 :
                    if (value !=null  && !value.equalsIgnoreCase(""))
                    {
                        // A lone "." is not parsed, so the field keeps its previous number until a
                        // digit follows.
                        if(!value.equalsIgnoreCase("."))
                            price1Value = Double.parseDouble(value);
                        // A negative number, or the text "00", empties the field and resets the
                        // value to 0; the emptied field re-enters this watcher and takes the else
                        // branch.
                        if ((price1Value<0  && !value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("0.") && !value.equalsIgnoreCase("0.0")) || value.equalsIgnoreCase("00"))
                        {
                            ((EditText)edittText).setText("");
                            price1Value = 0.00;
                            value = "";
                        }

                        if (value.contains("."))
                        {
                            // Splits at the decimal point to count the fraction digits the user
                            // has typed.
                            String[] values = value.replace(".", ",").split(",");

                            if(values.length >1 && values[1] != null && values[1].length() >2)
                            {
                                // Extra decimals are cut off, not rounded: "12.345" becomes 12 +
                                // "." + "34" = 12.34, and ".567" has an empty whole part, so it
                                // becomes "0.56". The field is then rewritten and the cursor moved
                                // to the end.
                                price1Value = Double.parseDouble(((values[0]!=null && !values[0].equalsIgnoreCase("") && !values[0].equalsIgnoreCase("0")) ? values[0] : "0") + "." +values[1].substring(0, 2));
                                ((EditText)edittText).setText("" + price1Value);
                                ((EditText)edittText).setSelection(((EditText)edittText).getText().length());
                            }
                        }

                        // Any value above Limits.maxAmount is clamped to that limit, and the
                        // field is rewritten with two decimals.
                        if(price1Value > Limits.maxAmount)
                        {
                            price1Value = Limits.maxAmount;

                            ((EditText)edittText).setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price1Value));

                            ((EditText)edittText).setSelection(((EditText)edittText).getText().length());
                        }
                    }
                    else
                        price1Value = 0.0;
                    break;

                case R.id.etMlPrice2:
                    // Same rules as price field 1, applied to price field 2 and price2Value.
                    if (value !=null  && !value.equalsIgnoreCase(""))
                    {
                        if(!value.equalsIgnoreCase("."))
                            price2Value = Double.parseDouble(value);
                        if ((price2Value<0  && !value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("0.") && !value.equalsIgnoreCase("0.0")) || value.equalsIgnoreCase("00"))
                        {
                            ((EditText)edittText).setText("");
                            price2Value = 0.00;
                            value = "";
                        }

                        if (value.contains("."))
                        {
                            String[] values = value.replace(".", ",").split(",");

                            if(values.length >1 && values[1] != null && values[1].length() >2)
                            {
                                price2Value = Double.parseDouble(((values[0]!=null && !values[0].equalsIgnoreCase("") && !values[0].equalsIgnoreCase("0")) ? values[0] : "0") + "." +values[1].substring(0, 2));
                                ((EditText)edittText).setText("" + price2Value);
                                ((EditText)edittText).setSelection(((EditText)edittText).getText().length());
                            }
                        }

                        // Clamped to Limits.maxAmount and rewritten in two-decimal form, like
                        // price field 1.
                        if(price2Value > Limits.maxAmount){
                            price2Value = Limits.maxAmount;

                            ((EditText)edittText).setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price2Value));

                            ((EditText)edittText).setSelection(((EditText)edittText).getText().length());
                        }
                    }
                    else
                        price2Value = 0.0;

                    break;

                case R.id.etMlPrice3:
                    // Same rules as price field 1, applied to price field 3 and price3Value.
                    if (value !=null  && !value.equalsIgnoreCase(""))
                    {
                        if(!value.equalsIgnoreCase("."))
                            price3Value = Double.parseDouble(value);
                        if ((price3Value<0  && !value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("0.") && !value.equalsIgnoreCase("0.0")) || value.equalsIgnoreCase("00"))
                        {
                            ((EditText)edittText).setText("");
                            price3Value = 0.00;
                            value = "";
                        }

                        if (value.contains("."))
                        {
                            String[] values = value.replace(".", ",").split(",");

                            if(values.length >1 && values[1] != null && values[1].length() >2)
                            {
                                price3Value = Double.parseDouble(((values[0]!=null && !values[0].equalsIgnoreCase("") && !values[0].equalsIgnoreCase("0")) ? values[0] : "0") + "." +values[1].substring(0, 2));
                                ((EditText)edittText).setText("" + price3Value);
                                ((EditText)edittText).setSelection(((EditText)edittText).getText().length());
                            }
                        }

                        if(price3Value > Limits.maxAmount){
                            price3Value = Limits.maxAmount;

                            ((EditText)edittText).setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price3Value));

                            ((EditText)edittText).setSelection(((EditText)edittText).getText().length());
                        }

                    }
                    else
                        price3Value =0.0;
                    break;

                // Any other view is left alone, including its cursor.
                default:
                    return;
            }

            ((EditText)edittText).setSelection(((EditText)edittText).getText().length());
        }
    }

    /**
     * Compares only the calendar day, by year, then month, then day of month, and returns 1 when
     * endDate falls on the same day as startDate or later, otherwise 0. With both dates in the
     * same month and year, a start on day 15 and an end on day 10 return 0, while an end on day 15
     * returns 1. Times of day are ignored.
     */
    public final int compareDates(Date startDate, Date endDate){

        Calendar sDate = Calendar.getInstance();

        sDate.setTime(startDate);

        Calendar eDate = Calendar.getInstance();

        eDate.setTime(endDate);

        if(eDate.get(Calendar.YEAR) > sDate.get(Calendar.YEAR)){

            return 1;
        }
        else if(eDate.get(Calendar.YEAR) == sDate.get(Calendar.YEAR) && eDate.get(Calendar.MONTH) > sDate.get(Calendar.MONTH)){
            return 1;
        }
        else if(eDate.get(Calendar.YEAR) == sDate.get(Calendar.YEAR) && eDate.get(Calendar.MONTH) == sDate.get(Calendar.MONTH) && eDate.get(Calendar.DAY_OF_MONTH) >= sDate.get(Calendar.DAY_OF_MONTH)){

            return 1;

        }

        return 0;
    }

    public final void populatePriceList(){

        if(transactionItem  != null) {

            // The item id is passed as a string; the list is reloaded from the database every
            // time, so rows always reflect the stored prices and not unsaved edits.
            transactionItem.vctMultiPriceObjects = priceDb.selectedProductPrices(transactionItem.itemID + "", true, transactionItem.isOpenFields);

            priceListLayout.removeAllViews();

            if(transactionItem.vctMultiPriceObjects.size()>0) {

                for (int i = 0; i < transactionItem.vctMultiPriceObjects.size(); i++) {

                    // Each cell's first child is the clickable header with the price text at its
                    // child 1; the cell's second child is the empty slot the inline editor is
                    // placed into.
                    LinearLayout priceContainer = (LinearLayout) layoutInflater.inflate(R.layout.priceentry_cell, null);

                    priceListLayout.addView(priceContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    MultiPriceObject priceObject = transactionItem.vctMultiPriceObjects.get(i);

                    // The list index is stored on the object and used as its identity for row
                    // selection.
                    priceObject.position = i;

                    priceContainer.setTag(priceObject);

                    ((TextView) ((LinearLayout) priceContainer.getChildAt(0)).getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

                    String priceText = "";

                    // Label first, then a space, the currency symbol and the two-decimal unit
                    // price. A label of "Adult" with untPrice 12.5 shows the label followed by the
                    // formatted 12.50. Open-field prices are saved with untPrice -1, so their rows
                    // show only the label.
                    if(!priceObject.PriceLabel.equalsIgnoreCase("")){
                        priceText += priceObject.PriceLabel;

                    }

                    if(priceObject.untPrice >=0)
                        priceText += " "+ SwiperAppUtils.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(priceObject.untPrice);


                    ((TextView)((LinearLayout)priceContainer.getChildAt(0)).getChildAt(1)).setText(priceText);

                    ((LinearLayout)priceContainer.getChildAt(0)).setTag(priceObject);

                    ((LinearLayout)priceContainer.getChildAt(0)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Clears any add-price editor first, since only one editor is shown at
                            // a time.
                            newPriceLayout.removeAllViews();


                            MultiPriceObject priceObj = (MultiPriceObject) view.getTag();

                            // Tapping the already-open row collapses it by rebuilding the whole
                            // screen, which also resets selectedPriceIndex to -1.
                            if(selectedPriceIndex == priceObj.position) {
                                initializes();
                            }
                            else {
                                selectedPriceIndex = priceObj.position;

                                // Marks the price as existing so the save handler updates it
                                // instead of inserting it.
                                priceObj.isNewPrice = false;
                                // The editor goes into the tapped cell's second child, directly
                                // under its header.
                                showPriceEditor((LinearLayout) ((LinearLayout) view.getParent()).getChildAt(1), priceObj, true);
                            }
                        }
                    });
                }
            }
        }
    }

    public final void updateDateView(View view, Date date) {

        // The same MM/dd/yyyy pattern is used to parse stored dates in showPriceEditor and is the
        // form the save handler stores from the shown text.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");

        String dateString = format.format(date);

        ((TextView)((LinearLayout)((LinearLayout)view).getChildAt(1)).getChildAt(0)).setText(dateString);

        // Any tag other than "startDate" is handled as the end date: its text is recorded and the
        // end row's clear control is made visible.
        if(!view.getTag().toString().equalsIgnoreCase("startDate")){

            endDateText = dateString;

            ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(1)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Needs the view fields looked up by showPriceEditor and editingPrice loaded first. Every
     * setText on a price field here runs its PriceTextWatcher, which seeds price1Value to
     * price3Value from the stored amounts.
     */
    public final void bindEditorFields() {
         itemNameLabel.setTypeface(SwiperAppUtils.regularFont);
         itemNameField.setTypeface(SwiperAppUtils.regularFont);
         priceLabelView.setTypeface(SwiperAppUtils.regularFont);
         priceLabelField.setTypeface(SwiperAppUtils.regularFont);
         itemNameNoteView.setTypeface(SwiperAppUtils.regularFont);
         priceLabelNoteView.setTypeface(SwiperAppUtils.regularFont);
         price1LabelView.setTypeface(SwiperAppUtils.regularFont);
         price1Field.setTypeface(SwiperAppUtils.regularFont);
         price2LabelView.setTypeface(SwiperAppUtils.regularFont);
         price2Field.setTypeface(SwiperAppUtils.regularFont);
         price3LabelView.setTypeface(SwiperAppUtils.regularFont);
         price3Field.setTypeface(SwiperAppUtils.regularFont);
         skuLabelView.setTypeface(SwiperAppUtils.regularFont);
         skuField.setTypeface(SwiperAppUtils.regularFont);
        ((TextView) startDateLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) endDateLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) ((LinearLayout) startDateLayout.getChildAt(1)).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) ((LinearLayout) endDateLayout.getChildAt(1)).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);

        if (!editingPrice.itemName.equalsIgnoreCase("")) {
            itemNameField.setText(editingPrice.itemName);
        }

        if (!editingPrice.PriceLabel.equalsIgnoreCase("")) {
            priceLabelField.setText(editingPrice.PriceLabel);
        }

        // -1 marks an unset unit price, so only zero or higher is shown.
        if (editingPrice.untPrice >= 0) {
            price1Field.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(editingPrice.untPrice));
        }

        // A new price whose amount is 0 or -1 starts with an empty field so the currency hint
        // shows instead of a number.
        if (editingPrice.isNewPrice && (editingPrice.untPrice == 0.0 || editingPrice.untPrice == -1.0)){
            price1Field.setText("");
        }

        // Fixed mode: field 2 holds the FMR value and is shown only when the store has sales tax
        // on.
        if (!transactionItem.isOpenFields) {
            if (!SwiperAppUtils.storeSettings.salesTaxOn) {
                price2Container.setVisibility(View.GONE);
            } else {
                price2Container.setVisibility(View.VISIBLE);

                if (editingPrice.taxDeductibleFMV > 0)
                    price2Field.setText(""+ SwiperAppUtils.getTwoDecimalPlacesValue(editingPrice.taxDeductibleFMV));
            }
        } else {


            // Open mode: field 1 holds the minimum and field 2 the maximum; -1 means unset and
            // leaves the field empty.
            if (editingPrice.minPrice > -1) {
                price1Field.setText(SwiperAppUtils.getTwoDecimalPlacesValue(editingPrice.minPrice));
            }


            if (editingPrice.maxPrice > -1) {
                price2Field.setText(SwiperAppUtils.getTwoDecimalPlacesValue(editingPrice.maxPrice));
            }

            // Field 3 holds the FMR value in open mode; a sibling view of its container is hidden
            // or shown together with it.
            if (!SwiperAppUtils.storeSettings.salesTaxOn) {
                price3Container.setVisibility(View.GONE);
                ((TextView) ((LinearLayout) price3Container.getParent()).getChildAt(1)).setVisibility(View.GONE);

            } else {
                price3Container.setVisibility(View.VISIBLE);
                ((TextView) ((LinearLayout) price3Container.getParent()).getChildAt(1)).setVisibility(View.VISIBLE);

                if (editingPrice.taxDeductibleFMV > 0)
                    price3Field.setText(""+ SwiperAppUtils.getTwoDecimalPlacesValue(editingPrice.taxDeductibleFMV));
            }

        }


        // A price with its own SKU always shows that SKU.
        if (!editingPrice.sku.equalsIgnoreCase("")) {
            skuField.setText(editingPrice.sku);
        } else {
            // A price without its own SKU starts with the default SKU from storeSettings when one is
            // set.
            if (SwiperAppUtils.storeSettings.defaultSku != null && !SwiperAppUtils.storeSettings.defaultSku.equalsIgnoreCase("")) {
                skuField.setText(SwiperAppUtils.storeSettings.defaultSku);

            } else {
                skuField.setText("");
            }

        }
    }

    public final void showPriceEditor(final LinearLayout priceContainer, MultiPriceObject priceObject, boolean isEdit){

        // Clears the numbers left by a previous editor, so a field left empty does not carry an
        // old amount into the editor actions.
        price2Value= price1Value = 0.0;

        // A fresh object is filled from priceObject through addPrice; the save handler writes into
        // this object, not into the list row's object.
        editingPrice = new MultiPriceObject();

        editingPrice.addPrice(priceObject);

        // Removes the previous editor, so moving between rows or back to the add slot never leaves
        // two editors.
        if(currentPriceRow != null)
            currentPriceRow.removeAllViews();

        currentPriceRow = priceContainer;

        priceContainer.setVisibility(View.VISIBLE);

        LinearLayout editPriceLayout = (LinearLayout)layoutInflater.inflate(R.layout.store_price_entry_cell,null);

        priceContainer.addView(editPriceLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        itemNameLabel = (TextView)editPriceLayout.findViewById(R.id.tvMlPriceItemName);
        itemNameNoteView = (TextView)editPriceLayout.findViewById(R.id.tvMlPriceItemNameNote);
        itemNameField = (EditText)editPriceLayout.findViewById(R.id.etMlPriceItemName);

        priceLabelView = (TextView)editPriceLayout.findViewById(R.id.tvMlPriceLabel);
        priceLabelNoteView = (TextView)editPriceLayout.findViewById(R.id.tvMlPriceLabelNote);
        priceLabelField = (EditText)editPriceLayout.findViewById(R.id.etMlPriceLabel);

        price1LabelView = (TextView)editPriceLayout.findViewById(R.id.tvMlPrice1);
        price1Field = (EditText)editPriceLayout.findViewById(R.id.etMlPrice1);

        price2Container = (LinearLayout)editPriceLayout.findViewById(R.id.llMlPrice2);
        price2LabelView = (TextView)editPriceLayout.findViewById(R.id.tvMlPrice2);
        price2Field = (EditText)editPriceLayout.findViewById(R.id.etMlPrice2);

        price3Container = (LinearLayout)editPriceLayout.findViewById(R.id.llMlPrice3);
        price3LabelView = (TextView)editPriceLayout.findViewById(R.id.tvMlPrice3);
        price3Field = (EditText)editPriceLayout.findViewById(R.id.etMlPrice3);

        LinearLayout skuContainer = (LinearLayout)editPriceLayout.findViewById(R.id.llMlSku);
        skuLabelView = (TextView)editPriceLayout.findViewById(R.id.tvMlSku);
        skuField = (EditText)editPriceLayout.findViewById(R.id.etMlSku);

        startDateLayout = (LinearLayout) editPriceLayout.findViewById(R.id.llMlStartDate);
        endDateLayout = (LinearLayout) editPriceLayout.findViewById(R.id.llMlEndDate);

        saveChangesLayout3 = (LinearLayout) editPriceLayout.findViewById(R.id.llsavechangesPrice);
        saveChangesLayout3.setVisibility(View.VISIBLE);

        savePriceLayout = (LinearLayout)editPriceLayout.findViewById(R.id.llbtnSavePrice);

        cancelButton = (Button)editPriceLayout.findViewById(R.id.btnCancelPrice);

        addButton = (Button) editPriceLayout.findViewById(R.id.btnAddData);

        // Applies the SKU input filter with Limits.skuMaxLength before any text is bound.
        SwiperAppUtils.getFilterProductName(skuField, Limits.skuMaxLength, "sku");

        // Watchers are added before bindEditorFields so that loading the stored amounts also sets
        // price1Value to price3Value.
        price1Field.addTextChangedListener(new PriceTextWatcher(price1Field));
        price3Field.addTextChangedListener(new PriceTextWatcher(price3Field));
        price2Field.addTextChangedListener(new PriceTextWatcher(price2Field));

        price1Field.setHint(SwiperAppUtils.currencySymbol);
        price2Field.setHint(SwiperAppUtils.currencySymbol);
        price3Field.setHint(SwiperAppUtils.currencySymbol);
        bindEditorFields();


        //Editor action listener for Price1
        price1Field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if(price1Field.getText() !=null && price1Field.getText().toString().length() > 0) {
                        EditText text = (EditText) v;
                        text.setText(""+ SwiperAppUtils.getTwoDecimalPlacesValue(price1Value));
                        text.setSelection(text.getText().length());
                    }
                }
                return false;
            }
        });

        price2LabelView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if(price2LabelView.getText() !=null && price2LabelView.getText().toString().length() > 0) {
                        EditText text = (EditText) v;
                        text.setText(""+ SwiperAppUtils.getTwoDecimalPlacesValue(price2Value));
                        text.setSelection(text.getText().length());
                    }
                }
                return false;
            }
        });

        // Open mode needs a third amount and labels fields 1 to 3 as minimum, maximum and FMR;
        // fixed mode marks field 1 as the required price.
        if(transactionItem.isOpenFields) {
            price3LabelView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        if(price3LabelView.getText() !=null && price3LabelView.getText().toString().length() > 0) {
                            EditText text = (EditText) v;
                            text.setText(""+ SwiperAppUtils.getTwoDecimalPlacesValue(price3Value));
                            text.setSelection(text.getText().length());
                        }
                    }
                    return false;
                }
            });

            price1LabelView.setText(getResources().getString(R.string.minAmount) + " (" + SwiperAppUtils.currencySymbol + ")");
            price2LabelView.setText(getResources().getString(R.string.maxAmount) + " (" + SwiperAppUtils.currencySymbol + ")");
            price3LabelView.setText(getResources().getString(R.string.textFMR)+" (" + SwiperAppUtils.currencySymbol + ")");
        } else {
            price1LabelView.setText(getResources().getString(R.string.price) + " (" + SwiperAppUtils.currencySymbol + ")" + getResources().getString(R.string.mandatorystar));

            price2LabelView.setText(getResources().getString(R.string.textFMR)+" (" + SwiperAppUtils.currencySymbol + ")");
        }

        // Leaving the SKU field rewrites each non-empty price field in two-decimal form; field 3
        // is rewritten only in open mode, where it is used.
        skuField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if(price1Field.getText() !=null && price1Field.getText().toString().length() > 0) {

                        price1Field.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price1Value));
                        price1Field.setSelection(price1Field.getText().length());
                    }

                    if(price2Field.getText() !=null && price2Field.getText().toString().length() > 0) {

                        price2Field.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price2Value));
                        price2Field.setSelection(price2Field.getText().length());
                    }

                    if(transactionItem.isOpenFields) {
                        if (price3Field.getText() != null && price3Field.getText().toString().length() > 0) {
                            price3Field.setText("" + SwiperAppUtils.getTwoDecimalPlacesValue(price3Value));
                            price3Field.setSelection(price3Field.getText().length());
                        }
                    }

                }
                return false;
            }
        });

        // showDatePicker and updateDateView tell the two rows apart by this tag.
        startDateLayout.setTag("startDate");

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(view);
            }
        });

        ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0)).setText("");
                ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(1)).setVisibility(View.GONE);
                endDate = SwiperAppUtils.getDateWithFormat(new Date());
                endDateText = "";

            }
        });

        endDateLayout.setTag("endDate");

        ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker((LinearLayout)((LinearLayout)view.getParent()).getParent());
            }
        });

        // Stored dates are MM/dd/yyyy text. If parsing fails, the trace is printed and the date
        // and its view keep their previous state.
        if(!editingPrice.startDate.equalsIgnoreCase("")) {

            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");

            try {
                startDate = format.parse(editingPrice.startDate);
                updateDateView(startDateLayout, startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {

            // A new or undated price starts on today's date, so the required start date is already
            // filled in.
            startDate = SwiperAppUtils.getDateWithFormat(new Date());
            updateDateView(startDateLayout,startDate);
        }

        if(!editingPrice.endDate.equalsIgnoreCase("")) {

            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");

            try {
                endDate = format.parse(editingPrice.endDate);
                updateDateView(endDateLayout, endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {

            // With no stored end date, the end row starts empty and its clear control hidden.
            endDate = SwiperAppUtils.getDateWithFormat(new Date());
            endDateText = "";
            ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0)).setText("");
            ((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(1)).setVisibility(View.GONE);
        }

        ((TextView)savePriceLayout.getChildAt(0)).setText(getResources().getString(R.string.saveTexts));
        ((TextView)savePriceLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        cancelButton.setTypeface(SwiperAppUtils.regularFont);
        addButton.setTypeface(SwiperAppUtils.regularFont);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initializes();
            }
        });

        // The save row forwards to the Add button, so adding and updating share one handler.
        savePriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addButton.performClick();
            }
        });

        LinearLayout saveButtonsLayout = (LinearLayout)savePriceLayout.getParent();

        // Editing shows the save/cancel row and hides Add. A new price shows Add and makes the row
        // INVISIBLE, so it still keeps its space.
        if(isEdit){

            saveButtonsLayout.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        } else {

            saveButtonsLayout.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.VISIBLE);
        }

        // Checks, in order, a non-empty item name of at least two characters after trimming and a
        // non-empty start date, then branches by open or fixed mode and by new or existing price.
        // A successful save returns early; every failure falls through to the message dialog at
        // the end.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String alertText= "";

                TextView startDateValue=((TextView)((LinearLayout)startDateLayout.getChildAt(1)).getChildAt(0));
                TextView endDateValue=((TextView)((LinearLayout)endDateLayout.getChildAt(1)).getChildAt(0));

                if(itemNameField.getText().toString().trim().equalsIgnoreCase("")){

                    alertText = getResources().getString(R.string.error_PleaseenterPriceItemName);

                    itemNameField.requestFocus();

                } else if(itemNameField.getText().toString().trim().length() <= 1){

                    alertText = getResources().getString(R.string.error_PleaseenterthevalidItemName);

                    itemNameField.requestFocus();

                } else if(startDateValue==null || !(startDateValue.getText().toString().equalsIgnoreCase(""))) {


                    if(transactionItem.isOpenFields){

                            // Open-field prices carry no unit price; -1 also keeps the amount out
                            // of their list row.
                            editingPrice.untPrice = -1;
                            if (!editingPrice.isNewPrice) {

                                String productName = itemNameField.getText().toString().equalsIgnoreCase("") ? "" : itemNameField.getText().toString().trim();
                                String priceLabel = priceLabelField.getText().toString().equalsIgnoreCase("") ? "" : priceLabelField.getText().toString().trim();

                                // Empty minimum or maximum fields store -1 as unset; an empty FMR
                                // field stores 0.
                                if (!price1Field.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.minPrice = Double.parseDouble(price1Field.getText().toString());
                                } else {
                                    editingPrice.minPrice = -1.0;

                                }

                                if (!price2Field.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.maxPrice = Double.parseDouble(price2Field.getText().toString());
                                } else {
                                    editingPrice.maxPrice = -1.0;

                                }

                                if (!price3Field.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.taxDeductibleFMV = Double.parseDouble(price3Field.getText().toString());
                                } else {
                                    editingPrice.taxDeductibleFMV = 0;
                                }

                                if (!skuField.getText().toString().equalsIgnoreCase(""))
                                    editingPrice.sku = skuField.getText().toString().trim();
                                else {
                                    editingPrice.sku = "";
                                }

                                if(!(startDateValue.getText().toString().equalsIgnoreCase("")))
                                    editingPrice.startDate = startDateValue.getText().toString();

                                if(!endDateValue.getText().toString().equalsIgnoreCase("")) {

                                    editingPrice.endDate = endDateValue.getText().toString();
                                }
                                else{
                                    editingPrice.endDate = "";
                                }


                            // The order check applies only when both amounts are set. A minimum of
                            // 20 with a maximum of 10 is rejected and focus moves to the maximum
                            // field; a minimum of 10 with an empty maximum (-1) is accepted.
                            if(editingPrice.minPrice > -1 && editingPrice.maxPrice > -1 && editingPrice.minPrice > editingPrice.maxPrice ) {
                                price2Field.requestFocus();
                                alertText = getResources().getString(R.string.error_PleaseenterMaxPrice);
                            }
                            else{
                                editingPrice.itemName = productName;
                                editingPrice.PriceLabel = priceLabel;
                                priceDb.updatePrice(editingPrice);

                                // Flags the change for Manualcapturetocart, then rebuilds this
                                // screen from the database; the return skips the message dialog.
                                Manualcapturetocart.pricesChanged = true;
                                initializes();
                                return;
                            }

                            } else {
                                // New open prices take the name and label only when typed, so any
                                // values already on the object stay otherwise.
                                if (!itemNameField.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.itemName = itemNameField.getText().toString().trim();
                                }

                                if (!priceLabelField.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.PriceLabel = priceLabelField.getText().toString().trim();
                                }


                                if (!price1Field.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.minPrice = Double.parseDouble(price1Field.getText().toString());
                                } else {
                                    editingPrice.minPrice = -1.0;

                                }

                                if (!price2Field.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.maxPrice = Double.parseDouble(price2Field.getText().toString());
                                } else {
                                    editingPrice.maxPrice = -1.0;

                                }

                                if (!price3Field.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.taxDeductibleFMV = Double.parseDouble(price3Field.getText().toString());
                                } else {
                                    editingPrice.taxDeductibleFMV = 0;
                                }


                                if (!skuField.getText().toString().equalsIgnoreCase(""))
                                    editingPrice.sku = skuField.getText().toString().trim();
                                else {
                                    editingPrice.sku = "";
                                }

                                if(startDateValue !=null && !(startDateValue.getText().toString().equalsIgnoreCase("")))
                                    editingPrice.startDate = startDateValue.getText().toString();

                                if(!endDateValue.getText().toString().equalsIgnoreCase("")) {

                                    editingPrice.endDate = endDateValue.getText().toString();
                                }
                                else{
                                    editingPrice.endDate = "";
                                }

                                // Same minimum-versus-maximum check as for existing prices, done
                                // before the insert.
                                if(editingPrice.minPrice > -1 && editingPrice.maxPrice > -1 && editingPrice.minPrice > editingPrice.maxPrice ) {
                                    price2Field.requestFocus();
                                    alertText = getResources().getString(R.string.error_PleaseenterMaxPrice);

                                }
                                else{
                                    priceDb.InsertPrice(editingPrice);
                                    Manualcapturetocart.pricesChanged = true;
                                    initializes();
                                    return;
                                }



                            }

                    } else {



                        // Fixed mode requires a price in field 1; otherwise the price error is
                        // shown and field 1 gets focus.
                        if(!price1Field.getText().toString().trim().equalsIgnoreCase("")) {
                            if (!editingPrice.isNewPrice) {

                                // Existing fixed prices always take the trimmed name and label,
                                // even when empty, and are updated in place.
                                String productName = itemNameField.getText().toString().equalsIgnoreCase("") ? "" : itemNameField.getText().toString().trim();
                                String priceLabel = priceLabelField.getText().toString().equalsIgnoreCase("") ? "" : priceLabelField.getText().toString().trim();

                                double untPrice = 0.0;

                                if (!price1Field.getText().toString().equalsIgnoreCase("")) {
                                    untPrice = Double.parseDouble(price1Field.getText().toString());
                                }

                                // Field 2 holds the FMR value in fixed mode; empty stores 0.
                                if (!price2Field.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.taxDeductibleFMV = Double.parseDouble(price2Field.getText().toString());
                                } else {
                                    editingPrice.taxDeductibleFMV = 0;
                                }

                                if (!skuField.getText().toString().equalsIgnoreCase(""))
                                    editingPrice.sku = skuField.getText().toString().trim();
                                else {
                                    editingPrice.sku = "";
                                }

                                if(!(startDateValue.getText().toString().equalsIgnoreCase("")))
                                    editingPrice.startDate = startDateValue.getText().toString();

                                if(!endDateValue.getText().toString().equalsIgnoreCase("")) {

                                    editingPrice.endDate = endDateValue.getText().toString();
                                }
                                else{
                                    editingPrice.endDate = "";
                                }

                                editingPrice.itemName = productName;
                                editingPrice.untPrice = untPrice;
                                editingPrice.PriceLabel = priceLabel;
                                priceDb.updatePrice(editingPrice);

                            } else {

                                // New fixed prices take the name and label only when typed, and
                                // are then inserted.
                                if (!itemNameField.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.itemName = itemNameField.getText().toString().trim();
                                }

                                if (!priceLabelField.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.PriceLabel = priceLabelField.getText().toString().trim();
                                }


                                if (!price1Field.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.untPrice = Double.parseDouble(price1Field.getText().toString());
                                }

                                if (!price2Field.getText().toString().equalsIgnoreCase("")) {
                                    editingPrice.taxDeductibleFMV = Double.parseDouble(price2Field.getText().toString());
                                } else {
                                    editingPrice.taxDeductibleFMV = 0;
                                }

                                if (!skuField.getText().toString().equalsIgnoreCase(""))
                                    editingPrice.sku = skuField.getText().toString().trim();
                                else {
                                    editingPrice.sku = "";
                                }
                                if(startDateValue !=null && !(startDateValue.getText().toString().equalsIgnoreCase("")))
                                    editingPrice.startDate = startDateValue.getText().toString();

                                if(!endDateValue.getText().toString().equalsIgnoreCase("")) {

                                    editingPrice.endDate = endDateValue.getText().toString();
                                }
                                else{
                                    editingPrice.endDate = "";
                                }

                                priceDb.InsertPrice(editingPrice);

                            }

                            // Both fixed-mode paths end here: flag the change, rebuild the screen
                            // from the database and skip the dialog.
                            Manualcapturetocart.pricesChanged = true;
                            initializes();

                            return;
                        } else {
                            alertText = getResources().getString(R.string.error_PleaseenterPrice);

                            price1Field.requestFocus();
                        }
                    }

                } else {

                    alertText = getResources().getString(R.string.error_PleaseSelectSDate);
                }

                // Reached only on a validation failure; alertText holds the first failed rule.
                showDialogMessageOK("", alertText);

            }
        });
    }


    /**
     * The view's tag chooses which date seeds the picker and which field the chosen date updates.
     * The callback writes into the matching view through updateDateView.
     */
    public void showDatePicker(final View endDateView){

        final String tag = endDateView.getTag().toString();

        Date selectedDate;

        if(tag.equalsIgnoreCase("startDate"))
            selectedDate = startDate;
        else
            selectedDate = endDate;

        Calendar mcurrentDate=Calendar.getInstance();

        mcurrentDate.setTime(selectedDate);

        DatePickerDialog mDatePicker=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {

                // The deprecated Date constructor takes years since 1900 and a zero-based month,
                // matching the values DatePicker reports.
                Date date  = new Date(selectedYear-1900, selectedMonth, selectedDay);

                date = SwiperAppUtils.getDateWithFormat(date);

                if(tag.equalsIgnoreCase("startDate")){

                    if(!endDateText.equalsIgnoreCase("")) {

                        compareDates(date,endDate);
                    }

                    // The chosen start date is stored as picked.
                    startDate = date;

                } else {

                    // End dates not after today fall back to today
                    if(compareDates(date,todayDate) == 1){
                        endDate = todayDate;
                        updateDateView(endDateView,endDate);
                        return;
                    }

                    endDate = date;
                }

                updateDateView(endDateView,date);
            }
        },mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));

        // The end picker cannot go before the start date when that is later than today, or else
        // before today; the start picker cannot go before today.
        if(!tag.equalsIgnoreCase("startDate") && startDate.getTime() > todayDate.getTime()) {
            mDatePicker.getDatePicker().setMinDate(startDate.getTime());
        } else {
            mDatePicker.getDatePicker().setMinDate(todayDate.getTime());
        }

        // The start picker is capped at the end date only when that date lies after both the start
        // and today. After the end date is cleared it is reset to today, so no cap is set.
        if(tag.equalsIgnoreCase("startDate") && endDate.getTime() > startDate.getTime() && endDate.getTime() > todayDate.getTime()) {
            mDatePicker.getDatePicker().setMaxDate(endDate.getTime());
        }

        mDatePicker.getDatePicker().setForegroundGravity(Gravity.CENTER);
        // show() comes before getButton, because the dialog's buttons exist only once it is shown.
        mDatePicker.show();

        mDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).setText("Done");
        // The negative button is hidden, so the positive button, relabelled "Done", confirms the
        // pick.
        mDatePicker.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        mDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        // Minimum width of 150 scaled by SwiperAppUtils.screenScale.
        mDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).setMinimumWidth((int)(150* SwiperAppUtils.screenScale));

    }
}
