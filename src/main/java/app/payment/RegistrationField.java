/*
 * Describes one registration form field and resolves the value to show or submit for it. Nine
 * standard contact field names get special treatment: their defaultValue is never used.
 * getDefaultRegtValue first uses the shared SwiperAppUtils.defaultFieldValues when it exists.
 * getFValue falls back on the field's own value and default.
 */
package app.payment;

import android.content.Context;

import app.SwiperAppUtils;

import com.jalnevo.swiper1.R;

public class RegistrationField {

	public String label = "";
	public String fieldName = "";
	public String hint = "";
	public String sequence = "";
	public String defaultValue = "";
	public String value = "";
	public boolean mandatory = false;
	public boolean visible = false;
	public String options = "";
	public int displayIndex = -1;
	
	public RegistrationField() {
	}
	
	/**
	 * True when fValue matches, ignoring case, one of the nine contact names that
	 * DefaultFieldValues also handles.
	 */
	public final boolean isStandardField(String fValue) {		
		if(fValue.equalsIgnoreCase("FirstName"))
			return true;
		
		if(fValue.equalsIgnoreCase("LastName"))
			return true;
			
		if(fValue.equalsIgnoreCase("Phone"))
			return true;
		
		if(fValue.equalsIgnoreCase("Email"))
			return true;
		
		if(fValue.equalsIgnoreCase("MailingStreet"))
			return true;
		
		if(fValue.equalsIgnoreCase("MailingCity"))
			return true;
		
		if(fValue.equalsIgnoreCase("MailingCountry"))
			return true;
		
		if(fValue.equalsIgnoreCase("MailingState"))
			return true;
		
		if(fValue.equalsIgnoreCase("MailingPostalCode"))
			return true;
		
		return false;
	}
	
	public String getDefaultRegtValue() {
		String regtValue = "";
		
		// When shared defaults exist, they alone decide the result, even when empty; this field's
		// own value is not checked.
		if(SwiperAppUtils.defaultFieldValues != null) {
			String value = SwiperAppUtils.defaultFieldValues.getRelatedDefValue(fieldName);
			if(value != null && !value.equalsIgnoreCase(""))
				regtValue = value;
		}
		else {
			// Without shared defaults, a non-empty value other than the text "null" wins;
			// otherwise defaultValue is used, but only for non-standard fields.
			if(value != null && !value.equalsIgnoreCase("") && !value.equalsIgnoreCase("null")) {
				regtValue = value;
			}
			else if(defaultValue != null && !defaultValue.equalsIgnoreCase("") 
					&& !defaultValue.equalsIgnoreCase("null")
					&& !isStandardField(fieldName)) {
				regtValue = defaultValue;
			}
		}
		
		return regtValue;
	}
	
	/**
	 * Appends the mandatory-marker string resource to the label when the field is mandatory.
	 */
	public String getFLable(Context context) {
		String lab = "";
		
		if(mandatory)
			lab = context.getResources().getString(R.string.mandatStar);
		
		return label + lab;
	}
	
	/**
	 * Uses the same precedence as the fallback branch above, but trims the result; a default of "
	 * <5+> " becomes "<5+>", then "5" once the three characters are removed.
	 */
	public String getFValue() {
		String fValue = "";
		if(value != null && !value.equalsIgnoreCase("") && !value.equalsIgnoreCase("null")) {
			fValue = value.trim();
		}
		else if(defaultValue != null && !defaultValue.equalsIgnoreCase("") 
				&& !defaultValue.equalsIgnoreCase("null")
				&& !isStandardField(fieldName)) {
			fValue = defaultValue.trim();
			// strip '<', '>' and '+' from the default value
			fValue = fValue.replace("<","");
			fValue = fValue.replace(">","");
			fValue = fValue.replace("+","");
		}
		
		return fValue;
	}
	
	/**
	 * Copies all ten values of sVal into this instance; copyFields in RegistrationForm uses it to
	 * duplicate field lists.
	 */
	public void getLevelNamedFieldObject(RegistrationField sVal) {
		label = sVal.label;
		fieldName = sVal.fieldName;
		hint = sVal.hint;
		sequence = sVal.sequence;
		defaultValue = sVal.defaultValue;
		value = sVal.value;
		mandatory = sVal.mandatory;
		visible = sVal.visible;
		options = sVal.options;
		displayIndex = sVal.displayIndex;
	}
}
