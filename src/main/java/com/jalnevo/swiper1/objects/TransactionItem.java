/*
 * Models one line of a cash-register sale. It holds a description, a SKU, a unit price, a
 * quantity, a tax percentage, and a fair-market value that is subtracted from the price to give a
 * tax-deductible amount. Items are filled by the copy constructor, updateItemPrice or
 * setStoreResponse, which parses the same semicolon-separated text that getStoreResopnse produces.
 * The total, tax and deductible getters read SwiperAppUtils.storeSettings, which must be set
 * first, and the recurring variants split amounts over a given number of payments.
 * setSinglePriceItem turns the item's own price into a default price entry and stores it through
 * ProductPriceTable.
 */
package com.jalnevo.swiper1.objects;

import app.payment.Entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.database.ProductPriceTable;

import app.SwiperAppUtils;

public class TransactionItem extends Entity implements Serializable {

    public int orderNumber = -1;
    public String campaign = "";
    public String UnitDiscount = "000";
    public String description = "";
    public String selItemName = "";
    /**
     * Defaults to one unit; every total multiplies the unit figures by this count.
     */
    public long qty = 1;
    /**
     * A negative value marks an open price: setSinglePriceItem then stores -1 in the price entry
     * and sets isOpenFields.
     */
    public double untPrice = 0;
    /**
     * Per-unit tax amount, not a percentage. getTotalTax and getTotalTaxRecurring multiply this
     * stored value, while getTotalText overwrites it from taxper.
     */
    public double tax = 0;
    /**
     * Percentage, so 8 means 8% of untPrice.
     */
    public double taxper = 0.0;
    /**
     * Cached as untPrice minus taxDeductibleFMV, floored at zero. The copy constructor,
     * getTotalText, setStoreResponse, updateItemPrice and updateTaxDedutible refresh it, so it is
     * stale after a direct price change until one of these runs.
     */
    public double taxDeductible = 0.0;
    public double taxDeductibleFMV = 0.0;
    public long itemID = -1;
    public String totalText = "";
    public String sku = "";
    public String imageid = "";
    public String categoryId = "";
    public String note = "";
    public String inventory = "";
    public String colors = "";
    public String sizes = "";
    public String isActive = "true";
    public String isScan = "false";
    public boolean toremove = false;

    public Vector<OptionsMain> vctOptionsMains = new Vector<OptionsMain>();
    public double additionalprice = 0.0;
    public double additionalFMVprice = 0.0;
    public String additionalInfo = "";
    public String additionalSKU = "";
    public Vector<OptionsObject> options = new Vector<OptionsObject>();

    public String source = "Cash Register";

    public MultiPriceObject selectedPrice = null;
    public boolean isOpenPrice = false;
    public boolean isOpenFields = false;
    public boolean isMultiplePrice;
    public MultiPriceObject openPrice;
    public String label = "";
    /**
     * Price entries for this product; setSinglePriceItem appends to it and does not clear it
     * first.
     */
    public Vector<MultiPriceObject> vctMultiPriceObjects = new Vector<MultiPriceObject>();

    public TransactionItem()
    {

    }

    /**
     * Copies the listed fields from _item, and a null _item leaves every default in place. The
     * vectors, selectedPrice and openPrice are reference assignments, so both items share the same
     * objects. UnitDiscount, options, isOpenPrice, isMultiplePrice and the inventory, colors and
     * sizes strings are not copied.
     */
    public TransactionItem(TransactionItem _item)
    {
        if(_item != null)
        {
            orderNumber = _item.orderNumber;
            itemID = _item.itemID;
            description = _item.description;
            selItemName = _item.selItemName;
            untPrice = _item.untPrice;
            qty = _item.qty;
            taxper = _item.taxper;
            // A stored tax of zero or less is rebuilt from the percentage: untPrice 10 with taxper
            // 8 gives 10 * 0.08 = 0.8 before getStringFormat2.
            if (_item.tax <= 0.0)
            {
                tax = SwiperAppUtils.getStringFormat2(untPrice * (taxper / 100));
            }
            else
            {
                tax = _item.tax;
            }

            taxDeductibleFMV = _item.taxDeductibleFMV;
            sku = _item.sku;
            imageid = _item.imageid;
            categoryId = _item.categoryId;
            note = _item.note;
            campaign = _item.campaign;


            // A market value above the price gives no deduction instead of a negative one: price
            // 20 with FMV 5 gives 15, and price 20 with FMV 25 gives 0.
            if (taxDeductibleFMV > untPrice)
            {
                taxDeductible = 0.0;
            }
            else
            {
                taxDeductible = untPrice - taxDeductibleFMV;
            }

            additionalprice = _item.additionalprice;
            additionalFMVprice = _item.additionalFMVprice;
            vctOptionsMains = _item.vctOptionsMains;
            additionalInfo = _item.additionalInfo;
            additionalSKU = _item.additionalSKU;

            source = _item.source;
            vctMultiPriceObjects = _item.vctMultiPriceObjects;
            selectedPrice = _item.selectedPrice;
            isOpenFields = _item.isOpenFields;
            openPrice = _item.openPrice;
            label = _item.label;

        }
    }

