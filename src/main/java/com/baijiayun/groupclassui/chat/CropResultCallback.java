/*
 * Passes the image cropper's outcome to the chat window: a cropped file's path is sent as an image
 * message, and an error text is shown as a toast.
 */
package com.baijiayun.groupclassui.chat;

import com.baijiahulian.common.cropperv2.BJCommonImageCropHelper;

/** The picked picture is sent to the chat. */
public class CropResultCallback implements BJCommonImageCropHelper.OnHandlerResultCallback {
    private final ChatWindow window;

    public CropResultCallback(ChatWindow window) {
        this.window = window;
    }

    @Override
    public void onHandlerSuccess(String path) {
        // With no presenter yet, the picture is dropped.
        if (window.chatPresenter != null) window.chatPresenter.sendImageMessage(path);
    }

    @Override
    public void onHandlerFailure(String errorMessage) {
        window.showToastMessage(errorMessage);
    }
}
