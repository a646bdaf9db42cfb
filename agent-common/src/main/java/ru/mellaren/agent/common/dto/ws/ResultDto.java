/*
 * Immutable reply linked to a command by commandUuid, carrying an optional JSON payload and an
 * optional AgentErrorDto. Jackson reads it through the Lombok builder.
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

@Value
@Builder(toBuilder = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ResultDto.ResultDtoBuilder.class)
public class ResultDto {
    @NonNull
    UUID commandUuid;
    /**
     * Neither payload nor error is checked, so both may be null or both set; NON_NULL inclusion
     * drops whichever is null from the JSON.
     */
    JsonNode payload;
    AgentErrorDto error;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ResultDtoBuilder {
    }
}
