package cn.britelor.config.client.common;

/**
 * ConfigDataDto: one stored setting, as a database returns it.
 */
public class ConfigDataDto {
    private final String namespace;
    private final String key;
    private final String value;

    /**
     * @param namespace namespace
     * @param key key
     * @param value value
     */
    public ConfigDataDto(String namespace, String key, String value) {
        this.namespace = namespace;
        this.key = key;
        this.value = value;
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
     * @return value
     */
    public String getValue() {
        return value;
    }
}
