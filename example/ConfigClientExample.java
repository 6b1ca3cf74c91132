/*
 * Writes settings straight into the MongoDB collection that MongoConfigProvider reads, then reads
 * them back through ConfigClient's static accessors. The sleeps let a poll happen before each
 * round of reads. Both listeners are registered on "db" before the second round of writes, so
 * those changes can reach them. The admin client is closed only at the end.
 */
import cn.britelor.config.client.ConfigClient;
import cn.britelor.config.client.listener.sample.Sample2ConfigChangeListener;
import cn.britelor.config.client.listener.sample.SampleConfigChangeListener;
import cn.britelor.config.client.provider.mongo.MongoConfigProvider;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import java.time.LocalDateTime;

import org.bson.Document;

/**
 * ConfigClientExample: writes settings as a config admin would, then reads and watches them
 * through ConfigClient. The system properties are given on the command line (see README.md).
 */
public class ConfigClientExample {

    /**
     * Runs the example and exits.
     * @param args none
     */
    public static void main(String[] args) throws InterruptedException {
        // The same system properties that MongoConfigProvider uses pick the server, database and
        // collection, so these writes land where ConfigClient polls.
        MongoClient admin = new MongoClient(new MongoClientURI(System.getProperty(MongoConfigProvider.URL_KEY)));
        MongoCollection<Document> settings = admin.getDatabase(System.getProperty(MongoConfigProvider.DATABASE_KEY))
                .getCollection(System.getProperty(MongoConfigProvider.COLLECTION_KEY));
        put(settings, "application", "app.name", "demo");
        put(settings, "db", "port", "3306");
        put(settings, "db", "pool.enabled", "true");
        // A file is stored as namespace "redis.properties" with key "content", and getFile returns
        // that value.
        put(settings, "redis.properties", "content", "host=127.0.0.1\nport=6379");

        ConfigClient.addListener("db", new SampleConfigChangeListener());
        ConfigClient.addListener("db", new Sample2ConfigChangeListener());
        // One and a half intervals: past one poll, and away from the moment a poll starts.
        long pollMillis = Long.getLong("majj.config.client.interval", 60) * 1500;
        // With the default interval of 60, this is 60 × 1500 = 90000 ms; an interval of 1 gives
        // 1500 ms.
        Thread.sleep(pollMillis);
        System.out.println("app.name = " + ConfigClient.getApplicationProp("app.name").asString());
        System.out.println("db.port = " + ConfigClient.getProp("db", "port").asInt());
        System.out.println("db.pool.enabled = " + ConfigClient.getProp("db", "pool.enabled").asBoolean());
        System.out.println("redis.properties:\n" + ConfigClient.getFile("redis.properties").asString());

        // Port goes from 3306 to 3307 as a modification, while timeout is a new key.
        put(settings, "db", "port", "3307");
        put(settings, "db", "timeout", "30");
        Thread.sleep(pollMillis);
        System.out.println("db.port = " + ConfigClient.getProp("db", "port").asInt());
        admin.close();
    }

    private static void put(MongoCollection<Document> settings, String namespace, String key, String value) {
        Document document = new Document("namespace", namespace).append("key", key).append("value", value)
                .append("updatedDate", LocalDateTime.now());
        // Upserting on namespace plus key keeps one row per setting. The fresh updatedDate makes a
        // later poll, which reads only newer rows, pick it up.
        settings.replaceOne(Filters.and(Filters.eq("namespace", namespace), Filters.eq("key", key)), document,
                new ReplaceOptions().upsert(true));
    }
}
