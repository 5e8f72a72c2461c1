package com.baijiayun.groupclassui.global;

/**
 * Keys of the router's publish subjects, which keep no last value.
 */
public enum EventCode {
}
