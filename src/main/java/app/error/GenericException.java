package app.error;

/**
 * 通用异常
 */
public class GenericException extends Exception {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 8810013461438153758L;

    /**
     * 构造函数1
     * @param message 错误消息
     */
    public GenericException(String message) {
        super(message);
    }

    /**
     * 构造函数2
     * @param ex 错误
     */
    public GenericException(Exception ex) {
        // With only a cause, the message becomes the cause's toString, or null when ex is null.
        super(ex);
    }

    /**
     * 构造函数3
     * @param message 错误消息
     * @param ex 外部错误
     */
    public GenericException(String message, Throwable ex) {
        super(message, ex);
    }
}
