/*
 * Two-valued verdict: accepted or rejected, with no differences option.
 */
package ru.mellaren.egais.common.enums;

public enum Conclusion {

    ACCEPTED,
    REJECTED

}
