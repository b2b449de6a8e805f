package com.lafonapps.alipaycommon.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the billing library's VIP state, which is not served: it keeps the start dates in
 * memory and answers unpaid. Only test code sets the state to paid.
 */
public class VipUtils {

    private static int vipState = 0;
    private static String firstStartDay;
    private static String lastStartDay;

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * True on the first call of a day.
     */
    public static synchronized boolean isFirstStartToday() {
        String today = today();
        boolean first = !today.equals(lastStartDay);
        lastStartDay = today;
        if (firstStartDay == null) {
            firstStartDay = today;
        }
        return first;
    }

    /**
     * A user is new on the day of the first start.
     */
    public static synchronized boolean isNewUser() {
        return firstStartDay == null || firstStartDay.equals(today());
    }

    /**
     * 1 for a VIP user, 0 otherwise.
     */
    public static int getVipState() {
        return vipState;
    }

    /**
     * Buys VIP; no payment service stands behind this, so it always answers unpaid.
     */
    public static boolean purchase() {
        return false;
    }
}
