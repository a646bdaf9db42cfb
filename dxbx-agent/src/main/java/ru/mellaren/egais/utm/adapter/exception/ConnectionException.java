/*
 * Unchecked exception that only wraps a lower-level cause; it is used when a request to the server
 * cannot be carried out.
 */
package ru.mellaren.egais.utm.adapter.exception;

public class ConnectionException extends RuntimeException {

    public ConnectionException(Throwable cause) {
        super(cause);
    }

}
