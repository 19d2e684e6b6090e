/*
 * Base class for message handlers. It decodes raw body bytes into a Msg with the primary codec,
 * and falls back to the message codec when the primary one raises a JSON syntax error. The decoded
 * Msg then goes to the subclass's abstract delivery. Receiver calls the byte-array delivery for
 * every broker delivery. clone gives each copy its own primary codec.
 */
package com.ralvalor.sc.client.consumer;

import com.google.gson.JsonSyntaxException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ShutdownSignalException;
import com.ralvalor.sc.codec.Codec;
import com.ralvalor.sc.codec.CodecFactory;
import com.ralvalor.sc.model.Msg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息传输处理基类
 */
public abstract class ReceivedAction  implements Cloneable{
    private static Logger logger = LoggerFactory.getLogger(ReceivedAction.class);
    public Codec codec = CodecFactory.getCodec();
    /**
     * Fallback decoder, tried only after a JsonSyntaxException.
     */
    public Codec Msgcodec= CodecFactory.getMsgCodec();
    public abstract void delivery(Msg msg, long deliveryTag, Channel channel, boolean autoAck);

    /**
     * 通过序列化后的Body生成Msg
     *
     * @param body          -数据包
     * @param deliveryTag   -消息标示
     * @param channel       -管道
     * @param autoAck       -是否自动确认
     */
    public void delivery(byte[] body, long deliveryTag, Channel channel, boolean autoAck) {

        try {
            Msg msg = codec.deSerialize(body);
            // The catch below also receives exceptions thrown by the subclass's delivery, not only
            // decoding errors.
            delivery(msg, deliveryTag, channel, autoAck);

        } catch (Exception e) {
            // Decodes the body with the platform default charset, only for logging.
            logger.error("Parsing Message Exception ==> [" + new String(body) + "]");
            logger.error(e.getMessage());
            // Any other exception ends here: nothing is delivered, and no ack or nack is sent.
            if(e instanceof JsonSyntaxException){
                try {
                    Msg msg = Msgcodec.deSerialize(body);
                    delivery(msg, deliveryTag, channel, autoAck);

                }catch (Exception ec){
                    logger.error("Parsing By MsgPack Message Exception ==> [" + new String(body) + "]");
                    logger.error(ec.getMessage());
                }
            }
            

        }
    }

    /**
     * 复制默认的序列化插件
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ReceivedAction cloned =(ReceivedAction) super.clone();
        // Only the primary codec is replaced; Msgcodec stays shared with the original.
        cloned.codec = CodecFactory.getCodec();
        return cloned;
    }
    
    
    /**
     * Empty default; Receiver forwards channel shutdown signals here for subclasses to override.
     */
    public void handleShutdownSingal(String ConsumerTag,ShutdownSignalException exception){
       
    }
}
