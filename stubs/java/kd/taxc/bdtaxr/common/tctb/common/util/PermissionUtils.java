// Replacement for the sister library's permission helper: the permission that guards a temporary file url.
package kd.taxc.bdtaxr.common.tctb.common.util;

public class PermissionUtils {
    /** Temporary files here are fetched without a permission check, so nothing is kept. */
    public static void putTempFilePermissionCache(String url, String appId, String entity, String permItem) {
    }
}
