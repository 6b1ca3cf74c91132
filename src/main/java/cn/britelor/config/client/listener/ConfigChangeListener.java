package cn.britelor.config.client.listener;

/**
 * ConfigChangeListener
 */
public interface ConfigChangeListener {

    /**
     * 配置变化
     * 每次变化一个key
     * @param configChange ConfigChangeModel
     */
    void onChange(ConfigChangeModel configChange);

}
