/*
 * CLOCK is created once with rate 10 and seeds now from System.currentTimeMillis before starting
 * ClockUpdateTask. now() reads the volatile field, so callers see the values written by that
 * thread.
 */
package com.baijiayun.teamedialive;

/**
 * 快速取毫秒级时间戳的方法，由后台线程定时更新缓存的时间
 *
 */
public class MillisecondClock {

	public static final MillisecondClock CLOCK = new MillisecondClock(10);
	
	long rate = 0;
	volatile long now = 0;
	
	private MillisecondClock(long rate)
	{
		this.rate = rate;
		now = System.currentTimeMillis();
		start();
	}
	
	private void start()
	{
		new Thread(new ClockUpdateTask(this)).start();
	}
	
	public long now()
	{
		return now;
	}
}
