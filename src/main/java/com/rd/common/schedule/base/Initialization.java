/*
 * Builds the list of scheduled tasks from XML configuration files. init takes the task file name
 * from a properties file, then recursionParseFile walks the root element's children. Each Task
 * becomes a TaskEntity, and each enabled Include names another file that is parsed into the same
 * list. Pattern and task objects are created by reflection from their type attributes, given their
 * Param values as bean properties, then initialised. Errors are logged, not thrown, so callers get
 * whatever was parsed before a failure.
 */
package com.rd.common.schedule.base;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 定时器相关
 * 
 * 
 */
public class Initialization {
	static Log logger = LogFactory.getLog(Initialization.class);

	/**
	 * Loaded by PropertiesConfiguration; if loading throws, init falls back to
	 * gw_web_config.properties.
	 */
	private static final String CONFIGFILE = "SystemConfig.properties";
	private static final String TASK_NODE_NAME = "Task";
	private static final String TASK_ATTR_NAME = "name";
	private static final String TASK_ATTR_TYPE = "type";
	private static final String TASK_ATTR_ENABLED = "enabled";
	private static final String PATTERN_NODE_NAME = "Pattern";
	private static final String PARAMLIST_NODE_NAME = "ParamList";
	private static final String PATTERN_ATTR_TYPE = "type";
	private static final String PARAM_NODE_NAME = "Param";
	private static final String PARAM_ATTR_NAME = "name";
	private static final String PARAM_ATTR_VALUE = "value";
	private static final String INCLUDE_NODE_NAME = "Include";
	private static final String INCLUDE_ATTR_NAME = "name";
	private static final String INCLUDE_ATTR_ENABLED = "enabled";

	/**
	 * 配置文件初始化
	 * 
	 * @return 任务容器
	 */
	public Object[] init() {
		// Every file reached through Include elements appends to this same list, in document
		// order.
		ArrayList TaskEntitys = new ArrayList();
		try {
			String taskFileName = "";

			/* SystemConfig.properties取定时任务配置文件 */
			PropertiesConfiguration configuration;
			try {
				configuration = new PropertiesConfiguration(CONFIGFILE);
			} catch (Exception e) {
				configuration = new PropertiesConfiguration(
						"gw_web_config.properties");
			}
			// A missing or empty schedule.task.file key leaves the name empty, so the default
			// ScheduleTaskConfig.xml is used.
			if (configuration != null && !configuration.isEmpty()) {
				taskFileName = configuration.getString("schedule.task.file");
			}
			if (taskFileName == null || taskFileName.equals(""))
				taskFileName = "ScheduleTaskConfig.xml";
			/* END */

			recursionParseFile(taskFileName, TaskEntitys);
		} catch (Exception e) {
			logger.error("", e);
		}
		return TaskEntitys.toArray();
	}

	private String getConfigFile(String fileName) throws UnsupportedEncodingException{
		// Builds a path from the classpath root directory followed by the file name;
		// recursionParseFile uses it only when the name does not exist relative to the working
		// directory.
		String path = this.getClass().getClassLoader().getResource("").getPath() + System.getProperty("file.separator")
				+ fileName;
		
		// The resource path keeps percent escapes, so a root such as /my%20app/ must be decoded to
		// /my app/ before File can find it.
		path = URLDecoder.decode(path, "utf-8");
		return path;
	}

	 /**
     * 把Node封装成TaskEntity
     * @param currentNode
     * @return
     * @throws Exception
     */
    private TaskEntity ParseTask(Node currentNode) throws Exception {
    	// name, type and enabled are required attributes; a missing one throws, which abandons the
    	// rest of the enclosing file.
    	TaskEntity task = new TaskEntity();
		NamedNodeMap attrs = currentNode.getAttributes();
		String taskName = attrs.getNamedItem(TASK_ATTR_NAME).getNodeValue();
		String taskType = attrs.getNamedItem(TASK_ATTR_TYPE).getNodeValue();
		String taskEnabled = attrs.getNamedItem(TASK_ATTR_ENABLED)
				.getNodeValue();
		Node patternNode = null;
		Node taskParam = null;

		NodeList taskContents = currentNode.getChildNodes(); //Task里的Pattern和ParamList
		int len = taskContents.getLength();
		// When several Pattern or ParamList children exist, the last one of each wins.
		for (int i = 0; i < len; i++) {
			Node content = taskContents.item(i);
			if (content != null
					&& content.getNodeName().equals(PATTERN_NODE_NAME))
				patternNode = content;
			if (content != null
					&& content.getNodeName().equals(PARAMLIST_NODE_NAME))
				taskParam = content;
		}
		
		// 将Pattern节点解析为IPattern
		IPattern pattern = getPattern(patternNode);

		// 将taskParam节点解析为ITask
		ITask itask = getTask(taskParam, taskType);

		task.setName(taskName);
		task.setType(taskType);
		task.setEnabled(taskEnabled);
		task.setPattern(pattern);
		task.setTask(itask);

		return task;
	}

