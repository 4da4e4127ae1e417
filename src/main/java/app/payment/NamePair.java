/*
 * Simple pair of a label and its description, both starting empty.
 */
package app.payment;

public class NamePair
{
    public String label = "";
    public String description = "";

    public NamePair() {}
}
