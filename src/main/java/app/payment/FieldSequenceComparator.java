/*
 * Orders registration fields by their sequence strings, read as integers in ascending order.
 */
package app.payment;

import java.util.Comparator;

public class FieldSequenceComparator implements Comparator<RegistrationField> {
	@Override
	public int compare(RegistrationField lhs, RegistrationField rhs)
	{		
		if (getIntegerValue(lhs.sequence) - getIntegerValue(rhs.sequence) > 0) {
			return 1;
		}
		if (getIntegerValue(lhs.sequence) - getIntegerValue(rhs.sequence) < 0) {
			return -1;
		}
		return 0;
	}
	
	/**
	 * Parses seq as an int; null, empty or unparsable text such as "2a" counts as 0, so those
	 * fields sort before any field with a positive sequence.
	 */
	public double getIntegerValue(String seq) {
		int indexValue = 0;
		if (seq!= null && !seq.equalsIgnoreCase("")) {
			try {
				indexValue = Integer.parseInt(seq);
			} catch (Exception exc) {
				indexValue = 0;
			}
		}
		return indexValue;
	}
}
