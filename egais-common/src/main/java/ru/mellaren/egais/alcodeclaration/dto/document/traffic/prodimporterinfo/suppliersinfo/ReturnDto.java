/*
 * Immutable Lombok value class. Jackson builds it via the nested builder, matching JSON names to
 * builder methods without a prefix and finishing with build.
 */
package ru.mellaren.egais.alcodeclaration.dto.document.traffic.prodimporterinfo.suppliersinfo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

/**
 * Сведения о возврате.
 */
@Value
@Builder
@JsonDeserialize(builder = ReturnDto.ReturnDtoBuilder.class)
public class ReturnDto {

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ReturnDtoBuilder {
    }

}
