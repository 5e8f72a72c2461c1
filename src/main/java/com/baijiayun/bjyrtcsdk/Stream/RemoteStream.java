package com.baijiayun.bjyrtcsdk.Stream;

import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.LivePlayer;

import org.webrtc.MediaStream;

/**
 * The stream of a remote user, as a subscriber receives it.
 */
public class RemoteStream extends AbstractStream {
    private String mUserId;
    private Enums.BJYSessionType mSessionType;

    public RemoteStream(LivePlayer player, MediaStream stream) {
        super(player, stream);
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setSessionType(Enums.BJYSessionType type) {
        mSessionType = type;
    }

    public void setAudioEnabled(boolean enabled) {
        // Without an audio track the call does nothing, and the setting is not kept for a track
        // that comes later.
        if (mAudioTrack != null) {
            mAudioTrack.setEnabled(enabled);
        }
    }

    /** The tracks arrive with the stream. */
    @Override
    public void init() {
    }

    /** The tracks belong to the subscriber's connection, which releases them. */
    @Override
    public void dispose() {
        // Only detaches the view; the tracks themselves are left alone.
        updateVideoRenderer(null, false);
    }
}
