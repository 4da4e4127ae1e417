/*
 * Holds payment card and payer details as public string fields and fills them from three sources:
 * swiped track data, a "last/first" user name, or a colon-separated stored name. setDetailsIMAG
 * parses track data into cardNumber, the names and expiryDate, and calls getExpiryDate for the
 * date. getuserNameToFullName splits userName into lastName and firstName. The display helpers
 * mask the number or pick its last four characters, and in getLastFour a non-empty maskedNumber
 * takes precedence.
 */
package app.payment;

import app.SwiperAppUtils;

public class CardDetails {

	public String extraText="";
	public String trackData = "";
	public String userName = "";
	public String customName = "";
	public String expiryDate = "";
	public String cardNumber = "";
	public String firstName = "";
	public String lastName = "";
	public String billingAddress = "";
	public String billingCity = "";
	public String paymentType = "CreditCard";
	public String securityCode="";
	public String phone = "";
	public String paymentCode = "cc";
	public String email = "";
	public String altCardNumber = "";
	public String track2 = "";
	public String  maskedNumber = "";
	public String company = "";
	public String note = "";
	public int minLength = 0;
	public int maxLength = 0;

	/**
	 * Swaps the two-character halves, so a YYMM value such as "2512" becomes "12/25"; null or
	 * shorter input leaves expiryDate unchanged.
	 */
	public void getExpiryDate(String rawDate){
		if (rawDate != null && rawDate.length() >= 4) {
			expiryDate = rawDate.substring(2,4) + "/" + rawDate.substring(0,2);
		}
	}
	public String getFormatedCardNumber(){
		try{
			// A number shorter than four characters is shown whole after the mask.
			String last4Char = (cardNumber.length() >3)? cardNumber.substring(cardNumber.length() - 4, 
					cardNumber.length()):cardNumber;
			return "xxxx xxxx xxxx " + last4Char;
		}catch(Exception e){
			return "Invalid number";
		}
	}
	public String getFullName1(){
        String fullName = firstName +  " " + lastName ;
        // The limit of 50 characters includes the separating space.
        return (fullName.length() > 50 ? fullName.substring(0, 50) : fullName);
	}
    public String getFullName2(){
        String fullName = firstName +  ":" + lastName ;
        return fullName;
    }
	public String getLastFour() {
		try {
			String last4String = "";
			// The card number is used unless it is empty or the literal text "null". When
			// paymentType matches paymentTypeNames[4], the full number is returned instead of its
			// last four characters.
			if (!cardNumber.equalsIgnoreCase("") && !cardNumber.equalsIgnoreCase("null")) {
				last4String =  (!paymentType.equalsIgnoreCase(SwiperAppUtils.
						paymentTypeNames[4]) && cardNumber.length() >3)? cardNumber.substring(cardNumber.length() - 4,
								cardNumber.length()):cardNumber;
			}else{
				// The fallback altCardNumber is cut to its last four characters only when it is
				// longer than four.
				last4String =  (!altCardNumber.equalsIgnoreCase("")? (altCardNumber.length() >4)? altCardNumber.substring(altCardNumber.length() - 4,
						altCardNumber.length()):altCardNumber:"");
			}

			// Any non-empty maskedNumber overrides whichever value was picked above.
			if(!this.maskedNumber.equalsIgnoreCase("")){
				last4String = maskedNumber;
			}

            return last4String;
		} catch (Exception e) {
			return "Invalid number";
		}

	}
	public String getfName(){
		// Rewrites the field itself through getNameFormat on every call, not just the returned
		// copy.
		firstName = SwiperAppUtils.getNameFormat(firstName);
		return firstName;
	}
	public String getlName(){
		lastName = SwiperAppUtils.getNameFormat(lastName);
		return lastName;
	}
	/**
	 * Example: "DOE/JOHN " gives lastName "DOE" and firstName "JOHN". Without a slash, "DOE JOHN
	 * A" gives lastName "DOE" and firstName "JOHN A", appended to whatever firstName already
	 * holds.
	 */
	public void getuserNameToFullName(){
		if (userName != null && !userName.equalsIgnoreCase("")) {
            userName = userName.trim();
		}
		if (userName != null && !userName.equalsIgnoreCase("") && userName.contains("/")) {
				String nName[] = userName.split("/");
				if(nName != null && nName.length > 0)lastName = nName[0];
				if(nName != null && nName.length > 1)firstName = nName[1].trim();
					// If firstName is still empty, e.g. for "DOE JOHN/", the first word of
					// lastName stays as lastName and the remaining words become firstName.
					if (firstName.equalsIgnoreCase("")) {
						if (lastName != null && !lastName.equalsIgnoreCase("") && lastName.contains(" ")) {
							String nName1[] = lastName.split(" ");
							if (nName1 != null && nName1.length > 1) {
								lastName = nName1[0];
								for (int i = 1; i < nName1.length; i++) {
									firstName += nName1[i] + (i == (nName1.length - 1) ? "" : " ");
								}
							}
						}
					}
					// For "/JOHN A" the split leaves lastName empty, so "JOHN" becomes lastName
					// and "A" becomes firstName.
					if (lastName.equalsIgnoreCase("")) {
						if (firstName != null && !firstName.equalsIgnoreCase("") && firstName.contains(" ")) {
							String nName1[] = firstName.split(" ");
							if (nName1 != null && nName1.length > 1) {
								lastName = nName1[0];
								firstName = "";
								for (int i = 1; i < nName1.length; i++) {
									firstName += nName1[i] + (i == (nName1.length - 1) ? "" : " ");
								}
							}
						}
					}
			}else {
		if (userName != null && !userName.equalsIgnoreCase("") && userName.contains(" ")) {
			String nName[] = userName.split(" ");
			if (nName != null && nName.length > 1) {
				lastName = nName[0];
				for (int i = 1; i < nName.length; i++) {
					firstName += nName[i] + (i == (nName.length - 1) ? "" : " ");
				}
			}
		}
	}
}

