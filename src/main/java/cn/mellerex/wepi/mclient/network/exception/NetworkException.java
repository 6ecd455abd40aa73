/*
 * Checked exception that wraps the underlying cause of a network failure.
 */
package cn.mellerex.wepi.mclient.network.exception;

/**
 * 网络异常
 */
public class NetworkException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
