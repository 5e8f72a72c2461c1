/*
 * Polls WebRTC stats on the main looper and parses them on mExecutor, each period. The WebRTC
 * stats callback hands the raw reports to mExecutor, and onReports parses them there. onReports
 * turns cumulative counters into per-period figures through mLastCounts, which keeps the previous
 * value of each counter for each ssrc report id. The observer gets only the stats object of this
 * peer's role. checkFreeze then counts frozen reports using the flags in the params from
 * addDefaultCheck or changeCheckStatus. start must come before any report is taken, and stop makes
 * later and in-flight reports be dropped.
 */
package com.baijiayun.bjyrtcsdk.Common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.bjyrtcsdk.Peer.Peer;
import com.baijiayun.bjyrtcsdk.SFUSessionOptions;
import com.baijiayun.bjyrtcsdk.Stream.AbstractStream;
import com.baijiayun.bjyrtcsdk.Stream.StreamParams;
import com.baijiayun.bjyrtcsdk.Stream.StreamQualityEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.webrtc.PeerConnection;
import org.webrtc.StatsReport;

/**
 * Collects the stats of one peer: every report period it polls the connection's legacy stats,
 * turns the ssrc reports into PublisherStats or SubscriberStats for the observer and hands the raw
 * reports to the reporter, if one is set. With quality monitoring on, video that stays at 0 fps
 * while it is attached is reported to the quality observers as frozen.
 */
public class BJYRtcStats {
    /** Reports in a row with no video frame that make a freeze. */
    private static final int FREEZE_REPORTS = 3;
    /** How often a frozen stream may be moved to another media server. */
    private static final int AUTO_SWITCH_COUNT = 3;

    private final PeerConnection mPeerConnection;
    private final Peer.Role mRole;
    private final AbstractStream mStream;
    private final PeerStatsObserver mObserver;
    private final boolean mQualityMonitor;
    private final Executor mExecutor;
    /**
     * Delay in milliseconds between polls, as given to Handler.postDelayed.
     */
    private final int mPeriod;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<StreamQualityEvents> mQualityObservers = new CopyOnWriteArrayList<>();
    /** The last count of each counter, to turn counts into rates. */
    private final Map<String, Long> mLastCounts = new HashMap<>();
    private PeerStatsReporter mReporter;
    private StreamParams mParams;
    /**
     * Read both by the poll on the main thread and by onReports on the executor, so a stop also
     * discards a stats result that was already requested.
     */
    private volatile boolean mRunning;
    private boolean mChecking;
    /**
     * Makes onSetSwitchCount go out only once for this instance, on the first report checked while
     * video is attached.
     */
    private boolean mSwitchCountSent;
    /**
     * Counts reports in a row whose video frame rate was 0; it is reset whenever the check is off
     * or a report has frames.
     */
    private int mFrozenReports;

    public BJYRtcStats(PeerConnection peerConnection, Peer.Role role, AbstractStream stream, PeerStatsObserver observer,
                       boolean qualityMonitor, SFUSessionOptions options, Executor executor, Context context) {
        mPeerConnection = peerConnection;
        mRole = role;
        mStream = stream;
        mObserver = observer;
        mQualityMonitor = qualityMonitor;
        mExecutor = executor;
        mPeriod = options.getReportPeriod();
    }

