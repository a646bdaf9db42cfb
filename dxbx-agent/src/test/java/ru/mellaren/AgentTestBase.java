/*
 * Base for Spring Boot tests that start the whole agent context with short schedules: reconnect
 * and health checks every 300 ms, registration repeated every second, and outgoing messages split
 * above 512 bytes. The cron value "-" turns off the scheduled update check, so tests call it
 * themselves. Subclasses share the servers from TestServers.
 */
package ru.mellaren;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import ru.mellaren.testsupport.TestHttpServer;
import ru.mellaren.testsupport.TestServers;
import ru.mellaren.testsupport.TestWebSocketServer;

/**
 * The agent's Spring context as the program starts it, against a WebSocket server and an HTTP
 * server (the UTM and the update server) on localhost, with the test certificate store.
 */
@SpringBootTest(properties = {
        "agent.websocket.reconnectTimeOut=300",
        "agent.auth.repeatIntervalMs=1000",
        "agent.websocket.healthCheckIntervalMs=300",
        "agent.websocket.message.out.bufferSize=512",
        "agent.signature.disableCertificateValidation=true",
        "agent.update.check.cron=-",
        "adapter.websocket.reconnectTimeOut=300",
        "adapter.auth.repeatIntervalMs=1000",
        "adapter.websocket.healthCheckIntervalMs=300",
        "adapter.websocket.message.out.bufferSize=512"
})
public abstract class AgentTestBase {

    protected static final TestWebSocketServer WS = TestServers.WS;
    protected static final TestHttpServer HTTP = TestServers.HTTP;

    static {
        // A static initializer runs before Spring builds the context, so the store and its system
        // properties exist when the agent starts.
        TestKeyStore.install();
    }

    @DynamicPropertySource
    static void servers(DynamicPropertyRegistry registry) {
        // The suppliers are read when the context starts. Agent and adapter reach the same
        // WebSocket server on different paths.
        registry.add("agent.websocket.server.host", () -> "ws://localhost:" + WS.getPort() + "/agent");
        registry.add("adapter.websocket.server.host", () -> "ws://localhost:" + WS.getPort() + "/adapter");
        registry.add("adapter.utm.host", HTTP::url);
        registry.add("agent.update.check.url", () -> HTTP.url() + "/agent/version");
    }
}
