/*
 * Example listener that writes each received change to standard output in the change model's
 * string form, with no prefix.
 */
package cn.britelor.config.client.listener.sample;

import cn.britelor.config.client.listener.ConfigChangeListener;
import cn.britelor.config.client.listener.ConfigChangeModel;

/**
 * SampleConfigChangeListener
 */
public class SampleConfigChangeListener implements ConfigChangeListener {
    @Override
    public void onChange(ConfigChangeModel configChange) {
        System.out.println(configChange);
    }
}