    /**
     * Builds the display name as description, then "-" plus selItemName when that is non-empty and
     * differs ignoring case, then additionalInfo with no separator. For example, "Shirt" and "Red"
     * give "Shirt-Red".
     */
    public String getItemName()
    {
        String itemName = description;

        if (selItemName != null && !selItemName.equalsIgnoreCase("") && !selItemName.equalsIgnoreCase(description))
        {
            itemName = itemName + "-" + selItemName;
        }

        if (additionalInfo != null && !additionalInfo.equalsIgnoreCase(""))
        {
            itemName = itemName + additionalInfo;

            // The 255-character cut is applied only on this branch, so a long name without
            // additionalInfo is returned at full length.
            if (itemName.length() > 255)
            {
                itemName = itemName.substring(0, 255);
            }
        }

        return itemName;
    }

    /**
     * Appends additionalSKU, untrimmed, whenever its trimmed form is non-empty.
     */
    public String getItemSKU()
    {
        String itemSKU = sku;

        if (additionalSKU != null && !additionalSKU.trim().equalsIgnoreCase(""))
        {
            itemSKU = itemSKU + additionalSKU;
        }
        // The installment periodicity SKU and question SKUs come from shared app state, so the SKU depends on
        // the current cart as well as on this item.
        if (SwiperAppUtils.selectedInstallment != null)
        {
            itemSKU = itemSKU + SwiperAppUtils.selectedInstallment.periodicity;
        }
        if (SwiperAppUtils.termsSettings != null)
        {
            itemSKU = itemSKU + SwiperAppUtils.termsSettings.questionSkus;
        }

        // Unlike the name, the SKU is always capped at 255 characters, after all the suffixes are
        // added.
        if (itemSKU.length() > 255)
        {
            itemSKU = itemSKU.substring(0, 255);
        }

        return itemSKU;
    }

    /**
     * Field order matches the indices read by setStoreResponse. Text containing ";" in
     * description, sku, campaign or source would shift the later fields when parsed back.
     */
    public String getStoreResopnse()
    {
        return "" + description + ";" + untPrice + ";" + qty + ";" + taxper + ";" + taxDeductibleFMV + ";" + sku + ";" + campaign + ";" + source;
    }

    /**
     * Derives per-unit tax from taxper alone. It ignores the tax field and the salesTaxOn setting.
     */
    public double getTaxValue()
    {
        double taxValue = SwiperAppUtils.getStringFormat2(untPrice * (taxper / 100));
        return taxValue;
    }

    public double getTotalPrice()
    {
        double totalPrice = 0.0;

        totalPrice = qty * untPrice;
        totalPrice = SwiperAppUtils.getStringFormat2(totalPrice);

        return totalPrice;
    }

    /**
     * Splits the unit price over _for payments before multiplying by qty. For example, untPrice
     * 30, _for 3 and qty 2 give 10 per unit and 20 per payment. _for must be positive.
     */
    public double getTotalPriceRrecurring(int _for)
    {
        double totalPrice = 0;
        totalPrice = SwiperAppUtils.getStringFormat2(untPrice / _for);
        totalPrice = SwiperAppUtils.getStringFormat2(qty * totalPrice);

        return totalPrice;
    }

