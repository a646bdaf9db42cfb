/*
 * Immutable agent session made of an inner id, a stage and a socket. A null stage or socket is
 * rejected, and isAuth holds only in AUTHENTICATED.
 */
package ru.mellaren.agent.model;

import java.util.UUID;

import lombok.Data;
import lombok.NonNull;

import org.springframework.web.socket.WebSocketSession;

/**
 * Обертка вокруг сессии агента
 */
@Data
public final class AgentSession {

    private final UUID innerId;

    @NonNull
    private final SessionStatus status;

    @NonNull
    private final WebSocketSession webSocketSession;

    public boolean isAuth() {
        return status == SessionStatus.AUTHENTICATED;
    }

}
