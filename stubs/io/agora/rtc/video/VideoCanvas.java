package io.agora.rtc.video;

import android.view.View;

/** Stand-in for Agora's video canvas (see RtcEngine): the view a user's video is drawn in. */
public class VideoCanvas {
    /** 1 fills the view (hidden), 2 fits the picture in it. */
    public int renderMode;
    public int uid;
    public View view;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
