/*
 * Worker loop used by Transmitter: each instance polls the shared Transmitter.sendQueue and sends
 * each message it gets through a Sender; call never returns.
 */
package com.ralvalor.sc.client.producer;

import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.client.extension.FileQueue;
import com.ralvalor.sc.client.extension.TaskManager;
import com.ralvalor.sc.model.Msg;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

	/**
	 * 发送任务栈队列
	 *
	 */
	class SendTask implements Callable<Integer> {

		private static Logger logger = LoggerFactory.getLogger(SendTask.class);
		/**
		 * Static, so each new SendTask replaces the Sender that all tasks use; if creating one
		 * fails, the previous value stays.
		 */
		private static Sender sender = null;

		public SendTask() {
				try {
					sender = new Sender(MQSetting.url);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		@Override
		public Integer call() {
			while (true) {
				Msg msg = Transmitter.sendQueue.poll();
				int flag = 1;
				if (msg != null) {
					try {
						flag = sender.sendMessage(msg.type, msg);
					} catch (Exception e) {
						logger.error("Transmitter call SendTask send error ["+e+"] and flag == >　"+flag);
						e.printStackTrace();
						try {
							if (flag > 0) {
								// flag is still 1 here because the exception came before the
								// assignment, so the message is saved and the retry schedule
								// started.
								FileQueue.writeMsg(msg);
								logger.error("Transmitter send msg error save " + msg);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							logger.error("Transmitter save msg error : " + e1);
						}
						if (!TaskManager.getInstance().isStart()) {
							TaskManager.getInstance().start();
						}
						flag = -1;
					}
				}

			}
		}

	}
