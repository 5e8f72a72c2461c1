/*
 * Runs 2500 ms after AudioRouteReceiver sees A2DP or SCO on. It starts SCO without stopping it
 * first, then routes audio away from the speaker.
 */
package com.ixtavan.baijiashilian.liveplayer;

import android.media.AudioManager;
import android.util.Log;

class BluetoothScoStartTask implements Runnable {

    /**
     * Used only to reach the receiver's player.
     */
    final AudioRouteReceiver receiver;

    BluetoothScoStartTask(AudioRouteReceiver receiver) {
      this.receiver = receiver;
    }

    /**
     * SCO must be started before routing to it and turning the speaker off.
     */
    @Override
    public void run() {
      receiver.player.audioManager.startBluetoothSco();
      receiver.player.audioManager.setBluetoothScoOn(true);
      receiver.player.audioManager.setSpeakerphoneOn(false);
      receiver.player.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
      Log.d("bjyavsdk-liveplayer", "onReceive: bluetooth setMode");
    }
  }