    /**
     * Uses the stored per-unit tax, so it reflects the last refresh of tax. It returns 0 when
     * sales tax is off.
     */
    public double getTotalTax()
    {
        double totalTax = 0.0;
        if (SwiperAppUtils.storeSettings.salesTaxOn)
        {
            totalTax = qty * tax;
            totalTax = SwiperAppUtils.getStringFormat2(totalTax);
        }
        return totalTax;
    }

    /**
     * Recomputes the deduction from the price and FMV instead of reading the cached taxDeductible
     * field.
     */
    public double getTotalTaxDeductible()
    {
        double totalTaxDeductible = 0.0;
        if (SwiperAppUtils.storeSettings.salesTaxDedOn)
        {
            double deductibleVal = 0.0;
            if (taxDeductibleFMV > untPrice)
            {
                deductibleVal = 0.0;
            }
            else
            {
                deductibleVal = untPrice - taxDeductibleFMV;
            }
            totalTaxDeductible = qty * deductibleVal;
            totalTaxDeductible = SwiperAppUtils.getStringFormat2(totalTaxDeductible);
        }

        return totalTaxDeductible;
    }

    /**
     * Same deduction as getTotalTaxDeductible, but divided by _for and formatted before it is
     * multiplied by qty.
     */
    public double getTotalTaxDeductibleRecurring(int _for)
    {
        double totalTaxDeductible = 0.0;
        if (SwiperAppUtils.storeSettings.salesTaxDedOn)
        {
            double deductibleVal = 0.0;
            if (taxDeductibleFMV > untPrice)
            {
                deductibleVal = 0.0;
            }
            else
            {
                deductibleVal = untPrice - taxDeductibleFMV;
            }
            totalTaxDeductible = SwiperAppUtils.getStringFormat2(deductibleVal / _for);
            totalTaxDeductible = SwiperAppUtils.getStringFormat2(qty * totalTaxDeductible);
        }

        return totalTaxDeductible;
    }

    /**
     * Splits the stored per-unit tax over _for payments, then multiplies by qty; it is zero when
     * sales tax is off.
     */
    public double getTotalTaxRecurring(int _for)
    {
        double totalTax = 0.0;
        if (SwiperAppUtils.storeSettings.salesTaxOn)
        {
            totalTax = SwiperAppUtils.getStringFormat2(tax / _for);
            totalTax = SwiperAppUtils.getStringFormat2(qty * totalTax);
        }
        return totalTax;
    }

    /**
     * Besides returning the text, this refreshes tax, taxDeductible and totalText. For example,
     * qty 2, untPrice 10 and taxper 8 give tax 0.8 and a total of 20 + 1.6 = 21.6 when sales tax
     * is on.
     */
    public String getTotalText()
    {
        tax = SwiperAppUtils.getStringFormat2(untPrice * (taxper / 100));

        if (taxDeductibleFMV > untPrice)
            taxDeductible = 0.0;
        else
            taxDeductible = untPrice - taxDeductibleFMV;

        if (SwiperAppUtils.storeSettings.salesTaxOn)
            totalText = "" + SwiperAppUtils.getStringFormat2String((qty * untPrice) + (qty * tax));
        else
            totalText = SwiperAppUtils.getStringFormat2String(qty * untPrice);
        return totalText;
    }

    /**
     * Not passed through getStringFormat2, unlike getTotalPrice.
     */
    public double getTotalWithoutTax()
    {
        double totalText = qty * untPrice;
        return totalText;
    }

    /**
     * Reports a change when the description or category differs, ignoring case. _item must be
     * non-null.
     */
    public boolean isChangesEnable(TransactionItem _item)
    {

        if (!description.equalsIgnoreCase(_item.description) || !categoryId.equalsIgnoreCase(_item.categoryId))
        {
            return true;
        }

        return false;
    }

    /**
     * Every one of the six fields must be at its empty default. A non-empty note or a qty other
     * than 1 does not count.
     */
    public boolean isEmptyObject()
    {
        if (description.equalsIgnoreCase("") && untPrice == 0.0 && tax == 0.0
                && taxDeductibleFMV == 0.0 && sku.equalsIgnoreCase("") && campaign.equalsIgnoreCase(""))
        {
            return true;
        }
        return false;
    }

