/*
 * Keeps the adapter's client connection alive through three fixed-delay scheduled jobs. The first
 * reconnects when no session is connected, the second retries authentication while connected but
 * unauthenticated, and the third sends health checks once authenticated. All three read
 * SessionService state, which AdapterSocketHandler updates as the connection opens and closes. The
 * bean exists only when adapter.enabled is true or absent.
 */
package ru.mellaren.egais.utm.adapter.infrastructure.websocket;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.client.WebSocketClient;

import ru.mellaren.egais.utm.adapter.model.AdapterSession;
import ru.mellaren.egais.utm.adapter.service.SessionService;
import ru.mellaren.egais.utm.adapter.service.WebSocketService;

@Service
@Slf4j
@RequiredArgsConstructor
@ConditionalOnProperty(value = "adapter.enabled", matchIfMissing = true)
public class ConnectionService {

    @Value("${adapter.websocket.server.host}")
    private String host;

    private final AdapterSocketHandler socketHandler;
    private final WebSocketClient webSocketClient;
    private final SessionService sessionService;
    private final WebSocketService webSocketService;

    @Scheduled(fixedDelayString = "${adapter.websocket.reconnectTimeOut}")
    public void tryConnect() {
        if (sessionService.isConnected()) {
            return;
        }
        try {
            // get() blocks this scheduled thread until the handshake finishes; success runs
            // afterConnectionEstablished, which already attempts authentication.
            webSocketClient.doHandshake(socketHandler, host).get();
        } catch (Exception ex) {
            // A failure is only logged, and the next attempt comes after reconnectTimeOut.
            log.error("Can't create connection ", ex);
        }
    }

    @Scheduled(fixedDelayString = "${adapter.auth.repeatIntervalMs}")
    public void tryAuth() {
        if (!sessionService.isConnected()) {
            return;
        }
        if (sessionService.isAuthenticated()) {
            return;
        }
        // Reached only when connected and not yet authenticated, repeating the authentication
        // request every repeatIntervalMs.
        AdapterSession session = sessionService.get();
        webSocketService.doAuthentication(session);
    }


    @Scheduled(fixedDelayString = "${adapter.websocket.healthCheckIntervalMs}")
    public void sendHealthCheck() {
        if (!sessionService.isAuthenticated()) {
            return;
        }
        AdapterSession session = sessionService.get();
        webSocketService.doHealthCheck(session);
    }

}
