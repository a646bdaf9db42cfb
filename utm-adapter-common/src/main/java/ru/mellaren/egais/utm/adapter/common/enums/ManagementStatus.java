/*
 * Lists four registration outcomes: complete, invalid token, already connected, or server error.
 */
package ru.mellaren.egais.utm.adapter.common.enums;

public enum ManagementStatus {

    REGISTER_COMPLETE,
    REGISTER_TOKEN_NOT_VALID,
    REGISTER_ALREADY_CONNECTED,
    REGISTER_SERVER_ERROR
}
