package com.baijiayun.groupclassui.chat.preview;

import java.util.List;

/**
 * Shows the chat's pictures full screen.
 */
public interface IChatMessageCallback {
    /**
     * index is the position in urls of the picture shown first.
     */
    void displayImage(List<String> urls, int index);
}
