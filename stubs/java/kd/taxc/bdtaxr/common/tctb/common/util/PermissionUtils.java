// Replacement for the sister library's permission helper: remembers the permission that guards a temporary file url.
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionUtils {
    /** Url to [app id, entity, permission item]. */
    private static final Map<String, List<String>> TEMP_FILE_PERMISSIONS = new ConcurrentHashMap<>();

    public static void putTempFilePermissionCache(String url, String appId, String entity, String permItem) {
        TEMP_FILE_PERMISSIONS.put(url, Arrays.asList(appId, entity, permItem));
    }
}
