package com.baijiayun.livecore.utils;

public class CommonUtils {

    /** A name that is a mobile number (11 digits) shown with its middle four digits hidden. */
    public static String getEncodePhoneNumber(String name) {
        // Anything but 11 digits starting with 1, null included, is returned as it is.
        if (name == null || !name.matches("1\\d{10}")) {
            return name;
        }
        // 12345678901 gives 123****8901.
        return name.substring(0, 3) + "****" + name.substring(7);
    }
}
