package app.db;

/**
 * One column value of a row returned by DatabaseHelper.get.
 */
public class Cell {
	/**
	 * Long, Double, byte[] or String by column type; null for SQL NULL.
	 */
	public Object value;
}
