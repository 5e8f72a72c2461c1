/*
 * Mutes the player's output for every phone state except hang-up. On hang-up it unmutes, then
 * picks the speaker route from the current headset state.
 */
package com.ixtavan.baijiashilian.liveplayer;

import com.ixtavan.baijiashilian.liveplayer.tools.FileLog;
import com.ixtavan.baijiashilian.liveplayer.tools.RtcPhoneListener;

class PhoneCallStateListener implements RtcPhoneListener.PhoneStateListener {

    final LivePlayer player;
    PhoneCallStateListener(LivePlayer livePlayer){
      this.player = livePlayer;
    }
    @Override
    public void onPhoneStateChanged(RtcPhoneListener.PHONESTATE phoneState) {
      String stateStr = phoneState.name();
      FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer","phone state changed:" + stateStr);
      if (phoneState == RtcPhoneListener.PHONESTATE.PHONE_STATE_HANGUP) {
        FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "phone hang up.");
        player.setOutputMute(false);
        // The speaker stays off if a wired headset or A2DP is on; otherwise it is turned back on.
        if (player.audioManager.isWiredHeadsetOn() || player.audioManager.isBluetoothA2dpOn()) {
          player.audioManager.setSpeakerphoneOn(false);
        } else {
          player.audioManager.setSpeakerphoneOn(true);
        }
      } else {
        FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "phone is calling.");
        // Any state other than hang-up, not just an active call, mutes the output.
        player.setOutputMute(true);
      }
    }
  }
