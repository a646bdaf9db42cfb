package ru.mellaren.egais.utm.adapter.exception.update;

/**
 * Обновления нет. Актуальная версия
 */
public class ActualVersionException extends RuntimeException {
}
