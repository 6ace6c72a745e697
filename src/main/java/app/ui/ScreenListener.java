/*
 * Event callback taking the reporting source and a value, e.g. a row index.
 */
package app.ui;

public interface ScreenListener {
    void onEvent(Object source, int value);
}
