/*
 * Checks two ways that entering a playback room fails. With a token the server rejects, the
 * server's error code and message become the last launch entry. With a recording that is missing
 * its chat signal file, launch stops after two of four steps with a 404.
 */
package com.baijiayun.playback;

import static org.junit.Assert.assertEquals;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.standin.PlaybackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaybackErrorTest extends PlaybackFixture {

    @Test
    public void aWrongTokenGivesTheServersErrorAndAMissingSignalFileFailsTheLaunch() {
        PlaybackServer.Room recording = record("tk", null);
        enter(BJYPlayerSDK.newPlayBackRoom(activity, 100, "wrong"));
        assertEquals("error " + PlaybackServer.CODE_TOKEN_INVALID + " token无效", launch.get(launch.size() - 1));

        launch.clear();
        api.loseSignalFile(recording, "chat_0.json");
        enter(BJYPlayerSDK.newPlayBackRoom(activity, 100, "tk"));
        assertEquals(Arrays.asList("1/4", "2/4", "error 404 Not Found"), launch);
    }
}
