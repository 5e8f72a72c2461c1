/*
 * A plain ImageView with only the context constructor, so it can be made in code but not inflated
 * from layout XML.
 */
package com.baijiayun.playback.ppt.photoview;

import android.content.Context;
import android.widget.ImageView;

/** A page picture. */
public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }
}
