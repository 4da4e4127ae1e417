/*
 * Holds one line of a transaction report, storing the product fields as strings and computing the
 * line total from unit price and quantity.
 */
package com.jalnevo.swiper1.objects;

import app.payment.Entity;

import java.io.Serializable;

import app.SwiperAppUtils;

public class TransactionReportItem extends Entity implements Serializable
{
	public String item ="" ,source="", SKU ="", unitPrice ="", quantity ="",
	totalPrice ="", tax ="", taxDeductible =""; 
	
	public void getProductInfo(String item, String sKU,
			String unitPrice, String quantity, String tax,
			String taxDeductible, String source) 
	{
		this.item = item;
		// A SKU of "000" is stored as "".
		this.SKU = sKU.equalsIgnoreCase("000")?"":sKU;
		this.unitPrice = unitPrice;
		this.quantity = quantity;
		this.tax = tax;
		this.taxDeductible = taxDeductible;
		this.source = source;		
	}
	
	public String getTotalPrice() 
	{
		// unitPrice must parse as a double and quantity as an int; e.g. "2.50" and "3" give 7.5
		// before two-decimal formatting.
		return SwiperAppUtils.getTwoDecimalPlacesValue(Double.parseDouble(unitPrice)*Integer.parseInt(quantity));
	}
	
}
