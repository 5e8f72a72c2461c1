package com.baijiayun.playback.ppt.animppt;

import com.google.gson.annotations.SerializedName;

/** A page change of the animated PPT page ("page_change_end"), or the page the replay asks for. */
public class LPAnimChangeModel {
    /**
     * Only "is_step_change" needs a mapping; the other JSON keys match the field names as they
     * stand.
     */
    public int page;
    public int step;
    public int width;
    public int height;
    @SerializedName("is_step_change")
    public boolean isStepChange;
}
