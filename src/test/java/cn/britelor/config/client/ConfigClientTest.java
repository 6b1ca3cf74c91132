package cn.britelor.config.client;

import cn.britelor.config.client.exception.ConfigClientException;
import cn.britelor.config.client.provider.mongo.MongoConfigProvider;

import com.mongodb.client.MongoCollection;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * ConfigClientTest: reading settings and files through ConfigClient with MongoConfigProvider.
 */
public class ConfigClientTest {
    private static MongoCollection<Document> settings;

    /**
     * Writes the settings before ConfigClient starts, so the first, full load reads them.
     */
    @BeforeClass
    public static void loadSettings() throws InterruptedException {
        settings = MongoTestSupport.start();
        MongoTestSupport.put(settings, "application", "app.name", "demo");
        MongoTestSupport.put(settings, "db", "port", "3306");
        MongoTestSupport.put(settings, "db", "max.bytes", "5000000000");
        MongoTestSupport.put(settings, "db", "pool.enabled", "TRUE");
        MongoTestSupport.put(settings, "db", "hosts", "a,b");
        MongoTestSupport.put(settings, "redis.properties", "content", "host=127.0.0.1\nport=6379");
        MongoTestSupport.await(() -> !ConfigClient.getFile("redis.properties").asString().isEmpty());
    }

    /**
     * A value by namespace and key; an unknown one gives "".
     */
    @Test
    public void readsValueByNamespaceAndKey() {
        assertEquals("3306", ConfigClient.getProp("db", "port").asString());
        assertEquals("demo", ConfigClient.getApplicationProp("app.name").asString());
        assertEquals("", ConfigClient.getProp("db", "unknown").asString());
        assertEquals("", ConfigClient.getProp("unknown", "port").asString());
    }

    /**
     * A file's content by namespace.
     */
    @Test
    public void readsFile() {
        assertEquals("host=127.0.0.1\nport=6379", ConfigClient.getFile("redis.properties").asString());
    }

    /**
     * Each typed reading of a value.
     */
    @Test
    public void convertsTypedValues() {
        assertEquals(3306, ConfigClient.getProp("db", "port").asInt());
        assertEquals(5000000000L, ConfigClient.getProp("db", "max.bytes").asLong());
        assertTrue(ConfigClient.getProp("db", "pool.enabled").asBoolean());
        assertFalse(ConfigClient.getProp("db", "port").asBoolean());
        assertArrayEquals(new String[] {"a", "b"}, ConfigClient.getProp("db", "hosts").asCustom(v -> v.split(",")));
    }

    /**
     * A value that cannot be read as asked names its namespace and key.
     */
    @Test
    public void badValueFailsNamingNamespaceAndKey() {
        try {
            ConfigClient.getProp("db", "max.bytes").asInt();
            fail("int overflow accepted");
        } catch (ConfigClientException e) {
            assertEquals("ConfigClient config error , please check namespce:[db] key:[max.bytes]", e.getMessage());
        }
        try {
            ConfigClient.getProp("db", "hosts").asCustom(v -> {
                throw new IllegalStateException(v);
            });
            fail("converter failure lost");
        } catch (ConfigClientException e) {
            assertEquals("ConfigClient config error , please check namespce:[db] key:[hosts]", e.getMessage());
        }
    }

    /**
     * A row changed before a poll whose query fails is loaded once the database answers again.
     */
    @Test
    public void rowChangedBeforeFailedPollIsLoadedLater() throws InterruptedException {
        String url = System.getProperty(MongoConfigProvider.URL_KEY);
        // Nothing listens on port 1, so the polls' queries fail until the url is set back.
        System.setProperty(MongoConfigProvider.URL_KEY, "mongodb://127.0.0.1:1/?serverSelectionTimeoutMS=200");
        MongoTestSupport.put(settings, "db", "timeout", "30");
        Thread.sleep(1500);
        System.setProperty(MongoConfigProvider.URL_KEY, url);
        MongoTestSupport.await(() -> "30".equals(ConfigClient.getProp("db", "timeout").asString()));
    }
}
