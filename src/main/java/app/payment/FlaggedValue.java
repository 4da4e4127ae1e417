/*
 * Holds an enabled flag with optional detail text, read from and written as "true~detail", or as
 * just "true" when there is no detail.
 */
package app.payment;

public class FlaggedValue {
	public boolean enabled = true;
	public String note = "";
	public String detail = "";
	
	public FlaggedValue(String pValue) {
		// Boolean.parseBoolean gives false for anything but "true" in any case; "false~" splits
		// into a single part, so enabled keeps its default true.
		if(pValue.contains("~")) {
			String[] detailValue = pValue.split("~");
			if(detailValue != null && detailValue.length > 1) {
				enabled = Boolean.parseBoolean(detailValue[0]);
				detail = detailValue[1];
			}
		} else {
			enabled = Boolean.parseBoolean(pValue);
		}
	}
	
	public FlaggedValue(boolean pValue, String detail) {
		this.enabled = pValue;
		this.detail = detail;
	}	
	
	public String getValue() {
		return (enabled + ((!detail.equalsIgnoreCase("") ? "~" + detail : "")));
	}
}
