package app.error;

public class WrapperException extends Exception {
    /**
     * 构造函数
     *
     * @param message 错误消息
     */
    public WrapperException(String message) {
        super(message);
    }

    /**
     * 构造函数
     *
     * @param message 错误消息
     * @param cause 原始异常
     */
    public WrapperException(String message, Throwable cause) {
        // A message plus any Throwable as cause, the same shape as ChainedException.
        super(message, cause);
    }
}
