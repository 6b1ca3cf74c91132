package cn.britelor.config.client.convert;

/**
 * ConfigValueConvert
 */
@FunctionalInterface
public interface ConfigValueConvert<T> {
    /**
     * convert
     * @param value value
     * @return T
     */
    T convert(String value);
}
