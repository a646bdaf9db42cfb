/*
 * Immutable registration message with two UUIDs, an agentKey, a systemId, a timestamp and an
 * optional version. Jackson builds it through the Lombok builder, whose build() rejects any
 * required field left null.
 */
package ru.mellaren.agent.common.dto.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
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
@JsonDeserialize(builder = RegisterDto.RegisterDtoBuilder.class)
public class RegisterDto {

    @NonNull
    UUID innerClientId;
    @NonNull
    UUID agentUuid;
    @NonNull
    String agentKey;
    @NonNull
    String systemId;
    @NonNull
    Long timeStamp;
    /**
     * The only optional field, and it is omitted from the JSON when null.
     */
    String version;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class RegisterDtoBuilder {
    }
}
