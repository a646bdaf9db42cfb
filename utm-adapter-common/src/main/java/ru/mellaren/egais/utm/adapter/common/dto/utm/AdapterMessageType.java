/*
 * Enum linking a one-byte message code to a message type and the DTO class its body holds. A
 * static map is filled once when the class loads, so getByByteCode can turn a received byte into
 * its type.
 */
package ru.mellaren.egais.utm.adapter.common.dto.utm;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum AdapterMessageType {

    REGISTER((byte) 0x01, RegisterDto.class),
    RESPONSE((byte) 0x02, ResultDto.class),
    HEALTH_CHECK((byte) 0x03, HealthCheckDto.class);

    private final byte code;

    private final Class<?> dtoClazz;

    private static final Map<Byte, AdapterMessageType> MESSAGE_TYPE_MAP = new HashMap<>();

    static {
        MESSAGE_TYPE_MAP.put(REGISTER.getCode(), REGISTER);
        MESSAGE_TYPE_MAP.put(RESPONSE.getCode(), RESPONSE);
        MESSAGE_TYPE_MAP.put(HEALTH_CHECK.getCode(), HEALTH_CHECK);
    }

    /**
     * Returns null for a byte with no entry, such as 0x04, and also for a null argument, since
     * HashMap looks up a null key without error.
     */
    public static AdapterMessageType getByByteCode(Byte code) {
        return MESSAGE_TYPE_MAP.get(code);
    }

}
