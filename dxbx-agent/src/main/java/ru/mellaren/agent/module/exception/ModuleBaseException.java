/*
 * Abstract unchecked exception that carries an error code, a source, an optional message and an
 * optional HTTP status for its subclasses.
 */
package ru.mellaren.agent.module.exception;

import lombok.NonNull;

public abstract class ModuleBaseException extends RuntimeException {

    @NonNull
    private final String code;

    @NonNull
    private final String source;

    private final String message;

    private final Integer httpCode;

    /**
     * Lombok inserts null checks for code and source, so a null for either throws
     * NullPointerException before any field is set.
     */
    public ModuleBaseException(@NonNull String code, @NonNull String source, String message, Integer httpCode, Throwable cause) {
        super(cause);
        this.code = code;
        this.source = source;
        this.message = message;
        this.httpCode = httpCode;
    }

    public ModuleBaseException(@NonNull String code, @NonNull String source, String message, Integer httpCode) {
        this.code = code;
        this.source = source;
        this.message = message;
        this.httpCode = httpCode;
    }

    public String getCode() {
        return code;
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns the stored message, which may be null, in place of the text that Throwable would
     * derive from a cause.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public Integer getHttpCode() {
        return httpCode;
    }

}
