package com.baijiayun.bjyrtcsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The video encoding presets an engine supports; the first one is selected until another is.
 */
public abstract class VideoEncConfig {
    protected final List<VideoBaseProps> lstVideoProps = new ArrayList<>();
    private VideoBaseProps mSelected;

    protected VideoEncConfig() {
        // Runs before the subclass's own fields are initialised, so the override must not rely on
        // them.
        initSupportedVideoPropList();
    }

    protected abstract void initSupportedVideoPropList();

    public VideoBaseProps getSelectedVideoProp() {
        // Null only when no preset was added.
        return mSelected != null ? mSelected : lstVideoProps.isEmpty() ? null : lstVideoProps.get(0);
    }

    /**
     * Selects the first preset of that size; a size that no preset has keeps the selection.
     */
    public void selectVideoByResolution(int width, int height) {
        for (VideoBaseProps props : lstVideoProps) {
            if (props.resolution.width == width && props.resolution.height == height) {
                mSelected = props;
                return;
            }
        }
    }
}
