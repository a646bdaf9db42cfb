/*
 * Maps the one-byte codes of a second set of message types to their constants and DTO classes. The
 * codes 1 to 3 repeat those of AdapterMessageType, so a code byte alone does not tell which enum
 * to look it up in.
 */
package ru.mellaren.egais.utm.adapter.common.enums;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

import ru.mellaren.egais.utm.adapter.common.dto.utm.CommandDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.HealthCheckResponseDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.ManagementDto;

@AllArgsConstructor
public enum ServerMessageType {
    EXECUTE((byte) 1, CommandDto.class),
    MANAGEMENT((byte) 2, ManagementDto.class),
    HEALTH_CHECK_RESPONSE((byte) 3, HealthCheckResponseDto.class)
    ;

    private static final Map<Byte, ServerMessageType> MESSAGE_TYPE_MAP = new HashMap<>();

    static {
        // Filled after all constants exist; registering from the constructor would hit a map that
        // is still null.
        MESSAGE_TYPE_MAP.put(EXECUTE.getCode(), EXECUTE);
        MESSAGE_TYPE_MAP.put(MANAGEMENT.getCode(), MANAGEMENT);
        MESSAGE_TYPE_MAP.put(HEALTH_CHECK_RESPONSE.getCode(), HEALTH_CHECK_RESPONSE);
    }

    /**
     * An unknown code returns null rather than throwing, so callers must check the result: (byte)
     * 2 gives MANAGEMENT, (byte) 0 gives null.
     */
    public static ServerMessageType getByByteCode(Byte code) {
        return MESSAGE_TYPE_MAP.get(code);
    }

    @Getter
    private final byte code;
    @Getter
    private final Class<?> dtoClazz;
}
