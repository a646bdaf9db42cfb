/*
 * Enumerates the four HTTP verbs GET, POST, DELETE and PUT as plain constants.
 */
package ru.mellaren.egais.utm.adapter.common.enums;

public enum HttpMethod {

    GET, POST, DELETE, PUT
}
