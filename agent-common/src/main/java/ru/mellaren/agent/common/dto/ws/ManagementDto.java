/*
 * Immutable JSON record carrying a ManagementStatus, read through its Lombok builder. Because the
 * field is marked @NonNull, building it without a status fails Lombok's null check, so JSON that
 * lacks the field is never turned into a record with a null status.
 */
package ru.mellaren.agent.common.dto.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import ru.mellaren.agent.common.enums.ManagementStatus;

@Value
@Builder(toBuilder = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ManagementDto.ManagementDtoBuilder.class)
public class ManagementDto {
    @NonNull
    ManagementStatus status;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ManagementDtoBuilder {
    }
}
