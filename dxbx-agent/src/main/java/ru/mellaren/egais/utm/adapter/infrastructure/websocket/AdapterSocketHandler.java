/*
 * Serves as the Spring binary WebSocket handler for the adapter's connection to the server. On
 * connect, it registers the session under a fresh random UUID and starts authentication. Each
 * incoming binary frame goes to WebSocketService, and any decoded message is dispatched by type to
 * the management, request or logging path. A transport error or a close clears both the stored
 * session and the WebSocketService buffer, so the next connection starts with no leftover state.
 */
package ru.mellaren.egais.utm.adapter.infrastructure.websocket;

import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.BinaryWebSocketHandler;

import ru.mellaren.egais.utm.adapter.model.AdapterSession;
import ru.mellaren.egais.utm.adapter.service.ManagementService;
import ru.mellaren.egais.utm.adapter.service.RequestService;
import ru.mellaren.egais.utm.adapter.service.SessionService;
import ru.mellaren.egais.utm.adapter.service.WebSocketService;

@Component
@RequiredArgsConstructor
@Slf4j
public class AdapterSocketHandler extends BinaryWebSocketHandler {

    private final SessionService sessionService;
    private final WebSocketService webSocketService;
    private final RequestService requestService;
    private final ManagementService managementService;


    @Override
    public void afterConnectionEstablished(WebSocketSession session) {
        // A new random UUID is generated on every connect, so the inner id differs after each
        // reconnect even if Spring reuses nothing from the old session.
        AdapterSession adapterSession = sessionService.addSession(UUID.randomUUID(), session);
        webSocketService.doAuthentication(adapterSession);
    }

    @Override
    protected void handleBinaryMessage(final WebSocketSession session, final BinaryMessage message) {
        // getMessage returns an Optional; when it is empty, this frame dispatches nothing.
        webSocketService.getMessage(session.getId(), message)
                .ifPresent((wMessage) -> {
                    switch (wMessage.getType()) {
                        case MANAGEMENT:
                            // A MANAGEMENT message finishes registration with the status the
                            // server sent.
                            managementService.endRegistration(wMessage.getManagementDto().getStatus());
                            break;
                        case EXECUTE:
                            requestService.send(wMessage.getCommandDto());
                            break;
                        case HEALTH_CHECK_RESPONSE:
                            log.debug("Health check response. Status {}", wMessage.getHealthCheckResponseDto().getStatus());
                            break;
                        // Reached for any type not handled above; the message is only logged and
                        // dropped.
                        default:
                            log.error("Unknown message type {}", wMessage.getType());

                    }
                });
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
        log.error("Transport error", exception);
        // Session state is cleared before closing, so isConnected-based scheduling can start a
        // reconnect.
        sessionService.clearSession();
        session.close(CloseStatus.PROTOCOL_ERROR);
        webSocketService.clearBuffer();
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
        log.error("Close connection with status {}", status);
        // Runs on every close, including the close that handleTransportError itself issues, so
        // clearing here can repeat work already done there.
        sessionService.clearSession();
        webSocketService.clearBuffer();
    }

    @Override
    public boolean supportsPartialMessages() {
        // With partial messages enabled, a single BinaryMessage may be just one fragment of a
        // larger message.
        return true;
    }

}
