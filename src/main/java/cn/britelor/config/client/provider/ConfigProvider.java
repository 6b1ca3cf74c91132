package cn.britelor.config.client.provider;

import cn.britelor.config.client.listener.ConfigChangeListener;

/**
 * ConfigProvider
 */
public interface ConfigProvider {
    /**
     * 获取配置
     * @param namespace 命名空间
     * @param key key
     * @return String
     */
    String getProp(String namespace,String key);

    /**
     * 获取配置文件 内容
     * @param namespace namespace
     * @return String
     */
    String getFile(String namespace);

    /**
     * 添加监听器
     * @param namespace namespace
     * @param listener ConfigChangeListener
     */
    void addListener(String namespace, ConfigChangeListener listener);
}
