/*
 * Parent of the signing exceptions, passing the AgentSignErrorCode's enum name and the fixed
 * source agent-module-sign up to ModuleBaseException.
 */
package ru.mellaren.agent.module.sign.exception;

import lombok.NonNull;

import ru.mellaren.agent.module.exception.ModuleBaseException;
import ru.mellaren.agent.module.sign.common.AgentSignErrorCode;

public class SignBaseException extends ModuleBaseException {

    private static final String SOURCE = "agent-module-sign";

    public SignBaseException(@NonNull AgentSignErrorCode code, String message) {
        super(code.name(), SOURCE, message, null);
    }

    public SignBaseException(@NonNull AgentSignErrorCode code, Throwable throwable) {
        // The message is taken from the cause, so it mirrors that cause's text.
        super(code.name(), SOURCE, throwable.getMessage(), null, throwable);
    }
}
