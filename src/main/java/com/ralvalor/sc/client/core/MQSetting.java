/*
 * Holds the module's static settings and wires the client together. init stores the credentials,
 * broker address and queue name, then builds the SuperTransmitter send pipeline and the pool that
 * runs receivers, so those values and THREAD_SIZE must be set before it is called. initChanel
 * opens a short-lived connection to declare the queue and exchange and to bind the topics.
 * registAction hands cloned actions to Receiver tasks on that pool. SetMultiCallbackAction
 * registers one action that sends each message to the ActionMap callback matching its type.
 */
package com.ralvalor.sc.client.core;

import com.rabbitmq.client.Channel;
import com.ralvalor.rcs.sc.client.core.consumer.MessageCallback;
import com.ralvalor.sc.client.consumer.ReceivedAction;
import com.ralvalor.sc.client.consumer.Receiver;
import com.ralvalor.sc.client.producer.SuperTransmitter;
import com.ralvalor.sc.codec.CodecFactory;
import com.ralvalor.sc.model.Msg;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MQ模块配置信息
 */
public class MQSetting { 
	//交换机名称
	public static final String EXCHANGE = "SC_EXCHANGE";
	//发送消息处理线程数
	public static int THREAD_SIZE = 2;
	//是否自动确认
	public static boolean autoAck = false;
	
	private static Logger logger = LoggerFactory.getLogger(MQSetting.class);
	//连接的用户名
	public static String username = null;
	
	//密码
	public static String pwd = null;
	
	//MQ地址
	public static String url = null;
	
	//队列名称
	public static String Queue = "DefaultQueue";
	/**
	 * Created by init, and registAction submits to it, so init must run first.
	 */
	private static ExecutorService pool;

	/**
	 * 设置
	 * @param loginname
	 * @param password
	 * @param mq_url
	 * @param queue_name
	 */
	public static void init(String loginname,String password,String mq_url,String queue_name) throws Exception{
		username = loginname;
		pwd = password;
		url = mq_url;
		Queue = queue_name;
		// Runs after the fields above are set because the Senders it creates read username, pwd
		// and url while connecting.
		SuperTransmitter.getInstance();
		// Sized from THREAD_SIZE at this point; a later setThreadSize changes how many Receivers
		// registAction(action, true) submits but not the size of this pool.
		pool = Executors.newFixedThreadPool(THREAD_SIZE);
	}
	
	/**
	 * 初始化Topic
	 * @param topics
	 */
	public static void initChanel(List<String> topics) throws Exception {
		initChanel init = null;
		try {
			// Opens a separate single-thread connection only for declaration; the finally block
			// closes it whether binding succeeds or not.
			init = new initChanel(url, 1);
			init.initTopics(topics);
		} catch (Exception e) {
			throw new Exception("Topics初始化绑定失败 : " + e.getMessage());
		} finally {
			if (init != null)
				init.close();
		}
	}
	
	/**
	 * 设置线程池大小
	 * @param size
	 */
	public static void setThreadSize(int size) {
		THREAD_SIZE = size;
	}
	
	/**
	 * 设置是否自动ACK
	 * @param auto_Ack
	 */
	public static void setAutoAck(boolean auto_Ack) {
		autoAck = auto_Ack;
	}
	
	/**
	 * 设置编码类型
	 * @param type
	 */
	public static void setCodec(String type) {
		CodecFactory.setCodec(type);
	}
	
	/**
	 * 注册事件 , 单线程，无需初始化ThreadSize
	 * @param action
	 * @throws Exception
	 */
	public static void registAction (ReceivedAction action) throws Exception {
		registAction(action,false);
	}
	
	
	/**
	 * 用于注册 单线程 消息处理对应关系
	 * @param caller
	 */
	public static void registerMsgCallback(MessageCallback<Msg> caller){
		// The first callback registered for a topic id wins; later ones for the same id are
		// ignored.
		if(!ActionMap.containsKey(caller.getTopicId())){
			ActionMap.put(caller.getTopicId(), caller);
		}
	}
	
	
	/**
	 * 设置消息回调集合
	 */
	public static ConcurrentHashMap<String,MessageCallback<Msg>> ActionMap = new ConcurrentHashMap<String, MessageCallback<Msg>>();
	/**
	 * 设置多回调处理事件，仅支持单一线程
	 * @throws Exception 
	 */
	public static void SetMultiCallbackAction() throws Exception{
		registAction(new ReceivedAction() {
			@Override
			public void delivery(Msg msg, long deliveryTag, Channel channel, boolean autoAck) {
				// Set per delivery, so a message with no handler is refused.
				boolean result = false;
				if(MQSetting.ActionMap.containsKey(msg.type)){
					result = MQSetting.ActionMap.get(msg.type).process(msg);
				}else{
					logger.error("Received Msg but not find Handler == > "+msg);
					System.err.println("Received Msg but not find Handler == > "+msg);
					System.err.println("ActionMap ==> "+MQSetting.ActionMap);					
				}
				// With autoAck on, the delivery is not acknowledged here at all.
				if(!autoAck){
					try {
						if(result){
							// Acknowledges only this delivery, not earlier unacknowledged ones.
							channel.basicAck(deliveryTag, false);
							logger.debug("Handle "+msg+" Successfully.");
						}else{
							// Requeue is true, so a message with no handler or a false result goes
							// back to the broker for redelivery.
							channel.basicNack(deliveryTag, false, true);
							logger.error("Nack "+msg+" Successfully.");
							System.err.println("Nack "+msg+" Successfully.");
						}
					} catch (Exception e) {
						logger.error(e.getMessage());
						e.printStackTrace();
					}
				}
				
			}
		});
	}
	
	/**
	 * 注册事件
	 * @param action
	 * @throws Exception
	 */
	public static void registAction (ReceivedAction action,boolean isMulti)throws Exception {
		if(isMulti){
			for (int i = 0; i < THREAD_SIZE; i++) {
				pool.execute(new Receiver(url, (ReceivedAction)action.clone(), autoAck));
			}
		}else{
			pool.execute(new Receiver(url,(ReceivedAction) action.clone(), autoAck));
		}
		logger.info("注册消息处理事件成功");
	}
	
}
