/*
 * Sorts TransactionObject report rows by one column, chosen once at construction. compare tests
 * sortField against entries of SwiperAppUtils.reportFields in a fixed order, and the first match
 * wins. Text columns use String.compareTo, while amount columns parse their strings through
 * getDoubleValue so they order numerically. Every branch reduces its result to -1, 0 or 1, and a
 * sortField matching no label makes all rows compare equal.
 */
package app.payment;

import app.SwiperAppUtils;
import com.jalnevo.swiper1.objects.TransactionObject;

import java.util.Comparator;

public class TransactionComparator implements Comparator<TransactionObject> {

	/**
	 * Public and mutable, and compare reads it on every call, so reassigning it changes the
	 * ordering of later comparisons.
	 */
	public String sortField ="";
	
	/**
	 * A null sortField is accepted here but throws NullPointerException on the first compare call.
	 */
	public TransactionComparator(String sortField){
		this.sortField = sortField;
	}

	@Override
	public int compare(TransactionObject t1, TransactionObject t2) {

		// Text comparison is by UTF-16 code unit, so uppercase letters sort before lowercase and
		// "10" sorts before "9". A null in the compared field of either row throws
		// NullPointerException.
		if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[0])) {
			if (t1.transactionId.compareTo(t2.transactionId) > 0)
				return 1;
			else if (t1.transactionId.compareTo(t2.transactionId) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[1])) { // Transaction Date
			if (t1.transactionDate.compareTo(t2.transactionDate) > 0)
				return 1;
			else if (t1.transactionDate.compareTo(t2.transactionDate) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[2])) { // Customer Name
			if (t1.customerName.compareTo(t2.customerName) > 0)
				return 1;
			else if (t1.customerName.compareTo(t2.customerName) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[17])) { // Source
			if (t1.source.compareTo(t2.source) > 0)
				return 1;
			else if (t1.source.compareTo(t2.source) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[18])) { // Transaction Status
			if (t1.transactionStatus.compareTo(t2.transactionStatus) > 0)
				return 1;
			else if (t1.transactionStatus.compareTo(t2.transactionStatus) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[3])) { // Payment Type
			if (t1.paymentType.compareTo(t2.paymentType) > 0)
				return 1;
			else if (t1.paymentType.compareTo(t2.paymentType) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[4])) { // Card Number
			if (t1.cardNumber.compareTo(t2.cardNumber) > 0)
				return 1;
			else if (t1.cardNumber.compareTo(t2.cardNumber) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[5])) { // Sub Total Amount
			// The amounts are stored as strings and converted before subtracting, so "10.5" sorts
			// after "9". A blank or unparseable value counts as 0: "" against "5.00" gives 0 - 5 <
			// 0, so the blank row sorts first.
			if ((getDoubleValue(t1.subTotalAmount) - getDoubleValue(t2.subTotalAmount))  > 0)
				return 1;
			else if ((getDoubleValue(t1.subTotalAmount) - getDoubleValue(t2.subTotalAmount)) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[6])) { // Additional Contribution
			if ((getDoubleValue(t1.addContributionPrice) - getDoubleValue( t2.addContributionPrice)) > 0)
				return 1;
			else if ((getDoubleValue(t1.addContributionPrice) - getDoubleValue(t2.addContributionPrice)) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[7])) { // Tax Amount
			if ((getDoubleValue(t1.totalTax) - getDoubleValue( t2.totalTax)) > 0)
				return 1;
			else if ((getDoubleValue(t1.totalTax) - getDoubleValue(t2.totalTax)) < 0)
				return -1;
			else
				return 0;
		}  else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[8])) { // Surcharge
			if ((getDoubleValue(t1.surcharge) - getDoubleValue( t2.surcharge)) > 0)
				return 1;
			else if ((getDoubleValue(t1.surcharge) - getDoubleValue(t2.surcharge)) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[9])) { // Total Amount
			if ((getDoubleValue(t1.totalAmount) - getDoubleValue( t2.totalAmount)) > 0)
				return 1;
			else if ((getDoubleValue(t1.totalAmount) - getDoubleValue(t2.totalAmount)) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[10])) { // Total Tax Deductible
			if ((getDoubleValue(t1.totalTaxDeductible) - getDoubleValue( t2.totalTaxDeductible)) > 0)
				return 1;
			else if ((getDoubleValue(t1.totalTaxDeductible) - getDoubleValue(t2.totalTaxDeductible)) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.equalsIgnoreCase(SwiperAppUtils.reportFields[11])) { // Is Signature
			if (t1.isSignAvailable.compareTo(t2.isSignAvailable) > 0) {
				return 1;
			}else if (t1.isSignAvailable.compareTo(t2.isSignAvailable) < 0) {
				return -1;
			}else {
				return 0;
			}
		} else if (sortField.contains(SwiperAppUtils.reportFields[12])) { // Recurring Type
			if (t1.recurringType.compareTo(t2.recurringType) > 0)
				return 1;
			else if (t1.recurringType.compareTo(t2.recurringType) < 0)
				return -1;
			else
				return 0;
		} else if (sortField.contains(SwiperAppUtils.reportFields[13])) { // Periodicity
			if (t1.Periodicity.compareTo(t2.Periodicity) > 0)
				return 1;
			else if (t1.Periodicity.compareTo(t2.Periodicity) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.contains(SwiperAppUtils.reportFields[14])) { // Installments
			if (t1.Installments.compareTo(t2.Installments) > 0)
				return 1;
			else if (t1.Installments.compareTo(t2.Installments) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.contains(SwiperAppUtils.reportFields[15])) { // Transaction Location
			if (t1.trLocation.compareTo(t2.trLocation) > 0)
				return 1;
			else if (t1.trLocation.compareTo(t2.trLocation) < 0)
				return -1;
			else
				return 0;
		}else if (sortField.contains(SwiperAppUtils.reportFields[16])) { // Charged Installment Amount
			// Both rows lack a charged amount, so totalAmount is compared instead, as numbers.
			if (t1.reccuringInstallmentTotalCarged.equalsIgnoreCase("") && t2.reccuringInstallmentTotalCarged.equalsIgnoreCase("")){
				if ((getDoubleValue(t1.totalAmount) - getDoubleValue(t2.totalAmount)) > 0)
					return 1;
				else if ((getDoubleValue(t1.totalAmount) - getDoubleValue(t2.totalAmount)) < 0)
					return -1;
				else
					return 0;
			}else{

				// Mixed rows compare one row's total against the other's charged amount, again as
				// numbers.
				if (t1.reccuringInstallmentTotalCarged.equalsIgnoreCase("")) { // t1 has no charged amount, use its total
					// For example, t1 blank with totalAmount "20" and t2 charged "15" gives 20 -
					// 15 > 0, so t1 sorts after t2.
					if ((getDoubleValue(t1.totalAmount) - getDoubleValue(t2.reccuringInstallmentTotalCarged)) > 0)
						return 1;
					else if ((getDoubleValue(t1.totalAmount) - getDoubleValue(t2.reccuringInstallmentTotalCarged)) < 0)
						return -1;
					else
						return 0;
				} else if (t2.reccuringInstallmentTotalCarged.equalsIgnoreCase("")) { // t2 has no charged amount, use its total
					if ((getDoubleValue(t1.reccuringInstallmentTotalCarged) - getDoubleValue(t2.totalAmount)) > 0)
						return 1;
					else if ((getDoubleValue(t1.reccuringInstallmentTotalCarged) - getDoubleValue(t2.totalAmount)) < 0)
						return -1;
					else
						return 0;
				} else {
					// Both rows have a charged amount, so only those amounts are compared and
					// totalAmount is ignored.
					if ((getDoubleValue(t1.reccuringInstallmentTotalCarged) - getDoubleValue(t2.reccuringInstallmentTotalCarged)) > 0)
						return 1;
					else if ((getDoubleValue(t1.reccuringInstallmentTotalCarged) - getDoubleValue(t2.reccuringInstallmentTotalCarged)) < 0)
						return -1;
					else
						return 0;
				}
			}
		}

		// Reached when sortField matches none of the tested labels. Every pair then ties, and a
		// stable sort such as List.sort keeps the input order.
		return 0;
	}

	/**
	 * Null, "" and any text that Double.parseDouble rejects, such as "$5.00" or "1,200", all give
	 * 0, so those rows tie with real zero amounts. Surrounding whitespace is trimmed by
	 * parseDouble, so " 12.5 " gives 12.5.
	 */
	public double getDoubleValue( String value){

		if(value == null || value.equalsIgnoreCase(""))
			return 0;

		// The catch swallows NumberFormatException, so a bad value never interrupts a sort.
		try {
			double dvalue = Double.parseDouble(value);
			return dvalue;
		}
		catch (Exception ex){
		}        
		return 0;
	}
}
