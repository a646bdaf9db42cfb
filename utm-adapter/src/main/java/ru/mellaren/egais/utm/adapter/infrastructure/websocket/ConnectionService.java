/*
 * Three fixed-delay schedules keep the link up. tryConnect starts a handshake with the configured
 * host whenever no session is connected, and tryAuth resends registration while connected but not
 * authenticated. sendHealthCheck runs only once authenticated. All three read SessionService,
 * whose session AdapterSocketHandler adds on connect and clears on close.
 */
package ru.mellaren.egais.utm.adapter.infrastructure.websocket;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.client.WebSocketClient;

import ru.mellaren.egais.utm.adapter.model.AdapterSession;
import ru.mellaren.egais.utm.adapter.service.SessionService;
import ru.mellaren.egais.utm.adapter.service.WebSocketService;

@Slf4j
@RequiredArgsConstructor
@Service
public class ConnectionService {

    @Value("${adapter.websocket.server.host}")
    private String host;

    private final AdapterSocketHandler socketHandler;
    private final WebSocketClient webSocketClient;
    private final SessionService sessionService;
    private final WebSocketService webSocketService;

    @Scheduled(fixedDelayString = "${adapter.websocket.reconnectTimeOut}")
    public void tryConnect() {

        // An existing connection is kept, so a new handshake is attempted only after the handler
        // has cleared the session.
        if (sessionService.isConnected()){
            return;
        }
        try {
            // get() blocks this scheduler thread until the handshake completes or fails, so a
            // failed attempt is only logged and is retried after the next reconnect delay.
            webSocketClient.doHandshake(socketHandler, host).get();
        } catch (Exception ex) {
            log.error("Can't create connection ", ex);
        }
    }

    @Scheduled(fixedDelayString = "${adapter.auth.repeatIntervalMs}")
    public void tryAuth(){
        if (!sessionService.isConnected()){
            return;
        }
        if (sessionService.isAuthenticated()){
            return;
        }

        AdapterSession session = sessionService.get();
        webSocketService.doAuthentication(session);
    }

    @Scheduled(fixedDelayString = "${adapter.websocket.healthCheckIntervalMs}")
    public void sendHealthCheck(){
        if (!sessionService.isAuthenticated()){
            return;
        }

        AdapterSession session = sessionService.get();
        webSocketService.doHealthCheck(session);
    }
}
