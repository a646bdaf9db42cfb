/*
 * Signals that signing was cancelled, wrapping the cause under the CANCELLED_BY_USER code with the
 * cause's message.
 */
package ru.mellaren.agent.module.sign.exception;

import ru.mellaren.agent.module.sign.common.AgentSignErrorCode;

public class CancelledByUserException extends SignBaseException {

    public CancelledByUserException(Throwable throwable) {
        super(AgentSignErrorCode.CANCELLED_BY_USER, throwable);
    }
}
