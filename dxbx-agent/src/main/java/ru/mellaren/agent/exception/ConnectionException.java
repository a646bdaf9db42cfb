/*
 * Unchecked wrapper that keeps the original cause of a failed connection.
 */
package ru.mellaren.agent.exception;

public class ConnectionException extends RuntimeException {

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
