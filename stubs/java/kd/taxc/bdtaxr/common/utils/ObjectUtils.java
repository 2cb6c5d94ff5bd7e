// Replacement for the sister library's object helper: an array with elements, or any other non-null value.
package kd.taxc.bdtaxr.common.utils;

import java.lang.reflect.Array;

public class ObjectUtils {
    public static boolean isNotEmpty(Object value) {
        if (value == null) {
            return false;
        }
        return !value.getClass().isArray() || Array.getLength(value) > 0;
    }
}
