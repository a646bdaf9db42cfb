/*
 * Immutable command message that ties a UUID to an agentModule and a requestType, with an optional
 * JSON payload. Jackson reads it through the builder, and unknown JSON keys are ignored on both
 * the class and the builder.
 */
package ru.mellaren.agent.common.dto.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Builder(toBuilder = true)
@Value
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CommandDto.CommandDtoBuilder.class)
public class CommandDto {
    @NonNull
    UUID uuid;
    @NonNull
    String agentModule;
    @NonNull
    String requestType;
    /**
     * The only optional field: any JSON tree is accepted here, and with NON_NULL inclusion a null
     * payload is left out of the serialized output.
     */
    JsonNode payload;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class CommandDtoBuilder {
    }
}
