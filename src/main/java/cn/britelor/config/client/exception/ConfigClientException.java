package cn.britelor.config.client.exception;

/**
 * ConfigClientException
 */
public class ConfigClientException extends RuntimeException {
    /**
     * @param message message
     */
    public ConfigClientException(String message) {
        super(message);
    }

    /**
     * @param message message
     * @param cause cause
     */
    public ConfigClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
