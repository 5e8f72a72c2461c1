package com.baijiayun.teamedialive;

import com.baijiayun.player.DLog;

/**
 * Waits for the clock's rate, then refreshes the clock's cached current time.
 */
class ClockUpdateTask implements Runnable {

    final MillisecondClock clock;
    ClockUpdateTask(MillisecondClock clock){
        this.clock = clock;
    }

    @Override
    public void run(){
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
