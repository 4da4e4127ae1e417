/*
 * Callback reporting a single int position through selectedViewPosition.
 */
package app.ui;

public interface ViewPositionListener {
    void selectedViewPosition(int position);
}
