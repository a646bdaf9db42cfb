/*
 * Declares two command kinds, execute and management, as constants with no fields or behaviour.
 */
package ru.mellaren.egais.utm.adapter.common.enums;

public enum CommandType {

    EXECUTE, MANAGEMENT
}
