/*
 * Saves a captured frame as a PNG in the app's files directory on the adapter's screenshot
 * handler. It then reports the path to the observer under the uid this callback was created for.
 */
package com.baijiayun.bjyrtcengine;

import android.graphics.Bitmap;

import com.baijiayun.bjyrtcsdk.Stream.AbstractStream;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ScreenshotCaptureCallback implements AbstractStream.CaptureCallback {

    final BJYRtcAdapter adapter;
    final String uid;

    ScreenshotCaptureCallback(BJYRtcAdapter owner, String uid) {
        adapter = owner;
        this.uid = uid;
    }


    @Override
    public void onCapture(Bitmap bitmap) {
        // Compression and file I/O run in a task posted to mScreenshotThreadHandler rather than
        // inside the capture callback itself.
        adapter.mScreenshotThreadHandler.post(() -> {
            try {
                if (adapter.mContext == null)
                    return;
                // Every capture writes to the same mScreenshotFileName, so a new capture
                // overwrites the previous file.
                String filePath = adapter.mContext.getFilesDir() + "/" + adapter.mScreenshotFileName;
                FileOutputStream out = new FileOutputStream(filePath);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();

                    // The observer is told only after the PNG was written and the stream closed
                    // without an IOException.
                    if (adapter.mRtcEventObserver != null)
                        adapter.mRtcEventObserver.onScreenshotReady(uid, filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        });
    }
}
