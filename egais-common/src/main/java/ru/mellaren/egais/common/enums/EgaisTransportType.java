/*
 * Transport kinds, each pairing a Russian label with a numeric string code; Lombok generates the
 * constructor and getters.
 */
package ru.mellaren.egais.common.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum EgaisTransportType {

    CAR ("Автомобиль", "413"),
    SHIP("Судно", "411"),
    RAILWAY("Поезд", "412"),
    AIRCRAFT("Самолёт", "410"),
    OTHER("Другое", "419");

    private final String ruVariation;
    private final String code;

    /**
     * Scans all five constants by code, so byCode("413") gives CAR; an unknown or null code yields
     * null.
     */
    public static EgaisTransportType byCode(String code) {
        return Arrays.stream(EgaisTransportType.values()).filter(value -> value.code.equals(code)).findAny().orElse(null);
    }
}
