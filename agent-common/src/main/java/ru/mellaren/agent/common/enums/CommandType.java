/*
 * Two command kinds with no codes or data attached.
 */
package ru.mellaren.agent.common.enums;

public enum CommandType {
    EXECUTE,
    MANAGEMENT
}
