package com.baijiayun.nativelib;

import com.baijiayun.teamedialive.TeaMediaLive;
import com.baijiayun.teamedialive.TeaMediaLiveInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native live-push publisher behind TeaMediaLive: a Robolectric shadow that keeps
 * the session's state (settings once inited, started, the recording path, saves, publish-thread
 * detaches) and refuses start, save and record out of order with -1.
 */
@Implements(TeaMediaLive.class)
public class ShadowTeaMediaLive {

    public TeaMediaLiveInfo info;
    public boolean started;
    public String recordPath;
    public int saves;
    public int detaches;

    @Implementation
    protected void live_detach_publish_thread() {
        detaches++;
    }

    @Implementation
    protected long live_init(TeaMediaLiveInfo info) {
        this.info = info;
        return 0;
    }

    @Implementation
    protected long live_start() {
        if (info == null)
            return -1;
        started = true;
        return 0;
    }

    @Implementation
    protected void live_stop() {
        started = false;
    }

    @Implementation
    protected int live_save() {
        if (!started)
            return -1;
        saves++;
        return 0;
    }

    @Implementation
    protected int live_record(String filePath) {
        if (!started)
            return -1;
        recordPath = filePath;
        return 0;
    }

    @Implementation
    protected void live_uninit() {
        info = null;
        started = false;
    }
}
