/*
 * Enumerates exactly two unit kinds, packed and unpacked, with no fields or behavior.
 */
package ru.mellaren.egais.common.dto.common;

public enum UnitType {
    PACKED,
    UNPACKED
}
