/*
 * Holds the single current adapter session, or null when none is open. Every method locks this
 * instance, so websocket and async threads see one consistent value. Adding a session replaces any
 * previous one. Authenticating swaps in a new AdapterSession with AUTHENTICATED status that keeps
 * the same inner id and websocket session.
 */
package ru.mellaren.egais.utm.adapter.service;

import java.util.Objects;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.WebSocketSession;

import ru.mellaren.egais.utm.adapter.model.AdapterSession;
import ru.mellaren.egais.utm.adapter.model.SessionStatus;

@Slf4j

@Service
public class SessionService {

    private AdapterSession session = null;

    public synchronized AdapterSession addSession(UUID innerId, WebSocketSession session) {
        this.session = new AdapterSession(innerId, SessionStatus.CONNECTED, session);
        log.info("New session: {}", session.getId());
        return this.session;
    }

    public synchronized void clearSession() {
        session = null;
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
        if (session.isAuth()) {
            return;
        }
        UUID innerId = session.getInnerId();
        WebSocketSession webSocketSession = session.getWebSocketSession();
        session = new AdapterSession(innerId, SessionStatus.AUTHENTICATED, webSocketSession);
    }

    /**
     * May return null; WebSocketService.send rejects a null session with IllegalStateException.
     */
    public synchronized AdapterSession get() {
        return session;
    }
}
