/*
 * Immutable JSON message carrying a version string and an updateUrl; Jackson creates it through
 * the Lombok builder, whose build() throws NullPointerException if either field is missing.
 */
package ru.mellaren.agent.common.dto.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Builder(toBuilder = true)
@Value
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = AgentVersionDto.AgentVersionDtoBuilder.class)
public class AgentVersionDto {
    @NonNull
    String version;
    @NonNull
    String updateUrl;

    /**
     * Lombok fills in this empty builder, and the empty prefix lets Jackson map each JSON key onto
     * the builder method named after that field.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class AgentVersionDtoBuilder {
    }
}
