package ru.mellaren.egais.utm.adapter.exception;

import lombok.Getter;

/**
 * A reply with a status that the caller does not accept, with its HTTP code and body.
 */
@Getter
public class UnexpectedResponseException extends RuntimeException {

    private final Integer httpCode;
    private final String body;

    public UnexpectedResponseException(Integer httpCode, String body) {
        super("Unexpected response, httpCode " + httpCode);
        this.httpCode = httpCode;
        this.body = body;
    }
}
