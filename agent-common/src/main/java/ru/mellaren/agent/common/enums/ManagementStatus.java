/*
 * Registration outcomes: completed, token not valid, already connected, or server error.
 */
package ru.mellaren.agent.common.enums;

public enum ManagementStatus {
    REGISTER_COMPLETE,
    REGISTER_TOKEN_NOT_VALID,
    REGISTER_ALREADY_CONNECTED,
    REGISTER_SERVER_ERROR
}
