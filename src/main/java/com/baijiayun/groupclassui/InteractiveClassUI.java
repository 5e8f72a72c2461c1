package com.baijiayun.groupclassui;

import com.baijiayun.livecore.context.LPConstants;

/**
 * Settings of the group-class screens.
 */
public class InteractiveClassUI {
    /** The definition the classroom's camera captures at. */
    public static LPConstants.LPResolutionType defaultResolution = LPConstants.LPResolutionType.STD;
}
