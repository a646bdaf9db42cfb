/*
 * Immutable value class created through its Lombok builder, which Jackson also uses when reading
 * JSON, with unprefixed builder methods.
 */
package ru.mellaren.egais.common.dto.common;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

/**
 * Сведения об организации.
 */
@Value
@Builder
@JsonDeserialize(builder = OrgInfoDto.OrgInfoDtoBuilder.class)
public class OrgInfoDto {

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class OrgInfoDtoBuilder {
    }

}
