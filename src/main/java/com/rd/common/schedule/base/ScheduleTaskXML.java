/*
 * Keeps a run history per task in history.xml under the absolute directory /temp/scheduletask/.
 * getPreviousTime reads the file and returns the pre time recorded for a name. setPreviousTime
 * merges a record into an in-memory map, filled from the file on first use, and rewrites the whole
 * file from that map. XStream maps Schedule to a schedule element whose task children carry their
 * four fields as attributes. Both public methods lock the singleton, so reads and rewrites do not
 * interleave.
 */
package com.rd.common.schedule.base;

import com.rd.common.schedule.dto.Schedule;
import com.rd.common.schedule.dto.Task;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 定时器相关 history.xml文件
 * 
 * 
 */
public class ScheduleTaskXML {
	static Log logger = LogFactory.getLog(ScheduleTaskXML.class);
	
	/**
	 * Its monitor serialises all file access and guards hashTask.
	 */
	private static ScheduleTaskXML instance = new ScheduleTaskXML();

	private static final String DIRECTORY_NAME = "/temp/scheduletask/";
	private static final String FILE_NAME = DIRECTORY_NAME + "history.xml";

	/**
	 * Maps task name to its latest Task record.
	 */
	private HashMap hashTask = new HashMap();

	private ScheduleTaskXML() {
		
	}

	public static Date getPreviousTime(String name) {
		Date date = null;
		XStream xstream = instance.createXMLBody();
		try {
			synchronized (instance) {
				SimpleDateFormat myFmt = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				Schedule schedule = instance.readXML(xstream);
				List tasks = schedule.getTasks();
				for (int i = 0; i < tasks.size(); i++) {
					Task task = (Task) tasks.get(i);
					if (name.equals(task.getName())) {
						// pre must have the form yyyy-MM-dd HH:mm:ss. A parse error, an unreadable
						// file or an unknown name is logged or skipped and yields null.
						date = myFmt.parse(task.getPre());
						break;
					}
				}

			}
		} catch (Exception ex) {
			logger.error("", ex);
		}

		return date;
	}

	public static void setPreviousTime(String name, String preDate,
			String status, String nextDate) {
		XStream xstream = instance.createXMLBody();
		try {
			synchronized (instance) {
				Task task = new Task();
				task.setName(name);
				task.setPre(preDate);
				task.setStatus(status);
				task.setNext(nextDate);
				// The file is merged in only while the map is empty, so only the first call in a
				// process reads it. Later calls rewrite from the map alone.
				Schedule saved = instance.hashTask.isEmpty() ? instance.readXML(xstream) : null;
				if (saved != null) {//先读入文件中已有的数据
					for (Iterator iterator = saved.getTasks().iterator(); iterator.hasNext();) {
						Task old = (Task) iterator.next();
						if (!"".equals(old.getName()))//不留checkFile()的占位记录
							instance.hashTask.put(old.getName(), old);
					}
				}
				// A repeated name replaces its earlier record, keeping one entry per task.
				instance.hashTask.put(task.getName(), task);//更新hashtable数据
				
				//创建xml对象
				Schedule schedule = new Schedule();
				for(Iterator iterator = instance.hashTask.values().iterator();iterator.hasNext();){
					schedule.addTask((Task)iterator.next());
				}
				
				//把hashtable内容写到xml文件中
				instance.writeXML(xstream, schedule);
			}
		} catch (Exception ex) {
			logger.error("", ex);
		}
	}

	private XStream createXMLBody() {
		XStream xstream = new XStream(new DomDriver());
		xstream.alias("schedule", Schedule.class);
		xstream.alias("task", Task.class);

		// 取消tasks集合节点
		xstream.addImplicitCollection(Schedule.class, "tasks");

		xstream.useAttributeFor(Task.class, "name");
		xstream.useAttributeFor(Task.class, "pre");
		xstream.useAttributeFor(Task.class, "status");
		xstream.useAttributeFor(Task.class, "next");
		return xstream;
	}

	/**
	 * A missing file is created holding one placeholder task with an empty name, so a first read
	 * still parses to a schedule.
	 */
	private void checkFile() {
		File dir = new File(DIRECTORY_NAME);
		File file = new File(FILE_NAME);
		BufferedWriter bw;
		if (!file.exists()) {
			try {

				if (!dir.exists()){
					dir.mkdirs();					
				}
				file.createNewFile();

				bw = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(FILE_NAME), Charset.forName("utf-8")));
				try {
					bw.write("<schedule><task name=\"\" pre=\"5000-01-01 00:00:00\" status=\"false\" next=\"5000-01-01 00:00:00\"/></schedule>");
				} catch (Exception e) {
					logger.error("", e);
				} finally {
					if (bw != null)
						bw.close();
					bw = null;
				}
			} catch (Exception ex) {
				logger.error("", ex);
			}
		}
	}

	private Schedule readXML(XStream xstream) {
        InputStream in = null;
        Schedule schedule = null;
        
        try {
			checkFile(); //检查文件
			in = new FileInputStream(FILE_NAME);
			schedule = (Schedule) xstream.fromXML(in);
		} catch (Exception ex) {
			logger.error("", ex);
		} finally {
			try {in.close();} catch (Exception ex) {}
            in = null;
        }
        return schedule;
	}

	/**
	 * The whole file is overwritten rather than appended. The directory is recreated if it has
	 * been removed.
	 */
	private void writeXML(XStream xstream, Schedule schedule) {
		BufferedWriter bw = null;
		try {
			File dir = new File(DIRECTORY_NAME);
			if (!dir.exists()){
				dir.mkdirs();					
			}
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(FILE_NAME), Charset.forName("utf-8")));
			xstream.toXML(schedule, bw);
		}catch(Exception ex){
			logger.error("", ex);
		} finally {
			try {
				bw.flush();
				bw.close();
			} catch (Exception ex) {
			}
			bw = null;
		}
	}

}
