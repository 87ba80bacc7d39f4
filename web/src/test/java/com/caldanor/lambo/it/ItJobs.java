package com.caldanor.lambo.it;

import com.caldanor.lambo.framework.aspect.annotation.AsynchronousCall;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.stereotype.Service;

/**
 * What an application would write: a scheduled job (a row of LAMBO_QUARTZ names its class and method)
 * and an asynchronous service method. Each records the thread and arguments it ran with.
 */
@Service("itJobs")
public class ItJobs {
	/**
	 * Static and blocking, so a test can wait with a timeout for a run on another thread.
	 */
	static final BlockingQueue<String> RUNS = new LinkedBlockingQueue<String>();

	public void tick() {
		RUNS.add("tick");
	}

	@AsynchronousCall
	public Object record(String text, int number) {
		// The thread name shows where it ran, e.g. "main:a1" in the caller.
		RUNS.add(Thread.currentThread().getName() + ":" + text + number);
		return "ran";
	}
}
