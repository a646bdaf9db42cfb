/*
 * Immutable record for one producer or importer inside a TrafficDto, carrying optional movement
 * data and a list of SuppliersInfoDto. Jackson fills it through the Lombok builder; build throws
 * NullPointerException if num or importerId is null, while movementDto and supplies may stay null.
 */
package ru.mellaren.egais.alcodeclaration.dto.document.traffic.prodimporterinfo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import ru.mellaren.egais.alcodeclaration.dto.document.traffic.prodimporterinfo.suppliersinfo.SuppliersInfoDto;

/**
 * Сведения об организациях производителях/импортерах.
 */
@Value
@Builder
@JsonDeserialize(builder = ProducerImporterInfoDto.ProducerImporterInfoDtoBuilder.class)
public class ProducerImporterInfoDto {

    /**
     * Номер.
     */
    @NonNull
    Integer num;

    /**
     * Ид импортера.
     */
    @NonNull
    Integer importerId;

    /**
     * Движение.
     */
    MovementDto movementDto;

    /**
     * Сведения о поставщиках.
     */
    List<SuppliersInfoDto> supplies;

    /**
     * With the default prefix Jackson would look for withNum-style methods; here JSON keys must
     * match the field names exactly, including movementDto and supplies.
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ProducerImporterInfoDtoBuilder {
    }

}