    /**
     * Each run requests stats and then re-posts itself, so polling continues every mPeriod until
     * stop clears mRunning.
     */
    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            mPeerConnection.getStats(reports -> mExecutor.execute(() -> onReports(reports)), null);
            mHandler.postDelayed(this, mPeriod);
        }
    };

    public void start() {
        mRunning = true;
        // The first poll comes one period after start, not at once.
        mHandler.postDelayed(mPoll, mPeriod);
    }

    public void stop() {
        mRunning = false;
        // Removes a poll that is still queued; a result that is already on its way is stopped by
        // the mRunning check in onReports.
        mHandler.removeCallbacks(mPoll);
    }

    public void setStatsReporter(PeerStatsReporter reporter) {
        mReporter = reporter;
    }

    public void addObserver(StreamQualityEvents events) {
        mQualityObservers.add(events);
    }

    /**
     * Checks for frozen video against the attach flags of these params.
     */
    public void addDefaultCheck(StreamParams params) {
        mParams = params;
        // Unlike changeCheckStatus, this keeps the current freeze count.
        mChecking = true;
    }

    /**
     * The stream's media changed: the freeze count starts again with the new flags.
     */
    public void changeCheckStatus(StreamParams params) {
        mParams = params;
        // mChecking is left as it was, so this alone does not turn checking on.
        mFrozenReports = 0;
    }

    /**
     * Turns the freeze check on or off.
     */
    public void changeCheckStatus(boolean check) {
        mChecking = check;
        mFrozenReports = 0;
    }

    private void onReports(StatsReport[] reports) {
        if (!mRunning) {
            return;
        }
        PublisherStats sent = new PublisherStats();
        SubscriberStats received = new SubscriberStats();
        for (StatsReport report : reports) {
            if (!"ssrc".equals(report.type)) {
                continue;
            }
            Map<String, String> values = new HashMap<>();
            for (StatsReport.Value value : report.values) {
                values.put(value.name, value.value);
            }
            boolean video = "video".equals(values.get("mediaType"));
            // Only a report that has packetsSent is taken as send side; every other ssrc report
            // fills the received stats. With several video or audio ssrcs on one side, the last
            // one read wins.
            if (values.containsKey("packetsSent")) {
                double lost = lostRate(report.id, values.get("packetsSent"), values.get("packetsLost"));
                int bitrate = bitrate(report.id, values.get("bytesSent"), report.timestamp);
                if (video) {
                    sent.videoFpsSent = toInt(values.get("googFrameRateSent"));
                    sent.videoPacketsLostRateSent = lost;
                    sent.videoBitrateSent = bitrate;
                } else {
                    sent.audioInputLevel = toInt(values.get("audioInputLevel"));
                    sent.audioPacketsLostRateSent = lost;
                    sent.audioBitrateSent = bitrate;
                }
            } else {
                double lost = lostRate(report.id, values.get("packetsReceived"), values.get("packetsLost"));
                int bitrate = bitrate(report.id, values.get("bytesReceived"), report.timestamp);
                if (video) {
                    received.videoFpsReceived = toInt(values.get("googFrameRateReceived"));
                    received.videoFpsOutput = toInt(values.get("googFrameRateOutput"));
                    received.videoInterFrameDelayMax = toInt(values.get("googInterframeDelayMax"));
                    received.videoPacketsLostRateReceived = lost;
                    received.videoBitrateReceived = bitrate;
                } else {
                    received.audioOutputLevel = toInt(values.get("audioOutputLevel"));
                    received.audioPacketsLostRateReceived = lost;
                    received.audioBitrateReceived = bitrate;
                }
            }
        }
        // Both objects are filled, but the observer gets only the one that matches the role.
        PeerStats stats = mRole == Peer.Role.Publisher ? sent : received;
        stats.id = mStream == null ? null : mStream.getId();
        if (mObserver != null) {
            mObserver.onStats(stats);
        }
        if (mReporter != null) {
            // The reporter gets the unparsed reports of this period as a new ArrayList.
            mReporter.onComplete(new ArrayList<>(Arrays.asList(reports)));
        }
        checkFreeze(mRole == Peer.Role.Publisher ? sent.videoFpsSent : received.videoFpsReceived);
    }

    private void checkFreeze(int fps) {
        // If any of these conditions fails, the count is reset, so a freeze needs FREEZE_REPORTS
        // reports in a row while checking is on.
        if (!mQualityMonitor || !mChecking || mParams == null || !mParams.isVideoAttach()) {
            mFrozenReports = 0;
            return;
        }
        String userId = mParams.getUserId();
        if (!mSwitchCountSent) {
            mSwitchCountSent = true;
            for (StreamQualityEvents events : mQualityObservers) {
                events.onSetSwitchCount(AUTO_SWITCH_COUNT, userId);
            }
        }
        // For example, fps values 0, 0, 0 give counts 1, 2, 3, and the third report reports a
        // freeze and resets the count; fps values 0, 5, 0 give 1, 0, 1 and no freeze.
        mFrozenReports = fps == 0 ? mFrozenReports + 1 : 0;
        if (mFrozenReports < FREEZE_REPORTS) {
            return;
        }
        mFrozenReports = 0;
        for (StreamQualityEvents events : mQualityObservers) {
            // The two roles pass different arguments: a subscriber passes the user id and the
            // media server name, a publisher passes the stream id and then the user id.
            if (mRole == Peer.Role.Subscriber) {
                events.onVideoFreeze(userId, mParams.getMediaServerName());
            } else {
                events.onVideoFreeze(mStream.getId(), userId);
            }
        }
    }

    /**
     * Both counts are growth since the last report for this id. For example, packets go 100 to 190
     * and lost goes 0 to 10: the new figures are 90 and 10, so the rate is 10 / 100 = 0.1, and
     * with no new packets the rate is 0.
     */
    private double lostRate(String id, String packets, String lost) {
        long newPackets = count(id + "packets", packets);
        long newLost = count(id + "lost", lost);
        return newPackets + newLost == 0 ? 0 : (double) newLost / (newPackets + newLost);
    }

    /** kbps since the last report, by the reports' time stamps (ms); 0 for the first one. */
    private int bitrate(String id, String bytes, double timestamp) {
        // put returns the previous timestamp. Bytes times 8 divided by milliseconds gives kbps:
        // 50000 new bytes over 1000 ms give 400000 / 1000 = 400.
        Long lastTime = mLastCounts.put(id + "time", (long) timestamp);
        long newBytes = count(id + "bytes", bytes);
        return lastTime == null || (long) timestamp <= lastTime ? 0 : (int) (newBytes * 8 / ((long) timestamp - lastTime));
    }

    /** The growth of a counter since the last report. */
    private long count(String key, String value) {
        // A missing value counts as 0.
        long now = value == null ? 0 : Long.parseLong(value);
        Long last = mLastCounts.put(key, now);
        // On the first report for a key the whole total counts as growth, so the first loss rate
        // is taken over all packets so far.
        return last == null ? now : now - last;
    }

    private static int toInt(String value) {
        // A missing value gives 0; a decimal string is cut toward zero, so "14.7" gives 14.
        return value == null ? 0 : (int) Double.parseDouble(value);
    }

    public interface PeerStatsObserver {
        void onStats(PeerStats stats);
    }

    public interface PeerStatsReporter {
        void onComplete(ArrayList<StatsReport> reports);
    }

    /** Stats of one report period; bitrates are in kbps and loss rates between 0 and 1. */
    public static class PeerStats {
        /**
         * The stream's id, or null when this peer has no stream.
         */
        public String id;
    }

    public static class PublisherStats extends PeerStats {
        public int videoFpsSent;
        public int audioInputLevel;
        public double videoPacketsLostRateSent;
        public double audioPacketsLostRateSent;
        public int audioBitrateSent;
        public int videoBitrateSent;
    }

    public static class SubscriberStats extends PeerStats {
        public int audioOutputLevel;
        public double videoPacketsLostRateReceived;
        public double audioPacketsLostRateReceived;
        public int videoInterFrameDelayMax;
        public int videoBitrateReceived;
        public int audioBitrateReceived;
        public int videoFpsReceived;
        public int videoFpsOutput;
    }
}
