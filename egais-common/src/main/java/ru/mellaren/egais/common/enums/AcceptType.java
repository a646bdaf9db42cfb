/*
 * Three acceptance outcomes: accepted, rejected, or accepted with differences.
 */
package ru.mellaren.egais.common.enums;

public enum AcceptType {

    ACCEPTED,
    REJECTED,
    DIFFERENCES

}
