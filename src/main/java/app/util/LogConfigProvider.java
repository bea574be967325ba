/*
 * Holds one LogConfig, created when the class loads, and returns that same instance every time.
 */
package app.util;

/**
 * 功能: 提供日志设置
 */
public class LogConfigProvider {

    private static final LogConfig logConfig = new LogConfig();

    public static LogConfig getLogConfig() {
        return logConfig;
    }
}