    public boolean isEmptyObjectNew()
    {
        if (description.equalsIgnoreCase("") && untPrice == 0.0 && tax == 0.0
                && taxDeductibleFMV == 0.0 && sku.equalsIgnoreCase("") && campaign.equalsIgnoreCase("")
                )
        {
            return true;
        }
        return false;
    }

    /**
     * Reads from the item argument rather than this object. Each put has its own try, so one
     * failed key does not stop the rest. The result is an array holding one object.
     */
    public final JSONArray toSettingsJson(TransactionItem item, boolean isEnable)
    {
        JSONArray arrSettings = new JSONArray();

        // create JSON object
        JSONObject jObject = new JSONObject();
        try
        {
            jObject.put("cashRegisterEnable", isEnable ? "true" : "false");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            jObject.put("label", item.label);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            jObject.put("defName", item.description);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            jObject.put("unitPrice", item.untPrice);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            jObject.put("qty", item.qty);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            jObject.put("unitTax", item.taxper);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            // Holds the market value taxDeductibleFMV, not the derived deductible amount.
            jObject.put("unitTaxDeductble", item.taxDeductibleFMV);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            jObject.put("defSKU", item.sku);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // adding in array
        arrSettings.put(jObject);

        //return value
        return arrSettings;
    }

    /**
     * Wraps the settings array under a Key/Value pair named DefaultProductSettings.
     */
    public JSONObject getDefaultProductJSON(TransactionItem item, boolean isEnable)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("Key", "DefaultProductSettings");
            jsonObject.put("Value", toSettingsJson(item, isEnable));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        //return value
        return jsonObject;
    }

    /**
     * Uses today's date as the entry's start date. Each call appends and inserts another entry, so
     * calling it twice records two default prices.
     */
    public void setSinglePriceItem()
    {
        Date now = new Date();

        SimpleDateFormat timestampFormat = new SimpleDateFormat("MM/dd/yyyy");

        String startdate = timestampFormat.format(now).toString();

        MultiPriceObject itm = new MultiPriceObject();
        itm.PriceLabel = this.description;
        itm.itemName = this.description;

        if(this.untPrice >= 0)
        {
            itm.untPrice = this.untPrice;
            isOpenFields = false;
        }
        else
        {
            // a negative price marks an open-price item
            itm.untPrice = -1;
            isOpenFields = true;
        }

        itm.sku = this.sku;
        itm.isDefault = true;
        itm.taxDeductibleFMV = this.taxDeductibleFMV;
        itm.productId = this.itemID;
        itm.startDate = startdate;

        this.vctMultiPriceObjects.add(itm);

        ProductPriceTable tbl_productPriceTable = new ProductPriceTable();
        tbl_productPriceTable.InsertPrice(itm);
    }

    /**
     * Needs at least five fields. A shorter or empty response leaves the item unchanged, and
     * missing sku, campaign or source keep their current values. A non-numeric field throws
     * NumberFormatException from the parse calls.
     */
    public void setStoreResponse(String _response)
    {

        if (_response != null && !_response.equalsIgnoreCase(""))
        {
            String[] _arr = _response.split(";");

            if (_arr != null && _arr.length > 4)
            {
                description = _arr[0];
                untPrice = Double.parseDouble(_arr[1]);
                // Parsed as an int even though qty is a long, so the text must fit in the int
                // range.
                qty = Integer.parseInt(_arr[2]);
                taxper = Double.parseDouble(_arr[3]);
                taxDeductibleFMV = Double.parseDouble(_arr[4]);

                // For example, "Tee;12.5;2;8;5" gives a price of 12.5, a qty of 2, taxper 8 and a
                // deduction of 7.5.
                if (taxDeductibleFMV > untPrice)
                    taxDeductible = 0.0;
                else
                    taxDeductible = untPrice - taxDeductibleFMV;

                if (_arr.length > 5)
                    sku = _arr[5];

                if (_arr.length > 6)
                    campaign = _arr[6];

                if (_arr.length > 7)
                    source = _arr[7];

            }


        }
    }

