/*
 * Wraps a failure to check a certificate's revocation status under REVOCATION_STATUS_ERROR,
 * reusing the cause's message.
 */
package ru.mellaren.agent.module.sign.exception;

import ru.mellaren.agent.module.sign.common.AgentSignErrorCode;

public class DetermineRevocationStatusException extends SignBaseException {

    public DetermineRevocationStatusException(Throwable ex) {
        super(AgentSignErrorCode.REVOCATION_STATUS_ERROR, ex);
    }
}
