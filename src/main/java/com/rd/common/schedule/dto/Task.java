/*
 * One task's record in history.xml: its name, previous run time, status and next run time, all
 * kept as strings.
 */
package com.rd.common.schedule.dto;

/**
 * history.xml中一个定时任务的执行记录
 * 
 */
public class Task {

	private String name;
	private String pre;
	private String status;
	private String next;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPre() {
		return pre;
	}

	public void setPre(String pre) {
		this.pre = pre;
	}

	/**
	 * status and next have setters only; nothing here reads them back.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
