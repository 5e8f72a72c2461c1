/*
 * Handles Bluetooth adapter connection-state broadcasts. When a connection completes and SCO or
 * A2DP is on, it posts BluetoothScoRestartTask after one second. When the connection drops, it
 * turns SCO off and the speaker on. A connecting state changes nothing.
 */
package com.ixtavan.baijiashilian.liveplayer;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ixtavan.baijiashilian.liveplayer.tools.FileLog;

class BluetoothStateReceiver extends BroadcastReceiver {

		final LivePlayer player;

		BluetoothStateReceiver(LivePlayer livePlayer){
			this.player = livePlayer;
		}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override public void onReceive(Context context, Intent intent) {
      // The do/while(false) lets the null-context check leave the block with break.
      do {
        if (context == null) {
          break;
        }
        Log.d("bjyavsdk-liveplayer", "onReceive: bluetooth callback");

        try {
          // Blocks the thread running onReceive for one second before the intent is read; if the
          // sleep is interrupted, the trace is printed and handling goes on.
          Thread.sleep(1000);
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Any other action is ignored.
        if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
          // An intent without the extra counts as disconnected, so audio goes back to the speaker.
          int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
          FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onReceive: bluetooth state changed to " + bluetoothState);
          if (bluetoothState == BluetoothAdapter.STATE_CONNECTED) {
            if (player.audioManager.isBluetoothScoOn() || player.audioManager.isBluetoothA2dpOn()) {
              // The restart task runs on this thread's looper, so it begins about two seconds
              // after the broadcast arrived.
              new Handler().postDelayed(new BluetoothScoRestartTask(this), 1000);
            }
          }else if(bluetoothState == BluetoothAdapter.STATE_CONNECTING){

          }else if(bluetoothState == BluetoothAdapter.STATE_DISCONNECTED){
            player.audioManager.setBluetoothScoOn(false);
            player.audioManager.setSpeakerphoneOn(true);
          }
        }
      } while (false);
    }
  }
