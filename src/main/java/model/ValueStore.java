/*
 * Keeps, for each key, one slot per page from 2 up to the key's page count. Each slot holds one
 * string or, after repeated adds, an array of strings.
 */
package model;

import app.pribemex.PribeMex;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Collects a value (for a key) on each page
 */
public class ValueStore {
    private final HashMap<String, Object[]> values = new HashMap<>();

    public Object getValue(String key, int page) {
        Object[] pageVals = values.get(key);
        if (pageVals == null) {
            return null;
        }
        // Page 2 maps to index 0; a page past the end gives null instead of throwing.
        int idx = page - 2;
        if (idx >= pageVals.length) {
            return null;
        }
        return pageVals[idx];
    }

    public void addValue(String key, int page, String value) {
        Object[] pageVals = values.get(key);
        if (pageVals == null) {
            // The slots cover pages 2 to the page count: a count of 5 gives 4 slots, and a count
            // of 0 is rejected.
            int size = PribeMex.getPageCount(key) - 1;
            if (size < 0) {
                throw new IllegalArgumentException(key);
            }
            pageVals = new Object[size];
            values.put(key, pageVals);
        }

        int idx = page - 2;
        if (idx >= pageVals.length) {
            throw new IllegalArgumentException(key + "/" + page);
        }

        // A second value turns the slot into a two-element array, and each later value copies the
        // array one element longer: adding a, b and c leaves a, then [a, b], then [a, b, c].
        Object pageVal = pageVals[idx];
        if (pageVal != null) {
            String[] pageValA;
            if (pageVal instanceof String) {
                pageValA = new String[] {(String) pageVal, null};
            } else {
                String[] pva = (String[]) pageVal;
                pageValA = Arrays.copyOf(pva, pva.length + 1);
            }
            pageValA[pageValA.length - 1] = value;
            pageVals[idx] = pageValA;
        } else {
            pageVals[idx] = value;
        }

    }

    public boolean hasValue(String key, int page) {
        return getValue(key, page)!=null;
    }
}
