package com.baijiayun.teamedialive;

import com.baijiayun.player.DLog;

/**
 * Refreshes the clock's cached current time once every period of the clock's rate.
 */
class ClockUpdateTask implements Runnable {

    final MillisecondClock clock;
    ClockUpdateTask(MillisecondClock clock){
        this.clock = clock;
    }

    @Override
    public void run(){
        for (;;) {
        try {
            // Waits one period of clock.rate before sampling; an interrupt only cuts the wait
            // short and the time is still updated.
            Thread.sleep(clock.rate);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        clock.now = System.currentTimeMillis();
        DLog.e("MillisecondClock", "now:" + clock.now);
        }
    }
}
