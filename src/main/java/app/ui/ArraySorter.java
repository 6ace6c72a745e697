/*
 * Sorts an object array in place with a top-down merge sort driven by an ObjectComparator. sort
 * allocates one scratch array of the full length, and every recursive merge reuses it from index
 * 0.
 */
package app.ui;

public final class ArraySorter {

    private ArraySorter() {
    }

    public static void sort(Object[] a, ObjectComparator c) {
        mergeSort(a, 0, a.length, c, new Object[a.length]);
    }

    private static void mergeSort(Object[] a, int p, int r, ObjectComparator c,
                                  Object tmp[]) {
        int length = r - p;

        if (length <= 1) {
            return;
        }

        int q = p + (length / 2);
        mergeSort(a, p, q, c, tmp);
        mergeSort(a, q, r, c, tmp);

        // Halves that are already in order need no merge. Ties take the left element first, so
        // equal items keep their order.
        if (c.compare(a[q - 1], a[q]) <= 0) {
            return;
        }

        int current = 0;
        int i = p;
        int j = q;

        while ((i < q) && (j < r)) {
            if (c.compare(a[i], a[j]) <= 0) {
                tmp[current] = a[i];
                i++;
            } else {
                tmp[current] = a[j];
                j++;
            }

            current++;
        }

        System.arraycopy(a, i, tmp, current, q - i);
        System.arraycopy(a, j, tmp, current, r - j);
        System.arraycopy(tmp, 0, a, p, length);
    }
}
