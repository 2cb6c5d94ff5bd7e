package kd.taxc.tpo.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 结束日期调整为当天最后一秒
 */
public class EndDateUpdateUtil {

    /**
     * True for a non-null end date whose time of day is not already 23:59:59.
     */
    public static boolean needUpdate(Date endDate) {
        return endDate != null && !endDate.equals(calEndDate(endDate));
    }

    /**
     * The same day at 23:59:59.
     */
    public static Date calEndDate(Date endDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
