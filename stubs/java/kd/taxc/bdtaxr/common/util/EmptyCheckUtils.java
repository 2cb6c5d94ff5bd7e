// Replacement for the sister library's empty check: null or an empty map.
package kd.taxc.bdtaxr.common.util;

import java.util.Map;

public class EmptyCheckUtils {
    public static boolean isNotEmpty(Object value) {
        return value != null && !((Map<?, ?>) value).isEmpty();
    }
}
