/*
 * Callback receiving two int arguments through onRearrange.
 */
package app.ui;

public interface RearrangeListener {
    void onRearrange(int i, int j);
}
