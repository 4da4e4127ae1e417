/*
 * Stores prefill values for nine standard contact fields: first and last name, phone, email and
 * five mailing address parts. Values arrive either copied in bulk from another instance or one
 * RegistrationField at a time, matched on the field name ignoring case. They are read back by the
 * same names. Names outside the nine are ignored when setting and read back as an empty string.
 */
package app.payment;

public class DefaultFieldValues {
	public String firstName = "";
	public String lastName = "";
	public String email = "";
	public String phone = "";
	public String mailingStreet = "";
	public String mailingCity = "";
	public String mailingCountry = "";
	public String mailingState = "";
	public String mailingPostalCode = "";
	
	public DefaultFieldValues() {
		
	}
	
	/**
	 * Copies every value from sVal; a null sVal leaves this instance unchanged.
	 */
	public void setDefault(DefaultFieldValues sVal) {
		if(sVal == null) {
			
		} else {
			firstName = sVal.firstName;
			lastName = sVal.lastName;
			phone = sVal.phone;
			email = sVal.email;
			mailingStreet = sVal.mailingStreet;
			mailingCity = sVal.mailingCity;
			mailingState = sVal.mailingState;
			mailingCountry = sVal.mailingCountry;
			mailingPostalCode = sVal.mailingPostalCode;
		}
	}
	
	/**
	 * Stores the field's resolved getFValue result in the member whose name matches fieldName
	 * ignoring case, so "email" and "Email" both set email; an unmatched name changes nothing.
	 */
	public void setField(RegistrationField rField) {
		if(rField.fieldName.equalsIgnoreCase("FirstName"))
			firstName = rField.getFValue();
		else if(rField.fieldName.equalsIgnoreCase("LastName"))
			lastName = rField.getFValue();
		else if(rField.fieldName.equalsIgnoreCase("Phone"))
			phone = rField.getFValue();
		else if(rField.fieldName.equalsIgnoreCase("Email"))
			email = rField.getFValue();
		else if(rField.fieldName.equalsIgnoreCase("MailingStreet"))
			mailingStreet = rField.getFValue();
		else if(rField.fieldName.equalsIgnoreCase("MailingCity"))
			mailingCity = rField.getFValue();
		else if(rField.fieldName.equalsIgnoreCase("MailingCountry"))
			mailingCountry = rField.getFValue();
		else if(rField.fieldName.equalsIgnoreCase("MailingState"))
			mailingState = rField.getFValue();
		else if(rField.fieldName.equalsIgnoreCase("MailingPostalCode"))
			mailingPostalCode = rField.getFValue();
	}
	
	/**
	 * Looks up a stored value using the same nine names as setField, and returns an empty string
	 * for any other name, such as "Company".
	 */
	public String getRelatedDefValue(String fName) {
		String retString = "";
		if(fName.equalsIgnoreCase("FirstName"))
			retString = firstName;
		else if(fName.equalsIgnoreCase("LastName"))
			retString = lastName;
		else if(fName.equalsIgnoreCase("Phone"))
			retString = phone;
		else if(fName.equalsIgnoreCase("Email"))
			retString = email;
		else if(fName.equalsIgnoreCase("MailingStreet"))
			retString = mailingStreet;
		else if(fName.equalsIgnoreCase("MailingCity"))
			retString = mailingCity;
		else if(fName.equalsIgnoreCase("MailingCountry"))
			retString = mailingCountry;
		else if(fName.equalsIgnoreCase("MailingState"))
			retString = mailingState;
		else if(fName.equalsIgnoreCase("MailingPostalCode"))
			retString = mailingPostalCode;
		
		return retString;
	}
}
