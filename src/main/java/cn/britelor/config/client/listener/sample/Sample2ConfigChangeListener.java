/*
 * Example listener that prints each change it receives to standard output, prefixed with
 * "Sample2," and followed by the change model's string form.
 */
package cn.britelor.config.client.listener.sample;

import cn.britelor.config.client.listener.ConfigChangeListener;
import cn.britelor.config.client.listener.ConfigChangeModel;

/**
 * Sample2ConfigChangeListener
 */
public class Sample2ConfigChangeListener implements ConfigChangeListener {
    @Override
    public void onChange(ConfigChangeModel configChange) {
        System.out.println("Sample2,"+configChange);
    }
}
