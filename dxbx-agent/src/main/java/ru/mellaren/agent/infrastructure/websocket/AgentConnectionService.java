/*
 * Three scheduled jobs, each with its own fixed delay from configuration, read the state that
 * AgentSessionService holds and skip any run whose stage does not apply: no connection, not yet
 * registered, or authenticated. AgentSocketHandler fills that session when a socket opens and
 * clears it when the socket closes or fails, so the jobs need no order among themselves.
 */
package ru.mellaren.agent.infrastructure.websocket;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.client.WebSocketClient;

import ru.mellaren.agent.service.AgentSessionService;
import ru.mellaren.agent.service.AgentWebSocketService;

/**
 * Keeps the agent connected to its server: connects while there is no session, repeats the
 * registration until it is authenticated, then sends health checks.
 */
@Service
@Slf4j
@RequiredArgsConstructor
public class AgentConnectionService {

    @Value("${agent.websocket.server.host}")
    private String host;

    private final AgentSocketHandler socketHandler;
    private final WebSocketClient webSocketClient;
    private final AgentSessionService agentSessionService;
    private final AgentWebSocketService agentWebSocketService;

    @Scheduled(fixedDelayString = "${agent.websocket.reconnectTimeOut}")
    public void tryConnect() {
        if (agentSessionService.isConnected()) {
            return;
        }
        try {
            // get() blocks this scheduler thread until the handshake ends. A failure is only
            // logged, and because the delay is fixed, the next attempt starts reconnectTimeOut
            // after this one has finished.
            webSocketClient.doHandshake(socketHandler, host).get();
        } catch (Exception ex) {
            log.error("Can't create agent connection ", ex);
        }
    }

    @Scheduled(fixedDelayString = "${agent.auth.repeatIntervalMs}")
    public void tryAuth() {
        if (!agentSessionService.isConnected() || agentSessionService.isAuthenticated()) {
            return;
        }
        agentWebSocketService.doAuthentication(agentSessionService.get());
    }

    @Scheduled(fixedDelayString = "${agent.websocket.healthCheckIntervalMs}")
    public void sendHealthCheck() {
        if (!agentSessionService.isAuthenticated()) {
            return;
        }
        agentWebSocketService.doHealthCheck(agentSessionService.get());
    }

}
