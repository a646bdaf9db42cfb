/*
 * Failure kinds a signing operation can report, from bad input to key, certificate and revocation
 * problems.
 */
package ru.mellaren.agent.module.sign.common;

public enum AgentSignErrorCode {
    BAD_REQUEST,
    CERTIFICATE_NOT_FOUND,
    MORE_THAN_ONE_CERTIFICATE,
    KEY_NOT_FOUND,
    WRONG_KEY_PASSWORD,
    UNKNOWN_ERROR,
    CANCELLED_BY_USER,
    KEY_STORE_NOT_INITIALIZED,
    KEY_ERROR_0X57,
    REVOCATION_STATUS_ERROR
}
