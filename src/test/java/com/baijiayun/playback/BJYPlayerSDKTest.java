/*
 * Builds the playback SDK and checks the global state it sets, the services it starts, and the
 * rooms that newPlayBackRoom makes from each set of arguments. The builder sets static fields on
 * BJYPlayerSDK, makes one call into the shadowed binary file class, and leaves MMKV and Glide
 * usable. Each overload then returns a PBRoom whose session, room id, token and offline flag match
 * its arguments. The test ends by building again with plain settings.
 */
package com.baijiayun.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.nativelib.ShadowBJYBinaryFile;
import com.baijiayun.playback.mocklive.PlaybackRoomImpl;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BJYPlayerSDKTest {

    @Test
    public void buildSetsTheSDKUpAndNewPlayBackRoomMakesEachKindOfRoom() {
        Application application = RuntimeEnvironment.getApplication();
        // The shadow's call counter is read before build, and comparing against it rather than 0
        // lets earlier builds in the same run keep their counts.
        int dec = ShadowBJYBinaryFile.calls;
        new BJYPlayerSDK.Builder(application).setDevelopMode(true).setEncrypt(true).setCustomDomain("school").build();
        assertTrue(BJYPlayerSDK.IS_ENCRYPT);
        assertEquals("school", BJYPlayerSDK.CUSTOM_DOMAIN);
        // build makes exactly one call into the shadowed class.
        assertEquals(dec + 1, ShadowBJYBinaryFile.calls);
        // Writing a value through the "aliLog" instance and reading it back shows that MMKV works
        // after build.
        MMKV.mmkvWithID("aliLog").encode("ali_log_level", 2);
        assertEquals(2, MMKV.mmkvWithID("aliLog").decodeInt("ali_log_level"));
        // memory trim reaches Glide: a pooled bitmap is dropped when the UI is hidden
        BitmapPool pool = Glide.get(application).getBitmapPool();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(bitmap);
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // After the trim, a lookup for the same size and config must not return the same bitmap
        // instance.
        assertFalse(pool.get(8, 8, Bitmap.Config.ARGB_8888) == bitmap);

        // Without a session, the room's session id text is "0", and with session 5 it is "5".
        PBRoom byId = BJYPlayerSDK.newPlayBackRoom(application, 100, "tk");
        PBRoom bySession = BJYPlayerSDK.newPlayBackRoom(application, 100, 5, "tk");
        // The string room id comes back as the number 100, and rooms built from ids are not
        // offline.
        PBRoom byKey = BJYPlayerSDK.newPlayBackRoom(application, "100", "tk");
        DownloadModel video = new DownloadModel();
        video.roomId = 100;
        video.targetFolder = "/v";
        video.targetName = "v.mp4";
        // The offline room is built from download models, and the same model is passed for both
        // arguments here.
        PBRoom offline = BJYPlayerSDK.newPlayBackRoom(application, video, video);
        assertEquals("0", ((PlaybackRoomImpl) byId).getSessionIdText());
        assertEquals("5", ((PlaybackRoomImpl) bySession).getSessionIdText());
        assertEquals(100, byKey.getRoomId());
        assertEquals("tk", byKey.getRoomToken());
        assertFalse(byKey.isPlayBackOffline());
        assertTrue(offline.isPlayBackOffline());
        // Clears the domain and builds again with develop mode off, which leaves the static
        // settings plain for whatever runs next.
        BJYPlayerSDK.CUSTOM_DOMAIN = "";
        new BJYPlayerSDK.Builder(application).setDevelopMode(false).build();
    }
}
