/*
 * Holds one donation's values as public fields. getDonation copies another donation's values into
 * this one, and getTaxDed derives the tax-deductible part of amount from taxDeductiblePercent.
 */
package app.payment;

import app.SwiperAppUtils;

public class Donation {
	public String donationId = "";
	public String donorName = "";
	public double taxDeductiblePercent = 0;
	public double registeredFeeRate = 0;
	public double amount = 0;
	public String isRecurring = "false";
	public String donationNote = "";
	public String designation = "";

	
	/**
	 * Copies the listed fields only; designation keeps whatever value this object already had.
	 */
	public void getDonation(Donation donation) {
		this.donationId = donation.donationId;
		this.donorName = donation.donorName;
		this.taxDeductiblePercent = donation.taxDeductiblePercent;
		this.registeredFeeRate = donation.registeredFeeRate;
		this.amount = donation.amount;
		this.isRecurring = donation.isRecurring;
		this.donationNote = donation.donationNote;
	}
	
	public double getTaxDed() {
		double taxDed = 0;
		// The percent is turned into a fraction first, e.g. amount 250 with 40 percent gives 250 *
		// 0.4 = 100.0. The result then passes through SwiperAppUtils.getTwoDecimalPlacesValue and
		// is parsed back to a double.
		taxDed = this.amount * (this.taxDeductiblePercent / 100);
		
		return Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(taxDed));
	}
}
