package com.baijiayun.livecore.models.animppt;

public class LPAnimPPTPageChangeEndModel {
    /** When true, page counts within docId; otherwise it is an absolute index in the doc list. */
    public boolean useRelativePage;
    public String docId;
    public int page;
}
