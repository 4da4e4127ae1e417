/*
 * Turns labelled amounts into Share objects, each holding its amount and its fraction of the sum
 * of all amounts. setData rebuilds both the list and the total from scratch, and the constructor
 * simply calls it. Share orders the largest amount first.
 */
package app.payment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PercentageBreakdown {
	public class Share implements Comparable<Share> {
		public double amount, percentage;
		public String label;

		public Share(String label, double amount, double denom, int index) {
			this.amount = amount;
			this.label = label;
			// A fraction, not times 100: amounts 30 and 10 give 0.75 and 0.25. When every amount
			// is zero, the total is 0 and each percentage is NaN.
			this.percentage = amount / denom;
		}

		@Override
		public int compareTo(Share another) {
			if (another instanceof Share) {
				Share other = (Share) another;
				if (other.amount == this.amount) {
					return 0;
				}
				// Descending order: a larger amount compares as smaller, so sorting puts it first.
				if (this.amount > other.amount) {
					return -1;
				} else {
					return 1;
				}
			}
			return 0;
		}

		public String getLabel() {
			return this.label;
		}

		public double getPercentage() {
			return this.percentage;
		}
	}
	
	/**
	 * setData resets total and sums only the amounts of the data it is given.
	 */
	public double total = 0.0;
	public ArrayList<Share> shares;

	public PercentageBreakdown(Vector<LabeledAmount> items) {
		setData(items);
	}

	public List<Share> getData() {
		return this.shares;
	}

	public void setData(Vector<LabeledAmount> labeledAmounts) {
		this.shares = new ArrayList<Share>();
		this.total = 0.0;
		for (LabeledAmount item : labeledAmounts){
			this.total += item.amount;
		}
		
		for (int i = 0; i < labeledAmounts.size(); i++) {
			Share s = new Share(labeledAmounts.get(i).label,
					labeledAmounts.get(i).amount, this.total, i);
			this.shares.add(s);
		}
	}
}
