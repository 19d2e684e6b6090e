/*
 * Timer task that resends messages held by FileQueue. It reads them and sends each one on its own
 * topic through a new Sender. It cancels the TaskManager schedule once the last send returned a
 * positive result and FileQueue no longer exists. If the broker cannot be reached, the messages it
 * read are written back to FileQueue.
 */
package com.ralvalor.sc.client.extension;

import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.client.producer.Sender;
import com.ralvalor.sc.model.Msg;

import java.net.ConnectException;
import java.util.List;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重发任务.
 * 
 */
public class RetryTask extends TimerTask {
	private static Logger logger = LoggerFactory.getLogger(RetryTask.class);

	@Override
	public void run() {
		logger.info("RetryTask running begin at ==> " + System.currentTimeMillis());
		List<Msg> list = null;
		try {
			list = FileQueue.readMsg();
			// Stays 1 when the list is empty, so an empty read with no remaining file also stops
			// the schedule; only the last message's result is checked.
			int flag = 1;
			if (list.size() > 0) {
				logger.error("RetryTask reSend Msgs count ==> " + list.size());
				Sender sender = new Sender(MQSetting.url);
				for (Msg msg : list) {
					flag = sender.sendMessage(msg.type, msg);
				}
			} else {
				logger.error("RetryTask reSend Msgs count is ZERO !! ");
			}
			if (flag > 0 && !FileQueue.exists()) {
				TaskManager.getInstance().cancel();
				logger.info("RetryTask reSend Msgs OK Cancel TaskManager.");
			}
		} catch (ConnectException connectException) {
			if (list != null && list.size() > 0) {

				logger.error("RetryTask reSend Msgs ConnectException ");
				try {
					FileQueue.writeMsg(list);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("FileQueue writeMsg Error ==> " + e.getMessage());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("RetryTask reSend Msgs Error ==> " + e.getMessage());
		}

		logger.info("RetryTask running end at ==> " + System.currentTimeMillis());
	}

}
