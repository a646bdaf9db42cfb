/*
 * Spring handler for the agent's binary socket. When a socket opens, it stores a new session under
 * a random inner id and sends registration at once. Each incoming frame goes to
 * AgentWebSocketService.getMessage, and the handler dispatches by type only when a message comes
 * back. Partial messages are enabled, so one message can arrive as several frames held in that
 * service's buffer. When the transport fails or the socket closes, the handler clears both the
 * session and that buffer, and the scheduled tryConnect then sees no connection.
 */
package ru.mellaren.agent.infrastructure.websocket;

import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.BinaryWebSocketHandler;

import ru.mellaren.agent.model.AgentSession;
import ru.mellaren.agent.service.AgentManagementService;
import ru.mellaren.agent.service.AgentRequestService;
import ru.mellaren.agent.service.AgentSessionService;
import ru.mellaren.agent.service.AgentWebSocketService;

/**
 * Routes each fully received message of the agent's server to a service by its type. Clearing the
 * session on close or error lets AgentConnectionService reconnect.
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class AgentSocketHandler extends BinaryWebSocketHandler {

    private final AgentSessionService agentSessionService;
    private final AgentWebSocketService agentWebSocketService;
    private final AgentRequestService agentRequestService;
    private final AgentManagementService agentManagementService;

    @Override
    public void afterConnectionEstablished(WebSocketSession session) {
        AgentSession agentSession = agentSessionService.addSession(UUID.randomUUID(), session);
        // Registration is sent as soon as the socket opens rather than waiting for the tryAuth
        // schedule, which only repeats it while the session stays unauthenticated.
        agentWebSocketService.doAuthentication(agentSession);
    }

    @Override
    protected void handleBinaryMessage(final WebSocketSession session, final BinaryMessage message) {
        agentWebSocketService.getMessage(session.getId(), message)
                .ifPresent(wMessage -> {
                    switch (wMessage.getType()) {
                        case MANAGEMENT:
                            // The tests reach the authenticated stage by sending REGISTER_COMPLETE
                            // as this message.
                            agentManagementService.endRegistration(wMessage.getManagementDto().getStatus());
                            break;
                        case EXECUTE:
                            agentRequestService.execute(wMessage.getCommandDto());
                            break;
                        case HEALTH_CHECK_RESPONSE:
                            log.debug("Health check response. Status {}", wMessage.getHealthCheckResponseDto().getStatus());
                            break;
                        default:
                            log.error("Unknown message type {}", wMessage.getType());
                    }
                });
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
        log.error("Agent transport error", exception);
        agentSessionService.clearSession();
        // The session is cleared before the socket is closed, so the scheduled jobs stop treating
        // it as connected, and a half-received message is dropped so it cannot be joined to frames
        // from the next connection.
        session.close(CloseStatus.PROTOCOL_ERROR);
        agentWebSocketService.clearBuffer();
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
        log.error("Close agent connection with status {}", status);
        agentSessionService.clearSession();
        agentWebSocketService.clearBuffer();
    }

    @Override
    public boolean supportsPartialMessages() {
        return true;
    }

}
