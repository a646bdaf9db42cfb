/*
 * Immutable value for the production or import volumes at one address, holding a list of
 * TrafficDto entries. Jackson fills it through the Lombok builder, whose build throws
 * NullPointerException when name or address is null, while kpp and traffics may be left absent.
 */
package ru.mellaren.egais.alcodeclaration.dto.document.traffic;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import ru.mellaren.egais.alcodeclaration.dto.document.organisation.requsites.AddressDto;

/**
 * Объемы производства/ввоза на адрес.
 */
@Value
@Builder
@JsonDeserialize(builder = TrafficAmountDto.TrafficAmountDtoBuilder.class)
public class TrafficAmountDto {

    /**
     * Наименование.
     */
    @NonNull
    String name;

    /**
     * КПП.
     */
    String kpp;

    /**
     * Адрес.
     */
    @NonNull
    AddressDto address;

    /**
     * Список объемов производства/ввоза.
     */
    List<TrafficDto> traffics;

    /**
     * The empty prefix lets Jackson match JSON keys to the builder's bare, field-named methods.
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class TrafficAmountDtoBuilder {
    }

}
