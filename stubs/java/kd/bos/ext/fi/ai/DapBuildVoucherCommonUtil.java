// Plain stand-in for the host platform's voucher write call: records the bills it is given.
package kd.bos.ext.fi.ai;

import java.util.ArrayList;
import java.util.List;

public class DapBuildVoucherCommonUtil {
    /** Every bill id written so far, in order. */
    public static final List<Long> WRITTEN = new ArrayList<>();

    public enum executeType { INSERTWRITE }

    public static Boolean executeWriteBillDBOperation(String entity, String opKey, List<Long> ids, executeType type) {
        WRITTEN.addAll(ids);
        return Boolean.TRUE;
    }
}
