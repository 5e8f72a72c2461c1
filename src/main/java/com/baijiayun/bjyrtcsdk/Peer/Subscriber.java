/*
 * Receives one remote user's stream over a WebRTC connection. Setup, incoming signalling, observer
 * changes and most connection callbacks are queued on the player's executor as separate task
 * objects, so state here is mostly touched from that executor. Local ICE candidates go out through
 * sendLocalIceCandidate. Remote candidates are queued until the remote description is set. When
 * the remote stream arrives it is wrapped as a RemoteStream linked back to this subscriber, and it
 * can also be written to a raw YUV file. close() unlinks the stream and observer before tearing
 * the connection down.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import android.util.Log;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Stream.RemoteStream;
import com.baijiayun.bjyrtcsdk.Stream.StreamParams;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFileRenderer;

public class Subscriber extends Peer {

  private static final String TAG = "bjyrtc-BJYRtcSubscriber";
  /**
   * Signalling destination written into every outgoing candidate message.
   */
  String opposite;

  SubscriberObserver mObserver;
  final SubscriberSdpHandler sdpHandler = new SubscriberSdpHandler();
  final PeerConnection.Observer peerHandler = new SubscriberPeerObserver();
  String subscriberUserId;
  RemoteStream mStream;
  StreamParams mStreamParams;


  /**
   * Cleared by resetVariables on close.
   */
  LinkedList<IceCandidate> queuedLocalCandidates = new LinkedList<>();
  private Peer.FileState fileState;
  private File file;
  private BufferedInputStream bufferedInputStream;
  private static final int chunkSize = 16 * 1024;
  private double fileSize = 0;

  /**
   * When true, each added stream also opens a VideoFileRenderer writing raw frames to a file named
   * after the user.
   */
  boolean mSaveVideoStream = false;
  VideoFileRenderer mVideoFileRenderer;
  private final String SAVE_VIDEO_PATH_PREFIX = "/sdcard/bjy_saved_";

  String mSavedVideoFilePath;
  private int mSavedVideoWidth = 1280;
  private int mSavedVideoHeight = 720;
  /**
   * Cleared to 0 by resetVariables.
   */
  int mFpsOutputFreezeCount = 0;
  /**
   * Set to null by close().
   */
  BJYRtcStats.PeerStatsObserver mWebRTCLogObserver = new SubscriberStatsObserver(this);


  BJYRtcStats.PeerStatsReporter mStatsReporter = new PeerStatsForwarder(this);

  /**
   * Initialisation is only queued on the executor, so the connection may not exist yet when the
   * constructor returns.
   */
  public Subscriber(PeerParameters peerParameters) {
    super(peerParameters);
    this.subscriberUserId = peerParameters.userId;
    initInternal();

  }


  private void initInternal() {
    mLivePlayer.getExecutor().execute(new SubscriberInitTask(this));
  }


  /**
   * Messages are processed in executor order, after any earlier queued init or observer task.
   */
  private void receiveInternal(final JSONObject mesg) {
    mLivePlayer.getExecutor().execute(new SubscriberReceiveTask(this, mesg));
  }

  @Override
  final void reportError(Errors errors) {
    // Only ICE failure E50003 and connection failure E50004 reach the observer. Any other code,
    // such as E50000 from a JSON failure, is dropped here.
    if (mObserver != null && (errors.getNum() == Errors.E50003.getNum() || errors.getNum() == Errors.E50004.getNum())) {
      mObserver.errors(errors, subscriberUserId);
    }
  }

  /**
   * Restores the negotiation state: both candidate queues are emptied, and remote candidates are
   * queued again until a new remote description is set.
   */
  private void resetVariables() {
    queuedLocalCandidates.clear();
    queuedRemoteCandidates.clear();
    remoteDescriptionSet = false;
    mFpsOutputFreezeCount = 0;
  }


  /**
   * Nothing is built or sent once the observer is gone, for example after close().
   */
  final void sendLocalIceCandidate(IceCandidate candidate) {
    if (mObserver == null) {
      return;
    }
    JSONObject json = new JSONObject();
    JSONObject iceJson = new JSONObject();
    try {
      json.put("to", opposite);
      json.put("channelId", mPeerConnectionId);
      iceJson.put("sdpMid", candidate.sdpMid);
      iceJson.put("candidate", candidate.sdp);
      iceJson.put("sdpMLineIndex", candidate.sdpMLineIndex);
      json.put("candidate", iceJson);
      json.put("type", "offer");
      json.put("subscribe", subscriberUserId);
      Log.v(TAG, json.toString());
      // The message carries the destination, channel id, candidate fields and the subscribed user
      // id.
      mObserver.iceCandidate(json);
    } catch (JSONException e) {
      reportError(Errors.E50000);
    }
  }


  public void addObserver(SubscriberObserver observer) {
    // The observer is attached on the executor, so events queued before this task run without it.
    SubscriberAddObserverTask addObserverTask = new SubscriberAddObserverTask(this,observer);
    mLivePlayer.getExecutor().execute(addObserverTask);
  }

  @Override
  public void addRemoteICECandidate(JSONObject candidate) {
    mLivePlayer.getExecutor().execute(() -> {
      try {
        // Missing or wrongly typed keys throw JSONException, which is only logged; the candidate
        // is then lost.
        IceCandidate remoteIceCandidate = new IceCandidate(candidate.getString("sdpMid"), candidate.getInt("sdpMLineIndex"), candidate.getString("candidate"));

        // Candidates that arrive before the remote description is set are held in
        // queuedRemoteCandidates rather than added to the connection.
        if (remoteDescriptionSet) {
          mPeerConnection.addIceCandidate(remoteIceCandidate);
        } else {
          queuedRemoteCandidates.add(remoteIceCandidate);
        }
        LogUtil.i("Subscriber", "successfully added remote ICE Candidate ");
      } catch (JSONException e) {
        LogUtil.e("Subscriber JSON Error ", e.getMessage());
      }
    });
  }

  public void addStreamParams(StreamParams mStreamParams) {
    this.mStreamParams = mStreamParams;

  }


  public void annoucedChanges(StreamParams streamParams) {
    if (mWebRTCLog != null) {
      // Both overloads are no-ops until the stats log object exists.
      mWebRTCLog.changeCheckStatus(streamParams);
    }

  }

  public void changeCheckStatus(boolean firstReport) {
    if (mWebRTCLog != null) {
      mWebRTCLog.changeCheckStatus(firstReport);
    }
  }


  /**
   * Detaches the stream and observer before closing the connection, so callbacks arriving during
   * teardown find nulls and skip their work. Synchronized with the start of the stats on the
   * player's executor (WebRtcLogStarter), as a dispose closes from the caller's thread.
   */
  public synchronized void close() {
    if (mStream != null) {
      mStream.setPeer(null);
    }
    setPeerState(PEER_STATE.CLOSE);
    mObserver = null;
    mWebRTCLogObserver = null;
    mStream = null;
    resetVariables();
    try {
      // Any exception during connection teardown or renderer release is logged and swallowed, so
      // close() always returns normally.
      super.closeInternal("Subsciber[" + subscriberUserId + "]");
      if (mVideoFileRenderer != null) {
        mVideoFileRenderer.release();
        mVideoFileRenderer = null;
      }
    } catch (Exception e) {
      LogUtil.e("bjyrtc-BJYRtcSubscriber", "#### Fatal error ocurred when close subscriber: " + subscriberUserId);
      e.printStackTrace();
    }
    LogUtil.i("bjyrtc-BJYRtcSubscriber", "---=== Subsciber[" + subscriberUserId + "] closeInternal done.");
  }


  public RemoteStream getRemoteStream() {
    return mStream;
  }

  @Override
  public StreamParams getStreamParams() {
    return mStreamParams;
  }

  public void reSubscribe(String streamId) {
    LogUtil.i(TAG, "ReSubscribe +[" + streamId + "]");
    if (mObserver != null) {
      mObserver.onVideoFreeze(streamId, null);
    }

  }

  class SubscriberSdpHandler implements SdpObserver {
    /**
     * Lets tasks built from this handler reach the owning subscriber.
     */
    final Subscriber subscriber = Subscriber.this;

    private SubscriberSdpHandler() {}

    @Override
    public void onCreateFailure(final String error) {
      LogUtil.e(TAG, "##### Subscriber[" + subscriberUserId + "," + mSessionType + "] sdp create failed: " + error);
    }

    @Override
    public void onCreateSuccess(final SessionDescription sdp) {
      // Both success callbacks are moved onto the executor, so their follow-up work runs in order
      // with other queued tasks. Failures are only logged.
      mLivePlayer.getExecutor().execute(new OfferSender(this, sdp));
    }

    @Override
    public void onSetFailure(final String error) {
      LogUtil.e(TAG, "##### Subscriber[" + subscriberUserId + "," + mSessionType + "] sdp set failed: " + error);
    }

    @Override
    public void onSetSuccess() {
      mLivePlayer.getExecutor().execute(new RemoteDescriptionSetHandler(Subscriber.this));
    }

  }


  public void receive(JSONObject mesg) {
    receiveInternal(mesg);
  }

  public void sendMessage(String message) {
    mLivePlayer.getExecutor().execute(new SendMessageTask(this, message));
  }

  class SubscriberPeerObserver implements PeerConnection.Observer {
    /**
     * Lets tasks built from this observer reach the owning subscriber.
     */
    final Subscriber subscriber = Subscriber.this;

    private SubscriberPeerObserver() {}

    @Override
    public void onAddStream(final MediaStream stream) {
      LogUtil.i(TAG, "subscriber[" + subscriberUserId + "] onAddStream: " + stream.getId() + ",v:" + stream.videoTracks.size() + ",a:" + stream.audioTracks.size());
      // Each new remote stream replaces the previous RemoteStream reference. The link back through
      // setPeer is undone in close().
      mStream = new RemoteStream(mLivePlayer, stream);
      mStream.setUserId(subscriberUserId);
      mStream.setSessionType(mSessionType);
      mStream.setPeer(Subscriber.this);
      if (mSaveVideoStream) {
        try {
          // A renderer left from an earlier stream is released first, so only one file writer is
          // open at a time.
          if(mVideoFileRenderer != null){
            mVideoFileRenderer.release();
            mVideoFileRenderer = null;
          }
          // The path is the fixed prefix plus the user id, for example "/sdcard/bjy_saved_u1.yuv",
          // written at the default 1280x720.
          mSavedVideoFilePath = SAVE_VIDEO_PATH_PREFIX + subscriberUserId + ".yuv";
          mVideoFileRenderer = new VideoFileRenderer(mSavedVideoFilePath, mSavedVideoWidth, mSavedVideoHeight, mLivePlayer.getEglBaseCtx());
        } catch (IOException e) {
          // A failure to open the output file is logged, and the stream goes on unsaved.
          LogUtil.e(TAG, "Failed to open video file for output:" + mSavedVideoFilePath + ", " + e.getMessage());
        }
      }
      // Readiness is signalled on the executor after the stream and renderer are set up.
      mLivePlayer.getExecutor().execute(new StreamReadyTask(this));
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
      // Only the first associated stream's id and track counts are logged.
      LogUtil.i(TAG, "subscriber onAddTrack:" + mediaStreams[0].getId() + ",v:" + mediaStreams[0].videoTracks.size() + ",a:" + mediaStreams[0].audioTracks.size());
    }

    @Override
    public void onDataChannel(final DataChannel dc) {

    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
      mLivePlayer.getExecutor().execute(new IceCandidateHandler(this, candidate));
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {

    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
      LogUtil.i(TAG, "Subscriber[" + subscriberUserId + "," + mSessionType + "] onConnectionChange: " + newState);
      // CONNECTED is recorded on the callback thread before the closed check, so it is set even
      // while closing.
      if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
        setPeerState(PEER_STATE.CONNECTED);
      }
      if (mLivePlayer == null || isClose())
        return;
      mLivePlayer.getExecutor().execute(() -> {
        // FAILED is handled on the executor only while not closed, and E50004 is reported only
        // when an observer is attached.
        if (newState == PeerConnection.PeerConnectionState.FAILED) {
          setPeerState(PEER_STATE.FAILED);
          if (mObserver != null) {
            LogUtil.d(TAG, "#### PeerConnection failed! Observer errors!");
            reportError(Errors.E50004);
          }
        }
      });
    }

    @Override
    public void onIceConnectionReceivingChange(final boolean receiving) {

    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
      LogUtil.i(TAG, "Subscriber[" + subscriberUserId + "," + mSessionType + "] onIceConnectionChange: " + newState);
      if(mLivePlayer == null){
        return;
      }
      mLivePlayer.getExecutor().execute(() -> {
        if (mObserver == null)
          return;
        // DISCONNECTED is treated like CLOSED and tells the observer to close this user. ICE
        // FAILED is reported as E50003. Both are skipped once close() has cleared the observer.
        if (newState == PeerConnection.IceConnectionState.CLOSED || newState == PeerConnection.IceConnectionState.DISCONNECTED) {
          mObserver.close(subscriberUserId);
        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
          reportError(Errors.E50003);
        }
      });
    }

    @Override
    public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {

    }

    @Override
    public void onRemoveStream(final MediaStream stream) {
      LogUtil.v(TAG, "onRemoveStream");
    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {

    }
  }


}
