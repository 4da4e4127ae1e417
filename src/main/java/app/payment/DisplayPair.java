/*
 * Holds a key and a value and renders them as "key: value", for example "Total: 5".
 */
package app.payment;

public class DisplayPair {

	public String key = "";
	public String value = "";
	
	public DisplayPair() {
		key = "";
		value = "";
	}
	
	public DisplayPair(String fKey, String fValue) {
		key = fKey;
		value = fValue;
	}
	
	public String getDisplayName() {
		return (key + ": " + value);
	}
}
