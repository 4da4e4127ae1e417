/*
 * Mutable holder for one string, empty unless given to the constructor.
 */
package app.payment;

public class TextHolder
{
    public String text = "";

    public TextHolder() {}

    public TextHolder(String text)
    {
        this.text = text;
    }
}
