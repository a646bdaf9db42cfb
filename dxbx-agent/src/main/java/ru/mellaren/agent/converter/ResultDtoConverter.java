/*
 * Wraps command outcomes into a ResultDto keyed by the command UUID. Success carries the JSON
 * payload, and failure carries an error that AgentErrorDtoConverter builds.
 */
package ru.mellaren.agent.converter;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

import ru.mellaren.agent.common.dto.ws.ResultDto;
import ru.mellaren.agent.exception.AgentBaseException;
import ru.mellaren.agent.module.exception.ModuleBaseException;

@Component
@RequiredArgsConstructor
public class ResultDtoConverter {

    private final AgentErrorDtoConverter agentErrorDtoConverter;

    /**
     * Only the payload is set, so the error stays unset.
     */
    public ResultDto convertSuccess(final UUID commandUuid, final JsonNode result) {
        return ResultDto.builder()
                .commandUuid(commandUuid)
                .payload(result)
                .build();
    }

    /**
     * The matching converter overload is chosen at compile time from the parameter type.
     */
    public ResultDto convertError(final UUID commandUuid, final AgentBaseException exception, final String traceId) {
        return ResultDto.builder()
                .commandUuid(commandUuid)
                .error(agentErrorDtoConverter.convert(exception, traceId))
                .build();
    }

    public ResultDto convertError(final UUID commandUuid, final ModuleBaseException exception, final String traceId) {
        return ResultDto.builder()
                .commandUuid(commandUuid)
                .error(agentErrorDtoConverter.convert(exception, traceId))
                .build();
    }

    /**
     * The converter's Exception overload is used here, so even an AgentBaseException passed as
     * Exception yields UNKNOWN_CODE with HTTP 500.
     */
    public ResultDto convertUnknownError(final UUID commandUuid, final Exception exception, final String traceId) {
        return ResultDto.builder()
                .commandUuid(commandUuid)
                .error(agentErrorDtoConverter.convert(exception, traceId))
                .build();
    }
}
