package ru.mellaren.egais.utm.adapter.model;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import ru.mellaren.egais.utm.adapter.common.dto.utm.CommandDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.HealthCheckResponseDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.ManagementDto;
import ru.mellaren.egais.utm.adapter.common.enums.ServerMessageType;

/**
 * Обертка вокруг {@link org.springframework.web.socket.BinaryMessage}
 *
 */
@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class WebSocketMessage {

    /**
     * Тип сообщения
     */
    @NonNull
    ServerMessageType type;


    /**
     * Сообщение управления соединением
     */
    ManagementDto managementDto;

    /**
     * Сообщение запроса на исполнения команды
     */
    CommandDto commandDto;

    /**
     * Сообщение ответа на запрос проверки связи
     */
    HealthCheckResponseDto healthCheckResponseDto;

    /**
     * Создание сообщения управления
     *
     * @param type          типа сообщения
     * @param managementDto сообщение управления
     */
    public WebSocketMessage(@NonNull final ServerMessageType type,
                            @NonNull final ManagementDto managementDto) {
        // Each constructor fills only its own payload and leaves the others null. type must match
        // that payload, because the handler reads the payload for the type and would get null
        // otherwise.
        this.type = type;
        this.managementDto = managementDto;
        this.commandDto = null;
    }

    /**
     * Создание сообщения команды исполнения
     *
     * @param type       типа сообщения
     * @param commandDto команда исполнения
     */
    public WebSocketMessage(@NonNull final ServerMessageType type,
                            @NonNull final CommandDto commandDto) {
        this.type = type;
        this.commandDto = commandDto;
        this.managementDto = null;
    }

    /**
     * Создание сообщения ответ на запрос проверки связи к серверу
     *
     * @param type                  типа сообщения
     * @param healthCheckResponseDto ответ сервера проверки связи
     */
    public WebSocketMessage(@NonNull final ServerMessageType type,
                            @NonNull final HealthCheckResponseDto healthCheckResponseDto) {
        // This is the only place healthCheckResponseDto is set. The other constructors leave it
        // null by default.
        this.type = type;
        this.commandDto = null;
        this.managementDto = null;
        this.healthCheckResponseDto = healthCheckResponseDto;
    }
}
