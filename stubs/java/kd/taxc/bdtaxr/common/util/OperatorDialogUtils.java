// Replacement for the sister library's operation log helper: writes the operation's log line.
package kd.taxc.bdtaxr.common.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class OperatorDialogUtils {
    private static final Log LOG = LogFactory.getLog(OperatorDialogUtils.class);

    public static void operateDialogByAppid(String appId, String entity, String opName, String message) {
        LOG.info(String.format("app=%s entity=%s operation=%s: %s", appId, entity, opName, message));
    }
}
