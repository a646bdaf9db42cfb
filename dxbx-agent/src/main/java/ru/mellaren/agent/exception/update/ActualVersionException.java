/*
 * Unchecked exception with no message or cause, so only its type carries meaning.
 */
package ru.mellaren.agent.exception.update;

public class ActualVersionException extends RuntimeException {
}
