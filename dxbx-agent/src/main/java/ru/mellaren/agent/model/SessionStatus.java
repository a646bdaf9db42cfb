package ru.mellaren.agent.model;

/**
 * Статус сессии агента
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
