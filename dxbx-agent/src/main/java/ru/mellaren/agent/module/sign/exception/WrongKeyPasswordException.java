/*
 * Wraps a cause under WRONG_KEY_PASSWORD, keeping the cause's message as its own.
 */
package ru.mellaren.agent.module.sign.exception;

import ru.mellaren.agent.module.sign.common.AgentSignErrorCode;

public class WrongKeyPasswordException extends SignBaseException {

    public WrongKeyPasswordException(Throwable throwable) {
        super(AgentSignErrorCode.WRONG_KEY_PASSWORD, throwable);
    }
}
