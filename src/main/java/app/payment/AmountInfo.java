/*
 * Holds a label, a count and an amount, which start out empty or zero.
 */
package app.payment;

public class AmountInfo {
	public String label = "";
	public int count = 0;
	public double amount = 0.0;
}
