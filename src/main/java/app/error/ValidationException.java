package app.error;

public class ValidationException extends Exception {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -2623309261327598087L;

    /**
     * 错误代码
     */
    private int errorCode = -1;

    /**
     * 构造函数
     *
     * @param message 错误消息
     */
    public ValidationException(String message) {
        super(message);
    }

    /**
     * 构造函数
     *
     * @param message 错误消息
     * @param ex 错误对象
     */
    public ValidationException(String message, Exception ex) {
        // Takes an Exception as cause, narrower than the Throwable accepted by WrapperException.
        super(message, ex);
    }
}
