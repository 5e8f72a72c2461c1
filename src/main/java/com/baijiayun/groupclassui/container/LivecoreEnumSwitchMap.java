/*
 * Holds two lookup tables, indexed by the ordinal of an LPConstants enum constant, that give each
 * listed MediaSourceType and LPPlayerAction constant a small fixed number. A static initializer
 * fills both tables once, when the class is first used. Any ordinal that is not set stays 0.
 */
package com.baijiayun.groupclassui.container;

import com.baijiayun.livecore.context.LPConstants;

class LivecoreEnumSwitchMap {
    /**
     * Each table is sized from values() when the class loads, so every ordinal of the runtime enum
     * is a valid index.
     */
    static final int[] mediaSourceTypeSwitchMap = new int[LPConstants.MediaSourceType.values().length];
    static final int[] playerActionSwitchMap = new int[LPConstants.LPPlayerAction.values().length];

    static {
        // Each entry has its own try, so a constant absent from the runtime enum (which throws
        // NoSuchFieldError) skips only that entry and keeps the rest.
        try {
            mediaSourceTypeSwitchMap[LPConstants.MediaSourceType.MainScreenShare.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            mediaSourceTypeSwitchMap[LPConstants.MediaSourceType.ExtCamera.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            mediaSourceTypeSwitchMap[LPConstants.MediaSourceType.ExtScreenShare.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            mediaSourceTypeSwitchMap[LPConstants.MediaSourceType.Media.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        // Player actions are numbered 1 to 7 in this order; for example, the STICK ordinal maps to
        // 2 and NORMAL maps to 7.
        try {
            playerActionSwitchMap[LPConstants.LPPlayerAction.REMOVE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playerActionSwitchMap[LPConstants.LPPlayerAction.STICK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playerActionSwitchMap[LPConstants.LPPlayerAction.ADD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playerActionSwitchMap[LPConstants.LPPlayerAction.REPOSITION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playerActionSwitchMap[LPConstants.LPPlayerAction.MAX.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playerActionSwitchMap[LPConstants.LPPlayerAction.FULL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playerActionSwitchMap[LPConstants.LPPlayerAction.NORMAL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
            // ignore
        }
    }
}
