/*
 * Sample ITask that prints the current time and its message on each run and always reports
 * success.
 */
package com.rd.common.schedule.example;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.rd.common.schedule.base.ITask;

/**
 * 示例任务：打印当前时间和message参数
 * 
 */
public class PrintTask implements ITask {

	/**
	 * Empty by default, so an unset message prints only the time.
	 */
	private String message = "";

	public void setMessage(String message) {
		this.message = message;
	}

	public void init() {
	}

	public boolean execute() {
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		System.out.println(myFmt.format(new Date()) + " " + message);
		return true;
	}
}
