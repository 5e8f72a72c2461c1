/*
 * Gson fills presenterId from the signal's JSON field presenter_id.
 */
package com.baijiayun.playback.bean.models;

import com.google.gson.annotations.SerializedName;

/** The recorded "presenter_change" signal. */
public class LPPresenterChangeModel {
    @SerializedName("presenter_id")
    public String presenterId;
}
