/*
 * Agent error with code BAD_REQUEST whose message comes from a string or from another exception.
 */
package ru.mellaren.agent.exception;

public class BadRequestException extends AgentBaseException {

    public BadRequestException(Exception e) {
        super("BAD_REQUEST", e.getMessage());
    }

    public BadRequestException(String message) {
        super("BAD_REQUEST", message);
    }
}
