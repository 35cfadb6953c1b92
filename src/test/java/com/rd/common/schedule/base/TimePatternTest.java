/*
 * Tests TimePattern.getNextTime for each cycle: the configured time is placed in the current
 * period, or in the next one once it has passed. Also covers a day missing from the target month,
 * the once cycle and an unknown cycle.
 */
package com.rd.common.schedule.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class TimePatternTest {

	/**
	 * executetime goes in as a yyyy-MM-dd HH:mm:ss string, which drops milliseconds, so compared
	 * dates must have 0 ms.
	 */
	private static TimePattern pattern(String cycle, Date executetime) {
		TimePattern pattern = new TimePattern();
		pattern.setCycle(cycle);
		pattern.setExecutetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(executetime));
		pattern.init();
		return pattern;
	}

	private static Date fromNow(int field, int amount) {
		Calendar c = Calendar.getInstance();
		// Clearing milliseconds keeps the date equal after the round trip through a seconds-only
		// string.
		c.set(Calendar.MILLISECOND, 0);
		c.add(field, amount);
		return c.getTime();
	}

	private static Date plus(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}

	@Test
	public void givesTimeInThisPeriodWhenAheadElseInTheNext() {
		// within[i] is one unit smaller than periods[i]; e.g. for hour, a time 10 minutes ahead
		// stays in this hour, while 10 minutes behind moves one hour on.
		String[] cycles = { "year", "day", "hour", "minute" };
		int[] periods = { Calendar.YEAR, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE };
		int[] within = { Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
		for (int i = 0; i < cycles.length; i++) {
			Date ahead = fromNow(within[i], 10);
			assertEquals(cycles[i], ahead, pattern(cycles[i], ahead).getNextTime());
			Date behind = fromNow(within[i], -10);
			// A time already past: the expected result is that time shifted by one whole period of
			// the cycle.
			assertEquals(cycles[i], plus(behind, periods[i], 1), pattern(cycles[i], behind).getNextTime());
		}
	}

	@Test
	public void dayMissingInTheMonthGivesItsLastDay() throws Exception {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar monthly = Calendar.getInstance();
		// Jan 31 on a month cycle: whatever month results, a day that month lacks must become its
		// last day, e.g. 28 or 29 in February.
		monthly.setTime(pattern("month", fmt.parse("2026-01-31 12:00:00")).getNextTime());
		assertEquals(monthly.getActualMaximum(Calendar.DAY_OF_MONTH), monthly.get(Calendar.DAY_OF_MONTH));
		Calendar yearly = Calendar.getInstance();
		// Feb 29 on a year cycle must stay in February, becoming Feb 28 in a non-leap year.
		yearly.setTime(pattern("year", fmt.parse("2024-02-29 12:00:00")).getNextTime());
		assertEquals(Calendar.FEBRUARY, yearly.get(Calendar.MONTH));
		assertEquals(yearly.getActualMaximum(Calendar.DAY_OF_MONTH), yearly.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void onceGivesFutureTimeOnlyOnce() {
		Date future = fromNow(Calendar.HOUR_OF_DAY, 1);
		TimePattern once = pattern("once", future);
		// once returns the time on the first call and null after that; a time already past gives
		// null at once.
		assertEquals(future, once.getNextTime());
		assertNull(once.getNextTime());

		assertNull(pattern("once", fromNow(Calendar.HOUR_OF_DAY, -1)).getNextTime());
	}

	@Test
	public void unknownCycleGivesNull() {
		assertNull(pattern("week", new Date()).getNextTime());
	}
}
