/*
 * Parses the client configuration JSON from a stream into a ScClientConfig, keeps it in a static
 * field and returns it. Parse failures and null results are both reported as
 * UnrecoverableException.
 */
package com.ralvalor.rcs.sc.client.core.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;

import java.io.InputStream;

/**
 * 客户端配置代理
 */
public final class ScClientConfigProxy {

    /**
     * Holds the last parsed configuration; a failed parse throws before assignment, so the
     * previous value stays.
     */
    private static ScClientConfig clientConfig;

    /**
     * 初始化SC客户端配置文件
     * @param configFileInputStream 配置文件输入流
     * @return  SC客户端配置
     * @throws UnrecoverableException 转换对象失败
     */
    public static final ScClientConfig initScClientConfig(InputStream configFileInputStream)
        throws UnrecoverableException {
        // json转换配置对象
        try {
            clientConfig = getJson(configFileInputStream);
        } catch (Exception e) {
            throw UnrecoverableException.create("订阅中心客户端初始化失败：解析配置文件失败", e);
        }

        // Separates a parse that succeeded but produced no object from a parse that threw.
        if (null == clientConfig) {
            throw UnrecoverableException.create("订阅中心客户端初始化失败：从配置文件中未解析出配置信息");
        }

        return clientConfig;
    }

    /**
     * Json转换为ScClientConfig
     *
     * @param configFileInputStream 配置文件输入流
     */
    private static ScClientConfig getJson(InputStream configFileInputStream) throws JSONException {
        // The anonymous TypeReference subclass keeps the full target type available at runtime for
        // binding.
        return JSONUtil.toJavaBean(configFileInputStream, new TypeReference<ScClientConfig>() {});
    }
}
