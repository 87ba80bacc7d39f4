/*
 * Covers two paths that both write to the shared ItJobs.RUNS queue, which is emptied before each
 * test. Rows of LAMBO_QUARTZ are scheduled by redoRegisterQuartz only when the schedule.start
 * system property is true. @AsynchronousCall runs the method on the caller's thread without the
 * MQ, and on the consumer's thread with it.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldanor.lambo.framework.mq.Consumer;
import com.caldanor.lambo.framework.util.SqlClient;
import com.caldanor.lambo.plantform.service.support.quartz.QuartzMethodGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Scheduled jobs of the quartz table, and @AsynchronousCall through the MQ.
 */
public class JobsIT extends InProcess {
	@Autowired
	private ItJobs itJobs;
	@Autowired
	private ItController itController;

	@Before
	public void noRuns() {
		ItJobs.RUNS.clear();
	}

	@Test
	public void startedRowsRunOnTheirCronWithScheduleStart() throws Exception {
		SqlClient.excuteDelete("DELETE FROM LAMBO_QUARTZ WHERE QUARTZ_ID LIKE 'it%'");
		// The cron expression fires every second, and IS_START '1' marks the row as started.
		SqlClient.excuteInsert("INSERT INTO LAMBO_QUARTZ (QUARTZ_ID, CLAZZ, EXEC_METHOD, QUARTZ_TIME, IS_START) VALUES "
				+ "('itTick', '" + ItJobs.class.getName() + "', 'tick', '* * * * * ?', '1')");
		try {
			QuartzMethodGroup.redoRegisterQuartz();
			// Waits 1.5 s, longer than one cron period, so getting nothing means the job was not
			// scheduled.
			assertNull("not without -Dschedule.start=true", ItJobs.RUNS.poll(1500, TimeUnit.MILLISECONDS));
			System.setProperty("schedule.start", "true");
			QuartzMethodGroup.redoRegisterQuartz();
			assertEquals("tick", ItJobs.RUNS.poll(5, TimeUnit.SECONDS));
			SqlClient.excuteUpdate("UPDATE LAMBO_QUARTZ SET IS_START = '0' WHERE QUARTZ_ID = 'itTick'");
			// Registering again after IS_START is set to '0' must stop the job.
			QuartzMethodGroup.redoRegisterQuartz();
			Thread.sleep(300); // a tick that was running at the shutdown
			// Clearing after the pause leaves only ticks that come after the stop.
			ItJobs.RUNS.clear();
			assertNull("stopped", ItJobs.RUNS.poll(1500, TimeUnit.MILLISECONDS));
		} finally {
			// Clears the property, removes the rows and registers again, so no it job stays
			// scheduled for later tests.
			System.clearProperty("schedule.start");
			SqlClient.excuteDelete("DELETE FROM LAMBO_QUARTZ WHERE QUARTZ_ID LIKE 'it%'");
			QuartzMethodGroup.redoRegisterQuartz();
		}
	}

	@Test
	public void asynchronousCallRunsInTheCallerWithoutMqAndInTheConsumerWithIt() throws Exception {
		// Without the MQ the call returns the method's own value and runs on the test thread.
		assertEquals("ran", itJobs.record("a", 1));
		assertEquals(Thread.currentThread().getName() + ":a1", ItJobs.RUNS.poll());
		try (Settings settings = Settings.inProcess("plantform.properties")) {
			settings.set("mq.use", "true");
			new Consumer().start();
			// With mq.use the call returns true instead of "ran", and the method runs on the
			// thread named lambo-mq-consumer.
			assertEquals(true, itJobs.record("b", 2));
			assertEquals("lambo-mq-consumer:b2", ItJobs.RUNS.poll(5, TimeUnit.SECONDS));
			try {
				// ItController is a @Controller, not a @Service, so its failure must still reach
				// the caller with the MQ on.
				itController.failing();
				throw new AssertionError("the failure was hidden");
			} catch (IllegalStateException e) {
				// failed
			}
		}
	}
}
