/*
 * Runs the configured scheduled tasks; the scheduler's timer keeps the process alive until it is
 * interrupted.
 */
package com.rd.common.schedule.example;

import com.rd.common.schedule.base.ScheduleTaskManager;

/**
 * 示例：启动ScheduleTaskConfig.xml中的定时任务，Ctrl-C结束
 * 
 */
public class ExampleMain {

	public static void main(String[] args) {
		ScheduleTaskManager.fire();
	}
}
