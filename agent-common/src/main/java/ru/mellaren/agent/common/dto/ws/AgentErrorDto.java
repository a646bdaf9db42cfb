/*
 * Immutable error record (code, source, message, HTTP code, stack trace and trace id) carried as
 * JSON. Jackson builds it through the Lombok builder, whose setters have no prefix. Null fields
 * are left out when it is written, and unknown fields are skipped when it is read.
 */
package ru.mellaren.agent.common.dto.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(toBuilder = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = AgentErrorDto.AgentErrorDtoBuilder.class)
public class AgentErrorDto {
    String code;
    String source;
    String message;
    Integer httpCode;
    String stackTrace;
    String traceId;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class AgentErrorDtoBuilder {
    }
}
