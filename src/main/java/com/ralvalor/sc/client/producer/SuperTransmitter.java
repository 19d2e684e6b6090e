/*
 * Asynchronous sender built on an LMAX Disruptor: sendMessage copies each message into a
 * preallocated ring-buffer slot, publishes it and returns at once. There are THREAD_SIZE handlers,
 * each with its own Sender. Every handler sees every event but sends only the sequences whose
 * remainder by THREAD_SIZE equals its index, which spreads the work across connections. A failed
 * send is saved to FileQueue and the retry schedule is started.
 */
package com.ralvalor.sc.client.producer;

import com.lmax.disruptor.EventFactory;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.client.extension.FileQueue;
import com.ralvalor.sc.client.extension.TaskManager;
import com.ralvalor.sc.model.Msg;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuperTransmitter {

	/**
	 * 2,097,152 slots; the Disruptor requires a power of two.
	 */
	private static final int RING_BUFFER_SIZE = 1024*1024*2;
	private static Disruptor<Msg> disruptor ;
	private static volatile SuperTransmitter transmitter = null;
	private static Logger logger = LoggerFactory.getLogger(SuperTransmitter.class);
	private static RingBuffer<Msg> ringBuffer;
	private SuperTransmitter(){
	}
	
	public static SuperTransmitter getInstance() throws Exception{
		if (transmitter == null) {
			synchronized (Transmitter.class) {
				if (transmitter == null) {
					ExecutorService executor = Executors.newFixedThreadPool(MQSetting.THREAD_SIZE);	
					disruptor = new Disruptor<Msg>(new EventFactory<Msg>() {
						@Override
						public Msg newInstance() {
							return new Msg();
						}
					}, RING_BUFFER_SIZE, executor);
					for(int i=0;i<MQSetting.THREAD_SIZE;i++){
						disruptor.handleEventsWith(new SendTask(i));
					}
					ringBuffer = disruptor.start();
					// Published only once the ring buffer runs, so a failed start is tried again.
					transmitter = new SuperTransmitter();
				}
			}
		}
		return transmitter;
	}
	
	public int sendMessage(String topic, Msg msg){
		msg.type = topic;
		msg.producer = MQSetting.Queue;
		// next claims a slot and waits while the buffer is full; publish sits in finally so a
		// claimed sequence is always released to the handlers.
		long seq = ringBuffer.next();
		try{
			Msg valueEvent = ringBuffer.get(seq);
			copyFrom(valueEvent, msg);
		}finally{
			ringBuffer.publish(seq);
		}
		return 1;
	}

	private void copyFrom(Msg des, Msg msg) {
		des.id = msg.id;
		des.content = msg.content;
		des.timestamp = msg.timestamp;
		des.type = msg.type;
	}
	
	// 每个处理器只处理序号对线程数取模等于自身索引的事件
	private static final class SendTask implements EventHandler<Msg>{
		/**
		 * Created with the handler, which is why the constructor declares Exception; each handler
		 * owns one connection.
		 */
		private Sender sender = new Sender(MQSetting.url);
		private int index;
		
		 public SendTask(int index) throws Exception {
			this.index = index;
		}
		
		@Override
		public void onEvent(Msg msg, long sequence, boolean endOfBatch) throws Exception {
			// With THREAD_SIZE 2, sequence 5 gives 5 % 2 = 1, so only the handler with index 1
			// sends it.
			if(sequence%MQSetting.THREAD_SIZE == index){
				int flag = 1;
				try {
					flag = sender.sendMessage(msg.type, msg);
				} catch (Exception e) {
					logger.error("Transmitter call SendTask send error ["+e+"] and flag == >　"+flag);
					e.printStackTrace();
					try {
						// flag is still 1 because the exception came before the assignment, so the
						// message is saved.
						if (flag > 0) {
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
