/*
 * Turns a start-time string and a cycle name into the next time a scheduled task should run, and
 * passes a run's previous and next times to ScheduleTaskXML as strings. getNextTime dispatches on
 * cycle to one calculator per period. Each calculator parses executetime, keeps its finer fields,
 * takes its coarser fields from the current clock, and moves one period forward if that moment is
 * not after now. Nothing is kept between calls except onceFlag, so results depend on the clock at
 * call time. Both conversions use the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.rd.common.schedule.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimePattern implements IPattern {
	static Log logger = LogFactory.getLog(TimePattern.class);
	private static final String TYPE_ONCE = "once";
	private static final String TYPE_YEAR = "year";
	private static final String TYPE_MONTH = "month";
	private static final String TYPE_DAY = "day";
	private static final String TYPE_HOUR = "hour";
	private static final String TYPE_MINUTE = "minute";
	private static final String TYPE_SECOND = "second";

	public String getExecutetime() {
		return executetime;
	}

	public void setExecutetime(String executetime) {
		this.executetime = executetime;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	/**
	 * executetime must match yyyy-MM-dd HH:mm:ss; the empty default fails to parse, so every
	 * calculator logs and returns null until it is set. The empty cycle default matches no type
	 * and also yields null.
	 */
	private String executetime = "";
	private String cycle = "";

	/**
	 * This flag is set by the first "once" calculation even when that calculation returns null, so
	 * a once pattern never yields a time after its first call.
	 */
	private boolean onceFlag = false;

	@Override
	public void init() {
	}

	@Override
	public Date getNextTime() {
		return calculateNextTime();
	}

	@Override
	public void setPreviousTime(String taskName, Date previousTime,
			String status, Date nextTime) {
		try {
			ScheduleTaskXML.setPreviousTime(taskName, parseDate2String(previousTime), status, parseDate2String(nextTime));
		} catch (Exception e) {
			logger.error("", e);
		}
	}

	/**
	 * Returns null for an unknown cycle, for a spent or past one-off time, and whenever
	 * executetime cannot be parsed.
	 */
	private Date calculateNextTime() {
		if (cycle.equals(TYPE_ONCE)) {
			// a one-off task yields a time only on the first call
			if (onceFlag) {
				return null;
			}
			onceFlag = true;
			return calculateOnce();
		} else if (cycle.equals(TYPE_YEAR)) {
			return calculateYear();
		} else if (cycle.equals(TYPE_MONTH)) {
			return calculateMonth();
		} else if (cycle.equals(TYPE_DAY)) {
			return calculateDay();
		} else if (cycle.equals(TYPE_HOUR)) {
			return calculateHour();
		} else if (cycle.equals(TYPE_MINUTE)) {
			return calculateMinute();
		} else if (cycle.equals(TYPE_SECOND)) {
			return calculateSecond();
		} else {
			logger.error("cycle error :" + cycle);
		}
		return null;
	}

	/**
	 * A time at or after now is returned unchanged; an earlier one gives null.
	 */
	private Date calculateOnce() {
		Date date = parseString2Date(executetime);
		if (date != null) {
			if (date.getTime() < (new Date()).getTime()) {
				return null;
			}
		} else {
			logger.error("date is null");
		}
		return date;
	}

	/**
	 * Month, day and time of day come from executetime, and the year from now. Example: 2020-02-29
	 * 08:00:00 read in June 2023 gives 2023-02-28 08:00:00, which has passed, so a year is added
	 * and the day is reclamped to 29, giving 2024-02-29 08:00:00.
	 */
	private Date calculateYear() {
		Date date = parseString2Date(executetime);
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			calendar.setTime(date);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, 1); // 该月没有这一天时取月末
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			calendar.set(Calendar.MILLISECOND, 0);
			date = calendar.getTime();
			if (date.getTime() <= (new Date()).getTime()) {
				calendar.add(Calendar.YEAR, 1);
				// Calendar.add already clamps to the new month's end; setting the day again
				// restores the original day when the new year has it, as with February 29 in a
				// leap year.
				calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				return calendar.getTime();
			}
		} else {
			logger.error("date is null");
		}
		return date;
	}

	/**
	 * Day and time of day come from executetime; year and month come from now. Example: 2020-01-31
	 * 10:00:00 read on 2023-05-31 at 11:00 gives May 31 10:00, which has passed, so the month
	 * moves to June and the day clamps to 30.
	 */
	private Date calculateMonth() {
		Date date = parseString2Date(executetime);
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			calendar.setTime(date);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, 1); // 该月没有这一天时取月末
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			calendar.set(Calendar.MILLISECOND, 0);
			date = calendar.getTime();
			if (date.getTime() <= (new Date()).getTime()) {
				calendar.add(Calendar.MONTH, 1);
				calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				return calendar.getTime();
			}
		} else {
			logger.error("date is null");
		}
		return date;
	}

	/**
	 * Time of day comes from executetime and the date from now. If that time today has passed,
	 * tomorrow's is returned.
	 */
	private Date calculateDay() {
		Date date = parseString2Date(executetime);
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.setTime(date);
			// set(year, month, day) leaves the hour, minute and second from executetime untouched.
			calendar.set(year, month, day);
			calendar.set(Calendar.MILLISECOND, 0);
			date = calendar.getTime();
			if (date.getTime() <= (new Date()).getTime()) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				return calendar.getTime();
			}
		} else {
			logger.error("date is null");
		}
		return date;
	}

	/**
	 * Keeps the minute and second from executetime within the current hour, or else the same
	 * minute and second of the next hour.
	 */
	private Date calculateHour() {
		Date date = parseString2Date(executetime);
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			calendar.setTime(date);
			calendar.set(year, month, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MILLISECOND, 0);
			date = calendar.getTime();
			if (date.getTime() <= (new Date()).getTime()) {
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				return calendar.getTime();
			}
		} else {
			logger.error("date is null");
		}
		return date;
	}

	/**
	 * Only the seconds of executetime survive; every other field comes from the clock.
	 */
	private Date calculateMinute() {
		Date date = parseString2Date(executetime);
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			calendar.setTime(date);
			calendar.set(year, month, day, hour, minute);
			calendar.set(Calendar.MILLISECOND, 0);
			date = calendar.getTime();
			if (date.getTime() <= (new Date()).getTime()) {
				calendar.add(Calendar.MINUTE, 1);
				return calendar.getTime();
			}
		} else {
			logger.error("date is null");
		}
		return date;
	}

	/**
	 * Every field except milliseconds comes from the clock, so executetime only has to parse. The
	 * result is the current time truncated to the second, which is not after the later now check,
	 * so normally the next whole second is returned.
	 */
	private Date calculateSecond() {
		Date date = parseString2Date(executetime);
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			calendar.setTime(date);
			calendar.set(year, month, day, hour, minute, second);
			calendar.set(Calendar.MILLISECOND, 0);
			date = calendar.getTime();
			if (date.getTime() <= (new Date()).getTime()) {
				calendar.add(Calendar.SECOND, 1);
				return calendar.getTime();
			}
		} else {
			logger.error("date is null");
		}
		return date;
	}

	private Date parseString2Date(String executetime) {
		// A new formatter per call means no SimpleDateFormat instance is shared between calls or
		// threads. Parsing is lenient by default, so an out-of-range field such as day 32 rolls
		// into the next month instead of failing.
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return myFmt.parse(executetime);
		} catch (Exception e) {
			logger.error("", e);
		}
		return null;
	}

	private String parseDate2String(Date date) {
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A null date is logged and becomes an empty string rather than an exception.
		if (date != null) {
			return myFmt.format(date);
		} else {
			logger.error("date is null");
			return "";
		}
	}
}
