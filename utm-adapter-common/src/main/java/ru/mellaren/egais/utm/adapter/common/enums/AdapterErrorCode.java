/*
 * Lists three error categories as plain constants: a response error, a connection error, and any
 * other error.
 */
package ru.mellaren.egais.utm.adapter.common.enums;

public enum AdapterErrorCode {

    RESPONSE_ERROR, CONNECTION_ERROR, OTHER_ERROR
}
