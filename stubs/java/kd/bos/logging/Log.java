// Stand-in for the host platform's log: writes to java.util.logging.
package kd.bos.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message, Object... args) {
        logger.log(Level.INFO, message + (args.length == 0 ? "" : " " + Arrays.deepToString(args)));
    }

    public void error(String message, Object... args) {
        logger.log(Level.SEVERE, message + (args.length == 0 ? "" : " " + Arrays.deepToString(args)));
    }
}
