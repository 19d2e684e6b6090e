/*
 * Lazily created singleton that tracks one consumer thread per connection string. addReceiver
 * builds a Receiver and starts it on a new thread, then records that thread. removeReceiver
 * interrupts the thread and forgets it. Receiver.run calls removeReceiver when consuming fails,
 * which lets a later addReceiver start again.
 */
package com.ralvalor.sc.client.consumer;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQReceiverManager {
    private static Logger logger= LoggerFactory.getLogger(MQReceiverManager.class);
    private static MQReceiverManager manager;
    private HashMap<String,Thread> receiverMap=new HashMap<String, Thread>();
    private MQReceiverManager(){

    }
    public static MQReceiverManager getInstance(){
        if(manager==null){
            manager=new MQReceiverManager();
        }
        return manager;        
    }
    public synchronized void addReceiver(String MQ_URL,ReceivedAction action) throws Exception {
        // A connection string that is already registered is ignored, and the existing thread is
        // kept.
        if(!receiverMap.containsKey(MQ_URL)){
            // If the Receiver constructor throws, no thread is started and nothing is recorded.
            Thread thread =new Thread(	new Receiver(MQ_URL, action));
            thread.start();
            receiverMap.put(MQ_URL,thread);
            logger.debug("订阅【"+MQ_URL+"】成功");
        }
    }
    /**
     * 移除订阅接收处理
     */
    public synchronized void removeReceiver(String MQ_URL){
        if(receiverMap.containsKey(MQ_URL)){
            // interrupt only signals the thread; the entry is removed whether or not the thread
            // stops.
            receiverMap.get(MQ_URL).interrupt();
            receiverMap.remove(MQ_URL);
            logger.debug("移除订阅【"+MQ_URL+"】成功");
        }
    }
    
    public synchronized boolean ExistsReceiver(String MQ_URL){
        return receiverMap.containsKey(MQ_URL);
    }
}
