/*
 * Root of history.xml: holds one Task record per scheduled task in a raw list, kept in insertion
 * order.
 */
package com.rd.common.schedule.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * history.xml的根节点，保存每个定时任务的执行记录
 * 
 */
public class Schedule {

	private List tasks = new ArrayList();

	public List getTasks() {
		return tasks;
	}

	public void addTask(Task task) {
		tasks.add(task);
	}
}
