/*
 * Builds AgentErrorDto values from exceptions, with one overload per exception family. Java picks
 * the overload from the static type at the call site. Each overload fills in the message, the full
 * stack trace text and the supplied trace id.
 */
package ru.mellaren.agent.converter;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.stereotype.Component;

import ru.mellaren.agent.common.dto.ws.AgentErrorDto;
import ru.mellaren.agent.exception.AgentBaseException;
import ru.mellaren.agent.module.exception.ModuleBaseException;

@Component
public class AgentErrorDtoConverter {

    /**
     * Fallback for any exception: it uses a fixed placeholder code and source and HTTP code 500.
     */
    public AgentErrorDto convert(final Exception exception, final String traceId) {
        return AgentErrorDto.builder()
                .code("UNKNOWN_CODE")
                .source("unknown-source")
                .message(exception.getMessage())
                .httpCode(500)
                .stackTrace(ExceptionUtils.getStackTrace(exception))
                .traceId(traceId)
                .build();
    }

    /**
     * Agent exceptions supply their own code and source, and httpCode is left unset here.
     */
    public AgentErrorDto convert(final AgentBaseException exception, final String traceId) {
        return AgentErrorDto.builder()
                .code(exception.getCode())
                .source(exception.getSource())
                .message(exception.getMessage())
                .stackTrace(ExceptionUtils.getStackTrace(exception))
                .traceId(traceId)
                .build();
    }

    /**
     * Module exceptions also supply their own HTTP code.
     */
    public AgentErrorDto convert(final ModuleBaseException exception, final String traceId) {
        return AgentErrorDto.builder()
                .code(exception.getCode())
                .source(exception.getSource())
                .message(exception.getMessage())
                .httpCode(exception.getHttpCode())
                .stackTrace(ExceptionUtils.getStackTrace(exception))
                .traceId(traceId)
                .build();
    }
}
