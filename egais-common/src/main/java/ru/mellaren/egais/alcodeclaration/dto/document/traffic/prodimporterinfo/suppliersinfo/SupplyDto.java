package ru.mellaren.egais.alcodeclaration.dto.document.traffic.prodimporterinfo.suppliersinfo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Сведения о поступлении алкогольной продукции для организации - владельца партии алкогольной продукции,
 * произведенной (полученной) из давальческого сырья.
 */
@Value
@Builder(builderClassName = "SupplyDtoBuilder")
@JsonDeserialize(builder = SupplyDto.SupplyDtoBuilder.class)
public class SupplyDto {
    /**
     * Номер ТТН.
     */
    private final String number;
    /**
     * Дата ТТН.
     */
    @NonNull
    private final LocalDate date;
    /**
     * Номер ГТД (при наличии).
     */
    private final String numberGtd;
    /**
     * Поставленное количество.
     */
    private final BigDecimal quantity;

    /**
     * The empty prefix lets Jackson map JSON names onto Lombok's field-named builder methods.
     * build() rejects a missing date with NullPointerException, while number, numberGtd and
     * quantity may stay null.
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class SupplyDtoBuilder {
    }
}
