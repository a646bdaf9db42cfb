/*
 * Ties each message kind (REGISTER, RESPONSE, HEALTH_CHECK) to a one-byte code and the DTO class
 * for its body. A map filled once when the class loads turns a received code back into its kind.
 */
package ru.mellaren.agent.common.enums;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import ru.mellaren.agent.common.dto.ws.HealthCheckRequestDto;
import ru.mellaren.agent.common.dto.ws.RegisterDto;
import ru.mellaren.agent.common.dto.ws.ResultDto;

@AllArgsConstructor
@Getter
public enum AgentMessageType {
    REGISTER((byte) 1, RegisterDto.class),
    RESPONSE((byte) 2, ResultDto.class),
    HEALTH_CHECK((byte) 3, HealthCheckRequestDto.class);

    private static final Map<Byte, AgentMessageType> MESSAGE_TYPE_MAP;

    private final byte code;
    private final Class<?> dtoClazz;

    static {
        MESSAGE_TYPE_MAP = new HashMap<>();
        MESSAGE_TYPE_MAP.put(REGISTER.getCode(), REGISTER);
        MESSAGE_TYPE_MAP.put(RESPONSE.getCode(), RESPONSE);
        MESSAGE_TYPE_MAP.put(HEALTH_CHECK.getCode(), HEALTH_CHECK);
    }

    /**
     * Returns null for a code not in the map, such as 4, and for a null code, because a HashMap
     * lookup with a null key just finds nothing.
     */
    public static AgentMessageType getByByteCode(final Byte code) {
        return MESSAGE_TYPE_MAP.get(code);
    }
}
