/*
 * Two-way lookup between d_2 priorities and small ints; the static block fills the HashMap with
 * three pairs and mirrors each into a SparseArray keyed by the int.
 */
package app.priority;

import android.util.SparseArray;

import b3.d_2;

import java.util.HashMap;
import java.util.Set;

import app.update.F0_2;

public abstract class PriorityMapping {
    public static final SparseArray priorityByValue;
    public static final HashMap valueByPriority;

    static {
        SparseArray sparseArray = new SparseArray();
        priorityByValue = sparseArray;
        HashMap map = new HashMap();
        valueByPriority = map;
        map.put(d_2.DEFAULT, 0);
        map.put(d_2.VERY_LOW, 1);
        map.put(d_2.HIGHEST, 2);
        // The reverse table is derived from the forward map, so a pair is added in one place only;
        // e.g. HIGHEST→2 yields key 2→HIGHEST.
        for (d_2 priority : (Set<d_2>) map.keySet()) {
            sparseArray.append(((Integer) map.get(priority)).intValue(), priority);
        }
    }

    public static int toValue(d_2 priority) {
        Integer value = (Integer) valueByPriority.get(priority);
        if (value != null) {
            return value.intValue();
        }
        // Reached for a d_2 constant not among the three mapped, or for null.
        throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
    }

    public static d_2 fromValue(int value) {
        d_2 result = (d_2) priorityByValue.get(value);
        if (result != null) {
            return result;
        }
        // Any int other than 0, 1 or 2 has no entry, e.g. fromValue(3) throws.
        throw new IllegalArgumentException(F0_2.g(value, "Unknown Priority for value "));
    }
}
