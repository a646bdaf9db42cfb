/*
 * Reports a missing key under KEY_NOT_FOUND, with the alias appended to the message.
 */
package ru.mellaren.agent.module.sign.exception;

import ru.mellaren.agent.module.sign.common.AgentSignErrorCode;

public class KeyNotFoundException extends SignBaseException {
    public KeyNotFoundException(String alias) {
        super(AgentSignErrorCode.KEY_NOT_FOUND,
            "Key not found " + alias);
    }
}
