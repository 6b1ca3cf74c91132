/*
 * Holds one raw configuration string and converts it on demand. A failed conversion is reported as
 * a ConfigClientException that names the namespace and key.
 */
package cn.britelor.config.client;

import cn.britelor.config.client.convert.ConfigValueConvert;
import cn.britelor.config.client.exception.ConfigClientException;

/**
 * ConfigValue
 */
public class ConfigValue{
    private String namespace;
    private String key;
    private String value;

    ConfigValue(String namespace, String key,String value) {
        this.namespace = namespace;
        this.key = key;
        this.value = value;
    }

    /**
     * return String
     * @return String
     */
    public String asString(){
        return this.value;
    }

    /**
     * return int
     * @return int
     */
    public int asInt()throws ConfigClientException{
        // A null, empty or non-numeric value such as "4x" fails parseInt and is reported with
        // namespace and key, while "42" returns 42.
        try {
            return Integer.parseInt(value);
        }catch (Exception e){
            throw new ConfigClientException("ConfigClient config error , please check namespce:["+namespace+"] key:["+key+"]");
        }
    }

    /**
     * return boolean
     * @return boolean
     */
    public boolean asBoolean()throws ConfigClientException{
        // parseBoolean returns true only for "true" in any letter case, so "TRUE" gives true while
        // "yes", "1" or null give false.
        try {
            return Boolean.parseBoolean(value);
        }catch (Exception e){
            throw new ConfigClientException("ConfigClient config error , please check namespce:["+namespace+"] key:["+key+"]");
        }
    }

    /**
     * return long
     * @return long
     */
    public long asLong()throws ConfigClientException{
        try {
            return Long.parseLong(value);
        }catch (Exception e){
            throw new ConfigClientException("ConfigClient config error , please check namespce:["+namespace+"] key:["+key+"]");
        }
    }

    /**
     * return T
     * @param <T> <T>
     * @return T
     */
    public <T> T asCustom(ConfigValueConvert<T> convert)throws ConfigClientException{
        // Any exception thrown by the converter, including on a null value, is rethrown as
        // ConfigClientException.
        try {
            return convert.convert(value);
        }catch (Exception e){
            throw new ConfigClientException("ConfigClient config error , please check namespce:["+namespace+"] key:["+key+"]");
        }
    }

    @Override
    public String toString() {
        // Returns the raw value unchanged, so it is null if the provider returned null.
        return asString();
    }
}
