/*
 * Checks that Initialization.init returns the configured tasks in order, with their enabled flags,
 * and builds each pattern from the config values.
 */
package com.rd.common.schedule.base;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class InitializationTest {

	@Test
	public void loadsTasksOfMainAndEnabledIncludedFile() {
		// init returns Object[]; each element is cast to TaskEntity, so any other element type
		// would fail the test with ClassCastException.
		Object[] entitys = new Initialization().init();
		List<String> loaded = new ArrayList<String>();
		for (Object o : entitys) {
			TaskEntity entity = (TaskEntity) o;
			loaded.add(entity.getName() + ":" + entity.getEnabled());
		}
		// the include with enabled="false" would add includedTask a second time
		assertEquals("[printTask:true, clockTask:true, countTask:true, disabledTask:false, includedTask:true]",
				loaded.toString());

		// The first entity must carry an interval pattern and the second a time pattern, read with
		// the exact config strings.
		IntervalPattern interval = (IntervalPattern) ((TaskEntity) entitys[0]).getPattern();
		assertEquals("second", interval.getType());
		assertEquals("5", interval.getInterval());
		TimePattern time = (TimePattern) ((TaskEntity) entitys[1]).getPattern();
		assertEquals("minute", time.getCycle());
		assertEquals("2026-01-01 00:00:30", time.getExecutetime());
	}
}
