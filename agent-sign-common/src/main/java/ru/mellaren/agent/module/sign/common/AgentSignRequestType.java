/*
 * Kinds of request the signing agent handles; data signing is the only one.
 */
package ru.mellaren.agent.module.sign.common;

public enum AgentSignRequestType {
    SIGN_DATA
}
