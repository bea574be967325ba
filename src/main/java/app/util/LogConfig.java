/*
 * Holds a log tag, "CommonLog" until setTag replaces it.
 */
package app.util;

/**
 * 日志设置
 */
public class LogConfig {

    // 默认TAG
    private String tag = "CommonLog";

    public void setTag(String tag) {
        this.tag = tag;
    }
}
