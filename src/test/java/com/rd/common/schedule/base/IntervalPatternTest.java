/*
 * Tests IntervalPattern: the first getNextTime is the current time, later calls add the interval,
 * and a bad interval or type yields null.
 */
package com.rd.common.schedule.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class IntervalPatternTest {

	/**
	 * init is called after both setters and before any getNextTime.
	 */
	private static IntervalPattern pattern(String type, String interval) {
		IntervalPattern pattern = new IntervalPattern();
		pattern.setType(type);
		pattern.setInterval(interval);
		pattern.init();
		return pattern;
	}

	@Test
	public void firstTimeIsNowThenNowPlusInterval() {
		IntervalPattern pattern = pattern("minute", "5");
		long before = System.currentTimeMillis();
		long first = pattern.getNextTime().getTime();
		long next = pattern.getNextTime().getTime();
		long after = System.currentTimeMillis();
		assertTrue(before <= first && first <= after);
		// 5 minutes is 300000 ms; the bounds allow for the clock moving between the two calls.
		assertTrue(before + 300000 <= next && next <= after + 300000);
	}

	@Test
	public void badIntervalOrTypeGivesNull() {
		assertNull(pattern("minute", "five").getNextTime());

		// An unknown type still returns the first time, the current time, and only the second
		// call, which must add the interval by type, gives null.
		IntervalPattern unknownType = pattern("week", "1");
		assertNotNull(unknownType.getNextTime());
		assertNull(unknownType.getNextTime());
	}
}
