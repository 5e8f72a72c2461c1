/*
 * Turns RTCPlayer's numeric messages into livePlayerListener callbacks, mostly passing arg, which
 * the logs treat as a stream id. Connect-fail and server-disconnect reports are throttled through
 * static timestamps on LivePlayer to one per second per kind. Speech level is reported only when
 * it changes. Message 401 acts on the player directly rather than on the listener, and unknown
 * codes are ignored.
 */
package com.ixtavan.baijiashilian.liveplayer;

import com.ixtavan.baijiashilian.liveplayer.tools.FileLog;

/**
   * rtc 消息回调
   */
  class RtcMessageHandler implements RTCPlayer.OnMessageHandler {

    /**
     * Source of the listener, the speech-level cache, the stream size queries and the video-rate
     * switch.
     */
    final LivePlayer player;

    RtcMessageHandler(LivePlayer livePlayer) {
      this.player = livePlayer;
    }

    @Override
    public void onMessage(final int msg, final int arg, int obj, final byte[] data) {
      switch (msg) {
        case 100: {

					FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onMessage: streamId=" + arg + ", " + obj + " kRTCMsgAVConnectSuccess.");
					if (player.livePlayerListener != null) {
						player.livePlayerListener.onAVConnectSuccess(arg);
					}
          break;
        }
        case 101: {

					FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onMessage: streamId=" + arg + ", " + obj + " kRTCMsgAVConnectFail.");
					// Forwards only if over 1000 ms have passed since the last forwarded failure,
					// and the stamp moves only when a callback fires. For example, failures at 0,
					// 500 and 1200 ms forward the first and third, given an old stamp.
					if (player.livePlayerListener != null && System.currentTimeMillis() - LivePlayer.mLastTimeofMsgAVConnectFail > 1000) {
						player.livePlayerListener.onAVConnectFailed(arg);
                LivePlayer.mLastTimeofMsgAVConnectFail=System.currentTimeMillis();
          }
          break;
        }
        case 200: {

					FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onMessage: streamId=" + arg + ", type=" + obj + ", kRTCMsgAVPlaySuccess.");
					if (player.livePlayerListener != null) {
						player.livePlayerListener.onAVPlaySuccess(arg);
          }

					break;
        }
        case 201: {
          FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onMessage: streamId=" + arg + ", " + obj + " kRTCMsgAVPlayFail.");
					if (player.livePlayerListener != null) {
						player.livePlayerListener.onAVPlayFailed(arg);
          }
          break;
        }
        case 202: {

					FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onMessage: streamId=" + arg + " kRTCMsgAVPlayLag.");
					if (player.livePlayerListener != null) {
						// For a lag, obj is passed on as the second argument.
						player.livePlayerListener.onAVPlayLag(arg, obj);
          }
          break;
        }
        case 203: {

					FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer",
              "onMessage: streamId=" + arg + " kRTCMsgAVPlaySwitch.");
					if (player.livePlayerListener != null) {
						player.livePlayerListener.onAVPlaySwitch(arg);
          }
          break;
        }
          //callback audio packet
        case 110: {
					if (player.livePlayerListener != null) {
						player.livePlayerListener.onAVAudioData(data);
          }
          break;
        }
        //report speech level
        case 20: {
					// Repeated levels are dropped: 3, 3, 5 gives callbacks for 3 and 5. The cache
					// updates only when a listener exists.
					if (player.lastSpeechLevel != arg) {
						if (player.livePlayerListener != null) {
							player.livePlayerListener.onAVSpeechLevelReport(arg);

							player.lastSpeechLevel = arg;
            }
          }
          break;
        }
        case 400:
					if (player.livePlayerListener != null) {
						// These values feed the log; the callback queries the player again.
						int width = player.getStreamVideoWidth(arg);
						int height = player.getStreamVideoHeight(arg);
						FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer",
								"onMessage: kRTCMsgStreamVideoSizeChanged streamId=" + arg + "-" + width + "*" + height);
						player.livePlayerListener.onStreamVideoSizeChanged(arg, player.getStreamVideoWidth(arg), player.getStreamVideoHeight(arg));
          } break;
        case 401: {

					FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onMessage: streamId=" + arg + " kRTCMsgSwitchVideoRate.");
					// Switches even with no listener; obj 0 passes true.
					player.switchVideoRate(obj == 0);
          break;
        }
        case 500:

					FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onMessage: streamId=" + arg + ", " + obj + " kRTCMsgUpserverDisconnect.");
					// Throttled like connect failures, with its own timestamp, separate from the
					// downserver one.
					if (player.livePlayerListener != null && System.currentTimeMillis() - LivePlayer.mLastTimeofMsgUpserverDisconnect > 1000) {
						player.livePlayerListener.onUpserverDisconnect(arg);
                LivePlayer.mLastTimeofMsgUpserverDisconnect=System.currentTimeMillis();
          } break;
        case 501: {

					FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onMessage: streamId=" + arg + ", " + obj + " kRTCMsgDownserverDisconnect.");
					// Has its own one-second throttle stamp, so upserver and downserver
					// disconnects do not suppress each other.
					if (player.livePlayerListener != null && System.currentTimeMillis() - LivePlayer.mLastTimeofMsgDownserverDisconnect > 1000) {
						player.livePlayerListener.onDownserverDisconnect(arg);
                LivePlayer.mLastTimeofMsgDownserverDisconnect=System.currentTimeMillis();
          }
          break;
        }
        case 302: {

					FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onMessage: streamId=" + arg + " kRTCMsgOpenCameraFailed.");
					if (player.livePlayerListener != null) {
						player.livePlayerListener.onOpenCameraFailed(false);
          }
          break;
        }
        case 301: {

					FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onMessage: streamId=" + arg + " kRTCMsgOpenAudioRecordFailed.");
					if (player.livePlayerListener != null) {
						// Camera open failure passes false while audio record failure passes true.
						player.livePlayerListener.onOpenAudioRecordFailed(true);
          }
          break;
        }
        // Unlisted codes are dropped silently.
        default:
          break;
      }
    }
  }
