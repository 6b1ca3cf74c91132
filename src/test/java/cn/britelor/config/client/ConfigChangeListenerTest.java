package cn.britelor.config.client;

import cn.britelor.config.client.common.PropertyChangeType;
import cn.britelor.config.client.listener.ConfigChangeModel;

import com.mongodb.client.MongoCollection;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * ConfigChangeListenerTest: listeners hear the changes of their own namespace.
 */
public class ConfigChangeListenerTest {
    private static MongoCollection<Document> settings;

    /**
     * Starts the store and waits for the first, full load; after it only rows with a later
     * updatedDate are read.
     */
    @BeforeClass
    public static void loadSettings() throws InterruptedException {
        settings = MongoTestSupport.start();
        MongoTestSupport.put(settings, "db", "host", "a");
        MongoTestSupport.await(() -> !ConfigClient.getProp("db", "host").asString().isEmpty());
    }

    /**
     * A new key comes as ADDED, a later update as MODIFIED, to that namespace only.
     */
    @Test
    public void listenerGetsAddedThenModifiedOfItsNamespace() throws InterruptedException {
        BlockingQueue<ConfigChangeModel> changes = new LinkedBlockingQueue<>();
        List<ConfigChangeModel> otherChanges = new CopyOnWriteArrayList<>();
        ConfigClient.addListener("db", changes::add);
        ConfigClient.addListener("other", otherChanges::add);

        MongoTestSupport.put(settings, "db", "port", "3306");
        ConfigChangeModel added = next(changes, "3306");
        assertEquals(PropertyChangeType.ADDED, added.getChangeType());
        assertEquals("port", added.getKey());

        MongoTestSupport.put(settings, "db", "port", "3307");
        ConfigChangeModel modified = next(changes, "3307");
        assertEquals(PropertyChangeType.MODIFIED, modified.getChangeType());
        assertEquals("3306", modified.getOldValue());
        assertEquals("3307", ConfigClient.getProp("db", "port").asString());
        assertTrue(otherChanges.isEmpty());
    }

    /**
     * A listener that registers another one for its namespace while it is told of a change
     * leaves the rest of the poll's changes to be heard.
     */
    @Test
    public void listenerAddedWhileNotifyingHearsTheRestOfThePoll() throws InterruptedException {
        BlockingQueue<ConfigChangeModel> changes = new LinkedBlockingQueue<>();
        AtomicBoolean registered = new AtomicBoolean();
        ConfigClient.addListener("cache", change -> {
            if (!registered.getAndSet(true)) {
                ConfigClient.addListener("cache", changes::add);
            }
        });
        MongoTestSupport.put(settings, "cache", "size", "10");
        MongoTestSupport.put(settings, "cache", "ttl", "60");
        assertEquals("ttl", next(changes, "60").getKey());
    }

    /**
     * The next change to the given value; a row written while a poll runs may be heard twice.
     */
    private static ConfigChangeModel next(BlockingQueue<ConfigChangeModel> changes, String newValue)
            throws InterruptedException {
        while (true) {
            ConfigChangeModel change = changes.poll(10, TimeUnit.SECONDS);
            assertNotNull("no change to " + newValue, change);
            if (newValue.equals(change.getNewValue())) {
                return change;
            }
        }
    }
}
