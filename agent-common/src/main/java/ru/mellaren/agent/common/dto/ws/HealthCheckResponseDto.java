/*
 * Immutable JSON record holding one status string, read by Jackson through its Lombok builder.
 * Unknown properties are skipped on reading, and a null status is left out when it is written.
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
@JsonDeserialize(builder = HealthCheckResponseDto.HealthCheckResponseDtoBuilder.class)
public class HealthCheckResponseDto {
    String status;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class HealthCheckResponseDtoBuilder {
    }
}
