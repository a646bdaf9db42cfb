package ru.mellaren.egais.utm.adapter.model;

/**
 * Статус клиенсткой сессии
 *
 */
public enum SessionStatus {
    /**
     * Соединение установлено но не аутентифицировано
     */
    CONNECTED,
    /**
     * Аутентификация успешно проведена
     */
    AUTHENTICATED
}
