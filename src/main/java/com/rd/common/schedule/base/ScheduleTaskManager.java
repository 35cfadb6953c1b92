/*
 * Loads every configured task entity through Initialization and has each schedule itself. fire
 * returns once the timers are installed, not when tasks run.
 */
package com.rd.common.schedule.base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 管理和启动定时流程的类
 * 
 * 
 */
public class ScheduleTaskManager {
	static Log logger = LogFactory.getLog(ScheduleTaskManager.class);
	
	private static Object[] entitys = null;

	public static void fire() {
		try {
			Initialization inital = new Initialization();
			// Each call replaces the stored array and installs a fresh set of timers.
			entitys = inital.init();
			if(entitys == null){
				logger.error("entitys is null");
				return;
			}
				
			
			int len = entitys.length;
			for (int i = 0; i < len; i++) {
				TaskEntity entity = (TaskEntity) entitys[i];
				entity.Run();
			}
		}catch (Exception e) {
			logger.error("", e);
		}
	}

}
