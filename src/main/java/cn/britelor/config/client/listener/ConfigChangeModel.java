package cn.britelor.config.client.listener;

import cn.britelor.config.client.common.PropertyChangeType;

/**
 * ConfigChangeModel: one changed key.
 */
public class ConfigChangeModel {
    private final String namespace;
    private final String key;
    private final String oldValue;
    private final String newValue;
    private final PropertyChangeType changeType;

    /**
     * @param namespace namespace
     * @param key key
     * @param oldValue value before the change, null when ADDED
     * @param newValue value after the change
     * @param changeType PropertyChangeType
     */
    public ConfigChangeModel(String namespace, String key, String oldValue, String newValue,
                             PropertyChangeType changeType) {
        this.namespace = namespace;
        this.key = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.changeType = changeType;
    }

    /**
     * @return namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * @return key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return oldValue
     */
    public String getOldValue() {
        return oldValue;
    }

    /**
     * @return newValue
     */
    public String getNewValue() {
        return newValue;
    }

    /**
     * @return changeType
     */
    public PropertyChangeType getChangeType() {
        return changeType;
    }

    @Override
    public String toString() {
        return "ConfigChangeModel{namespace='" + namespace + "', key='" + key + "', oldValue='" + oldValue
                + "', newValue='" + newValue + "', changeType=" + changeType + "}";
    }
}
