package com.rd.common.schedule.base;

import java.util.Date;

/**
 * Pattern执行时间接口
 * 
 */

public interface IPattern {

	/**
	 * 初始化方法
	 */
	public void init();

	/**
	 * 获取下次执行时间。当返回为空的时候，将终止调度
	 * 
	 * @return 下次执行时间
	 */
	public Date getNextTime();

	/**
	 * 设置上次执行时间
	 */
	public void setPreviousTime(String taskname, Date preDate, String status,
			Date nextDate);

}
