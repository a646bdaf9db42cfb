/*
 * Numbered document format versions, where getValue returns the major number, such as 4 for V4_0.
 */
package ru.mellaren.egais.common.enums;

public enum DocumentVersion {

    V1_0(1),
    V2_0(2),
    V3_0(3),
    V4_0(4);

    private final int value;

    DocumentVersion(int value) {
        this.value = value;
    }

    /**
     * Hard-coded, so a newer constant also needs this updated.
     */
    public static DocumentVersion getActualVersion() {
        return V4_0;
    }

    public int getValue() {
        return value;
    }
}
