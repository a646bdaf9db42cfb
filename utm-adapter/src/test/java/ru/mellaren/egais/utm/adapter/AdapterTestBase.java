/*
 * Starts the adapter's Spring context with short reconnect, auth and health-check intervals. The
 * update cron is set to "-", which Spring treats as disabled, so the scheduled update check never
 * fires on its own.
 */
package ru.mellaren.egais.utm.adapter;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import ru.mellaren.testsupport.TestHttpServer;
import ru.mellaren.testsupport.TestServers;
import ru.mellaren.testsupport.TestWebSocketServer;

/**
 * The adapter program's Spring context, against a WebSocket server and an HTTP server (the UTM and
 * the update server) on localhost.
 */
@SpringBootTest(properties = {
        "adapter.websocket.reconnectTimeOut=300",
        "adapter.auth.repeatIntervalMs=1000",
        "adapter.websocket.healthCheckIntervalMs=300",
        "adapter.update.check.cron=-"
})
public abstract class AdapterTestBase {

    // These static fields point at the objects held by TestServers, so every subclass talks to the
    // same two servers.
    protected static final TestWebSocketServer WS = TestServers.WS;
    protected static final TestHttpServer HTTP = TestServers.HTTP;

    @DynamicPropertySource
    static void servers(DynamicPropertyRegistry registry) {
        // The suppliers are read when the context starts, once the servers have ports. The UTM
        // host and the update check URL share the one HTTP server, which tells requests apart by
        // path.
        registry.add("adapter.websocket.server.host", () -> "ws://localhost:" + WS.getPort() + "/adapter");
        registry.add("adapter.utm.host", HTTP::url);
        registry.add("adapter.update.check.url", () -> HTTP.url() + "/adapter/version");
    }
}
