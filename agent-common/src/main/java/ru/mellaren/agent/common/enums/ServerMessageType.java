/*
 * Pairs each message kind (EXECUTE, MANAGEMENT, HEALTH_CHECK_RESPONSE) with a one-byte code and
 * its DTO class. A map built when the class loads turns a byte code back into its kind.
 */
package ru.mellaren.agent.common.enums;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import ru.mellaren.agent.common.dto.ws.CommandDto;
import ru.mellaren.agent.common.dto.ws.HealthCheckResponseDto;
import ru.mellaren.agent.common.dto.ws.ManagementDto;

@AllArgsConstructor
@Getter
public enum ServerMessageType {
    EXECUTE((byte) 1, CommandDto.class),
    MANAGEMENT((byte) 2, ManagementDto.class),
    HEALTH_CHECK_RESPONSE((byte) 3, HealthCheckResponseDto.class);

    private static final Map<Byte, ServerMessageType> MESSAGE_TYPE_MAP;

    private final byte code;
    private final Class<?> dtoClazz;

    static {
        // Each constant must be put here by hand. If two constants shared a code, only the last
        // one put would stay in the map.
        MESSAGE_TYPE_MAP = new HashMap<>();
        MESSAGE_TYPE_MAP.put(EXECUTE.getCode(), EXECUTE);
        MESSAGE_TYPE_MAP.put(MANAGEMENT.getCode(), MANAGEMENT);
        MESSAGE_TYPE_MAP.put(HEALTH_CHECK_RESPONSE.getCode(), HEALTH_CHECK_RESPONSE);
    }


    /**
     * An unknown or null code gives null, not an exception, so callers must check the result.
     */
    public static ServerMessageType getByByteCode(final Byte code) {
        return MESSAGE_TYPE_MAP.get(code);
    }

}
