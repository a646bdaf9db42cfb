/*
 * Decoded server message made of its type plus one payload DTO. Each constructor sets the type and
 * one payload and leaves the other two null, so a reader must choose the getter by type, as
 * AgentSocketHandler does. Because explicit constructors exist, Lombok adds no constructor of its
 * own, and a null type or payload passed to a constructor is rejected.
 */
package ru.mellaren.agent.model;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import ru.mellaren.agent.common.dto.ws.CommandDto;
import ru.mellaren.agent.common.dto.ws.HealthCheckResponseDto;
import ru.mellaren.agent.common.dto.ws.ManagementDto;
import ru.mellaren.agent.common.enums.ServerMessageType;

/**
 * Обертка вокруг {@link org.springframework.web.socket.BinaryMessage}: тип сообщения и его содержимое
 */
@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class WebSocketMessage {

    @NonNull
    ServerMessageType type;

    ManagementDto managementDto;

    CommandDto commandDto;

    HealthCheckResponseDto healthCheckResponseDto;

    public WebSocketMessage(@NonNull final ServerMessageType type, @NonNull final ManagementDto managementDto) {
        this.type = type;
        this.managementDto = managementDto;
    }

    public WebSocketMessage(@NonNull final ServerMessageType type, @NonNull final CommandDto commandDto) {
        this.type = type;
        this.commandDto = commandDto;
    }

    public WebSocketMessage(@NonNull final ServerMessageType type,
                            @NonNull final HealthCheckResponseDto healthCheckResponseDto) {
        this.type = type;
        this.healthCheckResponseDto = healthCheckResponseDto;
    }
}
