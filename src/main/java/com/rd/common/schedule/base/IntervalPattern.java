package com.rd.common.schedule.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按间隔进行定时调度的类
 * 
 * 
 */
public class IntervalPattern implements IPattern {
	static Log logger = LogFactory.getLog(IntervalPattern.class);

	private static final String TYPE_SECOND = "second";
	private static final String TYPE_MINUTE = "minute";
	private static final String TYPE_HOUR = "hour";
	private static final String TYPE_DAY = "day";
	private static final String TYPE_MONTH = "month";
	private static final String TYPE_YEAR = "year";

	private Date previousTime = null;
	private String type = "";
	private String interval = "";
	/**
	 * Stays at Integer.MAX_VALUE until init(). init() sets -1 when the interval does not parse,
	 * and getNextTime then returns null, which stops scheduling.
	 */
	private int realInterval = Integer.MAX_VALUE;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}
	public void init() {
		try {
			realInterval = Integer.parseInt(interval);
		} catch (Exception ex) {
			realInterval = -1;
			logger.error("init error:" + interval);
		}
	}

	public Date getNextTime() {
		if (realInterval < 0) {
			logger.error("interval error:" + realInterval);
			return null;
		}
		
		// The first call returns the current time, so the task starts at once. Later calls add the
		// interval to the time of the call, which is after execution. With a 10 minute interval
		// and a run that takes 2 minutes, starts are about 12 minutes apart.
		if (previousTime == null) {
			previousTime = new Date();
			return previousTime;
		} else {
			previousTime = new Date();
			return calculateNextTime();
		}
	}

	private Date calculateNextTime() {
		// Type matching is case-sensitive. An unknown type only shows up on the second call, after
		// the first run has already happened.
		if (type.equals(TYPE_SECOND)) {
			return calculateSecond(realInterval);
		} else if (type.equals(TYPE_MINUTE)) {
			return calculateMinute(realInterval);
		} else if (type.equals(TYPE_HOUR)) {
			return calculateHour(realInterval);
		} else if (type.equals(TYPE_DAY)) {
			return calculateDay(realInterval);
		} else if (type.equals(TYPE_MONTH)) {
			return calculateMonth(realInterval);
		} else if (type.equals(TYPE_YEAR)) {
			return calculateYear(realInterval);
		} else {
			logger.error("type error:" + type);
			return null;
		}
	}

	private Date calculateSecond(int second) {
		Calendar c = Calendar.getInstance();
		c.setTime(previousTime);
		c.add(Calendar.SECOND, second);
		return c.getTime();
	}

	private Date calculateMinute(int minute) {
		Calendar c = Calendar.getInstance();
		c.setTime(previousTime);
		c.add(Calendar.MINUTE, minute);
		return c.getTime();
	}

	private Date calculateHour(int hour) {
		Calendar c = Calendar.getInstance();
		c.setTime(previousTime);
		c.add(Calendar.HOUR, hour);
		return c.getTime();
	}

	private Date calculateDay(int day) {
		Calendar c = Calendar.getInstance();
		c.setTime(previousTime);
		c.add(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	private Date calculateMonth(int month) {
		Calendar c = Calendar.getInstance();
		c.setTime(previousTime);
		c.add(Calendar.MONTH, month);
		return c.getTime();
	}

	private Date calculateYear(int year) {
		Calendar c = Calendar.getInstance();
		c.setTime(previousTime);
		c.add(Calendar.YEAR, year);
		return c.getTime();
	}
	
	/**
	 * A null date is stored as an empty string.
	 */
	public void setPreviousTime(String taskname,Date prevDate,String status,Date nextDate){
		ScheduleTaskXML.setPreviousTime(taskname, parseDate2String(prevDate), status, parseDate2String(nextDate));
		
	}
	
	private String parseDate2String(Date date){
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		if(date != null) 
			return myFmt.format(date);
		else{
			logger.error("date is null");
			return "";
		}
			
	}
}
