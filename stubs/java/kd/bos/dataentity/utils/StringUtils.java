// Stand-in for the host platform's string helper.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
