/*
 * Generic immutable JSON response holding an EGAIS payload of type D, an ErrorDto, or both. Two
 * one-argument constructors build the success and failure cases with the other field null. The
 * two-argument constructor is the one Jackson calls when reading JSON.
 */
package ru.mellaren.egais.utm.adapter.common.dto.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Value;

import ru.mellaren.egais.common.EgaisDto;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Value
public class DocumentResponseDto<D extends EgaisDto> {

    @Getter(value = AccessLevel.PUBLIC)
    D egaisResponse;

    @Getter(value = AccessLevel.PUBLIC)
    ErrorDto error;

    public DocumentResponseDto(D egaisResponse) {
        this.egaisResponse = egaisResponse;
        this.error = null;
    }

    public DocumentResponseDto(ErrorDto error) {
        this.egaisResponse = null;
        this.error = error;
    }

    /**
     * Jackson matches JSON properties to parameters by the names listed here. Nothing checks the
     * values, so JSON with neither property yields an instance whose two fields are both null.
     */
    @ConstructorProperties({"egaisResponse", "error"})
    @JsonCreator
    public DocumentResponseDto(D egaisResponse, ErrorDto error) {
        this.egaisResponse = egaisResponse;
        this.error = error;
    }

}
