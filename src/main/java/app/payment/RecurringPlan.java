/*
 * Describes a recurring plan, and derives its periodicity and a tilde-joined summary text from it.
 */
package app.payment;

import app.SwiperAppUtils;

public class RecurringPlan {
	public String planName = "";
	public String productCode = "";
	public String periodicity = "";
	public int quantity = 1;
	public String recurringText = "";
	public String recurringDate = "";
	
	/**
	 * Matches productCode, ignoring case, against SwiperAppUtils.recurringFrequencyNames and
	 * copies the detail at the same index of recurringSettings.periodOptions; the last match wins,
	 * and any exception is swallowed, leaving periodicity as it was.
	 */
	public void getPeriodicitySKU() {
		try{
			for(int i = 0; i < SwiperAppUtils.recurringFrequencyNames.length; i++) {
				if(productCode.equalsIgnoreCase(SwiperAppUtils.recurringFrequencyNames[i]))
					periodicity = SwiperAppUtils.recurringSettings.periodOptions[i].detail;
			}			
		}catch(Exception e)
		{}
	}
	
	/**
	 * Builds "name~code~quantity~date"; for example, plan Gold, code M, quantity 1 and an empty
	 * date give "Gold~M~1~".
	 */
	public void getRecurringText() {
		recurringText = planName + "~" + productCode + "~" + quantity + "~" + recurringDate;
	}
}
