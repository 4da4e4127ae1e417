package app.payment;

/**
 * A stored entry ordered by its key (ReverseKeyComparator sorts newest key first).
 */
public class SortEntry extends Entity {
	public String key = "";
}
