/*
 * Immutable health-check message holding an agentUuid and a systemId, which Jackson deserializes
 * through the generated all-args constructor marked @JsonCreator.
 */
package ru.mellaren.agent.common.dto.ws;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@AllArgsConstructor(onConstructor = @__(@JsonCreator))
@Value
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HealthCheckRequestDto {

    /**
     * Lombok puts null checks into that constructor, so a missing field throws
     * NullPointerException while the JSON is being read.
     */
    @NonNull
    UUID agentUuid;
    @NonNull
    String systemId;

}
