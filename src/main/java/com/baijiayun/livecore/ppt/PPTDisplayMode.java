/*
 * Lists three display modes as plain constants, with no fields or behavior.
 */
package com.baijiayun.livecore.ppt;

enum PPTDisplayMode {
    NOT_INIT,
    STATIC,
    ANIM
}
