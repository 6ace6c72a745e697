/*
 * Holds two string keys and orders pairs by firstKey, falling back to secondKey when the first
 * keys are equal, using String.compareTo. Both arguments must be NamePair objects with non-null
 * keys.
 */
package app.ui;

public final class NamePair implements ObjectComparator {

	private String firstKey;
	private String secondKey;

	public final String getFirstKey() {
		return this.firstKey;
	}

	public final void setFirstKey(String firstKey) {
		this.firstKey = firstKey;
	}

	public final String getSecondKey() {
		return this.secondKey;
	}

	public final void setSecondKey(String secondKey) {
		this.secondKey = secondKey;
	}

	public final int compare(Object object1, Object object2) {
		NamePair first = (NamePair) object1;
		NamePair second = (NamePair) object2;
		int comparison = first.firstKey.compareTo(second.firstKey);
		return comparison == 0 ? first.secondKey.compareTo(second.secondKey) : comparison;
	}
}
