/*
 * Mutable holder for a single double amount, starting at zero.
 */
package app.payment;

public class Amount {
    public double amount = 0d;
}
