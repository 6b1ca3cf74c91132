package cn.britelor.config.client;

import cn.britelor.config.client.exception.ConfigClientException;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * ConfigProviderChoiceTest: ConfigClient refuses a missing or wrong provider class.
 */
public class ConfigProviderChoiceTest {
    private static final String PROVIDER_KEY = "majj.config.client.provider";

    /**
     * No provider class, or one that is not a ConfigProvider, fails with a ConfigClientException.
     */
    @Test
    public void missingOrWrongProviderFails() {
        System.clearProperty(PROVIDER_KEY);
        assertFails("ConfigClient config error , not found majj.config.client.provider, ");
        // Left null by the failure above, so the provider is looked up again.
        System.setProperty(PROVIDER_KEY, String.class.getName());
        assertFails("ConfigClient config error , can not create ConfigProvider , ");
    }

    private static void assertFails(String messageStart) {
        try {
            ConfigClient.getApplicationProp("app.name");
            fail("no ConfigClientException");
        } catch (ConfigClientException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(messageStart));
        }
    }
}
