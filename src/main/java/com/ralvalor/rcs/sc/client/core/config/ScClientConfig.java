/*
 * Holds the client settings read from the JSON config file: broker login, a list of broker
 * addresses and the application name, filled through plain getters and setters.
 */
package com.ralvalor.rcs.sc.client.core.config;

import java.util.List;

/**
 * 客户端配置: MQ用户名、密码、地址列表("host:port")与队列名称
 */
public class ScClientConfig {
    private String username;
    private String password;
    /**
     * Each entry is one "host:port" address; the tests give several, and the connection goes past
     * an unreachable one to the next.
     */
    private List<String> urls;
    /**
     * Also comes back as the producer of sent messages and, in the tests, names the broker queue.
     */
    private String app;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }
}
