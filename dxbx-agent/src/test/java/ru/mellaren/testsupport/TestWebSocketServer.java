/*
 * Extends Java-WebSocket's server: startOnLocalhost binds an ephemeral port and blocks until
 * onStart has counted down the latch. onOpen maps each client's request path to its connection.
 * Each binary message, split into a leading type byte and a JSON body, is appended to the list for
 * the path its connection is under. await, count, send, sendFragments and client serve the tests,
 * and all but count poll through waitFor. This means a test can call them before the client has
 * connected or the frame has arrived.
 */
package ru.mellaren.testsupport;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.java_websocket.WebSocket;
import org.java_websocket.enums.Opcode;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The command server's side for the tests, on localhost: keeps every frame that arrives, by the
 * path the client connected to, and sends frames to the client of a path.
 */
public class TestWebSocketServer extends WebSocketServer {

    // bytes after the JSON body, such as a fragment's padding, make a frame unreadable
    public static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    public record Frame(int type, JsonNode body) {
    }

    /**
     * The lists are CopyOnWriteArrayList so tests can stream them while the server thread appends.
     */
    private final Map<String, List<Frame>> frames = new ConcurrentHashMap<>();
    /**
     * One connection per path: a second client on the same path replaces the first in this map.
     */
    private final Map<String, WebSocket> clients = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public static TestWebSocketServer startOnLocalhost() {
        TestWebSocketServer server = new TestWebSocketServer();
        server.start();
        try {
            server.started.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    private TestWebSocketServer() {
        super(new InetSocketAddress("localhost", 0));
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        clients.put(handshake.getResourceDescriptor(), conn);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // The first byte is the frame type and the rest must parse as a single JSON value. A body
        // that fails to parse is not added to the list.
        byte type = message.get();
        byte[] json = new byte[message.remaining()];
        message.get(json);
        try {
            frames.computeIfAbsent(path(conn), p -> new CopyOnWriteArrayList<>())
                    .add(new Frame(type, MAPPER.readTree(json)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text frames are not recorded; only binary messages reach the frame lists.
     */
    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        // Removes the connection by value, whatever path it was under, so client(path) waits for a
        // new connection instead of returning the closed one.
        clients.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    /**
     * The first frame of that type from that path's client that matches, waiting up to 20 s.
     */
    public Frame await(String path, int type, Predicate<JsonNode> match) {
        // findFirst returns the earliest match, so repeated calls return the same frame; use count
        // to tell whether more have arrived.
        return waitFor(() -> frames.getOrDefault(path, List.of()).stream()
                .filter(f -> f.type() == type && match.test(f.body()))
                .findFirst().orElse(null), "frame of type " + type + " from " + path);
    }

    public int count(String path, int type) {
        return (int) frames.getOrDefault(path, List.of()).stream().filter(f -> f.type() == type).count();
    }

    public void send(String path, int type, Object body) {
        client(path).send(frame(type, body));
    }

    public void sendFragments(String path, byte[]... fragments) {
        WebSocket client = client(path);
        for (int i = 0; i < fragments.length; i++) {
            // Only the last fragment is marked final, and the client joins all fragments into one
            // message. The type byte must therefore be at the start of the first fragment.
            client.sendFragmentedFrame(Opcode.BINARY, ByteBuffer.wrap(fragments[i]), i == fragments.length - 1);
        }
    }

    public static byte[] frame(int type, Object body) {
        try {
            byte[] json = MAPPER.writeValueAsBytes(body);
            // One type byte followed by the JSON: type 2 with {"a":1} gives 8 bytes, 0x02 followed
            // by the 7 JSON bytes.
            return ByteBuffer.allocate(json.length + 1).put((byte) type).put(json).array();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public WebSocket client(String path) {
        return waitFor(() -> clients.get(path), "client on " + path);
    }

    private String path(WebSocket conn) {
        // An identity search over the open clients. A connection not in the map files its frames
        // under "?".
        return clients.entrySet().stream().filter(e -> e.getValue() == conn)
                .map(Map.Entry::getKey).findFirst().orElse("?");
    }

    /**
     * Polls every 50 ms for up to 20 s. null and Boolean.FALSE both mean "not yet", so one helper
     * serves lookups that return an object and conditions that return a boolean. Any other value,
     * Boolean.TRUE included, is returned.
     */
    public static <T> T waitFor(Supplier<T> value, String what) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            T found = value.get();
            if (found != null && !Boolean.FALSE.equals(found)) {
                return found;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("No " + what + " in 20 s");
    }
}
