/*
 * Limits sampling per time window. Once more than five calls have been counted in the current
 * window, calls return false. This lasts until a call arrives a second or more after the window
 * opened. That call resets the count, opens a new window and returns true.
 */
package com.caldanor.lambo.framework.interceptor.monitor;

import java.util.concurrent.atomic.AtomicLong;

public class SampleImp {
	private static AtomicLong count = new AtomicLong();

	private static int baseNumber = 5;

	private static Long lastTime = -1L;

	public SampleImp() {
		lastTime = Long.valueOf(System.currentTimeMillis());
	}

	public static boolean isSample() {
		boolean isSample = true;
		long n = count.incrementAndGet();
		// lastTime starts at -1, so the first call always takes the reset branch and returns true.
		if (System.currentTimeMillis() - lastTime.longValue() < 1000L) {
			if (n > baseNumber) {
				isSample = false;
			}
		} else {
			count.getAndSet(0L);
			lastTime = Long.valueOf(System.currentTimeMillis());
		}
		return isSample;
	}
}
