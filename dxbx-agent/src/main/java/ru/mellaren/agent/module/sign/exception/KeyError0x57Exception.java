/*
 * Wraps a cause under the KEY_ERROR_0X57 code, taking its message from that cause.
 */
package ru.mellaren.agent.module.sign.exception;

import ru.mellaren.agent.module.sign.common.AgentSignErrorCode;

public class KeyError0x57Exception extends SignBaseException {

    public KeyError0x57Exception(Throwable throwable) {
        super(AgentSignErrorCode.KEY_ERROR_0X57, throwable);
    }
}
