package app.error;

/**
 * 原始异常链传递的异常
 */
public class ChainedException extends Exception {
    /**
     * 构造函数
     * @param message 错误消息
     * @param cause 原始异常
     */
    public ChainedException(String message, Throwable cause) {
        // Keeps both the message and the original exception, which getCause returns.
        super(message, cause);
    }
}
