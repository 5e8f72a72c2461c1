package com.baijiayun.livecore.models;

public class LPWebPageInfoModel {
    /** 1 while the page is shown to the class, 0 when taken back. */
    public int status;
    public String url;

    /**
     * Only 1 counts as open. Every other status reads as closed.
     */
    public boolean isOpenStatus() { return status == 1; }
}
