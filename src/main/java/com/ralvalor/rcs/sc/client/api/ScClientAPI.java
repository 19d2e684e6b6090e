/*
 * Static entry point that loads the client setup from a JSON file, registers callbacks and sends
 * messages. The path string becomes a File, then a FileInputStream. ScClientConfigProxy parses
 * that stream, and MQSetting.init receives the username, password, comma-joined URLs and app.
 * registerMsgCallback wraps the callbacks in a CallerAdapter and registers it with MQSetting.
 * sendMessage converts a Message and hands it to SuperTransmitter, keyed by the message's topic
 * id.
 */
package com.ralvalor.rcs.sc.client.api;

import com.ralvalor.rcs.sc.client.core.config.ScClientConfig;
import com.ralvalor.rcs.sc.client.core.config.ScClientConfigProxy;
import com.ralvalor.rcs.sc.client.core.consumer.MessageCallback;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.client.extension.MessageAdapter;
import com.ralvalor.sc.client.producer.SuperTransmitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class ScClientAPI {

    /**
     * Passed to MQSetting.setThreadSize only by the path-string overload of initClient.
     */
    private static final int DEFAULT_CONNECTIONS_COUNT = 3;

    private static final String SEPARATOR = ",";

    public static void initClient(String configFilePath) throws UnrecoverableException {
        if (StringUtils.isBlank(configFilePath)) {
            throw UnrecoverableException
                    .create("订阅中心客户端初始化失败：参数configFilePath为空");
        }
        // Runs before configuration is loaded, because MQSetting.init starts SuperTransmitter with
        // THREAD_SIZE handlers; callers using the File overload directly never set the thread size.
        MQSetting.setThreadSize(DEFAULT_CONNECTIONS_COUNT);
        initClient(new File(configFilePath));
    }

    public static void initClient(File configFile) throws UnrecoverableException {
        if (null == configFile) {
            throw UnrecoverableException
                    .create("订阅中心客户端初始化失败：参数configFile为空");
        }

        try {
            initClient(new FileInputStream(configFile));
        } catch (FileNotFoundException e) {
            // A missing file becomes an UnrecoverableException that keeps the original exception
            // as its cause.
            throw UnrecoverableException.create("订阅中心客户端初始化失败：指定的配置文件不存在", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initClient(FileInputStream fileInputStream) throws Exception {
        ScClientConfig config = ScClientConfigProxy.initScClientConfig(fileInputStream);
        MQSetting.init(config.getUsername(), config.getPassword(), convert(config.getUrls()), config.getApp());
    }

    private static String convert(List<String> urls) {
        // Joins the URLs into one string for MQSetting.init, for example ["a", "b"] becomes "a,b",
        // and an empty list becomes an empty string.
        return StringUtils.join(urls, SEPARATOR);
    }

    public static void registerMsgCallback(MessageCallback... msgCallbacks) throws UnrecoverableException {
        try {
            // The CallerAdapter constructor already initialises the channels for the callbacks'
            // topics, so failures there are also reported as registration failures.
            MQSetting.registAction(new CallerAdapter(msgCallbacks), true);
        } catch (Exception e) {
            throw UnrecoverableException.create("订阅中心客户端注册处理回调失败：", e);
        }
    }

    public static void sendMessage(String scServerId, Message message)
            throws UnrecoverableException, IllegalArgumentException {
        try {
            // The destination is taken from message.getTopicId(); the scServerId parameter is not
            // read.
            SuperTransmitter.getInstance().sendMessage(message.getTopicId(), MessageAdapter.convertMessage(message));
        } catch (Exception e) {
            throw UnrecoverableException.create("订阅中心客户端发送消息失败：", e);
        }
    }
}
