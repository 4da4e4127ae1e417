/*
 * Pairs a display label with a whole-number amount, the input type for PercentageBreakdown.
 */
package app.payment;

public class LabeledAmount {
    public String label = "";
    public int amount = 0;

    public LabeledAmount(String label, int amount){
        this.label = label;
        this.amount = amount;
    }
}
