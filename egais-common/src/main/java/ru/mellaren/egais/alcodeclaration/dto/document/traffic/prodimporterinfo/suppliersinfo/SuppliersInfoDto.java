package ru.mellaren.egais.alcodeclaration.dto.document.traffic.prodimporterinfo.suppliersinfo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Блок сведений о перемещении давальческой переработки/ возврате для поставщика.
 */
@Value
@Builder(builderClassName = "SuppliersInfoDtoBuilder")
@JsonDeserialize(builder = SuppliersInfoDto.SuppliersInfoDtoBuilder.class)
public class SuppliersInfoDto {
    /**
     * Номер позиции в документе.
     */
    @NonNull
    private final Integer num;
    /**
     * Идентификатор поставщика.
     */
    @NonNull
    private final Integer id;
    /**
     * Сведения о поступлении.
     */
    private final List<SupplyDto> supplies;
    /**
     * Сведения о возврате.
     */
    private final List<ReturnDto> returns;

    /**
     * Jackson fills this builder through Lombok setters named like the fields, num(...) rather
     * than withNum(...), so the prefix must be empty. build() throws NullPointerException when num
     * or id is absent.
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class SuppliersInfoDtoBuilder {
    }
}
