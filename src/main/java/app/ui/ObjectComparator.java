/*
 * Two-object comparison callback; implementations define the ordering.
 */
package app.ui;

public interface ObjectComparator {
	int compare(Object object1, Object object2);
}
