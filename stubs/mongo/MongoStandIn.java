package mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * MongoStandIn: a stand-in for a MongoDB server, used by the tests and the README's example.
 * It hands on to mongo-java-server with its memory backend, bound to 127.0.0.1, and starts empty.
 */
public final class MongoStandIn {
    private MongoStandIn() {}

    /**
     * Starts a server on 127.0.0.1.
     * @param port port, 0 for any free one
     * @return MongoServer
     */
    public static MongoServer start(int port) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return server;
    }

    /**
     * Runs a server until stopped.
     * @param args [port], default 27017
     */
    public static void main(String[] args) throws InterruptedException {
        MongoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 27017);
        System.out.println(server.getConnectionString());
        Thread.currentThread().join();
    }
}
