package ru.mellaren.egais.common.enums;

/**
 * Whether goods go in boxes or without a box.
 */
public enum WbUnitType {

    PACKED,  // - коробками
    UNPACKED // - без коробки

}
