package cn.britelor.config.client;

import cn.britelor.config.client.common.PropertyChangeType;
import cn.britelor.config.client.listener.ConfigChangeModel;

import com.mongodb.client.MongoCollection;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * ConfigChangeListenerTest: listeners hear the changes of their own namespace.
 */
public class ConfigChangeListenerTest {

    /**
     * A new key comes as ADDED, a later update as MODIFIED, to that namespace only.
     */
    @Test
    public void listenerGetsAddedThenModifiedOfItsNamespace() throws InterruptedException {
        MongoCollection<Document> settings = MongoTestSupport.start();
        MongoTestSupport.put(settings, "db", "host", "a");
        BlockingQueue<ConfigChangeModel> changes = new LinkedBlockingQueue<>();
        List<ConfigChangeModel> otherChanges = new CopyOnWriteArrayList<>();
        ConfigClient.addListener("db", changes::add);
        ConfigClient.addListener("other", otherChanges::add);
        // After the first, full load, only rows with a later updatedDate are read.
        MongoTestSupport.await(() -> !ConfigClient.getProp("db", "host").asString().isEmpty());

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
