/*
 * Receives the adapter's binary WebSocket traffic and routes it. On connect it stores the session
 * and sends registration. Each complete incoming message is decoded by WebSocketService and
 * dispatched by type, and on close or transport error the session and the partial-message buffer
 * are cleared. Because partial frames are accepted, one large message may arrive over several
 * handleBinaryMessage calls, which WebSocketService reassembles before anything is dispatched.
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

@Slf4j
@RequiredArgsConstructor
@Component
public class AdapterSocketHandler extends BinaryWebSocketHandler {

    private final SessionService sessionService;
    private final WebSocketService webSocketService;
    private final RequestService requestService;
    private final ManagementService managementService;

    @Override
    public void afterConnectionEstablished(WebSocketSession session) {
        AdapterSession adapterSession = sessionService.addSession(UUID.randomUUID(), session);
        webSocketService.doAuthentication(adapterSession);
    }

    @Override
    protected void handleBinaryMessage(WebSocketSession session,
                                       BinaryMessage message) {
        // An empty Optional means either a non-final fragment was buffered or the payload could
        // not be decoded, and nothing is dispatched then. Only MANAGEMENT and EXECUTE can come out
        // of convert.
        webSocketService.getMessage(session.getId(), message).ifPresent(wMessage -> {
            switch (wMessage.getType()) {
                case MANAGEMENT -> managementService.endRegistration(wMessage.getManagementDto().getStatus());
                case EXECUTE -> requestService.send(wMessage.getCommandDto());
                default -> log.error("Unknown message type {}", wMessage.getType());
            }
        });
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
        log.error("Transport error", exception);
        sessionService.clearSession();
        session.close(CloseStatus.PROTOCOL_ERROR);
        // Dropping buffered fragments keeps the remains of a message cut off by the failure from
        // being joined onto the next connection's first message.
        webSocketService.clearBuffer();
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
        log.error("Close connection with status {}", status);
        sessionService.clearSession();
        webSocketService.clearBuffer();
    }

    @Override
    public boolean supportsPartialMessages() {
        // Lets the container hand over fragments with isLast false, which getMessage buffers until
        // the final one arrives.
        return true;
    }
}
