package com.rd.common.schedule.base;

/**
 * 要执行的定时任务接口
 * 
 */

public interface ITask {

	/**
	 * 初始化方法
	 */
	public void init();

	/**
	 * 执行方法
	 * 
	 * @return 执行结果
	 */
	public boolean execute();
}
