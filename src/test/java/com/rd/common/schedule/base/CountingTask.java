/*
 * Test task that counts its runs per name in a shared static map, then prints and reports success
 * as PrintTask does.
 */
package com.rd.common.schedule.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.rd.common.schedule.example.PrintTask;

/**
 * 测试用任务：按name参数记录执行次数
 * 
 */
public class CountingTask extends PrintTask {

	static final Map<String, Integer> RUNS = new ConcurrentHashMap<String, Integer>();

	private String name = "";

	public void setName(String name) {
		this.name = name;
	}

	public boolean execute() {
		// ConcurrentHashMap.merge updates atomically, so runs on timer threads are not lost; a
		// name's first run stores 1.
		RUNS.merge(name, 1, Integer::sum);
		return super.execute();
	}
}
