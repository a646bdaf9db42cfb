/*
 * Lombok @Data with final fields makes this an immutable holder; status and webSocketSession are
 * null-checked in the generated constructor, while innerId is not.
 */
package ru.mellaren.egais.utm.adapter.model;

import java.util.UUID;

import lombok.Data;
import lombok.NonNull;

import org.springframework.web.socket.WebSocketSession;

/**
 * Обертка вокруг сессии
 *
 */
@Data
public final class AdapterSession {

    /**
     * Внутрений идентификатор сессии
     */
    private final UUID innerId;

    /**
     * Статус сессии
     */
    @NonNull
    private final SessionStatus status;

    /**
     * Обертываемая сессия
     */
    @NonNull
    private final WebSocketSession webSocketSession;

    public boolean isAuth() {
        return status == SessionStatus.AUTHENTICATED;
    }

}
