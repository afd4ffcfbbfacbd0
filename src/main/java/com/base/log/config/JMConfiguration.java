/*
 * Carries the reporter's app key and secret, its post and time urls, a post mask key and the
 * per-device id, filled in by chained setters after init.
 */
package com.base.log.config;

/**
 * Where and as whom JMData reports events.
 */
public class JMConfiguration {
    private final String appkey;
    private final String appSecret;
    private String postUrl;
    private String timeUrl;
    private String postMaskKey;
    private String puid;

    private JMConfiguration(String appkey, String appSecret) {
        this.appkey = appkey;
        this.appSecret = appSecret;
    }

    /**
     * The app key and secret are fixed at creation; the rest stay null until their setter runs.
     */
    public static JMConfiguration init(String appkey, String appSecret) {
        return new JMConfiguration(appkey, appSecret);
    }

    /**
     * Each setter returns this, so calls chain: init(k, s).setPostUrl(u).setTimeUrl(t).
     */
    public JMConfiguration setPostUrl(String postUrl) {
        this.postUrl = postUrl;
        return this;
    }

    public JMConfiguration setTimeUrl(String timeUrl) {
        this.timeUrl = timeUrl;
        return this;
    }

    public JMConfiguration setPostMaskKey(String postMaskKey) {
        this.postMaskKey = postMaskKey;
        return this;
    }

    public JMConfiguration setPUID(String puid) {
        this.puid = puid;
        return this;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getTimeUrl() {
        return timeUrl;
    }

    public String getPuid() {
        return puid;
    }
}
