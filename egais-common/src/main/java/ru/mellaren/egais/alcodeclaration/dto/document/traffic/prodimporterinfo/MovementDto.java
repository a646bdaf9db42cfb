/*
 * Immutable Lombok value class that Jackson deserializes through its builder, whose methods carry
 * no "with" prefix, as @JsonPOJOBuilder sets.
 */
package ru.mellaren.egais.alcodeclaration.dto.document.traffic.prodimporterinfo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

/**
 * Движение.
 */
@Value
@Builder
@JsonDeserialize(builder = MovementDto.MovementDtoBuilder.class)
public class MovementDto {

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class MovementDtoBuilder {
    }

}
