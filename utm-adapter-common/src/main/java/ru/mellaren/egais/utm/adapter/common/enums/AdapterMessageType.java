/*
 * Gives each message type a one-byte code and an associated DTO class, with a static table that
 * turns a received code back into its type.
 */
package ru.mellaren.egais.utm.adapter.common.enums;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

import ru.mellaren.egais.utm.adapter.common.dto.utm.HealthCheckRequestDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.RegisterDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.ResultDto;

@AllArgsConstructor
public enum AdapterMessageType {
    REGISTER((byte) 1, RegisterDto.class),
    RESPONSE((byte) 2, ResultDto.class),
    HEALTH_CHECK((byte) 3, HealthCheckRequestDto.class)
    ;

    private static final Map<Byte, AdapterMessageType> MESSAGE_TYPE_MAP = new HashMap<>();

    static {
        // The table is filled here rather than in the constructor because static fields are not
        // yet initialized while the constants are built. Each code must be unique, or a later put
        // overwrites an earlier one.
        MESSAGE_TYPE_MAP.put(REGISTER.getCode(), REGISTER);
        MESSAGE_TYPE_MAP.put(RESPONSE.getCode(), RESPONSE);
        MESSAGE_TYPE_MAP.put(HEALTH_CHECK.getCode(), HEALTH_CHECK);
    }

    /**
     * Returns null for a code with no type: (byte) 3 gives HEALTH_CHECK, (byte) 4 or null gives
     * null.
     */
    public static AdapterMessageType getByByteCode(Byte code) {
        return MESSAGE_TYPE_MAP.get(code);
    }

    @Getter
    private final byte code;
    @Getter
    private final Class<?> dtoClazz;
}