	private IPattern getPattern(Node patternNode) throws Exception {
		IPattern patternObj = null;

		// A Task with no Pattern child reaches here with null and its file's parse fails. The
		// Pattern is configured from its own nested ParamList, not the Task's.
		NamedNodeMap attrs = patternNode.getAttributes();
		String patternType = attrs.getNamedItem(PATTERN_ATTR_TYPE)
				.getNodeValue(); // PATTERN_NODE_NAME的TYPE

		Node patternParam = null;
		NodeList patternContents = patternNode.getChildNodes(); // PATTERN_NODE_NAME的ParamList
		int len = patternContents.getLength();
		for (int i = 0; i < len; i++) {
			Node content = patternContents.item(i);
			if (content != null
					&& content.getNodeName().equals(PARAMLIST_NODE_NAME))
				patternParam = content;
		}

		// init runs only after every Param is applied, so implementations can rely on their
		// properties there.
		patternObj = (IPattern) createObject(patternParam, patternType);
		patternObj.init();

		return patternObj;
	}

	private ITask getTask(Node taskParam, String taskType) throws Exception {
		ITask taskObj = null;

		taskObj = (ITask) createObject(taskParam, taskType);
		taskObj.init();

		return taskObj;
	}

	private Object createObject(Node paramListNode, String type)
			throws Exception {
		// type must name a class with a public no-argument constructor; the caller casts the
		// result to IPattern or ITask.
		Object object = Class.forName(type).newInstance(); // 从对应类中得到任务实例

		NodeList params = paramListNode.getChildNodes();
		int len = params.getLength();
		for (int i = 0; i < len; i++) {
			Node content = params.item(i);
			if (content != null && content.getNodeName().equals(PARAM_NODE_NAME)) {
				NamedNodeMap attrs = content.getAttributes();
				String paramName = attrs.getNamedItem(PARAM_ATTR_NAME)
						.getNodeValue();
				String paramValue = attrs.getNamedItem(PARAM_ATTR_VALUE)
						.getNodeValue();

				// Names are lower-cased first, so name="Interval" sets the bean property interval.
				paramName = paramName.toLowerCase();
				// BeanUtils converts the string to the property's declared type, e.g. "30" for an
				// int setter.
				BeanUtils.setProperty(object, paramName, paramValue);
			}
		}

		return object;
	}

	private String ParseInclude(Node includeNode) throws Exception {
		// 获得新定时器配置文件名
		NamedNodeMap attrs = includeNode.getAttributes();
		String name = attrs.getNamedItem(INCLUDE_ATTR_NAME).getNodeValue();
		String enable = attrs.getNamedItem(INCLUDE_ATTR_ENABLED).getNodeValue();
		// Only the exact string true enables an Include.
		if (enable.equals("true"))
			return name;
		else
			return null;
	}

	private boolean recursionParseFile(String taskFileName,
			ArrayList TaskEntitys) {
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			File f = new File(taskFileName);
			if (!f.exists()) {
				f = new File(getConfigFile(taskFileName));
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory
	    	.newInstance();
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);

			builder = factory.newDocumentBuilder();
			doc = builder.parse(f);

			Node tasks = doc.getDocumentElement();
			NodeList taskList = tasks.getChildNodes();
			int len = taskList.getLength();
			for (int i = 0; i < len; i++) {
				Node taskItem = taskList.item(i);
				// Only direct children of the root element are examined.
				if (taskItem != null && taskItem.getNodeName().equals(TASK_NODE_NAME)) {
					TaskEntity entity = ParseTask(taskItem);
					if (entity != null)
						TaskEntitys.add(entity);
				} else if (taskItem != null
						&& taskItem.getNodeName().equals(INCLUDE_NODE_NAME)) {
					String filename = ParseInclude(taskItem);
					// Included files are parsed depth-first here, so their tasks precede later
					// siblings of the Include. A failure inside one only stops that file, and this
					// loop goes on.
					if (filename != null && !filename.trim().equals(""))
						recursionParseFile(filename, TaskEntitys);
				}
			}
			return true;
		} catch (Exception ex) {
			logger.error("", ex);
			return false;
		}
	}

}
