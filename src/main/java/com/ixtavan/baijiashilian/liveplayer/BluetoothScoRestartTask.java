/*
 * Runs after BluetoothStateReceiver sees a Bluetooth connection reach the connected state. It
 * restarts SCO, routes audio to it, turns the speaker off and sets communication mode.
 */
package com.ixtavan.baijiashilian.liveplayer;

import android.media.AudioManager;

import com.ixtavan.baijiashilian.liveplayer.tools.FileLog;

class BluetoothScoRestartTask implements Runnable{

    /**
     * Used only to reach the receiver's player.
     */
    final BluetoothStateReceiver receiver;

    BluetoothScoRestartTask(BluetoothStateReceiver receiver) {
      this.receiver = receiver;
    }

    /**
     * SCO is stopped before starting again so a stale link from the earlier connection is reset.
     */
    @Override
    public void run() {
      receiver.player.audioManager.stopBluetoothSco();
      receiver.player.audioManager.startBluetoothSco();
      // SCO routing is set only after SCO has been started.
      receiver.player.audioManager.setBluetoothScoOn(true);
      receiver.player.audioManager.setSpeakerphoneOn(false);
      receiver.player.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
      FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer",
          "BroadcastReceiver, bluetooth connected, set audio mode to ROUTE_BLUETOOTH");
    }
  }
