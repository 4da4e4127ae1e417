/*
 * A serializable price option for an item, with unit price, tax, deductible value, a date range
 * and ordering fields. It also has a method that copies another option's values into this one.
 */
package com.jalnevo.swiper1.objects;

import app.payment.Entity;

import java.io.Serializable;

public class MultiPriceObject extends Entity implements Serializable{

	public long id;
	public String itemName = "";
	public String PriceLabel = "";
	public double untPrice = 0.0;
	public double tax = 0.0;
	public double taxper = 0.0;
	public double taxDeductibleFMV = 0.0;
	public String sku = "";
	public String imageid = "";
	public String startDate = "";
	public String endDate = "";
	public int orderNo = 0;
	public boolean isDefault;
	public int position = -1;
	public int itemPosition = 0;
	public long productId;
	public boolean isNewPrice;
	public double minPrice = -1;
	public double maxPrice = -1;

	public MultiPriceObject() {
		super();
	}

	/**
	 * Copies every field except taxper and imageid, which keep their current values. A null
	 * argument throws.
	 */
	public void addPrice(MultiPriceObject mObj) {
		this.id = mObj.id;
		this.itemName = mObj.itemName;
		this.PriceLabel = mObj.PriceLabel;
		this.untPrice = mObj.untPrice;
		this.taxDeductibleFMV = mObj.taxDeductibleFMV;
		this.sku = mObj.sku;
		this.startDate = mObj.startDate;
		this.endDate = mObj.endDate;
		this.position = mObj.position;
		this.itemPosition = mObj.itemPosition;
		this.productId = mObj.productId;
		this.orderNo = mObj.orderNo;
		this.isDefault = mObj.isDefault;
		this.isNewPrice = mObj.isNewPrice;
		this.tax = mObj.tax;
		this.minPrice = mObj.minPrice;
		this.maxPrice = mObj.maxPrice;
	}
}
