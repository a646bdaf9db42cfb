package ru.mellaren.egais.utm.adapter.exception.update;

/**
 * Исчерпан лимит обновлений в сутки
 */
public class MaxUpdateLimitException extends RuntimeException {
}
