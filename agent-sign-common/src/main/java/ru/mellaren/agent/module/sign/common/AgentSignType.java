/*
 * Selects whether the signature is produced attached to or detached from the signed data.
 */
package ru.mellaren.agent.module.sign.common;

public enum AgentSignType {
    ATTACHED, DETACHED
}
