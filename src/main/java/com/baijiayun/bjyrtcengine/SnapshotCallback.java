/*
 * Writes a Tencent snapshot bitmap to a PNG in a TXSnapshot folder under the app's external files
 * directory. It then reports the file path to the observer under the snapshot's uid.
 */
package com.baijiayun.bjyrtcengine;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.trtc.TRTCCloudListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class SnapshotCallback implements TRTCCloudListener.TRTCSnapshotListener {

    private static final String TAG = "TcAdapter";

    final TcAdapter adapter;
    final String uid;

    SnapshotCallback(TcAdapter owner, String uid) {
        adapter = owner;
        this.uid = uid;
    }

    @Override
    public void onSnapshotComplete(Bitmap bitmap) {
        Log.d(TAG,"onSnapshot complete,"+
                adapter.mContext.getExternalCacheDir() + "bitmap == null?"+ (bitmap == null ? "true":"false"));
        // The name joins the local user id with the current time in milliseconds, so successive
        // snapshots go to separate files.
        String photoPath =
                adapter.mContext.getExternalFilesDir(null).getAbsolutePath()+"/TXSnapshot/"
                        +adapter.mLocalUserId+System.currentTimeMillis()+".png";

        File photoParentFile = new File(adapter.mContext.getExternalFilesDir(null).getAbsolutePath()+"/TXSnapshot");
        // mkdir creates only this one folder level below the external files directory.
        if (!photoParentFile.exists()){
            photoParentFile.mkdir();
        }
        File file = new File(photoPath);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // With a null bitmap the file is still created and closed, so it exists but holds no
            // image.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is reported whether or not the write succeeded.
        adapter.mRtcEventObserver.onScreenshotReady(uid,photoPath);
    }
}
