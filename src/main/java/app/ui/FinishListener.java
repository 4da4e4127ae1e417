/*
 * Callback with a single no-argument onFinish method.
 */
package app.ui;

public interface FinishListener {
    void onFinish();
}
