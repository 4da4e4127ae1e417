package app;

public class CardNumberValidator {

	/**
	 * Check if a card number entered by user is valid
	 * 
	 * @return true if the number passes the Luhn check
	 */
	public static boolean check(String s) {

		// Luhn sum from the rightmost digit, doubling every second digit.
		int total = 0;
		boolean alternate = false;

		// to substract from if multiply digit > 9
		int decr = 0;
		int single = 0;

		for (int i = s.length() - 1; i >= 0; i--) {

			// Non-digit characters make parseInt throw NumberFormatException; an empty string sums
			// to 0 and passes.
			single = Integer.parseInt(s.substring(i, i + 1));

			if (alternate) {
				// A doubled digit over 9 has 9 taken off, e.g. 8 becomes 16 then 7.
				if ((single * 2) > 9)
					decr = 9;
				else
					decr = 0;

				single *= 2;
				single -= decr;
			}

			decr = 0;
			total += single;
			alternate = !alternate;
		}

		if ((total % 10) == 0)
			return true;
		else
			return false;
	}
}
