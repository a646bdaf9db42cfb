/*
 * Starts a full agent context against the shared WebSocket test server on its own path, with the
 * adapter disabled, 300 ms reconnect and auth-repeat intervals, and the update check cron set to
 * "-". The server answers the first type-1 frame with a type-2 REGISTER_SERVER_ERROR. The test
 * expects the agent to keep resending type-1 frames while it stays connected but unauthenticated.
 * A type-2 REGISTER_TOKEN_NOT_VALID must then make the context inactive.
 */
package ru.mellaren.agent.infrastructure.websocket;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import ru.mellaren.Application;
import ru.mellaren.agent.service.AgentSessionService;
import ru.mellaren.testsupport.TestServers;
import ru.mellaren.testsupport.TestWebSocketServer;

/**
 * An agent program of its own, on its own path, since a token that is not valid ends it.
 */
class AgentRegistrationRulesTest {

    static final String PATH = "/rules";
    static final TestWebSocketServer WS = TestServers.WS;

    @Test
    void serverErrorLeavesItUnauthenticatedAndAnInvalidTokenEndsTheProgram() {
        ConfigurableApplicationContext context = new SpringApplicationBuilder(Application.class).run(
                "--adapter.enabled=false", "--agent.websocket.reconnectTimeOut=300", "--agent.auth.repeatIntervalMs=300",
                "--agent.update.check.cron=-", "--agent.websocket.server.host=ws://localhost:" + WS.getPort() + PATH);
        AgentSessionService agentSessionService = context.getBean(AgentSessionService.class);

        WS.await(PATH, 1, body -> true);
        WS.send(PATH, 2, Map.of("status", "REGISTER_SERVER_ERROR"));
        // Three type-1 frames means the first REGISTER plus at least two repeats after the error,
        // so the agent retries rather than stopping.
        TestWebSocketServer.waitFor(() -> WS.count(PATH, 1) >= 3, "repeated REGISTER");
        assertThat(agentSessionService.isConnected()).isTrue();
        assertThat(agentSessionService.isAuthenticated()).isFalse();

        WS.send(PATH, 2, Map.of("status", "REGISTER_TOKEN_NOT_VALID"));
        TestWebSocketServer.waitFor(() -> !context.isActive(), "the program's end");
    }
}
