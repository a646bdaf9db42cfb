/*
 * Unchecked exception raised for an invalid transport code, carrying only a message.
 */
package ru.mellaren.egais.common.exceptions;

/**
 * Некорректный код транспорта
 */
public class IncorrectTransportCodeException extends RuntimeException {

    public IncorrectTransportCodeException(String message) {
        super(message);
    }
}
