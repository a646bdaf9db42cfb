/*
 * Reports that the signer requisites matched several certificates instead of one, under
 * MORE_THAN_ONE_CERTIFICATE, with the signer in the message.
 */
package ru.mellaren.agent.module.sign.exception;

import ru.mellaren.agent.module.sign.common.AgentSignErrorCode;

public class MoreThanOneCertificateException extends SignBaseException {

    public MoreThanOneCertificateException(String signer) {
        super(AgentSignErrorCode.MORE_THAN_ONE_CERTIFICATE,
            "Found more than one certificate with requisites "+signer);
    }
}