    /**
     * Formats the per-payment share and then scales it back by _for. The result is the total that
     * _for equal formatted payments add up to, not the plain deduction.
     */
    public String taxDeductibleRecurring(int _for)
    {
        double taxDeductible = 0.0;
        taxDeductible = this.taxDeductibleValue();

        taxDeductible = SwiperAppUtils.getStringFormat2(taxDeductible / _for);
        taxDeductible = taxDeductible * _for;
        return "" + SwiperAppUtils.getStringFormat2(taxDeductible);

    }

    /**
     * Same floor-at-zero rule as the cached taxDeductible field, but computed fresh each call.
     */
    public double taxDeductibleValue()
    {
        double taxDeductible = 0.0;
        if (this.taxDeductibleFMV > this.untPrice)
            taxDeductible = 0.0;
        else
            taxDeductible = this.untPrice - this.taxDeductibleFMV;

        return taxDeductible;
    }

    /**
     * Starts from the percentage-based tax, not the stored field, and then does the same split,
     * format and rescale as taxDeductibleRecurring.
     */
    public String taxRecurring(int _for)
    {
        double tax = 0.0;
        tax = this.getTaxValue();
        tax = SwiperAppUtils.getStringFormat2(tax / _for);
        tax = tax * _for;
        return "" + SwiperAppUtils.getStringFormat2(tax);
    }

    /**
     * The per-payment unit price is formatted, scaled back by _for, then multiplied by qty. For
     * example, untPrice 30 and _for 3 give 10 per payment and 30 per unit before qty.
     */
    public String totalPriceRecuring(int _for)
    {
        double totalprice = this.untPrice;
        totalprice = SwiperAppUtils.getStringFormat2(totalprice / _for);
        totalprice = totalprice * _for;

        return SwiperAppUtils.getTwoDecimalPlacesValue(totalprice * qty);
    }

    public String totalPriceText()
    {
        double total = qty * untPrice;

        return SwiperAppUtils.getStringFormat2String(total);
    }

    /**
     * Same split and rescale as totalPriceRecuring, for a single unit with no qty.
     */
    public String untPriceRecuring(int _for)
    {
        double totalprice = this.untPrice;
        totalprice = SwiperAppUtils.getStringFormat2(totalprice / _for);
        totalprice = totalprice * _for;

        return SwiperAppUtils.getTwoDecimalPlacesValue(totalprice);
    }

    /**
     * Refreshes the descriptive, tax and price fields from _item. It leaves qty, itemID,
     * orderNumber, vctMultiPriceObjects, selectedPrice and openPrice as they are, so quantity and
     * identity survive a price update.
     */
    public void updateItemPrice(TransactionItem _item)
    {
        description = _item.description;
        selItemName = _item.selItemName;
        untPrice = _item.untPrice;
        taxper = _item.taxper;
        // Same rebuild-on-non-positive rule as the copy constructor.
        if (_item.tax <= 0.0)
        {
            tax = SwiperAppUtils.getStringFormat2(untPrice * (taxper / 100));
        }
        else
        {
            tax = _item.tax;
        }
        taxDeductibleFMV = _item.taxDeductibleFMV;
        sku = _item.sku;
        imageid = _item.imageid;
        categoryId = _item.categoryId;
        note = _item.note;
        campaign = _item.campaign;

        if (taxDeductibleFMV > untPrice)
        {
            taxDeductible = 0.0;
        }
        else
        {
            taxDeductible = untPrice - taxDeductibleFMV;
        }

        additionalprice = _item.additionalprice;
        additionalFMVprice = _item.additionalFMVprice;
        vctOptionsMains = _item.vctOptionsMains;
        additionalInfo = _item.additionalInfo;
        additionalSKU = _item.additionalSKU;


        source = _item.source;
        isOpenFields = _item.isOpenFields;
        label = _item.label;
    }

    /**
     * Call this after changing untPrice or taxDeductibleFMV directly, to keep the cached deduction
     * in step.
     */
    public void updateTaxDedutible()
    {
        if (taxDeductibleFMV > untPrice)
            taxDeductible = 0.0;
        else
            taxDeductible = untPrice - taxDeductibleFMV;
    }
}
