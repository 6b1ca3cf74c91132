package cn.britelor.config.client;

import cn.britelor.config.client.provider.mongo.MongoConfigProvider;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import java.time.LocalDateTime;
import java.util.function.BooleanSupplier;

import mongo.MongoStandIn;

import org.bson.Document;

/**
 * MongoTestSupport: starts the MongoDB stand-in and sets ConfigClient up on it as a user would.
 */
final class MongoTestSupport {
    private MongoTestSupport() {}

    /**
     * Starts the stand-in and sets the system properties, with a poll every second.
     * @return the collection that MongoConfigProvider reads
     */
    static MongoCollection<Document> start() {
        String url = "mongodb://127.0.0.1:" + MongoStandIn.start(0).getLocalAddress().getPort();
        System.setProperty("majj.config.client.provider", MongoConfigProvider.class.getName());
        System.setProperty("majj.config.client.interval", "1");
        System.setProperty(MongoConfigProvider.URL_KEY, url);
        System.setProperty(MongoConfigProvider.DATABASE_KEY, "config");
        System.setProperty(MongoConfigProvider.COLLECTION_KEY, "settings");
        return new MongoClient(new MongoClientURI(url)).getDatabase("config").getCollection("settings");
    }

    /**
     * Writes a setting as a config admin does, with updatedDate now.
     */
    static void put(MongoCollection<Document> settings, String namespace, String key, String value) {
        Document document = new Document("namespace", namespace).append("key", key).append("value", value)
                .append("updatedDate", LocalDateTime.now());
        settings.replaceOne(Filters.and(Filters.eq("namespace", namespace), Filters.eq("key", key)), document,
                new ReplaceOptions().upsert(true));
    }

    /**
     * Waits up to ten seconds for a condition.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
