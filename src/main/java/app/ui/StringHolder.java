/*
 * Wraps one mutable public string so callers can share and replace it.
 */
package app.ui;

public final class StringHolder {
	public String value = "";
}
