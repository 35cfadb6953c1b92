package com.rd.common.schedule.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
	public static void fire() {
		start = new Date(System.currentTimeMillis() / 1000 * 1000);
		ScheduleTaskManager.fire();
	}

	private static boolean within60Seconds(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		return condition.call();
	}

	@Test
	public void runsEnabledIntervalTaskAgainAndNeverTheDisabledOne() throws Exception {
		assertTrue(within60Seconds(() -> CountingTask.RUNS.getOrDefault("countTask", 0) >= 2));
		assertEquals(0, (int) CountingTask.RUNS.getOrDefault("disabledTask", 0));
	}

	@Test
	public void recordsEachRunInHistory() throws Exception {
		assertTrue(within60Seconds(() -> {
			Date pre = ScheduleTaskXML.getPreviousTime("countTask");
			return pre != null && !pre.before(start);
		}));
		assertTrue(within60Seconds(() -> new String(Files.readAllBytes(Paths.get("/temp/scheduletask/history.xml")),
				StandardCharsets.UTF_8).matches("(?s).*<task name=\"countTask\" pre=\"[^\"]+\" status=\"true\".*")));
	}
}
