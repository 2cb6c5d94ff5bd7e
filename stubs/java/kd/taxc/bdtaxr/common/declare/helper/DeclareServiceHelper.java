// Replacement for the sister library's declare service helper: new bill numbers.
package kd.taxc.bdtaxr.common.declare.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class DeclareServiceHelper {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    /** A new number per call: the entity, today's date and a process-wide sequence, e.g. tpo_x-20240131-000001. */
    public static String generateSBBNo(String entity) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return String.format("%s-%s-%06d", entity, day, SEQUENCE.incrementAndGet());
    }
}
