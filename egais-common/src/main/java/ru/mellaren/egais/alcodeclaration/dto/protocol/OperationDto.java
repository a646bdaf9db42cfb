/*
 * Immutable record of one operation. Jackson fills it through the Lombok builder, skipping unknown
 * properties, and leaves null fields out when writing JSON. No field is marked required, so any of
 * the three may be null.
 */
package ru.mellaren.egais.alcodeclaration.dto.protocol;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Value;

/**
 * Операция, сопровождающая документ, содержащий контрольные отметки.
 */
@Value
@Builder(builderClassName = "OperationDtoBuilder")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = OperationDto.OperationDtoBuilder.class)
public class OperationDto {
    /**
     * Имя контекста операции.
     */
    private final String context;
    /**
     * Сообщение о состоянии выполнения операции.
     */
    private final String message;
    /**
     * Время выполнения итоговых контрольных отметок.
     */
    private final LocalDateTime controlTime;

    /**
     * Builder setters are matched to JSON property names with no prefix, and build() creates the
     * instance once all properties are read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class OperationDtoBuilder {
    }
}
