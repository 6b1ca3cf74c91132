/*
 * Static entry point that reads configuration through one ConfigProvider chosen at runtime by the
 * system property majj.config.client.provider. The first call to any public method loads that
 * class by name and creates it through its no-argument constructor, and later calls reuse the same
 * instance. Reads wrap the provider's raw string in a ConfigValue tagged with namespace and key.
 * Listener registration is passed straight to the provider.
 */
package cn.britelor.config.client;

import cn.britelor.config.client.exception.ConfigClientException;
import cn.britelor.config.client.listener.ConfigChangeListener;
import cn.britelor.config.client.provider.ConfigProvider;

import java.util.Objects;

/**
 * ConfigClient
 */
public final class ConfigClient {
    /**
     * Volatile, so that under the double-checked locking in getProvider a thread that sees it
     * non-null also sees a fully constructed provider.
     */
    private static volatile ConfigProvider provider;
    private ConfigClient() {}

    /**
     * If the property is unset, Class.forName fails. That failure, or a failed construction,
     * leaves the field null and the exception propagates, so the next call tries again.
     */
    private static ConfigProvider getProvider() {
        if(Objects.isNull(provider)){
            synchronized (ConfigClient.class){
                if(Objects.isNull(provider)){
                    Class<?> providerClass = null;
                    try {
                        providerClass = Class.forName(System.getProperty("majj.config.client.provider"));
                    }catch (Exception e){
                        throw new ConfigClientException("ConfigClient config error , not found majj.config.client.provider, "+e.getMessage(),e);
                    }

                    try {
                        provider = (ConfigProvider) providerClass.newInstance();
                    }catch (Exception e){
                        throw new ConfigClientException("ConfigClient config error , can not create ConfigProvider , "+e.getMessage(),e);
                    }
                }
            }
        }
        return provider;
    }

    /**
     * get 'application' config
     * @param key k
     * @return ConfigValue
     */
    public static ConfigValue getApplicationProp(String key){
        return getProp("application",key);
    }


    /**
     * get  config
     * @param namespace namespace
     * @param key key
     * @return ConfigValue
     */
    public static ConfigValue getProp(String namespace,String key){
        String val = getProvider().getProp(namespace, key);
        return new ConfigValue(namespace, key,val);
    }

    /**
     * get file
     * @param namespace namespace
     * @return ConfigValue
     */
    public static ConfigValue getFile(String namespace){
        String val = getProvider().getFile(namespace);
        // The key is empty because a file is addressed by its namespace alone.
        return new ConfigValue(namespace, "",val);
    }

    /**
     * add listener
     * @param namespace namespace
     * @param listener listener
     */
    public static void addListener(String namespace, ConfigChangeListener listener){
        getProvider().addListener(namespace,listener);
    }
}
