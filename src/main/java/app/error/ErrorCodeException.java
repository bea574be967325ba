package app.error;

/**
 * 含有可读错误码的异常
 */
public class ErrorCodeException extends Exception {
	/**
	 * 代码
	 */
    public int code;

    /**
     * 构造函数
     * @param errorCode 错误代码
     * @param message 错误消息
     */
    public ErrorCodeException(int errorCode, String message) {
        super(message);
        // code is a public field, so callers can read or overwrite it directly after construction.
        code = errorCode;
    }
    
    /**
     * 构造函数
     * @param errorCode 错误代码
     * @param message 错误消息
     * @param cause 引起错误的原因
     */
    public ErrorCodeException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        code = errorCode;
    }
}
