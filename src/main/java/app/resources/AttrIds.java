/*
 * Holds two fixed tables of integer attribute identifiers as public constants; nothing here
 * computes them.
 */
package app.resources;

public final class AttrIds
{
    public static final int itemAttrIds[] = {
        2130968747, 2130968748, 2130968749, 2130968750
    };
    public static final int styleAttrIds[] = {
        2130968620, 2130969105, 2130969108, 2130969218, 2130969293, 2130969385
    };
}
