/*
 * Null-tolerant checks for emptiness and equality.
 */
package com.milevo.mobill.util;

import java.util.List;
import java.util.Map;

public class ObjectUtils {

    private ObjectUtils() {
    };

    /**
     * Null, empty or whitespace-only strings, the literal string "null", and empty Maps, Lists or
     * object arrays count as empty; any other object, including a Set or a primitive array, counts
     * as non-empty.
     */
    public static boolean isEmpty(final Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof String) {
            if (((String) o).equals("null")) {
                return true;
            } else if (((String) o).trim().length() == 0) {
                return true;
            }
        } else if (o instanceof Map) {
            return ((Map) o).isEmpty();
        } else if (o instanceof List) {
            return ((List) o).isEmpty();
        } else if (o instanceof Object[]) {
            return ((Object[]) o).length == 0;
        }
        return false;
    }

    /**
     * Two nulls are equal, one null is not, and otherwise a.equals(b) decides.
     */
    public static boolean isEquals(Object a, Object b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null) {
            return false;
        }
        if (b == null) {
            return false;
        }
        if (!a.equals(b)) {
            return false;
        }
        return true;
    }

}
