/*
 * Models the update-check reply: code holds the status number, and the nested DataBean holds the
 * version string, the download address and the release notes.
 */
package com.example.administrator.me.homepage_entity;

/**
 * 版本检查 (r=index.checkupdate): {"code":0,"data":{"version":"1.0.1","url":"...apk","release":"更新说明"}}
 */
public class VersionBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * DataBean is static, so it can be created without an outer VersionBean instance.
     */
    public static class DataBean {
        private String version;
        private String url;
        private String release;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public String getRelease() {
            return release;
        }
    }
}
