package app.payment;

import java.util.Comparator;

public class FieldComparator implements Comparator<FormField>
{
    /**
     * @param e1
     *            - the first FormField
     * @param e2
     *            - the second FormField
     * @return 1 if e2 comes before e1, 0 if its same, -1 if its after.
     */
    @Override
    public int compare(FormField e1, FormField e2)
    {
        // Sort key is page*100 + position, so positions of 100 or more collide with the next page.
        return (getIntegerValue(e1.page) * 100 + getIntegerValue(e1.position)) - ((getIntegerValue(e2.page) * 100 + getIntegerValue(e2.position))) > 0?
                1:
                getIntegerValue(e1.page) * 100 + getIntegerValue(e1.position) - ((getIntegerValue(e2.page) * 100 + getIntegerValue(e2.position))) < 0?
                        - 1: 0;
    }
    /**
     * Empty, null or non-numeric strings count as 0 and sort first.
     */
    public double getIntegerValue(String value){
         int count = 0;
        try {
            count = (value != null && !value.equalsIgnoreCase("")) ?  Integer.parseInt(value) : 0;
        } catch (Exception ignored) {}
        return count;
    }

}