	/**
	 * Track 1 needs both "B" and "^". The card number lies between the first "B" and the first
	 * "^", and the name lies between the first and last "^", split at "/" into last and first.
	 * Track 2 is read only when the track 1 part is empty: the number comes before the first "=",
	 * the date follows the last "=", and the names are cleared.
	 */
	public void setDetailsIMAG(){
		String tData[] = trackData.split(";");
		// Appending "?" makes track1 never empty, so emptiness is checked on the raw track 1 part.
		String track1 = tData[0] + "?";
		String track2 = (tData.length>1)? tData[1] :  "";
		if(!tData[0].equalsIgnoreCase("")) {
			if (track1.contains("B") && track1.contains("?") && track1.contains("^")) {
				cardNumber = track1.substring(track1.indexOf("B") + 1, track1.indexOf("^"));
				if(track1.contains("/")){
					lastName = track1.substring(track1.indexOf("^") + 1, track1.indexOf("/"));
					firstName = track1.substring(track1.indexOf("/") + 1, track1.lastIndexOf("^"));
				}else{
					lastName = track1.substring(track1.indexOf("^") + 1, track1.lastIndexOf("^"));
				}
				// A first name still holding "/" keeps only its part before the first one.
				if (firstName != null && !firstName.equalsIgnoreCase("") && firstName.contains("/")) {
					String secondCard[] = firstName.split("/");
					if (secondCard != null && secondCard.length > 0) {
						firstName = secondCard[0];
					}
				}
				// With no first name, "DOE JOHN" becomes lastName "DOE" and firstName "JOHN"; a
				// single word leaves firstName empty.
				if (firstName != null && firstName.equalsIgnoreCase("")) {
					if (lastName != null && !lastName.equalsIgnoreCase("")){
						lastName = lastName.trim();
					}
					String nName[] = lastName.split(" ");
					if (nName != null && nName.length > 1) {
						lastName = nName[0];
						for (int i = 1; i < nName.length; i++) {
							firstName += nName[i] + (i == (nName.length - 1) ? "" : " ");
						}
					}else{
						firstName = "";
					}
				}
				// Needs at least four characters after the last "^"; fewer throws
				// StringIndexOutOfBoundsException, which is not caught here.
				getExpiryDate(track1.substring(track1.lastIndexOf("^") + 1,
						track1.lastIndexOf("^") + 5));
			}

		}else{
			if(!track2.equalsIgnoreCase("") && track2.contains("=")){
				cardNumber = track2.substring(0, track2.indexOf("="));
				getExpiryDate(track2.substring(track2.lastIndexOf("=") + 1, track2.lastIndexOf("=") + 5));
				lastName = "";
				firstName = "";
			}
		}
	}
	/**
	 * Reverses getFullName2: "JOHN:DOE" sets firstName "JOHN" and lastName "DOE"; without a colon,
	 * lastName is left unchanged.
	 */
	public void setFullNames(String responseFromStore){
		String supportNames[] = responseFromStore.trim().split(":");
		firstName = supportNames[0];
		if(supportNames.length > 1) {
			lastName = supportNames[1];
		}
	}
}
