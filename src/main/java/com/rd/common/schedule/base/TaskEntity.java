/*
 * Binds one configured task to its pattern and runs it on the entity's own Timer. Run schedules
 * the first RealPlayer. Each RealPlayer executes the task, reports the outcome to the pattern,
 * then schedules the next one on the same timer. Runs of one task therefore never overlap, and the
 * chain ends when the pattern returns null.
 */
package com.rd.common.schedule.base;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 每个定时任务的实体类
 * 
 * 
 */
public class TaskEntity {
	static Log logger = LogFactory.getLog(TaskEntity.class);

	private ITask task = null;

	private IPattern pattern = null;
	private String name = "";
	private String type = "";
	private String enabled = "false";

	/**
	 * Its one background thread carries every run of this task.
	 */
	Timer timer = new Timer();

	public ITask getTask() {
		return task;
	}

	public void setTask(ITask task) {
		this.task = task;
	}

	public IPattern getPattern() {
		return pattern;
	}

	public void setPattern(IPattern pattern) {
		this.pattern = pattern;
	}
	
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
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

	public void Run() {
		try {
			Date nextTime = pattern.getNextTime();
			// A disabled task or a null first time leaves nothing scheduled.
			if (nextTime != null&&enabled.equals("true")) {
				logger.info(getName() + " has been installed. FirstTime: "
						+ parseDate2String(nextTime));
				timer.schedule(new RealPlayer(), nextTime);
			} else {
				logger.error("pattern.getNextTime() is null");
			}
		} catch (Exception ex) {
			logger.error("", ex);
		}
	}

	private class RealPlayer extends TimerTask {
		public void run() {
			try {
				if (task != null) {
					logger.debug("task[" + name + "] execute begining!");
					// Taken before execute, so the recorded time is when the run started.
					Date preTime = new Date();
					boolean ret = false;
					try {

						// ret stays false when execute throws, so an exception is reported as
						// status false.
						ret = task.execute();
						if (!ret)
							logger.error("task[" + name + "] execute failed!");
					} catch (Exception ex) {
						logger.error("task[" + name + "] execute failed!", ex);
					}
					
					/* 在这里得到下次执行时间 */
					Date nextTime = pattern.getNextTime();
					pattern.setPreviousTime(name, preTime, String.valueOf(ret), nextTime);
					
					if (nextTime != null) {
						timer.schedule(new RealPlayer(), nextTime);
						logger.info(getName() + " has been installed. NextTime: "
								+ parseDate2String(nextTime));
					} else {
						logger.error("nextTime is null");
					}
				} else
					logger.error("task is null");
			} catch (Exception ex) {
				logger.error("scheduletask is error", ex);
			}
		}
	}

}
