/*
 * Starts the scheduler once for the whole class and polls, for up to a minute, until tasks have
 * run and history.xml has been rewritten. A history file is written first so the tests can check
 * that an earlier task's record is still readable after the scheduler updates the file.
 */
package com.rd.common.schedule.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * fire()启动的Timer不会结束，整个测试JVM中只调用一次
 */
public class ScheduleTaskManagerTest {

	private static Date start;

	@BeforeClass
	public static void fire() throws Exception {
		// 上次启动时记下的历史
		Files.createDirectories(Paths.get("/temp/scheduletask"));
		// Seeds history with a record for a task not in the config; its pre time must still be
		// readable afterwards.
		Files.write(Paths.get("/temp/scheduletask/history.xml"), ("<schedule><task name=\"earlierTask\" pre=\"2026-01-01 00:00:00\""
				+ " status=\"true\" next=\"2026-01-02 00:00:00\"/></schedule>").getBytes(StandardCharsets.UTF_8));
		// Truncated to whole seconds because history times are written to the second; e.g.
		// 12:00:00.750 becomes 12:00:00, so a run in that same second is not before start.
		start = new Date(System.currentTimeMillis() / 1000 * 1000);
		ScheduleTaskManager.fire();
	}

	private static boolean within60Seconds(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		// Re-checks every 100 ms until true or the 60 s deadline; the last call decides the result
		// even after the deadline.
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		return condition.call();
	}

	@Test
	public void runsEnabledIntervalTaskAgainAndNeverTheDisabledOne() throws Exception {
		// Two or more runs shows the interval task was scheduled again, not just fired once.
		assertTrue(within60Seconds(() -> CountingTask.RUNS.getOrDefault("countTask", 0) >= 2));
		assertEquals(0, (int) CountingTask.RUNS.getOrDefault("disabledTask", 0));
	}

	@Test
	public void recordsEachRunInHistory() throws Exception {
		assertTrue(within60Seconds(() -> {
			Date pre = ScheduleTaskXML.getPreviousTime("countTask");
			return pre != null && !pre.before(start);
		}));
		// The file must hold a countTask element with a pre value and status true.
		assertTrue(within60Seconds(() -> new String(Files.readAllBytes(Paths.get("/temp/scheduletask/history.xml")),
				StandardCharsets.UTF_8).matches("(?s).*<task name=\"countTask\" pre=\"[^\"]+\" status=\"true\".*")));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-01 00:00:00"),
				ScheduleTaskXML.getPreviousTime("earlierTask"));
	}
}
