package com.baijiayun.groupclassui.util;

import com.baijiayun.livecore.utils.LPRxUtils;

/**
 * The screens' name for livecore's LPRxUtils: dispose(Disposable) drops a subscription that is
 * still live, and ignores null.
 */
public class RxUtil extends LPRxUtils {
}
