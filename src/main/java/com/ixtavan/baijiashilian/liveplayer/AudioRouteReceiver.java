/*
 * Reconfigures audio output whenever its broadcast arrives, reading the current route from the
 * player's AudioManager rather than from the intent. A wired headset is checked first, so it wins
 * over Bluetooth: the speaker goes off, echo cancellation is retuned and the stream volume is
 * raised. Bluetooth audio defers SCO setup to BluetoothScoStartTask, and with neither present the
 * speaker is turned on in communication mode.
 */
package com.ixtavan.baijiashilian.liveplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.ixtavan.baijiashilian.liveplayer.tools.FileLog;

/**
   * wiredHead状态变化广播接收器
   */
  class AudioRouteReceiver extends BroadcastReceiver {

    /**
     * Player whose audioManager and echo settings this receiver changes; BluetoothScoStartTask
     * reaches the player through this field.
     */
    final LivePlayer player;

    AudioRouteReceiver(LivePlayer livePlayer) {
      this.player = livePlayer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // wire head on
      if (player.audioManager.isWiredHeadsetOn()) {
        FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onReceive: wiredHead on, speaker off.");
        player.audioManager.setSpeakerphoneOn(false);
        // Only the second argument differs between routes: 2 here for the headset, 4 in the
        // speaker branch.
        player.setAecParameters(4, 2, 5);
        // The current volume is read, the volume set to -1, then raised to the midpoint of current
        // and max, e.g. current 3, max 15 gives 9.
        int curVolume = player.audioManager.getStreamVolume(LivePlayer.audioMode);
        player.audioManager.setStreamVolume(LivePlayer.audioMode, -1, 0);
        curVolume += player.audioManager.getStreamMaxVolume(LivePlayer.audioMode);
        curVolume /= 2;
        player.audioManager.setStreamVolume(LivePlayer.audioMode, curVolume, 0);
      }
      // bluetooth on
      else if (player.audioManager.isBluetoothA2dpOn()
          || player.audioManager.isBluetoothScoOn()) {
        // wait for connect bluetooth
        Log.d("bjyavsdk-liveplayer", "onReceive: bluetooth is on");
        // The Handler binds to the looper of the thread running onReceive, so the task runs there
        // 2500 ms later, after the link has had time to connect.
        new Handler().postDelayed(new BluetoothScoStartTask(this), 2500);
      }
      // bluetooth off
      else {
        FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onReceive: bluetooth off, speaker on.");
        // Reached only when no wired headset, A2DP or SCO is reported.
        player.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        player.audioManager.setSpeakerphoneOn(true);
        player.setAecParameters(4, 4, 5);
      }
    }
  }
