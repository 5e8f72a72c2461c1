package com.baijiayun.bjyrtcsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The video encoding presets an engine supports; the first one is selected.
 */
public abstract class VideoEncConfig {
    protected final List<VideoBaseProps> lstVideoProps = new ArrayList<>();

    protected VideoEncConfig() {
        initSupportedVideoPropList();
    }

    protected abstract void initSupportedVideoPropList();

    public VideoBaseProps getSelectedVideoProp() {
        return lstVideoProps.isEmpty() ? null : lstVideoProps.get(0);
    }
}
