/*
 * Tracks capacity and usage for one ticket level and chooses a name to display for it.
 */
package app.payment;

public class TicketLevelCount {
	public String fallbackName = "";
	public long usedCount = 0;
	public long reservedCount = 0;
	public long capacity = 0;
	public String levelLabel = "";
	
	/**
	 * Subtracts used and reserved from capacity without clamping; capacity 100, used 60 and
	 * reserved 50 give -10.
	 */
	public long getLeftCount() {
		return (capacity - (usedCount+ reservedCount));
	}
	
	/**
	 * Uses levelLabel unless it is null, empty or the text "null"; otherwise uses fallbackName,
	 * and otherwise an empty string.
	 */
	public String getLevelName() {
		String name = "";
		if(levelLabel != null && !levelLabel.equalsIgnoreCase("") && !levelLabel.equalsIgnoreCase("null"))
			name = levelLabel;
		else if(fallbackName != null && !fallbackName.equalsIgnoreCase(""))
			name = fallbackName;
		
		return name;
	}
}
