package com.baijiayun.videoplayer.ui.playback.chat.preview;

import android.graphics.Bitmap;

/** The app's side of the chat picture dialog. */
public interface IChatMessageCallback {
    /** The picture long-pressed, for the app to offer saving it. */
    void showSaveImageDialog(Bitmap bitmap);
}
