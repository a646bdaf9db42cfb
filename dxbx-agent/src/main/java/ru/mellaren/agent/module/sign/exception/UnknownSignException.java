/*
 * Fallback wrapper for signing failures that no other rule recognised, under UNKNOWN_ERROR.
 */
package ru.mellaren.agent.module.sign.exception;

import ru.mellaren.agent.module.sign.common.AgentSignErrorCode;

public class UnknownSignException extends SignBaseException {
    public UnknownSignException(Throwable ex) {
        super(AgentSignErrorCode.UNKNOWN_ERROR, ex);
    }
}
