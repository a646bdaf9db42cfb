/*
 * Immutable value class with a Lombok builder, through which Jackson also builds it. The empty
 * prefix makes the builder's plain-named methods match JSON property names.
 */
package ru.mellaren.egais.alcodeclaration.dto.document.organisation.requsites;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

/**
 * Адрес.
 */
@Value
@Builder
@JsonDeserialize(builder = AddressDto.AddressDtoBuilder.class)
public class AddressDto {

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class AddressDtoBuilder {
    }

}
