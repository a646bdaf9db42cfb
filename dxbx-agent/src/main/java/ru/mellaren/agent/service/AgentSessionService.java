/*
 * Holds the single current agent session in one field, guarded by the instance lock on every
 * method. A null field means not connected. addSession replaces any previous session, and
 * authenticate swaps in an AUTHENTICATED AgentSession that keeps the inner id and
 * WebSocketSession.
 */
package ru.mellaren.agent.service;

import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.WebSocketSession;

import ru.mellaren.agent.model.AgentSession;
import ru.mellaren.agent.model.SessionStatus;

/**
 * Сервис, хранящий текущую сессию агента.
 */
@Service
public class AgentSessionService {

    private static final Logger log = LoggerFactory.getLogger(AgentSessionService.class);

    private AgentSession session = null;

    /**
     * Добавление сессии.
     */
    public synchronized AgentSession addSession(UUID innerId, WebSocketSession session) {
        this.session = new AgentSession(innerId,  SessionStatus.CONNECTED, session);
        // Here session is the parameter, so the logged id is the WebSocketSession's id.
        log.info("New agent session: {}", session.getId());
        return this.session;
    }

    /**
     * Очистка сессия.
     */
    public synchronized void clearSession() {
        this.session = null;
    }

    public synchronized boolean isConnected() {
        return Objects.nonNull(session);
    }

    public synchronized boolean isAuthenticated() {
        if (Objects.isNull(session)) {
            return false;
        }
        return session.isAuth();
    }

    public synchronized void authenticate() {
        if (Objects.isNull(session)) {
            return;
        }
        // With no session or an already authenticated one, the call is a no-op.
        if (session.isAuth()) {
            return;
        }

        UUID innerId = session.getInnerId();
        WebSocketSession webSocketSession = session.getWebSocketSession();
        // The status changes by building a new AgentSession, not by mutating the old one.
        session = new AgentSession(innerId, SessionStatus.AUTHENTICATED, webSocketSession);
    }

    public synchronized AgentSession get() {
        return session;
    }
}
