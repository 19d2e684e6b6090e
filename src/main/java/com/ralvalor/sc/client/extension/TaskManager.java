/*
 * Eagerly created singleton that runs RetryTask every 15 seconds on a daemon Timer, so the timer
 * never keeps the JVM alive; start and cancel are synchronized and set the started flag.
 */
package com.ralvalor.sc.client.extension;

import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于调度文件任务队列
 */
public class TaskManager {
	/**
	 * 15000 ms, used for both the first delay and the period.
	 */
	private static final int DELAY = 1000 * 15;
	private static TaskManager taskmanager = new TaskManager();

	private TaskManager() {
	}

	private static Logger logger = LoggerFactory.getLogger(TaskManager.class);

	public static TaskManager getInstance() {
		return taskmanager;
	}

	private boolean started = false;

	private static Timer timer;

	public synchronized void start() {
		// Callers check isStart first, but two of them may both find it stopped.
		if (started)
			return;
		if (timer == null)
			timer = new Timer("TaskManager", true);
		timer.scheduleAtFixedRate(new RetryTask(), DELAY, DELAY);
		started = true;
		logger.info("重发消息调度器启动 ==> " + System.currentTimeMillis());

	}

	public synchronized void cancel() {
		timer.cancel();
		timer.purge();
		// A cancelled Timer cannot schedule again, so it is dropped and start builds a new one.
		timer = null;
		started = false;
		logger.info("重发消息调度器关闭 ==> " + System.currentTimeMillis());
	}

	public synchronized boolean isStart() {
		return started;
	}
}
