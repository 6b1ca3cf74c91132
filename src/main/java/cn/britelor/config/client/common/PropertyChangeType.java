package cn.britelor.config.client.common;

/**
 * PropertyChangeType
 */
public enum PropertyChangeType {
    /**
     * add
     */
    ADDED,
    /**
     * modified
     */
    MODIFIED,
    /**
     * deleted
     */
    DELETED
}
