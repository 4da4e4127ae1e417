/*
 * Describes one form field: label, hint, tooltip, page and position, type, format, length limit,
 * flags, an entered value and a raw value. getEntryValue and getFValue prefer value and fall back
 * to rawValue with certain characters stripped. getFLable appends a mandatory marker taken from
 * string resources, and getQuestionFieldObject copies another field into this one. FieldComparator
 * orders fields by parsing page and position as integers.
 */
package app.payment;

import android.content.Context;

import com.jalnevo.swiper1.R;

public class FormField {
	public String label 	="";
	public String tooltip 	="";
	public String hintText 	="";
	public String position 	="";
	public String rawValue 	="";
	public boolean  mandatory = false;
	public boolean  visible = false;
	public String type 		= "";
	public String format 	= "";
	public String page 		= "";
	public int maxLength 	= -1;
	public String value 	= "";
	public String key	 	= "";

	public String getEntryValue() {
        // The literal text "null" counts as absent for both fields; e.g. value "null" with
        // rawValue " <a+b> " yields "ab".
        String fEntryValue = "";
		// An empty value is kept as-is when visible is set; otherwise rawValue is used with the
		// characters < > + { } \ and " removed.
		fEntryValue = ((value != null && (!value.equalsIgnoreCase("") && !value.equalsIgnoreCase("null")
                || value.equalsIgnoreCase("") && visible))) ? value.trim()
                : (rawValue != null && !rawValue.equalsIgnoreCase("") && !rawValue.equalsIgnoreCase("null"))
                ? rawValue.trim().replace("<","").replace(">","")
                        .replace("+","").replace("{","").replace("}","")
                        .replace("\\","").replace("\"","") : "";
        return fEntryValue;

	}
	public String getFLable(Context context) {
        String mand  = "";
        // The marker is the mandatStar string resource, so a Context with resources is required.
        mand = (mandatory) ? context.getResources().getString(R.string.mandatStar) : "";
		return label + mand;
	}
	public String getFValue() {
        String fEntryValue = "";
		// Same as getEntryValue but ignores visible, so an empty value always falls through to
		// the cleaned rawValue.
		fEntryValue = (value != null && !value.equalsIgnoreCase("") && !value.equalsIgnoreCase("null")) ?
                value.trim() : ( rawValue != null && !rawValue.equalsIgnoreCase("") && !rawValue.equalsIgnoreCase("null")) ? rawValue.trim()
                .replace("<","").replace(">","")
                .replace("+","").replace("{","").replace("}","")
                .replace("\\","").replace("\"","") :	"";
        return fEntryValue;

	}
	/**
	 * Copies all thirteen fields from the given field into this one, despite the getter-style
	 * name.
	 */
	public void getQuestionFieldObject(FormField mSelectedFields) {
		this.label 		= mSelectedFields.label;
		this.tooltip 	= mSelectedFields.tooltip;
		this.hintText 	= mSelectedFields.hintText;
		this.position 	= mSelectedFields.position;
		this.rawValue 	= mSelectedFields.rawValue;
		this.value 		= mSelectedFields.value;
		this.mandatory 	= mSelectedFields.mandatory;
		this.visible 	= mSelectedFields.visible;
		this.type 		= mSelectedFields.type;
		this.maxLength = mSelectedFields.maxLength;
		this.format		= mSelectedFields.format;
		this.page		= mSelectedFields.page;
		this.key		= mSelectedFields.key;
	}

}
