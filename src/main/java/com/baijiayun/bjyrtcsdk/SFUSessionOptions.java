package com.baijiayun.bjyrtcsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the sessions: the signalling server, the local user number, the stats period and
 * the media server to use or the ones to avoid.
 */
public class SFUSessionOptions {
    private final String mSignalServerUrl;
    private final String mUserNumber;
    private final int mReportPeriod;
    /**
     * 0 until setKeyframeInterval is called.
     */
    private int mKeyframeInterval;
    private String mMediaServer;
    private final JSONArray mExcludedServers = new JSONArray();

    /**
     * @param signalServerUrl the WebSocket URL of the signalling server
     * @param reportPeriod    milliseconds between two stats reports
     */
    public SFUSessionOptions(String signalServerUrl, String userNumber, int reportPeriod) {
        mSignalServerUrl = signalServerUrl;
        mUserNumber = userNumber;
        mReportPeriod = reportPeriod;
    }

    public String getSignalServerUrl() {
        return mSignalServerUrl;
    }

    public String getUserNumber() {
        return mUserNumber;
    }

    public int getReportPeriod() {
        return mReportPeriod;
    }

    /** Milliseconds between two key frames. */
    public int getKeyframeInterval() {
        return mKeyframeInterval;
    }

    public void setKeyframeInterval(int keyframeInterval) {
        mKeyframeInterval = keyframeInterval;
    }

    /** The media server to subscribe on, or null to let the signalling server choose. */
    public String getMediaServer() {
        return mMediaServer;
    }

    public void setMediaServer(String mediaServer) {
        mMediaServer = mediaServer;
    }

    /** The signalling server's choice of media server: {"exclude": [servers to avoid]}. */
    public JSONObject getMediaServerJSONObject() {
        // Each call returns a new object around the same array, so servers excluded later also
        // appear in objects handed out before.
        JSONObject server = new JSONObject();
        try {
            server.put("exclude", mExcludedServers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return server;
    }

    /** Adds a server to avoid from now on; null is ignored. */
    public void setExcludedServerList(String server) {
        if (server != null) {
            // Duplicates are kept: adding the same server twice lists it twice.
            mExcludedServers.put(server);
        }
    }
}
