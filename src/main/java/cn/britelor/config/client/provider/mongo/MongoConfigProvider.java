/*
 * Gives the polling base class a query function that reads configuration documents from MongoDB,
 * using the connection URL, database and collection named by system properties. Each poll opens a
 * new client and finds either every document or those whose updatedDate is later than the previous
 * poll time. It copies the namespace, key and value of each document into ConfigDataDto objects,
 * then closes the client.
 */
package cn.britelor.config.client.provider.mongo;

import cn.britelor.config.client.common.ConfigDataDto;
import cn.britelor.config.client.provider.base.BaseDBConfigProvider;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bson.Document;

/**
 * MongoConfigProvider
 */
public class MongoConfigProvider extends BaseDBConfigProvider {
    /** 数据库连接地址 */
    public static final String URL_KEY = "majj.config.client.mongo.url";
    /** 数据库 */
    public static final String DATABASE_KEY = "majj.config.client.mongo.database";
    /** collection */
    public static final String COLLECTION_KEY = "majj.config.client.mongo.collection";

    public MongoConfigProvider() {
        // A fresh, stateless query object is made for each poll.
        super(t -> new MongoDataServiceImpl().queryBatch(t));
    }


    private static class MongoDataServiceImpl {

        public List<ConfigDataDto> queryBatch(LocalDateTime lastedUpdatedDate) {
            List<ConfigDataDto> configDataDtoList = new ArrayList<>();
            // The client is created before the try, so if the URL property is unset or malformed
            // this throws and there is no client to close.
            MongoClient client = MajjMongoClient.getMongoClient();
            try {
                String database = System.getProperty(DATABASE_KEY);
                String collection = System.getProperty(COLLECTION_KEY);
                MongoCollection<Document> mongoCollection = client.getDatabase(database)
                        .getCollection(collection);

                BasicDBObject query = new BasicDBObject();
                // A null time marks the first poll, so the filter stays empty and returns every
                // document.
                if (!Objects.isNull(lastedUpdatedDate)) {
                    query.put("updatedDate", new BasicDBObject().append("$gt", lastedUpdatedDate));
                }
                FindIterable<Document> documents = mongoCollection.find(query);
                for (MongoCursor<Document> cursor = documents.iterator(); cursor.hasNext();) {
                    Document document = cursor.next();
                    // A field absent from a document comes back as null.
                    String namespace = document.getString("namespace");
                    String key = document.getString("key");
                    String value = document.getString("value");
                    configDataDtoList.add(new ConfigDataDto(namespace, key, value));
                }
            } finally {
                // Runs even when the query fails, so each poll's client is closed before the
                // exception reaches the base class.
                MajjMongoClient.close(client);
            }
            return configDataDtoList;
        }
    }


    private static class MajjMongoClient {
        static MongoClient getMongoClient() {
            String url = System.getProperty(URL_KEY);
            return new MongoClient(new MongoClientURI(url));
        }

        static void close(MongoClient client) {
            if (!Objects.isNull(client)) {
                client.close();
            }
        }
    }
}
