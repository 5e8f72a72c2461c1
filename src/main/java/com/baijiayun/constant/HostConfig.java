package com.baijiayun.constant;

/**
 * Web API hosts by deploy type (test, beta, product); PlaybackInfoLoader fills them from the SDK's
 * domain settings.
 */
public class HostConfig {
    /**
     * Index 0 test, 1 beta, 2 product. Entries stay null until they are filled.
     */
    public static String[] HOSTS_WEB = new String[3];
}
