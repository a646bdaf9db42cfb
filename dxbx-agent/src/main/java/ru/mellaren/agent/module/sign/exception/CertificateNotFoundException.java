/*
 * Reports that no certificate matched the given signer requisites, under CERTIFICATE_NOT_FOUND,
 * with the signer string in the message.
 */
package ru.mellaren.agent.module.sign.exception;

import ru.mellaren.agent.module.sign.common.AgentSignErrorCode;

public class CertificateNotFoundException extends SignBaseException {

    public CertificateNotFoundException(String signer) {
        super(AgentSignErrorCode.CERTIFICATE_NOT_FOUND,
            "Not found certificate with requisites "+signer);
    }
}
